final class Unit implements Updatable, Screen, LookupTables {
   static Unit[] playerUnits;
   static Unit[] enemyUnits;
   static int unitCount;
   static Unit[] neutralUnits;
   static int pendingCount;
   static Unit[] projectiles;
   static Unit player;
   static Unit focus;
   static int[] scratchInts = new int[4];
   static boolean initialized = false;
   public static boolean paused;
   public static boolean attacking;
   public static boolean alwaysAttack;
   public static boolean showPaths;
   public static boolean attackMode;
   public static boolean autoAttack;
   public static boolean autoPlay;
   public static boolean fastForward;
   public static boolean autoSave;
   public static boolean buildMode;
   public static boolean allowMove2;
   public static int[] costTable = new int[4];
   int health;
   int lastY;
   int anchorX;
   int ageTicks;
   public boolean dirty = false;
   int hashSeed = -86065491;
   int kind;
   int groupId;
   int posX;
   int posY;
   int offsetX;
   int flags;
   int[] stats;
   int[] params = null;
   int[] bounds;
   int flags2;
   int state;
   public int frame;
   Animation sprite;
   static int[] scratchBounds = new int[4];
   static int frameCounter2;
   static boolean debugDraw;
   static boolean fired;
   static int tickCounter;
   static boolean helpShown;
   static int alarm;
   static boolean gameOver;
   static int direction;
   static Unit lastAttacker;
   static int cmdArg1;
   private static boolean pendingRetreat;
   private static int rangeParam;
   private static int[] attackRanges;
   private static boolean rallyMode;
   private static int rallyPoint;
   private static int[] sequenceTable2;

   // Sweeps rays to both sides looking for a line to the player that no solid cell blocks.
   final boolean hasOpenView() {
      Unit target = GameScreen.player;
      int originX = ActorLogic.centerX(this);
      int originY;
      if(direction > 0) {
         originY = this.bounds[1] + 5;
      } else {
         originY = this.bounds[3] - 5;
      }

      int angle = this.isMirrored()?90:270;
      int step = 0;
      boolean found = false;

      while(true) {
         if(step <= 18) {
            int endX = originX + (320 * Trig.sinScaled(angle * Trig.angleScale / 360) >> 8);
            int scaledAngle = angle * Trig.angleScale / 360;
            int endY = originY - (320 * Trig.sinScaled(Trig.quarterTurn - scaledAngle) >> 8);
            boolean blocked = false;
            int[] hit;
            if((hit = ActorLogic.findNearestSide(originX, originY, endX, endY, target.bounds)) != null) {
               int[] path = ActorLogic.tracePath(originX, originY, hit[0], hit[1]);

               for(int index = 1; index <= path[0]; ++index) {
                  int cell = GameScreen.getCellValue(path[index] >> 16, path[index] & '\uffff');
                  if(cell >= 20) {
                     blocked = true;
                     break;
                  }
               }

               if(!blocked) {
                  found = true;
                  break;
               }
            }

            angle += 5;
            ++step;
            continue;
         }
         break;
      }

      angle = this.isMirrored()?270:90;

      for(step = 0; !found && step <= 18; ++step) {
         int endX = originX + (320 * Trig.sinScaled(angle * Trig.angleScale / 360) >> 8);
         int scaledAngle = angle * Trig.angleScale / 360;
         int endY = originY - (320 * Trig.sinScaled(Trig.quarterTurn - scaledAngle) >> 8);
         boolean blocked = false;
         int[] hit;
         if((hit = ActorLogic.findNearestSide(originX, originY, endX, endY, target.bounds)) != null) {
            int[] path = ActorLogic.tracePath(originX, originY, hit[0], hit[1]);

            for(int index = 1; index <= path[0]; ++index) {
               int cell = GameScreen.getCellValue(path[index] >> 16, path[index] & '\uffff');
               if(cell >= 20) {
                  blocked = true;
                  break;
               }
            }

            if(!blocked) {
               found = true;
               break;
            }
         }

         angle -= 5;
      }

      return found;
   }

