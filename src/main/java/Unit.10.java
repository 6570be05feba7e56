final class Unit implements Updatable, Screen, LookupTables {
    static Unit[] unitPool;
    static int activeCount;
    static Unit[] activeUnits;
    static Unit[] nearbyUnits;
    static Unit[] freeUnits;
    static Unit player;
    static Unit cameraTarget;
    static int[] rectBuffer = new int[4];
    static boolean suspended = false;
    public static boolean upPressed;
    public static boolean downPressed;
    public static boolean showPaths;
    public static boolean attackMode;
    public static boolean autoAttack;
    public static boolean leftPressed;
    public static boolean rightPressed;
    public static boolean autoSave;
    public static boolean dodgeHeld;
    public static boolean rightHeld;
    public static boolean leftHeld;
    public static boolean allowBuild;
    public static boolean firePressed;
    public static boolean boostHeld;
    public static boolean cancelHeld;
    public static int frameCounter;
    int hitPoints;
    int fallTime;
    public boolean selected = false;
    int stamp = -86065491;
    int type;
    int id;
    int posX;
    int posY;
    int layer;
    int accelX;
    int accelY;
    int speedX;
    int speedY;
    int variant;
    int[] vars;
    int[] params = null;
    Unit[] links = null;
    int[] bounds;
    int mode;
    int state;
    public int markX;
    public int markY;
    public int markState;
    Animation animation;
    public boolean locked = false;
    static Unit[][] unitsByLayer = new Unit[18][];
    static int[] pointBuffer = new int[2];
    static int[] stateTable = new int[297];
    static int currentTile;
    static int leftFootTile;
    static int rightFootTile;
    static int tick;
    static boolean scrollLocked;
    public static boolean soundEnabled = true;
    public static boolean cameraFollow = false;
    static boolean loaded;
    static int spawnCount;
    static int gravity;
    public static boolean hardLanding;
    static boolean boostLeft;
    private boolean overSpeed = false;
    public static Unit confirmButton;
    private static Unit[] arrowButtons;
    private static Unit[] digitDisplays;
    private static Unit[] lockSlots;
    public static int[] slotIds;
    private static int[] secretCode;
    private static int[] enteredCode;
    private static int selectedSlot;
    private static int anchorId;
    public static int[] puzzleInfo;
    private static int attemptCount;
    private static int successScene;
    private static int failScene;
    private static int resultTimer;
    private static int puzzleMark;
    private static boolean codeCorrect;
    private static int helpScroll;
    public static boolean helpVisible;
    private static String helpText;
    private static boolean codeDistinct;
    public static int multiKills;
    public static boolean puzzleOver;
    public static boolean codeReady;

    private void limitSpeed() {
        if (!hasAbility(16) && !hasAbility(4096) && !overSpeed) {
            int limit = hasAbility(4) ? Screen.MAX_WALK_SPEED >> 1 : Screen.MAX_WALK_SPEED;
            if (speedX >= limit) {
                speedX = limit;
                setAcceleration(0, 0);
                return;
            }
            if (speedX <= -limit) {
                speedX = -limit;
                setAcceleration(0, 0);
            }
            return;
        }
        int maxSpeed = Screen.MAX_RUN_SPEED;
        if (hasAbility(4096) && (boostLeft && isFacingLeft() || !boostLeft && isFacingRight())) {
            maxSpeed = 1280;
        }
        if (speedX >= maxSpeed) {
            overSpeed = true;
            speedX = maxSpeed;
            setAcceleration(0, accelY);
        } else if (speedX <= -maxSpeed) {
            overSpeed = true;
            speedX = -maxSpeed;
            setAcceleration(0, accelY);
        }
        if (speedX <= (hasAbility(4) ? Screen.MAX_WALK_SPEED >> 1 : Screen.MAX_WALK_SPEED)
                && speedX >= -(hasAbility(4) ? Screen.MAX_WALK_SPEED >> 1 : Screen.MAX_WALK_SPEED)) {
            overSpeed = false;
        }
    }

    final void checkLanding() {
        if (!UnitQuery.isOnGround(this) && getPlatform() == null) {
            if (state == 212) {
                boolean right = isFacingRight() && rightHeld;
                boolean left = isFacingLeft() && leftHeld;
                if (!right && !left) {
                    setState(204);
                    setAcceleration(accelX, gravity);
                }
            }
            if (state == 206) {
                finishFall();
            }
            return;
        }
        if (rightFootTile >= 12 && rightFootTile <= 17 || leftFootTile >= 12 && leftFootTile <= 17 || Game.fallSafe
                || vars[17] <= Screen.HEIGHT - 20) {
            if (!Game.fallSafe && vars[17] > Screen.WIDTH / 2 && currentHealth() > 0) {
                hardLanding = true;
            }
            int groundY = gravity >= 0 ? bounds[3] : bounds[1];
            if (fallTime < 8640) {
                if (animation.id == 394) {
                    setState(207);
                } else {
                    setModeAndState(65536, 5);
                }
            } else if (animation.id == 394) {
                setState(207);
            } else {
                setModeAndState(65536, 5);
            }
            landOn(groundY, gravity >= 0 ? bounds[3] : bounds[1]);
            return;
        }
        takeDamage(-240);
        setModeAndState(458752, 701);
    }

    final void checkHeadroom() {
        int speedY = this.speedY;
        int currentGravity = gravity;
        if ((speedY >= 0 && currentGravity >= 0 || speedY <= 0 && currentGravity <= 0) && state == 201) {
            boolean right = isFacingRight() && rightHeld;
            boolean left = isFacingLeft() && leftHeld;
            if (hasProperty(64) && (right || left)) {
                setState(212);
                return;
            }
            setState(202);
            return;
        }
        // blocked above and on both sides: the unit is crushed
        if (currentTile == 24 || tileAt(posX, bounds[1] - 10) == 24) {
            int leftX = bounds[0] - 10 - 1;
            int rightX = bounds[2] + 10 + 1;
            boolean blockedLeft = tileAt(leftX, bounds[1] - 10) == 24 || tileAt(leftX, bounds[1]) == 24;
            boolean blockedRight = tileAt(rightX, bounds[1] - 10) == 24 || tileAt(rightX, bounds[1]) == 24;
            if (blockedLeft && blockedRight) {
                Game.playSound(17);
                player.setProperty(512);
                setModeAndState(393216, 600);
            }
        }
    }

    final void spawnDebris() {
        for (int i = 0; i < 8; i++) {
            Unit debris = spawn(-8, UnitQuery.centerX(this), UnitQuery.centerY(this), 5, 0, Game.sprites[10]);
            debris.vars[4] = -8;
            debris.vars[5] = 400;
            debris.vars[8] = 3;
            debris.setVelocity(Engine.randomRange(-20, 20) << 8, Engine.randomRange(-12, 12) << 8);
            debris.playAnimation(debris.animation.id, -1);
            debris.layer = 200;
        }
    }

    final boolean isAttacking() {
        if (state != 38 && state != 37 && state != 39 && state != 43 && state != 42) {
            return false;
        }
        return true;
    }

    public static void detachPlayerLink() {
        if (player.links[11] != null) {
            player.links[11].destroy();
            player.links[11] = null;
        }
    }

    public final void updatePuzzle() {
        if (mode != 65536) {
            mode = 65536;
            state = 0;
            stopMotion();
            UnitQuery.resetPhysics(this);
        }
        if (slotIds == null) {
            setControlMode(2);
            return;
        }
        if (secretCode == null) {
            // three distinct digits taken from the clock
            int first;
            int second;
            int third;
            do {
                first = (int) (System.currentTimeMillis() / 3L % 10L);
                second = (int) (System.currentTimeMillis() / 5L % 10L);
                third = (int) (System.currentTimeMillis() / 7L % 10L);
            } while (first == second || first == third || second == third);
            secretCode = new int[3];
            secretCode[0] = first;
            secretCode[1] = second;
            secretCode[2] = third;
        }
        if (lockSlots == null) {
            codeDistinct = false;
            if (puzzleInfo == null) {
                puzzleInfo = new int[3];
                for (int i = 0; i < activeCount; i++) {
                    if (activeUnits[i].id == anchorId) {
                        puzzleInfo[0] = UnitQuery.centerX(activeUnits[i]) - Game.cameraX;
                        puzzleInfo[1] = UnitQuery.centerY(activeUnits[i]) - Game.cameraY;
                        break;
                    }
                }
                if (Game.gameMode == 5) {
                    puzzleInfo[2] = 5;
                } else {
                    puzzleInfo[2] = 7;
                }
                attemptCount = 0;
            }
            player.setImage(93);
            lockSlots = new Unit[3];
            for (int i = 0; i < activeCount; i++) {
                if (activeUnits[i].id == slotIds[0]) {
                    lockSlots[0] = activeUnits[i];
                }
                if (activeUnits[i].id == slotIds[1]) {
                    lockSlots[1] = activeUnits[i];
                }
                if (activeUnits[i].id == slotIds[2]) {
                    lockSlots[2] = activeUnits[i];
                }
            }
            int x0 = UnitQuery.centerX(lockSlots[0]);
            int y0 = UnitQuery.centerY(lockSlots[0]);
            digitDisplays = new Unit[3];
            digitDisplays[0] = spawn(-16, x0, y0, 91, 0, Game.sprites[5]);
            digitDisplays[0].layer = 201;
            digitDisplays[0].setProperty(puzzleMark);
            int x1 = UnitQuery.centerX(lockSlots[1]);
            int y1 = UnitQuery.centerY(lockSlots[1]);
            digitDisplays[1] = spawn(-16, x1, y1, 91, 0, Game.sprites[5]);
            digitDisplays[1].layer = 201;
            digitDisplays[1].setProperty(puzzleMark);
            int x2 = UnitQuery.centerX(lockSlots[2]);
            int y2 = UnitQuery.centerY(lockSlots[2]);
            digitDisplays[2] = spawn(-16, x2, y2, 91, 0, Game.sprites[5]);
            digitDisplays[2].layer = 201;
            digitDisplays[2].setProperty(puzzleMark);
            arrowButtons = new Unit[4];
            arrowButtons[0] = spawn(-16, UnitQuery.centerX(lockSlots[0]), lockSlots[0].bounds[1] - 5, 109, 0, Game.sprites[5]);
            arrowButtons[0].layer = 201;
            arrowButtons[0].setProperty(puzzleMark);
            arrowButtons[1] = spawn(-16, UnitQuery.centerX(lockSlots[0]), lockSlots[0].bounds[3] + 5, 110, 0, Game.sprites[5]);
            arrowButtons[1].layer = 201;
            arrowButtons[1].setProperty(puzzleMark);
            arrowButtons[2] = spawn(-16, lockSlots[0].bounds[0] - 5, UnitQuery.centerY(lockSlots[0]), 0, 0, Game.sprites[5]);
            arrowButtons[2].layer = 201;
            arrowButtons[2].setProperty(puzzleMark);
            arrowButtons[3] = spawn(-16, lockSlots[2].bounds[2] + 5, UnitQuery.centerY(lockSlots[2]), 1, 0, Game.sprites[5]);
            arrowButtons[3].layer = 201;
            arrowButtons[3].setProperty(puzzleMark);
            confirmButton = spawn(-16, UnitQuery.centerX(player) + 3, player.bounds[1] - 40, 186, 0, Game.sprites[5]);
            confirmButton.layer = 201;
            confirmButton.addStatus(128);
        }
        arrowButtons[0].setImage(109);
        arrowButtons[1].setImage(110);
        arrowButtons[2].setImage(0);
        arrowButtons[3].setImage(1);
        if (codeDistinct) {
            codeReady = true;
        }
        int key = Engine.readKey();
        int step = 2;
        if (key == 19) {
            if (!helpVisible) {
                helpScroll = Game.layout[20][2][6];
                Game.playSound(49);
            } else {
                Game.playSound(46);
            }
            helpVisible = !helpVisible;
            if (helpVisible) {
                Game.openPanel(20);
                if (helpText == null) {
                    helpText = "";
                    for (int i = 0; i < LookupTables.HELP_TEXT_IDS.length; i++) {
                        String page = Game.getText(LookupTables.HELP_TEXT_IDS[i]);
                        helpText = new StringBuffer().append(helpText).append(i == 0 ? "" : "\n\n").append(page).toString();
                    }
                }
            }
        } else if (!Engine.isKeyDown(2) && !Engine.isKeyDown(14)) {
            if (Engine.isKeyDown(1) || Engine.isKeyDown(8)) {
                step = -8;
            }
        } else {
            step = 8;
        }
        if (helpVisible) {
            short[] lines = Game.sprites[45].wrapText(helpText, Game.layout[20][2][5] - 20, false);
            SpriteSheet font = Game.sprites[45];
            int lineCount = lines[0] + 1;
            int textHeight = lineCount * font.lineHeight() + (lineCount - 1) * font.lineSpacing();
            if (helpScroll > Game.layout[20][2][6]) {
                helpScroll = -textHeight + 1;
            } else if (helpScroll > -textHeight) {
                helpScroll -= step;
            } else {
                helpScroll = Game.layout[20][2][6];
            }
        }
        if (helpVisible) {
            return;
        }
        if (resultTimer > -1) {
            if (++resultTimer < 20) {
                return;
            }
            if (codeCorrect) {
                Game.startScene(successScene, false, false, true);
                setControlMode(2);
                releaseControl();
                clearPuzzle(true, false);
            } else {
                resultTimer = -1;
                puzzleInfo[2]--;
                attemptCount++;
                lockSlots[0].setImage(0);
                lockSlots[1].setImage(0);
                lockSlots[2].setImage(0);
                if (puzzleInfo[2] > 0) {
                    confirmButton.removeStatus(128);
                    arrowButtons[0].removeStatus(128);
                    arrowButtons[1].removeStatus(128);
                    arrowButtons[2].removeStatus(128);
                    arrowButtons[3].removeStatus(128);
                }
            }
            if (puzzleInfo != null && puzzleInfo[2] <= 0) {
                setControlMode(2);
                clearPuzzle(true, true);
                Game.startScene(failScene, false, false, true);
                if (Game.gameMode == 5) {
                    puzzleOver = true;
                    return;
                }
            }
        } else {
            if (upPressed || downPressed || leftPressed || rightPressed) {
                if (upPressed) {
                    arrowButtons[0].setImage(111);
                    enteredCode[selectedSlot]++;
                    if (enteredCode[selectedSlot] > 9) {
                        enteredCode[selectedSlot] = 0;
                    }
                    digitDisplays[selectedSlot].setImage(91 + enteredCode[selectedSlot]);
                } else if (downPressed) {
                    arrowButtons[1].setImage(112);
                    enteredCode[selectedSlot]--;
                    if (enteredCode[selectedSlot] < 0) {
                        enteredCode[selectedSlot] = 9;
                    }
                    digitDisplays[selectedSlot].setImage(91 + enteredCode[selectedSlot]);
                } else if (leftPressed) {
                    arrowButtons[2].setImage(113);
                    if (--selectedSlot < 0) {
                        selectedSlot = 2;
                    }
                    arrowButtons[0].setCenterX(UnitQuery.centerX(lockSlots[selectedSlot]));
                    arrowButtons[1].setCenterX(UnitQuery.centerX(lockSlots[selectedSlot]));
                } else if (rightPressed) {
                    arrowButtons[3].setImage(114);
                    if (++selectedSlot > 2) {
                        selectedSlot = 0;
                    }
                    arrowButtons[0].setCenterX(UnitQuery.centerX(lockSlots[selectedSlot]));
                    arrowButtons[1].setCenterX(UnitQuery.centerX(lockSlots[selectedSlot]));
                }
                // the code can only be confirmed when all three digits differ
                if (enteredCode[0] != enteredCode[1] && enteredCode[2] != enteredCode[1] && enteredCode[2] != enteredCode[0]) {
                    codeDistinct = true;
                    confirmButton.removeStatus(128);
                } else {
                    codeDistinct = false;
                    confirmButton.addStatus(128);
                }
                Game.playSound(48);
                return;
            }
            if (firePressed) {
                if (confirmButton.hasStatus(128)) {
                    return;
                }
                resultTimer = 0;
                codeCorrect = true;
                // per slot: 2 = right digit in place, 3 = digit elsewhere in the code, 1 = not in the code
                for (int i = 0; i < 3; i++) {
                    int otherA = i == 0 ? 1 : 0;
                    int otherB = i == 0 ? 2 : i == 1 ? 2 : 1;
                    if (enteredCode[i] == secretCode[i]) {
                        lockSlots[i].setImage(2);
                    } else if (enteredCode[i] != secretCode[otherA] && enteredCode[i] != secretCode[otherB]) {
                        lockSlots[i].setImage(1);
                        codeCorrect = false;
                    } else {
                        lockSlots[i].setImage(3);
                        codeCorrect = false;
                    }
                }
                Game.playSound(47);
                confirmButton.addStatus(128);
                arrowButtons[0].addStatus(128);
                arrowButtons[1].addStatus(128);
                arrowButtons[2].addStatus(128);
                arrowButtons[3].addStatus(128);
            }
        }
    }

    public static void resetPuzzle() {
        clearPuzzle(true, false);
    }

    private static void clearPuzzle(boolean closing, boolean keepCode) {
        enteredCode[0] = 0;
        enteredCode[1] = 0;
        enteredCode[2] = 0;
        selectedSlot = 0;
        resultTimer = -1;
        codeCorrect = false;
        for (int i = 0; i < activeCount; i++) {
            if (activeUnits[i].type == -16 && activeUnits[i].hasProperty(puzzleMark)) {
                activeUnits[i].destroy();
            }
        }
        if (arrowButtons != null) {
            for (int i = 0; i < arrowButtons.length; i++) {
                arrowButtons[i].destroy();
            }
        }
        if (lockSlots != null) {
            for (int i = 0; i < lockSlots.length; i++) {
                lockSlots[i].setImage(0);
                digitDisplays[i].destroy();
            }
        }
        if (confirmButton != null) {
            confirmButton.destroy();
        }
        arrowButtons = null;
        lockSlots = null;
        digitDisplays = null;
        slotIds = null;
        if (!keepCode) {
            secretCode = null;
        }
        puzzleInfo = null;
        player.setImage(0);
        player.setControlMode(2);
    }

    public static void drawHelp() {
        Game.drawPanel(20);
        if (helpText != null) {
            short left = Game.layout[20][2][2];
            short top = Game.layout[20][2][3];
            short width = Game.layout[20][2][5];
            short height = Game.layout[20][2][6];
            Engine.setClip(Engine.graphics, left, top, width, height, true);
            Game.drawText(helpText, 20, 2, 0, helpScroll);
            int screenWidth = Screen.WIDTH;
            int screenHeight = Screen.HEIGHT;
            Engine.setClip(Engine.graphics, 0, 0, screenWidth, screenHeight, true);
        }
    }

    final boolean isPassive() {
        if (UnitQuery.isEnemy(this) && isDead()) {
            return true;
        }
        switch (type) {
            case -16:
            case -14:
            case -2:
            case 6:
            case 13:
            case 22:
                return true;
            case -5:
                if (-10 == id) {
                    return true;
                }
                return false;
            default:
                if (type == -10 && (state == 1 || state == 4)) {
                    return true;
                }
                return false;
        }
    }

    public final void triggerEffect(int effect, int x, int y) {
        switch (effect) {
            case 1:
                {
                    Unit blast = spawn(-13, x, y, 0, player.variant & 7, Game.sprites[24]);
                    blast.playAnimation(blast.animation.id, 1);
                    blast.layer = player.layer + 10;
                    blast.vars = new int[14];
                    blast.vars[13] = effect;
                    blast.addStatus(262144);
                    if (player.isFacingRight()) {
                        blast.faceRight();
                    }
                    int[] area = prepareRect(rectBuffer);
                    area[0] = posX - 75;
                    area[1] = posY - 37;
                    area[2] = posX + 75;
                    area[3] = posY + 37;
                    break;
                }
            case 2:
                if (!player.hasStatus(33554432)) {
                    player.addStatus(33554432);
                    Game.statusChanged = true;
                    Game.statusTimer = 0;
                    break;
                }
                player.removeStatus(33554432);
                Game.statusChanged = true;
                Game.statusTimer = 0;
                break;
            default:
                break;
        }
        vars[48] = -1;
    }

    final boolean handleBlast(int event) {
        switch (event) {
            case 0:
                switch (vars[13]) {
                    case 1:
                        {
                            int knockouts = 0;
                            if (!isAnimating()) {
                                startAnimation();
                            }
                            for (int i = 0; i < nearbyUnits.length; i++) {
                                Unit target = nearbyUnits[i];
                                boolean hittable;
                                if (target != null && !target.hasStatus(16777216)) {
                                    if (target.type != 2 && target.type != 7) {
                                        switch (player.vars[48]) {
                                            case 1:
                                                hittable = UnitQuery.isEligibleTarget(target) && target.isDead();
                                                break;
                                            default:
                                                hittable = true;
                                                break;
                                        }
                                    } else {
                                        hittable = true;
                                    }
                                } else {
                                    hittable = false;
                                }
                                if (hittable && overlaps(bounds, target.bounds)) {
                                    if (target.type == 2) {
                                        target.receiveEvent(1037, 1500, 0, 0, this);
                                    } else if (target.type == 16) {
                                        if (target.state != 116) {
                                            target.receiveEvent(1006, 1500, 0, 0, this);
                                        }
                                    } else {
                                        target.receiveEvent(1002, 1500, 0, 0, this);
                                    }
                                    if (UnitQuery.isEnemy(target) && target.currentHealth() <= 0 && !target.isDead()) {
                                        knockouts++;
                                    }
                                }
                            }
                            if (knockouts >= 3) {
                                multiKills++;
                            }
                            return true;
                        }
                    default:
                        return true;
                }
            default:
                break;
        }
        return true;
    }

    final boolean handleDoor(int event) {
        if (event != -1 && event != -2) {
            if (event == 2) {
                return true;
            }
            if (event == 0 && player.mode != 458752) {
                Unit controlled = Game.controlledUnit;
                Unit target = links[0];
                Unit partner = links[1];
                switch (this.state) {
                    case 0:
                        if (!hasProperty(16) && target != null && (!controlled.hasStatus(33554432) || !hasProperty(1))) {
                            if (overlaps(controlled.bounds, bounds) && hasProperty(2) && vars[0]-- > 0) {
                                return true;
                            }
                            if (params[9] != -1 && overlaps(Game.controlledUnit.bounds, bounds) && controlled.state != 54
                                    && controlled.state != 10 && controlled.state != 11 && controlled.state != 53) {
                                boolean targetLeft = target.isFacingLeft();
                                int exitX = targetLeft ? target.bounds[2] / 20 * 20 + 20 : target.bounds[0] / 20 * 20;
                                int exitY = target.bounds[3] / 20 * 20 - 1;
                                if (hasProperty(64)) {
                                    controlled.moveTo(exitX, exitY);
                                    carry(controlled, 0);
                                } else {
                                    if (params[9] == -1) {
                                        controlled.setModeAndState(65536, 54);
                                    } else {
                                        controlled.setModeAndState(65536, 53);
                                    }
                                    if (params[9] != -1) {
                                        controlled.stopMotion();
                                    }
                                    if (targetLeft) {
                                        controlled.faceLeft();
                                    } else {
                                        controlled.faceRight();
                                    }
                                    if (params[9] == -1) {
                                        int offset = (target.bounds[2] - target.bounds[0] >> 1) + (controlled.bounds[2] - controlled.bounds[0] >> 1);
                                        controlled.moveTo(controlled.isFacingLeft() ? exitX + offset : exitX - offset, exitY);
                                        controlled.stopMotion();
                                    } else {
                                        controlled.setImage(5);
                                        controlled.moveTo(exitX, exitY);
                                    }
                                    Game.stopCamera();
                                    Game.panCamera(exitX - Screen.HALF_WIDTH, exitY - Screen.HALF_HEIGHT - (Screen.HALF_HEIGHT >> 1), -1, 3, 2);
                                    Game.setTransition(27);
                                    cameraFollow = false;
                                }
                                target.setState(1);
                                if (partner != null) {
                                    partner.setState(7);
                                }
                                if (target.links[1] != null) {
                                    target.links[1].setState(4);
                                }
                                break;
                            }
                            if (params[9] == -1 && overlaps(Game.controlledUnit.bounds, bounds)) {
                                Game.lastDoorId = (short) id;
                                controlled.setCounter(0);
                                boolean targetLeft = target.isFacingLeft();
                                int exitX = targetLeft ? target.bounds[2] + 20 : target.bounds[0] - 20;
                                int exitY = target.bounds[3] / 20 * 20 - 1;
                                controlled.moveTo(exitX, exitY);
                                if (hasProperty(64)) {
                                    carry(controlled, 0);
                                    break;
                                }
                                if (params[9] == -1) {
                                    controlled.setModeAndState(65536, 54);
                                } else {
                                    controlled.setModeAndState(65536, 53);
                                }
                                if (targetLeft) {
                                    controlled.faceLeft();
                                } else {
                                    controlled.faceRight();
                                }
                                if (params[9] == -1) {
                                    // break the link between the unit and whatever it was tied to
                                    Unit linked;
                                    if ((linked = controlled.links[linkSlot(controlled.type, 3)]) != null
                                            && controlled == linked.links[linkSlot(linked.type, 4)]) {
                                        controlled.links[linkSlot(controlled.type, 3)] = null;
                                        linked.links[linkSlot(linked.type, 4)] = null;
                                    }
                                    controlled.stopMotion();
                                }
                                Game.stopCamera();
                                Game.panCamera(targetLeft ? exitX - (Screen.HALF_WIDTH >> 1) : exitX - Screen.WIDTH + (Screen.HALF_WIDTH >> 1),
                                        exitY - Screen.HALF_HEIGHT - (Screen.HALF_HEIGHT >> 1), -1, 3, 2);
                                Game.setTransition(27);
                                cameraFollow = false;
                            }
                            break;
                        }
                        return true;
                    case 1:
                        if (controlled.state != 8) {
                            setState(0);
                            if (links[1] != null && links[1].state != 8) {
                                links[1].setState(3);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
            return true;
        }
        vars[0] = 3;
        if (links[0] == null && params[8] > 0) {
            links[0] = findById(params[8]);
        }
        if (links[1] == null && params[9] > 0) {
            links[1] = findById(params[9]);
        }
        setProperty(params[5]);
        return true;
    }
}
