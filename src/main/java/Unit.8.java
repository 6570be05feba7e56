final class Unit implements Updatable, Screen, LookupTables {
    /*─────────────────────────────── Static fields ───────────────────────────────*/
    static Unit[] playerUnits;
    static Unit[] enemyUnits;
    static Unit[] neutralUnits;
    static Unit[] projectiles;
    static int allyUnitCount;

    static Unit player;
    static Unit focus;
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
    public static boolean buildMode;
    public static boolean allowMove;
    public static boolean allowBuild;
    public static boolean confirmPressed;
    public static boolean alertHeld;
    public static boolean allowMove2;
    public static int[] costTable = new int[4];

    /*─────────────────────────────── Fields ───────────────────────────────*/
    int health;
    int lastY;
    public boolean dirty = false;
    int unsetValue = -86065491; // "unset" sentinel
    int kind;
    int groupId;
    int posX, posY;
    int timer;
    int offsetX, offsetY;
    int flags, attrFlags;
    int[] stats;
    int[] params = null;
    Unit[] children = null;
    int[] bounds;           // left, top, right, bottom
    int flags2;
    int state;

    public int frame;
    Animation sprite;

    /* ─────── current game-state pointers ─────── */
    static int[] scratchBounds = new int[4];  // reused buffer for offset arithmetic
    static int hoveredTile;
    static int frameCounter2;
    static int tickCounter;
    static boolean helpShown;
    static boolean clipping;
    static boolean hasTarget;
    static int alarm;
    static boolean alarmTimer;
    static int delay;
    static int direction;
    static boolean orderAvailable;
    static int flags3;

    private boolean initDone = false;
    static Unit hover;

    /*══════════════════════════════════════════════════════════
     *  updateState  –  per-frame state dispatch
     *══════════════════════════════════════════════════════════*/
    final void updateState() {
        switch (state) {
            case 600:
                if (!initDone) {
                    initDone = true;
                    if (!Game.isKeyHeld(17)) {
                        Game.sendKey(17);
                    }
                }
                if (Game.screenId == 19 && unsetValue == -86065491
                        && hover != null
                        && hover.isMovable()) {
                    aimAt(false);
                }
                if (alertHeld || allowMove2) {
                    switchTo(602);
                } else if (attackMode) {
                    toggleVisibleFlag();
                    int tx = bounds[2] + 40 + 1;
                    if (isMirrored()) tx = bounds[0] - 40 - 1;
                    if (cellOf(tx, bounds[1] - 2) == 24) {
                        switchTo(601);
                    }
                } else if (showPaths) {
                    toggleBlockedFlag();
                    int tx = bounds[2] + 40 + 1;
                    if (isMirrored()) tx = bounds[0] - 40 - 1;
                    if (cellOf(tx, bounds[1] - 2) == 24) {
                        switchTo(601);
                    }
                } else if (attacking &&
                        (hoveredTile == 24 || cellOf(posX, bounds[1] - 10) == 24)) {
                    if (!player.hasAttribute(8)) {
                        beginPhase(131072, 204);
                    }
                }
                break;

            case 601:
                if (isLastFrame()) {
                    Game.sendKey(17);
                    if (attackMode && isReversed() || (showPaths && isMirrored())) {
                        int tx2 = bounds[2] + 40 + 1;
                        if (isMirrored()) tx2 = bounds[0] - 40 - 1;
                        if (cellOf(tx2, bounds[1] - 2) == 24) {
                            centerOn(true, false);
                            if (sprite.animId == 135) setState(136, 600);
                            else setState(135, 600);
                        } else {
                            switchTo(600);
                        }
                    } else {
                        switchTo(600);
                    }
                }
                // Continue stepping toward the next tile
                {
                    int tx3 = bounds[2] + 1;
                    if (isMirrored()) tx3 = bounds[0] - 1;
                    if (cellOf(tx3, bounds[1] - 10) != 24) {
                        clearSpeed();
                        shiftX(isMirrored() ? ((bounds[0] - 1 + 20) / 20) * 20 : ((bounds[2] + 1 - 20) / 20) * 20 + 20, isMirrored() ? bounds[0] - 1 : bounds[2] + 1);
                    }
                }
                break;

            case 602:
                if (stats[29] == 1 || stats[29] == 8
                        || Game.frameCounter2 - stats[34] > adjustedRange(0)) {
                    aimAt(true);
                    fire();
                }

                if (!allowMove2) {
                    if (children[11] != null) {
                        if (children[11].isLastFrame()) {
                            switchTo(600);
                            decrementCharge();
                        }
                    } else {
                        switchTo(604);
                    }
                }
                break;

            case 604:
                if (isLastFrame()) {
                    switchTo(600);
                }
                break;
        }
    } // end updateState

    public static boolean isIdleMode() {
        return player.flags2 == 458752;
    }
    static boolean isDirectionKey(int k) {
        switch (k) {
            case 200:
            case 201:
				return direction > 0 && player.offsetY <= 0 || direction <= 0 && player.offsetY >= 0;
            default: return false;
        }
    }
    static boolean isSpecialCode(int v) { return v >= 10 && v <= 12; }
    /* ──────────── helper ────────────
     * X coordinate to aim at on the given target
     */
    public static int getTargetX(Unit t) {
        switch (t.kind) {
            case 1:
                return t.isReversed() ? t.bounds[2] - 10 : t.bounds[0] + 10;
            case 7:
                if (Game.offsetX + Screen.scrollX > t.bounds[0] && Game.offsetX + Screen.scrollX < t.bounds[2])
                    return (t.bounds[0] + Game.offsetX + Screen.scrollX) / 2;
                else if (Game.offsetX > t.bounds[0] && Game.offsetX < t.bounds[2])
                    return (t.bounds[2] + Game.offsetX) / 2;
                return ActorLogic.centerX(t);
            case 11:
                return (t.params[6] == 4) ? (t.isMirrored() ? t.bounds[0] : t.bounds[2]) : ActorLogic.centerX(t);
            case 16:
                return ActorLogic.centerX(t);
            default:
                return ActorLogic.centerX(t);
        }
    }

    /* ──────────── helper ────────────
     * Y coordinate to aim at on the given target
     */
    public static int getTargetY(Unit t) {
        switch (t.kind) {
            case -9:
            case 7:
            case 16:
            case 24:
            case 30:
            case 36:
            case 45:
            case 54:
            case 59:
            case 82:
                return ActorLogic.centerY(t);
            case 71:
                return (direction >= 0) ?
                        t.bounds[1] + 30 :
                        t.bounds[3] - 30;
            case 1:
                return (testPoint(t.posX, t.bounds[3]) ?
                        t.bounds[3] :
                        t.bounds[3] + 20) / 20 * 20 + (getCenterY(player) - player.bounds[3]);
            default:
                if (t.hasFlagBits(1024)) return ActorLogic.centerY(t);
                if (player.flags2 == 65536 &&
                        (player.state == 16 ||
                                player.state == 14 || player.state == 15 ||
                                player.state == 13)) {
                    if (direction >= 0) return t.bounds[1] + 20;
                    else return t.bounds[3] - 20;
                }
                if (direction >= 0) return t.bounds[1] + 14;
                else return t.bounds[3] - 14;
        }
    }

    static int getCenterX(Unit u) {
        return ActorLogic.centerX(u);
    }

    static int getCenterY(Unit u) {
        if (u.flags2 == 393216) return u.bounds[1] + 20;
        if (u == player && hover != null) {
            if (hover.isFlyer()) {
                if (direction >= 0) return u.bounds[1] - 10;
                return u.bounds[3] - 10;
            }
        }
        if (direction >= 0) return u.bounds[1] + 10;
        return u.bounds[3] - 10;
    }

    /*══════════════════════════════════════════════════════════
     *  Targeting & combat helpers
     *══════════════════════════════════════════════════════════*/
    final int aimDirection(int k) {
        /* returns turret heading index toward hover target */
        int cx = ActorLogic.centerX(this), cy = getCenterY(this);
        int tx = isReversed() ? cx + 200 : cx - 200;
        int ty = cy;
        if (hover != null) {
            tx = Unit.getTargetX(hover);
            ty = Unit.getTargetY(hover);
        }
        return ActorLogic.headingToward(tx - cx, ty - cy, k, 15 * Trig.turnUnits / 360);
    }

    final void aimAt(boolean attack) {
        /* point turret toward hover target */
        int cx = ActorLogic.centerX(this), cy = ActorLogic.centerY(this) - 20;
        int tx = isMirrored() ? cx - 200 : cx + 200;
        int ty = cy;
        if (hover != null) {
            tx = Unit.getTargetX(hover);
            ty = Unit.getTargetY(hover);
        }
        int rad = Trig.angleOf(tx - cx, ty - cy);
        if (isMirrored()) {
            rad = Trig.halfTurn - rad;
            if (rad < 0) rad += Trig.fullTurn;
        }
        int dir = rad / (15 * Trig.turnUnits / 360);
        if (dir >= 24) dir = 0; // wrap to the first turret frame
        /* jump to aim frame */
        setStateOnly((attack ? 337 : 362) + dir);
    }

    final void fire() {
        /* spawn a projectile or update a beam for hover target */
        if (isActiveAction(0)) {
            int dir24 = sprite.animId - 337;
            int rad = dir24 * (15 * Trig.turnUnits / 360);
            if (isMirrored()) rad = Trig.halfTurn - rad;
            int ox = posX + Unit.costTable[0], oy = posY + Unit.costTable[1];
            switch (stats[29]) {
                case 4:
                {
                    Unit missile = spawnDust(ox, oy);
                    missile.placeAt(2, rad, 45 * Trig.turnUnits / 360);
                    missile.setState(missile.sprite.animId, -1);
                    Unit.decrementCharge();
                    Game.sendKey(38);
                }
                break;
                case 8:
                {
                    int lx = ox - (30 * Trig.sine(rad) >> 8);
                    int ly = oy - (30 * Trig.sine(Trig.quarterTurn - rad) >> 8);
                    Unit laser;
                    if (children[11] == null) {
                        laser = spawnMarker(35, lx, ly);
                        laser.placeAt(53, rad, 180 * Trig.turnUnits / 360);
                        children[11] = laser;
                    } else {
                        laser = children[11];
                        laser.setPosition(lx, ly);
                    }
                    if (!laser.hasAttribute(1))
                        children[11].stats[6] = rad;    // sync angle
                }
                break;
                case 16: {
                    if (children[10] != null) {
                        children[10].stats[6] = rad;
                        children[10].setPosition(ox, oy);
                        if (children[10].frame > 10) {
                            Unit.decrementCharge();
                            children[10].frame = 0;
                        }
                    } else {
                        Unit bolt = spawnBolt(31, ox, oy, 0, 0);
                        bolt.placeAt(6, rad, 180 * Trig.turnUnits / 360);
                        children[10] = bolt;
                        children[10].stats[6] = rad;
                        Game.sendKey(33);
                        Unit.decrementCharge();
                    }
                }
                break;
                default: {     // regular projectile
                    Unit shot = spawnShot(ox, oy, rad, 12);
                    shot.setStateOnly(dir24 + 31);
                    Unit.decrementCharge();
                    if (isMirrored()) shot.toggleBlockedFlag();
                    shot.health = ActorLogic.centerX(this);
                    shot.lastY = oy;
                    Game.sendKey(37);
                }
                break;
            }
        }
    }

    /*══════════════════════════════════════════════════════════
     *  issueCommand  –  turn toward the hover target
     *══════════════════════════════════════════════════════════*/
    final void issueCommand(int key, int beamState) {
        int cx = ActorLogic.centerX(this), cy = Unit.getCenterY(this);
        int tx = isReversed() ? cx + 200 : cx - 200;
        int ty = cy;
        if (hover != null) {
            tx = Unit.getTargetX(hover);
            ty = Unit.getTargetY(hover);
        }
        if (flags2 == 65536 ||
                flags2 == 393216) {
            if (!alertHeld) {
                /* keep the current heading animation where one is playing */
                if (sprite.animId >= 54 && sprite.animId <= 66) {
                    int mod = sprite.animId;
                    if (mod >= 54 && mod <= 59) mod = findBestHeading(mod);
                    setState(mod + 47 - 60, beamState);
                    return;
                }
                if (sprite.animId >= 41 && sprite.animId <= 53) {
                    setState(sprite.animId, beamState);
                    return;
                }
                if (sprite.animId <= 368 && sprite.animId >= 362) {
                    setState(sprite.animId + 337 - 362, beamState);
                    return;
                }
                if (sprite.animId <= 343 && sprite.animId >= 337) {
                    setState(sprite.animId, beamState);
                    return;
				}
            }
        }
        int heading = ActorLogic.headingToward(tx - cx, ty - cy, key, 15 * Trig.turnUnits / 360);
        if (heading + 60 - 47 >= 54 && heading + 60 - 47 <= 59)
            heading = findBestHeading(heading + 60 - 47) - 60 + 47;
        /* same floor row as the target: use the alternate heading set */
        if (key == 47 && heading < 47 && ((hover != null && (hover.bounds[3] + 1) / 20 * 20 == (bounds[3] + 1) / 20 * 20))
        ) {
            heading += 40;
        }
        setState(heading, beamState);
    }

    /*══════════════════════════════════════════════════════════
     *  spawnBeam
     *══════════════════════════════════════════════════════════*/
    final void spawnBeam(int poolKey) {
        stats[34] = Game.frameCounter2;
        int[] btb = player.offsetBoundsAt(scratchBounds, 25, 0, 0);
        int cx = btb[0] + btb[2] >> 1,
                cy = btb[1] + btb[3] >> 1;
        int ang = Screen.angleTable[tickCounter];
        Unit beam = obtainSprite(-10, cx, cy, 0, 0, Game.fonts[4]);
        beam.setStateOnly(24);
        beam.stats[4] = -10;
        beam.stats[5] = ang;
        beam.switchTo(0);
        beam.resetScale(2560);
        /* pick target point */
        if (hover.kind != -10) {
            beam.resetScale(2560);
            int zoom = 25600;
            if (hover.kind != 11) zoom = hover.getZoom() - 25600;
            int aimX = ActorLogic.centerX(hover), aimY = ActorLogic.centerY(hover);
            if (hover.kind == 16 && hover.state == 10) {
                int partIdx = lookupSecondTable(hover.kind, 2);
                Unit part = hover.children[partIdx];
                if (part != null) {
                    aimX = ActorLogic.centerX(part);
                    aimY = ActorLogic.centerY(part);
                }
            }
            int baseX = Animation.layerTable[1][13] + Screen.cameraOffsetX;
            int dx = ((aimX - Animation.layerTable[1][13] - Screen.cameraOffsetX << 8 << 8) / 256 >> 8) * 100 / 50 + baseX - cx;
            int baseY = Animation.baseOffsetY() + Screen.cameraOffsetY;
            int dy = ((aimY - Animation.baseOffsetY() - Screen.cameraOffsetY << 8 << 8) / 240 >> 8) * 100 / 50 + baseY - cy;
            beam.setOffset(zoom != 0 ? (dx * 2560 << 8) / zoom : 0,
                    zoom != 0 ? (dy * 2560 << 8) / zoom : 0);
        } else {
            /* lead the moving target */
            Unit target = hover;
            int speedIdx = 1 + lookupFirstTable(target.kind, 13);
            int speed = target.stats[speedIdx];
            int zoom = hover.getZoom() - 25600;
            int step = speed - 2560;
            int ticks = zoom / step + (zoom % step != 0 ? 1 : 0);
            int endX = hover.posX + (hover.offsetX * ticks >> 8);
            int endY = hover.posY + (hover.offsetY * ticks >> 8);
            beam.setOffset(zoom != 0 ? ((endX - cx) * 2560 << 8) / zoom : 0,
                    zoom != 0 ? ((endY - cy) * 2560 << 8) / zoom : 0);
            beam.state = hover.groupId;
        }

        int frames = lookupFirstTable(beam.kind, 13);
        beam.stats[frames] = 25600;      // start growing beam
        beam.timer = 200;
        Game.onKey(37);
    }

    /*══════════════════════════════════════════════════════════
     *  attack  –  main attack handler
     *========================================================*/
    final Unit attack(int aRange, int screenBottom, int py, int col, int beamRole) {
        if (hover != null && flags2 == 131072) {
            player.faceTowards(hover);
        }
        if (flags3 != 256 && Game.frameCounter2 % 4 != 0 && !alertHeld)
            return null;
        if (orderAvailable && (Game.frameCounter2 & 1) == 1 && !alertHeld)
            return null;
        Unit shot = null;
        if (py >= 81 && py <= 86)
            screenBottom = 87;
        if (hasAttribute(268435456)) {
            screenBottom += 115;
            py += 115;
        }
        if (sprite.tileMap.valueAt(sprite.tileMap.indexOf(py, col)) <= aRange)
            return null;
        int[] bt = player.offsetBoundsAt(scratchBounds, py, col, aRange);
        int cx = bt[0] + bt[2] >> 1, cy = bt[1] + bt[3] >> 1;
        int ang = (screenBottom - py) * (15 * Trig.turnUnits / 360);
        if (direction < 0)
            ang = -ang;
        if (isMirrored() && player.flags2 != 720896 ||
                (cx < ActorLogic.centerX(this) && player.flags2 == 720896))
            ang = Trig.halfTurn - ang;
        if (stats[29] == 4 || stats[29] == 8) {
            cx -= 30 * Trig.sine(ang) >> 8;
            cy -= 30 * Trig.sine(Trig.quarterTurn - ang) >> 8;
        } else if (stats[29] == 16) {
            cx -= 25 * Trig.sine(ang) >> 8;
            cy -= 30 * Trig.sine(Trig.quarterTurn - ang) >> 8;
        }
        stats[34] = Game.frameCounter2;               // update fire timer
        switch (stats[29]) {
            case 4: {
                shot = spawnDust(cx, cy);
                shot.placeAt(2, ang, 45 * Trig.turnUnits / 360);
                shot.setState(shot.sprite.animId, -1);
                Unit.decrementCharge();
                Game.onKey(38);
            }
            break;
            case 8: {
                if (children[11] == null) {
                    shot = spawnMarker(35, cx, cy);
                    shot.placeAt(53, ang, 180 * Trig.turnUnits / 360);
                    children[11] = shot;
                } else {
                    shot = children[11];
                    shot.setPosition(cx, cy);
                }
                if (Game.chargeActive) {
                    if (Game.chargeMax > 0) {
                        if (shot.sprite.animId != 54 && Game.chargeLevel <= Game.chargeMax / 2)
                            shot.placeAt(54, ang, 180 * Trig.turnUnits / 360);
                        if (shot.sprite.animId != 55 && Game.chargeLevel > Game.chargeMax / 2)
                            shot.placeAt(55, ang, 180 * Trig.turnUnits / 360);
                    } else shot.placeAt(53, ang, 180 * Trig.turnUnits / 360);
                    shot.setHoldFlag();
                }
                if (!shot.hasAttribute(1))
                    children[11].stats[6] = ang;
            }
            break;
            case 16: {
                if (children[10] != null) {
                    children[10].stats[6] = ang;
                    children[10].setPosition(cx, cy);
                    if (children[10].frame > 10) {
                        Unit.decrementCharge();
                        children[10].frame = 0;
                    }
                } else {
                    shot = spawnBolt(31, cx, cy, offsetX, offsetY);
                    shot.placeAt(6, ang, 15 * Trig.turnUnits / 360);
                    children[10] = shot;
                    children[10].stats[6] = ang;
                    Game.sendKey(33);
                    Unit.decrementCharge();
                }
            }
            break;
            default: {
                cx -= offsetX >> 8;
                shot = spawnShot(cx, cy, ang, beamRole);
                shot.placeAt(6, ang, 15 * Trig.turnUnits / 360);
                shot.health = ActorLogic.centerX(this);
                shot.lastY = cy;
                ActorLogic.updateActor(shot);
                if (Game.activeAction == 8 && Game.stage != 0) {
                    Game.sendKey(45);
                } else Game.onKey(37);
            }
            break;
        }
        return shot;
    }

    static void decrementCharge() {
        player.stats[30]--;
        if (player.stats[30] <= 0) {
            if (player.stats[29] != 1 && player.isNearTarget()) {
                player.dispatchEvent(1034, -1, -1, -1, player);
            } else {
                ActorLogic.setMode(player, 1);
            }
            Unit.clearFlagBits(16384);
        }
    }

    /*══════════════════════════════════════════════════════════
     *  attackAt  –  attack from the current animation frame
     *========================================================*/
    final void attackAt(int aRange, int screenBottom) {
        attack(aRange, screenBottom, sprite.animId, sprite.animFrame, 0);
    }

    private void fireAt(int rad) {
        int beamState = -86065491;
        int dir = rad;
        Unit unit = this;
        if (hover != null && hover.isMovable()) {
            if (Unit.checkTargetingState(false)) {
                unit.setStateOnly(24);
            } else {
                int chosen = ActorLogic.headingToward(getTargetX(hover) - ActorLogic.centerX(unit), getTargetY(hover) - Unit.getCenterY(player), dir, 15 * Trig.turnUnits / 360);
                if (chosen < 47
                        && ((hover != null && !hover.isFlyer()
                        && (hover.bounds[3] + 1) / 20 * 20 == (unit.bounds[3] + 1) / 20 * 20)
                )) {
                    chosen += 40;
                }
                unit.setState(chosen, beamState);
            }
        }
        if (Unit.checkTargetingState(false)) {
            unit.setStateOnly(24);
        }
    }
}
