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
    public static boolean autoAttack;
    public static boolean autoPlay;
    public static boolean fastForward;
    public static boolean autoSave;
    public static boolean dodgeHeld;
    public static boolean buildMode;
    public static boolean allowBuild;
    public static boolean confirmPressed;
    public static boolean allowMove2;
    int lastY;
    public boolean dirty = false;
    int unsetValue = -86065491;
    int kind;
    int groupId;
    int posX;
    int posY;
    int timer;
    int lastHit;
    int offsetX;
    int offsetY;
    int anchorX2;
    int anchorY;
    int attrFlags;
    int[] stats;
    int[] params = null;
    Unit[] children = null;
    int[] bounds;
    int flags2;
    int state;
    public int damageDealt;
    Animation sprite;
    static int[] scratchBounds = new int[4];
    static int frameCounter2;
    static boolean alive;
    static boolean actionDone;
    static boolean alertOn;
    static int alarm;
    static boolean alarmTimer;
    static int pauseTimer;
    static boolean gameOver;
    static Unit cursor;
    static Unit hover;
    static int cmdArg1;
    static int cmdArg2;
    private static int cmdArg3;
    private static int rangeParam;
    public static boolean lockedInput;
    public static boolean flagged;

    public final void clearAnimSlot() {
        switch (kind) {
            case 11:
                spawnShot(15, true).stats[5] = 0;
                break;
            default:
                break;
        }
    }

    private Unit spawnShot(int i, boolean z) {
        int i2;
        int i3;
        int[] offsetBounds = offsetBounds(scratchBounds, 0);
        int i4 = (offsetBounds[3] + offsetBounds[1]) >> 1;
        int i5 = (offsetBounds[2] + offsetBounds[0]) >> 1;
        if (player.flags2 == 393216 || player.flags2 == 1114112) {
            i2 = i4;
            i3 = angleBetween(i5, i4, ActorLogic.centerX(player), ActorLogic.centerY(player));
        } else {
            int i6 = 15 - sprite.frame;
            int i7 = rangeParam * i6;
            if (isMirrored()) {
                i7 = i7 >= 0 ? Trig.halfTurn - i7 : -Trig.halfTurn - i7;
            }
            i2 = i4;
            i3 = i7;
        }
        if (hasAttribute(32)) {
            i3 = isMirrored() ? Trig.halfTurn : 0;
        }
        if (hasAttribute(8192)) {
            i3 = isMirrored() ? Trig.halfTurn : 0;
        }
        if (player.hasFlagBits(33554432)) {
            i3 = -i3;
        }
        Unit spawnEffect = hasAttribute(8192) ? spawnEffect(19, 0, i5, i2, i3) : spawnEffect(0, 3072, i5, i2, i3);
        if ((hasAttribute(32) || params[6] == 3 || hasAttribute(8192)) && isMirrored()) {
            spawnEffect.toggleBlockedFlag();
        }
        return spawnEffect;
    }

    private void drawFrame(int i) {
        int palette;
        int i2 = posX - Animation.anchorTable[1][13];
        int i3 = posY - Animation.frameHeight();
        if (hasTileFlag(13)) {
            i2 = zoomedX(0);
            i3 = zoomedY(0);
        }
        BitmapFont canvas = getCanvas();
        if (sprite.overrideColor != -1) {
            int colorFrame = canvas.getPalette();
            if (this == player) {
                if ((this.attrFlags & 16777216) != 0) {
                    palette = 5;
                    canvas.setPalette(5);
                } else if ((this.attrFlags & 4194304) != 0) {
                    palette = 4;
                    canvas.setPalette(4);
                } else {
                    palette = 0;
                    canvas.setPalette(0);
                }
                if (alarm <= 4 || alarm % 2 != 0) {
                    canvas.drawRegion(Trig.spriteSheet, sprite.frame + i, sprite.sheetIndex, i2, i3, sprite.flags);
                } else {
                    canvas.drawRegion(Trig.spriteSheet, sprite.frame + i, sprite.sheetIndex, i2, i3, sprite.flags);
                    canvas.setPalette(palette);
                }
            } else {
                canvas.setPalette(sprite.overrideColor);
                canvas.drawRegion(Trig.spriteSheet, sprite.frame + i, sprite.sheetIndex, i2, i3, sprite.flags);
            }
            canvas.setPalette(colorFrame);
            return;
        }
        canvas.drawRegion(Trig.spriteSheet, sprite.frame + i, sprite.sheetIndex, i2, i3, sprite.flags);
    }

    private boolean hasNearbyEnemy() {
        if (allyUnitCount == 0) {
            return false;
        }
        for (int i = 0; i < actorCount; i++) {
            Unit unit = enemyUnits[i];
            if (ActorLogic.isPickupKind(unit) && unit.isMovable() && Math.abs(unit.posY - bounds[1]) <= 10) {
                return true;
            }
        }
        return false;
    }

    private void updateAnchors() {
        offsetBounds(scratchBounds, 0);
        int i2 = scratchBounds[3] - scratchBounds[1];
        params[2] = posY;
        if (params[7] != 0) {
            params[7] = params[7] + params[2] + i2 - params[2];
        }
        if (params[9] != 0) {
            params[9] = params[9] + params[2] + i2 - params[2];
        }
    }

    private void updateTarget(boolean z) {
        if (stats[3] > 0) {
            Unit findUnitById = findUnitById(stats[3]);
            if (z) {
                if (offsetY > 0) {
                    stats[3] = findUnitById.params[7];
                } else {
                    stats[3] = findUnitById.params[6];
                }
                findUnitById = findUnitById(stats[3]);
                params[2] = posY;
            }
            if (findUnitById.params[6] > 0) {
                params[7] = findUnitById(findUnitById.params[6]).posY - posY;
            } else {
                params[7] = 0;
            }
            if (findUnitById.params[7] > 0) {
                params[9] = findUnitById(findUnitById.params[7]).posY - posY;
            } else {
                params[9] = 0;
            }
            updateAnchors();
        }
    }

    public final boolean handleKeyEvent(int i, int i2) {
        Unit unit2 = GameScreen.player;
        int i3 = params[7] + params[2];
        int i4 = params[9] + params[2];
        if (i == -1 || i == -2) {
            flagged = false;
            if (sprite.frame == 8) {
                setAction(0);
            } else {
                setAction(1);
            }
            if (!hasFlagBits(32)) {
                offsetBounds(bounds, 0);
                int i5 = bounds[1];
                boolean z = false;
                int i6 = bounds[2] + 20;
                int i7 = bounds[0] - 20;
                for (int i8 = 0; i8 < 4; i8++) {
                    if (cellOf(i7, i5) >= 20 || cellOf(i6, i5) >= 20) {
                        params[2] = posY;
                        z = true;
                        break;
                    }
                    i5 += 20;
                }
                if (!z) {
                    params[2] = posY;
                }
                updateTarget(false);
                if (stats[3] == -1) {
                    updateAnchors();
                }
            }
        }
        if (i == 4) {
            if (i2 == 32 && GameScreen.hasActiveBlock()) {
                ActorLogic.handleEvent(this, -1, 0, 0);
            }
            return true;
        }
        if (i == 1022) {
            setAction(0);
            return true;
        }
        if (i == 1029) {
            setAction(1);
            return true;
        }
        if (i == 6) {
            if (sprite.frame == 0) {
                setAction(1);
            }
            return true;
        }
        if (i == 1031) {
            Unit unit3 = this;
            offsetY = 2560;
            unit3.setAction(8);
            unit3.setPosition(cmdArg1, cmdArg2);
            unit3.stats[1] = unit3.params[9] + unit3.params[2];
            unit2.setPosition(unit3.posX, unit3.posY);
            unit2.setStateOnly(263);
            unit3.refreshView();
            GameScreen.fontB = findUnitById(cmdArg3);
            unit2.spawnAuxUnit(unit2, 0);
            return true;
        }
        if (i == 2) {
            switch (this.state) {
                case 1:
                    setStateOnly(0);
                    offsetY = 0;
                    break;
                case 2:
                    setChild(0, (Unit) null);
                    setChild(1, (Unit) null);
                    if (params[7] != 0 && posY == params[2] || posY > params[2]) {
                        spawnAt(posX, Math.max(posY - 100, GameScreen.offsetY + 50), 70, 0);
                    }
                    if ((params[9] != 0 && posY == params[2] || posY < params[2]) && !hasAttribute(16)) {
                        boolean z2 = posY - GameScreen.offsetY > Screen.screenMidY;
                        int i9 = posY + 20;
                        int i10 = unit2.bounds[3] - unit2.bounds[1];
                        if (z2) {
                            i9 = bounds[1] + 3 - i10 - 35;
                        }
                        spawnAt(posX, i9, 71, 1);
                    }
                    actionDone = true;
                    unit2.setY(bounds[1] + 3);
                    break;
                case 3:
                    GameScreen.sendKey(21);
                    break;
                case 4:
                    // -86065491 marks a stop position that is not set
                    if (stats[1] != -86065491) {
                        offsetY = stats[1] >= posY ? 2560 : -2560;
                    } else if (stats[0] != -86065491) {
                        offsetY = stats[0] >= posY ? 2560 : -2560;
                    }
                    if (offsetY > 0) {
                        setStateOnly(2);
                    } else {
                        setStateOnly(1);
                    }
                    if (!lockedInput) {
                        GameScreen.player.setSpeedPair(65536, 0);
                        unit2.setStateOnly(263);
                    }
                    break;
                case 5:
                    if (!lockedInput) {
                        clearTarget();
                        refreshView();
                        unit2.changeState(239, 65536, 0);
                    }
                    setPosition(posX, offsetY < 0 ? stats[0] : stats[1]);
                    updateTarget(true);
                    offsetY = 0;
                    setState(3, 6);
                    if (flagged && !lockedInput) {
                        unit2.setY(bounds[1] + 3);
                        unit2.offsetY = 0;
                    }
                    break;
                case 7:
                case 9:
                    if (!lockedInput) {
                        clearTarget();
                    }
                    addState(256);
                    break;
                case 8:
                case 10: {
                    if (!lockedInput) {
                        clearTarget();
                    }
                    removeState(256);
                    int i11 = posY;
                    int i12 = posX;
                    int i13 = posX;
                    if (offsetY < 0) {
                        i13 = (stats[0] == params[2] ? 0 : params[6]) + params[1];
                        setPosition(i13, stats[0] + 30);
                    }
                    if (offsetY > 0) {
                        i13 = (stats[1] == params[2] ? 0 : params[8]) + params[1];
                        setPosition(i13, stats[1] - 30);
                    }
                    if (GameScreen.fontB != null) {
                        setPosition(i13, offsetY > 0 ? GameScreen.fontB.bounds[1] + 30 + 30 : GameScreen.fontB.bounds[3] - 30 + 10);
                        unit2.setPosition(unit2.posX + posX - i12, unit2.posY + posY - i11);
                        ActorLogic.handleEvent(GameScreen.fontB, 0, -1, -1);
                        refreshView();
                    }
                    return true;
                }
                default:
                    break;
            }
        }
        if (i != 0) {
            return true;
        }
        computeBounds();
        Unit unit4 = children[0 + lookupSecondTable(kind, 4)];
        switch (this.state) {
            case 1:
                if (rectsOverlap(unit2.bounds, bounds)) {
                    unit2.setY(bounds[1] + 3);
                    flagged = true;
                } else {
                    flagged = false;
                }
                if (unit4 != null && Math.abs(GameScreen.player.posX - posX) < 20 && !hasNearbyEnemy() && unit2.state != 213) {
                    stats[4] = stats[4] + 1;
                    boolean z3 = false;
                    if (hover == null) {
                        for (int i14 = 0; i14 < unitCount; i14++) {
                            Unit unit5 = neutralUnits[i14];
                            if ((ActorLogic.isPickupKind(unit5) || unit5.kind == 9) && unit5.posX >= GameScreen.offsetX
                                    && unit5.posX <= GameScreen.offsetX + Screen.screenWidth && unit5.posY >= GameScreen.offsetY
                                    && unit5.posY <= GameScreen.offsetY + Screen.screenHeight) {
                                z3 = true;
                                break;
                            }
                        }
                    }
                    if (hover == null && !z3) {
                        if (posY != i3 && stats[4] <= 0) {
                            break;
                        }
                        stats[4] = 0;
                        setAction(2);
                        unit2.clearSpeed();
                        unit2.setSpeedPair(65536, 0);
                        break;
                    }
                    stats[4] = -3;
                    break;
                }
                if (posY != i3 && params[10] == 1 && unit4 == null && unit2.state == 0 && Math.abs(GameScreen.player.posX - posX) > 60) {
                    lockedInput = true;
                    GameScreen.releaseAction(1);
                    if (params[11] != -1 || posY <= params[2]) {
                        if (params[7] != 0 && posY > i3) {
                            stats[0] = i3;
                            stats[1] = -86065491;
                        }
                    } else {
                        stats[0] = params[2];
                    }
                    if (stats[1] != -86065491 || stats[0] != -86065491) {
                        setAction(3);
                        clearSpeed();
                        unit2.clearSpeed();
                    }
                }
                break;
            case 2:
                if (!hasNearbyEnemy() && unit4 != null && Math.abs(GameScreen.player.posX - posX) < 20 && unit2.state != 213) {
                    actionDone = true;
                    Unit child = getChild(0);
                    if (child != null) {
                        child.setHoldFlag();
                    }
                    Unit child2 = getChild(1);
                    if (child2 != null) {
                        child2.setHoldFlag();
                    }
                    stats[0] = -86065491;
                    stats[1] = -86065491;
                    if (posY != i3) {
                        if (paused) {
                            GameScreen.releaseAction(1);
                            if (params[11] != -1 || posY <= params[2]) {
                                if (params[7] != 0 && posY > i3) {
                                    stats[0] = i3;
                                }
                            } else {
                                stats[0] = params[2];
                            }
                        }
                    } else if (paused || autoSave || dodgeHeld) {
                        GameScreen.sendKey(43);
                    }
                    if (posY != i4) {
                        if (attacking && !isSpecialCode(unit2.state)) {
                            if (params[11] != -1 || posY >= params[2]) {
                                if (params[9] != 0 && posY < i4) {
                                    stats[1] = i4;
                                }
                            } else {
                                stats[1] = params[2];
                            }
                        }
                    } else if (autoSave || dodgeHeld) {
                        GameScreen.sendKey(43);
                    }
                    if (stats[1] != -86065491 || stats[0] != -86065491) {
                        if (!lockedInput) {
                            clearTarget();
                        }
                        setAction(3);
                        unit2.clearSpeed();
                    }
                    break;
                }
                setAction(1);
                break;
            case 3:
                if (!lockedInput) {
                    clearTarget();
                }
                setAction(4);
                if (unit4 != null) {
                    gameOver = true;
                }
                break;
            case 4:
                if (!lockedInput) {
                    clearTarget();
                }
                if (offsetY < 0 && posY <= stats[0]) {
                    setAction(5);
                    clearSpeed();
                }
                if (offsetY > 0 && (posY >= stats[1] || unit2.isNearTarget())) {
                    setAction(5);
                    clearSpeed();
                }
                if (unit4 != null) {
                    gameOver = true;
                }
                break;
            case 5:
                if (!lockedInput) {
                    clearTarget();
                }
                if (isLastFrame() && ((!unit2.hasFlagBits(536870912) && unit2.isLastFrame()) || unit2.sprite.frame != 263)) {
                    setAction(6);
                }
                break;
            case 6:
                lockedInput = false;
                setAction(1);
                break;
            default:
                break;
        }
        if (!lockedInput) {
            if (GameScreen.hasActiveBlock()) {
                return true;
            }
            int[] offsetBounds = offsetBounds(scratchBounds, 0);
            boolean z;
            if (offsetBounds[1] != offsetBounds[3] && player != null && player.offsetY < 0 && rectsOverlap(player.bounds, offsetBounds)
                    && (player.bounds[0] >= offsetBounds[0] && player.bounds[2] <= offsetBounds[2] || player.offsetX == 0)
                    && player.lastY > offsetBounds[3]) {
                player.shiftY(offsetBounds[3] + 1, player.bounds[1]);
                player.offsetY = 0;
                z = true;
            } else {
                z = false;
            }
            if (z && isDirectionKey(unit2.state)) {
                unit2.setAction(202);
            }
            if (unit2.bounds[3] > bounds[3] + 5) {
                moveAndCollide(false, false, offsetBounds, false);
            }
            if (state != 4) {
                ActorLogic.linkNearbyTarget(this, true, false, false, 0);
            }
            if (offsetY != 0 && cursor == this) {
                unit2.setY(unit2.posY - unit2.bounds[3] + bounds[1]);
            }
        }
        return true;
    }

    final boolean handleKeyAction(int i, int i2) {
        int i3 = sprite.frame;
        switch (i) {
            case -2:
                switch (state) {
                    case 3:
                    case 4:
                    case 7:
                        setAction(2);
                        break;
                    default:
                        break;
                }
                break;
            case -1:
                if (i3 == 4) {
                    setSpeedPair(0, 8);
                    break;
                }
                setSpeedPair(0, 2);
                break;
            case 1:
                switch (i2) {
                    case 3:
                        return state != 8;
                    case 4:
                        return state != 8;
                    default:
                        return true;
                }
            case 2:
                switch (state) {
                    case 2:
                        setStateOnly(0);
                        break;
                    case 3:
                        setAction(2);
                        break;
                    case 4:
                        addAttribute(Integer.MIN_VALUE);
                        setStateOnly(3);
                        break;
                    case 7:
                        setState(1, 2);
                        break;
                    case 9:
                        setStateOnly(4);
                        break;
                    case 10:
                        setStateOnly(7);
                        break;
                    case 11:
                        setState(2, 10);
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                if (i3 == 4) {
                    setSpeedPair(0, 8);
                    break;
                }
                if (i3 == 3) {
                    if (player.isNearTarget() && (!player.hasFlagBits(33554432) || !hasAttribute(1))) {
                        setAction(4);
                    }
                    break;
                }
                setAction(2);
                break;
            case 7:
                return false;
            case 8:
                return false;
            case 1001:
            case 1002:
                if (state != 9 && (!hasAttribute(2) || state <= 3)) {
                    setAction(3);
                }
                return true;
            case 1022:
                setAction(8);
                break;
            case 1029:
                setAction(2);
                break;
            default:
                break;
        }
        if (i != 0) {
            return true;
        }
        switch (state) {
            case 2:
                if (Math.abs(ActorLogic.centerX(player) - ActorLogic.centerX(this)) <= 20 && Math.abs(ActorLogic.centerY(player) - ActorLogic.centerY(this)) <= 100) {
                    setAction(11);
                }
                break;
            case 3:
                clearTarget();
                break;
            case 5:
                player.clearSpeed();
                player.changeState(269, player.flags2, player.state);
                setAction(12);
                break;
            case 6:
                player.changeState(0, 65536, 0);
                player.clearSpeed();
                player.setSpeedPair(65536, 0);
                setAction(13);
                break;
            case 10:
                if (player.state == 53) {
                    setAction(6);
                } else {
                    spawnAt(posX, posY - 90, 3, 0);
                }
                if (paused) {
                    player.setSpeedPair(65536, 51);
                    setAction(5);
                }
                if (Math.abs(ActorLogic.centerX(player) - ActorLogic.centerX(this)) > 20) {
                    setAction(7);
                }
                break;
            case 13:
                if (Math.abs(ActorLogic.centerX(player) - ActorLogic.centerX(this)) > 20) {
                    setAction(2);
                }
                break;
            default:
                break;
        }
        ActorLogic.applyPendingMove(this);
        return true;
    }

    final boolean handleAction(int i) {
        switch (i) {
            case -2:
                switch (state) {
                    case 0:
                    case 3:
                    case 7:
                        setAction(2);
                        break;
                    case 4:
                        if (params[6] == 2) {
                            return true;
                        }
                        setAction(2);
                        break;
                }
                return true;
            case -1:
                if (params[6] == 2) {
                    setSpeedPair(0, 4);
                    return true;
                }
                setSpeedPair(0, 2);
                return true;
            case 1:
                return true;
            case 2:
                switch (state) {
                    case 2:
                        setStateOnly(10);
                        return true;
                    case 3:
                        clearTarget();
                        setState(12, 4);
                        return true;
                    case 4:
                        addAttribute(Integer.MIN_VALUE);
                        setStateOnly(13);
                        return true;
                    case 7:
                        if (player.state != 302) {
                            player.setStateOnly(0);
                        }
                        if (!hasAttribute(2)) {
                            setState(11, 2);
                        }
                        return true;
                    case 10:
                        player.setStateOnly(5);
                        player.setAction(52);
                        if (player.isMirrored()) {
                            player.offsetX = (-Screen.scrollStep) >> 2;
                        } else {
                            player.offsetX = Screen.scrollStep >> 2;
                        }
                        clearTarget();
                        return true;
                    case 11:
                        setState(12, 10);
                        clearTarget();
                        return true;
                    default:
                        return true;
                }
            default:
                break;
        }
        if (i != 0) {
            return true;
        }
        int[] iArr = scratchInts;
        iArr[0] = GameScreen.offsetX - 5;
        iArr[1] = GameScreen.offsetY - 5;
        iArr[2] = GameScreen.offsetX + Screen.screenWidth + 5;
        iArr[3] = GameScreen.offsetY + Screen.screenHeight + 5;
        if (!pointInRect(posX, posY, iArr)) {
            return true;
        }
        if (player.hasFlagBits(33554432) && hasAttribute(1)) {
            return true;
        }
        switch (state) {
            case 2:
                if (rectsOverlap(player.bounds, bounds)) {
                    if (player.flags2 != 458752 && player.state != 10 && player.state != 11 && player.state != 12 && player.state != 53 && !hasAttribute(Integer.MIN_VALUE)) {
                        clearTarget();
                        player.faceTowards(this);
                        setAction(3);
                        break;
                    }
                }
                break;
            case 3:
                if (player.isNearTarget()) {
                    clearTarget();
                }
                ActorLogic.applyPendingMove(this);
                break;
            case 4:
                if (params[6] == 1) {
                    if (player.isNearTarget()) {
                        player.setStateOnly(5);
                        clearTarget();
                        if (player.isMirrored()) {
                            player.offsetX = (-Screen.scrollStep) >> 2;
                        } else {
                            player.offsetX = Screen.scrollStep >> 2;
                        }
                    }
                } else if (params[6] == 2) {
                    player.clearSpeed();
                    setAction(7);
                }
                break;
            case 7:
                if (sprite.isDone()) {
                    player.clearSpeed();
                    player.setSpeedPair(65536, 0);
                    setAction(2);
                    break;
                }
                break;
            case 10:
                if (Math.abs(ActorLogic.centerX(player) - ActorLogic.centerX(this)) > 20) {
                    addAttribute(Integer.MIN_VALUE);
                    setAction(7);
                }
                break;
            case 11:
                clearTarget();
                break;
        }
        ActorLogic.applyPendingMove(this);
        return true;
    }

    private void markTiles(int i) {
        int i2 = posX / 20;
        int i3 = posY / 20;
        GameScreen.setCellValue(i2 - 2, i3, i);
        GameScreen.setCellValue(i2 - 1, i3, i);
        GameScreen.setCellValue(i2, i3, i);
        GameScreen.setCellValue(i2 + 1, i3, i);
        GameScreen.setCellValue(i2 + 2, i3, i);
    }

    public final boolean handleSoftKey(int i) {
        switch (i) {
            case -2:
            case -1:
                timer = params[7];
                markTiles(25);
                setStateOnly(0);
                setAction(0);
                stats[0] = params[6];
                break;
            case 0:
                switch (state) {
                    case 0:
                        if (!hasAttribute(2) && (!hasAttribute(4) || !player.isNearTarget() || ActorLogic.centerX(player) <= bounds[0] || ActorLogic.centerX(player) >= bounds[2])) {
                            break;
                        }
                        setAction(2);
                        setStateOnly(1);
                        break;
                    case 2:
                        if (stats[0]-- < 0) {
                            setAction(3);
                            setStateOnly(2);
                            stats[0] = 3;
                        }
                        break;
                    case 3:
                        if (stats[0]-- < 0) {
                            triggerEvent();
                            markTiles(0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return true;
    }

    static boolean isTargetVisible(Unit unit) {
        if (GameScreen.levelCounts[GameScreen.stage] == 2) {
            return ActorLogic.collidesWithEntity(unit);
        }
        if (GameScreen.fontB == null || !rectsOverlap(unit.bounds, GameScreen.fontB.bounds)) {
            return false;
        }
        return true;
    }
}
