import javax.microedition.lcdui.Graphics;

public final class GameScreen
    extends Trig
    implements Updatable,
               Screen,
               TimingConstants,
               LookupTables
{
    public static int[][] valueTable = null;
    public static int[] valueList = null;
    public static int frameTick;
    public static int screenId;
    public static boolean paused;
    public static int frameCounter3;

    private static int[] menuCodesB = {
        60, 65, 24, 22, 21, 61, 20, 23, 25, 64, 54, 55, 0
    };
    private static int[] menuCodesC = {
        60, 65, 24, 22, 23, 61, 21, 20, 49, 46, 57, 56, 7, 43, 0, 2, 41, 40, 0, 44, 6, 140, 0, 9,
        50, 0, 42
    };

    public static byte[] tileData2;
    private static byte[] cachedBytes = null;
    private static int[] activeMenu;
    private static int activeMenuIndex;
    private static int cachedFlag;
    private static int savedValue;
    private static boolean assetsReady;
    public static int stage;
    private static int difficulty2 = 1;
    private static int[] actionCodes = {1, 2, 10, 11, 13, 14, 15};
    public static boolean busy;
    public static boolean gameOver;
    public static int cellCount;
    public static int scrollPos;
    private static int entryCursor;
    private static int entryBase;
    public static int highScore;
    public static int bonusCount;
    public static int comboCount;
    public static int[] activeIndices;
    public static boolean active;
    static byte[] tileData;
    public static short[][][] screenLayouts;
    private static BitmapFont[] cachedSprites;
    private static boolean effectActive;
    private static int effectRemaining;
    private static int drawX;
    private static int drawY;
    private static int delayTicks2;
    private static boolean requestedStart;
    private static int scrollSteps;
    private static int countdown;
    public static boolean cheatEnabled;
    private static boolean keepSelection;
    private static int offsetX;
    private static int lineWidth;
    private static int cursorIcon;
    private static int cursorY;
    private static int hudRight;
    private static boolean dirtyTop;
    private static boolean dirtyBottom;
    private static int cursorItem;
    private static String[] labels;
    private static int[] itemTypes;
    private static int[] itemSubtypes;
    private static int[] cursorPos;
    private static int[] cursorLimit;
    public static int currentPage;
    private static int cursor;
    private static int hudY;
    private static boolean hasHighlight;
    private static int blinkTimer2;
    private static int lastTextEnd;
    private static int kindA;
    private static int kindB;
    private static int kindC;
    private static int kindD;
    private static int kindE;
    private static int fallbackScene;
    private static int pageKind;
    public static int startX;
    public static int bestScore;
    public static int bonus;
    private static boolean menuOpened;
    private static byte[] saveData;
    private static int animStep2;
    private static int animSteps;
    private static boolean shakeRequested;
    private static boolean confirmMode;
    private static boolean introPlaying;
    private static boolean showIntro;
    private int introTimer;
    private int posY;
    private int scrollPad;
    private int scrollBase;
    private boolean scrollUp = true;
    private boolean clearPending = false;
    private int angle;
    private static int availableMask;
    private static boolean confirmMode2;
    public static boolean gameLoaded;
    private static Unit[] actors;
    public static BitmapFont[] fonts;
    private static String hintText;
    public static boolean dirty;

    private static void paintItems()
    {
        boolean currentActive = isPageActive(cursor);

        if (currentPage == pageKind && cursor > 0)
        {
            boolean previousActive = isPageActive(cursor - 1);

            boolean pageChanged = (currentActive && !previousActive) || (
                    !currentActive && previousActive);

            if (pageChanged)
            {
                cursorItem = cursor - 1;
            }

            if (screenId == 30 && countdown == -1 && dirtyBottom)
            {
                int item = cursorItem;
                boolean highlighted = previousActive;

                if (item >= 0)
                {
                    Graphics g = Trig.canvas;
                    BitmapFont textFont = fonts[45];
                    BitmapFont iconFont = fonts[21];
                    String label;

                    if ((label = labels[item]) != null && cursor != hudY)
                    {
                        int textY = 0;

                        if (cursorIcon == -1)
                        {
                            cursorIcon = iconFont.findFrame(13, 0);
                            sendKey(49);
                        }

                        if (highlighted)
                        {
                            startX = 85;
                        }
                        else
                        {
                            startX = 0;
                        }

                        iconFont.drawFrame(Trig.canvas, cursorIcon, LayoutConstants.panelX, startX, 0);

                        int type;
                        int iconId = ((type = itemTypes[item]) << 1) + 18;
                        int iconFrame = iconFont.findFrame(iconId, 0);

                        if (type < 9)
                        {
                            int iconTop = getBounds(iconFont, iconId)[1];
                            cursorY = iconFrame;
                            textY = 43 - iconTop + startX + 5;
                        }

                        if (cursor >= hudY)
                        {
                            cheatEnabled = false;
                            cursorIcon = -1;
                            cursorY = -1;
                        }
                        else
                        {
                            int textX = Layout.MARGIN;
                            int iconWidth = iconFont.frameWidth(iconFrame);

                            if (type < 9)
                            {
                                textX = Layout.MARGIN + iconWidth + 2;
                            }

                            if (type < 9)
                            {
                                iconFont.drawFrame(Trig.canvas, cursorY, 145, textY + 40, 0);
                            }

                            if (type < 9)
                            {
                                hudRight = Screen.viewWidth - 5 - iconWidth - 7 * Layout.MARGIN;
                            }
                            else
                            {
                                hudRight = Screen.viewWidth - 2 * Layout.MARGIN;
                            }

                            if (itemTypes[item] == 9)
                            {
                                hudRight = Screen.viewWidth - iconWidth - 7 * Layout.MARGIN;
                            }

                            short[] tokens;
                            short lineCount = (tokens = textFont.layoutText(label, hudRight, false))[0];
                            int firstLine = cursorPos[0];
                            int end;
                            int start;

                            // Line records hold five entries per line in this mode, four otherwise.
                            if (GameConfig.enableRating)
                            {
                                if (lineCount > firstLine + lineWidth)
                                {
                                    end = tokens[(firstLine + lineWidth - 1) * 5 + 1] + tokens[(firstLine + lineWidth - 1) * 5 + 2];
                                }
                                else
                                {
                                    end = tokens[(lineCount - 1) * 5 + 1] + tokens[(lineCount - 1) * 5 + 2];
                                }

                                if (firstLine > 0)
                                {
                                    start = tokens[(firstLine - 1) * 5 + 1] + tokens[(firstLine - 1) * 5 + 2];
                                }
                                else
                                {
                                    start = 0;
                                }
                            }
                            else
                            {
                                if (lineCount > firstLine + lineWidth)
                                {
                                    end = tokens[(firstLine + lineWidth - 1 << 2) + 1] + tokens[(firstLine + lineWidth - 1 << 2) + 2];
                                }
                                else
                                {
                                    end = tokens[(lineCount - 1 << 2) + 1] + tokens[(lineCount - 1 << 2) + 2];
                                }

                                if (firstLine > 0)
                                {
                                    start = tokens[(firstLine - 1 << 2) + 1] + tokens[(firstLine - 1 << 2) + 2];
                                }
                                else
                                {
                                    start = 0;
                                }
                            }

                            if (cursorLimit[0] < end)
                            {
                                cursorLimit[0]++;
                            }

                            cursorLimit[0] = end;
                            int textEnd = cursorLimit[0];

                            textFont.resetWrap(0);

                            String shown = label.substring(start, textEnd);

                            if (textEnd == start)
                            {
                                shown = label;
                            }

                            if (shown.charAt(0) == ' ')
                            {
                                shown = shown.substring(1, shown.length());
                            }

                            short[] shownTokens = textFont.layoutText(shown, hudRight, false);

                            if (itemTypes[item] == 9)
                            {
                                textFont.drawText(g, shown, shownTokens, textX, textY + 97, 0, lineWidth, 3, -1);
                            }
                            else
                            {
                                textFont.drawText(g, shown, shownTokens, textX, textY + 97, 0, lineWidth, 6, -1);
                            }

                            if (blinkTimer2 <= -1 && hasHighlight && textEnd == lastTextEnd)
                            {
                                blinkTimer2 = 80;
                                lastTextEnd = -1;
                            }
                            else if (textEnd > 0)
                            {
                                lastTextEnd = textEnd;
                            }

                            if (!cheatEnabled && item == cursor)
                            {
                                int frames = iconFont.frameCount(11);
                                iconFont.drawAnimFrame(Trig.canvas, 11, Trig.tickIndex % frames,
                                        Screen.viewWidth - 30, textY + 122 + Layout.SPACING, 0);
                            }

                            dirtyBottom = false;
                        }
                    }
                    else
                    {
                        cheatEnabled = false;
                    }
                }
            }
        }

        int item;

        if (dirtyTop && (item = cursor) >= 0)
        {
            Graphics g = Trig.canvas;
            BitmapFont textFont = fonts[45];
            BitmapFont iconFont = fonts[21];
            String label;

            if ((label = labels[item]) != null && cursor != hudY)
            {
                int textY = 0;

                if (cursorIcon == -1)
                {
                    cursorIcon = iconFont.findFrame(13, 0);
                    sendKey(49);
                }

                if (currentActive)
                {
                    startX = 85;
                }
                else
                {
                    startX = 0;
                }

                iconFont.drawFrame(Trig.canvas, cursorIcon, LayoutConstants.panelX, startX, 0);

                int type;
                int iconId = ((type = itemTypes[item]) << 1) + 18;
                int iconFrame = iconFont.findFrame(iconId, 0);

                if (type < 9)
                {
                    int iconTop = getBounds(iconFont, iconId)[1];
                    cursorY = iconFrame;
                    textY = 43 - iconTop + startX + 5;
                }

                if (cursor >= hudY)
                {
                    cheatEnabled = false;
                    cursorIcon = -1;
                    cursorY = -1;
                }
                else
                {
                    int textX = Layout.MARGIN;
                    int iconWidth = iconFont.frameWidth(iconFrame);

                    if (type < 9)
                    {
                        textX = Layout.MARGIN + iconWidth + 2;
                    }

                    if (type < 9)
                    {
                        iconFont.drawFrame(Trig.canvas, cursorY, 145, textY + 40, 0);
                    }

                    if (type < 9)
                    {
                        hudRight = Screen.viewWidth - 5 - iconWidth - 7 * Layout.MARGIN;
                    }
                    else
                    {
                        hudRight = Screen.viewWidth - 2 * Layout.MARGIN;
                    }

                    if (itemTypes[item] == 9)
                    {
                        hudRight = Screen.viewWidth - iconWidth - 7 * Layout.MARGIN;
                    }

                    short[] tokens;
                    short lineCount = (tokens = textFont.layoutText(label, hudRight, false))[0];
                    int firstLine = cursorPos[0];
                    int end;
                    int start;

                    // Line records hold five entries per line in this mode, four otherwise.
                    if (GameConfig.enableRating)
                    {
                        if (lineCount > firstLine + lineWidth)
                        {
                            end = tokens[(firstLine + lineWidth - 1) * 5 + 1] + tokens[(firstLine + lineWidth - 1) * 5 + 2];
                        }
                        else
                        {
                            end = tokens[(lineCount - 1) * 5 + 1] + tokens[(lineCount - 1) * 5 + 2];
                        }

                        if (firstLine > 0)
                        {
                            start = tokens[(firstLine - 1) * 5 + 1] + tokens[(firstLine - 1) * 5 + 2];
                        }
                        else
                        {
                            start = 0;
                        }
                    }
                    else
                    {
                        if (lineCount > firstLine + lineWidth)
                        {
                            end = tokens[(firstLine + lineWidth - 1 << 2) + 1] + tokens[(firstLine + lineWidth - 1 << 2) + 2];
                        }
                        else
                        {
                            end = tokens[(lineCount - 1 << 2) + 1] + tokens[(lineCount - 1 << 2) + 2];
                        }

                        if (firstLine > 0)
                        {
                            start = tokens[(firstLine - 1 << 2) + 1] + tokens[(firstLine - 1 << 2) + 2];
                        }
                        else
                        {
                            start = 0;
                        }
                    }

                    if (cursorLimit[0] < end)
                    {
                        cursorLimit[0]++;
                    }

                    cursorLimit[0] = end;
                    int textEnd = cursorLimit[0];

                    textFont.resetWrap(0);

                    String shown = label.substring(start, textEnd);

                    if (textEnd == start)
                    {
                        shown = label;
                    }

                    if (shown.charAt(0) == ' ')
                    {
                        shown = shown.substring(1, shown.length());
                    }

                    short[] shownTokens = textFont.layoutText(shown, hudRight, false);

                    if (itemTypes[item] == 9)
                    {
                        textFont.drawText(g, shown, shownTokens, textX, textY + 97, 0, lineWidth, 3, -1);
                    }
                    else
                    {
                        textFont.drawText(g, shown, shownTokens, textX, textY + 97, 0, lineWidth, 6, -1);
                    }

                    if (blinkTimer2 <= -1 && hasHighlight && textEnd == lastTextEnd)
                    {
                        blinkTimer2 = 80;
                        lastTextEnd = -1;
                    }
                    else if (textEnd > 0)
                    {
                        lastTextEnd = textEnd;
                    }

                    if (!cheatEnabled && item == cursor)
                    {
                        int frames = iconFont.frameCount(11);
                        iconFont.drawAnimFrame(Trig.canvas, 11, Trig.tickIndex % frames,
                                Screen.viewWidth - 30, textY + 122 + Layout.SPACING, 0);
                    }

                    dirtyTop = false;
                }
            }
            else
            {
                cheatEnabled = false;
            }
        }

        if (cursor == hudY)
        {
            cursorItem = -1;
        }
    }

    public static boolean loadItems(int kind, int row, int first, int last)
    {
        if (first == -1)
        {
            return false;
        }
        else
        {
            if (kind == kindC || kind == kindD)
            {
                keepSelection = true;
            }
            else
            {
                keepSelection = false;
            }

            if (kind != kindA && kind != kindB && kind != kindC && kind != kindD && kind != kindE &&
                    kind != fallbackScene)
            {
                hasHighlight = false;
            }
            else
            {
                hasHighlight = true;
                blinkTimer2  = -1;
                dirtyTop     = true;
                dirtyBottom  = true;
            }

            currentPage = kind;
            if (last < first)
            {
                last = first;
            }

            hudY = last - first + 1;

            for (int j = 0; j < hudY; j++)
            {
                String text = getText(row, first + j);
                int firstChar = text.charAt(0);
                if (firstChar <= '9' && firstChar >= '0')
                {
                    itemTypes[j] = text.charAt(0) - 48;
                    itemSubtypes[j] = text.charAt(1) - 48;
                    String tmp = text.substring(2, text.length());
                    labels[j] = tmp.trim();
                }
                else
                {
                    itemTypes[j] = 0;
                    itemSubtypes[j] = 0;
                    labels[j] = text.trim();
                }
            }

            dirtyTop = true;
            dirtyBottom = true;
            cursor = 0;

            for (int i = 0; i < 2; i++)
            {
                cursorLimit[i] = 0;
                cursorPos[i]   = 0;
            }

            entryCursor = 0;
            entryBase  = 0;

            return true;
        }
    }

    private static String getText(int row, int index)
    {
        if (row > 0)
            row = actionCodes[row - 1];

        return getString(row << GameConfig.repeatDelay | index);
    }

    private static void scroll(int delta, boolean force)
    {
        if (hasActiveBlock())
        {
            offsetX += delta;
            scrollPos += delta;
            int limit = Screen.viewWidth << 1;
            if (Math.abs(offsetX) >= limit || force)
            {
                scrollPos -= offsetX;
                Unit actor;
                for (int i = 0; i < actors.length && (actor = actors[i]) != null; i++)
                {
                    if (actor != null)
                    {
                        actor.setX(actor.posX - offsetX);
                    }
                }
                scrollSteps -= offsetX / 10;
                offsetX = 0;
            }

            updateCamera();
        }
    }

    private static int[] getBounds(BitmapFont f, int id)
    {
        int[] rawBounds = new int[4];

        if (f != null)
        {
            int frame = f.findFrame(id, 0);
            int xPoint = f.getFrameX(frame) + f.getOffsetX(id, 0);
            int yPoint = f.getFrameY(frame) + f.getOffsetY(id, 0);
            rawBounds[0] = xPoint;
            rawBounds[1] = yPoint;
            rawBounds[2] = f.frameWidth(frame);
            rawBounds[3] = f.frameHeight(frame);
        }

        return rawBounds;
    }

    private void handleEvent(int keyCode)
    {
        try
        {
            if (keyCode == 0)
            {
                gameLoaded = false;
                angle = 0;
                showIntro = true;
                introTimer = 0;
                this.posY = 0;
                scrollPad = 0;
                scrollUp = true;
                scrollBase = 0;

                short savedRank = Trig.readShort(saveData, (stage << 1) + (Unit.tickCounter * 7 << 1));
                int seconds = bestScore / 1000;
                int rank = 1;

                availableMask = 1;

                switch (stage)
                {
                    case 0:
                        if (bonus == 0)
                        {
                            rank++;
                            availableMask |= 2;
                        }
                        if (seconds <= 300)
                        {
                            rank++;
                            availableMask |= 4;
                        }
                        break;
                    case 1:
                        if (bonus == 0)
                        {
                            rank++;
                            availableMask |= 2;
                        }
                        if (!Unit.minigameWon)
                        {
                            rank++;
                            availableMask |= 4;
                        }
                        break;
                    case 2:
                        if (bonus == 0)
                        {
                            rank++;
                            availableMask |= 2;
                        }
                        if (seconds <= 300)
                        {
                            rank++;
                            availableMask |= 4;
                        }
                        break;
                    case 3:
                        if (bonus == 0)
                        {
                            rank++;
                            availableMask |= 2;
                        }
                        if (seconds <= 300)
                        {
                            rank++;
                            availableMask |= 4;
                        }
                        break;
                    case 4:
                        if (!Unit.minigameWon)
                        {
                            rank++;
                            availableMask |= 2;
                        }
                        if (Unit.kills >= 2)
                        {
                            rank++;
                            availableMask |= 4;
                        }
                        break;
                    case 5:
                        if (seconds <= 240)
                        {
                            rank++;
                            availableMask |= 4;
                        }
                        if (bonus == 0)
                        {
                            rank++;
                            availableMask |= 2;
                        }
                        break;
                    case 6:
                        if (!Unit.minigameWon)
                        {
                            rank++;
                            availableMask |= 2;
                        }
                        if (bonus == 0)
                        {
                            rank++;
                            availableMask |= 4;
                        }
                        break;
                    default:
                        break;
                }

                int newRank = rank;
                if (rank > savedRank)
                {
                    Trig.writeShort(saveData, (stage << 1) + (Unit.tickCounter * 7 << 1), (short) newRank);
                    saveScore();
                }

                if (GameConfig.enableSfx && gameOver)
                {
                    release();
                    Thread.sleep(500L);
                }

                Trig.flushBuffers();
                introPlaying = true;
                frameTick = 0;
                dirty = true;
                cachedBytes = null;
                tileData2 = null;
                Trig.tickIndex = 0;
                active = true;
                confirmMode = false;
                menuOpened = false;

                if (cachedFlag != 31)
                {
                    animStep2 = 0;
                    delayTicks2 = 3;
                    shakeRequested = false;
                }

                cachedFlag = -1;

                if (stage == 6)
                {
                    release();
                    savedValue = screenLayouts[5][1][6];
                    hintText = getString(242);
                }

                sendAction(3);
                cachedSprites[5] = fonts[42];

                for (int i = 0; i < 3; i++)
                {
                    screenLayouts[11][i + 6][8] = 1;
                    screenLayouts[11][i + 9][8] = 7;
                }

                if (stage != 6)
                {
                    stage++;
                    Unit.buffer = new byte[64];
                    saveRecord();
                    saveProgress();
                    stage--;
                }
            }

            if (keyCode == 4)
            {
                TouchMenu.clearRequested = true;
                clearPending = true;
            }

            if (keyCode == 3)
            {
                cachedSprites[5] = null;
                showIntro = true;
                introTimer = 0;
            }

            if (keyCode == 1)
            {
                int key = Trig.pollKey();

                if (confirmMode)
                {
                    if (difficulty2 < 2 && Unit.tickCounter == 1)
                    {
                        if (stage == 6 && difficulty2 < 2 && Unit.tickCounter == 1)
                        {
                            difficulty2++;
                            confirmMode2 = true;
                            saveProgress();
                        }

                        showText(getString(248));
                        busy = true;
                    }
                    else
                    {
                        setScreen(39);
                    }

                    sendKey(47);
                    return;
                }

                if (key == 5 || key == 11 && !menuOpened)
                {
                    shakeRequested = true;
                    menuOpened = true;
                }

                if (!menuOpened)
                {
                    return;
                }

                if (introPlaying || Trig.redrawRequested)
                {
                    TouchMenu.clearRequested = true;
                    setPhase(-5, stage == 6 ? -1 : -3);
                    introPlaying = false;
                }

                if (key == 18)
                {
                    sendKey(47);
                    boolean lastStage = stage == 6;
                    assetsReady = false;
                    activeMenuIndex = -1;

                    if (!lastStage)
                    {
                        activeMenuIndex = 19;
                        activeMenu = menuCodesC;
                        confirmMode = false;
                        stage++;
                        setScreen(4);
                    }
                    else
                    {
                        confirmMode = true;
                    }
                }
                else if (key == 19 && stage < 6)
                {
                    sendKey(47);
                    activeMenu = menuCodesB;
                    activeMenuIndex = 6;
                    setScreen(4);
                    cellCount = -1;
                    Unit.resetStatics();
                    Unit.startMinigame();
                    requestedStart = true;
                }
            }

            if (keyCode == 2)
            {
                if (introTimer > 1)
                {
                    showIntro = false;
                }

                introTimer++;

                if (!confirmMode)
                {
                    if (!showIntro)
                    {
                        if (this.posY > Trig.displayWidth / 8 && angle == 2)
                        {
                            this.posY -= 24;
                            scrollBase = 24;
                            scrollUp = false;
                        }
                        else if (!scrollUp)
                        {
                            this.posY = Trig.displayWidth / 8;
                            scrollBase = 0;
                        }
                        else
                        {
                            this.posY -= 24;
                            scrollBase = 24;
                        }

                        if (this.posY < 0)
                        {
                            this.posY = 0;
                            scrollBase = Trig.displayWidth / 8;
                        }

                        scrollPad = -this.posY + scrollBase;
                        int width = Trig.displayWidth - Trig.displayWidth / 4 + this.posY + scrollPad;
                        int left = this.posY;
                        int top = Trig.displayHeight / 4 - Trig.displayHeight / 16 - 5;
                        int height = Trig.displayHeight / 2 + (Trig.displayHeight / 8 << 1) - 5;
                        Trig.fillRect(Trig.canvas, left, top, width, height, true);
                    }

                    if (clearPending)
                    {
                        Trig.fillRect(Trig.canvas, 0, 0, Trig.displayWidth, Trig.displayHeight, true);
                        clearPending = false;
                    }

                    Backdrop.draw(Trig.canvas, 0, 0, 1);
                }
                else
                {
                    Trig.fillRect(Trig.canvas, 0, 0, Trig.displayWidth, Trig.displayHeight, true);
                    Trig.canvas.setColor(0);
                    Trig.drawRect(Trig.canvas, 0, 0, Screen.viewWidth, Screen.viewHeight, true);
                }

                if (!paused)
                {
                    drawLayer(11);
                    drawLabel(getString(221), 11, 2, drawX, drawY);

                    for (int i = 0; i < 3; i++)
                    {
                        drawSprite(LookupTables.sequenceTable[stage][i], 11, i + 9, drawX, drawY);
                    }

                    if (shakeRequested)
                    {
                        animStep2 = 3 * animSteps;

                        for (int i = 0; i < 3; i++)
                        {
                            if ((availableMask & 1 << i) != 0)
                            {
                                screenLayouts[11][i + 6][8] = 0;
                                screenLayouts[11][i + 9][8] = 0;
                            }
                        }
                    }

                    if (frameCounter3 % 5 < 3 && !menuOpened)
                    {
                        drawLabel(getString(227), 11, 5, drawX, drawY);
                    }

                    if (animStep2 < 3 * animSteps)
                    {
                        angle = animStep2 / animSteps;
                        int fromX = 0;

                        if (angle == 0)
                        {
                            fromX = -20;
                        }
                        else if (angle == 1)
                        {
                            fromX = -20;
                        }
                        else if (angle == 2)
                        {
                            fromX = -20;
                        }

                        int x = fromX;

                        if (animStep2 % animSteps > 0)
                        {
                            int distance = screenLayouts[11][6 + angle][2] - fromX;
                            x = fromX + animStep2 % animSteps * distance / animSteps;
                        }

                        this.posY = x;
                        fonts[42].drawFrame(Trig.canvas, 0, x, screenLayouts[11][6 + angle][3], 0);

                        if (angle == 1 && (availableMask & 2) == 0)
                        {
                            animStep2 += animSteps;
                            return;
                        }

                        if (angle == 2 && (availableMask & 4) == 0)
                        {
                            animStep2 += animSteps;
                            return;
                        }

                        if (animStep2 % animSteps == animSteps - 1)
                        {
                            screenLayouts[11][6 + angle][8] = 0;
                            screenLayouts[11][9 + angle][8] = 0;
                            effectActive = true;
                            effectRemaining = 5;
                        }

                        animStep2++;
                        return;
                    }

                    if (!confirmMode)
                    {
                        int top = Trig.displayHeight - Trig.displayHeight / 8;
                        int height = Trig.displayHeight / 8;
                        Trig.fillRect(Trig.canvas, 0, top, Trig.displayWidth, height, true);
                    }

                    menuOpened = true;
                }
            }
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }
}
