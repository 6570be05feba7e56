import javax.microedition.lcdui.Image;

public final class GameScreen extends Trig implements Updatable, Screen, TimingConstants, LookupTables {
    public static int[][] levelGrid = null;
    public static int[] tileRow = null;
    public static int cursorX;
    public static int screenId;
    public static int lastKey;
    public static boolean paused;
    public static int frameCounter3;
    private static int loadCounter;
    private static boolean skipIntro = false;
    private static int[] seqStart = {53, 54, 55, 0, 30, 1, 31, 32, 0, 35, 38, 37, 0, 34};
    private static int[] seqFinish = {39, 36, 49};
    private static int[] layoutA = {54, 63, 0, 64, 46, 57, 56, 49, 7, 43, 0, 2, 41, 40, 0, 44, 6, 140, 0, 9, 50, 0, 42};
    private static int[] menuCodesB = {60, 65, 24, 22, 21, 61, 20, 23, 25, 64, 54, 55, 0};
    private static int[] actionCodes2 = {60, 65, 24, 22, 23, 61, 21, 20, 49, 46, 57, 56, 7, 43, 0, 2, 41, 40, 0, 44, 6, 140, 0, 9,
            50, 0, 42};
    static final int[] levelCounts = {0, 0, 3, 3, 4, 4, 4};
    public static byte[] tileData2;
    private static byte[] cachedBytes = null;
    private static int[] activeMenu;
    private static int activeMenuIndex;
    private static int savedValue;
    private static int scriptLength;
    private static boolean assetsReady;
    private static boolean netReady;
    private static int bonusTicks;
    private static int totalTicks;
    public static BitmapFont[] entityPool = new BitmapFont[11];
    public static int stage;
    public static int[] frameOffsets = {-1, -1, -1};
    private static byte[] requestFlags;
    private static short[] spriteX;
    private static byte[] headerBytes;
    private static int[] optionsMain = {245, 287, 333, 88, 82, 79};
    private static int[] bonusIds = {85, 86};
    private static int[] doorIds = {279, 87};
    private static int[] enemyIds = {62, 63, 64, 65, 66, 67, 68};
    private static int[] optionIconsB = {387, 388, 396, 397, 399, 400, 401};
    private static int[] coinIds = {34, 35};
    private static int[] optionsTiny = {6, 7};
    private static int[] optionsExit = {292, 34, 29, 104};
    private static int[] cursorIndices;
    public static int[] cameraPos;
    public static int cursorIndex;
    public static int currentFlags;
    public static int lastFlags;
    private static int menuStage;
    private static int initialStage;
    public static boolean busy;
    private static boolean hasInput;
    private static int inputAction;
    public static int gameSubState;
    private static boolean active2;
    public static boolean gameOver;
    public static int frameCounter;
    static int frameCounter2;
    public static int cellCount;
    public static int[] cellTypes;
    public static int offsetX;
    public static int offsetY;
    public static int cursorRow;
    public static int bonusCount;
    public static int comboCount;
    public static int maxCombo;
    public static int[] animFrames;
    public static int fadeStep;
    public static int enemyCount;
    public static int bulletCount;
    public static int activeCount;
    public static int flagBits;
    private static boolean needsRedraw2;
    static int countE;
    static int activeCount2;
    public static Unit activeGraphics;
    static Unit player;
    private static boolean firstRun;
    public static boolean active;
    public static boolean altMode;
    static short animSpeed;
    static short[] actorValues;
    static byte animPhase;
    public static short[][][] tileData;
    private static short[][][] layoutData;
    private static BitmapFont[] cachedSprites;
    static int animStep;
    private static int drawX;
    private static int drawY;
    private static boolean actionPending;
    private static String platformUrl;
    private static boolean hasRing;
    private static boolean hintShown2;
    private static boolean barAnimating;
    private static boolean canSave;
    private static boolean canLoad;
    private static short[] loadBuffer;
    private static int delayTicks;
    private static int delayTicks2;
    private static boolean compactLayout;
    private static int currentSong;
    private static boolean requestedStart;
    private int currentX;
    private int currentKeys;
    private int currentZ;
    private boolean alive;
    private boolean blocked2;
    private short repeatCount2;
    private short repeatLimit;
    private int heldKeys;
    private boolean hitFlag;
    private boolean flashActive = false;
    private long flashStart;
    private static boolean fullscreen;
    static boolean fadeOut;
    private int lastScreen = Updatable.scrollStep;
    private static ScrollingText sceneRoot;
    public static int bonusTimer;
    public static int bestScore;
    private boolean clearPending = false;
    private static boolean altPalette;
    public static boolean disabled;
    public static boolean gameLoaded;
    private static boolean ammoFrozen;
    private static String delayedUrl;
    private static Image[] images;
    public static BitmapFont[] fonts;
    private static String hintText;
    private static int drawStep;
    private static int drawSubStep;
    public static boolean dirty;
    private static TouchMenu gameState;