   private void issueOrder(int order, boolean canAct) {
      this.clearSpeed();
      if(!canAct) {
         if(order < 0) {
            this.changeAction(0, 1);
         } else {
            this.faceTowards(player);
         }
      } else {
         if(this.params[6] != 1 && (order == 2 || order == 110)) {
            order = 1;
         }

         if(!gameOver) {
            if(order == 3 && !this.isStateOf(1024)) {
               this.startAction(105);
               return;
            }

            if(order == 2) {
               if(this.isOutsideRange(this.isMirrored()?this.posX + 1:this.posX - 1)) {
                  this.startAction(109);
               } else {
                  this.startAction(107);
                  int[] box = this.drawSpriteBounds(scratchBounds, 0);
                  int midX = box[0] + box[2] >> 1;
                  int midY = box[1] + box[3] >> 1;
                  this.spawnEffect(0, 3072, midX, midY, this.isMirrored()?Trig.halfTurn:0);
               }

               return;
            }

            if(order == 1) {
               int lowFlags;
               if((lowFlags = this.getLowFlags()) != 110 && lowFlags != 107) {
                  if(isStunned(this)) {
                     if(Trig.randomInt(0, 100) > 30 && !this.isStateOf(1024)) {
                        this.startAction(2);
                        return;
                     }

                     this.startAction(109);
                     return;
                  }

                  this.startAction(109);
                  return;
               }

               this.startAction(106);
               return;
            }

            if(order == 0) {
               if(this.isOutsideRange(this.isMirrored()?this.posX - 1:this.posX + 1)) {
                  this.startAction(109);
                  return;
               }

               if(this.isStateOf(1024)) {
                  return;
               }

               this.startAction(110);
               return;
            }
         } else {
            this.startAction(111);
         }
      }

   }

   final int getRangeValue(int[] ranges) {
      Unit target = GameScreen.player;
      int gap = ActorLogic.gapBetween(this, target);
      int verticalGap = Math.abs(this.posY - target.posY);

      for(int index = 0; index < ranges.length / 3; ++index) {
         if(gap >= ranges[index * 3 + 1] && gap < ranges[index * 3 + 2]) {
            if(verticalGap > (this.bounds[3] - this.bounds[1]) / 2 && index == 0 && ranges.length > 3) {
               return ranges[(index + 1) * 3];
            }

            return ranges[index * 3];
         }
      }

      return 1;
   }

