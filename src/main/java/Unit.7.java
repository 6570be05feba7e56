final class Unit implements Updatable, Screen, LookupTables {
   static Unit[] allUnits;
   static Unit[] activeUnits;
   static int unitCount;
   static Unit[] unitTable;
   static Unit[] spawnQueue;
   static int activeCount;
   static Unit player;
   static Unit focus;
   static int[] workRect = new int[4];
   static boolean initialized = false;
   public static boolean paused;
   public static boolean downKey;
   public static boolean downKeyAlt;
   public static boolean leftKey;
   public static boolean rightKey;
   public static boolean menuKey;
   public static boolean leftPressed;
   public static boolean rightPressed;
   public static boolean attacking;
   public static boolean dodgeHeld;
   public static boolean auxKey;
   public static boolean downLeftKey;
   public static boolean downRightKey;
   public static boolean fireKey;
   public static boolean attackKey;
   public static boolean attackPressed;
   public static boolean specialKey;
   public static boolean specialKeyAlt;
   public static int[] commandOffset = new int[4];
   int baseHealth;
   int anchorX;
   int anchorY;
   public boolean locked = false;
   // -86065491 serves as the unset value
   int pendingId = -86065491;
   int kind;
   int posX;
   int posY;
   int inputDirX;
   int heading;
   int offsetX;
   int offsetY;
   int worldX;
   int worldY;
   int[] stats;
   int[] extraStats = null;
   Unit[] children = null;
   int[] bounds;
   int previousState;
   int state;
   public int frame;
   public int ticks;
   Animation sprite;
   public boolean dirty = false;
   static int[] tmpPair = new int[2];
   static int sideTile;
   static int frameClock;
   static boolean leftLocked;
   static boolean rightLocked;
   static boolean inputLocked;
   static boolean menuOpen;
   static boolean soundReady;
   static boolean alarmTriggered;
   static boolean pendingAction;
   static int direction;
   static int groundTile;
   public static boolean ignoreTarget;
   static Unit hover;
   static boolean pushLeft;
   public static boolean flagged;
   public static int[] corridor;
   public static boolean armed;

   final void updateMode() {
      switch (state) {
         case 0:
         case 5:
         case 29:
            break;
         case 1:
            {
               Unit unit = this;
               limitSpeed();
               if (unit.dirty) {
                  unit.clearSpeed();
                  unit.markUpdated();
               }
               if (focus != null && focus.kind == 16 && (focus.state == 10 || focus.state == 11) && (paused || attacking || dodgeHeld || rightKey || leftKey || downKey || downLeftKey || downRightKey)) {
                  unit.clearSpeed();
                  return;
               }
               if (unit.stats[29] == 8 && (attackPressed || fireKey)) {
                  unit.setAction(0);
                  return;
               }
               if (!paused && !attacking && !dodgeHeld) {
                  if (!attackKey && !attackPressed) {
                     if (!downKey && (!downRightKey || !unit.isReversed()) && (!downLeftKey || !unit.isMirrored())) {
                        if ((!rightKey || !unit.isReversed()) && (!leftKey || !unit.isMirrored()) && !unit.hasAttribute(16384)) {
                           if (!isHeld(16) && !isHeld(4096) || Math.abs(unit.offsetX) <= 284) {
                              if (!isHeld(1) && unit.children[9] == null && unit.frame > unit.getRecord().getFrameCount(unit.sprite.animationId) >> 1) {
                                 unit.setFlagsAndState(65536, 29);
                              } else {
                                 unit.setFlagsAndState(65536, 0);
                              }
                           } else {
                              unit.setFlagsAndState(65536, 209);
                           }
                        }
                     } else {
                        unit.setAction(10);
                     }
                  } else {
                     if (inputLocked) {
                        return;
                     }
                     if (hover != null) {
                        unit.faceTowards(hover);
                     }
                     boolean targeting = checkTargetingState(false);
                     if (GameLogic.canGrab(unit)) {
                        unit.setAction(21);
                     } else if (targeting) {
                        if (unit.isLastFrame()) {
                           unit.setAction(27);
                        }
                     } else if (unit.stats[29] == 16) {
                        if (rightKey && unit.isReversed() || leftKey && unit.isMirrored() || unit.hasAttribute(16384)) {
                           unit.addAttribute(536870912);
                           if (Game.tick - unit.stats[34] >= unit.adjustedRange(3) && !inputLocked) {
                              int aim = unit.aimDirection(73);
                              unit.stats[3] = aim;
                              unit.spawnEffect(0, 73, aim, 0, 12);
                           }
                        } else if (Game.tick - unit.stats[34] > unit.adjustedRange(0)) {
                           unit.setFlagsAndState(65536, 4);
                        } else {
                           unit.setFlagsAndState(65536, 0);
                        }
                     } else if (rightKey && unit.isReversed() || leftKey && unit.isMirrored() || unit.hasAttribute(16384)) {
                        unit.addAttribute(536870912);
                        if (Game.tick - unit.stats[34] >= unit.adjustedRange(3) && !inputLocked) {
                           int aim = unit.aimDirection(73);
                           unit.stats[3] = aim;
                           unit.spawnEffect(0, 73, aim, 0, 12);
                        }
                     } else if (unit.stats[29] != 1 && Game.tick - unit.stats[34] <= unit.adjustedRange(0)) {
                        unit.setFlagsAndState(65536, 0);
                     } else {
                        unit.setFlagsAndState(65536, 4);
                     }
                     unit.stats[2]++;
                  }
                  if (isHeld(1) && unit.state == 1) {
                     int animation;
                     if ((animation = unit.getFrameOffsets()[0] > 0 && unit.isMirrored() || unit.getFrameOffsets()[0] < 0 && unit.isReversed() ? 6 : 7) != unit.sprite.animationId) {
                        unit.setStateOnly(animation);
                     }
                  } else if (unit.hasAttribute(16384) && unit.state == 1) {
                     unit.setStateOnly(443);
                  }
                  if (!unit.isNearTarget() && unit.findTarget2() == null) {
                     if (GameLogic.isSolidTile(groundTile)) {
                        if (direction >= 0) {
                           unit.setY((unit.bounds[3] + 20 - 1) / 20 * 20);
                        } else {
                           unit.setY((unit.bounds[1] - 20 + 1) / 20 * 20 + 20);
                        }
                     }
                     if (!unit.isNearTarget() && !flagged) {
                        unit.setFlagsAndState(131072, 204);
                     }
                     return;
                  }
                  if (unit.findTarget2() == null) {
                     GameLogic.attach(unit);
                  }
                  GameLogic.tryClimb(unit);
                  return;
               }
               if (unit.hasAttribute(32768)) {
                  unit.setFlagsAndState(1179648, 1400);
                  Game.playSound(42);
                  return;
               }
               unit.setFlagsAndState(131072, 200);
               Game.playSound(43);
               return;
            }
         case 4:
            {
               Unit unit = this;
               standing: {
                  if (!isNearTarget() && unit.findTarget2() == null && !flagged) {
                     unit.setFlagsAndState(131072, 204);
                  } else {
                     if ((unit.inputDirX == 0 || Math.abs(unit.offsetX) > 284) && (unit.isMirrored() ? !leftLocked : !rightLocked)) {
                        int velocity = unit.offsetX;
                        int inputDir = unit.inputDirX;
                        if ((velocity >= 0 && inputDir >= 0 || velocity <= 0 && inputDir <= 0 ? 1 : 0) != 0) {
                           unit.setSpeed(0, unit.heading);
                           unit.clearSpeed();
                        }
                     } else {
                        unit.setSpeed(0, unit.heading);
                        unit.clearSpeed();
                     }
                     if (isHeld(32) && (hover == null || ignoreTarget) && (attackKey || attackPressed || fireKey)) {
                        unit.setStateOnly(47);
                     }
                     if (hover != null) {
                        unit.faceTowards(hover);
                     }
                     if (unit.stats[29] == 16) {
                        if (attackPressed) {
                           unit.fireAt(47);
                           unit.spawnEffect(0, 47, unit.sprite.animationId, unit.sprite.frameIndex, 12);
                        } else {
                           unit.setAction(0);
                        }
                     }
                     if (unit.stats[29] == 8) {
                        if (!attackPressed && !fireKey) {
                           if (unit.children[11] != null) {
                              if (unit.children[11].hasFlagBits(1048576)) {
                                 unit.setAction(0);
                              }
                           } else {
                              unit.setAction(0);
                           }
                        } else {
                           unit.fireAt(47);
                           unit.spawnEffect(0, 47, unit.sprite.animationId, unit.sprite.frameIndex, 12);
                           if (unit.children[11] != null) {
                              if (unit.children[11].sprite.animationId == 55) {
                                 unit.children[11].setHoldFlag();
                              }
                              break standing;
                           }
                        }
                        if (fireKey) {
                           decrementCharge();
                        }
                     }
                     if (!paused && !attacking && !dodgeHeld) {
                        if (!rightKey && !rightPressed || isHeld(32)) {
                           if (!leftKey && !leftPressed || isHeld(32)) {
                              if (checkTargetingState(false)) {
                                 unit.setFlagsAndState(65536, 27);
                                 break standing;
                              }
                              if (downKey && !unit.hasAttribute(268435456)) {
                                 unit.setFlagsAndState(65536, 13);
                                 break standing;
                              }
                              if (unit.handleCommandKeys()) {
                                 break standing;
                              }
                           } else if ((hover == null || GameLogic.centerX(hover) <= GameLogic.centerX(unit)) && unit.isLastFrame()) {
                              unit.toggleBlockedFlag();
                              if (unit.setFlagsAndState(65536, 1)) {
                                 break standing;
                              }
                           }
                        } else if ((hover == null || GameLogic.centerX(hover) >= GameLogic.centerX(unit)) && unit.isLastFrame()) {
                           unit.toggleVisibleFlag();
                           if (unit.setFlagsAndState(65536, 1)) {
                              break standing;
                           }
                        }
                        if (unit.sprite.animationId != 249 && unit.stats[29] == 1) {
                           int chained = !pendingAction && !attackPressed ? 0 : 1;
                           if (hover != null) {
                              unit.faceTowards(hover);
                           }
                           unit.fireAt(47);
                           unit.spawnEffect(0, 47, unit.sprite.animationId, unit.sprite.frameIndex, 12);
                           if (chained != 0 && unit.frame >= 2) {
                              pendingAction = false;
                              unit.frame = 0;
                              unit.stats[37]++;
                           } else if (chained == 0) {
                              if (unit.stats[29] == 8) {
                                 if (unit.children[11] != null) {
                                    if (unit.children[11].isLastFrame()) {
                                       unit.setAction(0);
                                    }
                                 } else {
                                    unit.setAction(0);
                                 }
                              } else {
                                 unit.setAction(62);
                              }
                           }
                        }
                     } else if (unit.hasAttribute(32768)) {
                        unit.setFlagsAndState(1179648, 1400);
                        Game.playSound(42);
                     } else {
                        Game.playSound(43);
                        unit.setFlagsAndState(131072, 200);
                     }
                  }
               }
               if (stats[29] == 4 && sprite.animationId == 408 && frame == 2) {
                  spawnEffect(0, 47, 47, 0, 12);
                  sprite.setFrame(sprite.lastFrame());
                  return;
               }
               return;
            }
         case 6:
            {
               Unit child;
               if ((child = children[0 + childSlot(kind, 3)]) != null && child.kind == -16) {
                  setPosition(posX, child.posY);
               }
               alarmTriggered = true;
               return;
            }
         case 8:
            {
               Unit unit = this;
               if (ticks > 250) {
                  unit.setTransition(270, unit.previousState, unit.state);
                  unit.clearSpeed();
                  unit.setAction(53);
               }
               return;
            }
         case 10:
         case 11:
         case 12:
            {
               Unit unit = this;
               if (state == 11) {
                  int aboveY = direction >= 0 ? unit.bounds[3] + 1 - 60 : unit.bounds[1] - 1 + 60;
                  int cell = cellOf(unit.posX, aboveY);
                  if (unit.frame > 0) {
                     if (!GameLogic.isSolidTile(cell)) {
                        unit.setAction(12);
                     } else if (corridor != null && pointInRect(player.worldX - player.anchorX >> 8, player.worldY - player.anchorY >> 8, corridor)
                           && (unit.offsetX > 0 && unit.bounds[2] >= corridor[2] || unit.offsetX < 0 && unit.bounds[0] <= corridor[0])) {
                        unit.setAction(14);
                     }
                  }
               }
               int atWall = unit.isMirrored() && GameLogic.isLeftWall(sideTile) || unit.isReversed() && GameLogic.isRightWall(sideTile) ? 1 : 0;
               int startX = unit.posX;
               int wallY = direction >= 0 ? unit.posY - 10 : unit.posY + 10;
               if (unit.isMirrored()) {
                  for (int x = unit.posX; x > unit.bounds[0] - 1; x -= 20) {
                     if (GameLogic.isLeftWall(cellOf(x, wallY))) {
                        return;
                     }
                  }
               } else if (unit.isReversed()) {
                  for (int x = unit.posX; x < unit.bounds[2] + 1; x += 20) {
                     if (GameLogic.isRightWall(cellOf(x, wallY))) {
                        return;
                     }
                  }
               }
               if (atWall == 0 && unit.offsetY == 0) {
                  if (unit.anchorX > 0) {
                     for (int x = unit.stats[41]; x <= unit.bounds[2] / 20 * 20; x += 20) {
                        if (cellOf(x, unit.stats[42]) >= 20) {
                           unit.alignX(x / 20 * 20 - 1, unit.bounds[2]);
                           return;
                        }
                     }
                  } else if (unit.anchorX < 0) {
                     for (int x = unit.stats[41]; x >= unit.bounds[0] / 20 * 20; x -= 20) {
                        if (cellOf(x, unit.stats[42]) >= 20) {
                           unit.alignX(x / 20 * 20 + 20, unit.bounds[0]);
                           return;
                        }
                     }
                  }
               }
               if (atWall != 0) {
                  unit.clearSpeed();
                  unit.alignX(unit.isReversed() ? startX / 20 * 20 : startX / 20 * 20 + 20, unit.isReversed() ? unit.bounds[2] : unit.bounds[0]);
                  return;
               }
               if (unit.findTarget2() == null) {
                  if (!unit.isNearTarget() && !flagged) {
                     if (!isWithinRange(unit.posX, direction >= 0 ? unit.bounds[3] + 20 : unit.bounds[1] - 20)) {
                        unit.offsetX >>= 2;
                        unit.setFlagsAndState(131072, 204);
                        return;
                     }
                     unit.offsetY = direction >= 0 ? 2048 : -2048;
                     return;
                  }
                  if (unit.offsetY > 0 && !GameLogic.isFloorTile(sideTile)) {
                     unit.setY((direction >= 0 ? unit.bounds[3] + 1 : unit.bounds[1] - 1) / 20 * 20);
                     unit.clearSpeedY();
                  }
               }
               return;
            }
         case 13:
         case 14:
         case 15:
         case 16:
            {
               Unit unit = this;
               Unit support = findTarget2();
               if (!unit.isNearTarget() && support == null && !flagged) {
                  unit.setFlagsAndState(131072, 204);
                  return;
               }
               if (hover != null) {
                  unit.faceTowards(hover);
               }
               unit.clearSpeedX();
               switch (unit.state) {
                  case 13:
                     return;
                  case 14:
                     {
                        if (specialKey && (unit.stats[49] & 1) != 0 && unit.stats[46] >= 30) {
                           unit.setAction(0);
                           unit.stats[48] = 1;
                           return;
                        }
                        if (Game.bonusEnabled && !Game.bonusLocked && specialKeyAlt && (unit.stats[49] & 2) != 0) {
                           unit.setAction(0);
                           unit.stats[48] = 2;
                           Game.playSound(34);
                           return;
                        }
                        if (Game.mode == 19 && unit.pendingId == -86065491) {
                           if (hover != null && hover.isBehind(unit) && hover.isMovable()) {
                              if (checkTargetingState(false)) {
                                 unit.setStateOnly(24);
                              } else {
                                 int angle = GameLogic.aimAngle(getTargetX(hover) - GameLogic.centerX(unit), getTargetY(hover) - getCenterY(player), 308, 15 * Platform.angleUnits / 360);
                                 if (unit.stats[29] == 4) {
                                    angle = 308 + (aimAngleFacing(getTargetX(hover) - GameLogic.centerX(unit), getTargetY(hover) - getCenterY(player), 308, 45 * Platform.angleUnits / 360,
                                          unit.isReversed()) - 308) * 3;
                                 }
                                 unit.setStateOnly(angle);
                              }
                           }
                           if (checkTargetingState(false)) {
                              unit.setStateOnly(24);
                           }
                        }
                        if (leftPressed) {
                           unit.toggleBlockedFlag();
                           return;
                        }
                        if (rightPressed) {
                           unit.toggleVisibleFlag();
                           return;
                        }
                        if (!inputLocked && (attackKey || attackPressed) && (unit.stats[29] == 1 || Game.tick - unit.stats[34] > unit.adjustedRange(0))) {
                           if (hover != null) {
                              unit.faceTowards(hover);
                           }
                           boolean targeting = checkTargetingState(false);
                           if (GameLogic.canGrab(unit)) {
                              unit.setAction(21);
                              return;
                           }
                           if (targeting) {
                              unit.setAction(27);
                              return;
                           }
                           unit.setFlagsAndState(65536, 16);
                           return;
                        }
                        if (paused) {
                           unit.setAction(15);
                           if (unit.hasAttribute(32768) && Game.isReady()) {
                              unit.setFlagsAndState(1179648, 1400);
                              Game.playSound(42);
                              return;
                           }
                           break;
                        }
                        if (!attacking && !dodgeHeld) {
                           if (!rightKey && !leftKey) {
                              unit.handleCommandKeys();
                              break;
                           }
                           unit.setFlagsAndState(65536, 1);
                           return;
                        }
                        if (unit.hasAttribute(32768)) {
                           unit.setFlagsAndState(1179648, 1400);
                           Game.playSound(42);
                           return;
                        }
                        unit.setFlagsAndState(131072, 200);
                        Game.playSound(43);
                        return;
                     }
                  case 16:
                     if (!unit.handleCommandKeys()) {
                        if (paused) {
                           unit.setAction(15);
                           if (unit.hasAttribute(32768) && Game.isReady()) {
                              unit.setFlagsAndState(1179648, 1400);
                              Game.playSound(42);
                           }
                           return;
                        }
                        if (!attacking && !dodgeHeld) {
                           if (unit.stats[29] == 16) {
                              if (attackPressed) {
                                 unit.fireAt(295);
                                 unit.spawnEffect(0, 295, unit.sprite.animationId, unit.sprite.frameIndex, 12);
                              } else {
                                 unit.setAction(14);
                              }
                           }
                           if (unit.stats[29] == 8) {
                              if (attackPressed) {
                                 unit.fireAt(295);
                                 unit.spawnEffect(0, 295, unit.sprite.animationId, unit.sprite.frameIndex, 12);
                              } else if (unit.children[11] != null) {
                                 if (unit.children[11].isLastFrame()) {
                                    unit.setAction(14);
                                 }
                              } else {
                                 unit.setAction(14);
                              }
                           }
                           if (unit.sprite.animationId != 249 && unit.stats[29] == 1) {
                              int chained = !pendingAction && !attackPressed ? 0 : 1;
                              unit.fireAt(295);
                              unit.spawnEffect(0, 295, unit.sprite.animationId, unit.sprite.frameIndex, 12);
                              if (chained != 0 && unit.frame >= 2) {
                                 pendingAction = false;
                                 unit.frame = 0;
                                 unit.stats[37]++;
                                 return;
                              }
                              if (chained == 0 || inputLocked) {
                                 unit.setAction(14);
                              }
                              return;
                           }
                           break;
                        }
                        if (unit.hasAttribute(32768)) {
                           unit.setFlagsAndState(1179648, 1400);
                           Game.playSound(42);
                           return;
                        }
                        unit.setFlagsAndState(131072, 200);
                        Game.playSound(43);
                        Game.playSound(43);
                        return;
                     }
                     break;
                  default:
                     break;
               }
               return;
            }
         case 20:
            return;
         case 21:
            {
               Unit unit = this;
               if (hover != null && unit.sprite.animationId == 283 && GameLogic.distance(unit.posX, unit.posY, hover.posX, hover.posY) <= 40) {
                  unit.setState(282, 0);
                  unit.clearSpeed();
               }
               return;
            }
         case 27:
            {
               checkTargetingState(false);
               if (attackPressed && hover != null) {
                  spawnBeam(0);
                  return;
               }
               setAction(0);
               return;
            }
         case 32:
            {
               resetLastHit();
               return;
            }
         case 33:
            {
               resetLastHit();
               GameLogic.process(this);
               return;
            }
         case 37:
         case 38:
            {
               resetLastHit();
               GameLogic.process(this);
               return;
            }
         case 39:
            {
               resetLastHit();
               return;
            }
         case 42:
            {
               alarmTriggered = true;
               resetLastHit();
               return;
            }
         case 44:
            if (isLastFrame()) {
               setFlagsAndState(65536, 0);
               clearSpeed();
            }
            return;
         case 48:
            {
               int velocity = this.offsetX;
               int inputDir = inputDirX;
               if ((velocity >= 0 && inputDir >= 0 || velocity <= 0 && inputDir <= 0 ? 1 : 0) == 0 && this.offsetX != 0) {
                  return;
               }
               setAction(0);
               return;
            }
         case 54:
            {
               setAction(0);
               return;
            }
         case 56:
            {
               int targetX = stats[7];
               int targetY = stats[8];
               if ((GameLogic.distance(targetX, targetY, posX, posY) > Math.abs(this.offsetX >> 8) && (!isMirrored() || targetX - posX <= 0) && (!isReversed() || targetX - posX >= 0)
                     ? 0 : 1) != 0) {
                  setPosition(targetX, targetY);
                  setFlagsAndState(stats[9], stats[10]);
               }
               return;
            }
         case 57:
            return;
         case 58:
            if (isLastFrame() && getHealth() <= 0) {
               setFlagsAndState(458752, 702);
               return;
            }
            return;
         case 59:
            if (isLastFrame() && getHealth() <= 0) {
               pendingId = -86065491;
               setFlagsAndState(458752, 701);
               return;
            }
            return;
         case 61:
            GameLogic.process(this);
            return;
         case 62:
            {
               if (handleCommandKeys()) {
                  return;
               }
               if (!isLastFrame() && Platform.pendingKey() == -1) {
                  return;
               }
               setAction(0);
               return;
            }
         case 208:
            clearSpeed();
            if (isLastFrame()) {
               setFlagsAndState(65536, 0);
               return;
            }
            return;
         case 209:
         case 219:
            {
               Unit unit = this;
               if (isReversed() != unit.offsetX > 0) {
                  unit.setSpeed(unit.offsetX > 0 ? -226 : 226, unit.heading);
               }
               if (unit.pendingId != -86065491 && unit.isLastFrame()) {
                  unit.forceState(0);
               }
               sliding: {
                  if (isHeld(4096)) {
                     if (pushLeft) {
                        unit.setSpeed(-226, unit.heading);
                     } else {
                        unit.setSpeed(226, unit.heading);
                     }
                     unit.limitSpeed();
                  } else {
                     if (Math.abs(unit.offsetX) > 284 && (unit.isMirrored() ? !leftLocked : !rightLocked)) {
                        int velocity = unit.offsetX;
                        int inputDir = unit.inputDirX;
                        if ((velocity >= 0 && inputDir >= 0 || velocity <= 0 && inputDir <= 0 ? 1 : 0) == 0 && (unit.state != 209 || isHeld(16))) {
                           break sliding;
                        }
                     }
                     unit.setSpeed(0, unit.heading);
                     unit.clearSpeed();
                     unit.setStateOnly(-1);
                     unit.setAction(0);
                  }
               }
               if (!paused && !attacking && !dodgeHeld) {
                  break;
               }
               unit.clearSpeed();
               unit.setSpeed(0, unit.heading);
               break;
            }
         case 213:
            {
               Unit unit = this;
               if (checkInput(0) || player.stats[48] == 2) {
                  unit.handleCommand(player.stats[48], unit.posX + commandOffset[0], unit.posY + commandOffset[1]);
               }
               return;
            }
         default:
            return;
      }
      if (state == 0 && isHeld(32) && cellOf(posX, bounds[3] + 20) == 20 && GameLogic.isFloorTile(groundTile)) {
         clearSpeedX();
         changeState(1792, 0);
         setState(21, 219);
      }
      Unit unit = this;
      Unit support = findTarget2();
      if (!unit.isNearTarget() && support == null && !flagged) {
         if (unit.hasAttribute(268435456) && isWithinRange(unit.posX, unit.bounds[3] + 10)) {
            GameLogic.dropThrough(unit);
         } else if (!isWithinRange(unit.posX, direction >= 0 ? unit.bounds[3] + 2 : unit.bounds[1] - 2)) {
            unit.setFlagsAndState(131072, 204);
            return;
         }
      }
      if (!unit.hasAttribute(1) && unit.state == 0 && Game.mode == 19 && unit.pendingId == -86065491) {
         if (unit.sprite.animationId == 13 && !unit.isLastFrame()) {
            return;
         }
         if (hover != null && (hover.isBehind(unit) || hover.kind == 30 && Math.abs(player.posX - hover.posX) < 10 || hover.hasTileFlag(13) || hover.hasFlagBits(1024))
               && hover.isMovable() && !isHeld(1) && !unit.hasAttribute(268435456)) {
            if (!hover.hasTileFlag(13) && !hover.hasFlagBits(1024)) {
               int angle;
               if ((angle = GameLogic.aimAngle(getTargetX(hover) - GameLogic.centerX(unit), getTargetY(hover) - getCenterY(player), 60, 15 * Platform.angleUnits / 360)) < 60) {
                  int edge = 3;
                  if (unit.hasFlagBits(33554432)) {
                     edge = 1;
                  }
                  if ((hover != null && hover.bounds[edge] / 20 * 20 == unit.bounds[edge] / 20 * 20 ? 1 : 0) != 0) {
                     angle += 33;
                  }
               }
               if (angle >= 54 && angle <= 59) {
                  angle = unit.findBestHeading(angle);
               }
               if (unit.stats[29] == 4) {
                  angle = 60 + (aimAngleFacing(Math.abs(getTargetX(hover) - GameLogic.centerX(unit)), getTargetY(hover) - getCenterY(player), 60, 45 * Platform.angleUnits / 360, unit.isReversed()) - 60) * 3;
               }
               unit.setStateOnly(angle);
            } else {
               if (hover.getAnchorX(0) + Animation.frameData[1][13] > unit.posX) {
                  unit.toggleVisibleFlag();
               } else {
                  unit.toggleBlockedFlag();
               }
               if (checkTargetingState(false)) {
                  unit.setStateOnly(24);
               }
            }
         } else if (unit.hasAttribute(268435456)) {
            unit.setStateOnly(154);
         } else {
            unit.setStateOnly(isHeld(1) && (unit.getFrameOffsets()[0] > 0 && unit.isMirrored() || unit.getFrameOffsets()[0] < 0 && unit.isReversed()) ? 3 : 0);
         }
         if (checkTargetingState(false)) {
            unit.setStateOnly(24);
         }
      }
      if (unit.hasAttribute(1024) && Animation.frameData[1][13] + Screen.viewX - unit.posX < 100) {
         player.spawnUnit(1003, 160, 0, 0, unit);
      }
      if (unit.children[10] != null) {
         unit.children[10].addAttribute(16);
      }
      if (specialKey && (unit.stats[49] & 1) != 0 && unit.stats[46] >= 30) {
         unit.stats[48] = 1;
         Game.playSound(30);
      }
      if (Game.bonusEnabled && !Game.bonusLocked && specialKeyAlt && (unit.stats[49] & 2) != 0) {
         unit.stats[48] = 2;
         Game.playSound(34);
      }
      if (focus != null && focus.kind == 16 && (focus.state == 10 || focus.state == 11) && (paused || attacking || dodgeHeld || rightKey || leftKey || downKey || downLeftKey || downRightKey)) {
         unit.clearSpeed();
         return;
      }
      if (unit.stats[48] >= 1) {
         if (!unit.setAction(213)) {
            unit.stats[48] = -1;
         }
      } else if (!attackKey && !attackPressed || unit.stats[29] != 1 && Game.tick - unit.stats[34] <= unit.adjustedRange(0)) {
         if (!paused && !attacking && !dodgeHeld) {
            if (rightKey && unit.state != 5) {
               if (unit.isMirrored() && unit.sprite.animationId != 24) {
                  unit.toggleVisibleFlag();
               } else if (!GameLogic.tryClimb(unit)) {
                  unit.setFlagsAndState(65536, 1);
               }
            } else if (leftKey && unit.state != 5) {
               if (unit.isReversed() && unit.sprite.animationId != 24) {
                  unit.toggleBlockedFlag();
               } else if (!GameLogic.tryClimb(unit)) {
                  unit.setFlagsAndState(65536, 1);
               }
            } else if (!downKey && !downKeyAlt || unit.hasAttribute(268435456)) {
               if (unit.handleCommandKeys()) {
                  return;
               }
            } else {
               unit.setFlagsAndState(65536, 13);
            }
         } else if (unit.hasAttribute(32768)) {
            unit.setFlagsAndState(1179648, 1400);
            Game.playSound(42);
         } else {
            unit.setFlagsAndState(131072, 200);
            if (!flagged) {
               Game.playSound(43);
            }
         }
      } else {
         if (hover != null && !isHeld(32)) {
            unit.faceTowards(hover);
         }
         boolean targeting = checkTargetingState(false);
         if (GameLogic.canGrab(unit)) {
            unit.setAction(21);
         } else if (targeting) {
            unit.setAction(27);
         } else {
            if (armed) {
               unit.setFlagsAndState(65536, 4);
            }
            armed = true;
         }
      }
      if (unit.state == 0 && isHeld(4096)) {
         unit.setFlagsAndState(65536, 209);
      }
   }
}