    // Runs one phase of the current screen: 0 enters it, 1 updates it, 2 paints it, 3 leaves it.
    private void runState(int i) {
        try {
            switch (screenId) {
                case 1:
                    if (i == 0) {
                        Trig.encoding = "UTF-8";
                        images = new Image[2];
                        fonts = new BitmapFont[47];
                        requestFlags = new byte[47];
                        spriteX = new short[47];
                        try {
                            Animation.allocate(68);
                            Animation.setVolume(100);
                        } catch (Exception ex) {
                        } finally {
                            headerBytes = new byte[68];
                        }
                        active2 = false;
                        ammoFrozen = false;
                        platformUrl = Trig.midlet.getAppProperty("URL-OPERATOR");
                        hasRing = !platformUrl.equals("") && !platformUrl.equals("0");
                        delayedUrl = Trig.midlet.getAppProperty("URL-SUPPORT");
                    }
                    if (i == 1) {
                        drawIcon(2);
                    }
                    if (i == 4) {
                        ammoFrozen = false;
                    }
                    if (i == 5) {
                        ammoFrozen = true;
                        return;
                    }
                    break;
                case 2:
                    if (i == 0) {
                        Trig.openArchive("/2");
                        fonts[44] = createLayer(0, 1, true, true);
                        Trig.releaseResources();
                        dirty = true;
                        activeMenu = seqStart;
                        initStepper();
                    }
                    if (i == 1) {
                        if (!hintShown2 && activeMenu[savedValue] == 32) {
                            hintShown2 = true;
                            dirty = true;
                        }
                        if (loadCounter > 100 && frameCounter3 > 2) {
                            if (assetsReady && netReady) {
                                dirty = true;
                            } else {
                                runStep();
                            }
                        }
                        if (assetsReady && netReady && loadCounter >= 100) {
                            activeMenu = seqFinish;
                            drawIcon(4);
                        }
                    }
                    if (i == 2 && (dirty || Trig.repaintAll)) {
                        Trig.graphics.setColor(0);
                        int width = Trig.screenWidth;
                        int height = Trig.screenHeight;
                        Trig.fillRect(Trig.graphics, 0, 0, width, height, true);
                        fonts[44].draw(Trig.graphics, 0, Trig.screenWidth >> 1, Trig.screenHeight >> 1, 0);
                    }
                    if (i == 3) {
                        if (fonts[44] != null) {
                            fonts[44].release();
                        }
                        fonts[44] = null;
                        return;
                    }
                    break;
                case 3:
                    if (i == 0) {
                        setPhase(-1, -1);
                        showDialog(28, 0);
                        busy = true;
                        drawStep = 1;
                        drawSubStep = 0;
                    }
                    if (i == 1) {
                        if (hasInput) {
                            hasInput = false;
                            if (inputAction == 28) {
                                if (gameSubState == 1) {
                                    active2 = true;
                                    gameOver = true;
                                    sendKey(47);
                                } else {
                                    active2 = false;
                                    gameOver = false;
                                }
                            }
                        }
                        drawIcon(5);
                        return;
                    }
                    break;
                case 4:
                    if (i == 0) {
                        setPhase(-1, -1);
                        if (activeMenu == layoutA || activeMenu == actionCodes2) {
                            entityPool[8] = null;
                        }

                        dirty = true;
                        canSave = false;
                        initStepper();
                        delayTicks2 = tileData[5][1][6];
                        if (altMode) {
                            hintText = getText(304);
                        } else {
                            hintText = getText(228 + stage);
                        }

                        decodeObjects(5);
                        releaseAction(0);
                        delayTicks2 = 0;
                        Trig.graphics.setColor(0);
                        int width = Trig.screenWidth;
                        int height = Trig.screenHeight;
                        Trig.fillRect(Trig.graphics, 0, 0, width, height, true);
                        tileData[5][9][10] = 0;
                        tileData[5][11][10] = 0;
                        short textWidth = tileData[5][1][5];
                        if (altMode) {
                            loadBuffer = fonts[45].wrapText(getText(304), textWidth, false);
                        } else {
                            loadBuffer = fonts[45].wrapText(getText(228 + stage), textWidth, false);
                        }
                    }

                    if (i == 3) {
                        if (activeMenu == layoutA || activeMenu == actionCodes2) {
                            if (cachedSprites[0] != null) {
                                cachedSprites[0].release();
                            }

                            cachedSprites[0] = null;
                        }

                        Trig.releaseResources();
                        bestScore = 0;
                        Trig.resetInput();
                        activeMenu = null;
                        loadBuffer = null;
                        canLoad = true;
                    }

                    if (i == 1) {
                        if (activeMenu == layoutA || activeMenu == actionCodes2) {
                            canLoad = frameCounter3 < 5;
                        }

                        if (!assetsReady || !netReady) {
                            runStep();
                        }

                        int key = Trig.getKey();
                        dirty = true;
                        delayTicks2 = 0;
                        boolean finished;
                        if (assetsReady && netReady && barAnimating) {
                            Animation.loadAll();
                            drawIcon(activeMenuIndex);
                            if (activeMenuIndex != 6 && activeMenuIndex != 5 && activeMenuIndex != 19) {
                                sendKey(47);
                            }

                            activeMenuIndex = -1;
                            frameCounter2 = 0;
                            finished = true;
                        } else {
                            finished = false;
                        }

                        if (finished) {
                            dirty = false;
                        }

                        if ((key == 5 || key == 11) && canSave) {
                            sendKey(47);
                            drawIcon(19);
                        }
                    }

                    if (i == 2) {
                        if (!canLoad) {
                            int width = Trig.screenWidth;
                            int height = Trig.screenHeight;
                            Trig.setClip(Trig.graphics, 0, 0, width, height, true);
                        }

                        int percent;
                        if ((percent = TimingConstants.baseValue * (savedValue + 1 + bonusTicks) / (scriptLength + totalTicks)) > TimingConstants.baseValue) {
                            percent = TimingConstants.baseValue + 1;
                        }

                        if (tileData != null && tileData[5] != null) {
                            if (canLoad) {
                                int width = Trig.screenWidth;
                                int height = Trig.screenHeight;
                                Trig.setClip(Trig.graphics, 0, 0, width, height, true);
                                Trig.graphics.setColor(726047);
                                int fullWidth = Trig.screenWidth;
                                int fullHeight = Trig.screenHeight;
                                Trig.fillRect(Trig.graphics, 0, 0, fullWidth, fullHeight, true);
                            }

                            if (activeMenu != layoutA && activeMenu != actionCodes2) {
                                barAnimating = true;
                                drawStatusBar();
                                if (percent < TimingConstants.baseValue + 1) {
                                    drawTextAt(percent + "%", tileData[5][4], 0, 0, -1);
                                    short barX = layoutData[5][2][2];
                                    short barY = layoutData[5][2][3];
                                    short barWidth = layoutData[5][2][5];
                                    short barHeight = layoutData[5][2][6];
                                    int fillWidth = barWidth * percent / 100;
                                    Trig.setClip(Trig.graphics, barX, barY, fillWidth, barHeight, true);
                                    if (cachedSprites[1] != null) {
                                        cachedSprites[1].drawFrame(Trig.graphics, 48, 0, barX + barWidth / 2, barY + barHeight / 2, 0);
                                    }

                                    int width = Trig.screenWidth;
                                    int height = Trig.screenHeight;
                                    Trig.setClip(Trig.graphics, 0, 0, width, height, true);
                                }
                            } else {
                                if (!canLoad) {
                                    short boxX = tileData[5][1][2];
                                    short boxWidth = tileData[5][1][5];
                                    short boxY = tileData[5][1][3];
                                    int boxBottom = tileData[5][1][6] + boxY;
                                    Trig.setClip(Trig.graphics, boxX, boxY, boxWidth, boxBottom, true);
                                    Trig.graphics.setColor(726047);
                                    int width = Trig.screenWidth;
                                    int height = Trig.screenHeight;
                                    Trig.fillRect(Trig.graphics, 0, 0, width, height, true);
                                }

                                drawLayer(5);
                                if (canLoad) {
                                    drawSprite(enemyIds[stage], 5, 6, 0, 0);
                                    drawSprite(optionIconsB[stage], 5, 7, 0, 0);
                                }

                                short barX = layoutData[5][2][2];
                                short barY = layoutData[5][2][3];
                                short barWidth = layoutData[5][2][5];
                                short barHeight = layoutData[5][2][6];
                                if (percent < TimingConstants.baseValue) {
                                    drawTextAt(percent + "%", tileData[5][4], 0, 0, -1);
                                    int fillWidth = barWidth * percent / 100;
                                    Trig.setClip(Trig.graphics, barX, barY, fillWidth, barHeight, true);
                                    if (cachedSprites[1] != null) {
                                        cachedSprites[1].drawFrame(Trig.graphics, 48, 0, barX + barWidth / 2, barY + barHeight / 2, 0);
                                    }

                                    int width = Trig.screenWidth;
                                    int height = Trig.screenHeight;
                                    Trig.setClip(Trig.graphics, 0, 0, width, height, true);
                                } else {
                                    Trig.graphics.setColor(726047);
                                    Trig.fillRect(Trig.graphics, barX, barY, barWidth, barHeight, true);
                                }

                                barAnimating = false;
                                if (altMode) {
                                    drawSprite(304, 5, 1, 0, delayTicks2);
                                } else {
                                    drawSprite(228 + stage, 5, 1, 0, delayTicks2);
                                }

                                if (!canLoad) {
                                    int width = Trig.screenWidth;
                                    int height = Trig.screenHeight;
                                    Trig.setClip(Trig.graphics, 0, 0, width, height, true);
                                }
                            }
                        }

                        if (percent >= TimingConstants.baseValue && !barAnimating && frameCounter3 % 10 < 5) {
                            canSave = true;
                            drawLayoutText(getText(227), 5, 3, drawX, drawY);
                        }
                    }

                    if (i == 4) {
                        canLoad = true;
                        return;
                    }
                    break;
                case 5:
                    if (i == 0) {
                        setPhase(-1, -1);
                        drawStep = 1;
                        drawSubStep = 0;
                    }

                    if (i == 1 && loadCounter > 3000 && loadCounter > 3000) {
                        requestedStart = true;
                        drawIcon(6);
                    }

                    if (i == 2) {
                        drawLayer(3);
                        int width = Trig.screenWidth;
                        int height = Trig.screenHeight;
                        Trig.setClip(Trig.graphics, 0, 0, width, height, true);
                        int percent;
                        if ((percent = loadCounter / 30) > TimingConstants.baseValue) {
                            percent = TimingConstants.baseValue;
                        }

                        if (tileData != null && tileData[5] != null && loadCounter < 3005) {
                            drawStatusBar();
                            drawTextAt(percent + "%", tileData[5][4], 0, 0, -1);
                            short barX = layoutData[5][2][2];
                            short barY = layoutData[5][2][3];
                            short barWidth = layoutData[5][2][5];
                            short barHeight = layoutData[5][2][6];
                            int fillWidth = barWidth * percent / 100;
                            Trig.setClip(Trig.graphics, barX, barY, fillWidth, barHeight, true);
                            if (cachedSprites[1] != null) {
                                cachedSprites[1].drawFrame(Trig.graphics, 48, 0, barX + barWidth / 2, barY + barHeight / 2, 0);
                            }

                            int fullWidth = Trig.screenWidth;
                            int fullHeight = Trig.screenHeight;
                            Trig.setClip(Trig.graphics, 0, 0, fullWidth, fullHeight, true);
                        }
                    }
                    break;
                case 6:
                    if (i == 0) {
                        if (requestedStart) {
                            sendAction(0);
                            requestedStart = false;
                        }

                        hitFlag = false;
                        setResourcesLoaded(2, true, true, false);
                        alive = false;
                        blocked2 = false;
                        TouchMenu.changed = false;
                        currentKeys = 0;
                        repeatCount2 = 0;
                        repeatLimit = 1;
                        heldKeys = 0;
                        scroll(4, currentKeys, true);
                        setAnimation(0, optionsMain, 6);
                        setPhase(-1, -6);
                        stage = 0;
                        drawStep = 1;
                        drawSubStep = 0;
                        dirty = true;
                        cachedBytes = null;
                        tileData2 = null;
                        altMode = false;
                        firstRun = false;
                        resetTurnState();
                        decodeObjects(4);
                        if (cursorX == 5) {
                            loadState();
                        }

                        if (frameOffsets[0] <= 0 && frameOffsets[1] <= 0 && frameOffsets[2] <= 0) {
                            removeMenuItem(61, true);
                        }

                        currentSong = tileData[4][6][19];
                        if (hasRing) {
                            replaceMenuItem(79, 1610612815);
                            removeMenuItem(82, true);
                            tileData[4][7][19]--;
                            tileData[4][18][12]--;
                            tileData[4][17][12] = -1;
                            currentSong = tileData[4][7][19];
                        } else {
                            removeMenuItem(79, true);
                            tileData[4][7][10] = 0;
                            tileData[4][7][19] = -1;
                            tileData[4][17][12] = -1;
                            tileData[4][18][12] = -1;
                            removeMenuItem(82, true);
                        }

                        setupMenuLayout(0, 4, 1, 1, 0, 3);
                        animStep = 0;
                        if (active) {
                            replaceMenuItem(245, 115);
                        }
                    }

                    if (i == 3) {
                        cursorIndices[0] = cursorIndex;
                        resetAction();
                    }

                    if (i == 1) {
                        if (hasInput) {
                            hasInput = false;
                            drawSubStep = 0;
                            drawStep = 1;
                            if (inputAction == 39 && gameSubState == 2) {
                                return;
                            }

                            if (inputAction == 39 && gameSubState == 1) {
                                dirty = false;
                                if (delayTicks == 0) {
                                    delayTicks = 5;
                                }

                                hasInput = true;
                                return;
                            }

                            if (inputAction == 109 && gameSubState == 1) {
                                resetSave();
                                saveCommon();
                                if (firstRun) {
                                    menuStage = 1;
                                    activeMenuIndex = 19;
                                    activeMenu = layoutA;
                                    stage = 0;
                                    firstRun = true;
                                    cursorIndices[1] = 0;
                                    return;
                                }

                                drawIcon(9);
                                stage = 0;
                                cursorIndices[1] = 0;
                                return;
                            }
                        } else {
                            handleInput();
                            int key = Trig.getKey();
                            if (!hitFlag) {
                                if (key == 19) {
                                    menuStage = 2;
                                    showDialog(39, 0);
                                    sendKey(47);
                                } else if ((key == 18 || key == 5 || key == 11) && !altMode && !firstRun) {
                                    hitFlag = true;
                                    if (menuStage == 4) {
                                        return;
                                    }

                                    // the low 28 bits of a menu entry hold its item id
                                    if ((cameraPos[cursorIndex] & 268435455) == 245) {
                                        if (active) {
                                            firstRun = true;
                                            menuStage = 2;
                                            showDialog(109, 0);
                                        } else {
                                            menuStage = 1;
                                            activeMenuIndex = 19;
                                            activeMenu = layoutA;
                                            stage = 0;
                                            firstRun = true;
                                            Unit.tickCounter = 1;
                                            cursorIndices[1] = 0;
                                        }

                                        disabled = true;
                                        currentKeys = 8196;
                                        scroll(4, currentKeys, false);
                                    } else if ((cameraPos[cursorIndex] & 268435455) == 115) {
                                        menuStage = 1;
                                        activeMenuIndex = 19;
                                        activeMenu = layoutA;
                                        byte[] common;
                                        byte savedStage;
                                        if ((common = Trig.readRecordData("NOVA_COMMON")) != null && common.length >= 27 && common[0] == 1) {
                                            Unit.tickCounter = common[13];
                                            savedStage = common[6];
                                        } else {
                                            clearCommonData();
                                            Unit.tickCounter = 0;
                                            savedStage = 0;
                                        }

                                        stage = savedStage;
                                        loadRecord();
                                        if (Unit.buffer != null && Trig.readInt(Unit.buffer, 0) != 0) {
                                            altMode = true;
                                            fadeOut = true;
                                        }

                                        if (Unit.buffer != null && Trig.readInt(Unit.buffer, 0) == 0 && stage == 0) {
                                            firstRun = true;
                                        }

                                        cursorIndices[1] = 0;
                                        currentKeys = 8196;
                                        scroll(4, currentKeys, false);
                                    } else if ((cameraPos[cursorIndex] & 268435455) == 78) {
                                        firstRun = false;
                                        menuStage = 4;
                                        activeMenuIndex = 9;
                                        stage = 0;
                                        cursorIndices[1] = 0;
                                        currentKeys = 16392;
                                        scroll(4, currentKeys, false);
                                    } else if ((cameraPos[cursorIndex] & 268435455) == 79
                                            || (cameraPos[cursorIndex] & 268435455) == 80
                                            || (cameraPos[cursorIndex] & 268435455) == 81) {
                                        openPlatformUrl();
                                        currentKeys = 516348;
                                        scroll(4, currentKeys, false);
                                        resetAction();
                                    } else if ((cameraPos[cursorIndex] & 268435455) == 82) {
                                        openPlatformUrl();
                                        currentKeys = 131136;
                                        scroll(4, currentKeys, false);
                                    } else if ((cameraPos[cursorIndex] & 268435455) == 384) {
                                        menuStage = 4;
                                        activeMenuIndex = 9;
                                        compactLayout = true;
                                    } else if ((cameraPos[cursorIndex] & 268435455) == 333) {
                                        menuStage = 4;
                                        activeMenuIndex = 38;
                                        cursorIndices[6] = 0;
                                        currentKeys = 32784;
                                        scroll(4, currentKeys, false);
                                    } else if ((cameraPos[cursorIndex] & 268435455) == 86) {
                                        menuStage = 4;
                                        activeMenuIndex = 8;
                                        cursorIndices[3] = 0;
                                    } else if ((cameraPos[cursorIndex] & 268435455) == 61) {
                                        menuStage = 4;
                                        activeMenuIndex = 9;
                                        stage = -1;
                                    } else if ((cameraPos[cursorIndex] & 268435455) == 90) {
                                        menuStage = 2;
                                        showDialog(39, 0);
                                    } else if ((cameraPos[cursorIndex] & 268435455) == 287) {
                                        menuStage = 4;
                                        activeMenuIndex = 9;
                                        compactLayout = false;
                                        cursorIndices[14] = 0;
                                        currentKeys = 16392;
                                        scroll(4, currentKeys, false);
                                    } else if ((cameraPos[cursorIndex] & 268435455) == 88) {
                                        menuStage = 4;
                                        activeMenuIndex = 20;
                                        currentKeys = 65568;
                                        scroll(4, currentKeys, false);
                                    }

                                    sendKey(47);
                                }
                            }

                            currentZ = 0;
                            currentX = 0;
                            currentX = currentKeys;
                            if (cursorIndex >= 0) {
                                alive = true;
                                currentKeys = 0;
                                if ((cameraPos[cursorIndex] & 268435455) == 245) {
                                    currentKeys = 8196;
                                } else if ((cameraPos[cursorIndex] & 268435455) == 115) {
                                    currentKeys = 8196;
                                } else if ((cameraPos[cursorIndex] & 268435455) == 78) {
                                    currentKeys = 16392;
                                } else if ((cameraPos[cursorIndex] & 268435455) == 79
                                        || (cameraPos[cursorIndex] & 268435455) == 80
                                        || (cameraPos[cursorIndex] & 268435455) == 81) {
                                    currentKeys = 262272;
                                } else if ((cameraPos[cursorIndex] & 268435455) == 82) {
                                    currentKeys = 131136;
                                } else if ((cameraPos[cursorIndex] & 268435455) == 333) {
                                    currentKeys = 32784;
                                } else if ((cameraPos[cursorIndex] & 268435455) != 86
                                        && (cameraPos[cursorIndex] & 268435455) != 61
                                        && (cameraPos[cursorIndex] & 268435455) != 90) {
                                    if ((cameraPos[cursorIndex] & 268435455) == 287) {
                                        currentKeys = 16392;
                                    } else if ((cameraPos[cursorIndex] & 268435455) == 88) {
                                        currentKeys = 65568;
                                    }
                                }

                                currentZ = currentKeys;
                                if (currentZ != currentX) {
                                    blocked2 = false;
                                }

                                currentKeys = currentZ | currentX;
                                scroll(4, currentKeys, false);
                                currentKeys = currentZ;
                            } else if (alive) {
                                if (currentKeys != currentZ) {
                                    currentKeys = 0;
                                    scroll(4, currentX, false);
                                    ++repeatCount2;
                                    blocked2 = false;
                                    heldKeys = currentX;
                                } else if (currentKeys == currentX) {
                                    ++repeatCount2;
                                    if (repeatCount2 > repeatLimit) {
                                        scroll(4, currentKeys, false);
                                        alive = false;
                                        repeatCount2 = 0;
                                    } else {
                                        scroll(4, heldKeys, false);
                                    }
                                }
                            }

                            if (currentKeys == currentX && currentKeys == currentZ && currentKeys != 0) {
                                blocked2 = true;
                            }
                        }

                        dirty = true;
                        performAction(menuStage, activeMenuIndex, activeMenu);
                    }

                    if (i == 2 && (dirty || Trig.repaintAll) && !paused && !busy) {
                        if (!blocked2 || TouchMenu.changed || clearPending) {
                            drawLayer(4);
                            clearPending = false;
                        }

                        if (currentKeys == (currentKeys | currentX) && currentKeys != currentZ) {
                            currentKeys = 0;
                        }

                        int width = Trig.screenWidth;
                        int height = Trig.screenHeight;
                        Trig.setClip(Trig.graphics, 0, 0, width, height, true);
                    }

                    if (i == 4) {
                        if ((cameraPos[cursorIndex] & 268435455) == 79) {
                            cursorIndex = -2;
                        }

                        cursorIndex = -2;
                        clearPending = true;
                        hitFlag = false;
                    }
                    break;
                case 7:
                    handleScreenEvent(i);
                    return;
                case 8:
                    if (i == 0) {
                        if (cursorX == 38) {
                            Trig.loadPack("/EN", 16);
                        }

                        queueAction(16, 8);
                        setAnimation(3, doorIds, 6);
                        setPhase(-1, -3);
                        drawStep = 1;
                        drawSubStep = 0;
                        dirty = true;
                        resetTurnState();
                        setupMenuLayout(3, 16, 3, 1, 0, 3);
                        animStep = 0;
                    }

                    if (i == 3) {
                        cursorIndices[2] = cursorIndex;
                        resetAction();
                    }

                    if (i == 1) {
                        handleInput();
                        int key;
                        if ((key = Trig.getKey()) == 18 || key == 5 || key == 11) {
                            if (menuStage == 4 || menuStage == 1) {
                                return;
                            }

                            menuStage = 4;
                            activeMenuIndex = 7;
                            altPalette = (cameraPos[cursorIndex] & 268435455) == 279;
                            cursorIndices[1] = 0;
                            sendKey(47);
                            if (menuStage != 2) {
                            }
                        } else if (key == 19) {
                            if (menuStage == 4) {
                                return;
                            }

                            menuStage = 4;
                            activeMenuIndex = 38;
                            sendKey(46);
                        }

                        dirty = true;
                        performAction(menuStage, activeMenuIndex, activeMenu);
                    }

                    if (i == 2 && (dirty || Trig.repaintAll) && !paused && !busy) {
                        if (bestScore > 0) {
                            Trig.graphics.setColor(726047);
                            int viewWidth = Screen.viewWidth;
                            int viewHeight = Screen.viewHeight;
                            Trig.fillRect(Trig.graphics, 0, 0, viewWidth, viewHeight, true);
                        }

                        drawLayer(16);
                        drawMenuTitle(86);
                        int width = Trig.screenWidth;
                        int height = Trig.screenHeight;
                        Trig.setClip(Trig.graphics, 0, 0, width, height, true);
                    }
                    break;
                case 9:
                    runTitleScreen(i);
                    return;
                case 10:
                    updateMenuState(i);
                    return;
                case 12:
                    if (i == 0) {
                        flashActive = false;
                        flashStart = 0L;
                        decodeObjects(7);
                        queueAction(7, 62);
                        setAnimation(6, optionsExit, 6);
                        if (!active) {
                            removeMenuItem(104, false);
                        }

                        cameraPos[1] = gameOver ? 34 : 35;
                        cameraPos[2] = active2 ? 29 : 30;
                        setPhase(-1, -3);
                        String supportUrl;
                        if ((supportUrl = delayedUrl) == null || supportUrl.compareTo("0") == 0) {
                            removeMenuItem(292, true);
                        }

                        drawStep = 1;
                        drawSubStep = 0;
                        dirty = true;
                        resetTurnState();
                        setupMenuLayout(6, 7, 1, 1, 0, 3);
                        animStep = 0;
                        setObjectExtra(7, 3, currentFlags == lastFlags ? 0 : 1);
                        setObjectExtra(7, 2, currentFlags == lastFlags ? 0 : 1);
                    }

                    if (i == 4 && (cameraPos[cursorIndex] & 268435455) == 292) {
                        cursorIndex = -2;
                    }

                    if (i == 3) {
                        cursorIndices[6] = cursorIndex;
                        resetAction();
                    }

                    if (i == 1) {
                        if (hasInput) {
                            hasInput = false;
                            drawSubStep = 0;
                            drawStep = 1;
                            if (inputAction == 109 && gameSubState == 1) {
                                resetSave();
                                saveCommon();
                                showMessage(getText(110));
                                busy = true;
                            }

                            if (inputAction == 39 && gameSubState == 2) {
                                fullscreen = false;
                                return;
                            }

                            if (inputAction == 39 && gameSubState == 1) {
                                dirty = false;
                                if (delayTicks == 0) {
                                    delayTicks = 5;
                                }

                                hasInput = true;
                                pollExitState();
                                return;
                            }
                        } else {
                            handleInput();
                            if (!skipIntro) {
                                pollExitState();
                            }

                            int key = Trig.getKey();
                            if (isReadyForStage(2) || gameState.isPressed(2) && TouchMenu.enabled) {
                                actionPending = true;
                            } else if (isReadyForStage(8) || gameState.isPressed(8) && TouchMenu.enabled) {
                                actionPending = true;
                            }

                            if (key == 18 || key == 5 || key == 11) {
                                if (menuStage == 4) {
                                    return;
                                }

                                if ((cameraPos[cursorIndex] & 268435455) == 104) {
                                    menuStage = 2;
                                    showDialog(109, 0);
                                    flashActive = true;
                                    flashStart = System.currentTimeMillis();
                                } else if ((cameraPos[cursorIndex] & 268435455) == 34
                                        || (cameraPos[cursorIndex] & 268435455) == 35) {
                                    gameOver = !gameOver;
                                    flashActive = true;
                                    flashStart = System.currentTimeMillis();
                                    if (gameOver) {
                                        sendAction(0);
                                    } else {
                                        release();
                                        if (active2) {
                                            try {
                                                Thread.sleep(400L);
                                            } catch (Exception ex) {
                                            }

                                            sendKey(47);
                                        }
                                    }

                                    cameraPos[cursorIndex] = gameOver ? 34 : 35;
                                    return;
                                } else if ((cameraPos[cursorIndex] & 268435455) == 29
                                        || (cameraPos[cursorIndex] & 268435455) == 30) {
                                    active2 = !active2;
                                    flashActive = true;
                                    flashStart = System.currentTimeMillis();
                                    cameraPos[cursorIndex] = active2 ? 29 : 30;
                                    if (active2) {
                                        release();

                                        try {
                                            Thread.sleep(400L);
                                        } catch (Exception ex) {
                                        }

                                        sendKey(47);
                                    }

                                    return;
                                } else if ((cameraPos[cursorIndex] & 268435455) == 86) {
                                    menuStage = 4;
                                    activeMenuIndex = 8;
                                    cursorIndices[3] = 0;
                                } else if ((cameraPos[cursorIndex] & 268435455) == 88) {
                                    menuStage = 4;
                                    activeMenuIndex = 20;
                                } else if ((cameraPos[cursorIndex] & 268435455) == 292) {
                                    flashActive = true;
                                    flashStart = System.currentTimeMillis();
                                    Trig.resetInput();
                                    Animation.stopAll();
                                    fullscreen = true;
                                    if (skipIntro) {
                                        menuStage = 2;
                                        showDialog(39, 0);
                                    }

                                    sendKey(47);
                                    return;
                                }

                                sendKey(47);
                                if (menuStage != 2) {
                                }
                            } else if (key == 19) {
                                if (menuStage == 4) {
                                    return;
                                }

                                menuStage = 4;
                                activeMenuIndex = 38;
                                sendKey(46);
                            }
                        }

                        if (flashActive && System.currentTimeMillis() - flashStart > 700L) {
                            flashStart = 0L;
                            flashActive = false;
                            cursorIndex = -2;
                        }

                        dirty = true;
                        performAction(menuStage, activeMenuIndex, activeMenu);
                    }

                    if (i == 2 && (dirty || Trig.repaintAll) && !busy) {
                        drawLayer(7);
                        drawMenuTitle(85);
                        int width = Trig.screenWidth;
                        int height = Trig.screenHeight;
                        Trig.setClip(Trig.graphics, 0, 0, width, height, true);
                    }
                    break;
                case 15:
                    if (i == 0) {
                        setAnimation(-1, screenId == 3 ? optionsTiny : coinIds, 6);
                        setPhase(-1, -1);
                        drawStep = 1;
                        drawSubStep = 0;
                        dirty = true;
                        setupMenuLayout(-1, 9, 2, 1, 0, 3);
                        animStep = 0;
                        if (initialStage == 1) {
                            cursorIndex = active2 ? 0 : 1;
                        }

                        if (initialStage == 4) {
                            cursorIndex = gameOver ? 0 : 1;
                        }
                    }

                    if (i == 1) {
                        handleInput();
                        int key;
                        if ((key = Trig.getKeyPressed()) == 18 || key == 5 || key == 11) {
                            if (menuStage == 4) {
                                return;
                            }

                            int yesItem = screenId != 3 ? 34 : 6;
                            int noItem = screenId != 3 ? 35 : 7;
                            if ((cameraPos[cursorIndex] & 268435455) == yesItem) {
                                switch (initialStage) {
                                    case 1:
                                        active2 = true;
                                        release();

                                        try {
                                            Thread.sleep(200L);
                                        } catch (Exception ex) {
                                        }

                                        sendKey(47);
                                        break;
                                    case 4:
                                        gameOver = true;
                                        sendAction(0);
                                        break;
                                    case 5:
                                        sendAction(0);
                                        active2 = true;
                                        gameOver = true;
                                        break;
                                    default:
                                        break;
                                }
                            } else if ((cameraPos[cursorIndex] & 268435455) == noItem) {
                                switch (initialStage) {
                                    case 1:
                                    case 5:
                                        releaseAction(1);
                                        active2 = false;
                                        break;
                                    case 4:
                                        releaseAction(0);
                                        gameOver = false;
                                        break;
                                    default:
                                        break;
                                }

                                sendKey(47);
                            }

                            if (initialStage == 5) {
                                menuStage = 4;
                                activeMenuIndex = 5;
                            } else {
                                menuStage = 4;
                                activeMenuIndex = 12;
                            }
                        } else if (key == 19 && initialStage != 5) {
                            if (menuStage == 4) {
                                return;
                            }

                            menuStage = 4;
                            activeMenuIndex = 12;
                            sendKey(46);
                        }

                        dirty = true;
                        performAction(menuStage, activeMenuIndex, activeMenu);
                    }

                    if (i == 2 && (dirty || Trig.repaintAll)) {
                        drawLayer(9);
                        int titleId = 29;
                        switch (initialStage) {
                            case 1:
                                titleId = 249;
                                break;
                            case 4:
                                titleId = 34;
                                break;
                            case 5:
                                titleId = 28;
                                break;
                            default:
                                break;
                        }

                        drawSprite(titleId, 9, 1, 0, 0);
                        int width = Trig.screenWidth;
                        int height = Trig.screenHeight;
                        Trig.setClip(Trig.graphics, 0, 0, width, height, true);
                    }
                    break;
                case 16:
                    handleScreenState(i);
                    return;
                case 17:
                    runOptionsMenu(i);
                    return;
                case 18:
                    if (i == 0) {
                        setAnimation(-1, coinIds, 6);
                        setPhase(-1, -1);
                        drawStep = 1;
                        drawSubStep = 0;
                        dirty = true;
                        setupMenuLayout(-1, 9, 2, 1, 0, 3);
                        animStep = 0;
                        if (initialStage == 1) {
                            cursorIndex = active2 ? 0 : 1;
                        }

                        if (initialStage == 4) {
                            cursorIndex = gameOver ? 0 : 1;
                        }
                    }

                    if (i == 1) {
                        handleInput();
                        int key;
                        if ((key = Trig.getKeyPressed()) == 18 || key == 5 || key == 11) {
                            if (menuStage == 4) {
                                return;
                            }

                            if ((cameraPos[cursorIndex] & 268435455) == 34) {
                                switch (initialStage) {
                                    case 1:
                                        active2 = true;
                                        release();
                                        sendKey(47);
                                        break;
                                    case 4:
                                        gameOver = true;
                                        sendAction(3);
                                        break;
                                    default:
                                        break;
                                }
                            } else if ((cameraPos[cursorIndex] & 268435455) == 35) {
                                switch (initialStage) {
                                    case 1:
                                        releaseAction(1);
                                        active2 = false;
                                        break;
                                    case 4:
                                        releaseAction(0);
                                        gameOver = false;
                                        break;
                                    default:
                                        break;
                                }

                                sendKey(47);
                            }

                            menuStage = 4;
                            activeMenuIndex = 17;
                            if (menuStage != 2) {
                            }
                        } else if (key == 19) {
                            if (menuStage == 4) {
                                return;
                            }

                            menuStage = 4;
                            activeMenuIndex = 17;
                            sendKey(46);
                        }

                        dirty = true;
                        performAction(menuStage, activeMenuIndex, activeMenu);
                    }

                    if (i == 2 && (dirty || Trig.repaintAll)) {
                        if (bestScore > 0) {
                            renderFrame(false);
                            drawRect(0, 0, Screen.viewWidth, Screen.viewHeight, 220 << 24);
                        }

                        drawLayer(9);
                        int titleId = 29;
                        switch (initialStage) {
                            case 1:
                                titleId = 249;
                                break;
                            case 4:
                                titleId = 34;
                                break;
                            default:
                                break;
                        }

                        drawSprite(titleId, 9, 1, 0, 0);
                        int width = Trig.screenWidth;
                        int height = Trig.screenHeight;
                        Trig.setClip(Trig.graphics, 0, 0, width, height, true);
                    }
                    break;
                case 19:
                    runSettingsMenu(i);
                    return;
                case 20:
                    if (i == 0) {
                        Trig.loadPack("/EN", 16);
                        decodeObjects(15);
                        if (cursorX == 39) {
                            setPhase(-5, -1);
                        } else {
                            setPhase(-1, -3);
                        }

                        String aboutText = hintText = getText(16384);
                        String appProperty = Trig.midlet.getAppProperty("MIDlet-Version");
                        hintText = Trig.formatText(aboutText, new String[]{appProperty});
                        savedValue = tileData[15][4][6];
                        short[] textBox = tileData[15][4];
                        (sceneRoot = new ScrollingText()).setup(hintText, textBox[2], textBox[3], 15, textBox[5], textBox[6], fonts[45]);
                        lastScreen = Updatable.scrollStep;
                        dirty = true;
                        if (!Animation.isPlaying(0)) {
                            sendAction(0);
                        } else if (cursorX != 39) {
                            sendAction(0);
                        }
                    }

                    if (i == 1) {
                        if (!Animation.isPlaying(0)) {
                            sendAction(0);
                        }

                        int key = Trig.getKey();
                        lastScreen = Updatable.scrollStep;
                        if (key == 18) {
                            if (cursorX == 39) {
                                activeMenu = menuCodesB;
                                activeMenuIndex = 6;
                                requestedStart = true;
                                sendKey(47);
                                drawIcon(4);
                            }
                        } else if (key == 19) {
                            if (cursorX != 39) {
                                drawIcon(6);
                                sendKey(46);
                            }
                        } else if (!Trig.isKeyDown(2) && !Trig.isKeyDown(14)) {
                            if (Trig.isKeyDown(1) || Trig.isKeyDown(8)) {
                                lastScreen <<= 2;
                                lastScreen = -lastScreen;
                                sendKey(48);
                            }
                        } else {
                            lastScreen <<= 2;
                            sendKey(48);
                        }

                        sceneRoot.scrollBy(lastScreen);
                        if (cursorX == 39) {
                            performAction(menuStage, activeMenuIndex, activeMenu);
                        }
                    }

                    if (i == 2) {
                        Trig.graphics.setColor(726047);
                        int viewWidth = Screen.viewWidth;
                        int viewHeight = Screen.viewHeight;
                        Trig.fillRect(Trig.graphics, 0, 0, viewWidth, viewHeight, true);
                        drawLayer(15);
                        drawSprite(88, 15, 1, 0, 0);
                        short boxX = tileData[15][4][2];
                        short boxY = tileData[15][4][3];
                        short boxWidth = tileData[15][4][5];
                        short boxHeight = tileData[15][4][6];
                        Trig.setClip(Trig.graphics, boxX, boxY, boxWidth, boxHeight, true);
                        sceneRoot.paint(Trig.graphics);
                        int fullWidth = Screen.viewWidth;
                        int fullHeight = Screen.viewHeight;
                        Trig.setClip(Trig.graphics, 0, 0, fullWidth, fullHeight, true);
                    }

                    if (i == 4) {
                        Animation.stop(0);
                        Animation.stopAll();
                    }

                    if (i == 3) {
                        sceneRoot.release();
                        sceneRoot = null;
                        Trig.freePack(16);
                    }
                    break;
                case 25:
                    handleEvent(i);
                    return;
                case 26:
                    if (i == 0) {
                        drawStep = 0;
                    }

                    if (i == 1 && frameCounter3 >= 20) {
                        drawIcon(25);
                    }

                    if (i == 2) {
                        ActorLogic.collectSortedEntities();
                        renderFrame(false);
                        fonts[10].drawFrame(Trig.graphics, 9, frameCounter3
                                % fonts[10].getFrameCount(9), 0, 0, 0);
                    }
                    break;
                case 27:
                    if (i == 1) {
                        if (frameCounter3 > 4) {
                            unloadLevel();
                            drawIcon(19);
                            updateCamera();
                            bonusTimer = 3600;
                        }
                    } else if (i == 2) {
                        ActorLogic.collectSortedEntities();
                        renderFrame(false);
                        int fade;
                        if ((fade = frameCounter3) > 4) {
                            fade = 4;
                        }

                        int color = 0 | (fade * 255 / 4 & 255) << 24;
                        drawRect(0, 0, Screen.viewWidth, Screen.viewHeight, color);
                    } else {
                        runSettingsMenu(i);
                    }
                    break;
                case 29:
                    if (i == 0) {
                        needsRedraw2 = true;
                        return;
                    }

                    if (i == 1) {
                        if (frameCounter3 > 4) {
                            drawIcon(19);
                            bonusTimer = 3600;
                        }

                        Unit.updateAll();
                        needsRedraw2 = true;
                    } else if (i == 2) {
                        ActorLogic.collectSortedEntities();
                        renderFrame(false);
                        int fade;
                        if ((fade = frameCounter3) > 4) {
                            fade = 4;
                        }

                        int color = 0 | (fade * 255 / 4 & 255) << 24;
                        drawRect(0, 0, Screen.viewWidth, Screen.viewHeight, color);
                        return;
                    }

                    runSettingsMenu(i);
                    break;
                case 30:
                    runCreditsScroll(i);
                    return;
                case 31:
                    runFadeScreen(i);
                    return;
                case 32:
                    runLevelSelect(i);
                    return;
                case 38:
                    if (i == 0) {
                        setResourcesLoaded(3, true, true, false);
                        decodeObjects(0);
                        decodeObjects(16);
                        Trig.freePack(16);
                        queueAction(16, 8);
                        setAnimation(3, bonusIds, 6);
                        setPhase(-1, -3);
                        if (bestScore > 0) {
                            tileData[0][1][2] -= 60;
                            tileData[0][0][2] -= 60;
                            tileData[16][3][2] -= 60;
                        }

                        drawStep = 1;
                        drawSubStep = 0;
                        dirty = true;
                        resetTurnState();
                        setupMenuLayout(3, 16, 3, 1, 0, 3);
                        animStep = 0;
                    }

                    if (i == 3) {
                        cursorIndices[3] = cursorIndex;
                        if (lastKey == 6) {
                            setResourcesLoaded(3, false, false, false);
                        }

                        resetAction();
                    }

                    if (i == 1) {
                        handleInput();
                        int key;
                        if ((key = Trig.getKey()) == 18 || key == 5 || key == 11) {
                            if (menuStage == 4) {
                                return;
                            }

                            if ((cameraPos[cursorIndex] & 268435455) == 86) {
                                menuStage = 4;
                                activeMenuIndex = 8;
                                cursorIndices[3] = 0;
                            } else if ((cameraPos[cursorIndex] & 268435455) == 85) {
                                menuStage = 4;
                                if (bestScore > 0) {
                                    activeMenuIndex = 17;
                                } else {
                                    activeMenuIndex = 12;
                                }

                                cursorIndices[6] = 0;
                            }

                            sendKey(47);
                            if (menuStage != 2) {
                            }
                        } else if (key == 19) {
                            if (menuStage == 4) {
                                return;
                            }

                            menuStage = 4;
                            if (bestScore > 0) {
                                activeMenuIndex = 16;
                            } else {
                                activeMenuIndex = 6;
                            }

                            sendKey(46);
                        }

                        dirty = true;
                        performAction(menuStage, activeMenuIndex, activeMenu);
                    }

                    if (i == 2 && (dirty || Trig.repaintAll)) {
                        if (bestScore > 0) {
                            Trig.graphics.setColor(726047);
                            int viewWidth = Screen.viewWidth;
                            int viewHeight = Screen.viewHeight;
                            Trig.fillRect(Trig.graphics, 0, 0, viewWidth, viewHeight, true);
                        }

                        if (!busy) {
                            drawLayer(16);
                            drawMenuTitle(333);
                            int width = Trig.screenWidth;
                            int height = Trig.screenHeight;
                            Trig.setClip(Trig.graphics, 0, 0, width, height, true);
                        }
                    }
                    break;
                case 39:
                    runStartupScreen(i);
                    return;
                case 41:
                    onLoadStep(i);
                    break;
                default:
                    break;
            }

        } catch (Exception ex) {
        }
    }
}
