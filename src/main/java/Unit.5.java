final class Unit implements Updatable, Screen, LookupTables {
   static Unit[] pool;
   static int unitCount;
   static Unit[] activeUnits;
   static Unit player;
   public static boolean altHeld;
   public static boolean stateLocked;
   public static boolean skipUpdate;
   public static boolean skipDraw;
   public boolean marked = false;
   int tag = -86065491;
   int kind;
   int variant;
   int posX;
   int posY;
   int posZ;
   int offsetX;
   int offsetY;
   int velocityX;
   int velocityY;
   int flags;
   int[] stats;
   int[] params = null;
   Unit[] children = null;
   int[] bounds;
   int flags2;
   int state;
   Animation sprite;
   static int hoveredTile;
   static int prevAnimState;
   static int scanRadius;
   static int pendingCmd;
   static int frameCounter2;
   static int frameCounter3;
   static int receiveCount;
   static int globalCounter;
   public boolean childrenReady = false;

   // Computes the world-space hit rectangle of this unit, or null when it has none.
   public final int[] computeBounds() {
      Unit unit = this;
      if(this.bounds == null) {
         unit.bounds = new int[4];
      }

      boolean found;
      kindSwitch:
      switch(unit.kind) {
      case -8:
         if(unit.stats[8] == 0) {
            if(Math.abs(unit.offsetX) > Math.abs(unit.offsetY)) {
               unit.bounds[0] = -25;
               unit.bounds[1] = -3;
               unit.bounds[2] = 15;
               unit.bounds[3] = 3;
            } else {
               unit.bounds[0] = -5;
               unit.bounds[1] = -15;
               unit.bounds[2] = 5;
               unit.bounds[3] = 25;
            }

            found = true;
            break;
         }
         found = false;
         break;
      case -2:
         unit.bounds[0] = unit.stats[0];
         unit.bounds[1] = unit.stats[1];
         unit.bounds[2] = unit.stats[2];
         unit.bounds[3] = unit.stats[3];
         found = true;
         break;
      case 0:
         if(unit.hasFlagBits(16777216) && unit.sprite.animId != 0 && !GameScreen.isStageSix() || unit.sprite.animId == 95 || unit.sprite.animId == 390 || unit.flags2 == 1114112) {
            unit.setBoundsFromTile(unit.getFont(), unit.bounds, unit.sprite.animId, unit.sprite.frameIndex, -1, 0);
            found = true;
            break;
         }
         if(unit.sprite.animId == 97) {
            unit.setBoundsFromTile(unit.getFont(), unit.bounds, unit.sprite.animId, unit.sprite.frameIndex, -1, 0);
            unit.bounds[0] += 5;
            unit.bounds[2] -= 10;
            found = true;
            break;
         }
         groupBlock: {
            switch(unit.flags2) {
            case 65536:
            case 196608:
            case 1179648:
               switch(unit.state) {
               case 6:
                  found = false;
                  break;
               case 10:
               case 11:
                  unit.bounds[0] = -16;
                  unit.bounds[1] = -34;
                  unit.bounds[2] = 16;
                  unit.bounds[3] = 0;
                  found = true;
                  break;
               case 14:
               case 16:
                  unit.bounds[0] = -18;
                  unit.bounds[1] = -46;
                  unit.bounds[2] = 18;
                  unit.bounds[3] = 0;
                  found = true;
                  break;
               case 42:
               case 43:
                  unit.bounds[0] = -9;
                  unit.bounds[1] = -116;
                  unit.bounds[2] = 9;
                  unit.bounds[3] = -70;
                  break groupBlock;
               case 301:
               case 302:
               case 304:
               case 305:
                  if(unit.sprite.animId != 98 && unit.state != 302 && unit.state != 305) {
                     if(unit.sprite.animId != 95 && unit.sprite.animId != 96) {
                        unit.bounds[0] = -9;
                        unit.bounds[1] = -58;
                        unit.bounds[2] = 9;
                        unit.bounds[3] = 0;
                        found = true;
                        break;
                     }

                     unit.bounds[0] = -14;
                     unit.bounds[1] = -28;
                     unit.bounds[2] = 14;
                     unit.bounds[3] = 0;
                     found = true;
                     break;
                  }

                  unit.bounds[0] = -24;
                  unit.bounds[1] = -58;
                  unit.bounds[2] = -8;
                  unit.bounds[3] = 0;
                  found = true;
                  break;
               default:
                  unit.bounds[0] = -15;
                  unit.bounds[1] = -60;
                  unit.bounds[2] = 15;
                  unit.bounds[3] = 0;
                  found = true;
                  break;
               }
               break kindSwitch;
            case 131072:
               switch(unit.state) {
               case 200:
                  unit.bounds[0] = -15;
                  unit.bounds[2] = 15;
                  unit.bounds[1] = -48;
                  unit.bounds[3] = 0;
                  found = true;
                  break;
               case 201:
               case 212:
                  unit.bounds[0] = -15;
                  unit.bounds[2] = 15;
                  unit.bounds[1] = unit.sprite.animId == 244?-88:-68;
                  unit.bounds[3] = unit.sprite.animId == 244?-30:0;
                  found = true;
                  break;
               case 218:
                  unit.bounds[0] = -25;
                  unit.bounds[1] = -55;
                  unit.bounds[2] = 20;
                  unit.bounds[3] = -10;
                  found = true;
                  break;
               default:
                  unit.bounds[0] = -15;
                  unit.bounds[2] = 15;
                  unit.bounds[1] = -60;
                  unit.bounds[3] = 0;
                  found = true;
                  break;
               }
               break kindSwitch;
            case 393216: {
               unit.bounds[0] = -11;
               unit.bounds[1] = 0;
               unit.bounds[2] = 11;
               unit.bounds[3] = 78;
               if(unit.sprite.animId != 135 && unit.sprite.animId != 136) {
                  break;
               }
               unit.setBoundsFromTile(unit.getFont(), unit.bounds, unit.sprite.animId, unit.sprite.frameIndex, -1, 0);
               int centerX = ActorLogic.centerX(unit);
               unit.bounds[0] = centerX - 11;
               unit.bounds[2] = centerX + 11;
               unit.bounds[1] = 0;
               unit.bounds[3] = 58;
               break;
            }
            case 458752:
               break groupBlock;
            case 720896:
               unit.bounds[0] = -24;
               unit.bounds[1] = -58;
               unit.bounds[2] = 0;
               unit.bounds[3] = 0;
               if(unit.state == 1003) {
                  unit.bounds[0] = -44;
                  unit.bounds[1] = -75;
                  unit.bounds[2] = -20;
                  unit.bounds[3] = -30;
               }

               found = true;
               break kindSwitch;
            default:
               unit.bounds[0] = -9;
               unit.bounds[1] = -55;
               unit.bounds[2] = 9;
               unit.bounds[3] = 0;
               break;
            }
            found = true;
            break;
         }

         switch(unit.state) {
         case 703:
         case 707:
            unit.bounds[0] = -9;
            unit.bounds[1] = -58;
            unit.bounds[2] = 9;
            unit.bounds[3] = 0;
            found = true;
            break;
         default: {
            BitmapFont font = unit.getFont();
            if(font != null) {
               unit.setBoundsFromTile(font, unit.bounds, unit.sprite.animId, unit.sprite.frameIndex, -1, 0);
            }

            found = true;
            break;
         }
         }
         break;
      case 1:
         if(unit.getFont().tileValue(unit.getFont().tileIndex(unit.sprite.animId, unit.sprite.frameIndex)) == 0) {
            unit.bounds[0] = -10;
            unit.bounds[1] = -100;
            unit.bounds[2] = 15;
            unit.bounds[3] = -10;
            found = true;
            break;
         }
         found = false;
         break;
      case 2:
      case 3:
      case 4:
      case 10:
      case 31:
      case 46:
      case 47:
      case 57:
      case 62:
      case 76:
         unit.bounds[0] = 0;
         unit.bounds[1] = 0;
         unit.bounds[2] = unit.params[6];
         unit.bounds[3] = unit.params[7];
         found = true;
         break;
      case 8:
         if(!unit.hasAttribute(16)) {
            unit.bounds[0] = 0;
            unit.bounds[1] = 0;
            unit.bounds[2] = 1;
            unit.bounds[3] = 1;
         } else {
            unit.bounds[0] = -10;
            unit.bounds[1] = 0;
            unit.bounds[2] = 40;
            unit.bounds[3] = 20;
         }

         found = true;
         break;
      case 11:
         unit.bounds[0] = -24;
         unit.bounds[1] = -58;
         unit.bounds[2] = 24;
         unit.bounds[3] = 0;
         if(unit.kind == 11 && unit.hasAttribute(32)) {
            unit.bounds[1] = -42;
         }

         found = true;
         break;
      case 12: {
         if(GameScreen.isStageTypeTwo()) {
            unit.bounds[0] = unit.params[6];
            unit.bounds[1] = unit.params[7];
            unit.bounds[2] = unit.params[8];
            unit.bounds[3] = unit.params[9];
            found = true;
            break;
         }
         if((unit.params[13] & 8) == 0) {
            unit.bounds[0] = unit.params[6];
            unit.bounds[1] = unit.params[7];
            unit.bounds[2] = unit.params[6] + unit.params[8];
            unit.bounds[3] = unit.params[7] + unit.params[9];
            if(unit.children[1] != null && unit.children[1] != player) {
               Unit parent = unit.children[1];
               int dx = parent.posX - parent.params[1];
               int dy = parent.posY - parent.params[2];
               unit.bounds[0] += dx;
               unit.bounds[1] += dy;
               unit.bounds[2] += dx;
               unit.bounds[3] += dy;
            }

            found = true;
            break;
         }
         BitmapFont font = unit.getFont();
         if(font != null) {
            unit.setBoundsFromTile(font, unit.bounds, unit.sprite.animId, unit.sprite.frameIndex, -1, 0);
         }

         found = true;
         break;
      }
      case 16:
         if(unit.state != 10 && unit.state != 8) {
            unit.bounds[0] = -40;
            unit.bounds[1] = -70;
            unit.bounds[2] = 40;
            unit.bounds[3] = 0;
            found = true;
            break;
         }
         found = false;
         break;
      case 17:
         unit.bounds[0] = unit.params[6];
         unit.bounds[1] = unit.params[7];
         unit.bounds[2] = unit.params[8];
         unit.bounds[3] = unit.params[9];
         found = true;
         break;
      case 24:
         if(!GameScreen.isStageSix()) {
            unit.bounds[0] = -10;
            unit.bounds[1] = -10;
            unit.bounds[2] = 10;
            unit.bounds[3] = 10;
            found = true;
            break;
         }
         found = false;
         break;
      case 30:
         unit.bounds[0] = -10;
         unit.bounds[1] = -8;
         unit.bounds[2] = 10;
         unit.bounds[3] = 8;
         found = true;
         break;
      case 40:
         unit.bounds[0] = -10;
         unit.bounds[1] = 0;
         unit.bounds[2] = unit.stats[0] - unit.posX + 10;
         unit.bounds[3] = unit.stats[1] - unit.posY + 40;
         found = true;
         break;
      case 42:
         unit.bounds[0] = -10;
         unit.bounds[1] = -10;
         unit.bounds[2] = 10;
         unit.bounds[3] = 10;
         found = true;
         break;
      case 45: {
         BitmapFont font = unit.getFont();
         if(font != null) {
            unit.setBoundsFromTile(font, unit.bounds, 0, 0, 0, 0);
            int[] box = unit.bounds;
            box[3] = box[3];
         } else {
            unit.bounds[0] = -20;
            unit.bounds[1] = -80;
            unit.bounds[2] = 20;
            unit.bounds[3] = 0;
         }

         found = true;
         break;
      }
      case 48:
         unit.bounds[0] = 0;
         unit.bounds[1] = 0;
         unit.bounds[2] = unit.params[9];
         unit.bounds[3] = unit.params[10];
         found = true;
         break;
      case 49:
         unit.bounds[0] = 0;
         unit.bounds[1] = 0;
         unit.bounds[2] = unit.params[7];
         unit.bounds[3] = unit.params[8];
         found = true;
         break;
      case 51:
         if(GameScreen.entityPool[8] != null) {
            GameScreen.entityPool[8].fillBounds(unit.stats[0], 0, unit.bounds, 0);
         }

         found = true;
         break;
      case 52:
         if(GameScreen.entityPool[10] != null) {
            GameScreen.entityPool[10].fillBounds(0, 0, unit.bounds, 0);
         }

         found = true;
         break;
      case 53:
         if(unit.stats[0] == 0 && unit.stats[1] == 0) {
            found = false;
            break;
         }
         unit.bounds[0] = unit.stats[0];
         unit.bounds[2] = unit.stats[1];
         unit.bounds[1] = unit.bounds[1] - unit.posY;
         unit.bounds[3] = unit.bounds[3] - unit.posY;
         found = true;
         break;
      case 54:
         if(unit.sprite.animId < 13) {
            if(unit.childrenReady) {
               unit.setBoundsFromTile(unit.getFont(), unit.bounds, unit.sprite.animId, unit.sprite.frameIndex, -1, 0);
               found = true;
               break;
            }
            unit.bounds[0] = -4;
            unit.bounds[1] = -100;
            unit.bounds[2] = 4;
            unit.bounds[3] = 0;
            found = true;
            break;
         }
         found = false;
         break;
      case 59:
         if(unit.params[6] == 3) {
            unit.bounds[0] = -20;
            unit.bounds[2] = 20;
            unit.bounds[1] = -38;
            unit.bounds[3] = 6;
            found = true;
            break;
         }
         found = false;
         break;
      case 71:
         unit.bounds[0] = -28;
         unit.bounds[1] = -74;
         unit.bounds[2] = 28;
         unit.bounds[3] = 0;
         found = true;
         break;
      case 89: {
         if(unit.isSpecialTypeId()) {
            int tileAnim = unit.params[3];
            int fontIndex = ActorLogic.resolveTableValue(unit.kind, unit.params);
            BitmapFont tableFont = null;
            if(fontIndex != -1) {
               tableFont = GameScreen.fonts[fontIndex];
            }

            if(tableFont != null) {
               unit.setBoundsFromTile(tableFont, unit.bounds, tileAnim, 0, -1, 0);
            }

            found = true;
            break;
         }
         BitmapFont font = unit.getFont();
         if(font != null) {
            int animId = unit.sprite.animId;
            int frameIndex = unit.sprite.frameIndex;
            if(font.tileValue(font.tileIndex(animId, frameIndex)) <= 0) {
               unit.setBoundsFromTile(font, unit.bounds, animId, frameIndex, -1, 0);
            } else {
               unit.setBoundsFromTile(font, unit.bounds, animId, frameIndex, 0, unit.flags & 7);
            }
         }

         found = true;
         break;
      }
      case 94:
         unit.bounds[0] = -15;
         unit.bounds[1] = -60;
         unit.bounds[2] = 15;
         unit.bounds[3] = 0;
         found = true;
         break;
      default:
         found = false;
         break;
      }

      if(found) {
         if(this.kind != 10 && this.hasFlagBits(1)) {
            int left = this.bounds[0];
            this.bounds[0] = -this.bounds[2];
            this.bounds[2] = -left;
         }

         if(this.hasFlagBits(2)) {
            int top = this.bounds[1];
            this.bounds[1] = -this.bounds[3];
            this.bounds[3] = -top;
         }
      } else {
         // Fall back to the bounds of the current animation frame.
         Unit self = this;
         boolean fromFrame;
         if(this.sprite != null && self.getFont() != null) {
            if(self.bounds == null) {
               self.bounds = new int[4];
            }

            BitmapFont font = self.getFont();
            int animId = self.sprite.animId;
            int frameIndex = self.sprite.frameIndex;
            if(animId >= 0 && frameIndex >= 0) {
               if(font.tileValue(font.tileIndex(animId, frameIndex)) > 0 && self.kind != 29 && (self.kind != 89 || self.hasAttribute(2))) {
                  self.setBoundsFromTile(font, self.bounds, animId, frameIndex, 0, self.flags & 7);
               } else {
                  self.setBoundsFromTile(font, self.bounds, animId, frameIndex, -1, self.flags & 7);
               }
               fromFrame = true;
            } else {
               self.triggerEvent();
               fromFrame = false;
            }
         } else {
            fromFrame = false;
         }

         if(!fromFrame) {
            return null;
         }
      }

      if(!GameScreen.isStageTypeTwo()) {
         if(this.kind == -10 && this.flags2 == 0) {
            int dy = this.calcOffsetY(0);
            int dx = this.calcOffsetX(0);
            this.bounds[0] += dx + GameScreen.offsetX;
            this.bounds[1] += dy + GameScreen.offsetY;
            this.bounds[2] += dx + GameScreen.offsetX;
            this.bounds[3] += dy + GameScreen.offsetY;
         } else {
            this.bounds[0] += this.posX;
            this.bounds[1] += this.posY;
            this.bounds[2] += this.posX;
            this.bounds[3] += this.posY;
         }
      }

      if(ActorLogic.isPickupKind(this) || this == player) {
         int percent = this.getDampPercent();
         this.scaleBounds(this.bounds, percent);
      }

      normalizeRect(this.bounds);
      if(this.kind == -7 && this.sprite.font == GameScreen.fonts[42]) {
         this.scaleBounds(this.bounds, 50);
      }

      if(this == player && (this.sprite.animId == 14 || this.sprite.animId == 15)) {
         this.bounds[0] = this.posX - 1;
         this.bounds[1] = this.posY - 1;
         this.bounds[2] = this.posX + 1;
         this.bounds[3] = this.posY + 1;
      }

      return this.bounds;
   }

   static void normalizeRect(int[] rect) {
      if(rect[0] > rect[2]) {
         int swap = rect[0];
         rect[0] = rect[2];
         rect[2] = swap;
      }

      if(rect[1] > rect[3]) {
         int swap = rect[1];
         rect[1] = rect[3];
         rect[3] = swap;
      }

   }

   public final int[] offsetBounds(int[] rect, int layer) {
      this.setBoundsFromTile(this.getFont(), rect, this.sprite.animId, this.sprite.frameIndex, layer, this.flags & 7);
      rect[0] += this.posX;
      rect[1] += this.posY;
      rect[2] += this.posX;
      rect[3] += this.posY;
      return rect;
   }

   public final int[] offsetBoundsAt(int[] rect, int animId, int frameIndex, int layer) {
      this.setBoundsFromTile(this.getFont(), rect, animId, frameIndex, layer, this.flags & 7);
      rect[0] += this.posX;
      rect[1] += this.posY;
      rect[2] += this.posX;
      rect[3] += this.posY;
      return rect;
   }

   public final boolean isFinished() {
      return this.isLastFrame();
   }

   public final boolean isLastFrame() {
      return this.sprite.frameIndex == this.sprite.frameCount() - 1;
   }

   static int[] copyRect(int[] rect) {
      int[] copy;
      (copy = new int[4])[0] = rect[0];
      copy[1] = rect[1];
      copy[2] = rect[2];
      copy[3] = rect[3];
      return copy;
   }

   // Scales the rectangle about (posX, posY) by the given percentage, using 8-bit fixed point.
   private void scaleBounds(int[] rect, int percent) {
      if(percent > 0 && percent != 100) {
         rect[0] <<= 8;
         rect[1] <<= 8;
         rect[2] <<= 8;
         rect[3] <<= 8;
         int left = (this.posX << 8) - rect[0];
         int right = rect[2] - (this.posX << 8);
         int top = (this.posY << 8) - rect[1];
         int bottom = rect[3] - (this.posY << 8);
         int leftDelta;
         int rightDelta;
         int topDelta;
         int bottomDelta;
         if(percent == 50) {
            leftDelta = (left >> 1) - left;
            rightDelta = (right >> 1) - right;
            topDelta = (top >> 1) - top;
            bottomDelta = (bottom >> 1) - bottom;
         } else {
            leftDelta = left * percent / 100 - left;
            rightDelta = right * percent / 100 - right;
            topDelta = top * percent / 100 - top;
            bottomDelta = bottom * percent / 100 - bottom;
         }

         rect[0] -= leftDelta;
         rect[2] += rightDelta;
         rect[1] -= topDelta;
         rect[3] += bottomDelta;
         rect[0] >>= 8;
         rect[1] >>= 8;
         rect[2] >>= 8;
         rect[3] >>= 8;
      }

   }

   private void setBoundsFromTile(BitmapFont font, int[] rect, int animId, int frameIndex, int layer, int transform) {
      if(font.tileValue(font.tileIndex(animId, frameIndex)) <= layer) {
         for(int i = 0; i < 4; ++i) {
            rect[i] = 0;
         }

      } else {
         if(layer != -1) {
            if(GameConfig.enableAds) {
               font.applyTileEffect(animId, frameIndex, layer, rect, transform);
            }

            int x = rect[0];
            int y = rect[1];
            int width = rect[2];
            int height = rect[3];
            int tileFlags = font.tileFlags(animId, frameIndex);
            int shiftX = font.tileOffsetX(animId, frameIndex);
            int shiftY = font.tileOffsetY(animId, frameIndex);
            if(this.hasFlagBits(1)) {
               shiftX = -shiftX;
            }

            if(this.hasFlagBits(2)) {
               shiftY = -shiftY;
            }

            if((tileFlags & 4) != 0) {
               // Rotated tile: turn the rectangle by a quarter before mirroring.
               rect[0] = x;
               rect[2] = x + width;
               rect[1] = y;
               rect[3] = y + height;
               int bottom = rect[3];
               rect[3] = rect[2];
               rect[2] = -rect[1];
               rect[1] = rect[0];
               rect[0] = -bottom;
               if(this.hasFlagBits(1)) {
                  int left = rect[0];
                  rect[0] = -(rect[2] - x) - x;
                  rect[2] = -(left - x) - x;
               }

               if(this.hasFlagBits(2)) {
                  int top = rect[1];
                  rect[1] = -(rect[3] - y) - y;
                  rect[3] = -(top - y) - y;
               }

               rect[0] += shiftX;
               rect[2] += shiftX;
               rect[1] += shiftY;
               rect[3] += shiftY;
            } else {
               rect[0] = x + shiftX;
               rect[2] = x + width + shiftX;
               rect[1] = y + shiftY;
               rect[3] = y + height + shiftY;
            }
         } else {
            font.computeTileBounds(rect, animId, frameIndex, 0, 0, transform);
         }

      }
   }

   public static int snapDown20(int value) {
      return value / 20 * 20;
   }

   public static int cellOf(int x, int y) {
      return GameScreen.getCellValue(x / 20, y / 20);
   }

   static void resetTallies() {
      hoveredTile = 0;
      prevAnimState = 0;
      scanRadius = 0;
      pendingCmd = 0;
      frameCounter2 = 0;
      frameCounter3 = 0;
      receiveCount = 0;
   }

   public static void refreshDisplay() {
      GameScreen.setSlot(GameScreen.offsetX, GameScreen.offsetY, 0, 4, 3);
   }

   public final void copyBoundsFrom(Unit other) {
      this.copyStateFrom(other, 0);
   }
}
