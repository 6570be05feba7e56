final class Unit implements Updatable, Screen, Collidable
{
    static int cCount;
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
    public static boolean showPaths;
    public static boolean attackMode;
    public static boolean buildMode;
    public static boolean alertHeld;
    public static boolean autoPlay;
    public static boolean autoSave;
    int targetX;
    int lastY;
    int ageTicks;
    int kind;
    int groupId;
    int posX;
    int posY;
    int timer;
    int offsetX;
    int offsetY;
    int flags;
    int attrFlags;
    int[] stats;
    int[] params = null;
    Unit[] children = null;
    int[] bounds;
    int flags2;
    int state;
    public int animIndex;
    public int frame;
    public int stateTimer;
    AnimationState animation;
    public boolean marked = false;
    static Unit[][] actorGrid = new Unit[18][];
    static int[] buffer2 = new int[4];
    static int[] grid = new int[2];
    static int[] valueTable = new int[297];
    static int frameCounter2;
    static boolean fired;
    static boolean alive;
    static boolean hidden;
    static int lives;
    static int tickCounter;
    static boolean alertOn;
    static int alarm;
    static int delay;
    static int direction;
    static boolean bonusTimer;
    static boolean orderAvailable;
    static int seed;
    public static byte[] buffer;
    public static boolean minigameWon;

    // Writes the current game state into the save buffers once this unit's save trigger fires.
    final boolean writeSave(int event)
    {
        switch (event) {
            case -2:
            case -1:
                return true;
            default:
                {
                    if (hasFlagBits(1048576)) {
                        return true;
                    }
                    if (event != 0) {
                        return true;
                    }
                    switch (params[3]) {
                        case 5:
                            if (!rectsOverlap(GameScreen.ownerBounds, bounds)) {
                                return true;
                            }
                            break;
                        default:
                            if (!rectsOverlap(bounds, GameScreen.player.bounds)) {
                                return true;
                            }
                            break;
                    }

                    GameScreen.playTicks = 16;
                    Trig.writeShort(buffer, 0, (short)groupId);
                    Trig.writeShort(buffer, 2, GameScreen.cameraAngle);
                    Trig.writeShort(buffer, 10, (short)params[7]);
                    Trig.writeShort(buffer, 12, (short)(GameScreen.player.hasFlagBits(1) ? 1 : 0));
                    Trig.writeShort(buffer, 33, (short)GameScreen.frameCounter);
                    if (!GameScreen.hasDeathSound())
                    {
                        Trig.writeShort(buffer, 4, (short)GameScreen.player.posX);
                        Trig.writeShort(buffer, 6, (short)GameScreen.player.posY);
                        Trig.writeShort(buffer, 8, (short)GameScreen.player.timer);
                    }

                    triggerEvent();
                    GameScreen.sendKey(15);
                    GameScreen.clearSpriteBuffer();
                    GameScreen.saveState();
                    player.stats[55] = minigameWon ? 1 : 0;
                    player.stats[47] = player.getDelay();
                    for (int i = 0; i < 63; i++)
                        Trig.writeInt(GameScreen.tileData2, 0 + (i << 2), player.stats[i]);

                    for (int i = 0; i < unitCount; i++) {
                        if (neutralUnits[i].kind == 32)
                        {
                            short count = Trig.readShort(GameScreen.tileData2, 52);
                            Trig.writeInt(GameScreen.tileData2, 52, count + 1);
                        }
                    }

                    Trig.writeInt(GameScreen.tileData2, 252, player.flags);
                    Trig.writeInt(GameScreen.tileData2, 256, player.attrFlags);
                    Trig.writeInt(GameScreen.tileData2, 260, seed);
                    Trig.writeInt(GameScreen.tileData2, 268, GameScreen.bestScore);
                    Trig.writeShort(GameScreen.tileData2, 272, (short)GameScreen.elapsed);
                    Trig.writeByte(GameScreen.tileData2, 274, (byte)GameScreen.bonus);
                    Trig.writeShort(GameScreen.tileData2, 275, (short)(GameScreen.currentMap == null ? -1 : GameScreen.currentMap.groupId));
                    Trig.writeByte(GameScreen.tileData2, 277, (byte)GameScreen.frameCounter2);
                    Trig.writeByte(GameScreen.tileData2, 278, (byte)(player.flags2 >> 16));
                    GameScreen.actorValues = new short[GameScreen.animSpeed];
                    GameScreen.actorFlags = new byte[GameScreen.animSpeed];
                    int slot = 0;
                    for (int index = 0; index < cCount; index++)
                    {
                        Unit u;
                        if ((u = playerUnits[index]).isActive())
                        {
                            GameScreen.actorValues[slot] = (short)u.groupId;
                            GameScreen.actorFlags[slot++] = (byte)(index + GameScreen.animPhase);
                            GameScreen.writeSpriteState(u);
                        }
                    }

                    GameScreen.clearPacketBuffer();

                    for (int index = 0; index < pendingCount; index++)
                    {
                        Unit u;
                        if ((u = projectiles[index]).isActive()) {
                            GameScreen.writePacket(u);
                        }
                    }

                    GameScreen.active = true;
                    GameScreen.saveProgress();
                    if (GameScreen.tileData2 != null)
                        GameScreen.saveActors();

                    GameScreen.saveRecord();
                    GameScreen.fonts[45].drawText(GameScreen.getIndexValue(246), null);
                    GameScreen.messageY = -BitmapFont.ascent;
                    GameScreen.bestTime = 1800;
                    return true;
                }
        }
    }

    final boolean isActive() {
        if (groupId > 0 && (this != GameScreen.player || kind == 26) && !hasFlagBits(2097152)) {
            return true;
        }
        return false;
    }

    public final Unit linkedUnit() {
        int slot = 0 + resolveTableValue(kind, 3);
        return children[slot];
    }

    private void collideAll() {
        ActorLogic.linkNearbyTarget(this, true, true, true, 0);
    }

    // Separates this unit vertically from overlapping blockers of kind 11.
    private void pushBlockers(int blockerKind) {
        for (int i = 0; i < unitCount; i++) {
            Unit blocker;
            if ((blocker = neutralUnits[i]).kind == 11) {
                int[] ownBounds;
                int ownCenterY = centerY(ownBounds = this.bounds);
                int blockerCenterY = blocker.bounds[1] + blocker.bounds[3] >> 1;
                if (ownBounds[1] != ownBounds[3]) {
                    boolean overlapping;
                    int[] slide;
                    if (!(overlapping = rectsOverlap(ownBounds, blocker.bounds)) && Trig.version >= 82
                            && (slide = computeSlide(blocker)) != null) {
                        setY(slide[1]);
                        overlapping = true;
                    }
                    if (overlapping) {
                        int oldY = blocker.posY;
                        if (blockerCenterY > ownCenterY && (blocker.lastY == blocker.posY || blocker.lastY > ownBounds[1] + 1)
                                || blocker.ageTicks <= 0) {
                            if (blockerCenterY >= ownCenterY) {
                                if (GameScreen.getCellValue(
                                                blocker.bounds[0] / 20,
                                                (blocker.bounds[3] + (ownBounds[3] - blocker.bounds[1])) / 20)
                                        >= 12
                                        && offsetY > 0) {
                                    posY += blocker.bounds[3] - ownBounds[1];
                                } else {
                                    blocker.posY -= blocker.bounds[3] - ownBounds[1];
                                }
                            }
                        } else {
                            blocker.posY -= blocker.bounds[3] - ownBounds[1];
                        }

                        if (cellOf(blocker.posX, blocker.posY) >= 12) {
                            blocker.setY(oldY);
                        }

                        blocker.computeBounds();
                        computeBounds();
                    }
                }
            }
        }
    }

    final void updateMovement() {
        moveUnit(true);
    }

    final void moveUnit(boolean pushEither) {
        moveAndCollide(false, pushEither, bounds, false);
    }

    // Resolves horizontal overlap between the given rect and the player, moving one or the other.
    final void moveAndCollide(boolean pushSelf, boolean pushEither, int[] rect, boolean allowSlide) {
        if (player.isDisabled() && (kind == 11 || kind == 59)) {
            return;
        }

        int rectCenterX = centerX(rect);
        int playerCenterX = player.bounds[0] + player.bounds[2] >> 1;
        if (rect[0] != rect[2]) {
            boolean overlapping;
            int[] slide;
            if (!(overlapping = rectsOverlap(rect, player.bounds)) && allowSlide && Trig.version >= 82
                    && (slide = computeSlide(player)) != null) {
                setX(slide[0]);
                overlapping = true;
            }

            if (overlapping) {
                if (player.state == 6) {
                    player.posY = player.bounds[3] - 20;
                    player.applyStateFlags(65536, 0);
                    updateAll(true);
                }

                int oldX = player.posX;
                if (playerCenterX > rectCenterX && (player.targetX == player.posX || player.targetX > rect[0] + 1)
                        || player.anchorX <= 0) {
                    if (playerCenterX < rectCenterX && (player.targetX == player.posX || player.targetX < rect[2] - 1)
                            || player.anchorX >= 0) {
                        if (pushSelf) {
                            if (playerCenterX <= rectCenterX) {
                                posX += player.bounds[2] - rect[0];
                            } else {
                                posX -= rect[2] - player.bounds[0];
                            }
                        } else if (pushEither) {
                            if (playerCenterX <= rectCenterX) {
                                if (GameScreen.getCellValue(
                                                (player.bounds[0] - (player.bounds[2] - rect[0])) / 20,
                                                player.bounds[1] / 20)
                                        >= 12
                                        && offsetX < 0) {
                                    posX += player.bounds[2] - rect[0];
                                } else {
                                    player.posX -= player.bounds[2] - rect[0];
                                }
                            } else if (playerCenterX >= rectCenterX) {
                                if (GameScreen.getCellValue(
                                                (player.bounds[2] + (rect[2] - player.bounds[0])) / 20,
                                                player.bounds[1] / 20)
                                        >= 12
                                        && offsetX > 0) {
                                    posX -= rect[2] - player.bounds[0];
                                } else {
                                    player.posX += rect[2] - player.bounds[0];
                                }
                            }
                        }
                    } else {
                        player.posX += rect[2] - player.bounds[0] + 1;
                        if (GameScreen.getCellValue(
                                        (player.bounds[2] + (rect[2] - player.bounds[0])) / 20,
                                        player.bounds[1] / 20)
                                >= 12
                                && offsetX > 0) {
                            setX(targetX);
                        }
                    }
                } else {
                    player.posX -= player.bounds[2] - rect[0] + 1;
                    if (GameScreen.getCellValue(
                                    (player.bounds[0] - (player.bounds[2] - rect[0])) / 20,
                                    player.bounds[1] / 20)
                            >= 12
                            && offsetX < 0) {
                        setX(targetX);
                    }
                }

                if (cellOf(player.posX, player.posY) >= 12) {
                    if (player.posX > posX) {
                        player.posX = bounds[0] - (player.bounds[2] - player.bounds[0] >> 1) - 1;
                    } else {
                        player.posX = bounds[2] + (player.bounds[2] - player.bounds[0] >> 1) + 1;
                    }
                }

                if (cellOf(player.posX, player.posY) >= 12) {
                    player.setX(oldX);
                }

                player.computeBounds();
                computeBounds();
            }
        }
    }

    public final boolean handleAction(int event, int arg) {
        dispatch: switch (event) {
            case -2:
            case -1:
                this.children[0 + resolveTableValue(this.kind, 5)] = findUnit(this.params[6]);
                if (event == -2) {
                    this.children[0 + resolveTableValue(this.kind, 4)] = null;
                }
                if (this.hasAttribute(64)) {
                    this.addState(8388608);
                }
                this.setStateOnly(this.params[3]);
                if (this.params[10] > -1) {
                    this.children[0] = findUnit(this.params[10]);
                    this.children[0].addAttribute(67108864);
                }
                break;
            case 0:
                {
                    if (this.children[0] != null) {
                        this.children[0].setPosition(this.posX, this.posY);
                        this.children[0].clearSpeed();
                    }
                    switch (state) {
                        case 0:
                            {
                                this.clearSpeed();
                                if (!this.hasAttribute(1) && this.params[3] != 33) {
                                    switch (this.frame % 4) {
                                    case 0:
                                        this.offsetY = -256;
                                        break;
                                    case 1:
                                        this.offsetY = 0;
                                        break;
                                    case 2:
                                        this.offsetY = 256;
                                        break;
                                    case 3:
                                        this.offsetY = 0;
                                        break;
                                    default:
                                        break;
                                    }
                                }
                                ActorLogic.linkNearbyTarget(this, true, true, false, 0);
                                Unit rider;
                                if ((rider = this.children[0 + resolveTableValue(this.kind, 4)]) == player && (player
                                            .hasAttribute(4096) || rectsOverlap(rider.bounds, this.bounds) && rider.state != 6)) {
                                    player.removeAttribute(4096);
                                    rider.setY(rider.posY - rider.bounds[3] + this.bounds[1] + 3);
                                }

                                if (this.hasAttribute(64)) {
                                    if (this.hasAttribute(128)) {
                                        break;
                                    }
                                    this.changeMode(8);
                                }

                                if (rider == player && !this.hasAttribute(32)) {
                                    this.changeMode(1);
                                }

                                if (this.hasAttribute(16) && rider != player) {
                                    this.removeAttribute(32);
                                    this.changeMode(6);
                                }

                                if (this.hasAttribute(2)) {
                                    this.removeAttribute(32);
                                    this.changeMode(7);
                                    GameScreen.sendKey(22);
                                }

                                pushBlockers(11);
                                break;
                            }
                        case 1:
                            {
                                if (this.children[0 + resolveTableValue(this.kind, 5)] != null) {
                                    if (this.children[0 + resolveTableValue(this.kind, 4)] == player) {
                                        if (this.hasAttribute(1)) {
                                            if (Math.abs(this.posY - this.children[0 + resolveTableValue(this.kind, 5)].posY) < 5) {
                                                this.addAttribute(32);
                                                this.changeMode(0);
                                            }
                                        } else if (Math.abs(this.posX - this.children[0 + resolveTableValue(this.kind, 5)].posX) < 5) {
                                            this.addAttribute(32);
                                            this.changeMode(0);
                                        }
                                        advanceToward(true, true);
                                    } else if (this.children[0 + resolveTableValue(this.kind, 4)] != player) {
                                        this.changeMode(6);
                                    }
                                }

                                if (!this.hasAttribute(4)) {
                                    ActorLogic.updateHorizontalMotion(this, true);
                                }

                                if (!this.hasAttribute(1) && this.params[3] != 33) {
                                    switch (this.frame % 4) {
                                    case 0:
                                        this.offsetY = -256;
                                        break;
                                    case 1:
                                        this.offsetY = 0;
                                        break;
                                    case 2:
                                        this.offsetY = 256;
                                        break;
                                    case 3:
                                        this.offsetY = 0;
                                        break;
                                    default:
                                        break;
                                    }
                                }
                                ActorLogic.linkNearbyTarget(this, true, true, false, 0);
                                Unit rider;
                                if ((rider = this.children[0 + resolveTableValue(this.kind, 4)]) == player) {
                                    if (player.hasAttribute(4096) || rectsOverlap(rider.bounds, this.bounds)
                                            && rider.state != 6) {
                                        player.removeAttribute(4096);
                                        rider.setY(rider.posY - rider.bounds[3] + this.bounds[1] + 3);
                                    }

                                    if (this.params[8] > 0) {
                                        this.changeMode(2);
                                    }
                                }

                                pushBlockers(11);
                                break;
                            }
                        case 2:
                            {
                                if (this.stateTimer > this.params[8]) {
                                    this.changeMode(3);
                                }

                                if (this.children[0 + resolveTableValue(this.kind, 5)] != null) {
                                    if (this.children[0 + resolveTableValue(this.kind, 4)] == player) {
                                        if (this.hasAttribute(1)) {
                                            if (Math.abs(this.posY - this.children[0 + resolveTableValue(this.kind, 5)].posY) < 5) {
                                                this.addAttribute(32);
                                                this.changeMode(0);
                                            }
                                        } else if (Math.abs(this.posX - this.children[0 + resolveTableValue(this.kind, 5)].posX) < 5) {
                                            this.addAttribute(32);
                                            this.changeMode(0);
                                        }

                                        advanceToward(true, true);
                                    } else if (this.children[0 + resolveTableValue(this.kind, 4)] != player) {
                                        this.setStateOnly(7);
                                        this.changeMode(6);
                                    }
                                }

                                if (!this.hasAttribute(4)) {
                                    ActorLogic.updateHorizontalMotion(this, true);
                                }

                                if (!this.hasAttribute(1) && this.params[3] != 33) {
                                    switch (this.frame % 4) {
                                    case 0:
                                        this.offsetY = -256;
                                        break;
                                    case 1:
                                        this.offsetY = 0;
                                        break;
                                    case 2:
                                        this.offsetY = 256;
                                        break;
                                    case 3:
                                        this.offsetY = 0;
                                        break;
                                    default:
                                        break;
                                    }
                                }
                                ActorLogic.linkNearbyTarget(this, true, true, false, 0);
                                Unit rider;
                                if ((rider = this.children[0 + resolveTableValue(this.kind, 4)]) == player
                                        && (player.hasAttribute(4096) || rectsOverlap(rider.bounds, this.bounds)
                                                && rider.state != 6)) {
                                    player.removeAttribute(4096);
                                    rider.setY(rider.posY - rider.bounds[3] + this.bounds[1] + 3);
                                }

                                pushBlockers(11);
                                break;
                            }
                        case 3:
                            ActorLogic.linkNearbyTarget(this, true, true, false, 0);
                            if (this.children[0 + resolveTableValue(this.kind, 4)] == player) {
                                this.children[0 + resolveTableValue(this.kind, 4)] = null;
                                player.children[0 + resolveTableValue(player.kind, 3)] = null;
                            }

                            this.children[0] = null;
                            if (this.isLastFrame()) {
                                this.changeMode(3);
                            }

                            if (this.params[12] > -1) {
                                Unit linked;
                                (linked = findUnit(this.params[12])).addState(128);
                                if (linked.offsetY != 0) {
                                    linked.posY += linked.offsetY >> 8;
                                    linked.offsetY = 0;
                                }
                            }

                            ActorLogic.releaseSlots(this);
                            break;
                        case 4:
                            if (this.frame > 40 && this.groupId != 3862) {
                                this.changeMode(9);
                            }
                            break;
                        case 5:
                            ActorLogic.releaseSlots(this);
                            break;
                        case 6:
                            {
                                ActorLogic.linkNearbyTarget(this, true, true, false, 0);
                                Unit rider;
                                if ((rider = this.children[0 + resolveTableValue(this.kind, 4)]) == player) {
                                    if (player.hasAttribute(4096) || rectsOverlap(rider.bounds, this.bounds)
                                            && rider.state != 6) {
                                        player.removeAttribute(4096);
                                        rider.setY(rider.posY - rider.bounds[3] + this.bounds[1] + 3);
                                    }

                                    if (this.params[8] > 0) {
                                        this.changeMode(2);
                                    }
                                }

                                if (this.children[0 + resolveTableValue(this.kind, 4)] == player) {
                                    this.changeMode(1);
                                    GameScreen.sendKey(22);
                                }

                                if (this.children[0 + resolveTableValue(this.kind, 5)].groupId == this.params[6]) {
                                    advanceToward(true, true);
                                } else {
                                    if (this.hasAttribute(32)) {
                                        this.removeAttribute(32);
                                    }

                                    this.changeMode(0);
                                }

                                if (!this.hasAttribute(4)) {
                                    ActorLogic.updateHorizontalMotion(this, true);
                                }

                                pushBlockers(11);
                                break;
                            }
                        case 7:
                            {
                                ActorLogic.linkNearbyTarget(this, true, true, false, 0);
                                advanceToward(true, true);
                                break;
                            }
                        case 8:
                            {
                                // Orbit around the pivot unit, steering outward/inward by 95 degrees past the radius.
                                int pivotX = this.children[0 + resolveTableValue(this.kind, 5)].posX;
                                int pivotY = this.children[0 + resolveTableValue(this.kind, 5)].posY;
                                int selfX = this.posX;
                                int selfY = this.posY;
                                int radius = this.params[11];
                                int angle = angleBetween(pivotX, pivotY, selfX, selfY);
                                int dx = pivotX - selfX;
                                int dxSquared = 1;
                                for (int n = 0; n < 2; n++) {
                                    dxSquared *= dx;
                                }
                                int dy = pivotY - selfY;
                                int dySquared = 1;
                                for (int n = 0; n < 2; n++) {
                                    dySquared *= dy;
                                }
                                int distance = Trig.sqrt(dxSquared + dySquared);
                                int speed;
                                int velX = (speed = this.params[13]) * Trig.sine(angle + 90 * Trig.fullTurn / 360) >> 8;
                                int turned = angle + 90 * Trig.fullTurn / 360;
                                int velY = speed * Trig.sine(Trig.halfTurn - turned) >> 8;
                                if (this.params[7] != 0) {
                                    velX = speed * Trig.sine(angle + -90 * Trig.fullTurn / 360) >> 8;
                                    int turnedBack = angle + -90 * Trig.fullTurn / 360;
                                    velY = speed * Trig.sine(Trig.halfTurn - turnedBack) >> 8;
                                }
                                if (distance > radius) {
                                    if (this.params[7] != 0) {
                                        velX = speed * Trig.sine(angle + -95 * Trig.fullTurn / 360) >> 8;
                                        int turnedBack = angle + -95 * Trig.fullTurn / 360;
                                        velY = speed * Trig.sine(Trig.halfTurn - turnedBack) >> 8;
                                    } else {
                                        velX = speed * Trig.sine(angle + 95 * Trig.fullTurn / 360) >> 8;
                                        int turnedOut = angle + 95 * Trig.fullTurn / 360;
                                        velY = speed * Trig.sine(Trig.halfTurn - turnedOut) >> 8;
                                    }
                                }
                                this.setOffset(velX, velY);

                                if (this.params[10] >= 0 && this.children[0].isMovableFlag()) {
                                    moveUnit(true);
                                    if (rectsOverlap(player.bounds, this.bounds)) {
                                        player.clearSpeedX();
                                    }
                                } else {
                                    ActorLogic.linkNearbyTarget(this, true, true, false, 0);
                                }

                                Unit rider;
                                if ((rider = this.children[0 + resolveTableValue(this.kind, 4)]) == player) {
                                    if (player.hasAttribute(4096) || rectsOverlap(rider.bounds, this.bounds)
                                            && rider.state != 6) {
                                        player.removeAttribute(4096);
                                        rider.setY(rider.posY - rider.bounds[3] + this.bounds[1] + 3);
                                    }

                                    if (this.children[0] != null && rectsOverlap(this.children[0].bounds, player.bounds)
                                            && !this.children[0].hasFlagBits(1048576) && this.children[0].state != 114) {
                                        if (alarm > 0) {
                                            alarm = 0;
                                        } else {
                                            player.dispatchEvent(
                                                    1006,
                                                    Screen.effectIds[tickCounter],
                                                    ActorLogic.centerX(this.children[0]) > ActorLogic.centerX(player) ? -12800 : 12800,
                                                    -7680,
                                                    this.children[0]);
                                        }
                                    }
                                }

                                pushBlockers(11);
                                break;
                            }
                        case 9:
                            this.setX(this.params[1]);
                            this.setY(this.params[2]);
                            if (this.isLastFrame()) {
                                this.changeMode(0);
                                if (this.params[12] > -1) {
                                    findUnit(this.params[12]).removeState(128);
                                }
                            }
                            break;
                        case 10:
                            if (this.children[0 + resolveTableValue(this.kind, 4)] == player) {
                                this.children[0 + resolveTableValue(this.kind, 4)] = null;
                                player.children[0 + resolveTableValue(player.kind, 3)] = null;
                            }

                            if (this.isLastFrame()) {
                                this.triggerEvent();
                            }
                            break;
                        default:
                            if (!this.hasAttribute(1) && this.params[3] != 33) {
                                switch (this.frame % 4) {
                                case 0:
                                    this.offsetY = -256;
                                    break;
                                case 1:
                                    this.offsetY = 0;
                                    break;
                                case 2:
                                    this.offsetY = 256;
                                    break;
                                case 3:
                                    this.offsetY = 0;
                                    break;
                                default:
                                    break;
                                }
                            }
                            break;
                    }

                    if (this.params[12] > -1) {
                        Unit linked;
                        if (!(linked = findUnit(this.params[12])).hasFlagBits(128)) {
                            linked.setOffset(this.offsetX, this.offsetY);
                        }
                    }
                    break;
                }
            case 2:
                switch (state) {
                    case 0:
                        break;
                    case 1:
                        if (this.children[0 + resolveTableValue(this.kind, 5)] != null) {
                            this.children[0 + resolveTableValue(this.kind, 5)] = findUnit(this.children[0 + resolveTableValue(this.kind, 5)].params[6]);
                        }
                        break dispatch;
                    case 2:
                        this.setStateOnly(38);
                        break dispatch;
                    case 3:
                        if (this.params[3] == 32) {
                            this.spawn(4, true).offsetY = -3072;
                            Unit second;
                            (second = this.spawn(4, true)).offsetY = -3072;
                            second.offsetX = 3072;
                            second.setX(second.posX + 20);
                            Unit third;
                            (third = this.spawn(4, true)).offsetY = -3072;
                            third.offsetX = -3072;
                            third.setX(third.posX - 20);
                        } else {
                            this.spawn(4, true);
                        }
                        this.setState(4, 4);
                        break dispatch;
                    case 4:
                        this.offsetY = 0;
                        this.setStateOnly(5);
                        break dispatch;
                    case 5:
                        this.children[0 + resolveTableValue(this.kind, 4)] = null;
                        if (player.linkedUnit() == this) {
                            player.children[0 + resolveTableValue(player.kind, 3)] = null;
                        }
                        this.setState(4, 1);
                        this.addAttribute(1073741824);
                        break dispatch;
                    case 6:
                        this.removeState(67108864);
                        this.children[0 + resolveTableValue(this.kind, 5)] = findUnit(this.params[6]);
                        break dispatch;
                    case 7:
                        this.removeState(67108864);
                        this.addState(256);
                        this.children[0 + resolveTableValue(this.kind, 5)] = findUnit(this.children[0 + resolveTableValue(this.kind, 5)].params[6]);
                        break;
                    case 8:
                        {
                            this.removeState(67108864);
                            int pivotX = this.children[0 + resolveTableValue(this.kind, 5)].posX;
                            int pivotY = this.children[0 + resolveTableValue(this.kind, 5)].posY;
                            int selfX = this.posX;
                            int selfY = this.posY;
                            if (this.params[11] <= 0) {
                                this.params[11] = Math.abs(pivotX - selfX);
                            }
                            int radius = this.params[11];
                            int angle = angleBetween(pivotX, pivotY, selfX, selfY);
                            this.setPosition(pivotX + (radius * Trig.sine(angle) >> 8), pivotY + (radius * Trig.sine(Trig.halfTurn - angle) >> 8));
                            break dispatch;
                        }
                    case 9:
                        this.offsetY = 0;
                        this.setStateOnly(37);
                        break dispatch;
                    case 10:
                        this.setStateOnly(this.animation.stateId + 1);
                        break dispatch;
                    default:
                        break dispatch;
                }
                if (this.params[8] > 0) {
                    this.setStateOnly(this.params[3]);
                }
                this.removeState(67108864);
                this.children[0 + resolveTableValue(this.kind, 5)] = findUnit(this.params[6]);
                this.clearSpeed();
                break;
            case 3:
                if (arg == 32) {
                    ActorLogic.linkNearbyTarget(this, true, true, false, 0);
                }
                break;
            case 1017:
                if (ActorLogic.classify(this.kind, this.params) == 39 && this.state != 10) {
                    this.changeMode(10);
                }
                break;
            default:
                break;
        }

        return true;
    }
}
