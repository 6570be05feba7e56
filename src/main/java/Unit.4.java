// Members used here but declared elsewhere in this class:
//   public static int lookupFirstTable(int, int)
//   public final boolean hasFlagBits(int)
//   public final void addState(int)
//   public final void removeState(int)
//   public final void setDelay(int)
//   private void onMoved()
final class Unit implements Updatable, Screen, LookupTables {
    static Unit[] playerUnits;
    static Unit[] enemyUnits;
    static Unit[] neutralUnits;
    static Unit player;
    static Unit focus;
    static int[] scratchInts = new int[4];
    static boolean initialized = false;
    public static boolean paused;
    public static boolean alwaysAttack;
    public static boolean attackMode;
    public static boolean autoAttack;
    public static boolean autoPlay;
    public static boolean fastForward;
    public static boolean autoSave;
    public static boolean dodgeHeld;
    public static boolean allowMove;
    int lastY;
    int anchorX;
    int ageTicks;
    public static int selectedIndex = -1;
    public boolean dirty = false;
    int pendingValue = -86065491;
    public int anchor = -9999;
    int kind;
    int posX;
    int posY;
    int anchorX2;
    int anchorY;
    int flags;
    int[] stats;
    Unit[] children = null;
    int[] bounds;
    int flags2;
    int state;
    Animation sprite;
    private int dirtyCounter = -1;
    public boolean dirty2 = false;
    static int[] frameScratch = new int[4];
    static int[] scratchBounds = new int[4];
    static boolean dirtyFlag;
    static boolean clipping;
    public static int maxAttr;

    public static void boostAttribute(int amount) {
        if (player.stats[49] != 0) {
            player.stats[46] = Math.min(maxAttr, player.stats[46] + amount);
        }
    }

    public final int getLevel() {
        int index = 1 + lookupFirstTable(kind, 9);
        return stats[index];
    }

    public final void setLevel(int level) {
        int index = 1 + lookupFirstTable(kind, 9);
        stats[index] = level;
        setDelay(level);
    }

    public final int getMaxHp() {
        int index = 0 + lookupFirstTable(kind, 11);
        return stats[index];
    }

    public final void setMaxHp(int maxHp) {
        int index = 0 + lookupFirstTable(kind, 11);
        stats[index] = maxHp;
    }

    public final int getMana() {
        int index = 0 + lookupFirstTable(kind, 12);
        return stats[index];
    }

    public final void setMana(int mana) {
        int index = 0 + lookupFirstTable(kind, 12);
        stats[index] = mana;
    }

    private int getZoom() {
        try {
            int index = 0 + lookupFirstTable(kind, 13);
            return stats[index];
        } catch (Exception ex) {
            return 200 << 8;
        }
    }

    private int zoomedY(int offset) {
        int scale;
        if ((scale = getZoom() >> 8) == 0) {
            return posY;
        }
        int factor = 10000 / scale;
        int origin = Animation.cameraY() + Screen.viewOffsetY;
        return ((posY + offset - origin) * factor / 100 * 240 >> 8) + Screen.viewOffsetY;
    }

    private int zoomedX(int offset) {
        int scale;
        if ((scale = getZoom() >> 8) == 0) {
            return posX;
        }
        int factor = 10000 / scale;
        int origin = Animation.cameraOffsets[0x1][0xD] + Screen.viewOffsetX;
        return ((posX - origin) * factor / 100 << 8 >> 8) + Screen.viewOffsetX;
    }

    private void resetScale(int value) {
        int index = 1 + lookupFirstTable(kind, 13);
        stats[index] = 2560;
    }

    static boolean rectInside(int[] rect, int[] outer) {
        if (rect[0] != rect[2] && outer[0] != outer[2]) {
            if (rect[0] >= outer[0] && rect[1] >= outer[1] && rect[2] <= outer[2] && rect[3] <= outer[3]) {
                return true;
            }
            return false;
        }
        return false;
    }

