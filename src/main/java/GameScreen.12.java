public final class GameScreen extends Trig implements Updatable, Screen, TimingConstants, LookupTables
{
    // ============ Static fields ============
    public static int levelMap[][] = null;
    public static int tileRow[] = null;
    public static int currentState;
    public static boolean paused;
    private static boolean confirmCheat = false;
    private static int[] newGameMenuItems = {54,63,0,64,46,57,56,49, 7,43,0,2,41,40,0,44,6,140,0,9, 50,0,42};
    private static int[] continueMenuItems = {60,65,24,22,21,61,20,23,25,64, 54,55,0};
    private static int[] fullMenuItems = {60,65,24,22,23,61,21,20,49,46,57,56, 7,43,0,2,41,40,0,44,6,140,0,9, 50,0,42};
    static final int levelsPerWorld[] = {0,0,3,3,4,4,4};
    public static byte tileData2[];
    private static int[] activeMenu;
    private static int nextState;
    private static int menuCounter;
    private static int scrollOffset;
    public static int menuTop;
    public static int menuChoice;
    public static int cameraModel[] = {-1,-1,-1};
    private static int unlockedOptions = 1;
    private static int[] titleMenuItems = {47,48,49};
    private static int[] extraLevelItems = {16401, 16402, 16404, 16405, 16406, 16407, 16408, 16409};
    private static int[] levelItems = {16388, 16389, 16390, 16391, 16392, 16394, 16395, 16396, 406};
    private static int[] settingsMenuItems = {78,45};
    private static int[] optionsMenuItems = {292,34,29,104};
    private static int[] menuPositions;  // cursor position kept for each menu
    public static int cameraPos[];
    public static int selected;
    public static int scrollTop;
    public static int itemCount;
    public static int visibleCount;
    private static int transition;
    public static boolean dialogShown;
    private static boolean dialogAnswered;
    private static int dialogId;
    public static int dialogChoice;
    private static boolean musicOn;
    public static boolean soundOn;
    public static int levelStage;
    public static boolean pendingResume;
    public static boolean menuFlag;
    static int menuMode;
    public static int levelHitCount;
    public static int[] itemFlags;
    public static int rangeStart;
    public static int rangeEnd;
    public static int[] rangeTable;
    public static int cursorX;
    public static int cursorY;
    public static int cursorStep;
    public static int[] cursorTable;
    static Unit activeUnit;
    private static boolean dataReset;
    public static boolean hasProgress;
    public static boolean continued;
    static short eventCode;
    static byte eventType;
    public static short actorAtPoint[][][];
    static int menuAnim;
    private static int retryCount;
    private static int pageSize;
    private static boolean altTitle;
    private int prevFrame;
    private int titleFrame;
    private int targetFrame;
    private boolean titleAnimating;
    private boolean settled;
    private short repeatCount;
    private short repeatLimit;
    private int savedFrame;
    private boolean optionChanged = false;
    private long changeTime;
    private static boolean cheatUsed;
    public static int dimLevel;
    public static int hintCount;
    private static byte[] saveSlots;
    private boolean blinkPhase;
    private int lastTouch;
    public static int continuesLeft;
    private static boolean showBonus;
    private static int fadeTimer;
    private static boolean extraMode;
    private static int revealCount;
    public static boolean levelStarted;
    public static boolean animationRequested;
    public static boolean overlayVisible;
    private static String cheatCode;
    public static BitmapFont[] fonts;
    private static String displayText;
    private static int fadeDirection;
    private static int fadeProgress;
    public static boolean needsRedraw;

    // caller: 0 enter, 1 update, 2 draw, 3 leave
    private void runTitleScreen(int caller)
    {
        if(caller==0)
        {
            loadLayout(13);
            loadLayout(6);
            titleAnimating = false;
            settled = false;
            TouchMenu.pressed = false;
            titleFrame = 0;
            repeatCount = 0;
            repeatLimit = 1;
            savedFrame = 0;
            blinkPhase = false;
            lastTouch = TouchMenu.lastTouchTime;

            setObjectState(13, titleFrame, true);

            if (!altTitle) {
                setTitleMode(0);
            } else {
                setTitleMode(1);
            }

            // set up menus
            setMenuItems(4, titleMenuItems, 6);
            setSoftKeys(-1, -3);
            fadeDirection = 1;
            fadeProgress = 0;
            needsRedraw = true;
            resetMenuLayout();
            setupMenu(4, 13, 2, 1, 0, 3);
            menuAnim = 0;

            Math.max(cameraModel[0],cameraModel[1]);
            for(int i=0; i < titleMenuItems.length; i++)
            {
                // options past the unlocked ones are disabled
                if (i > unlockedOptions) setOptionEnabled(titleMenuItems[i], false);
            }
            selected = -2;
        }

        if(caller == 3) {
            // cleanup
            menuPositions[2] = selected;
            storeMenuState();
        }

        if(caller==1) {
            handleInput();

            int jk;
            if((jk = Trig.getKey()) != 18 && jk != 5 && jk != 11) {
                if(jk == 19) {
                    if(transition==4) {
                        return;
                    }
                    sendKey(46);
                    transition = 4;
                    nextState = 6;
                }
            } else {
                if(transition==4) {
                    return;
                }
                Unit.worldIndex = selected;

                transition = 4;
                titleFrame = 4;
                setObjectState(13, titleFrame, false);

                if (altTitle) {
                    transition = 4;
                    nextState=10;
                } else {
                    nextState=32;
                }
                menuPositions[14]=0;

                sendKey(47);

                if(transition!=2)
                {

                }
            }

            targetFrame=0;
            prevFrame=0;
            prevFrame=titleFrame;

            if(selected >= 0)
            {
                titleAnimating = true;
                titleFrame = 0;
                if(blinkPhase)
                {
                    blinkPhase=false;
                    titleFrame=4;
                }
                else if(TouchMenu.lastTouchTime!=lastTouch)
                {
                    titleFrame = 0;
                    blinkPhase=true;
                    lastTouch=TouchMenu.lastTouchTime;
                }
                else
                {
                    titleFrame=4;
                }
                lastTouch=TouchMenu.lastTouchTime;
                targetFrame=titleFrame;
                settled = false;
                titleFrame = targetFrame | prevFrame;
                setObjectState(13, titleFrame, false);
                titleFrame = targetFrame;
            }
            else if(titleAnimating)
            {
                if(titleFrame!=targetFrame)
                {
                    titleFrame=0;
                    setObjectState(13, prevFrame, false);
                    repeatCount++;
                    settled = false;
                    savedFrame=prevFrame;
                }
                else if(titleFrame==prevFrame)
                {
                    repeatCount++;
                    if(repeatCount>repeatLimit)
                    {
                        setObjectState(13, titleFrame, false);
                        titleAnimating = false;
                        repeatCount=0;
                    }
                    else
                    {
                        setObjectState(13, savedFrame, false);
                    }
                }
            }

            if(titleFrame == prevFrame && titleFrame == targetFrame && titleFrame!=0) {
                settled = true;
            }

            needsRedraw=true;
            updateTransition(transition,nextState,activeMenu);
        }

        /**
         * Render frame
         */
        if(caller == 2 && (needsRedraw || Trig.fullRedraw) && !paused && !dialogShown)  {
            if(!settled || TouchMenu.pressed) {
                drawLayer(13);
            }
            if( titleFrame==(titleFrame|prevFrame) && titleFrame != targetFrame) {
                titleFrame=0;
            }
            drawOverlay(46);
            Trig.setClip(Trig.graphics,0,0,Trig.clipWidth,Trig.clipHeight,true);
        }
    }

    /**
     * Transition between screens: fading and the dialogs shown after it.
     */
    private void runFadeScreen(int caller)
    {
        if(caller==0)
        {
            if(currentState == 19)
            {
                release();
                sendAction(2);
            }

            fadeTimer = 500;

            if(currentState == 25)
            {
                fadeTimer = 50;
            }

            fadeDirection = 0;
            prepareFade();
        }

        if(caller==1)
        {
            if(fadeTimer >= 0)
            {
                fadeTimer -= 50;
                if(fadeTimer < 0)
                {
                    transition = 2;
                    if(currentState == 31)
                    {
                        showDialog(247, showBonus ? 248 : -1);
                        showBonus = false;
                        sendAction(2);
                    }
                    else if(Unit.worldIndex == 2 && continuesLeft <= 1)
                    {
                        for(int i=0; i < Unit.buffer.length; i++) Unit.buffer[i]=0;
                        saveRecord();
                        showDialog(40,278);
                    }
                    else if(dialogId == 119)   showPrompt(119, 0);
                    else if(Trig.readInt(Unit.buffer, 0) == 0) showPrompt(251, 0);
                    else                   showPrompt(250, 1);
                }
            }
            else if(dialogAnswered)
            {
                dialogAnswered = false;
                if(dialogId == 119 )
                {
                    if(dialogChoice!=0 && dialogChoice!=2) {
                        if(dialogChoice==1) {
                            activeMenu=continueMenuItems;
                            nextState=6;
                            drawIcon(4);
                            dialogId = -1;
                        }
                        return;
                    }
                    dialogId = 250;
                    return;
                }
                if(dialogId == 250)
                {
                    if(dialogChoice==0 || dialogChoice==2) {
                        dialogId = 119;
                        return;
                    }

                    if(dialogChoice==1) {
                        Unit.resetProgress();
                        continuesLeft--;

                        if(tileData2 != null)
                        {
                            Trig.writeByte(tileData2, 277, (byte)continuesLeft);
                            saveActors();
                        }

                        continued = true;
                        drawIcon(19);
                        Unit.resetStatics();
                        dialogId = -1;
                        pendingResume = false;
                    }
                }
                if(dialogId == 251)
                {
                    if(dialogChoice==0 || dialogChoice==2) {
                        dialogId = 119;
                        return;
                    }

                    if(dialogChoice==1) {
                        Unit.resetProgress();

                        for(int i=0; i < Unit.buffer.length; i++)
                        {
                            Unit.buffer[i]=0;
                        }
                        saveRecord();
                        loadLevel(true);
                        continuesLeft = Screen.continuesPerWorld[Unit.worldIndex];
                        hintCount = 0;
                        dimLevel = 0;
                        Unit.lockedInput = false;
                        levelStarted = false;
                        drawIcon(19);
                        levelHitCount = -1;
                        levelStage = 4;
                        Unit.resetStatics();
                    }
                }
                if(dialogId == 40)  {
                    activeMenu=continueMenuItems;
                    nextState=6;
                    Unit.resetStatics();
                    Unit.resetProgress();
                    drawIcon(4);
                    dialogId = -1;
                    return;
                }
                if(currentState == 31) {
                    drawIcon(20);
                }
            }
            else
            {
                if(transition!=0 && fadeDirection==0)
                {
                    fadeDirection = -1;
                }
                if(fadeDirection > 0)
                {
                    fadeProgress += Trig.frameDelta;
                    needsRedraw = true;
                    if(fadeProgress > 300)
                    {
                        fadeProgress = 300;
                        fadeDirection = 0;
                    }
                }
                else if(fadeDirection < 0)
                {
                    fadeProgress -= Trig.frameDelta;
                    needsRedraw = true;
                    if( fadeProgress <= 0)
                    {
                        fadeProgress = 0;
                        fadeDirection = 0;
                        if(transition == 4)   {  drawIcon(nextState);  }
                        else if(transition == 1)  {  drawIcon(4);  }
                        else if(transition == 2)  {  dialogShown = true;   fadeDirection=1;  }
                        else if(transition == 3)  {  dialogShown = false;   fadeDirection=1; }
                        transition = 0;
                    }
                }
            }

        }

        if(caller==2 && (needsRedraw || Trig.fullRedraw) && currentState == 19)
        {
            if (fadeTimer >= 0) {
                ActorLogic.collectSortedEntities();
                renderFrame(false);
            }
            int alpha = 255*(500-fadeTimer)/500;
            alpha &= 0xff;
            int c_ = alpha<<24;
            fillOverlay(0, 0, Screen.screenWidth, Screen.screenHeight, c_);
        }
    }

    private static void runLevelSelect(int caller) // Level Select
    {
        if (caller == 0) {
            loadLayout(17);
            loadLayout(18);
            setMenuItems(5, extraMode ? extraLevelItems : levelItems, 6);
            setSoftKeys(-1, -3);
            fadeDirection = 1;
            fadeProgress = 0;
            needsRedraw = true;
            revealCount = 0;
            pageSize = 3;
            // left and right arrows
            setObjectExtra(18, 3, 0);
            setObjectExtra(18, 4, 1);
        }

        if(caller==3) {
            menuPositions[2] = selected;
        }

        if (caller == 1) {
            int uc;
            if((uc=Trig.getKey())==3||uc==10){	//left
                revealCount=0;
                sendKey(48);
                do {
                    if(--selected < 0) {
                        selected = itemCount - 1;
                        scrollTop = 0 > itemCount - visibleCount ? 0 :  itemCount - visibleCount;
                    }
                    setObjectExtra(18,3,selected==0?0:1);
                    setObjectExtra(18,4,selected==itemCount-1?0:1);
                    if(selected < scrollTop) {
                        scrollTop--;
                    }
                } while((cameraPos[selected] & 0x80000000) == 0x80000000);	// skip entries with the high bit set
                needsRedraw = true;
            }
            if (uc == 4||uc==12) {	//right
                revealCount=0;
                sendKey(48);
                do {
                    if(++selected >= itemCount) {
                        selected = 0;
                        scrollTop=0;
                    }
                    setObjectExtra(18,3,selected==0?0:1);
                    setObjectExtra(18,4,selected==itemCount-1?0:1);
                    if (selected > scrollTop + visibleCount - 1) {
                        scrollTop ++;
                    }
                } while((cameraPos[selected] & 0x80000000) == 0x80000000);
                needsRedraw=true;
            }

            if(uc == 19) //CANCEL
            {
                if(transition == 4 ) return;
                sendKey(46);
                transition=4;
                nextState=8;
            }

            needsRedraw=true;
            updateTransition(transition, nextState, activeMenu);
        }

        if (caller == 2 && (needsRedraw || Trig.fullRedraw) && !dialogShown) {
            if(dimLevel > 0) {
                Trig.graphics.setColor(0);
                Trig.fillRect(Trig.graphics,0,0,Screen.screenWidth,Screen.screenHeight,true);
            }

            drawLayer(17);

            displayText.substring(0, revealCount);
            displayText=getTextById(cameraPos[selected]);

            // reveal the text one character per frame
            if(revealCount < displayText.length()-1) {revealCount++;
                if(displayText.charAt(revealCount) == '\\') {
                    revealCount+=2;
                }
            }

            drawNamedFrame(displayText, 17,10, 0, 0);

            // update page number
            drawSprite(extraMode ? 279 : 87, 17,3,0,0);
            drawNamedFrame((""+(selected+1))+"/"+itemCount, 17,9, 0, 0);
            Trig.setClip(Trig.graphics,0,0,Trig.clipWidth,Trig.clipHeight,true);
        }
    }

    private static void runSettingsMenu(int caller)
    {
        int uc;
        if(caller==0)
        {
            loadLayout(8);
            setLayoutMode(8, 4);
            setMenuItems(14, settingsMenuItems, 6);
            if(!hasProgress) setOptionEnabled(104, !hasProgress);

            // set up menus
            setSoftKeys(-1, -3);
            fadeDirection = 1;
            fadeProgress = 0;
            needsRedraw = true;
            resetMenuLayout();
            setupMenu(14, 13, 2, 1, 0, 3);
            menuAnim = 0;

            if(cameraModel[0] <= 0 && cameraModel[1] <= 0 && cameraModel[2] <= 0)
            {
                setOptionEnabled(61, false);
            }
        }

        if(caller == 3) {
            // cleanup
            menuPositions[14] = selected;
            storeMenuState();
        }

        if(caller == 1)
        {
            if(dialogAnswered)
            {
                dialogAnswered = false;
                fadeProgress=0;
                fadeDirection=1;
                if( (dialogId == 107 || dialogId == 108 || dialogId == 285 ) && dialogChoice==1 )
                {
                    nextState=19;
                    activeMenu=newGameMenuItems;
                    menuChoice=0;
                    menuPositions[1]=0;
                    dialogShown = false;
                    dataReset = true;
                    if( Unit.worldIndex<2)
                    {
                        cameraModel[0]=0;
                        cameraModel[1]=0;
                    }
                    else   {
                        cameraModel[2]=0;
                    }
                    saveScore();
                    saveCommon();
                    saveCommon();
                    drawIcon(4);
                    return;
                }
            }
            else
            {
                handleInput();

                if((uc = Trig.getKey())!=18 && uc!=5 && uc !=11 )
                {
                    if(uc == 19) { // X
                        if(transition==4) return;
                        transition=4;
                        nextState=9;
                        sendKey(46);
                    }
                }
                else
                {
                    sendKey(47); //enter

                    if(transition==4) return;

                    if( (cameraPos[selected] & 0x0fffffff) == 78 )
                    {
                        dataReset=false;

                        // check save records of the current world
                        boolean haveGames = false;
                        for(int j=14*Unit.worldIndex, k=j+14; j < k; j++)
                        {
                            if(saveSlots[j] != -1)
                            {
                                haveGames=true;
                                break;
                            }
                        }

                        if(hasProgress && Unit.worldIndex<2) haveGames=true;

                        if(haveGames==false)
                        {
                            // no data to clear
                            transition=1;
                            nextState=19;
                            activeMenu=newGameMenuItems;
                            menuChoice=0;
                            menuPositions[1]=0;
                            dialogShown = false;
                            dataReset = true;

                            return;
                        }
                        transition=2;
                        int promptId=107;
                        if( Unit.worldIndex==2)
                        {
                            promptId=108;
                        }
                        showPrompt(promptId, 0);
                    }
                    else if((cameraPos[selected] & 0x0fffffff) == 45)
                    {
                        transition=4;
                        nextState=10;
                        menuChoice=-1;
                    }
                    if(transition!=2)
                    {
                    }
                }

                needsRedraw=true;
                updateTransition(transition, nextState, activeMenu);
            }

            needsRedraw=true;
        }

        if(caller == 2 && (needsRedraw || Trig.fullRedraw) && !paused && !dialogShown)
        {
            drawLayer(8);
            drawOverlay(61);
            Trig.setClip(Trig.graphics,0,0,Trig.clipWidth,Trig.clipHeight,true);
        }
    }

    private static void runCreditsScroll(int caller)
    {
        if(caller==0)
        {
            setBackground(2, true, true, false);
            setSoftKeys(-1, -4);
            displayText = getTextById(0xf3);
            fonts[45].setStyle(2);
            loadLayout(5);
            scrollOffset = actorAtPoint[5][1][6];	// start below the text box
            actorAtPoint[5][1][13] = -9999;
            setObjectExtra(5, 9, 1);
            setObjectExtra(5, 11, 1);
            setObjectExtra(5, 5, 0);
            actorAtPoint[5][8][10] = 0;
            needsRedraw = true;
        }

        if(caller==1)
        {
            int uc;

            uc = Trig.getKey();
            int dy=Updatable.scrollStep;

            // manual scrolling
            if(uc == 19 ) { // X
                drawIcon(20);
                sendKey(47);
            } else if(Trig.isKeyDown(2) || Trig.isKeyDown(14)) {
                actorAtPoint[5][1][13] -= 15;
            } else if(Trig.isKeyDown(1) || Trig.isKeyDown(8)) {
                actorAtPoint[5][1][13] += 15;
            }

            // height of the wrapped text
            short fsize[] = fonts[45].wrapText(displayText, actorAtPoint[5][1][5]-(10*2), false);
            BitmapFont f = fonts[45];
            int lines = fsize[0]+1;
            int h = lines*f.getLineHeight() + (lines-1)*f.getLineSpacing();

            if(scrollOffset > actorAtPoint[5][1][6])
            {
                scrollOffset = -h + 1;
            }
            else if(scrollOffset > -h)
            {
                scrollOffset-=dy;
            }
            else
            {
                scrollOffset = actorAtPoint[5][1][6];
            }
        }

        if(caller == 2)
        {
            Trig.graphics.setColor(0x0B141F);
            Trig.fillRect(Trig.graphics, 0, 0, Screen.screenWidth,Screen.screenHeight, true);

            drawLayer(5);

            int left = actorAtPoint[5][1][2];
            int top = actorAtPoint[5][1][3];
            int width = actorAtPoint[5][1][5];
            int height = actorAtPoint[5][1][6];
            Trig.setClip(Trig.graphics, left,top,width,height, true);
            drawNamedFrame(displayText, 5,1, 0, scrollOffset);
            Trig.setClip(Trig.graphics,0,0,Screen.screenWidth,Screen.screenHeight,true);
        }

        if(caller==3) {
            actorAtPoint[5][1][13] = -9999;
            setObjectExtra(5, 9, 0);
            setObjectExtra(5, 11, 0);
        }
    }

    private void runOptionsMenu(int caller)
    {
        int uc;
        if(caller==0)
        {
            optionChanged = false;
            changeTime = 0L;
            loadLayout(0);
            loadLayout(7);
            setMenuItems(6, optionsMenuItems, 6);
            setOptionEnabled(104,true);
            setSoftKeys(-1, -3);

            // show the current sound and music settings
            cameraPos[1] = soundOn?34:35;
            cameraPos[2] = musicOn?29:30;
            String cheat;
            if((cheat=cheatCode) == null  || cheat.compareTo("0")==0  )    {
                setOptionEnabled(292,true);
            }

            actorAtPoint[0][1][2] -=60;
            actorAtPoint[0][0][2] -=60;

            actorAtPoint[7][1][2] -=60;

            if(actorAtPoint[7][1][8] <= itemCount ) {
                actorAtPoint[7][2][10] = 0;
                actorAtPoint[7][3][10] = 0;
            }

            // set up menus
            fadeDirection = 1;
            fadeProgress = 0;
            needsRedraw = true;
            resetMenuLayout();
            setupMenu(6, 7, 1, 1, 0, 3);
            menuAnim = 0;

            actorAtPoint[7][3][10] = 0;
            actorAtPoint[7][2][10] = 0;
        }

        if(caller == 3) {
            menuPositions[6] = selected;
        }

        if(caller == 1)
        {
            if(dialogAnswered)    {
                dialogAnswered = false;

                fadeProgress=0;
                fadeDirection=1;
                if(dialogId == 39 && dialogChoice==2)
                {
                    cheatUsed = false;
                    return;
                }
                if(dialogId == 39 && dialogChoice==1)
                {
                    needsRedraw = false;
                    if(retryCount == 0)
                    {
                        retryCount = 5;
                    }
                    dialogAnswered = true;
                    checkStorage();
                    return;
                }
            }
            else
            {
                handleInput();
                if(!confirmCheat)
                {
                    checkStorage();
                }

                if((uc = Trig.getKey())!=18 && uc!=5 && uc !=11)
                {
                    if(uc == 19) { // X
                        transition=4;
                        nextState=38;
                        release();
                        try {
                            Thread.sleep(200L);
                        } catch(Exception e) {}
                        sendKey(46);
                    }
                }
                else
                {
                    if(transition == 4)
                    {
                        return;
                    }

                    if((cameraPos[selected] & 0x0fffffff) == 34 || (cameraPos[selected] & 0x0fffffff) == 35 )
                    {
                        soundOn = !soundOn;
                        optionChanged = true;
                        changeTime = System.currentTimeMillis();

                        if(soundOn) {
                            sendAction(3);
                        } else {
                            release();
                            if(musicOn) {
                                try {
                                    Thread.sleep(300L);
                                } catch(Exception e) {}
                                sendKey(47);
                            }
                        }
                        cameraPos[selected] = soundOn ? 34 : 35;
                        return;
                    }
                    if((cameraPos[selected] & 0x0fffffff) == 29 || (cameraPos[selected] & 0x0fffffff) ==30)
                    {
                        musicOn = !musicOn;
                        optionChanged = true;
                        changeTime = System.currentTimeMillis();

                        cameraPos[selected] = musicOn ? 29 : 30;

                        if(musicOn) {
                            release();
                            try {
                                Thread.sleep(300L);
                            } catch(Exception e) {}
                            sendKey(47);
                        }
                        return;
                    }
                    if((cameraPos[selected] & 0x0fffffff) == 86)
                    {
                        transition=4;
                        nextState=8;
                        menuPositions[3]=0;
                    }
                    else if((cameraPos[selected] & 0x0fffffff) == 292)
                    {
                        optionChanged = true;
                        changeTime = System.currentTimeMillis();

                        Trig.activateCheat();
                        Animation.resetAll();
                        sendKey(47);	//enter

                        cheatUsed=true;
                        if(confirmCheat)
                        {
                            transition=2;
                            showPrompt(39, 0);
                        }
                        return;
                    }
                    sendKey(47);
                    if(transition!=2)
                    {
                    }
                }
            }

            // clear the highlight a while after an option was changed
            if(optionChanged && System.currentTimeMillis() - changeTime > 700L)
            {
                changeTime = 0L;
                optionChanged = false;
                selected=-2;
            }

            needsRedraw=true;
            updateTransition(transition, nextState, activeMenu);
        }

        if(caller == 2 && (needsRedraw || Trig.fullRedraw))
        {
            Trig.graphics.setColor(0x0B141F);
            Trig.fillRect(Trig.graphics,0,0,Screen.screenWidth, Screen.screenHeight,true);

            drawLayer(7);

            drawOverlay(85);
            Trig.setClip(Trig.graphics,0,0,Trig.clipWidth,Trig.clipHeight,true);
        }

        if(caller==4 && (cameraPos[selected] & 0x0fffffff) == 292)
        {
            selected=-2;
        }
    }

    public static void startAnimating() { animationRequested = true; }
}
