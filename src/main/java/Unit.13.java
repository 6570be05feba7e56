final class Unit implements Updatable, Screen, LookupTables {
    static Unit[] neutralUnits;
    static Unit[] projectiles;
    static int unitCount;
    static Unit[] playerUnits;
    static Unit[] unitPool;
    static Unit player;
    static Unit levelOwner;
    static int[] scratchInts = new int[4];
    static boolean initialized = false;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;
    public static boolean paused;
    public static boolean menuOpen;
    public static boolean hudVisible;
    public static boolean cheatsEnabled;
    public static boolean levelComplete;
    public static boolean gameOver;
    public static boolean bossActive;
    public static boolean scrollLocked;
    public static boolean alertHeld;
    public static boolean dialogOpen;
    int lastX;
    int lastY;
    int deltaX;
    int deltaY;
    public static int pendingCommand = -1;
    int kind;
    int groupId;
    int posX;
    int posY;
    int timer;
    int walkSpeed;
    int heading;
    int offsetX;
    int offsetY;
    int[] stats;
    int[] params = null;
    Unit[] children = null;
    Unit parent = null;
    int[] bounds;
    int flags2;
    int state;
    public int frame;
    public int variant;
    SpriteAnimation sprite;
    static int[] scratchPair = new int[2];
    static int[] probeRect = new int[4];
    private static int[] tempBounds = new int[4];
    static boolean blockedLeft;
    static boolean blockedRight;
    static int selectedIndex;
    static int lives;
    static int tickCounter;
    static boolean inputLocked;
    static boolean settled;
    static int frameCounter;
    static int direction;
    static boolean triggerAll;
    static Unit partner;
    static int cmdArg1;
    private static boolean pendingRetreat;

    /** Links itself to a neighbor unit. */
    final boolean handleStep(int eventCode) {
        switch (eventCode) {
            case -2:
            case -1:
                timer = 50;
                setUnitCodeOnly(params[3]);
                addState(8388608);
                if (eventCode == -2) {
                    children[0 + highestOf(kind, 4)] = null;
                }
                break;
            case 0:
                {
                    stats[0] += params[6];
                    SpriteFont font = GameScreen.fonts[8];
                    int i = font.widthOf(font.frameOf(params[3], 0));
                    if (stats[0] > Screen.wrapLimit << 2) {
                        stats[0] -= i;
                    }
                    Unit previous = children[0 + highestOf(kind, 4)];
                    ActorLogic.linkNearbyTarget(this, true, false, false, 0);
                    Unit linked;
                    if ((linked = children[0 + highestOf(kind, 4)]) == player) {
                        player.setFrameOffsets(params[6] << 8, 0);
                        if (rectsOverlap(linked.bounds, bounds) && linked.state != 6) {
                            if (direction > 0) {
                                linked.setY(linked.posY - linked.bounds[3] + bounds[1] + 3);
                            } else {
                                linked.setY(linked.posY - linked.bounds[1] + bounds[3] - 3);
                            }
                        }
                        if (previous == null) {
                            GameScreen.sendKey(20);
                        }
                        player.addAttribute(2048);
                    }
                    break;
                }
            default:
                break;
        }
        return true;
    }

    /** Pushes overlapping pickups out of this unit's bounds. */
    private void pushOthers() {
        for (int i = 0; i < unitCount; i++) {
            Unit other;
            if (((other = playerUnits[i]).kind == -2 || other.kind == -8 && other.stats[8] == 0) && rectsOverlap(other.bounds, this.bounds)) {
                other.remove();
            }
            if (ActorLogic.isPickupKind(other)) {
                int[] bounds;
                int centerX = Unit.centerX(bounds = this.bounds);
                int otherCenterX = other.bounds[0] + other.bounds[2] >> 1;
                if (bounds[0] != bounds[2]) {
                    boolean hit;
                    int[] slide;
                    if (!(hit = rectsOverlap(bounds, other.bounds)) && Trig.stage >= 82 && (slide = computeSlide(other)) != null) {
                        setX(slide[0]);
                        hit = true;
                    }
                    if (hit) {
                        int savedX = other.posX;
                        if (otherCenterX > centerX && (other.lastX == other.posX || other.lastX > bounds[0] + 1) || other.deltaX <= 0) {
                            if (otherCenterX < centerX && (other.lastX == other.posX || other.lastX < bounds[2] - 1) || other.deltaX >= 0) {
                                if (otherCenterX <= centerX) {
                                    if (GameScreen.getCellValue((other.bounds[0] - (other.bounds[2] - bounds[0])) / 20, other.bounds[1] / 20) >= 12 && offsetX < 0) {
                                        posX += other.bounds[2] - bounds[0];
                                    } else {
                                        other.posX -= other.bounds[2] - bounds[0];
                                    }
                                } else if (otherCenterX >= centerX) {
                                    if (GameScreen.getCellValue((other.bounds[2] + (bounds[2] - other.bounds[0])) / 20, other.bounds[1] / 20) >= 12 && offsetX > 0) {
                                        posX -= bounds[2] - other.bounds[0];
                                    } else {
                                        other.posX += bounds[2] - other.bounds[0];
                                    }
                                }
                            } else {
                                other.posX += bounds[2] - other.bounds[0];
                                if (GameScreen.getCellValue((other.bounds[2] + (bounds[2] - other.bounds[0])) / 20, other.bounds[1] / 20) >= 12 && offsetX > 0) {
                                    setX(lastX);
                                }
                            }
                        } else {
                            other.posX -= other.bounds[2] - bounds[0];
                            if (GameScreen.getCellValue((other.bounds[0] - (other.bounds[2] - bounds[0])) / 20, other.bounds[1] / 20) >= 12 && offsetX < 0) {
                                setX(lastX);
                            }
                        }
                        /* A pickup pushed into a wall goes back. */
                        if (cellOf(other.posX, other.posY) >= 12) {
                            other.setX(savedX);
                        }
                        other.clearSpeed();
                        other.refreshBounds();
                        refreshBounds();
                    }
                }
            }
        }
    }

    public final boolean handleEvent(int eventCode, int param) {
        if (GameScreen.hasActiveBlock()) {
            clearSpeed();
        }
        if (params[3] != 1 && params[3] != 2 && params[3] != 34 && params[3] != 39) {
            if (eventCode == 11) {
                moveAndCollide(false, true, this.bounds, true);
            }
            return false;
        }
        switch (eventCode) {
            case -2:
                setLevel(500);
                setUnitCodeOnly(params[3]);
                if (params[3] == 39 && hasState(4096)) {
                    setUnitCodeOnly(38);
                    applyCommand(2);
                    setDelay(-1);
                }
                break;
            case -1:
                if (!hasAttribute(2) && !isAllowedKind(sprite.id)) {
                    setX((posX + 10) / 20 * 20);
                    setY((posY + 10) / 20 * 20);
                }
                if (params[3] == 1 || params[3] == 34 || params[3] == 39) {
                    setLevel(500);
                    setUnitCodeOnly(params[3]);
                }
                if (params[3] == 1 || params[3] == 34 || params[3] == 39) {
                    timer = params[8];
                }
                break;
            case 0:
                switch (state) {
                    case 0:
                        {
                            if (player.state == 26 && rectsOverlap(this.bounds, player.getBounds(probeRect, 0))) {
                                dispatchEvent(1005, 1000, 0, 0, null);
                                return true;
                            }
                            if (params[3] == 1 || params[3] == 34 || params[3] == 39) {
                                moveUnit(true);
                            }
                            if (!hasAttribute(2) && !isAllowedKind(sprite.id)) {
                                break;
                            }
                            if (cellOf(posX, posY) == 2) {
                                applyCommand(1);
                                break;
                            }
                            boolean linkDown = true;
                            boolean grounded = isNearTarget();
                            Unit self = this;
                            boolean stacked = false;
                            /* Step out of another block that this one rests on. */
                            for (int i = 0; i < unitCount; i++) {
                                if (playerUnits[i].kind == 7 && playerUnits[i] != self && isAllowedKind(playerUnits[i].sprite.id)) {
                                    int[] rect;
                                    int half = ((rect = self.bounds)[3] - rect[1]) / 2;
                                    if (player.hasState(33554432)) {
                                        rect[3] -= half;
                                    } else {
                                        rect[1] += half;
                                    }
                                    if (rectsOverlap(playerUnits[i].bounds, rect)) {
                                        while (rectsOverlap(playerUnits[i].bounds, self.bounds)) {
                                            if (player.hasState(33554432)) {
                                                self.posY++;
                                                self.bounds[1]++;
                                                self.bounds[3]++;
                                                continue;
                                            }
                                            self.posY--;
                                            self.bounds[1]--;
                                            self.bounds[3]--;
                                        }
                                        stacked = true;
                                        break;
                                    }
                                }
                            }
                            if (player.hasState(33554432)) {
                                if (offsetY > 0) {
                                    offsetY = -offsetY;
                                }
                            } else if (offsetY < 0) {
                                offsetY = -offsetY;
                            }
                            boolean highCell = ActorLogic.isHighKind(cellOf(ActorLogic.centerX(this), lastY + (direction >= 0 ? 1 : -1)));
                            if (!grounded && !stacked) {
                                setSpeed(0, direction);
                            } else {
                                clearSpeedY();
                            }
                            if (direction > 0) {
                                probeRect[0] = this.bounds[0];
                                probeRect[1] = this.bounds[1] + 10;
                                probeRect[2] = this.bounds[2];
                                probeRect[3] = this.bounds[3] + 10;
                            } else {
                                probeRect[0] = this.bounds[0];
                                probeRect[1] = this.bounds[1] - 10;
                                probeRect[2] = this.bounds[2];
                                probeRect[3] = this.bounds[3] - 10;
                            }
                            if (!grounded || !highCell) {
                                if (!ActorLogic.isHighKind(cellOf(ActorLogic.centerX(this), posY + (direction > 0 ? 10 : -10))) && !ActorLogic.isHighKind(cellOf(ActorLogic.centerX(this), posY))
                                        && (GameScreen.boundaryUnit == null || posY < GameScreen.boundaryUnit.bounds[3])) {
                                    linkDown = false;
                                    if (rectsOverlap(player.bounds, this.bounds) && player.findTarget2() != this && ActorLogic.centerY(player) > ActorLogic.centerY(this)) {
                                        player.dispatchEvent(1003, Screen.damageTable[tickCounter], 0, 0, this);
                                        applyCommand(1);
                                    }
                                } else {
                                    setY(lastY);
                                    if (direction > 0) {
                                        ActorLogic.fallToGround(this);
                                    } else {
                                        ActorLogic.seekCeiling(this);
                                        setY(posY - 1);
                                    }
                                    clearSpeedY();
                                }
                            }
                            ActorLogic.updateHorizontalMotion(this, true);
                            clearSpeedX();
                            ActorLogic.linkNearbyTarget(this, linkDown, false, true, 0);
                            pushOthers();
                            break;
                        }
                    case 1:
                        if (triggerAll || variant == 2 && !hasAttribute(4)) {
                            GameScreen.startEffect(15, 7, false);
                        }
                        if (triggerAll || variant == 3) {
                            for (int i = 0; i < unitCount; i++) {
                                if (playerUnits[i].kind == 7 && playerUnits[i].state == 0 && gridDistance(playerUnits[i].posX - posX, playerUnits[i].posY - posY) <= 70 && !playerUnits[i].isSquadUnit()) {
                                    playerUnits[i].applyCommand(1);
                                }
                                if (ActorLogic.isPickupKind(playerUnits[i]) && gridDistance(ActorLogic.centerX(playerUnits[i]) - ActorLogic.centerX(this), ActorLogic.centerY(playerUnits[i]) - ActorLogic.centerY(this)) <= 70) {
                                    playerUnits[i].dispatchEvent(1017, playerUnits[i].getDelay(), ActorLogic.centerX(playerUnits[i]) > ActorLogic.centerX(this) ? 2560 : -2560, -3840, this);
                                }
                            }
                            if (gridDistance(player.posX - posX, player.posY - posY) <= 50) {
                                player.dispatchEvent(1003, Screen.damageTable[tickCounter], 0, 0, this);
                            }
                        }
                        ActorLogic.updateActor(this);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (state) {
                    case 1:
                        {
                            GameScreen.sendKey(26);
                            setAction(5, false);
                            clearSpeed();
                            if (hasAttribute(2) && player.findTarget2() == this) {
                                children[0 + highestOf(kind, 4)] = null;
                                player.children[0 + highestOf(player.kind, 3)] = null;
                            }
                            if (params[3] == 39) {
                                setState(38, 2);
                                break;
                            }
                            setState(3, 2);
                            break;
                        }
                    case 2:
                        if (params[3] != 39) {
                            if (hasAttribute(128)) {
                                beginAction(2, params[7]);
                            } else if (hasAttribute(8)) {
                                beginAction(3, params[7]);
                            } else if (hasAttribute(8192)) {
                                beginAction(4, params[7]);
                            }
                            remove();
                            break;
                        }
                        addState(4096);
                        setUnitCodeOnly(38);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                pendingCommand = 4;
                return true;
            case 8:
                return false;
            case 1002:
            case 1005:
            case 1006:
            case 1027:
                advanceCounter(-cmdArg1);
                if (getDelay() <= 0 && !isSquadUnit()) {
                    applyCommand(1);
                }
                break;
            default:
                break;
        }
        return true;
    }

    public final boolean handleMoveEvent(int eventCode) {
        switch (eventCode) {
            case -1:
                {
                    if (!hasAttribute(2)) {
                        setX((posX + 10) / 20 * 20);
                        setY((posY + 10) / 20 * 20);
                    }
                    if (params[3] != 14 && params[3] != 31) {
                        setUnitCodeOnly(params[3]);
                        break;
                    }
                    applyCommand(3);
                    break;
                }
            case 0:
                switch (state) {
                    case 0:
                    case 120:
                    case 121:
                        if (ActorLogic.findSelectedItem(kind, params) == 22) {
                            if (rectsOverlap(player.bounds, bounds)) {
                                applyCommand(5);
                            }
                            return false;
                        }
                        ActorLogic.linkNearbyTarget(this, true, false, true, 0);
                        GameScreen.activeGraphics.focusOn(player, 0);
                        tempBounds[0] = bounds[0] - 20;
                        tempBounds[1] = bounds[1];
                        tempBounds[2] = bounds[2] + 20;
                        tempBounds[3] = bounds[3];
                        if (player.isNearTarget() && rectsOverlap(player.bounds, tempBounds)) {
                            ActorLogic.updateMovement2(this);
                            if (children[0] != null && !children[0].hasState(1048576) && children[0].getFont() == GameScreen.fonts[5] && children[0].sprite.id == 6) {
                                children[0].setPosition(player.posX, player.bounds[1] - 20);
                                children[0].placeAt();
                            } else {
                                children[0] = obtainSprite(-5, player.posX, player.bounds[1] - 20, 6, 0, GameScreen.fonts[5]);
                                children[0].timer = 400;
                            }
                            if (alertHeld && player.flags2 == 65536) {
                                GameScreen.sendKey(47);
                                player.computePackedKey(this);
                                player.applyCommand(44);
                                applyCommand(4);
                            }
                        }
                        break;
                    case 6:
                        if (!rectsOverlap(bounds, GameScreen.layoutA)) {
                            removeState(128);
                            removeAttribute(65536);
                            applyCommand(0);
                        }
                        break;
                    default:
                        ActorLogic.updateActor(this);
                        break;
                }
                break;
            case 2:
                switch (state) {
                    case 0:
                        if (params[3] == 31) {
                            setUnitCodeOnly(30);
                            break;
                        }
                        setUnitCodeOnly(9);
                        break;
                    case 3:
                        if (params[3] == 31) {
                            setState(30, 0);
                            break;
                        }
                        setState(14, 0);
                        break;
                    case 4:
                        if (params[3] == 31) {
                            setState(31, 5);
                        }
                        if (params[3] == 51) {
                            applyCommand(5);
                            break;
                        }
                        setState(12, 5);
                        break;
                    case 5:
                        if (ActorLogic.findSelectedItem(kind, params) != 22) {
                            if (params[3] == 31) {
                                setState(32, 6);
                            }
                            if (params[3] == 51) {
                                setState(52, 6);
                            } else {
                                setState(13, 6);
                            }
                        } else {
                            remove();
                        }
                        if (hasAttribute(128)) {
                            beginAction(2, params[7]);
                        }
                        if (hasAttribute(8)) {
                            beginAction(3, params[7]);
                        } else if (hasAttribute(8192)) {
                            beginAction(4, params[7]);
                        }
                        addAttribute(65536);
                        break;
                    case 6:
                        if (isLastFrame()) {
                            if (hasAttribute(1024)) {
                                addState(128);
                            } else {
                                remove();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 7:
            case 8:
                if (state == 0) {
                    return true;
                }
                return false;
            default:
                break;
        }
        return true;
    }

    public final boolean handleSlide(int eventCode) {
        int mode = params[3];
        switch (eventCode) {
            case -1:
                if (hasAttribute(1)) {
                    boolean lifted = false;
                    while (cellOf(posX, posY) == 2) {
                        lifted = true;
                        setY(posY / 20 * 20 - 1);
                    }
                    if (lifted) {
                        applyCommand(8);
                        return true;
                    }
                } else {
                    ActorLogic.fallToGround(this);
                }
                if (hasAttribute(1)) {
                    addAttribute(1024);
                }
                addState(8388608);
                break;
            case 0:
                switch (state) {
                    case 0:
                    case 120:
                    case 121:
                        {
                            ActorLogic.updateHorizontalMotion(this, true);
                            clearSpeedX();
                            if (player.hasState(33554432)) {
                                if (!hasState(2)) {
                                    addState(2);
                                }
                            } else if (hasState(2)) {
                                removeState(2);
                            }
                            ActorLogic.updateMovement2(this);
                            boolean carried = hasAttribute(2048) | hasAttribute(4096);
                            boolean found = false;
                            int column = bounds[0] / 20;
                            int lastColumn = bounds[2] / 20;
                            int topRow = bounds[1] / 20;
                            /* Look for a cell of kind 20 within three rows beyond this unit. */
                            if (player.hasState(33554432)) {
                                int bottomRow = bounds[3] / 20;
                                for (; column <= lastColumn; column++) {
                                    for (int row = bottomRow; row <= bottomRow + 3; row++) {
                                        if (GameScreen.getCellValue(column, row) == 20) {
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                for (; column <= lastColumn; column++) {
                                    for (int row = topRow; row >= topRow - 3; row--) {
                                        if (GameScreen.getCellValue(column, row) == 20) {
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            boolean supported;
                            if (player.hasState(33554432)) {
                                supported = isWithinRange(posX, bounds[1] - 1);
                            } else {
                                supported = isWithinRange(posX, bounds[3] + 1);
                            }
                            if (!found && !hasAttribute(16)) {
                                ActorLogic.linkNearbyTarget(this, !carried && supported, true, true, -10);
                            } else {
                                ActorLogic.linkNearbyTarget(this, false, false, true, -10);
                            }
                            pushOthers();
                            break;
                        }
                    case 7:
                        {
                            for (int i = 0; i < unitCount; i++) {
                                Unit other;
                                if ((other = playerUnits[i]).kind == 7) {
                                    if (other != this && rectsOverlap(bounds, other.bounds)) {
                                        if (offsetX > 0 && posX < other.posX) {
                                            posX -= bounds[2] - other.bounds[0];
                                        } else if (offsetX < 0 && posX > other.posX) {
                                            posX += other.bounds[2] - bounds[0];
                                        }
                                        if (other.offsetX == 0) {
                                            clearSpeedX();
                                        }
                                    }
                                } else if (other.kind == 11 && rectsOverlap(bounds, other.bounds)) {
                                    other.dispatchEvent(1002, other.getDelay(), 0, 0, this);
                                }
                            }
                            if (!rectsOverlap(bounds, GameScreen.layoutA) && !hasAttribute(1024)) {
                                remove();
                                return true;
                            }
                            if (!isNearTarget()) {
                                setSpeed(walkSpeed, direction);
                            } else {
                                clearSpeedY();
                            }
                            boolean sinking = false;
                            int edge = player.hasState(33554432) ? 1 : 3;
                            if (cellOf(posX, bounds[edge]) == 2 || cellOf(posX, bounds[edge]) == 3) {
                                int previousEdge = bounds[edge] - (posY - lastY);
                                if (cellOf(posX, previousEdge) == 2 || cellOf(posX, previousEdge) == 3) {
                                    sinking = true;
                                }
                            }
                            if (sinking) {
                                offsetX >>= 1;
                            }
                            ActorLogic.linkNearbyTarget(this, !(hasAttribute(2048) | hasAttribute(4096)), false, true, -10);
                            GameScreen.activeGraphics.focusOn(player, 0);
                            ActorLogic.updateHorizontalMotion(this, true);
                            if (blockedLeft || blockedRight) {
                                if (lives >= 20) {
                                    setY(lastY);
                                    if (direction > 0) {
                                        ActorLogic.fallToGround(this);
                                    } else {
                                        ActorLogic.seekCeiling(this);
                                        setY(posY - 1);
                                    }
                                    clearSpeedY();
                                }
                                int shift = 0;
                                refreshBounds();
                                /* Back out of the wall cell by cell. */
                                if (blockedRight && offsetX > 0) {
                                    while (cellOf(bounds[2], selectedIndex) >= 12) {
                                        shift += bounds[2] % 20 + 1;
                                        bounds[2] -= bounds[2] % 20 + 1;
                                    }
                                    setX(posX - shift);
                                } else if (blockedLeft && offsetX < 0) {
                                    while (cellOf(bounds[0], selectedIndex) >= 12) {
                                        shift += 20 - bounds[0] % 20 + 1;
                                        bounds[0] += 20 - bounds[0] % 20 + 1;
                                    }
                                    setX(posX + shift);
                                }
                                clearSpeedX();
                                refreshBounds();
                                if (isNearTarget()) {
                                    clearSpeedY();
                                }
                            }
                            if (offsetX == 0) {
                                if (offsetY != 0) {
                                    ActorLogic.resolveCollisions(this);
                                }
                                if (offsetX == 0 && offsetY == 0 && (stats[4] == 0 || !hasAttribute(16384))) {
                                    if (offsetY == 0) {
                                        applyCommand(0);
                                    }
                                } else if (!rectsOverlap(bounds, GameScreen.layoutA) && !hasAttribute(1024)) {
                                    remove();
                                    return true;
                                }
                                if (params[9] > 0) {
                                    Unit target;
                                    GameScreen.setCellValue((target = getById(params[9])).posX / 20, target.posY / 20, 20);
                                }
                                break;
                            }
                            if (!hasAttribute(64) || isNearTarget() || cellOf(posX, posY + 1) == 2) {
                                setSpeed(offsetX > 0 ? -256 : 256, heading);
                            }
                            if (Math.abs(offsetX) < 284) {
                                applyCommand(0);
                            }
                            break;
                        }
                    case 8:
                        {
                            Unit carrier;
                            if ((carrier = children[0 + highestOf(kind, 4)]) == null) {
                                ActorLogic.linkNearbyTarget(this, !hasAttribute(4096), false, false, -10);
                                if (children[0 + highestOf(kind, 4)] != null) {
                                    setUnitCodeOnly(mode + 2);
                                }
                                break;
                            }
                            inputLocked = true;
                            carrier.setY(bounds[1] + 3);
                            if (player.state != 201 && rectsOverlap(player.bounds, bounds) && carrier.posX <= bounds[2] && carrier.posX >= bounds[0]) {
                                player.stats[16] = player.posY;
                                break;
                            }
                            children[0 + highestOf(kind, 4)] = null;
                            if (player.findTarget2() == this) {
                                player.children[0 + highestOf(player.kind, 3)] = null;
                            }
                            setUnitCodeOnly(mode + 1);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 2:
                switch (state) {
                    case 0:
                    case 120:
                    case 121:
                        if (!hasAttribute(16)) {
                            setUnitCodeOnly(mode);
                        }
                        clearSpeed();
                        break;
                    case 7:
                        player.computePackedKey(this);
                        if (hasAttribute(16)) {
                            setUnitCodeOnly(params[3]);
                        } else if (!hasAttribute(1)) {
                            setUnitCodeOnly(params[3] + 1);
                            pendingRetreat = true;
                        }
                        if (hasAttribute(64)) {
                            offsetX = player.isReversed() ? params[7] << 8 : -(params[7] << 8);
                            break;
                        }
                        offsetX = player.isReversed() ? 3840 : -3840;
                        break;
                    case 8:
                        clearSpeed();
                        setUnitCodeOnly(mode + 1);
                        params[1] = posX;
                        params[2] = posY;
                        break;
                    default:
                        break;
                }
                break;
            case 7:
            case 8:
                return false;
            case 11:
                ActorLogic.linkNearbyTarget(this, true, false, true, -10);
                break;
            case 1001:
                if (hasAttribute(64)) {
                    if (partner.posX < posX) {
                        offsetX = 256;
                        break;
                    }
                    offsetX = -256;
                }
                break;
            case 1002:
                if (params[3] != 24 && params[3] != 28 && params[3] != 26 && params[3] != 49 && !hasAttribute(64)) {
                    applyCommand(7);
                    break;
                }
                if (partner.kind == -13 && stats[4] != partner.groupId) {
                    applyCommand(7);
                    removeAttribute(4096);
                    stats[4] = partner.groupId;
                    break;
                }
                if (partner.kind == -8 && partner.stats[8] == 10) {}
                break;
            default:
                break;
        }
        return true;
    }

    private static boolean isAllowedKind(int id) {
        if (id != 34 && id != 39 && id != 6) {
            return false;
        }
        return true;
    }

    public final boolean isSquadUnit() {
        if (kind == 7) {
            if (params[3] != 9 && params[3] != 14 && params[3] != 31 && params[3] != 51 && ActorLogic.findSelectedItem(kind, params) != 22) {
                return false;
            }
            return true;
        }
        return false;
    }
}
