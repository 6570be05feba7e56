final class Unit implements Updatable, Screen, LookupTables {
   int timer;
   int lastHit;
   int heading;
   int offsetX;
   int offsetY;
   int anchorX2;
   int anchorY;
   int flags;
   int attrFlags;
   int[] stats;
   public int anchor = -9999;
   int[] params = null;
   Unit[] children = null;
   int[] bounds;
   int groupId;
   int flags2;
   int state;
   int kind;
   int posX;
   int posY;
   int targetX;
   int targetY;
   public int damageDealt;
   int anchorX;
   public int frame;
   public int hitPoints;
   int ageTicks;
   int cacheKey = -86065491;
   Animation sprite;
   static Unit[] playerUnits;
   static int unitCount;
   static Unit[] enemyUnits;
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
   public static boolean dodgeHeld;
   public static boolean altHeld;
   public static boolean buildMode;
   public static boolean allowMove;
   public static boolean allowBuild;
   public static boolean confirmPressed;
   public static boolean alertHeld;
   public static boolean allowMove2;
   public static boolean boostHeld;
   public static boolean cancelHeld;
   public static int frameCounter;
   public static int[] costTable = new int[4];

   private int computePackedKey() {
      if (GameScreen.isStageTypeTwo()) {
         if (this.kind >= 500 && this.kind <= 506) {
            return this.kind - 268435455;
         } else {
            return this.kind == 12 ? 0 : -this.timer;
         }
      } else {
         return (this.timer << 20) + (this.posY << 10) + this.posX;
      }
   }

   final void setPosition(int x, int y) {
      if (x != this.posX || y != this.posY) {
         this.setX(x);
         this.setY(y);
      }
   }

   final void shiftX(int value, int origin) {
      this.setX(this.posX - origin + value);
   }

   final void shiftY(int value, int origin) {
      this.setY(this.posY - origin + value);
   }

   final void setX(int x) {
      if (x != this.posX) {
         this.posX = this.targetX = x;
         if (!GameScreen.isStageTypeTwo()) {
            this.anchorX2 = x << 8;
         }

         this.onMoved();
      }
   }

   final void setY(int y) {
      if (y != this.posY) {
         this.posY = this.targetY = y;
         if (!GameScreen.isStageTypeTwo()) {
            this.anchorY = y << 8;
         }

         this.onMoved();
      }
   }

   public final void centerOn(boolean centerX, boolean centerY) {
      int[] rect = this.getBounds();
      if (trackingEnabled) {
         this.setPosition(rect[0] + rect[2] >> 1, centerY ? rect[1] + rect[3] >> 1 : this.posY);
      }
   }

   public final void stepToward(boolean horizontal, boolean vertical) {
      int animRow = this.sprite.animRow;
      int unitCount = this.sprite.unitCount;
      int step = this.getFrameTable().frameOffsetX(animRow, unitCount);
      if (this.isMirrored()) {
         step = -step;
      }

      this.setPosition(this.posX + step, this.posY);
   }

   final void setOffsetX(int offsetX) {
      this.offsetX = offsetX;
   }

   final void setOffsetY(int offsetY) {
      this.offsetY = offsetY;
   }

   private void setPixelPosition(int pixelX, int pixelY) {
      if (pixelX != this.anchorX2 || pixelY != this.anchorY) {
         this.posX = pixelX;
         this.anchorX2 = pixelX;
         this.anchorY = pixelY;
         this.posX = this.targetX = pixelX >> 8;
         this.posY = this.targetY = pixelY >> 8;
         this.onMoved();
      }
   }

   private void onMoved() {
      if (this.bounds != null) {
         this.computeBounds();
      }
   }

   public final void markUpdated() {
      int animRow = this.sprite.animRow;
      int unitCount;
      if ((unitCount = this.sprite.unitCount) == 0) {
         this.dirtyCounter = 0;
      }

      if (unitCount != this.dirtyCounter) {
         int moveX = this.sprite.frameTable.frameOffsetX(animRow, unitCount) - this.sprite.frameTable.frameOffsetX(animRow, this.dirtyCounter);
         int moveY = this.sprite.frameTable.frameOffsetY(animRow, unitCount) - this.sprite.frameTable.frameOffsetY(animRow, this.dirtyCounter);
         this.dirtyCounter = unitCount;
         int shiftedX;
         if ((shiftedX = moveX << 8) != 0) {
            if (this == player) {
               if (this.state == 207) {
                  if (!this.isMirrored()) {
                     shiftedX = -shiftedX;
                  }
               } else if (this.isMirrored()) {
                  shiftedX = -shiftedX;
               }
            } else if (this.isMirrored()) {
               shiftedX = -shiftedX;
            }
         }

         this.setOffset(shiftedX, moveY << 8);
      }
   }

   final void setOffset(int offsetX, int offsetY) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
   }

   final void setSpeed(int speedX, int speedY) {
      this.lastHit = speedX;
      this.heading = speedY;
   }

   final void clearSpeedX() {
      this.offsetX = this.lastHit = 0;
   }

   final void clearSpeedY() {
      this.offsetY = this.heading = 0;
   }

   final void clearSpeed() {
      this.offsetX = this.lastHit = 0;
      this.offsetY = this.heading = 0;
   }

   final int getHighFlags() {
      return this.damageDealt & -65536;
   }

   final int getLowFlags() {
      return this.damageDealt & '\uffff';
   }

   public static Unit createSprite(int kind, int[] params) {
      return newSprite(kind, 1, params, (BitmapFont)null);
   }

   public static Unit obtainSprite(int kind, int value2, int value3, int value4, int value5, BitmapFont font) {
      if (allocCount == 0 || allocPeak > 1024) {
         allocPeak = allocCount;
      }

      int value0 = -1000 - allocPeak;
      int value1 = 6291456;
      BitmapFont font1 = font;
      int largePool;
      int poolIndex = (largePool = kind == 32 ? 1 : 0) != 0 ? 0 : -kind;

      if (pools[poolIndex] == null) {
         if (largePool == 0 && kind != -17) {
            if (kind != -2 && kind != -8) {
               pools[poolIndex] = new Unit[16];
            } else {
               pools[poolIndex] = new Unit[64];
            }
         } else {
            pools[poolIndex] = new Unit[64];
         }
      }

      int poolSize = largePool != 0 ? 64 : 16;
      if (kind == -2 || kind == -8) {
         poolSize = 64;
      }

      Unit found = null;
      int usedCount = 0;

      // reuse the first pooled unit that was released
      for(int slot = 0; slot < poolSize; ++slot) {
         if (pools[poolIndex][slot] != null) {
            ++usedCount;
            if (pools[poolIndex][slot].hasFlagBits(1048576)) {
               found = pools[poolIndex][slot];
               break;
            }
         }
      }

      Unit result;
      if (found == null) {
         if (usedCount < poolSize) {
            Unit created = newSprite(kind, 1, new int[]{value0, value2, value3, value4, value1, value5}, font1);
            result = created;
            pools[poolIndex][usedCount] = created;
         } else {
            result = newSprite(kind, 1, new int[]{value0, value2, value3, value4, value1, value5}, font1);
         }
      } else {
         resetSprite(found);
         int[] params;
         (params = found.params)[0] = value0;
         params[1] = value2;
         params[2] = value3;
         params[3] = value4;
         params[4] = value1;
         params[5] = value5;
         found.initSprite(kind, params, font1, false);
         ActorLogic.addEntity(found);
         result = found;
      }

      Unit obtained = result;
      ++allocCount;
      ++allocPeak;
      return obtained;
   }

   private static void resetSprite(Unit unit) {
      unit.timer = 0;
      unit.clearSpeed();
      unit.ageTicks = 0;
      unit.anchorX = 0;
      unit.hitPoints = 0;
      unit.frame = 0;
      unit.damageDealt = 0;
      unit.state = 0;
      unit.flags2 = 0;
      unit.cacheKey = -86065491;
      if (unit.stats != null) {
         for(int i = 0; i < unit.stats.length; ++i) {
            unit.stats[i] = 0;
         }
      }

      if (unit.children != null) {
         for(int i = 0; i < unit.children.length; ++i) {
            unit.children[i] = null;
         }
      }

      if (unit.sprite != null) {
         unit.sprite.reset();
      }

   }

   private static Unit newSprite(int kind, int count, int[] values, BitmapFont font) {
      Unit unit;
      (unit = new Unit()).initSprite(kind, values, font);
      ActorLogic.addEntity(unit);
      return unit;
   }

   final void resetThis() {
      resetSprite(this);
   }

   public final boolean hasAttribute(int bit) {
      return (this.attrFlags & bit) != 0;
   }

   public final void addAttribute(int bit) {
      this.attrFlags |= bit;
   }

   public final void removeAttribute(int bit) {
      this.attrFlags &= ~bit;
   }

   public final boolean hasFlagBits(int bits) {
      return (this.flags & bits) != 0;
   }

   public final void addState(int bits) {
      this.flags |= bits;
      if (bits == 32) {
         ActorLogic.handleEvent(this, 3, bits, 0);
      } else if (bits == 1048576) {
         ActorLogic.handleEvent(this, 3, bits, 0);
      }

   }

   public final void removeState(int bits) {
      this.flags &= ~bits;
      if (bits == 32) {
         ActorLogic.handleEvent(this, 4, bits, 0);
      }

   }

   public static Unit registerSprite(int kind, int[] params) {
      Unit unit;
      (unit = new Unit()).kind = kind;
      switch (kind) {
         case 18:
         case 20:
            unit.groupId = params[0];
            unit.params = params;
         default:
            projectiles[pendingCount++] = unit;
            return unit;
      }
   }

   public static Unit findSprite(int groupId) {
      if (groupId < 0) {
         return null;
      } else {
         for(int i = 0; i < pendingCount; ++i) {
            if (projectiles[i].groupId == groupId) {
               return projectiles[i];
            }
         }

         return null;
      }
   }

   public static int toTileCoord(int pixel) {
      return pixel >> 8;
   }

   public static int toPixelCoord(int tile) {
      return tile << 8;
   }

   public final boolean isVisible2() {
      return this.hasFlagBits(1);
   }

   public final void setVisible(boolean visible) {
      if (visible) {
         this.addState(1);
      } else {
         this.removeState(1);
      }

   }

   public final void toggleVisibleFlag() {
      if (this.kind != 1 && this.kind != 10) {
         this.removeState(1);
      } else {
         this.addState(1);
      }

   }

   public final void toggleBlockedFlag() {
      if (this.kind != 1 && this.kind != 10) {
         this.addState(1);
      } else {
         this.removeState(1);
      }

   }

   public final boolean isReversed() {
      if (this.kind != 1 && this.kind != 10) {
         return !this.hasFlagBits(1);
      } else {
         return this.hasFlagBits(1);
      }
   }

   public final boolean isMirrored() {
      return !this.isReversed();
   }

   // true when the other unit faces toward this one
   private boolean isFacedBy(Unit other) {
      if (other.kind == 16) {
         if (other.isReversed() && other.bounds[2] <= this.bounds[2]) {
            return true;
         }

         if (other.isMirrored() && other.bounds[0] >= this.bounds[0]) {
            return true;
         }
      } else {
         if (other.isReversed() && ActorLogic.centerX(other) <= ActorLogic.centerX(this)) {
            return true;
         }

         if (other.isMirrored() && ActorLogic.centerX(other) >= ActorLogic.centerX(this)) {
            return true;
         }
      }

      return false;
   }

   public final boolean isFacing(Unit other) {
      return other.isFacedBy(this);
   }

   final void faceToward(Unit other) {
      if (this == player && hasGlobalFlag(32)) {
         return;
      }

      if (!other.isFacedBy(this)) {
         this.setVisible(!this.hasFlagBits(1));
      }
   }

   public final boolean isFacingEachOther(Unit other) {
      if (this.isMirrored() && other.isReversed() && ActorLogic.centerX(this) > ActorLogic.centerX(other)) {
         return true;
      }

      if (other.isMirrored() && this.isReversed() && ActorLogic.centerX(other) > ActorLogic.centerX(this)) {
         return true;
      }

      return false;
   }

   final void flip() {
      this.setVisible(!this.hasFlagBits(1));
   }

   public final void setSolid(boolean solid) {
      if (solid) {
         this.addState(524288);
      } else {
         this.removeState(524288);
      }

   }

   public final boolean isPinned() {
      return this.hasFlagBits(1048576);
   }

   public final void recordUse() {
      if (this.groupId > 0) {
         ++GameScreen.elapsed;
      }

   }

   public final void triggerEvent() {
      this.addState(1048576);
      this.addState(262144);
      switch (this.kind) {
         case 11:
         case 29:
         case 30:
         case 54:
         case 59:
            if (this.params[3] == 1) {
               break;
            }

            return;
         case 71:
            if (GameScreen.gameOver) {
               GameScreen.sendKey(12);
            }

            return;
         case 94:
            break;
         default:
            return;
      }

      this.recordUse();
   }

   public final void clearFlag32() {
      this.removeState(32);
   }

   public final void setFlag32() {
      this.addState(32);
   }

   public final void setHoldFlag() {
      if (!this.hasFlagBits(1048576)) {
         this.addState(4194304);
      }

   }

   public final boolean hasFlag16777216() {
      return this.hasFlagBits(16777216);
   }

   public static boolean isWithinRange(int a, int b) {
      return getTileAt(a, b) >= 12;
   }

   public final boolean isNearTarget() {
      if (direction >= 0) {
         if (this.state == 1003) {
            return isWithinRange(ActorLogic.centerX(this), this.bounds[3] + 1);
         } else {
            return isWithinRange(this.posX, this.bounds[3] + 1);
         }
      } else if (this.kind == 71) {
         return !isWithinRange(this.posX, this.bounds[1] - 1) && !isWithinRange(this.posX, targetSlot - 1) ? false : true;
      } else if (!isWithinRange(this.posX, this.bounds[1] - 1) && !isWithinRange(this.bounds[0] + 5, this.bounds[1] - 1) && !isWithinRange(this.bounds[2] - 5, this.bounds[1] - 1)) {
         return false;
      } else {
         return true;
      }
   }

   public final int[] getFrameOffsets() {
      int[] offsets = scratchRect;
      int index = 0 + lookupFirstTable(this.kind, 10);
      offsets[0] = this.stats[index];
      offsets[1] = this.stats[index + 1];
      return offsets;
   }

   private void setFrameOffsets(int x, int y) {
      if (this.hasFlagBits(134217728) && GameScreen.levelCounts[GameScreen.stage] != 2) {
         x += this.getFrameOffsets()[0];
         y = 0 + this.getFrameOffsets()[1];
      }

      int index = 0 + lookupFirstTable(this.kind, 10);
      this.stats[index] = x;
      this.stats[index + 1] = y;
      this.addState(134217728);
   }

   private int[] fillRelativeBounds(int[] out) {
      int dx = this.posX - this.targetX;
      int dy = this.posY - this.targetY;
      out[0] = this.bounds[0] - dx;
      out[2] = this.bounds[2] - dx;
      out[1] = this.bounds[1] - dy;
      out[3] = this.bounds[3] - dy;
      return out;
   }

   private static boolean trackingEnabled = true;
   private int dirtyCounter = -1;
   private static int allocCount;
   private static int allocPeak;
   static Unit[][] pools = new Unit[18][];
   private static int tileCount = GameScreen.tileTypes.length;
   static int[] scratchRect = new int[4];
   private static int[] flagsTable = null;
   private static byte[] table18Flat;
   private static byte[] table19Flat;
   static int tickCounter;
   static boolean dirtyFlag;
   static boolean helpShown;
   static int alarm;
   static int direction;
   static int targetSlot;

   public static boolean initTileTables() {
      if (flagsTable == null) {
         flagsTable = new int[tileCount + 17];
      }

      for(int tile = -17; tile < tileCount; ++tile) {
         // negative type ids are stored after the non-negative ones
         int index = tile >= 0 ? tile : -tile + tileCount - 1;

         for(int rule = 0; rule < 17; ++rule) {
            for(int i = 0; i < LookupTables.ruleTable[rule].length; ++i) {
               if (LookupTables.ruleTable[rule][i] == tile) {
                  flagsTable[index] |= 1 << rule;
               }
            }
         }
      }

      return false;
   }

   public final boolean hasTileFlag(int bit) {
      int index;
      if ((index = this.kind >= 0 ? this.kind : -this.kind + tileCount - 1) < tileCount + 17) {
         return (flagsTable[index] & 1 << bit) != 0;
      } else {
         return false;
      }
   }

   // per tile type: start offset of each rule group's slots (-1 when absent), last entry holds the total size
   public static void buildTileTables() {
      int stride = (LookupTables.tableFlags.length + 1) / 2 + 1;
      table18Flat = new byte[(tileCount + 17) * stride];
      table19Flat = new byte[(tileCount + 17) * stride];

      for(int tile = -17; tile < tileCount; ++tile) {
         int id = tile;
         int index = tile >= 0 ? id : -id + tileCount - 1;
         int base = 0;
         int searchId = id;
         int total = 0;

         for(int op = 0; op < LookupTables.opcodes.length; op += 3) {
            if (searchId == LookupTables.opcodes[op]) {
               total = 0 + LookupTables.opcodes[op + 1];
               break;
            }
         }

         int groupCount = (LookupTables.tableFlags.length + 1) / 2;

         for(int group = 0; group < groupCount; ++group) {
            int rule = group + 1;
            if (17 > rule) {
               for(int entry = 0; entry < LookupTables.ruleTable[rule].length; ++entry) {
                  if (LookupTables.ruleTable[rule][entry] == searchId) {
                     total += LookupTables.tableFlags[group << 1];
                     break;
                  }
               }
            }
         }

         int size = total;

         for(int op = 0; op < LookupTables.opcodes.length; op += 3) {
            if (id == LookupTables.opcodes[op]) {
               base = 0 + LookupTables.opcodes[op + 1];
               break;
            }
         }

         int offset = 0;
         int groups = (LookupTables.tableFlags.length + 1) / 2;

         for(int group = 0; group < groups; ++group) {
            int rule = group + 1;
            table18Flat[index * stride + rule - 1] = -1;

            for(int entry = 0; entry < LookupTables.ruleTable[rule].length; ++entry) {
               if (LookupTables.ruleTable[rule][entry] == id) {
                  table18Flat[index * stride + rule - 1] = (byte)(base + offset);
                  offset += LookupTables.tableFlags[group << 1];
                  break;
               }
            }
         }

         table18Flat[index * stride + stride - 1] = (byte)size;
      }

      for(int tile = -17; tile < tileCount; ++tile) {
         int id = tile;
         int index = tile >= 0 ? id : -id + tileCount - 1;
         int base = 0;
         int searchId = id;
         int total = 0;

         for(int op = 0; op < LookupTables.opcodes.length; op += 3) {
            if (searchId == LookupTables.opcodes[op]) {
               total = LookupTables.opcodes[op + 2];
               break;
            }
         }

         int groupCount = (LookupTables.tableFlags.length + 1) / 2;

         for(int group = 0; group < groupCount; ++group) {
            int rule = group + 1;
            if (17 > rule) {
               for(int entry = 0; entry < LookupTables.ruleTable[rule].length; ++entry) {
                  if (LookupTables.ruleTable[rule][entry] == searchId) {
                     total += LookupTables.tableFlags[(group << 1) + 1];
                     break;
                  }
               }
            }
         }

         int size = total;

         for(int op = 0; op < LookupTables.opcodes.length; op += 3) {
            if (id == LookupTables.opcodes[op]) {
               base = LookupTables.opcodes[op + 2];
               break;
            }
         }

         int offset = 0;
         int groups = (LookupTables.tableFlags.length + 1) / 2;

         for(int group = 0; group < groups; ++group) {
            int rule = group + 1;
            table19Flat[index * stride + rule - 1] = -1;

            for(int entry = 0; entry < LookupTables.ruleTable[rule].length; ++entry) {
               if (LookupTables.ruleTable[rule][entry] == id) {
                  table19Flat[index * stride + rule - 1] = (byte)(base + offset);
                  offset += LookupTables.tableFlags[(group << 1) + 1];
                  break;
               }
            }
         }

         table19Flat[index * stride + stride - 1] = (byte)size;
      }

   }

   public static int getTileSecond(int tile, int offset) {
      return lookupSecondTable(tile, offset);
   }

   public static int getTileFirst(int tile, int offset) {
      return lookupFirstTable(tile, offset);
   }

   private static int lookupSecondTable(int tile, int offset) {
      int index;
      if ((index = tile >= 0 ? tile : -tile + tileCount - 1) < tileCount + 17) {
         int stride = (LookupTables.tableFlags.length + 1) / 2 + 1;
         return table19Flat[index * stride + offset - 1];
      } else {
         return 0;
      }
   }

   public static int lookupFirstTable(int tile, int offset) {
      int index;
      if ((index = tile >= 0 ? tile : -tile + tileCount - 1) < tileCount + 17) {
         int stride = (LookupTables.tableFlags.length + 1) / 2 + 1;
         return table18Flat[index * stride + offset - 1];
      } else {
         return 0;
      }
   }

   public static final int gridDistance(int a, int b) {
      if (a < 0) {
         a = -a;
      }

      if (b < 0) {
         b = -b;
      }

      int minor;
      if (a < b) {
         minor = a;
         a = b;
      } else {
         minor = b;
      }

      // approximate length: about 0.96 * larger + 0.4 * smaller component
      return (a << 8) + (a << 3) - (a << 4) - (a << 1) + (minor << 7) - (minor << 5) + (minor << 3) - (minor << 1) >> 8;
   }

   final boolean tryMove(int x, int y, int dist) {
      return this.tryMoveTo(x, y, dist, (Math.abs(dist) >> 1) + (Math.abs(dist) >> 3) + 1, true, true, this.anchorX2, this.anchorY);
   }

   final boolean tryMoveWithFlag(int x, int y, int dist, boolean moveX) {
      return this.tryMoveTo(x, y, dist, (Math.abs(dist) >> 1) + (Math.abs(dist) >> 3) + 1, moveX, true, this.anchorX2, this.anchorY);
   }

   final boolean tryMoveWithLimit(int x, int y, int dist, int limit) {
      return this.tryMoveTo(x, y, dist, limit, true, true, this.anchorX2, this.anchorY);
   }

   private boolean tryMoveTo(int x, int y, int dist, int limit, boolean moveX, boolean moveY, int curX, int curY) {
      y -= curY;
      x -= curX;
      int ix = moveX ? x : 0;
      int iy = y;
      int len = gridDistance(ix, iy);
      boolean blocked = len <= limit;
      if (!blocked) {
         // stop once the target has been passed since the last step
         if (this.hasFlagBits(67108864) && (moveX ? (curX >> 8) - (x + curX >> 8) : 0) * (this.targetX - (this.anchorX2 >> 8)) + ((curY >> 8) - (y + curY >> 8)) * (this.targetY - (this.anchorY >> 8)) < 0) {
            blocked = true;
         }

         this.addState(67108864);
      }

      if (blocked) {
         this.removeState(67108864);
      }

      if (blocked) {
         switch(this.kind) {
         case 6:
            if (moveX) {
               this.offsetX = x;
            }

            this.offsetY = y;
            break;
         default:
            this.clearSpeed();
            if (moveX) {
               this.setPixelPosition(this.anchorX2 + x, this.anchorY);
            }

            this.setPixelPosition(this.anchorX2, this.anchorY + y);
         }

         return true;
      } else {
         if (x != 0 && moveX) {
            this.offsetX = (int)(((long)(int)((long)dist * x + (long)(1 << FixedMath.tileSize - 1) >> FixedMath.tileSize) << FixedMath.tileSize << 1) / (long)len + 1L) >> 1;
         }

         if (y != 0) {
            this.offsetY = (int)(((long)(int)((long)dist * y + (long)(1 << FixedMath.tileSize - 1) >> FixedMath.tileSize) << FixedMath.tileSize << 1) / (long)len + 1L) >> 1;
         }

         return false;
      }
   }

   final int gapTo(Unit other) {
      if (other == null) {
         return 0;
      } else {
         int gap;
         if ((gap = this.posX - other.posX) > 0) {
            gap = this.bounds[0] - other.bounds[2];
         } else if (gap < 0) {
            int right = this.bounds[2];
            gap = other.bounds[0] - right;
         }

         return gap;
      }
   }

   private void clampHorizontal() {
      if (this.posX < this.params[7] + this.params[1]) {
         this.setX(this.params[7] + this.params[1]);
      } else if (this.posX > this.params[8] + this.params[1]) {
         this.setX(this.params[8] + this.params[1]);
      }

   }

   final boolean isOutsideRange(int x) {
      if (x >= this.params[7] + this.params[1] && x <= this.params[8] + this.params[1]) {
         return false;
      } else {
         return true;
      }
   }

   final boolean isOutside() {
      if (this.posX >= this.params[7] + this.params[1] && this.posX <= this.params[8] + this.params[1]) {
         return false;
      } else {
         return true;
      }
   }

   public final int getDelay() {
      int index = 0 + lookupFirstTable(this.kind, 9);
      return this.stats[index];
   }

   public final void setDelay(int value) {
      int index = 0 + lookupFirstTable(this.kind, 9);
      this.stats[index] = value;
   }

   public final void advanceCounter(int delta) {
      int index = 0 + lookupFirstTable(this.kind, 9);
      if (this == player) {
         if (delta < 0) {
            if ((this.hasFlagBits(524288) || GameScreen.animating) && this.stats[index] + delta < 80) {
               return;
            }

            if (this.kind == 26 && this.stats[25] > 0) {
               --this.stats[25];
               alarm = 0;
               return;
            }

            this.stats[24] = GameScreen.frameCounter2;
         }

         this.stats[index] += delta;
      } else {
         this.stats[index] += delta;
      }
   }
}