   private static boolean isStunned(Unit unit) {
      if(unit != null && unit.params != null) {
         if(unit.params[6] == 1) {
            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   public final void keepInView() {
      if(!ActorLogic.collidesWithEntity(this)) {
         if(this.posX > GameScreen.offsetX + Screen.screenWidth) {
            this.setX(GameScreen.offsetX + Screen.screenWidth - 20);
         }

         if(this.posX < GameScreen.offsetX) {
            this.setX(GameScreen.offsetX + 20);
         }

         if(this.posY > GameScreen.offsetY + Screen.screenHeight) {
            this.setX(GameScreen.offsetX + Screen.screenHeight);
         }

         if(this.posY < GameScreen.offsetY) {
            this.setX(GameScreen.offsetY + 20);
         }
      }

   }

   private boolean handleBlocked() {
      int gap;
      if(GameScreen.player.isNearTarget() && Math.abs(GameScreen.player.posY - this.posY) < 5 && GameScreen.player.isBehind(this) && (gap = ActorLogic.gapBetween(this, GameScreen.player)) > 30 && (this.hasAttribute(65536) || gap < 80)) {
         if(30 != this.sprite.animId) {
            this.setStateOnly(30);
         }

         this.addSpeed(1920, 0);
      }

      Unit blocker = null;

      for(int index = 0; index < unitCount; ++index) {
         Unit other;
         if((other = neutralUnits[index]).kind == 7 && ActorLogic.collidesWithEntity(other) && other.hasAttribute(1)) {
            blocker = other;
            break;
         }
      }

      if(blocker != null && rectsOverlap(this.bounds, blocker.bounds)) {
         if(this.isMirrored()) {
            this.setX(this.posX + 20);
         } else if(this.isReversed()) {
            this.setX(this.posX - 20);
         }

         this.clearSpeedX();
         this.setStateOnly(0);
      }

      // Checks for floor below and no wall ahead at the left and then the right edge.
      Unit self = this;
      int below = GameScreen.getCellValue((this.bounds[0] + (self.offsetX >> 8)) / 20, (self.bounds[3] + 1) / 20);
      int beside = GameScreen.getCellValue((self.bounds[0] + (self.offsetX >> 8)) / 20, self.bounds[3] / 20);
      int ahead = GameScreen.getCellValue((self.bounds[0] - 20 + (self.offsetX >> 8)) / 20, self.bounds[3] / 20 - 2);
      int canMove;
      if((below == 20 || below == 25 || below == 22) && beside != 20 && (!self.isStateOf(1) || ahead != 20)) {
         canMove = 1;
      } else {
         self.offsetX = 0;
         canMove = 0;
      }

      if(canMove != 0) {
         below = GameScreen.getCellValue((self.bounds[2] + (self.offsetX >> 8)) / 20, (self.bounds[3] + 1) / 20);
         beside = GameScreen.getCellValue((self.bounds[2] + (self.offsetX >> 8)) / 20, self.bounds[3] / 20);
         ahead = GameScreen.getCellValue((self.bounds[2] + 20 + (self.offsetX >> 8)) / 20, self.bounds[3] / 20 - 2);
         if((below == 20 || below == 25 || below == 22) && beside != 20 && (self.isStateOf(1) || ahead != 20)) {
            canMove = 1;
         } else {
            self.offsetX = 0;
            canMove = 0;
         }
      }

      if(canMove == 0) {
         this.clearSpeedX();
         if(this.isStateOf(1024)) {
            if(this.hasAttribute(1)) {
               this.setStateOnly(82);
            } else {
               this.setStateOnly(55);
            }
         } else {
            this.setStateOnly(0);
         }

         return false;
      } else {
         return true;
      }
   }

   public final boolean performAction(int event, int arg, int action) {
      if(this.state != 128 && (!GameScreen.hasActiveBlock() || event != 1001 && event != 1002 && event != 1027 && event != 1017) && player.state != 33) {
         switch(event) {
         case -2:
            if(this.getDelay() <= 0) {
               this.removeAllEntities();
            }

            this.stats[0] = 10;
            return true;
         case -1:
            this.stats[0] = 10;
            if(this.params[13] == -1) {
               ActorLogic.fallToGround(this);
            }

            this.setTimer(this.params[10] * 3);
            if(this.params[9] > 0) {
               this.sprite.pendingCount = this.params[9];
            } else {
               this.sprite.pendingCount = 0;
            }

            rallyMode = tickCounter != 0;
            rallyPoint = sequenceTable2[tickCounter];
            return true;
         case 1:
            if(action == 112) {
               if(!this.isMovable() || this.state == 112 || this.getMaxHp() > 0) {
                  return false;
               }

               if(this.state == 109 && this.getDelay() - cmdArg1 > 0) {
                  return false;
               }
            } else if(this.state == 113) {
               if(action == 116) {
                  return true;
               }

               return false;
            }

            return true;
         case 11:
            if(this.isStateOf(16777216)) {
               this.moveUnit(true);
            }
            break;
         case 1001:
         case 1002:
         case 1017:
         case 1027:
            if(this.isStateOf(1024)) {
               if(lastAttacker.kind != -13) {
                  this.advanceCounter(-cmdArg1);
                  if(this.getDelay() <= 0 && this.state != 117 && this.state != 115) {
                     this.flags2 = 65536;
                     this.state = 115;
                     if(this.hasAttribute(1)) {
                        this.setState(84, 117);
                        break;
                     }

                     this.setState(54, 117);
                  }
               }
               break;
            }

            if(this.state != 116 && this.state != 115 && this.state != 117 && this.state != 114) {
               this.advanceCounter(-cmdArg1);
               if(this.getDelay() <= 0) {
                  this.clearSpeed();
                  if(this.state != 114 && this.state != 115) {
                     if(event == 1002) {
                        if(lastAttacker.kind == -8 && lastAttacker.stats[8] == 9) {
                           this.addAttribute(536870912);
                        }

                        this.changeAction(65536, 114);
                     } else {
                        this.changeAction(65536, 115);
                     }

                     if(this.hasAttribute(32768)) {
                        this.beginAction(5, 0);
                     }

                     if(this.params[6] != 3 && !this.hasAttribute(128)) {
                        break;
                     }

                     this.beginAction(3, 30);
                  }
                  break;
               }

               this.changeAction(65536, 112);
            }
            break;
         default:
            break;
         }

         if(event != 0 && event != 2) {
            return true;
         }

         Unit target = GameScreen.player;
         int range = this.getRangeValue(attackRanges);
         boolean canAct = !this.hasAttribute(2) && range >= 0;
         if(target.flags2 == 851968) {
            if(canAct = cornersOnScreen(this.bounds)) {
               if(range == 3) {
                  range = 1;
               }

               if(event == 0 && this.state != 122) {
                  this.faceTowards(target);
               }
            }
         } else {
            if(canAct) {
               canAct = this.hasOpenView();
            }

            if(!target.isBehind(this) && range <= 1 && target.state == 4) {
               if(isStunned(this)) {
                  if(isStunned(this)) {
                     Unit self = this;
                     boolean inPatrolRange = this.posX >= self.params[7] + self.params[1] / 3 && self.posX <= self.params[8] + 2 * self.params[1] / 3;
                     if(inPatrolRange) {
                        this.faceTowards(target);
                     } else {
                        canAct = false;
                     }
                  } else {
                     canAct = false;
                  }
               } else {
                  this.faceTowards(target);
               }
            }
         }

         if(this.getDelay() > 0 && !this.hasAttribute(2) && this.state != 127) {
            canAct = true;
            this.faceTowards(target);
         }

         switch(event) {
         case 2:
            switch(arg) {
            case 65536:
               switch(action) {
               case 112:
                  if(rallyMode) {
                     this.setMana(rallyPoint);
                  }
                  break;
               default:
                  this.faceTowards(target);
                  break;
               }
               break;
            default:
               break;
            }

            switch(action) {
            case 1: {
               this.clearSpeed();
               int anim = this.params[3];
               if(this.hasAttribute(32)) {
                  anim = 27;
               }

               if(this.params[6] == 1) {
                  this.startAction(2);
                  break;
               }

               this.changeState(anim, this.flags2, 1);
               break;
            }
            case 2:
               this.setStateOnly(2);
               break;
            case 3:
               this.clearSpeed();
               this.setState(3, 4);
               break;
            case 4:
               this.flip();
               this.setStateOnly(0);
               break;
            case 5:
               this.clearSpeed();
               if(!this.isStateOf(1024)) {
                  if(GameScreen.player.isBehind(this)) {
                     if(this.hasAttribute(8192)) {
                        this.changeAction(65536, 106);
                        break;
                     }

                     this.changeState(37, 65536, 106);
                     break;
                  }

                  this.changeState(4, 65536, 106);
               }
               break;
            case 105:
               if(target.getDelay() <= 0) {
                  this.startAction(106);
               } else {
                  this.forceStateValue(21, 106);
               }

               this.faceTowards(target);
               break;
            case 106: {
               if(target.sprite.animId != 8 && target.sprite.animId != 9 && (target.sprite.animId < 289 || target.sprite.animId > 314)) {
                  this.removeAttribute(65536);
               } else {
                  this.addAttribute(65536);
               }

               int anim = 29;
               if(range == 1 || this.getLowFlags() == 109 || this.getLowFlags() == 126) {
                  anim = ActorLogic.testPoint(ActorLogic.centerX(target) - ActorLogic.centerX(this), ActorLogic.centerY(target) - ActorLogic.centerY(this), 8, rangeParam);
               }

               if(this.hasAttribute(32)) {
                  anim = 27;
               }

               if(this.hasAttribute(8192)) {
                  this.setStateOnly(anim);
               }

               this.clearSpeed();
               break;
            }
            case 107:
               this.setStateOnly(20);
               this.addSpeed(-1280, 0);
               break;
            case 109: {
               int anim = calcGridOffset(this.bounds, ActorLogic.centerX(target) - ActorLogic.centerX(this), ActorLogic.centerY(target) - ActorLogic.centerY(this), 15, 30 * Trig.angleScale / 360);
               if(this.hasAttribute(32)) {
                  anim = 28;
               }

               if(this.hasAttribute(8192)) {
                  GameScreen.sendKey(38);
               } else {
                  GameScreen.sendKey(23);
               }

               this.setState(anim, 126);
               break;
            }
            case 110:
               this.setStateOnly(19);
               this.addSpeed(1280, 0);
               break;
            case 111:
               this.setStateOnly(29);
               this.clearSpeed();
               break;
            case 112:
               this.clearSpeed();
               this.forceStateValue(this.hasAttribute(32)?this.sprite.animId:22, 106);
               this.faceTowards(target);
               this.setMaxHp(8);
               break;
            case 114:
               this.setState(38, 117);
               break;
            case 115:
               if(this.sprite.animId != 23) {
                  this.setState(23, 117);
                  if(GameScreen.paused2 && !this.hasAttribute(1)) {
                     int anim = 44;
                     if(this.isStateOf(1024)) {
                        anim = 65 + Trig.randomInt(0, 3);
                     }

                     this.drawSprite(-4, this.posX, this.posY, anim, 0, this.getFacing()).addState(this.flags & 3);
                  }
               }
               break;
            case 116:
               if(this.sprite.animId != 23) {
                  this.setState(23, 117);
                  if(GameScreen.paused2 && !this.hasAttribute(1)) {
                     int anim = 44;
                     if(this.isStateOf(1024)) {
                        anim = 65 + Trig.randomInt(0, 3);
                     }

                     this.drawSprite(-4, this.posX, this.posY, anim, 0, this.getFacing()).addState(this.flags & 3);
                  }
               }
               break;
            case 119: {
               this.clearSpeed();
               Unit self = this;
               this.setDelay(-1);
               self.setMaxHp(8);
               if(self.getDelay() <= 0) {
                  if(self.params[6] == 3 || self.hasAttribute(128)) {
                     self.beginAction(3, 30);
                  }

                  self.startAction(115);
               }
               break;
            }
            case 120:
               this.setY(this.bounds[1]);
               this.addState(2);
               break;
            case 121:
               this.setY(this.bounds[3]);
               this.removeState(2);
               break;
            case 122:
               this.setStateOnly(35);
               break;
            case 126:
               this.setState(32, 106);
               break;
            default:
               break;
            }

            return true;
         default: {
            if(event != 0) {
               return true;
            }

            if(this.getDelay() <= 0) {
               this.addState(256);
            }

            if(this.state != 112 && this.getMaxHp() > 0) {
               this.setMaxHp(this.getMaxHp() - 1);
            }

            if(this.isMovable() && !this.isStateOf(1024)) {
               if(this.hasAttribute(2)) {
                  this.calcGridOffset2(false, false, this.bounds, true);
               } else {
                  this.moveUnit(true);
               }
            }

            ActorLogic.updateMovement2(this);
            Unit self = this;
            // Another unit between this one and the player on the same row shields it from being grabbed.
            boolean grabbed = false;
            if(this.isMovable()) {
               boolean shielded = false;
               if(player.state == 21) {
                  for(int index = 0; index < unitCount; ++index) {
                     Unit other;
                     if((other = neutralUnits[index]).kind == 11 && other.groupId != self.groupId && (Math.abs(self.posY - other.posY) < 5 && self.posX > player.posX && other.posX > player.posX && other.posX < self.posX || Math.abs(self.posY - other.posY) < 5 && self.posX < player.posX && other.posX < player.posX && other.posX > self.posX)) {
                        shielded = true;
                        break;
                     }
                  }
               }

               if(!shielded && (player.state == 21 || player.state == 26 || player.state == 5) && rectsOverlap(self.bounds, player.drawSpriteBounds(scratchBounds, 0)) && self.changeAction(65536, 119)) {
                  self.faceTowards(player);
                  grabbed = true;
               }
            }

            if(grabbed) {
               return true;
            }

            stateSwitch:
            switch(this.flags2) {
            case 0:
               if(this.isStateOf(1024)) {
                  this.changeAction(65536, 106);
                  break;
               }

               switch(this.state) {
               case 0:
                  if(overlapsScreen(this.bounds)) {
                     this.startAction(1);
                  }

                  return false;
               case 2:
                  if(this.isOutside()) {
                     this.resetAction();
                     this.flip();
                  }

                  this.addSpeed(1280, 0);
                  break;
               case 4:
                  this.startAction(2);
                  break;
               case 114:
               case 115:
               case 116:
               case 117:
                  canAct = false;
                  if(this.sprite.isFinished()) {
                     this.removeAllEntities();
                  }
                  break;
               case 120: {
                  if(this.isNearTarget()) {
                     this.startAction(this.flags2 == 0?0:106);
                  }

                  int[] path = ActorLogic.tracePath(this.health, this.lastY + this.bounds[1] - this.posY, this.posX, this.bounds[1]);

                  for(int index = 1; index <= path[0]; ++index) {
                     if(GameScreen.getCellValue(path[index] >> 16, path[index] & '\uffff') == 2) {
                        this.startAction(116);
                        return true;
                     }
                  }
                  break;
               }
               case 121:
                  if(this.isNearTarget()) {
                     this.startAction(this.flags2 == 0?0:106);
                  }
                  break;
               case 122:
                  if(rectOnScreen(this.bounds)) {
                     this.addSpeed(2560, 0);
                  }

                  return true;
               default:
                  ActorLogic.applyPendingMove(this);
                  break;
               }

               if(canAct && this.flags2 == 0 && this.state != 5 && this.state != 127) {
                  this.startAction(5);
               }
               break;
            case 65536:
               if(range == 3 && canAct && this.state != 119 && this.isMovable() && this.state != 105 && !this.isStateOf(1024) && this.startAction(105)) {
                  this.clearSpeed();
                  break;
               }

               switch(this.state) {
               case 2:
                  if(30 != this.sprite.animId) {
                     this.setStateOnly(2);
                  }

                  this.addSpeed(1280, 0);
                  if(!this.handleBlocked()) {
                     this.issueOrder(range, canAct);
                  }
                  break stateSwitch;
               case 105: {
                  int[] box;
                  if((box = this.drawSpriteBounds(scratchBounds, 0))[0] != box[2] && rectsOverlap(box, target.bounds)) {
                     target.dispatchEvent(1006, Screen.effectIds[tickCounter], ActorLogic.centerX(this) > ActorLogic.centerX(target)?-2560:2560, -7680, this);
                  }

                  ActorLogic.applyPendingMove(this);
                  break stateSwitch;
               }
               case 106: {
                  if(this.hasAttribute(256) && this.stats[0]-- > 0) {
                     break stateSwitch;
                  }

                  if(this.hasAttribute(65536) && this.handleBlocked()) {
                     if(this.offsetX == 0) {
                        this.startAction(109);
                     }
                     break stateSwitch;
                  }

                  int slot = 0 + this.addStateWrapped(11, 1);
                  int minMana = this.params[11];
                  if(this.getMana() < minMana && (this.getLowFlags() != 5 || this.getMana() >= minMana)) {
                     this.handleBlocked();
                     break;
                  }

                  scratchBounds[0] = GameScreen.offsetX;
                  scratchBounds[1] = GameScreen.offsetY;
                  scratchBounds[2] = scratchBounds[0] + Screen.screenWidth;
                  scratchBounds[3] = scratchBounds[1] + Screen.screenHeight;
                  if(rectsOverlap(scratchBounds, this.bounds)) {
                     this.issueOrder(range, canAct);
                     this.setMana(0);
                     this.stats[slot] = (this.stats[slot] + 1) % 3;
                  }
                  break;
               }
               case 107: {
                  int gap = ActorLogic.gapBetween(this, target);
                  if(this.isOutside()) {
                     this.resetAction();
                     this.issueOrder(range, canAct);
                     break stateSwitch;
                  }

                  if(gap >= 150) {
                     this.issueOrder(range, canAct);
                  }
                  break stateSwitch;
               }
               case 109:
                  if(this.hasAttribute(8192)) {
                     if(this.sprite.isFinished()) {
                        this.spawnShot(15, true);
                     }
                  } else if(this.isLastFrame()) {
                     this.spawnShot(15, true);
                  }

                  if(this.hasAttribute(8192)) {
                     if(this.sprite.isFinished()) {
                        this.startAction(106);
                     }
                     break stateSwitch;
                  }

                  ActorLogic.applyPendingMove(this);
                  break stateSwitch;
               case 110:
                  if(this.isOutside()) {
                     this.resetAction();
                     this.issueOrder(range, canAct);
                     break stateSwitch;
                  }

                  if(range > 0) {
                     this.issueOrder(range, canAct);
                  }
                  break stateSwitch;
               case 112:
                  break;
               case 114:
               case 115:
               case 116:
               case 117:
                  if(pendingRetreat) {
                     GameScreen.sendKey(50);
                     if(!GameScreen.isKeyHeld(50)) {
                        pendingRetreat = false;
                     }
                  }

                  if(this.sprite.isFinished()) {
                     this.removeAllEntities();
                     if(this.hasAttribute(8192)) {
                        this.beginAction(2, 30);
                     }
                  }
                  break stateSwitch;
               case 119: {
                  Unit grabbedUnit = this;
                  if(this.frame == 5) {
                     grabbedUnit.startAction(106);
                     grabbedUnit.clearSpeed();
                  }

                  ActorLogic.handleEvent(grabbedUnit, true);
                  break stateSwitch;
               }
               case 120: {
                  if(this.isNearTarget()) {
                     this.startAction(this.flags2 == 0?0:106);
                  }

                  int[] path = ActorLogic.tracePath(this.health, this.lastY + this.bounds[1] - this.posY, this.posX, this.bounds[1]);

                  for(int index = 1; index <= path[0]; ++index) {
                     if(GameScreen.getCellValue(path[index] >> 16, path[index] & '\uffff') == 2) {
                        this.startAction(116);
                        return true;
                     }
                  }
                  break stateSwitch;
               }
               case 121:
                  if(this.isNearTarget()) {
                     this.startAction(this.flags2 == 0?0:106);
                  }
                  break stateSwitch;
               case 126:
                  this.setMana(this.getMana() + 1);
                  // falls through
               default:
                  ActorLogic.applyPendingMove(this);
                  break stateSwitch;
               }

               if(!rallyMode && this.state == 112) {
                  this.setMana(rallyPoint >> 1);
               } else {
                  this.setMana(this.getMana() + 1);
               }

               ActorLogic.applyPendingMove(this);
               break;
            default:
               break;
            }

            return true;
         }
         }
      }

      return true;
   }

}
