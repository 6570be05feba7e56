final class Unit implements Updatable, Screen, LookupTables {
    static Unit[] unitPool;
    static Unit[] allyUnits;
    static int unitCount;
    static Unit[] neutralUnits;
    static int allyCount;
    static Unit[] effectUnits;
    static int effectCount;
    static Unit player;
    static Unit secondaryUnit;
    static boolean suspended = false;
    public static boolean keyUp;
    public static boolean keyDown;
    public static boolean keyFire;
    public static boolean keyLeftAlt;
    public static boolean keyRightAlt;
    public static boolean keyUpAlt;
    public static boolean keyLeft;
    public static boolean keyRight;
    public static boolean keyDownAlt;
    public static boolean keyFireAlt;
    public static boolean allowBuild;
    public static boolean allowReverse;
    public static boolean keySoft;
    public static boolean allowMove2;
    int life;
    public static int NONE = -1;
    public boolean marked = false;
    int noValue = -86065491;
    int kind;
    int uid;
    int posX;
    int posY;
    int drawLayer;
    int offsetX;
    int accelX;
    int accelY;
    int attrFlags;
    int[] stats;
    int[] params = null;
    Unit[] children = null;
    Unit parent = null;
    int[] bounds;
    int flags2;
    int state;
    public int frame;
    Animation sprite;
    static int[] pointBuffer = new int[2];
    static int[] scratchBounds = new int[4];
    static int globalTimer;
    static int globalPhase;
    private static int delayAccum;
    static int pendingCount;
    static boolean needsRedraw;
    static boolean needsSort;
    static boolean needsCleanup;
    static boolean inputLocked;
    static boolean autoMode;
    static boolean hasPendingWait;
    static int delay;
    static int direction;
    static int[] mirrorMask;
    private boolean initDone = false;
    static Unit hover;
    static Unit[] candidates;
    public static boolean queuedCommand;

    //================================================================
    // Targeting and hover
    //================================================================

    final void chooseTarget(boolean prioritizeRight) {
        if (GameScreen.isTargetingBlocked()) {
            if ((player.state == 14 || player.state == 16 || player.state == 15 || player.state == 13) && !allowMove2) {
                hover = null;
                return;
            }
        }
        // Drop the hover once the hovered unit is dead
        if (hover != null && ActorLogic.isDead(hover) && hover.getHealth() <= 0){
            hover = null;
            return;
        }
        int previousHover = 0;
        if (allowMove2 && hover != null && hover.kind != 71 && overlapsScreen(hover.bounds) && !hover.hasFlagBits(1048576) && hover.isMovable()) {
            previousHover = 1;
        }

        int closestDist = 51984;
        Unit closestTarget = null;
        Unit formationTarget = null;
        int highlightCount = 0;
        for (int i = 0; i < unitCount; i++) {
            Unit target = neutralUnits[i];

            boolean canTarget = target.isAttackable();

            // A kind-54 unit whose fourth child is still active is skipped
            if (target.kind == 54
                    && target.children[3] != null
                    && !target.children[3].hasFlagBits(1048576)) {
                continue;
            }

            int distance = 0;
            boolean validTarget = true;

            if (player.hasAttribute(1 << 27)){
                canTarget = false;
            }

            if (finished(1 << 5) && canTarget) {
                if (!target.isBehind(player)) {
                    canTarget = false;
                }
            }

            if (canTarget) {
                // In this mode only targets inside the facing angle are allowed
                if (flags2 == 393216 && !target.hasTileFlag(13) && !player.hasAttribute(1 << 27)) {
                    boolean myFacing = isReversed();
                    if (!prioritizeRight) {
                        myFacing = !myFacing;
                    }

                    int targetPosX = ActorLogic.centerX(target);

                    if (myFacing && ActorLogic.centerX(this) > targetPosX) {
                        int angle = angleBetween(ActorLogic.centerX(this), getCenterY(this), getTargetX(target), getTargetY(target));
                        if (angle < (Trig.angleUnits * 262) / 360 || angle > (Trig.angleUnits * 270) / 360) {
                            validTarget = false;
                        }
                    }
                    else if (!myFacing && ActorLogic.centerX(this) < targetPosX) {
                        int angle = angleBetween(ActorLogic.centerX(this), getCenterY(this), getTargetX(target), getTargetY(target));
                        if (angle > (Trig.angleUnits * 278) / 360 || angle < (Trig.angleUnits * 270) / 360) {
                            validTarget = false;
                        }
                    }
                }

                if (!validTarget) {
                    int subIndex = lookupSecondTable(target.kind, 2); // index of the target marker
                    if (target.children[subIndex] != null) {
                        target.children[subIndex] = null;
                    }
                    continue;
                }

                boolean canBeAttacked = ActorLogic.handleEvent(target, 7, -1, -1);

                //distance to target along x and y
                int deltaX = ActorLogic.centerX(target) - ActorLogic.centerX(this);
                int deltaY = ActorLogic.centerY(target) - ActorLogic.centerY(this);
                distance = deltaX * deltaX + deltaY * deltaY;
                boolean checkAllCells = true;

                if (canBeAttacked) {
                    if (player.flags2 != 524288) {
                        canTarget = cornersOnScreen(target.bounds);

                        if (target.kind == 11) {
                            canTarget = ActorLogic.hitTest(ActorLogic.centerX(target), ActorLogic.centerY(target));
                        }
                    } else {
                        canTarget = rectOnScreen(target.bounds);
                    }
                }
                else {
                    canTarget = !canBeAttacked && ActorLogic.handleEvent(target, 8, distance, -1);
                }

                if (NONE != -1) {
                    if ((NONE & 2) != 0) {
                        distance = -100;
                    }
                    if ((NONE & 4) != 0) {
                        checkAllCells = false;
                    }
                }

                if (stats.length > 29 && stats[29] == 4 && !checkTargetingState(false)){
                    canTarget = canTarget && distance <= 150*150;
                }

                if (!canTarget) {
                    int subIndex = lookupSecondTable(target.kind, 2); // index of the target marker
                    if (target.children[subIndex] != null) {
                        target.children[subIndex] = null;
                    }
                    continue;
                }

                if (target.isMovable()) {
                    // Check whether a blocking cell lies on the line to the target
                    boolean blocked = false;
                    int[] path = ActorLogic.tracePath(ActorLogic.centerX(this), getCenterY(this), getTargetX(target), getTargetY(target));
                    for (int tile = 1; tile <= path[0]; tile++) {
                        final int cellX = path[tile] >> 16;
                        final int cellY = path[tile] & 65535;

                        int cellValue = GameScreen.getCellValue(cellX, cellY);

                        if (cellValue >= 20 || (player.flags2 == 524288 && cellValue == 1) ){
                            if (checkAllCells || !pointInRect(cellX * 20 + 10, cellY * 20 + 10, target.bounds)){
                                blocked = true;
                                break;
                            }
                        }
                    }

                    if (!blocked || target.hasTileFlag(13)
                        || target.kind == 16 && target.state == 8) {
                        if (closestTarget == null) {
                            closestTarget = target;
                            closestDist = distance;
                        }
                        else if (distance < closestDist) {
                            closestTarget = target;
                            closestDist = distance;
                        }

                        candidates[highlightCount++] = target;

                        if (target.kind == 7 && target.state == 0 && target.hasAttribute(32768)) {
                            formationTarget = target;
                        }

                        if (formationTarget != null) {
                            closestTarget = formationTarget;
                        }
                    }
                }
            }
        }

        // Create or refresh the target marker of every candidate
        for (int i = 0; i < highlightCount; i++) {
            boolean selected = (candidates[i] == closestTarget);
            if (previousHover != 0) {
                selected = (candidates[i] == hover);
            }
            final Unit unit = candidates[i];
            int slot = lookupSecondTable(unit.kind, 2);
            if (unit.children[slot] != null && unit.children[slot].hasFlagBits(1048576)) {
                unit.children[slot] = null;
            }
            if (unit.children[slot] != null && (unit.children[slot].children[0] == null || unit.children[slot].children[0].uid != unit.uid)) {
                unit.children[slot] = null;
            }
            if (unit.children[slot] == null) {
                int markerState = 167;
                if (GameScreen.isZoomedIn()) {
                    if (selected) {
                        markerState = 164;
                    } else {
                        markerState = 167;
                    }
                }
                unit.computeBounds();
                Unit marker = obtainSprite(-3, getTargetX(unit), getTargetY(unit), markerState, 0, GameScreen.spriteSheets[5]);
                if (unit.hasTileFlag(13)) {
                    marker.setPosition(GameScreen.originX + unit.zoomedX(0), GameScreen.originY + unit.zoomedY(unit.bounds[1] + 10 - unit.posY));
                }
                if (unit.kind == 16 && unit.state == 10) {
                    marker.setPosition(GameScreen.originX + Screen.MARKER_OFFSET_X, GameScreen.originY + Screen.MARKER_OFFSET_Y);
                }
                marker.setState(markerState, 1);
                marker.children[0] = unit;
                if (isMirrored()) {
                    marker.setMirrored();
                }
                if (selected) {
                    marker.addAttribute(2);
                    marker.setHoldFlag();
                }
                unit.children[lookupSecondTable(unit.kind, 2)] = marker;
                if (!GameScreen.isZoomedIn()) {
                    marker.drawLayer = 400;
                }
            } else {
                if (selected) {
                    unit.children[slot].addAttribute(2);
                }
                if (kind != 54 || childrenReady) {
                    unit.children[slot].setHoldFlag();
                }
            }
        }

        // keep the previous hover
        if (previousHover != 0) {
            return;
        }

        hover = closestTarget;
    }

    final void updateState2() {
        final boolean selected = hasAttribute(2);

        removeAttribute(2);

        final Unit owner = children[0];
        switch (state) {
            case 0:
                if (selected && !hasAttribute(1 << 0)) {
                    if (GameScreen.isZoomedIn()) {
                        setState(164, 1);
                    } else if (owner.hasTileFlag(13)) {
                        setState(164, 1);
                    } else if(owner.kind != 1){
                        setState(164, 1);
                    }
                    addAttribute(1 << 0);
                } else if (!selected && hasAttribute(1 << 0)) {
                    setState(167, 1);
                    removeAttribute(1 << 0);
                }

                if (isLastFrame()) {
                    setCommand(1);
                }
                return;
            case 1:
                if (selected && !hasAttribute(1 << 0)) {
                    if (GameScreen.isZoomedIn()) {
                        setStateOnly(165);
                    } else if (owner.hasTileFlag(13)) {
                        setStateOnly(165);
                    } else if(owner.kind != 1) {
                        setStateOnly(165);
                    }
                    addAttribute(1 << 0);
                } else if (!selected && hasAttribute(1 << 0)) {
                    setStateOnly(165);
                    removeAttribute(1 << 0);
                }
                return;
            case 3: {
                final int curSpriteIndex = renderer().findFrame(sprite.animId, 0);
                final int spriteWidth = renderer().frameWidth(curSpriteIndex) >> 1;
                final int spriteHeight = renderer().frameHeight(curSpriteIndex) >> 1;

                if (keyRight || keyRightAlt) {
                    offsetX = 2560;
                }
                else if (keyLeft || keyLeftAlt) {
                    offsetX = -2560;
                }

                ActorLogic.move(this);

                //set velocity to 0
                clearSpeed();

                // keep the sprite inside the view bounds
                if (posX + spriteWidth > GameScreen.animFrames[2]) {
                    posX = GameScreen.animFrames[2] - spriteWidth - 1;
                }
                if (posX - spriteWidth < GameScreen.animFrames[0]) {
                    posX = GameScreen.animFrames[0] + spriteWidth + 1;
                }

                if (posY + spriteHeight > player.bounds[1]) {
                    posY = player.bounds[1] - spriteHeight - 1;
                }

                if (posY - spriteHeight < GameScreen.animFrames[1]) {
                    posY = GameScreen.animFrames[1] + spriteHeight + 1;
                }
                if (owner.children[5] == this){
                    setHoldFlag();
                }
            }
            return;
            case 2:
                if (isLastFrame()) {
                    setStateOnly(165);
                    state = 3;
                }
                setHoldFlag();
                return;
        }
    }

    final Unit createTargetMarker(Unit target, int x, int y) {
        if (target.kind == 2) {
            return null;
        }
        Unit marker = null;
        if (stats[8] == 9) {
            if (target.hasTileFlag(2)) {
                if (target.kind == 11 && target.params[6] == 4) {
                    return null;
                }
                int slot = lookupSecondTable(target.kind, 2) + 1;
                marker = target.children[slot];
            }
        } else if (target.kind == 71) {
            marker = obtainSprite(-4, x, y, 33, 0, GameScreen.spriteSheets[26]);
            marker.changeState(33, 0, 0);
            marker.drawLayer = 401;
        }
        if (target.hasTileFlag(2)) {
            int slot = lookupSecondTable(target.kind, 2) + 1;
            target.children[slot] = marker;
        }
        return marker;
    }

    private int findBestHeading(int startSag) {
        if (hover == null) {
            return startSag;
        }
        int sagERR0 = Integer.MAX_VALUE;
        int best = startSag;
        // the upper limit follows the best index found so far
        for (int i = Math.max(54, startSag - 1); i <= Math.min(59, best + 1); i++) {
            final int[] frameRect = player.frameBounds(
                    scratchBounds, i + 47 - 60, 0, 0);
            int angle = angleBetween(
                    (frameRect[0] + frameRect[2]) >> 1, (frameRect[1] + frameRect[3]) >> 1, getTargetX(hover),
                    getTargetY(hover));
            int sag = (60 - i) * ((15 * Trig.angleUnits) / 360);
            if (isMirrored()) {
                sag = Trig.halfTurn - sag;
                if (angle > Trig.threeQuarterTurn) {
                    angle = Trig.halfTurn;
                }
            } else if (angle > Trig.halfTurn) {
                angle = 0;
            }
            final int tempERR = Math.abs(angle - sag);
            if (tempERR < sagERR0) {
                sagERR0 = tempERR;
                best = i;
            }
        }
        return best;
    }

    static int calcGridOffset(int[] bounds, int angle, int r, int coord, int size) {
        int r2 = -r;

        if (bounds == null) {
            if (Unit.direction < 0) {
                r2 = -r2;
            }
        }
        else if (Unit.direction < 0 && rectsOverlap(bounds, Unit.mirrorMask)) {
            r2 = -r2;
        }

        boolean negative = false;
        if (r2 < 0) {
            r2 = -r2;
            negative = true;
        }
        int rr = 0;
        if (angle != 0) {
            if (r2 > 0) {
                rr = ActorLogic.angleLookup(angle, r2);
            }
        } else {
            rr = r2 >= 0 ? Trig.quarterTurn : Trig.threeQuarterTurn;
        }
        if (rr >= Trig.quarterTurn + size) {
            rr = Trig.halfTurn - rr;
        }
        int ret = (rr + (rr > 0 ? (size >> 1) : (-size >> 1))) / size;
        if (ret == (Trig.quarterTurn / size) + 1) {
            ret = Trig.quarterTurn / size;
        }
        if (negative) {
            ret = -ret;
        }
        return coord + ret;
    }

    private static int calcWrappedOffset(int angle, int rr, int edge, int size, boolean flag) {
        rr = -rr;
        if (direction < 0) {
            rr = -rr;
        }
        int heading = ActorLogic.angleLookup(angle, rr);
        if (angle == 0) {
            heading = rr >= 0 ? Trig.quarterTurn : Trig.threeQuarterTurn;
        }
        if (flag) {
            if ((heading >= Trig.quarterTurn + (size >> 1)) & (heading < Trig.threeQuarterTurn - (size >> 1))) {
                flag = false;
            }
        } else if (!((heading > Trig.quarterTurn - (size >> 1)) & (heading <= Trig.threeQuarterTurn + (size >> 1)))) {
            flag = true;
        }
        if (flag) {
            if (heading > Trig.quarterTurn) {
                heading -= Trig.fullTurn;
            }
            return edge
                    + ((heading + (heading > 0 ? (size >> 1) : (-size >> 1))) / size);
        }
        heading -= Trig.halfTurn;
        return edge - ((heading + (heading > 0 ? (size >> 1) : (-size >> 1))) / size);
    }

    private static int wrapCoordinate(int angle, int edge, int size) {
        if (angle < 0) {
            angle += Trig.fullTurn;
        }
        final boolean r = angle > Trig.halfTurn;
        if (r) {
            angle = Trig.fullTurn - angle;
        }
        if (angle > Trig.quarterTurn) {
            angle = Trig.halfTurn - angle;
        }
        int ret = (angle + (angle > 0 ? (size >> 1) : (-size >> 1))) / size;
        if (r) {
            ret = -ret;
        }
        return edge + ret;
    }

    public boolean dirty2 = false;

    private void drawUnitOverlay() {
        sprite.filter.setLevel(stats[32]);
        Unit focus;
        if (GameScreen.levelCounts[GameScreen.stage] != 2 && ((focus = getFocus()) == null || focus.kind != 13)) {
            final Unit self = this;
            final int spriteIndex = player.sprite.animId;
            // Draw the ground shadow below the unit
            if (((spriteIndex < 170) || (spriteIndex > 199)) &&
                    (spriteIndex != 420) &&
                    !player.hasAttribute(1024) && (player.state != 6)
                    && (player.state != 302)
                    && (player.state != 304) &&
                    (player.flags2 != 393216) &&
                    (player.flags2 != 1114112) && (direction >= 0)
                    && ((self.stats[28] <= 0) || (self.stats[28] == 100))) {
                int x = self.posX;
                int shadowColor = 1509949440;
                int groundY = ((self.bounds[3] + 1) / 20) * 20;
                boolean hidden = false;
                if (self.isNearTarget() && (self.flags2 != 131072)
                        && (self.flags2 != 196608) && (direction >= 0)) {
                    groundY = self.posY;
                } else if (self.stats[16] == -86065491) {
                    while (cellOf(x, groundY) < 12) {
                        groundY += 20;
                        if (!ActorLogic.isBetween(groundY, GameScreen.animFrames[1],
                                GameScreen.animFrames[3])
                                && (GameScreen.stage < 6)) {
                            hidden = true;
                            break;
                        }
                    }
                    final int tbId = cellOf(x, groundY);
                    if ((tbId >= 12) && (tbId <= 17)) {
                        final int[] tmp = scratchBounds;
                        tmp[0] = (x / 20) * 20;
                        tmp[1] = groundY - 1;
                        tmp[2] = tmp[0] + 20;
                        tmp[3] = groundY + 20;
                        final int[] ret = ActorLogic.resolveTableValue(tbId, x, groundY, x, groundY
                                + 20, tmp);
                        if (ret != null) {
                            groundY = ret[1];
                        }
                    }
                } else {
                    groundY = self.stats[16] + 4;
                    self.stats[16] = -86065491;
                }
                if (self.initDone) {
                    hidden = true;
                    self.initDone = false;
                }
                if ((!hidden)
                        && (player.state != 38) && (player.state != 39)
                        && (spriteIndex != 395) && (spriteIndex != 138)
                        && (spriteIndex != 99)) {
                    Trig.graphics.setColor(shadowColor);
                    int drawX = x;
                    int drawY = groundY;
                    if ((GameScreen.stage == 6) && GameScreen.gameLoaded) {
                        drawX = self.posX;
                        drawY = self.posY;
                    }
                    Trig.fillRect(
                            drawX - Animation.viewTable[1][13] - 20,
                            drawY - Animation.viewY() - 5, 40, 10);
                }
            }
        }
        sprite.filter.setEnabled(true);
        sprite.flashMode = 0;
        int comparedValue = stats[20];
        if (comparedValue > 0) {
            sprite.filter.setEnabled(true);
            sprite.flashMode = comparedValue & 0x1;
            stats[20]--;
        }

        switch (state) {
            case 19:
                if (finished(64) && ((frame & 0x1) == 0)) {
                    sprite.flashMode = 2;
                }
                break;
        }

        int biasX, rectY;
        final int attrFlags = this.attrFlags;
        if (0 != (attrFlags & 0x20000000) && (flags2 == 131072) && (stats[4] != -86065491)) {
            if (GameScreen.isZoomedIn()) {
                biasX = posX - GameScreen.posX;
                rectY = posY - GameScreen.posY;
            } else {
                biasX = posX - Animation.viewTable[1][13];
                rectY = posY - Animation.viewY();
            }
            if (sprite.flashMode != -1) {
                final int ts = renderer().getPalette();
                renderer().setPalette(sprite.flashMode);
                renderer().paintFrame(Trig.graphics, stats[4], GameScreen.frameCounter & 1,
                        biasX, rectY, sprite.transform);
                renderer().setPalette(ts);
            } else {
                renderer().paintFrame(Trig.graphics, stats[4], GameScreen.frameCounter & 1,
                        biasX, rectY, sprite.transform);
            }
            removeAttribute(536870912);
        }

        if (Unit.queuedCommand && (getHealth() > 0) && (flags2 == 65536)) {
            if (state == 0) {
                Unit.queuedCommand = false;
                removeAttribute(268435456);
            } else if (sprite.animId != 19) {
                setState(19, 0);
                if ((attrFlags & 0x10000000) == 0) {
                    offsetX = (isMirrored() ? -Screen.KNOCKBACK_SPEED
                            : Screen.KNOCKBACK_SPEED);
                }
                Unit.queuedCommand = false;
            }
        }

        if ((attrFlags & 0x10000000) != 0 && !Unit.queuedCommand) {
            if (state == 4) {
                drawFrame(115);
            } else if (state == 200) {
                drawFrame(155 - sprite.animId);
            } else if (state == 0) {
                drawFrame(154 - sprite.animId);
            } else {
                drawFrame(0);
            }

            removeAttribute(268435456);
        } else {
            biasX = posX - Animation.viewTable[1][13];
            rectY = posY - Animation.viewY();
            if (dirty2) {
                drawFrame(0);
            } else {
                sprite.x = biasX;
                sprite.y = rectY;
                if (0 != (attrFlags & 0x400)) {
                    final int x1 = Screen.WIDTH;
                    final int y1 = rectY;
                    Trig.setClip(Trig.graphics, 0, 0, x1, y1, true);
                }
                if ((attrFlags & 0x20000000) != 0 && (state == 1)) {
                    drawFrame(stats[3] - sprite.animId);
                    removeAttribute(536870912);
                } else if (GameScreen.holdTicks > 0) {
                    drawFrame(60 - sprite.animId);
                } else {
                    drawFrame(0);
                }

                if (GameScreen.isStageTypeTwo() && GameScreen.frameCounter % 3 == 0) {
                    if (sprite.animId == 254) {
                        spawnUnit(0, 256, 254, sprite.frameIndex, 0);
                    } else if (sprite.animId == 47) {
                        attackAt(0, sprite.animId);
                    }
                }

                if (GameScreen.activeAction > 0) {
                    if (sprite.animId == 47
                            || sprite.animId == 86
                            || sprite.animId == 457) {
                        attackAt(0, sprite.animId);
                    }
                }
                if (GameScreen.holdTicks > 0 && allowMove2) {
                    spawnUnit(0, 47, 47, 0, 0);
                }
                if (0 != (attrFlags & 0x400)) {
                    int x1 = Screen.WIDTH;
                    int y1 = Screen.HEIGHT;
                    Trig.setClip(Trig.graphics, 0, 0, x1, y1, true);
                    drawSprite(10, 11, Animation.viewTable[1][13]
                            + Screen.WIDTH - delayAccum, posY, 0, -1);
                }
                if (0 != (attrFlags & 0x800)) {
                    drawSprite(8, 2, posX, posY, sprite.transform, -1);
                    removeAttribute(2048);
                }
            }
        }

        switch (flags2) {
            case 589824: {
                final Unit linked = (flags2 == 589824) ? children[1] : children[3];
                final Animation sprite2 = linked.sprite;
                biasX = linked.posX - Animation.viewTable[1][13];
                rectY = linked.posY - Animation.viewY();
                sprite2.x = biasX;
                sprite2.y = rectY;
                linked.sprite.advance();
                if (GameScreen.screenId == 19) {
                    syncSprite(linked);
                }
                break;
            }
        }

        if (hasPendingWait) {
            switch (delay) {
                case 0:
                    GameScreen.startWithTarget(32);
                    break;
                case 1:
                    GameScreen.startWithTarget(GameScreen.actionPairs[6]);
                    break;
                case 2:
                    GameScreen.startWithTarget(GameScreen.actionPairs[8]);
                    break;
            }
        }

        sprite.filter.setLevel(-1);
    }

    private boolean handleCommandKeys() {
        if (hasAttribute(1024) || hasAttribute(268435456)) {
            return false;
        }

        if (!allowBuild && !allowReverse) {
            return false;
        }

        if (allowBuild) {
            addState(1);
        }
        if (allowReverse) {
            removeState(1);
        }
        setCommand(10);
        return true;
    }

    public static boolean isTargetingActive() {
        return checkTargetingState(false);
    }

    private static boolean waitingForTarget;

    public static boolean checkTargetingState(boolean processEnd) {
        if (hover == null) {
            waitingForTarget = false;
            return false;
        }

        if (hover != null) {
            if (!hover.hasFlagBits(1024)) {
                waitingForTarget = false;
                player.stats[51] = -1;
                if (player.state == 0x1b) {
                    player.setCommand(4);
                }
                return false;
            }
        }

        if (processEnd) {
            waitingForTarget = false;
            if (hover != null) {
                if (hover.hasTileFlag(13) || hover.hasFlagBits(1024)) {
                    waitingForTarget = true;
                }
            }
            if (player.stats[51] > 0) {
                for (int i = 0; i < unitCount; i++) {
                    final Unit unit = neutralUnits[i];
                    if (unit.kind == 54) {
                        if (ActorLogic.isBusy(unit)) {
                            waitingForTarget = true;
                        }
                    }
                }
            }
            // keep the targeting state alive for 30 more calls
            if (!waitingForTarget) {
                if (player.stats[51] > 0) {
                    player.stats[51]--;
                }
            } else {
                player.stats[51] = 30;
            }
        }
        if (player.stats[51] > 0) {
            return true;
        }
        return waitingForTarget;
    }

    public boolean childrenReady = false;
}
