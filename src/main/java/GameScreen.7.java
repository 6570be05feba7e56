public final class GameScreen extends CombatCore implements GameInput, ScreenConfig, GameEvents, ObjectTables {
    public static int[][] dataTables = null;

    public static int frameCounter3;

    public static int activeSlot = -1;

    private static int[] layoutA = {54, 63, 0, 64, 46, 57, 56, 49, 7, 43, 0, 2, 41, 40, 0, 44, 6, 140, 0, 9, 50, 0, 42};

    private static String[] ANIMS = {"/8", "/9", "/10", "/11", "/12", "/13", "/14"};

    static final int[] numSprites = {0, 0, 3, 3, 4, 4, 4};

    public static byte[] tileData2;

    private static byte[] cachedBytes = null;

    private static int[] activeMenu;

    public static boolean screenFlag = false;

    private static byte[] compressedLevel;

    public static BitmapFont[] loadedFonts = new BitmapFont[11];

    private static int mapWidth;

    public static int mapHeight;

    public static int stage;

    private static byte[] itemIds = {29, 3, 36, 28, 30, 8, 32, 23, 25, 40, 26};

    private static byte[] itemFlags = null;

    public static int gameState;

    public static int gameTimer;

    public static int gameMode;

    public static int[] primaryValues;

    public static int[] secondaryValues;

    public static int frameCounter;

    public static int fadeStep;

    private static int goalX;

    public static int goalY;

    private static int cameraStepX;

    private static int cameraStepY;

    public static int jumpTimer;

    public static int enemyCount;

    public static int bulletCount;

    public static int[] viewBounds;

    public static int targetYIndex;

    public static int speedIndex;

    public static int modeIndex;

    private static int layerIndex;

    public static int slotCount;

    public static int[] referenceList;

    public static boolean speedLocked;

    private static int slowFrames;

    private static boolean needsRedraw2;

    private static int lastCameraY;

    public static boolean fallingFlag;

    static int countE;

    static boolean activeFlag;

    static int activeCount2;

    static int countD;

    private static int depthLimit;

    private static int[] lineStep;

    private static int[] lineLimit;

    private static int[] lineAlign;

    private static Unit[] lineOwners;

    private static int[] lineDelay;

    private static int[] lineCountdown;

    private static int lineSlot;

    private static int selectedLine;

    public static boolean blinkOn;

    private static byte[] saveBuffer;

    private static int saveLength;

    public static Unit activeGraphics;

    static Unit player;

    static Unit cameraBounds;

    private static int[] availableFlags;

    static short animSpeed;

    static short lastOperand;

    private static short[] animTiles;

    private static short[] animOffsets;

    private static short[][] animGrid;

    private static byte triggerCount;

    private static short activeTrigger;

    private static short animPhase2;

    private static boolean paused2;

    private static BitmapFont[] cachedSprites;

    static boolean fadeOut;

    private static boolean flashOn;

    public static boolean disabled;

    private static int countC;

    public static BitmapFont[] fonts;

    public static void setSlot(int targetX, int targetY, int speed, int priority, int layer) {
        if (priority >= referenceList[modeIndex]) {
            referenceList[0] = targetX;
            referenceList[targetYIndex] = targetY;
            if (!speedLocked)
                referenceList[speedIndex] = speed;
            referenceList[modeIndex] = priority;
            referenceList[layerIndex] = layer;
        }
    }

    public static void resetTarget() {
        referenceList[0] = frameCounter;
        referenceList[targetYIndex] = fadeStep;
        referenceList[speedIndex] = 0;
        referenceList[modeIndex] = 0;
        referenceList[layerIndex] = 0;
    }

    public static void centerPlayer() {
        fadeStep = 0;
        frameCounter = Viewport.width / 2 - ScreenConfig.viewHeight / 2;
        jumpTimer = 0;
    }

    public static void updateCamera() {
        if (isStageTypeTwo()) {
            frameCounter += jumpTimer >> 8;
            jumpTimer -= jumpTimer >> 8 << 8;
            fadeStep = 0;
            if (frameCounter < 0)
                frameCounter = 0;
            if (frameCounter + ScreenConfig.viewHeight > Viewport.width)
                frameCounter = Viewport.width - ScreenConfig.viewHeight;
            enemyCount = frameCounter + Viewport.originX;
            bulletCount = fadeStep + Viewport.originY;
            return;
        }
        if (needsRedraw2) {
            needsRedraw2 = false;
            return;
        }
        int maxVub = 20;
        goalX = referenceList[0];
        goalY = referenceList[targetYIndex];
        jumpTimer = referenceList[speedIndex];
        int mode = referenceList[modeIndex];
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 6: {
                if (slowFrames > 0) {
                    maxVub = 10;
                    slowFrames--;
                }
                int mul = CombatCore.scale;
                if (mul > 99) {
                    mul = 99;
                } else if (Math.abs(mul - 55) <= 13) {
                    mul = 55;
                }
                jumpTimer = jumpTimer * mul / 55;
                int limitY = maxVub * mul / 55;
                cameraStepX = clampStep(goalX - frameCounter, jumpTimer);
                cameraStepY = clampStep(goalY - fadeStep, limitY);
                if (mode == 5) {
                    if ((frameCounter += slotCount) < cameraBounds.params[1]) {
                        frameCounter = cameraBounds.params[1];
                    } else if (frameCounter + ScreenConfig.viewHeight > cameraBounds.params[1] + cameraBounds.params[8]) {
                        frameCounter = cameraBounds.params[1] + cameraBounds.params[8] - ScreenConfig.viewHeight;
                    }
                } else {
                    frameCounter += cameraStepX;
                }
                if (mode == 6) {
                    if ((fadeStep += slotCount) < cameraBounds.params[2])
                        fadeStep = cameraBounds.params[2];
                } else {
                    fadeStep += cameraStepY;
                }
                if (mode == 1) {
                    frameCounter = goalX;
                } else if (mode == 2) {
                    fadeStep = goalY;
                }
                if (!hasActiveBlock() && player.hasState(16384))
                    frameCounter = player.posX - (ScreenConfig.viewHeight << 1) / 3;
                if (Unit.isButtonHeld(32)) {
                    if (player.action >= 200 && player.action <= 203) {
                        if (fallingFlag) {
                            fadeStep = lastCameraY + 16;
                        } else {
                            fadeStep = lastCameraY + 5;
                        }
                    } else {
                        // Scroll down towards the player in steps of 16
                        if (fadeStep < UnitHelper.centerY(Unit.player) - ScreenConfig.viewWidth / 2 &&
                                (fadeStep += 16) > UnitHelper.centerY(Unit.player) - ScreenConfig.viewWidth / 2)
                            fadeStep = UnitHelper.centerY(Unit.player) - ScreenConfig.viewWidth / 2;
                        fallingFlag = false;
                    }
                }
                lastCameraY = fadeStep;
                break;
            }
            case 3:
            case 4:
                frameCounter = goalX;
                fadeStep = goalY;
                break;
            default:
                break;
        }
        if (frameCounter < 0) {
            frameCounter = 0;
            cameraStepX = 0;
        } else if (frameCounter > mapWidth - ScreenConfig.frameWidth) {
            frameCounter = mapWidth - ScreenConfig.frameWidth;
            cameraStepX = 0;
        }
        if (fadeStep < 0) {
            fadeStep = 0;
            cameraStepY = 0;
        } else if (fadeStep > mapHeight - ScreenConfig.frameHeight) {
            fadeStep = mapHeight - ScreenConfig.frameHeight;
            cameraStepY = 0;
        }
        // Screen shake: either constant alternating or decaying over the remaining count
        if (countE > 0)
            if (activeFlag) {
                fadeStep += ((frameCounter3 % 2 == 1) ? activeCount2 : -activeCount2);
            } else {
                int mul2 = (countD == 0) ? activeCount2 : activeCount2 * countE / countD;
                if ((countE & 0x1) != 0)
                    mul2 = -mul2;
                fadeStep += mul2;
                countE--;
            }
        viewBounds[0] = frameCounter;
        viewBounds[1] = fadeStep;
        viewBounds[2] = frameCounter + ScreenConfig.frameWidth;
        viewBounds[3] = fadeStep + ScreenConfig.frameHeight;
        enemyCount = frameCounter;
        bulletCount = fadeStep;
        ViewLayers.setOrigin(1, frameCounter, fadeStep);
        resetTarget();
    }

    private static int clampStep(int step, int limit) {
        if (player.moveMode != 327680 && !Unit.fastMode)
            step /= 2;
        if (step > limit) {
            step = limit;
        } else if (step < -limit) {
            step = -limit;
        }
        return step;
    }

    static void startShake(int duration, int offset, boolean horizontal) {
        activeFlag = horizontal;
        countE = Math.abs(duration);
        activeCount2 = offset;
        countD = countE;
    }

    public static void clearSounds() {
        blinkOn = false;
        for (int i = 0; i < 2; i++) {
            lineLimit[i] = -1;
            lineStep[i] = -1;
            lineOwners[i] = null;
            lineCountdown[i] = lineDelay[i] = 0;
            lineAlign[i] = 0;
        }
        depthLimit = 100;
    }

    public static void playSound(int id, int start, int limit, Unit owner, int delay, int align) {
        if (owner == null)
            return;
        if (start < 0)
            return;
        if (disabled)
            return;
        if (delay <= 0)
            delay = 300;
        if (limit < start)
            limit = start;
        selectedLine = -1;
        sendKey(49);
        int i;
        for (i = 0; i < 2; i++) {
            if (lineOwners[i] != null &&
                    lineOwners[i].groupId == owner.groupId) {
                lineStep[i] = start;
                lineLimit[i] = limit;
                lineCountdown[i] = lineDelay[i] = delay;
                lineAlign[i] = align;
                lineSlot = i;
                return;
            }
        }
        lineSlot = ++lineSlot % 2;
        lineOwners[lineSlot] = owner;
        lineStep[lineSlot] = start;
        lineLimit[lineSlot] = limit;
        lineCountdown[lineSlot] = lineDelay[lineSlot] = delay;
        lineAlign[lineSlot] = align;
    }

    private static void writeSlot(int addr, int value) {
        switch (addr) {
            case 0:
                if (player.hasState(32768))
                    value |= 0x4;
                break;
            case 2:
            case 3:
            case 4:
                break;
            case 14:
                CombatCore.writeInt(saveBuffer, addr, saveLength);
                return;
            case 18:
                CombatCore.writeInt(saveBuffer, addr, value);
                return;
            case 22:
                CombatCore.writeByte(saveBuffer, addr, (byte)value);
                return;
            default:
                CombatCore.writeShort(saveBuffer, addr, (short)value);
                return;
        }
        CombatCore.writeByte(saveBuffer, addr, (byte)value);
    }

    private static int loadField(int addr) {
        switch (addr) {
            case 22:
                Unit.kills = CombatCore.readByte(saveBuffer, addr);
                break;
            case 14:
                saveLength = CombatCore.readInt(saveBuffer, addr);
                break;
            case 18:
                countC = CombatCore.readInt(saveBuffer, addr);
                break;
            case 12:
                if (player != null && player.stats != null)
                    player.stats[19] = CombatCore.readShort(saveBuffer, addr);
                return CombatCore.readShort(saveBuffer, addr);
            case 10:
                if (player != null && player.stats != null)
                    player.stats[21] = CombatCore.readShort(saveBuffer, addr);
                return CombatCore.readShort(saveBuffer, addr);
            case 8:
                if (player != null && player.stats != null)
                    player.stats[13] = CombatCore.readShort(saveBuffer, addr);
                return CombatCore.readShort(saveBuffer, addr);
            case 5:
                if (player != null && player.stats != null)
                    player.stats[30] = CombatCore.readShort(saveBuffer, addr);
                return CombatCore.readShort(saveBuffer, addr);
            case 2:
                if (player != null && player.stats != null)
                    UnitHelper.setMode(player, CombatCore.readByte(saveBuffer, addr));
                return CombatCore.readByte(saveBuffer, addr);
            case 1:
                if (player != null) {
                    if (stage <= 1) {
                        player.stats[49] = 0;
                    } else {
                        player.stats[49] = 3;
                    }
                    if (stage >= 13)
                        player.setState(32768);
                }
                break;
            case 0:
                if (player != null && player.stats != null) {
                    player.stats[49] = CombatCore.readByte(saveBuffer, addr);
                    player.setState(player.stats[49] & 0x8000);
                    if ((player.stats[49] & 0x4) != 0)
                        player.setState(32768);
                }
                return CombatCore.readByte(saveBuffer, addr);
            default:
                break;
        } 
        return 0;
    }

    public static void saveState() {
        writeSlot(0, player.stats[49]);
        writeSlot(2, player.stats[29]);
        writeSlot(12, (byte)player.stats[19]);
        writeSlot(18, countC);
        writeSlot(22, (byte)Unit.kills);
        writeSlot(5, (short)player.stats[30]);
        try {
            CombatCore.saveRecord("NOVA_HERO", saveBuffer);
        } catch (Exception ignored) {
        }
    }

    private static void loadState() {
        saveBuffer = null;
        saveBuffer = CombatCore.loadRecord("NOVA_HERO");
        if (saveBuffer == null) {
            saveBuffer = new byte[23];
            for (int i = 0; i < 23; i++)
                saveBuffer[i] = 0;
            if (player != null) {
                UnitHelper.setMode(player, 1);
                player.stats[30] = 30;
            }
        }
        loadField(14);
    }

    private static void buildAvailableFlags() {
        for (int i = 0; i < 44; i++)
            availableFlags[i] = 0;
        short b = -1;
        for (int idx = 0; idx < compressedLevel.length; ) {
            b = -1;
            int b1 = CombatCore.readByte(compressedLevel, idx++) & 0xFF;
            if (b1 == 18 || b1 == 20) {
                idx += 2;
                int b3 = CombatCore.readByte(compressedLevel, idx++) & 0xFF;
                for (int j = 1; j < b3 + 1; j++)
                    idx += 2;
                continue;
            }
            idx += 2;
            idx += 2;
            idx += 2;
            int b2 = CombatCore.readByte(compressedLevel, idx++) & 0xFF;
            for (int j = 3; j < b2 + 3; j++) {
                if (b1 == 89 && j == 7)
                    b = CombatCore.readShort(compressedLevel, idx);
                if (b1 == 48 && j == 7)
                    b = CombatCore.readShort(compressedLevel, idx);
                if (b1 == 22 && j == 6)
                    b = CombatCore.readShort(compressedLevel, idx);
                if (b1 == 9 && j == 7)
                    b = CombatCore.readShort(compressedLevel, idx);
                if (b1 == 7 && j == 6)
                    b = CombatCore.readShort(compressedLevel, idx);
                if (b1 == 80 && j == 6)
                    b = CombatCore.readShort(compressedLevel, idx);
                if (b1 == 23 && j == 6)
                    b = CombatCore.readShort(compressedLevel, idx);
                if (b1 == 6 && j == 14) {
                    b = CombatCore.readShort(compressedLevel, idx);
                } else if (b1 == 13 && j == 13) {
                    b = CombatCore.readShort(compressedLevel, idx);
                }
                idx += 2;
            }
            if (b1 < tileTypes.length && tileTypes[b1] != -1)
                b = tileTypes[b1];
            if (b != -1)
                availableFlags[b] = (findTypeIndex(itemIds, (byte)b) == -1) ? 1 : 0;
        }
        availableFlags[21] = 1;
        availableFlags[4] = 1;
        availableFlags[5] = 1;
        availableFlags[15] = 1;
        availableFlags[42] = 1;
        if (numSprites[stage] == 3)
            availableFlags[10] = 1;
        availableFlags[31] = 1;
        availableFlags[16] = 1;
        availableFlags[24] = 1;
        availableFlags[22] = 1;
        availableFlags[33] = 1;
        if (stage == 0)
            availableFlags[37] = 1;
        if (numSprites[stage] == 4)
            availableFlags[35] = 1;
        if (isStageSix()) {
            availableFlags[13] = 1;
            availableFlags[35] = 0;
        }
        for (int i = 0; i < 44; i++) {
            if (availableFlags[i] == 0 && fonts[i] != null)
                loadFontSlot(i, 65535, 1, 0);
        }
        finishAvailability();
        for (int i = 0; i < 44; i++) {
            if (availableFlags[i] == 1 && fonts[i] != null)
                availableFlags[i] = 0;
        }
    }

    private static void unloadLevel() {
        resetCaches();
        if (paused2)
            UnitHelper.clearEffects();
        tileData2 = null;
        int i = Unit.unitCount;
        for (i--; i > 0; i--) {
            Unit unit = Unit.playerUnits[i];
            if (unit.groupId <= -1000)
                Unit.destroyUnit(unit);
        }
        CombatCore.loadResource(ANIMS[stage]);
        loadLevel(CombatCore.readEntry(0));
        CombatCore.endBatch();
    }

    private static void loadLevel(byte[] stream) {
        if (paused2) {
            int[] res = { -10, 0, 0, -1, 131328, 0 };
            if (needsFirstSpawn())
                Unit.spawn(502, res);
            if (needsSecondSpawn())
                Unit.spawn(504, res);
            if (needsThirdSpawn())
                Unit.spawn(502, res);
            activeGraphics = Unit.spawn(500, res);
        }
        tileData2 = null;
        Unit[] newUnits = new Unit[Unit.playerUnits.length];
        int newUnitCount = 0;
        if (animTiles != null) {
            animOffsets = new short[4];
            System.arraycopy(animTiles, 0, animOffsets, 0, 4);
            animPhase2 = activeTrigger;
        }
        animTiles = null;
        activeTrigger = -1;
        animGrid = new short[20][];
        triggerCount = 0;
        boolean active2 = false;
        int regionCount = 0;
        short[][] regions = new short[7][];
        int i = 0;
        int activeUnits = 0;
        int estimatedWork = 279;
        int totalRecords = 0;
        while (i < stream.length) {
            int type = CombatCore.readByte(stream, i++) & 0xFF;
            int entityId = CombatCore.readShort(stream, i) & 0xFFFF;
            i += 2;
            if (type == 18 || type == 20) {
                int argCount = CombatCore.readByte(stream, i++) & 0xFF;
                int[] data = new int[argCount + 1];
                data[0] = entityId;
                for (int j = 1; j < argCount + 1; j++) {
                    data[j] = CombatCore.readShort(stream, i);
                    i += 2;
                }
                if (paused2) {
                    Unit.addScript(type, data);
                    totalRecords++;
                }
                continue;
            }
            short fx = CombatCore.readShort(stream, i);
            i += 2;
            short fy = CombatCore.readShort(stream, i);
            i += 2;
            int argCount = CombatCore.readByte(stream, i++) & 0xFF;
            int arraySize = 3 + argCount;
            if (arraySize < 6)
                arraySize = 6;
            int[] data = new int[arraySize];
            data[0] = entityId;
            data[1] = fx;
            data[2] = fy;
            for (int j = 3; j < argCount + 3; j++) {
                int value = CombatCore.readShort(stream, i);
                if ((j == 5 || j == 4) && value < 0 &&
                        type != 100)
                    value += 65536;
                data[j] = value;
                i += 2;
            }
            if (type == 100) {
                if (lastOperand == data[5]) {
                    animTiles = new short[] { fx, fy, (short)(fx + data[3]), (short)(fy + data[4]) };
                    activeTrigger = (short)data[6];
                }
                animGrid[triggerCount++] = new short[] { fx, fy, (short)(fx + data[3]), (short)(fy + data[4]), (short)data[0], (short)data[5], (short)data[6] };
                active2 = true;
                continue;
            }
            if (active2) {
                if (animTiles == null && animOffsets != null) {
                    animTiles = new short[4];
                    System.arraycopy(animOffsets, 0, animTiles, 0, 4);
                    animOffsets = null;
                    activeTrigger = animPhase2;
                    animPhase2 = -1;
                }
                short trigger2 = activeTrigger;
                regions[regionCount++] = animTiles;
                // Follow the chain of triggers linked from the active one and collect their regions
                while (true) {
                    boolean chFound = false;
                    for (int gridIndex = 0; gridIndex < triggerCount; gridIndex++) {
                        if (trigger2 != -1 && trigger2 == animGrid[gridIndex][4]) {
                            chFound = true;
                            trigger2 = animGrid[gridIndex][6];
                            regions[regionCount++] = new short[] { animGrid[gridIndex][0], animGrid[gridIndex][1], animGrid[gridIndex][2], animGrid[gridIndex][3] };
                            break;
                        }
                    }
                    if (!chFound) {
                        for (int k = 0; k < triggerCount; k++)
                            animGrid[k] = null;
                        animGrid = null;
                        active2 = false;
                        break;
                    }
                }
            }
            Unit unit = Unit.unitById(entityId);
            if (animTiles != null) {
                if (type == 11 || type == 12 || type == 3 || type == 2 || type == 21 || type == 7 || type == 89
                        || type == 42 || type == 4 || type == 13 || type == 54 || type == 17 || type == 71 || type == 84
                        || type == 30 || type == 8 || type == 6 || type == 56 || type == 39 || type == 94 || type == 59
                        || type == 22 || type == 53 || type == 34 || type == 82 || type == 58 || type == 90 || type == 44
                        || type == 77 || type == 65 || type == 57 || type == 1) {
                    boolean outside = true;
                    for (int k = 0; k < regionCount; k++) {
                        short[] region = regions[k];
                        outside &= (fx < region[0] || fx > region[2] || fy < region[1] || fy > region[3]);
                    }
                    if (outside) {
                        if (unit != null)
                            Unit.destroyUnit(unit);
                        continue;
                    }
                }
            }
            try {
                if (unit == null)
                    newUnits[newUnitCount++] = unit = Unit.spawn(type, data);
                if (unit.isActive()) {
                    activeUnits++;
                    int work = 0;
                    short bitmaps = ObjectTables.glyphCodes[type];
                    if ((bitmaps & 0x2) != 0) {
                        if (isStageTypeTwo()) {
                            work += 6;
                        } else {
                            work += 4;
                        }
                    }
                    if ((bitmaps & 0x10) != 0)
                        work += 8;
                    if ((bitmaps & 0x20) != 0)
                        work += 12;
                    if ((bitmaps & 0x4) != 0)
                        work += 8;
                    if ((bitmaps & 0x8) != 0 && Unit.typeParam(type, 17) > 0)
                        work += Unit.typeParam(type, 17) << 2;
                    if ((bitmaps & 0x40) != 0)
                        work += 8;
                    if ((bitmaps & 0x80) != 0)
                        work++;
                    estimatedWork += work;
                }
            } catch (Exception ignored) {
            }
        }
        CombatCore.endBatch();
        boolean required = false;
        boolean pending2 = false;
        boolean needsLayer = false;
        itemFlags = new byte[itemIds.length];
        do {
            for (int unitIndex = 0; unitIndex < Unit.unitCount; unitIndex++) {
                Unit unit = Unit.playerUnits[unitIndex];
                byte b = (byte)((unit.kind == 89) ? (short)unit.params[7] : ((unit.kind == 13) ? (short)unit.params[13] : ((unit.kind != 58 && unit.kind != 44 && unit.kind != 71) ? (short)-1 : tileTypes[unit.kind])));
                int idx = findTypeIndex(itemIds, b);
                if (idx != -1)
                    if (pending2) {
                        if (itemFlags[idx] == 1)
                            Unit.playerUnits[unitIndex].refreshSprite(Unit.playerUnits[unitIndex].kind, Unit.playerUnits[unitIndex].params, fonts[b], true);
                    } else {
                        itemFlags[idx] = 1;
                        required = true;
                    }
            }
            if (pending2)
                break;
            if (required)
                CombatCore.loadResource("/1");
            for (int k = 0; k < itemFlags.length; k++) {
                byte b = itemIds[k];
                if (itemFlags[k] == 1 && fonts[b] == null) {
                    loadFontSlot(b, 1, 0, 1);
                    isSlotLoaded(b);
                    pending2 = true;
                    if (b == 26)
                        needsLayer = true;
                } else if (itemFlags[k] == 0 && fonts[b] != null) {
                    fonts[b].release();
                    fonts[b] = null;
                } else {
                    itemFlags[k] = 0;
                }
            }
        } while (pending2);
        CombatCore.endBatch();
        if (needsLayer) {
            CombatCore.loadResource("/6");
            updateLayerC();
            CombatCore.endBatch();
        }
        for (int k = 0; k < newUnitCount; k++) {
            if (!newUnits[k].hasFlagBits(1048576)) {
                UnitHelper.handleEvent(newUnits[k], -1, 0, 0);
                newUnits[k] = null;
            }
        }
        paused2 = false;
        animSpeed = (short)activeUnits;
        fadeOut = true;
        flashOn = true;
        if (tileData2 == null)
            tileData2 = new byte[estimatedWork];
        if (cachedBytes == null)
            cachedBytes = new byte[totalRecords * 6];
    }

    private static void ensureSprite3() {
        if (cachedSprites[3] == null && activeMenu == layoutA)
            cachedSprites[3] = createLayer(3, 1, true, true);
    }

    private static void loadSprite1() {
        cachedSprites[1] = createLayer(1, 1, false, false);
    }
}
