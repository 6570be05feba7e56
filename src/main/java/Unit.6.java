final class Unit implements Updatable, Screen, LookupTables {
    static Unit[] unitPool;

    static Unit[] pendingUnits;

    static int unitCount;

    static Unit[] neutralUnits;

    static Unit player;
    static Unit focus;
    static Unit queuedUnit;

    static int[] drawInts = new int[4];

    public static boolean paused;

    public static boolean buildMode;

    public static boolean allowMove2;

    public static boolean holdFlag;

    public static boolean lockFlag;

    public static boolean skipFlag;

    public static boolean waitFlag;

    public static boolean readyFlag;

    public boolean flagged = false;

    int tag = -86065491;

    public int savedValue = -9999;

    int kind;

    int variant;

    int posX;

    int posY;

    int heading;

    int depth;

    int offsetX;

    int offsetY;

    int attrFlags;

    int timer;

    int[] bounds;

    int flags2;

    int state;

    Sprite sprite;

    public boolean dirty2 = false;

    static int[] pointBuffer = new int[2];

    private static int[] bufferBounds = new int[4];

    static int tick;

    // Vertical camera anchor held while no target is found; -1 when unset.
    private static int lockedAnchorY = -1;

    static boolean alertOn;

    static int alarm;

    private static int gateLimit;

    static int direction;

    static Unit cursor;

    static boolean bonusTimer;

    static boolean orderAvailable;

    static int flags3;

    static int hitCount;

    static int seed;

    static int ignoreMask;

    static int cmdArg1;

    public static Unit spawnAnchor;

    // Moves the camera towards the given unit, avoiding nearby obstacles when it is the camera's player.
    public final void drawMarker(Unit other, int layer) {
        if (other == Camera.player) {
            int n = layer;
            Unit player = Camera.player;
            if (Camera.activeGraphics != null) {
                boolean mirrored = player.isMirrored();
                var focusUnit = player.findTarget2();

                int anchorX = player.posX - (Display.viewW >> 1);

                if (Unit.player.hasAttribute(512)) {
                    anchorX = player.posX - (mirrored? Display.viewW * 3/4 : Display.viewW / 4);
                }
                int anchorY = player.posY - (Display.viewH * 3 / 4);

                if (Camera.stage == 7) {
                    anchorX = player.posX - (Display.viewW >> 1);
                }

                boolean followFrame = switch (Unit.player.state) {
                    case 59 -> true;
                    default -> false;
                };
                if (followFrame) {
                    int frame = player.sprite.frame;
                    int cell = player.sprite.cell;
                    int frameX = player.frameSet().offsetX(frame, cell);
                    int frameY = player.frameSet().offsetY(frame, cell);
                    if (mirrored) {
                        frameX = -frameX;
                    }
                    anchorX = player.posX + frameX - (mirrored ? Display.viewW * 3 / 4 : Display.viewW / 4);
                    anchorY = player.posY + frameY - (direction > 0 ? Display.viewH * 3 / 4 : Display.viewH >> 2);
                }

                int step;
                if (Camera.bonusCount != player.posX) {
                    int delta = player.hasAttribute(268435456) ? 16 : 1;
                    if (Math.abs(player.offsetX) > Screen.scrollThreshold) {
                        delta = 2;
                    }
                    step = rampSpeed(delta);
                } else {
                    step = 10;
                }

                switch (player.flags2) {
                    case 262144 -> {
                        anchorX = player.posX - (Display.viewW >> 1);
                    }
                    case 393216 -> {
                        if (player.hasAttribute(512)) {
                            anchorY = player.bounds[1] - (Display.viewH >> 1);
                        } else {
                            anchorY = Camera.stage2Y;
                        }
                    }
                    case 524288 -> {
                    }
                    case 589824 -> {
                        anchorX = player.posX - Screen.sizeW / 2;
                    }
                    case 720896 -> {
                        anchorY = player.posY - (Display.viewH >> 1);
                    }
                    default -> {
                        switch (player.state) {
                            case 32, 33 -> {
                                anchorX = player.posX - (Display.viewW >> 1);
                            }
                            case 218 -> {
                                anchorX = Camera.offsetX;
                                anchorY = player.posY - ((Screen.sizeH << 1) / 3);
                                n = 3;
                            }
                            case 219 -> {
                                anchorX = player.posX - (Unit.player.offsetX < 0 ? Display.viewW * 3 / 4 : Display.viewW / 4);
                            }
                            case 222 -> {
                                anchorY = player.bounds[1] - Screen.sizeH / 4;
                            }
                            case 302, 303, 304, 305 -> anchorY -= 8;
                        }
                    }
                }
                if (hasFlagBit(0x20)) {
                    anchorX = player.posX - (mirrored ? Display.viewW * 7 / 8 : Display.viewW / 8);
                }

                if (focusUnit == null && lockedAnchorY != -1) {
                    if (!Unit.player.isNearTarget()) {
                        anchorY = lockedAnchorY;
                    } else {
                        lockedAnchorY = -1;
                    }
                } else if (focusUnit != null && focusUnit.kind == 6) {
                    if (focusUnit.hasAttribute(1)) {
                        lockedAnchorY = anchorY = player.posY - (Display.viewH >> 1);
                    }
                    step = 20;
                }

                Unit leftNear = null;
                Unit leftFar = null;
                Unit rightNear = null;
                Unit rightFar = null;
                int[] viewRect;
                (viewRect = drawInts)[0] = Camera.offsetX;
                viewRect[1] = Camera.offsetY;
                viewRect[2] = Camera.offsetX + Screen.sizeW;
                viewRect[3] = Camera.offsetY + Screen.sizeH;
                int[] targetRect;
                (targetRect = bufferBounds)[0] = anchorX;
                targetRect[1] = anchorY;
                targetRect[2] = anchorX + Screen.sizeW;
                targetRect[3] = anchorY + Screen.sizeH;

                for (int i = 0; (player.flags2 != 589824 && focusUnit == null) && i < unitCount; ++i) {
                    Unit candidate = neutralUnits[i];
                    if ((candidate.kind == 11 || candidate.kind == 71 || candidate.kind == 94) && candidate.isMovable()) {
                        candidate.computeBounds();
                        if (candidate.posX < Unit.player.posX) {
                            targetRect[0] = player.posX - Display.viewW * 3/4;
                        } else {
                            targetRect[0] = player.posX - Display.viewW / 4;
                        }

                        targetRect[2] = targetRect[0] + Screen.sizeW;
                        boolean inView = rectsOverlap(viewRect, candidate.bounds);
                        boolean inTarget = rectsOverlap(targetRect, candidate.bounds);
                        if (inView || inTarget) {
                            if (Math.abs(candidate.posY - player.posY) < 100) {
                                if (candidate.posX > player.posX) {
                                    if (rightNear == null || rightNear.bounds[0] > candidate.bounds[0]) {
                                        rightNear = candidate;
                                    }

                                    if (rightFar == null || rightFar.bounds[2] < candidate.bounds[2]) {
                                        rightFar = candidate;
                                    }
                                } else {
                                    if (leftNear == null || leftNear.bounds[2] < candidate.bounds[2]) {
                                        leftNear = candidate;
                                    }

                                    if (leftFar == null || leftFar.bounds[0] > candidate.bounds[0]) {
                                        leftFar = candidate;
                                    }
                                }
                            }
                        }
                    }
                }

                Unit pick = rightFar == null? leftFar : (leftFar == null? rightFar : null);

                if (rightNear != null && leftNear != null) {
                    if (rightNear.bounds[0] + 10 - (leftNear.bounds[2] - 10) > Screen.sizeW) {
                        pick = World.gapBetween(rightNear, player) < World.gapBetween(leftNear, player) ? (rightFar == null? rightNear : rightFar) : (leftFar == null? leftNear : leftFar);
                    } else {
                        pick = null;
                        if (rectsOverlap(viewRect, rightNear.bounds) && rectsOverlap(viewRect, leftNear.bounds)) {
                            anchorX = Camera.offsetX;
                        } else if (rectsOverlap(targetRect, rightNear.bounds) && rectsOverlap(targetRect, leftNear.bounds)) {
                            step = rampSpeed(1);
                        } else if (Screen.sizeW - (rightNear.bounds[2] - leftNear.bounds[0]) >= 40) {
                            anchorX = player.isReversed()? leftNear.bounds[0] - 20 : rightNear.bounds[2] + 20 - Screen.sizeW;
                            step = rampSpeed(1);
                        } else {
                            anchorX = (rightNear.bounds[0] + leftNear.bounds[2] >> 1) - Screen.halfGap;
                            step = rampSpeed(1);
                        }
                    }
                }

                if (pick != null) {
                    int pickX = player.posX - (Display.viewW >> 1);
                    if (spawnAnchor != null && spawnAnchor.hasAttribute(2048) || Unit.player.hasAttribute(512)) {
                        pickX = pick.posX > player.posX ? player.posX - Display.viewW/4 : player.posX - Display.viewW*3/4;
                    }
                    anchorX = pickX;
                    step = rampSpeed(1);
                }

                Camera.bonusCount = player.posX;
                int rate = Display.rate;
                if (rate > 99) {
                    rate = 99;
                }

                int speed = step * rate / 55;
                if (rate < 55) {
                    speed = step;
                }

                Camera.setSlot(anchorX, anchorY, speed, n, 0);
            }
        } else if (Camera.activeGraphics != null) {
            this.posX = other.posX - Display.viewW * 3 / 4;
            this.posY = other.posY - Display.viewH * 3 / 4;
            int n2;
            if (Camera.bonusCount != other.posX) {
                n2 = (Camera.highScore < 20)? ++Camera.highScore : 20;
            } else {
                n2 = 10;
            }

            if (other.kind == -13) {
                this.posX = other.posX - (other.isMirrored() ? Display.viewW * 3/4 : Display.viewW / 4);
            }

            Camera.bonusCount = other.posX;
            Camera.setSlot(this.posX, this.posY, n2, layer, 0);
        }
    }

    // Raises the camera step by the given amount, capped at 20.
    private static int rampSpeed(int amount) {
        int step;
        if (Camera.highScore < 20) {
            step = Camera.highScore += amount;
        } else {
            step = 20;
        }
        return step;
    }

    static boolean queueAndArm() {
        if (player.flags2 == 458752) {
            return false;
        } else {
            cursor = queuedUnit;
            alertOn = true;
            return true;
        }
    }

    static void syncDirection() {
        if (player.kind == 26) {
            return;
        }
        int target = player.stats[50];
        if (direction != target && target != 0) {
            player.resetMotion();
            direction += target >> 2;
            player.setSpeed(0, direction);
        }
    }

    static boolean hasFlagBit(int mask) {
        return (seed & mask) != 0;
    }


    static void applyFlags(int mask) {
        seed |= mask;
        if ((mask & ignoreMask) == 0) {
            Unit unit = player;

            if ((mask & 128) != 0) {
                orderAvailable = true;
            }

            if ((mask & 512) != 0) {
                bonusTimer = true;
            }

            if ((mask & 1) != 0) {
                if (unit.sprite.frame == 7) {
                    unit.setStateOnly(6);
                } else if (unit.state == 0) {
                    unit.setStateOnly(3);
                }
            }

            if ((mask & 2) != 0) {
                if (cmdArg1 < 0) {
                    if (!unit.hasFlagBits(2)) {
                        unit.setY(unit.bounds[1] - 1);

                        unit.addState(2);
                        unit.computeBounds();
                    }
                } else if (unit.hasFlagBits(2)) {
                    unit.setY(unit.bounds[3] + 10);
                    unit.removeState(2);
                    unit.computeBounds();
                }

                direction = Math.abs(cmdArg1) <= 32 ? cmdArg1 << 8 : (cmdArg1 << 8)/100;
                if (unit.flags2 == 131072) {
                    unit.setSpeed(0, direction);
                } else if (unit.state == 4) {
                    unit.setRunMode(0);
                }
            }
        }

        if ((mask & 8) != 0) {
            if (player.state == 501 || player.state == 507) {
                ++hitCount;
            }

            flags3 = Math.max(256 - (hitCount << 5), 64);
        } else if ((mask & 4) != 0) {
            if (player.flags2 != 327680 && player.state != 1 && player.state != 0 && player.state != 10 && player.state != 11 && player.state != 12) {
                gateLimit = 256;
            } else {
                gateLimit = 128;
            }
        }
    }

    // Re-registers the unit in the world after its bounds changed.
    final void refreshPlacement() {
        if (dirty2) {
            beginMove();
            World.remove(this);
            computeBounds();
            World.insert(this, true);
            endMove();
        }
    }

    final boolean isAlertState() {
        if (alarm > 0) {
            return true;
        }


        return switch (state) {
            case 58, 60 -> true;
            default -> false;
        };
    }

    final boolean isAttackReady() {
        if (flags2 != 65536) {
            return false;
        } else {
            switch (this.state) {
                case 10:
                case 11:
                case 12:
                    return true;
                default:
                    return false;
            }
        }
    }
}