    static boolean rectsOverlap(int[] rectA, int[] rectB) {
        if (rectA == null || rectB == null) {
            return false;
        }
        if (rectA[0] >= rectB[2]) {
            return false;
        }
        if (rectA[2] <= rectB[0]) {
            return false;
        }
        if (rectA[1] >= rectB[3]) {
            return false;
        }
        if (rectA[3] <= rectB[1]) {
            return false;
        }
        if (rectA[0] == rectA[2] && rectA[1] == rectA[3]) {
            return false;
        }
        if (rectB[0] == rectB[2] && rectB[1] == rectB[3]) {
            return false;
        }
        return true;
    }

    static boolean pointInRect(int x, int y, int[] rect) {
        if (rect == null) {
            return false;
        }
        if (x < rect[0]) {
            return false;
        }
        if (x > rect[2]) {
            return false;
        }
        if (y < rect[1]) {
            return false;
        }
        if (y > rect[3]) {
            return false;
        }
        return true;
    }

    static boolean rectOnScreen(int[] rect) {
        if (rect == null) {
            return false;
        }
        scratchBounds[0] = GameScreen.offsetX;
        scratchBounds[1] = GameScreen.offsetY;
        scratchBounds[2] = scratchBounds[0] + Screen.screenWidth;
        scratchBounds[3] = scratchBounds[1] + Screen.screenHeight;
        return rectInside(rect, scratchBounds);
    }

    static boolean overlapsScreen(int[] rect) {
        scratchBounds[0] = GameScreen.offsetX;
        scratchBounds[1] = GameScreen.offsetY;
        scratchBounds[2] = scratchBounds[0] + Screen.screenWidth;
        scratchBounds[3] = scratchBounds[1] + Screen.screenHeight;
        return rectsOverlap(rect, scratchBounds);
    }

    static boolean cornersOnScreen(int[] rect) {
        if (rect == null) {
            return false;
        }
        scratchBounds[0] = GameScreen.offsetX;
        scratchBounds[1] = GameScreen.offsetY;
        scratchBounds[2] = scratchBounds[0] + Screen.screenWidth;
        scratchBounds[3] = scratchBounds[1] + Screen.screenHeight;
        if (!pointInRect(rect[0], rect[1], scratchBounds)) {
            return false;
        }
        if (!pointInRect(rect[0], rect[3], scratchBounds)) {
            return false;
        }
        if (!pointInRect(rect[2], rect[1], scratchBounds)) {
            return false;
        }
        if (!pointInRect(rect[2], rect[3], scratchBounds)) {
            return false;
        }
        return true;
    }

    private static int screenAngle(int x1, int y1, int x2, int y2) {
        return ActorLogic.angleLookup(x2 - x1, -(y2 - y1));
    }

    public static int angleBetween(int x1, int y1, int x2, int y2) {
        return ActorLogic.angleLookup(x2 - x1, y2 - y1);
    }

    private static int[] polarOffsetNeg(int radius, int angle) {
        int[] out = frameScratch;
        int dx = radius * Trig.sinLookup(angle) >> 8;
        int dy = -(radius * Trig.sinLookup(Trig.fullTurn - angle)) >> 8;
        out[0] = dx;
        out[1] = dy;
        return out;
    }

    public static int[] polarOffset(int radius, int angle) {
        int[] out = frameScratch;
        int dx = radius * Trig.sinLookup(angle) >> 8;
        int dy = radius * Trig.sinLookup(Trig.fullTurn - angle) >> 8;
        out[0] = dx;
        out[1] = dy;
        return out;
    }

    final int getFrame() {
        return sprite.currentFrame;
    }

    final int getFrameIndex() {
        return sprite.frameCount;
    }

