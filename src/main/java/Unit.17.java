final class Unit implements Updatable, Screen, LookupTables {

    static Unit[] playerUnits;
    static int actorCount;

    static Unit[] enemyUnits;
    static int unitCount;

    static Unit[] neutralUnits;

    static Unit[] projectiles;
    static int allyUnitCount;

    static Unit player;
    static Unit focus;
    
    static int[] scratchInts = new int[4];

    static boolean initialized = false;

    public static boolean paused;

    public static boolean attacking;

    public static boolean showPaths;

    public static boolean autoAttack;

    public static boolean autoPlay;

    public static boolean fastForward;

    public static boolean autoSave;

    public static boolean buildMode;

    public static boolean confirmPressed;

    public static boolean alertHeld;

    public static boolean allowMove2;

    public static int[] costTable = new int[4];

    int targetX;
    int targetY;
    int anchorX;
    public int anchor = -9999;
    int kind;
    int posX;
    int posY;
    int timer;
    int lastHit;
    int heading;
    int[] stats;
    int[] params = null;
    Unit[] children = null;
    int[] bounds;      /* 4 fields */
    int flags2;
    int state;
    public int frame;
    Animation sprite;

    static int[] scratchBounds = new int[4];
    static boolean hidden;
    static int lives;
    static int selectedIndex;
    static boolean focusWasHostile;
    public static boolean soundEnabled = true;
    public static boolean debugOverlay = false;
    static int tickCounter;
    static int pauseTimer;
    static boolean gameOver;
    static int delay;
    static int direction;
    static int[] mirrorMask;
    static Unit hover;
    static int cmdArg1;
    public static Unit spawnAnchor;
    public static boolean minigameWon;
    private int[] path;

    boolean isRouting = false;
    private static boolean wasAttacked;
    private static boolean isLocked;
    private static boolean isPrepared;
    public static Unit dragTarget;
    public boolean flash = false;

    public final int findOpenRow(int x, boolean upward) {
        if (upward) {
            int y = bounds[3/* maxY */] + 1;
            while (y > 0 && !ActorLogic.isHighKind(cellOf(x, y))) {
                y -= 20;
            }
            while (y > 0 && ActorLogic.isHighKind(cellOf(x, y))) {
                y -= 20;
            }
            return y + 20;
        } else {
            int y = bounds[1/* minY */] + 1;
            while (y < bounds[3/* maxY */] && !ActorLogic.isHighKind(cellOf(x, y))) {
                y += 20;
            }
            return y;
        }
    }

    public static void snapToTarget() {
        if (spawnAnchor == null || (player.bounds[0/* minX */] >= spawnAnchor.bounds[0/* minX */] || (spawnAnchor.params[11] & 1) == 0) && (player.bounds[2/* maxX */] <= spawnAnchor.bounds[2/* maxX */] || (spawnAnchor.params[11] & 4) == 0)) {
            return;
        }
        if (player.bounds[0/* minX */] <= spawnAnchor.bounds[0/* minX */]) {
            player.shiftX(spawnAnchor.bounds[0/* minX */], player.bounds[0/* minX */]);
        } else if (player.bounds[2/* maxX */] >= spawnAnchor.bounds[2/* maxX */]) {
            player.shiftX(spawnAnchor.bounds[2/* maxX */], player.bounds[2/* maxX */]);
        }
    }

    final Unit getChild(int slot) {
        int index = 0;
        index += lookupFirstTable(kind, slot + 6);
        return children[index];
    }

    final void setChild(int slot, Unit child) {
        int index = 0;
        index += lookupFirstTable(kind, slot + 6);
        children[index] = child;
    }

    public final Unit spawnAt(int x, int y, int type, int slot) {
        return spawnItem(x, y, type, slot);
    }

    public final Unit spawnItem(int x, int y, int type, int slot) {
        Unit item = createActor(-5, x, y, type, 0, GameScreen.spriteSets[5]);
        setChild(slot, item);
        item.timer = 400;
        return item;
    }

    final Unit spawnSprite4() {
        return createSprite(4, true);
    }

    final Unit spawnSprite1() {
        return createSprite(1, true);
    }

    final Unit createSprite(int type, boolean withSound) {
        Unit effect;
        (effect = createActor(-4, posX, posY, type, 0, GameScreen.spriteSets[10])).timer = 401;
        int[] area;
        if ((area = getBounds()) == null) {
            area = bounds;
        }
        effect.setPosition((area[0/* minX */] + area[2/* maxX */]) >> 1, (area[1/* minY */] + area[3/* maxY */]) >> 1);
        if (withSound) {
            GameScreen.playSound(26);
        }
        return effect;
    }

    private Unit spawnCursor() {
        Unit effect;
        (effect = createActor(-4, posX, posY, 16, 0, GameScreen.spriteSets[20])).timer = 401;
        int[] area;
        if ((area = getBounds()) == null) {
            area = bounds;
        }
        effect.setPosition((area[0/* minX */] + area[2/* maxX */]) >> 1, (area[1/* minY */] + area[3/* maxY */]) >> 1);
        GameScreen.playSound(32);
        return effect;
    }

    final void handleSpecial(int side) {
        setX(GameScreen.actionParam);
        if (gameOver) {
            startAction(111);
            return;
        }
        switch (side) {
            case -1:
                startAction(106);
                break;
            case 1:
                startAction(109);
                return;
            case 3:
                startAction(105);
                return;
        }
    }

    public final boolean onAction(int event) {
        switch (event) {
            case 0:
                if (rectsOverlap(bounds, player.bounds)) {
                    if (sprite.def.variant() == 0) {
                        GameScreen.playSound(26);
                        createSprite(4, false);
                    } else if (sprite.def.variant() == 2) {
                        Unit effect;
                        (effect = createSprite(4, true)).sprite.setSpriteSet(GameScreen.spriteSets[19]);
                        effect.sprite.setAction(23, 1);
                        player.addAttribute(16777216);
                        player.frame = 0;
                    } else if (sprite.def.variant() == 1) {
                        spawnCursor();
                        player.addAttribute(4194304);
                        pauseTimer = 0;
                    }
                    player.sendMessage(1003, Screen.messageValues[tickCounter], 0, 0, this);
                    if (GameScreen.stage == 1) {
                        minigameWon = true;
                    }
                    addState(2097152);
                    triggerEvent();
                } else {
                    boolean found = false;
                    int hitX = 0;
                    int hitY = 0;
                    int[] cells = ActorLogic.cellsInRect(targetX + ActorLogic.boxWidth(this) - posX, targetY + ActorLogic.boxHeight(this) - posY, ActorLogic.boxWidth(this), ActorLogic.boxHeight(this));
                    // each entry packs the cell column in the high 16 bits and the row in the low 16 bits
                    for (int c = 1; c <= cells[0]; c++) {
                        int cellX = cells[c] >> 16;
                        int cellY = cells[c] & 0xFFFF;
                        if (GameScreen.getCellValue(cellX, cellY) >= 20) {
                            found = true;
                            hitX = cellX * 20 + 10;
                            hitY = cellY * 20 + 10;
                            break;
                        }
                    }
                    if (found) {
                        addState(2097152);
                        removeState(268435456);
                        triggerEvent();
                        setPosition(hitX, hitY);
                        if (sprite.def.variant() == 1) {
                            spawnCursor();
                        } else {
                            Unit effect = createSprite(4, true);
                            if (sprite.def.variant() == 2) {
                                effect.sprite.setSpriteSet(GameScreen.spriteSets[19]);
                                effect.sprite.setAction(23, 1);
                            }
                        }
                    }
                }
                break;
            case 1002:
            case 1005:
            case 1027:
                advanceCounter(-cmdArg1);
                if (getDelay() <= 0) {
                    addState(2097152);
                    removeState(268435456);
                    triggerEvent();
                    GameScreen.playSound(18);
                    if (sprite.def.variant() == 1) {
                        spawnCursor();
                    } else {
                        Unit effect = createSprite(5, false);
                        if (sprite.def.variant() == 2) {
                            effect.sprite.setSpriteSet(GameScreen.spriteSets[19]);
                            effect.sprite.setAction(23, 1);
                        }
                    }
                } else {
                    setMaxHp(4);
                }
        }
        return true;
    }

    private void drawBar(int width, int height) {
        if (player.hasFlagBits(33554432)) {
            return;
        }
        int blocked = 0;
        int y = posY / 20 * 20;
        int x = posX;
        if (matchesFrame(-1, sprite.frame)) {
            x += costTable[0];
        }
        int savedDirection = direction;
        if (direction < 0 && !rectsOverlap(bounds, mirrorMask)) {
            direction = -direction;
        }
        if (!isNearTarget() || direction < 0) {
            while (direction >= 0 && cellOf(x, y) < 12) {
                y += 20;
                if (!ActorLogic.inRange(y, GameScreen.worldBounds[1/* minY */], GameScreen.worldBounds[3/* maxY */])) {
                    blocked = 1;
                    break;
                }
            }
            while (direction < 0 && cellOf(x, y) < 12) {
                y -= 20;
                if (!ActorLogic.inRange(y, GameScreen.worldBounds[1/* minY */], GameScreen.worldBounds[3/* maxY */])) {
                    blocked = 1;
                    break;
                }
            }
            if (kind == 11 && direction >= 0 && !isNearTarget()) {
                if (heading == 0) {
                    blocked = 0;
                    y = posY;
                }
            }
            if (blocked != 0) {
                direction = savedDirection;
                return;
            }
            if (direction < 0) {
                y += height;
            }
        } else {
            y = posY;
        }
        direction = savedDirection;
        int tile;
        // cells 12 to 17 refine the y position by intersecting the cell's shape
        if ((tile = cellOf(x, y)) >= 12 && tile <= 17) {
            int[] rect = scratchBounds;
            rect[0/* minX */] = x / 20 * 20;
            rect[1/* minY */] = y - 1;
            rect[2/* maxX */] = rect[0/* minX */] + 20;
            rect[3/* maxY */] = y + 20;
            int[] hit;
            if ((hit = ActorLogic.intersectSlope(tile, x, y, x, y + 20, rect)) != null) {
                y = hit[1];
            }
        }
        Trig.graphics.setColor(1509949440/*0x5A000000*/);
        if (!GameConfig.drawAllShadows && sprite.isHidden()) {
            return;
        }
        Trig.fillShadow(x - Animation.viewData[1][13] - width / 2, y - Animation.viewY() - height / 2, width, height);
    }

    static void drawUnit(int x, int y, int max, int value, int type, Unit unit) {
        if (value <= 0) {
            return;
        }
        if (type != 54) {
            int setIndex = 15;
            int frameIndex = 9;
            if (type == 71) {
                frameIndex = 8;
            } else if (type == 45) {
                setIndex = 14;
                frameIndex = 35;
            }
            if (type == 71 && GameScreen.stageTypes[GameScreen.stage] == 1) {
                if (unit.flash && unit.frame % 2 == 0) {
                    GameScreen.spriteSets[setIndex].setPalette(5);
                    unit.flash = false;
                } else {
                    GameScreen.spriteSets[setIndex].setPalette(2);
                }
            } else if (type == 71 && GameScreen.stageTypes[GameScreen.stage] == 3) {
                if (unit.flash && unit.frame % 2 == 0) {
                    GameScreen.spriteSets[setIndex].setPalette(4);
                    unit.flash = false;
                } else {
                    GameScreen.spriteSets[setIndex].setPalette(3);
                }
            } else if (type == 82 && GameScreen.stageTypes[GameScreen.stage] == 3) {
                if (unit.flash && unit.frame % 2 == 0) {
                    GameScreen.spriteSets[setIndex].setPalette(5);
                    unit.flash = false;
                } else {
                    GameScreen.spriteSets[setIndex].setPalette(2);
                }
            } else if (unit.flash && unit.frame % 2 == 0) {
                GameScreen.spriteSets[setIndex].setPalette(1);
                unit.flash = false;
            }
            GameScreen.spriteSets[setIndex].drawFrame(Trig.graphics, frameIndex, 0, Screen.viewWidth - 50, Screen.viewHeight - 193, 0);
            if (type == 71 && GameScreen.stageTypes[GameScreen.stage] == 1) {
                GameScreen.spriteSets[setIndex].setPalette(3);
            } else {
                GameScreen.spriteSets[setIndex].setPalette(0);
            }
        }
        int backFrame = 156;
        if (type == 16 && unit != null && (unit.state == 10 || unit.state == 3) && unit.stats[12] > 0) {
            unit.stats[12]--;
        }
        if (type == 71) {
            int hp;
            if ((hp = unit.getMaxHp()) > 0) {
                unit.setMaxHp(hp - 1);
            }
            if (unit.state == 1005) {
                unit.advanceCounter(-unit.stats[4]);
            }
        }
        int barFrame = 159;
        if (type == 54) {
            backFrame = 119;
            barFrame = 118;
        }
        drawSpriteFrame(5, backFrame, x, y, 0, (type == 16 || type == 71) ? -1 : 0);
        if (type == 45) {
            if (focus.stats[7] == 1) {
                barFrame = 159;
                drawSpriteFrame(5, 157, x, y, 0, 0);
            } else if (focus.stats[7] == 2) {
                barFrame = 157;
                drawSpriteFrame(5, 158, x, y, 0, 0);
            } else {
                barFrame = 158;
            }
        }
        int savedClipX = Trig.clipX(Trig.graphics);
        int savedClipY = Trig.clipY(Trig.graphics);
        int savedClipWidth = Trig.clipWidth(Trig.graphics);
        int savedClipHeight = Trig.clipHeight(Trig.graphics);
        GameScreen.spriteSets[5].getFrameRect(scratchBounds, barFrame, 0, x, y, 0);
        scratchBounds[0] -= Animation.viewData[1][13];
        scratchBounds[1] -= Animation.viewY();
        scratchBounds[2] -= Animation.viewData[1][13];
        scratchBounds[3] -= Animation.viewY();
        scratchBounds[2] -= scratchBounds[0];
        scratchBounds[3] -= scratchBounds[1];
        int fill;
        if ((fill = scratchBounds[2] * value / max) == 0 && value != 0) {
            fill = 1;
        }
        if (value == 1) {
            return;
        }
        if (type == 45 || type == 71 || type == 16 || type == 82) {
            int left = scratchBounds[0] + scratchBounds[2] - fill;
            int top = scratchBounds[1];
            int right = scratchBounds[0] + scratchBounds[2];
            int barHeight = scratchBounds[3];
            Trig.setClip(Trig.graphics, left, top, right, barHeight, true);
        } else {
            int left = scratchBounds[0];
            int top = scratchBounds[1];
            int barHeight = scratchBounds[3];
            Trig.setClip(Trig.graphics, left, top, fill, barHeight, true);
        }
        drawSpriteFrame(5, barFrame, x, y, 0, 0);
        if (unit.kind == 71) {
            if (unit.hasAttribute(32)) {
                GameScreen.spriteSets[5].getFrameRect(scratchBounds, 147, 0, x, y, 0);
                scratchBounds[0] -= Animation.viewData[1][13];
                scratchBounds[1] -= Animation.viewY();
                scratchBounds[2] -= Animation.viewData[1][13];
                scratchBounds[3] -= Animation.viewY();
                scratchBounds[2] -= scratchBounds[0];
                scratchBounds[3] -= scratchBounds[1];
                int part = scratchBounds[2] * (2 - unit.stats[5]) / 2;
                int left = scratchBounds[0];
                int top = scratchBounds[1];
                int barHeight = scratchBounds[3];
                Trig.setClip(Trig.graphics, left, top, part, barHeight, true);
                drawSpriteFrame(5, 147, x, y, 0, 0);
            }
        }
        Trig.setClip(Trig.graphics, savedClipX, savedClipY, savedClipWidth, savedClipHeight, true);
    }

    private void drawAura(int variant, int baseFrame) {
        if (GameScreen.gameMode == 19 && (GameScreen.optionFlags & 2) != 0) {
            if (sprite.def.frameEvent(sprite.def.frameIndex(sprite.action, sprite.frame)) > 0) {
                int[] area;
                int centerX = (area = offsetBounds(scratchBounds, 0))[0/* minX */] + area[2/* maxX */] >> 1;
                int centerY = area[1/* minY */] + area[3/* maxY */] >> 1;
                int angle = (47 - sprite.action) * (15 * Trig.angleScale / 360);
                if (direction < 0) {
                    angle = -angle;
                }
                if (isMirrored()) {
                    angle = Trig.halfTurn - angle;
                }
                int wrapped = angle % Trig.fullTurn;
                Unit shot = spawnShot(centerX, centerY, wrapped, 0);
                GameScreen.playSound(37);
                shot.placeAt(6, wrapped, 15 * Trig.angleScale / 360);
            }
            return;
        }
    }

    public final boolean onEvent(int event) {
        switch (event) {
            case -1:
                timer = params[7];
                sprite.frameDelay = params[6];
                if (hasAttribute(2)) {
                    startAction(1);
                }
                break;
            case 0:
                if (hasAttribute(2)) {
                    switch (state) {
                        case 1:
                            if (hover != null) {
                                startAction(3);
                            }
                            break;
                        case 3:
                            if (hover == null) {
                                startAction(1);
                            } else {
                                faceTowards(hover);
                                fireAt(47);
                                drawAura(0, 47);
                            }
                            break;
                    }
                }
                ActorLogic.update(this);
                break;
            case 2:
                if (hasAttribute(2)) {
                    switch (state) {
                        case 1:
                            setStateOnly(0);
                            break;
                        case 2:
                            triggerEvent();
                    }
                } else {
                    switch (state) {
                        case 115:
                            setState(23, 116);
                            break;
                        case 116:
                        case 117:
                            triggerEvent();
                            break;
                    }
                }
                break;
        }
        return true;
    }

    public static Unit createBeam(int startX, int startY, int endX, int endY, int style, boolean option, int mode) {
        Unit beam;
        (beam = ActorLogic.obtainActor(-14, startX, startY)).kind = -14;
        beam.params = new int[15];
        beam.params[0] = startX;
        beam.params[1] = startY;
        beam.params[2] = endX;
        beam.params[3] = endY;
        beam.params[4] = style;
        beam.params[5] = 0;
        beam.isRouting = true;
        beam.updateBounds();
        beam.params[5] = mode;
        return beam;
    }

    private int[] buildPath(int startX, int startY, int endX, int endY) {
        int[] points = new int[(Trig.distance(endX - startX, endY - startY) / 4 << 1) + 4];
        int angle = Trig.angleOf(endX - startX, endY - startY);
        points[0] = startX;
        points[1] = startY;
        int bend = (Trig.random.nextInt() % 2 == 0 ? 1 : -1) * Trig.fullTurn * 10 / Trig.randomBetween(points.length / 4, points.length << 1);
        int i = 1;
        while (i < points.length / 2 - 1) {
            points[i << 1] = startX + ((Trig.sin(angle) << 2) * i + (1 << GameConfig.fixedShift - 1) >> GameConfig.fixedShift);
            points[(i << 1) + 1] = startY + ((Trig.sin(Trig.quarterTurn - angle) << 2) * i + (1 << GameConfig.fixedShift - 1) >> GameConfig.fixedShift);
            if (isRouting) {
                points[i << 1] += Trig.random.nextInt() % 5;
                points[(i << 1) + 1] += Trig.random.nextInt() % 5;
            } else {
                int phase = bend * i / 10;
                int offset = Trig.sin(Trig.quarterTurn - phase) * 10 + (1 << GameConfig.fixedShift - 1) >> GameConfig.fixedShift;
                points[i << 1] += (Trig.sin(Trig.quarterTurn - angle) * offset + (1 << GameConfig.fixedShift - 1) >> GameConfig.fixedShift) + Trig.random.nextInt() % 4;
                points[(i << 1) + 1] += (Trig.sin(angle) * offset + (1 << GameConfig.fixedShift - 1) >> GameConfig.fixedShift) + Trig.random.nextInt() % 4;
            }
            i++;
        }
        points[points.length - 2] = endX;
        points[points.length - 1] = endY;
        return points;
    }

    final void updateBounds() {
        if (bounds == null) {
            bounds = new int[4];
        }
        int left = params[0] + Animation.viewData[1][13];
        int top = params[1] + Animation.viewY();
        int right = params[2] + Animation.viewData[1][13];
        int bottom = params[3] + Animation.viewY();
        bounds[0/* minX */] = left - 10;
        bounds[1/* minY */] = top;
        bounds[2/* maxX */] = right + 10;
        bounds[3/* maxY */] = bottom;
        normalizeRect(bounds);
        posX = left;
        posY = top;
    }

    final boolean tickPath(int event) {
        switch (event) {
            case 0:
                params[8] -= Trig.frameTime;
                if (params[8] <= 0) {
                    path = buildPath(params[0], params[1], params[2], params[3]);
                    params[8] = 166;
                }
                break;
        }
        return true;
    }

    final void setBounds(int startX, int startY, int endX, int endY) {
        if (params[0] != startX || params[1] != startY || params[2] != endX || params[3] != endY) {
            params[8] = 0;
        }
        params[0] = startX;
        params[1] = startY;
        params[2] = endX;
        params[3] = endY;
        if (isRouting) {
            updateBounds();
        }
    }

    static boolean isBlocking(Unit unit) {
        if (ActorLogic.isActive(unit)) {
            return true;
        }
        switch (unit.kind) {
            case -13:
                return true;
            case 0:
                if (unit.flags2 != 458752) {
                    return true;
                }
                break;
            case 7:
                if (unit.hasAttribute(64) && unit.state == 0) {
                    return true;
                }
                break;
        }
        return false;
    }

    static boolean isTurret(Unit unit) {
        switch (unit.kind) {
            case 6:
            case 7:
                return true;
            default:
                return false;
        }
    }

    static boolean overlaps(int tile, int x1, int y1, int x2, int y2, int[] rect) {
        return ActorLogic.overlapsTile(tile, x1, y1, x2, y2, rect, true);
    }

    public static void resetStatics() {
        wasAttacked = false;
        isLocked = false;
        isPrepared = false;
        dragTarget = null;
        GameScreen.dragActive = false;
    }

    public final void findTarget() {
        if (player.sprite.action >= 94 && player.sprite.action <= 102) {
            return;
        }
        dragTarget = null;
        for (int n = 0; n < unitCount; n++) {
            if (ActorLogic.isActive(neutralUnits[n])) {
                if (hover != null) {
                    return;
                }
            }
        }
        for (int n = 0; n < actorCount; n++) {
            Unit candidate;
            if (!(candidate = enemyUnits[n]).hasFlagBits(32) && candidate.kind == 42) {
                if (candidate.state == 0 || candidate.state == 1 || candidate.state == 2 || candidate.state == 4) {
                    int[] rect;
                    (rect = scratchBounds)[0/* minX */] = candidate.params[8] + candidate.posX;
                    rect[1/* minY */] = candidate.params[9] + candidate.posY;
                    rect[2/* maxX */] = candidate.params[8] + candidate.params[6] + candidate.posX;
                    rect[3/* maxY */] = candidate.params[9] + candidate.params[7] + candidate.posY;
                    normalizeRect(rect);
                    if (rectsOverlap(rect, bounds)) {
                        dragTarget = candidate;
                        return;
                    }
                }
            }
        }
    }
}
