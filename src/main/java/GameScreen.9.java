public final class GameScreen extends Trig implements Updatable, Screen, TimingConstants, LookupTables {
    public static int[][] dataTable = null;
    public static int[] values = null;
    public static int frameTick;
    private static int selectedTile;
    public static int cursorX;
    public static int screenId;
    public static int lastKey;
    public static boolean paused;
    private static boolean autoMoveFlag = false;
    private static int[] layoutA = {54,63,0,64,46,57,56,49,7,43,0,2,41,40,0,44,6,140,0,9,50,0,42};
    private static int[] menuCodesB = new int[]{60,65,24,22,21,61,20,23,25,64,54,55,0};
    private static int[] actionCodes2 = {60,65,24,22,23,61,21,20,49,46,57,56,7,43,0,2,41,40,0,44,6,140,0,9,50,0,42};
    static final int[] stepTable = {0, 0, 3, 3, 4, 4, 4};
    private static int[] activeMenu;
    private static int activeMenuIndex;
    private static int cachedFlag;
    public static int stage;
    public static int[] frameOffsets = {-1, -1, -1};
    private static int[] deckIds = {47, 48, 49};
    private static int[] enemyIds = {62, 63, 64, 65, 66, 67, 68};
    private static int[] tileSlotIds = {390, 394, 398};
    private static int[] actionIds2 = {116, 117, 118, 333, 402, 60, 90};
    private static int[] altActionIds = {116, 333, 60, 90};
    private static int[] cursorIndices;
    public static int[] cameraPos;
    public static int cursorIndex;
    public static int scrollOffset;
    public static int boardWidth;
    public static int lastFlags;
    private static int menuStage;
    public static boolean busy;
    private static boolean hasInput;
    private static int inputAction;
    public static int gameSubState;
    public static int resultCode;
    public static boolean bossActive;
    static int mode;
    public static int pendingSelection;
    public static int[] extraValues;
    public static int extraCount;
    public static boolean ready;
    static Unit primaryUnit;
    static Unit secondaryUnit;
    private static boolean firstRun;
    public static boolean entered;
    public static boolean altMode;
    static short tileCode;
    static short[] tileCodes;
    static byte tileFlag;
    public static short[][][] tileData;
    private static short[][][] objectData;
    private static BitmapFont[] cachedSprites;
    private static short[][] cellData;
    static int animStep;
    private static int animCell;
    private static int currentMap;
    private static int currentLayer;
    private static boolean drawBoardFlag;
    private static boolean actionPending;
    private static byte actionCode;
    private static int actionArg;
    private static String platformUrl;
    private static int gridWidth;
    private static int gridHeight;
    private static byte[] gridCells;
    private static int[] cellOverrides;
    private static int collisionCount;
    private static int delayTicks;
    private static int delayTicks2;
    private static boolean bgmPlaying;
    private static boolean compactLayout;
    private static int[][] collisionMap;
    private static boolean fullscreen;
    private static int lastScreenState;
    static boolean fadeOut;
    public static int bestScore;
    public static int bonus;
    private static byte[] saveData;
    public static int itemIndex;
    public static boolean disabled;
    public static boolean started;
    public static boolean visible;
    private static String delayedUrl;
    public static BitmapFont[] fonts;
    private static int drawStep;
    private static int drawSubStep;
    public static boolean dirty;
    private static TouchMenu gameState;

    private static void drawBoardTiles() {
        if (screenId == 6 || screenId == 16) return;
        if (drawBoardFlag) {
            int[] positions = cameraPos;
            int mapIndex = currentMap;
            int cursor = cursorIndex;
            int count = boardWidth;
            for (int row = 0; row < count; row++) {
                int slot = row << 1;
                int slotNext = (row << 1) + 1;
                if (cellData[slot] != null) {
                    short overrideA = -1;
                    int layer = (row << 1) + 1;
                    short overrideB;
                    if (cursor == row) {
                        overrideA = tileData[mapIndex][layer][10];
                        overrideB = tileData[mapIndex][layer][16];
                    } else {
                        if ((positions[row] & 2147483648L) == 2147483648L) {
                            overrideA = tileData[mapIndex][layer][11];
                            overrideB = tileData[mapIndex][layer][17];
                        } else {
                            overrideB = tileData[mapIndex][layer][15];
                        }
                    }
                    short[] cells = new short[cellData[slot].length];
                    int k;
                    for (k = 0; k < cellData[slot].length; k++) {
                        cells[k] = cellData[slot][k];
                    }
                    if (overrideA > -1) {
                        cells[8] = overrideA;
                    }
                    drawObjectAt(cells, 0, 0);
                    if (animCell != row) {
                        short[] cells1 = new short[cellData[slotNext].length];
                        for (k = 0; k < cellData[slotNext].length; k++) {
                            cells1[k] = cellData[slotNext][k];
                        }
                        if (overrideB > -1) {
                            cells1[8] = overrideB;
                        }
                        drawText(getTileProps(positions[row] & 0xfffffff),
                                cells1, 0, 0, -1);
                    }
                }
            }
            return;
        }
        int[] positions = cameraPos;
        int mapIndex = currentMap;
        int layerRow = currentLayer;
        int cursor = cursorIndex;
        int count = boardWidth;
        int scroll = scrollOffset;
        int limit = lastFlags;
        int layerRowCopy = layerRow;
        int countCopy = count;
        int cursorCopy = cursor;
        int mapCopy = mapIndex;
        short speedA = tileData[mapCopy][layerRowCopy][9];
        short speedB = tileData[mapCopy][layerRowCopy][10];
        for (int col = 0; col < (countCopy < limit ? countCopy : limit); col++) {
            int idx = (scroll + col) % countCopy;
            int offsetY = -(scroll * (speedA + speedB));
            int srcIdx;
            int dstIdx;
            if (cursorCopy == idx) {
                srcIdx = idx + countCopy;
                dstIdx = idx + (countCopy << 2);
            } else if ((positions[idx] & 2147483648L) == 2147483648L) {
                srcIdx = idx + (countCopy << 1);
                dstIdx = idx + countCopy * 5;
            } else if ((positions[idx] & 1073741824) == 1073741824) {
                srcIdx = idx + countCopy * 3;
                dstIdx = idx + (countCopy << 2);
            } else {
                srcIdx = idx;
                dstIdx = idx + countCopy * 3;
            }
            int hilite = 0;
            if ((cameraPos[idx] & 536870912) == 536870912) hilite = 2;
            if ((cameraPos[idx] & 2147483648L) == 2147483648L) hilite = 7;
            if (idx == cursorCopy) hilite = 4;
            if (screenId == 10 && !compactLayout) {
                int[] bounds = drawObjectAt(cellData[srcIdx], 0, offsetY);
                if (idx == cursorCopy) {
                    drawIndexed(positions[idx] & 0xfffffff,
                            cellData[dstIdx], 11, offsetY - 2, hilite);
                } else {
                    drawIndexed(positions[idx] & 0xfffffff,
                            cellData[dstIdx], 10, offsetY - 1, hilite);
                }
                // three markers per row, filled up to the stored count
                for (int k = 0; k < 3; k++) {
                    int bx = bounds[0] - 25 + 45 + k * 25;
                    int by = bounds[1] + 5;
                    if (k < collisionMap[Unit.tickCounter][idx]) {
                        fonts[42].setPalette(0);
                    } else {
                        fonts[42].setPalette(1);
                    }
                    fonts[42].paint(Trig.graphics, 0, 0, bx, by, 0);
                    fonts[42].setPalette(0);
                }
            } else {
                int limitRow;
                if (screenId != 12 && screenId != 10 && screenId != 17) limitRow = 3;
                else limitRow = 2;
                if (idx <= limitRow) {
                    drawObjectAt(cellData[srcIdx], 0, offsetY);
                    if (idx == cursorCopy) {
                        drawIndexedOffset(positions[idx] & 0xfffffff,
                                cellData[dstIdx], 11, offsetY - 2, hilite);
                    } else {
                        drawIndexedOffset(positions[idx] & 0xfffffff,
                                cellData[dstIdx], 10, offsetY - 1, hilite);
                    }
                } else {
                    drawObjectAt(cellData[srcIdx], 0, offsetY);
                    if (idx == cursorCopy) {
                        drawIndexedOffset(positions[idx] & 0xfffffff,
                                cellData[dstIdx], 11, offsetY - 2, hilite);
                    } else {
                        drawIndexedOffset(positions[idx] & 0xfffffff,
                                cellData[dstIdx], 10, offsetY - 1, hilite);
                    }
                }
            }
            short spriteA = cellData[srcIdx][5];
            BitmapFont fontA = cachedSprites[spriteA];
            short spriteB = cellData[srcIdx][7];
            fontA.setCurrentFrame(fontA.getFrame(spriteB, 0));
            fontA.setStartFrame(fontA.getFrame(spriteB, 0));
        }
    }

    public static int[] getObjectBounds(int group, int index) {
        short[] obj;
        short sprite = (obj = objectData[group][index])[5];
        short type = obj[0];
        int[] bounds = new int[4];
        switch (type) {
            case 201:
                bounds[0] = obj[2];
                bounds[1] = obj[3];
                bounds[2] = obj[5];
                bounds[3] = obj[6];
                break;
            case 204:
                bounds[0] = obj[2];
                bounds[1] = obj[3];
                bounds[2] = obj[5];
                bounds[3] = obj[6];
                break;
            case 205:
                if (obj[7] != -1 && obj[7] != 255) {
                    cachedSprites[sprite].getBounds(bounds, obj[7], 0, obj[2], obj[3], 0);
                } else if (obj[6] != -1 && obj[6] != 255) {
                    cachedSprites[sprite].getFrameBounds(bounds, obj[6], obj[2], obj[3]);
                }
                // convert corner coordinates to width and height
                bounds[2] -= bounds[0];
                bounds[3] -= bounds[1];
                break;
            case 207:
                bounds[0] = obj[2];
                bounds[1] = obj[3];
                bounds[2] = obj[5];
                bounds[3] = obj[6];
                break;
            default:
                break;
        }
        return bounds;
    }

    private static void queueAction(int code, int arg) {
        actionPending = true;
        actionCode = (byte) code;
        actionArg = arg;
    }

    private static void setAction(int code, int arg, boolean pending) {
        actionPending = pending;
        actionCode = (byte) code;
        actionArg = arg;
    }

    private static void resetAction() {
        actionPending = true;
        actionCode = -1;
        actionArg = 0;
    }

    // overrides are stored as pairs: cell offset, value
    private static int findCellIndex(int x, int y) {
        for (int k = 0; k < collisionCount; k += 2) {
            if (cellOverrides[k] == x + y * gridWidth) {
                return k;
            }
        }
        return -1;
    }

    public static int getCell(int x, int y) {
        if (x >= 0 && y >= 0 && x < gridWidth && y < gridHeight) {
            int found;
            if ((found = findCellIndex(x, y)) != -1) {
                return cellOverrides[found + 1];
            }
            return gridCells[x + y * gridWidth];
        }
        return 20;
    }

    static void setCell(int x, int y, int value) {
        if (x >= 0 && y >= 0 && x < gridWidth && y < gridHeight) {
            int offset;
            if ((offset = x + y * gridWidth) > gridCells.length) {
                return;
            }
            int found;
            if ((found = findCellIndex(x, y)) != -1) {
                cellOverrides[found + 1] = value;
                return;
            }
            if (cellOverrides == null) {
                cellOverrides = new int[1000];
            }
            cellOverrides[collisionCount++] = offset;
            cellOverrides[collisionCount++] = value;
        }
    }

    private static void clearCellOverrides() {
        if (cellOverrides != null) {
            for (int k = 0; k < cellOverrides.length; k++) {
                cellOverrides[k] = 0;
            }
            collisionCount = 0;
        }
    }

    private static void resetTurnState() {
        delayTicks2 = 3;
        bgmPlaying = false;
        Trig.inputDelay = 0;
    }

    private static void openPlatformUrl() {
        String url = platformUrl;
        if (Trig.midlet.platformRequest(url)) {
            Trig.runState = -1;
        }
    }

    private static void updateMenuState(int state) {
        int max = Math.max(frameOffsets[0], frameOffsets[1]);
        if (state == 0) {
            loadScore();
            decodeObjects(6);
            queueAction(6, 112);
            if (Unit.tickCounter == 2) {
                max = frameOffsets[Unit.tickCounter];
            }
            if (max < 0) max = 0;
            int k;
            if (compactLayout) {
                setMenuEntries(2, tileSlotIds, 6);
                for (k = 0; k < tileSlotIds.length; k++) {
                    if ((k + 1 << 2) - 1 > max - 1)
                        setSlotEnabled(tileSlotIds[k], false);
                }
            } else {
                setMenuEntries(2, enemyIds, 6);
                for (k = 0; k < enemyIds.length; k++) {
                    if (k > max || k > 6 || (enemyIds[k] & Integer.MIN_VALUE) != 0) {
                        setSlotEnabled(enemyIds[k], false);
                    }
                }
            }
            setPhase(-1, -3);
            drawStep = 1;
            drawSubStep = 0;
            dirty = true;
            resetTurnState();
            initLayer(0, 6, 6, 1, 0, 3);
            animStep = 0;
            collisionMap = new int[deckIds.length][];
            for (k = 0; k < deckIds.length; k++) {
                collisionMap[k] = new int[7];
                for (int j = 0; j < 7; j++) {
                    collisionMap[k][j] = Trig.readShort(saveData, (k * 7 << 1) + (j << 1));
                }
            }
        }
        if (state == 3) {
            cursorIndices[2] = cursorIndex;
            resetAction();
        }
        if (state == 1) {
            int k;
            if (hasInput) {
                hasInput = false;
                drawSubStep = 0;
                drawStep = 1;
                if (inputAction == 285 && gameSubState == 1) {
                    menuStage = 1;
                    activeMenuIndex = 19;
                    activeMenu = layoutA;
                    stage = cursorIndex;
                    busy = false;
                    firstRun = true;
                    cursorIndices[1] = 0;
                    drawIcon(4);
                    return;
                }
            } else {
                boolean prevDisabled = max > 2 && scrollOffset != 0 && boardWidth != lastFlags;
                boolean nextDisabled = max > 2 && scrollOffset != max + 1 - lastFlags && boardWidth != lastFlags;
                setObjectExtra(6, 2, !prevDisabled ? 0 : 1);
                setObjectExtra(6, 3, !nextDisabled ? 0 : 1);
                if (isReadyForStage(2)) {
                    actionPending = true;
                } else if (isReadyForStage(8)) {
                    actionPending = true;
                }
                if (gameState.isSlotActive(2) && TouchMenu.active) {
                    prevDisabled = max > 2 && scrollOffset != 1 && boardWidth != lastFlags;
                    setObjectExtra(6, 2, !prevDisabled ? 0 : 1);
                    setObjectExtra(6, 3, 1);
                    actionPending = true;
                }
                if (gameState.isSlotActive(8) && TouchMenu.active) {
                    nextDisabled = max > 2 && scrollOffset != max - lastFlags && boardWidth != lastFlags;
                    setObjectExtra(6, 2, 1);
                    setObjectExtra(6, 3, !nextDisabled ? 0 : 1);
                    actionPending = true;
                }
                handleInput();
                if ((k = Trig.getKeyEvent()) == 18 || k == 5 || k == 11) {
                    if (menuStage == 4) return;
                    if (menuStage == 2) return;
                    if (entered) {
                        if (compactLayout) {
                            stage = (cursorIndex + 1 << 2) - 1;
                            menuStage = 1;
                            activeMenuIndex = 19;
                            activeMenu = layoutA;
                        } else {
                            menuStage = 2;
                            pressAction(285, 0);
                        }
                    } else {
                        entered = true;
                        firstRun = true;
                        menuStage = 1;
                        activeMenuIndex = 19;
                        activeMenu = layoutA;
                        stage = cursorIndex;
                        frameOffsets[Unit.tickCounter] = 0;
                        cursorIndices[1] = 0;
                    }
                    sendKey(47);
                } else if (k == 19) {
                    if (menuStage == 4) return;
                    menuStage = 4;
                    if (compactLayout) {
                        activeMenuIndex = 9;
                    } else {
                        activeMenuIndex = 32;
                    }
                    sendKey(46);
                }
            }
            dirty = true;
            setMenu(menuStage, activeMenuIndex, activeMenu);
        }
        if (state == 2 && (dirty || Trig.forceRedraw) && !paused && !busy) {
            drawLayer(6);
            playEffect(45);
            int width = Trig.screenWidth;
            int height = Trig.screenHeight;
            Trig.drawFrame(Trig.graphics, 0, 0, width, height, true);
        }
    }

    private static void openDelayedUrl() {
        if (fullscreen && !bgmPlaying) {
            fullscreen = false;
            String url;
            try {
                Thread.sleep(300);
                if ((url = delayedUrl) != null) Trig.midlet.platformRequest(url);
            } catch (Exception e) {
            }
        }
    }

    private static void handleScreenEvent(int event) {
        if (event == 0) {
            if (stage == 6) {
                release();
            }
            enterBlock(4, true, true, false);
            decodeObjects(12);
            if (cursorX == 30 || cursorX == 19) {
                lastScreenState = cursorX;
            }
            if (stage == 7) {
                setMenuEntries(8, altActionIds, 6);
            } else {
                setMenuEntries(8, actionIds2, 6);
            }
            if (Unit.buffer == null || Trig.readShort(Unit.buffer, 0) == 0) {
                setSlotEnabled(117, false);
            }
            setPhase(-1, -1);
            drawStep = 1;
            drawSubStep = 0;
            Trig.resetInput();
            dirty = true;
            resetTurnState();
            cachedFlag = -1;
            initLayer(8, 12, 15, 1, 0, 3);
            animStep = 0;
            menuStage = 0;
            sendKey(15);
        }
        if (event == 3) {
            cursorIndices[8] = cursorIndex;
            if (lastKey == 19) {
                enterBlock(4, false, false, false);
            }
        }
        if (event == 1) {
            if (autoMoveFlag && isKeyHeld(0)) {
                releaseAction(0);
            }
            if (hasInput) {
                int k;
                hasInput = false;
                drawSubStep = 0;
                drawStep = 1;
                if (inputAction == 119 && gameSubState == 1) {
                    activeMenu = menuCodesB;
                    activeMenuIndex = 6;
                    drawIcon(4);
                    pendingSelection = -1;
                    Unit.resetStatics();
                    Unit.resetProgress();
                    frameTick = 0;
                    selectedTile = -1;
                    stopAnimation();
                    return;
                }
                if (inputAction == 251 && gameSubState == 1) {
                    Unit.resetProgress();
                    for (k = 0; k < Unit.buffer.length; k++) {
                        Unit.buffer[k] = 0;
                    }
                    saveRecord();
                    loadLevel(true);
                    itemIndex = Screen.startingItems[Unit.tickCounter];
                    bonus = 0;
                    bestScore = 0;
                    Unit.lockedInput = false;
                    disabled = false;
                    drawIcon(19);
                    frameTick = 0;
                    selectedTile = -1;
                    stopAnimation();
                    pendingSelection = -1;
                    Unit.resetStatics();
                    return;
                }
                if (inputAction == 39 && gameSubState == 1) {
                    dirty = false;
                    if (delayTicks == 0) delayTicks = 5;
                    hasInput = true;
                    return;
                }
                if (inputAction == 250 && gameSubState == 1) {
                    Unit.resetProgress();
                    altMode = true;
                    drawIcon(19);
                    Unit.resetStatics();
                    bossActive = false;
                    fadeOut = true;
                    frameTick = 0;
                    selectedTile = -1;
                    stopAnimation();
                }
            } else {
                handleInput();
                int key;
                if ((key = Trig.getKeyEvent()) == 18 || key == 5 || key == 11) {
                    if (menuStage != 0) return;
                    sendKey(47);
                    if ((cameraPos[cursorIndex] & 0xfffffff) == 116) {
                        menuStage = 4;
                        if (lastScreenState == 30) {
                            activeMenuIndex = 30;
                        } else {
                            activeMenuIndex = 19;
                        }
                    } else if ((cameraPos[cursorIndex] & 0xfffffff) == 118) {
                        menuStage = 2;
                        pressAction(251, 0);
                    } else if ((cameraPos[cursorIndex] & 0xfffffff) == 117) {
                        menuStage = 2;
                        pressAction(250, 0);
                    } else if ((cameraPos[cursorIndex] & 0xfffffff) == 333) {
                        menuStage = 4;
                        activeMenuIndex = 38;
                        cursorIndices[6] = 0;
                    } else if ((cameraPos[cursorIndex] & 0xfffffff) == 402) {
                        menuStage = 4;
                        activeMenuIndex = 41;
                    } else if ((cameraPos[cursorIndex] & 0xfffffff) == 60) {
                        menuStage = 2;
                        pressAction(119, 0);
                    } else if ((cameraPos[cursorIndex] & 0xfffffff) == 90) {
                        menuStage = 2;
                        pressAction(39, 0);
                    }
                    if ((cameraPos[cursorIndex] & 0xfffffff) != 292) {}
                } else if (key == 19) {
                    if ((cameraPos[cursorIndex] & 0xfffffff) == 116) {
                        return;
                    }
                    if (menuStage == 4) return;
                    menuStage = 4;
                    if (lastScreenState == 30) {
                        activeMenuIndex = 30;
                    } else {
                        activeMenuIndex = 19;
                    }
                    sendKey(46);
                }
                dirty = true;
                setMenu(menuStage, activeMenuIndex, activeMenu);
            }
        }
        if (event == 2 && (dirty || Trig.forceRedraw) && !paused && lastKey != 19 && !busy) {
            drawLayer(12);
            int width = Trig.screenWidth;
            int height = Trig.screenHeight;
            Trig.drawFrame(Trig.graphics, 0, 0, width, height, true);
            for (int k = 8; k < 15; k++) {
                int idx = k - 8;
                int extra = (cameraPos[idx] & 2147483648L) == 2147483648L ? 7 : 0;
                drawText(getTileProps(actionIds2[idx]),
                        tileData[12][k], 0, 0, extra);
            }
        }
    }
}