    final void setStateOnly(int value) {
        try {
            changeState(value, -86065491, -86065491);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    public final void setState(int value, int flagValue) {
        if (flagValue != -86065491) {
            changeState(value, flags2, flagValue);
            return;
        }
        setStateOnly(value);
    }

    public final void changeState(int newState, int flagA, int flagB) {
        int previous = sprite.currentFrame;
        int result = -1;
        dirty2 = false;
        if (newState != previous) {
            dirtyCounter = 0;
        }
        if (flagA != -86065491 && flagB != -86065491) {
            sprite.setFrame(-1, -1);
            pendingValue = flagA | flagB & 0xffff;
            result = 1;
        }
        if (previous == newState && !hasFlagBits(0x20000000) && result == -1) {
            sprite.setFrame(-1, -1);
        }
        if (result == -1) {
            addState(0x20000000);
        } else {
            removeState(0x20000000);
        }
        if (sprite != null) {
            sprite.setFrame(newState, result);
        }
        if (previous != newState && newState != -1) {
            if (this == player && (newState == 0xb || newState == 0x5f || newState == 0xa)) {
                sprite.setMode(sprite.getMode());
            } else {
                sprite.setMode(Screen.defaultMode);
            }
        }
        if (previous != newState && newState != -1) {
            onMoved();
        }
    }

    public final void forceState(int value) {
        pendingValue = -86065491;
        setStateOnly(-1);
        setStateOnly(value);
    }

    public final void forceStateValue(int value, int flagValue) {
        pendingValue = -86065491;
        setStateOnly(-1);
        setState(value, flagValue);
    }

    public final BitmapFont getFrameFont() {
        if (sprite != null) {
            return sprite.frame;
        }
        return null;
    }

    public static void drawSprite(int fontIndex, int glyphSet, int x, int y, int style, int frame) {
        int count;
        if ((count = GameScreen.fonts[fontIndex].glyphCount(glyphSet)) == 0) {
            return;
        }
        int glyphIndex = frame == -1 ? GameScreen.frameCounter2 % count : frame % count;
        GameScreen.fonts[fontIndex].drawGlyph(Trig.defaultAngle, glyphSet, glyphIndex, x - Animation.cameraOffsets[0x1][0xD], y - Animation.cameraY(), style);
    }

    public static int centerX(int[] rect) {
        return rect[0] + rect[2] >> 1;
    }

    public static int centerY(int[] rect) {
        return rect[1] + rect[3] >> 1;
    }

    public final int[] getBounds() {
        switch (this.kind) {
            case -10: {
                int zoomX = zoomedX(0);
                int zoomY = zoomedY(0);
                int x = posX;
                int y = posY;
                if ((GameScreen.fontB != null && pointInRect(x, y, GameScreen.fontB.bounds) ? 0 : 1) == 0 && zoomX >= -20 && zoomX <= Screen.screenWidth + 20 && zoomY >= -20 && zoomY <= Screen.screenHeight + 20) {
                    return GameScreen.animFrames;
                }
                return bounds;
            }
            case 0x28:
            case 0x30:
            case 0x31:
            case 0x4c:
                return bounds;
            case 0x2a:
                if (state != 4 && state != 3 && state != 2) {
                    return computeBounds(scratchBounds);
                }
                return GameScreen.animFrames;
            case 0x3b: {
                int[] result = computeBounds(scratchBounds);
                if (children[0] != null && !children[0].hasFlagBits(0x100000)) {
                    result[0] = Math.min(result[0], children[0].posX);
                    result[2] = Math.max(result[2], children[0].posX);
                    result[1] = Math.min(result[1], children[0].posY);
                    result[3] = Math.max(result[3], children[0].posY);
                }
                return result;
            }
            default:
                return computeBounds(scratchBounds);
        }
    }

    private int[] computeBounds(int[] rect) {
        BitmapFont font;
        if ((font = getFrameFont()) != null) {
            setBoundsFromTile(font, rect, sprite.currentFrame, sprite.frameCount, -1, flags & 7);
            rect[0] += posX;
            rect[1] += posY;
            rect[2] += posX;
            rect[3] += posY;
            return rect;
        }
        return null;
    }
}
