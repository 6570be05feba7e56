import javax.microedition.lcdui.Graphics;

/**
 * 游戏主屏幕 Game play screen
 */
public final class GameScreen extends Trig implements Updatable, Screen, TimingConstants, LookupTables
{
    public static int[][] gridData = null;
    public static int[] pointData = null;
    public static boolean aimLocked = false;
    /**
     * 当前画面状态 Current screen state
     */
    public static int screenId;
    public static boolean miss;
    /**
     * 当前框架次数 Frame counter
     */
    public static int frameCounter;
    /**
     * 每关对话泡泡类型 Bubble style per stage, index = stage
     */
    static final int[] LEVEL_COUNTS =
    {0, 0, 3, 3, 4, 4, 4};
    /**
     * 当前关卡 Current stage
     */
    public static int stage;
    private static int ifStart;
    public static boolean bossActive;
    public static boolean hintShown;
    public static int hintDelay;
    private static int flashCounter;
    static int frameCounter2;
    private static boolean hasTimer;
    private static int effectArg;
    private static int effectValue;
    /**
     * 上一帧的关卡 Stage seen on the previous update
     */
    public static int lastStage;
    public static int[] goawayTime;
    public static int[] nextBol;
    public static int viewX;
    public static int viewY;
    public static int cursorIndex;
    public static int[] cursorY;
    public static int extraMode;
    public static boolean extraFlag;
    /**
     * 对话泡泡最大宽度 Maximum bubble width
     */
    private static int hVal;
    private static int bubbleOffsetY;
    private static int captionY;
    private static int[] bubbleLine;
    private static int[] yEnd;
    private static int[] yOffset;
    private static Unit[] ownerA;
    private static int[] yStart;
    private static int[] sayDurationTime;
    private static int slotCount;
    private static int numColor;
    static Unit player;
    static byte[] monsterAbility;
    public static short[][][] tilemap;
    private static Sprite[] hudSprites;
    static int attackRespawnTime;
    private static int spawnCountdown;
    public static boolean scrollTextActive;
    public static int gameDifficulty;
    private static int lns;
    private static int scrollTextWidth;
    private static boolean pageTurned;
    private static boolean dirtyTop;
    private static String[] sLst;
    private static int[] sIdx;
    private static int[] sLnIdx;
    public static int currentPage;
    private static int textIndex;
    private static int fallbackScene;
    public static short[] blockIds;
    private static boolean targetsCleared;
    public static boolean disabled;
    private static int idx;
    public static boolean animating;
    static boolean flagF;
    private static boolean flagD;
    public static int curAct;
    public static int actionMode;
    public static boolean autoAction;
    private static int frameInd;
    public static int pressType;
    private static int frameTime;
    private static int fadeTime;
    private static int idOn1;
    private static int idOn2;
    public static final int[] nextState;
    private static int[][] colorByType;
    private static int[] keyIcon;
    public static final int[][] actionFrames;
    public static boolean actionPending;
    private static boolean keyLocked;
    public static int quickPressLimit;
    public static boolean quickPressed;
    public static int quickPressTimer;
    private static int curtainLength;
    private static int curtainStep;
    private static int curtainDelay;
    private static boolean curtainActive;
    public static int meterFill;
    public static int counter;
    public static boolean meterHidden;
    private static boolean bbAttack;
    public static Sprite[] fonts;
    public static boolean frameDrawn;
    private static Unit pendingMenu;
    public static long countdownTotal;
    public static long countdownLeft;
    public static boolean countdownShown;
    public static int bestTime;
    public static int messageY;

    /* 设置画面 Draw the frame */
    private void renderFrame(boolean ttReset)
    {
        if (miss && player.getHeight() > 0)
        {
            return;
        }
        frameDrawn = true;
        if (screenId != 30 || spawnCountdown > -1 || (screenId == 30 && currentPage == fallbackScene && ttReset))
        {
            int w = Trig.canvasWidth;
            int h = Trig.canvasHeight;
            Trig.setClip(Trig.graphics, 0, 0, w, h, true);
        }
        Monster.playerLogicUpdate();
        Unit.monsterSpecialCheck = false;
        for (int i = 0; i < Unit.unitCount; i++)
        {
            Unit mosater = Unit.units[i];
            try
            {
                if (!Unit.monsterSpecialCheck && !mosater.isSpecialTypeId())
                {
                    Animation.drawAnimFrame(Trig.graphics, 0, 0, 1);
                    Unit.monsterSpecialCheck = true;
                }
                mosater.draw();
            }
            catch (Exception e)
            {
            }
        }
        for (int i = 0; i < Unit.unitCount; i++)
        {
            Unit tmp = Unit.units[i];
            if (tmp.kind == 71 || tmp.kind == 82 && (tmp.subIdx < 11 || tmp.subIdx > 17))
            {
                if (!tmp.isHidden())
                {
                    Unit.drawUnit(viewX + Camera.offsetX, viewY + Camera.offsetY, tmp.getWidth(), tmp.getHeight(), tmp.kind, tmp);
                }
            }
        }
        int idxTmp;
        // 两个对话泡泡轮流绘制 Draw the two speech bubbles in turn
        for (int ii = slotCount + 1; ii <= 2 + slotCount; ii++)
        {
            int i = ii % 2;
            Unit lockOwner = ownerA[i];
            if ((idxTmp = bubbleLine[i]) >= 0 && lockOwner != null)
            {
// 绘制个性泡泡对话 Draw personality bubble dialogue
                int xTmp = lockOwner.posX - Animation.frameSizeTable[1][13];
                int yTmp = lockOwner.posY - Animation.getHeight() - bubbleOffsetY;
                if (lockOwner.hasFlagBits(2))
                {
                    yTmp += bubbleOffsetY;
                }
                String tmpStr;
                if (numColor != -1)
                {
                    tmpStr = getText(numColor, idxTmp);
                }
                else
                {
                    tmpStr = getText(stage + 1, idxTmp);
                }
                tmpStr = tmpStr.trim();
                if (lockOwner.isAtEdge(-1, 0) || lockOwner.isCornered(0))
                {
                    xTmp += Unit.bubbleOffset[0];
                    yTmp = lockOwner.posY + Unit.bubbleOffset[1] - 2 - Animation.getHeight();
                }
                int[] ysc = new int[] { xTmp, yTmp };
                xTmp = ysc[0];
                yTmp = ysc[1];
                int ds = yOffset[i];
                Sprite tF;
                if ((tF = fonts[45]) != null)
                {
                    Graphics g = Trig.graphics;
                    tF.setStyle(6);
// 字幕式对话 Caption-style dialogue
                    if (ds == 3)
                    {
                        fonts[21].drawFrameAt(g, 13, 0, Screen.screenWidth / 10, 1, 0);
                        int addOffset = 50;
// 对话以数字开头时绘制对应头像 Dialogue starting with a digit draws the matching portrait
                        if (tmpStr.charAt(0) <= '9' && tmpStr.charAt(0) >= '0')
                        {
                            int w = tmpStr.charAt(0) - '0';
                            tmpStr.charAt(1);
                            int idxSafe = (w << 1) + 18;
                            fonts[21].drawFrameAt(g, idxSafe, 0, Screen.screenWidth / 2, 0, 0);
                            addOffset = 50 + fonts[21].measureWidth(fonts[21].readValue(idxSafe, 0));
                            tmpStr = tmpStr.substring(2, tmpStr.length()).trim();
                        }
                        short sz[] = tF.wrapText(tmpStr, Screen.screenWidth - addOffset - 53, false);
                        int screenW = Screen.screenWidth;
                        Trig.setClip(Trig.graphics, 0, 44, screenW, 70, true);
                        // 超过四行时向上滚动 Scroll up when longer than four lines
                        if (sz[0] > 4)
                        {
                            captionY--;
                        }
                        else
                        {
                            captionY = 82;
                        }
                        tF.drawText(g, tmpStr, sz, addOffset, captionY, 0, -1, 6, -1);
                        int screenW2 = Screen.screenWidth, screenH = Screen.screenHeight;
                        Trig.setClip(Trig.graphics, 0, 0, screenW2, screenH, true);
                    }
                    else
                    {
                        if (LEVEL_COUNTS[stage] != 5)
                        {
                            if (lockOwner.kind == 0)
                            {
                                tF.setStyle(1);
                            }
                            else if (lockOwner.kind != 77 && lockOwner.kind != 79)
                            {
                                tF.setStyle(3);
                            }
                            else
                            {
                                tF.setStyle(4);
                            }
                        }
                        int frame0 = fonts[21].readValue(0, 0);
                        fonts[21].measureHeight(frame0);
                        int frame4 = fonts[21].readValue(4, 0);
                        int h1 = fonts[21].measureWidth(frame4);
                        fonts[21].measureHeight(frame4);
                        int frame6 = fonts[21].readValue(6, 0);
                        fonts[21].measureWidth(frame6);
                        fonts[21].measureHeight(frame6);
                        int frame8 = fonts[21].readValue(8, 0);
                        fonts[21].measureWidth(frame8);
                        /* 文本框初步宽度控制 Text box initial width control */
                        int subInWidth = 120;
                        short sz[] = tF.wrapText(tmpStr, 120, false);
                        // 文本框内容宽度重新计算 Recalculate text box content width
                        while (sz[0] > 3)
                        {
                            subInWidth = Math.min(hVal, subInWidth + h1);
                            sz = tF.wrapText(tmpStr, subInWidth, false);
                            if (subInWidth >= hVal)
                            {
                                subInWidth = hVal;
                                sz = tF.wrapText(tmpStr, subInWidth, false);
                                break;
                            }
                        }

                        // 泡泡实际宽度 Actual bubble width, rounded up to whole tiles
                        subInWidth += 6;
                        int addW = (subInWidth + h1 - 1) / h1 * h1;

                        if (ds == 0)
                        {
                            xTmp -= addW / 2;
                        }
                        else if (ds == 1)
                        {
                            xTmp -= addW;
                        }
                        // 保持泡泡在屏幕内 Keep the bubble on screen
                        if (xTmp + addW > Screen.screenWidth && Monster.collistonJudge(lockOwner))
                        {
                            xTmp = Screen.screenWidth - addW - 10;
                        }
                        if (xTmp < 0 && Monster.collistonJudge(lockOwner))
                        {
                            xTmp = 10;
                        }
                        int faceH = tF.getLineHeight();
                        int faceHPdy = tF.getPadding();
                        int w0 = faceH + faceHPdy;
                        int w2 = w0 * sz[0] + (faceHPdy << 1);
                        tF.drawText(g, tmpStr, sz, xTmp + addW / 2, yTmp - w2 / 2, 0, -1, 3, -1);
                        tF.setStyle(0);
                    }
                }
// 显示句时间计算 Show-sentence time calculation
                if (!bbAttack)
                {
                    sayDurationTime[i]--;
                }
                if (sayDurationTime[i] < 0)
                {
                    sayDurationTime[i] = yStart[i];
                    bubbleLine[i]++;
                    slotCount = i;
                }
                if (bubbleLine[i] > yEnd[i])
                {
                    Unit owner = lockOwner;
                    if (lockOwner != null)
                    {
                        for (int xx = 0; xx < 2; xx++)
                        {
                            if (ownerA[xx] != null && ownerA[xx].groupId == owner.groupId)
                            {
// 对话结束,清除属于这个角色的泡泡 Dialogue finished, clear this character's bubbles
                                yEnd[xx] = -1;
                                bubbleLine[xx] = -1;
                                ownerA[xx] = null;
                                yStart[xx] = 0;
                                sayDurationTime[xx] = 0;
                                yOffset[xx] = 0;
                            }
                        }
                    }
                }
            }
        }
        if (Unit.hasGlobalFlag(1))
        {
            Unit.drawSprite(16, player.getFrameOffsets()[0] > 0 ? 4 : 3, Screen.centerX + viewX, Screen.centerY + viewY, 0, -1);
        }
        for (int i = 0; i < goawayTime.length; i++)
        {
            if (goawayTime[i] > 0)
            {
                int x = nextBol[i];
                int targetY = Screen.screenHeight - 15;
                int iconNum = fonts[5].frameCount(145);
                goawayTime[i]--;
                fonts[5].drawFrameAt(Trig.graphics, 145, goawayTime[i] % iconNum, x, targetY, 0);
            }
        }
        if (player.hasAttribute(2))
        {
            if (Unit.markerInfo != null)
            {
                fonts[45].setStyle(4);
                fonts[45].drawString(Trig.graphics, lookupString(352) + " " + Unit.markerInfo[2], Unit.markerInfo[0] + Camera.markerX, Unit.markerInfo[1] + 55, 3);
                fonts[45].setStyle(0);
            }
        }
        if (screenId == 31)
        {

        }
        else
        {
            drawHud(Trig.graphics);
            Unit monsterAv = pendingMenu;
            if (monsterAv != null)
            {
                int st = monsterAv.flags;
                if ((st & 32) != 0 || (st & 0x100000) != 0)
                {
                    pendingMenu = null;
                }
                if (monsterAv.kind == 45)
                {
                    Unit xm = monsterAv;
                    if (!GameScreen.hasActiveBlock())
                    {
                        int xx = 0, yy = 0;
                        switch (xm.stats[7])
                        {
                            case 1:
                                xx = xm.getWidth() * 35 / 100;
                                yy = xm.getHeight() - xm.getWidth() * 65 / 100;
                                break;
                            case 2:
                                xx = xm.getWidth() * 30 / 100;
                                yy = xm.getHeight() - xm.getWidth() * 35 / 100;
                                break;
                            case 3:
                                xx = xm.getWidth() * 35 / 100;
                                yy = xm.getHeight();
                                break;
                            default:
                                break;
                        }
                        if (yy < 0)
                        {
                            yy = 0;
                        }
                        Unit.drawUnit(viewX + Camera.unitX, viewY + Camera.unitY, xx, yy, xm.kind, xm);
                    }
                }
            }
        }
// 按键动作提示处理 Key action prompt handling
        actionPending = false;
        boolean adding = false;
        if (curAct >= 0)
        {
            actionPending = true;
            if (!autoAction)
            {
                targetsCleared = true;
                Unit.clearPendingTargets();
            }
            if (!keyLocked)
            {
                if (pressType == 0)
                {
                    frameTime--;
                }
                if (frameTime < 0)
                {
                    frameTime = 5;
// 提示音 Prompt sound
                    Trig.soundRequest = 1;
                    pressType = 2;
                }
            }
            int getKey;
            if (quickPressLimit > 0)
            {
                getKey = Trig.getHeldKey();
            }
            else
            {
                getKey = Trig.getPressedKey();
            }
            if (Unit.firePressed && !Unit.fireHeld && quickPressTimer < quickPressLimit)
            {
                quickPressed = true;
                quickPressTimer = 0;
            }
            if (quickPressed)
            {
                quickPressTimer++;
            }
            if (quickPressTimer < quickPressLimit && quickPressLimit > 0)
            {
                if (getKey != -1)
                {
                    quickPressed = false;
                    quickPressTimer = -1;
                    getKey = -1;
                }
            }
            boolean typeStatus = getKey == nextState[curAct];
            if (nextState[curAct] == 11 && getKey == 5)
            {
                typeStatus = true;
            }
            if (typeStatus)
            {
                if (actionMode == 1) // 长按模式 Hold mode
                {
                    frameInd--;
                }
                else if (actionMode != 3)
                {
                    frameInd = -1;
                }
                if (pressType == 0 && frameInd < 0)
                {
                    pressType = 1;
                    Trig.soundRequest = 1;
                }
            }
            if (pressType != 0)
            {
                setAnimationStop();
            }
            if (!autoAction)
            {
                if (pressType != 0)
                {
                    if (!keyLocked || nextState[curAct] == 16 || nextState[curAct] == 17)
                    {
                        if (pressType == 1)
                        {
                            if (nextState[curAct] == 17)
                            {
                                sendKey(34);
                            }
                            else if (nextState[curAct] == 16)
                            {
                                sendKey(30);
                            }
                            else
                            {
                                sendKey(47);
                            }
                        }
                        else
                        {
                            sendKey(45);
                        }
                    }
                    if (pressType == 1 && idOn1 > 0)
                    {
                        releaseBlock(idx);
                        enterBlock(indexOfId(idOn1), flagF, counter == 30, flagD);
                    }
                    if (pressType == 2 && idOn2 > 0)
                    {
                        releaseBlock(idx);
                        enterBlock(indexOfId(idOn2), flagF, counter == 30, flagD);
                    }
                    checkUnlocks();
                    if (stage == 1 && idx >= 0 && idx < blockIds.length && blockIds[idx] == 4255 && nextState[curAct] == 16)
                    {
                        player.stats[48] = 1;
                    }
                    curAct = -1;
                    keyLocked = false;
                    targetsCleared = false;
                    actionPending = false;
                    quickPressed = false;
                    quickPressTimer = -1;
                    frameInd = 11;
                }
            }
            else
            {
                if (pressType != 0)
                {
                    if (!keyLocked || nextState[curAct] == 16 || nextState[curAct] == 17)
                    {
                        if (pressType == 1)
                        {
                            sendKey(47);
                        }
                        else
                        {
                            if (blockIds[idx] == 308)
                            {
                                sendKey(20);
                            }
                            else if (blockIds[idx] == 378)
                            {
                                sendKey(26);
                            }
                            else
                            {
                                sendKey(45);
                            }
                        }
                    }
                    if (pressType == 1 && idOn1 > 0)
                    {
                        releaseBlock(idx);
                        enterBlock(indexOfId(idOn1), flagF, counter == 30, flagD);
                    }
                    if (pressType == 2 && idOn2 > 0)
                    {
                        releaseBlock(idx);
                        enterBlock(indexOfId(idOn2), flagF, counter == 30, flagD);
                    }
                    curAct = -1;
                    keyLocked = false;
                    targetsCleared = false;
                    actionPending = false;
                    quickPressed = false;
                    quickPressTimer = -1;
                    frameInd = 11;
                }
            }
            adding = true;
        }
        if (adding && curAct >= 0)
        {
            int lstA[] = actionFrames[curAct];
            if (frameTime > 0 && ifStart != 0 && fadeTime > 0)
            {
                if (pressType > 0)
                {
                    fadeTime = Math.min(frameTime, fadeTime);
                }
                int howAv = keyIcon[curAct];
                int flag = 8 * (ifStart - frameTime) / ifStart + 188;
                if (nextState[curAct] != 16 && nextState[curAct] != 11 && nextState[curAct] != 6 && nextState[curAct] != 17)
                {
                    setAnimation(flag, -1, lstA);
                }
                else
                {
                    setAnimation(flag, howAv, lstA);
                }
            }
            else if (quickPressed && quickPressTimer != -1 && quickPressLimit > 0)
            {
                int howAv = keyIcon[curAct];
                int flag;
                if (quickPressTimer < 9)
                {
                    flag = 196 - quickPressTimer % 9;
                }
                else
                {
                    flag = 197;
                }
                setAnimation(flag, howAv, null);
            }
            else
            {
                if (actionMode != 2)
                {
                    int flag;
                    if (quickPressLimit > 0)
                    {
                        flag = 49;
                    }
                    else
                    {
                        flag = colorByType[curAct][pressType];
                    }
                    if (flag == 58)
                    {
                        aimLocked = false;
                    }
                    if (nextState[curAct] != 16 && nextState[curAct] != 11 && nextState[curAct] != 6 && nextState[curAct] != 17)
                    {
                        setAnimation(-1, -1, lstA);
                    }
                    else
                    {
                        setAnimation(-1, flag, lstA);
                    }
                }
            }
            // 长按进度条 Hold progress bar
            if (actionMode == 1 && frameInd >= 0)
            {
                int scx = Screen.screenWidth / 2, scy = Screen.centerY;
                int w = fonts[5].measureWidth(78), h = fonts[5].measureHeight(78);
                int w2 = w - w * frameInd * 100 / 11 / 100;
                fonts[5].drawFrameAt(Trig.graphics, 101, 0, scx, scy, 0);
                Trig.setClip(Trig.graphics, scx - w / 2, scy - h / 2, w2, h, true);
                fonts[5].drawFrameAt(Trig.graphics, 102, 0, scx, scy, 0);
                int scw = Screen.screenWidth, sch = Screen.screenHeight;
                Trig.setClip(Trig.graphics, 0, 0, scw, sch, true);
            }
        }
        else
        {
            if (actionMode == 2 && pressType > 0 && fadeTime > 0 && ifStart != 0)
            {
                fadeTime--;
                if (fadeTime == 0)
                {
                    frameTime = 0;
                }
            }
        }
// 滚动说明文字 Scrolling description text
        if (hasTimer)
        {
            if (hasActiveBlock())
            {
                int h1 = 0;
                fonts[45].setStyle(0);
                short[] sza = fonts[45].wrapText(getText(1, effectArg), Screen.screenWidth - 10, false);
                if (effectValue == -86065491)
                {
                    effectValue = Trig.canvasHeight - 30;
                }
                Sprite tF = fonts[45];
                h1 = sza[0] * tF.getLineHeight() + (sza[0] - 1) * tF.getPadding();
                Trig.setColorValue(0x60000000);
                Trig.fillArea(Trig.graphics, 0, 0, Screen.screenWidth, Screen.screenHeight);
                int scw = Screen.screenWidth, sch = Screen.screenHeight - 60;
                Trig.setClip(Trig.graphics, 0, 30, scw, sch, true);
                if (effectValue > -(h1 + 3) - 30)
                {
                    fonts[45].drawText(Trig.graphics, getText(1, effectArg), sza, Trig.canvasWidth >> 1, effectValue, 0, -1, 17, -1);
                    // 这些状态下暂停滚动 Scrolling pauses in these states
                    if (screenId == 16 || screenId == 17 || screenId == 18 || screenId == 8 || screenId == 7)
                    {

                    }
                    else
                    {
                        effectValue -= 3;
                    }
                }
                int scw2 = Screen.screenWidth, sch2 = Screen.screenHeight;
                Trig.setClip(Trig.graphics, 0, 0, scw2, sch2, true);
            }
        }
        else
        {
            hasTimer = false;
            effectValue = -86065491;
        }
// 上下黑边效果 Top and bottom black bars
        if (!meterHidden)
        {
            int meterMax = fonts[5].measureHeight(59);
            if (hasActiveBlock())
            {
                if (meterFill < meterMax)
                {
                    meterFill += 5;
                }
            }
            else
            {
                if (meterFill > 0)
                {
                    meterFill -= 5;
                }
            }
            if (meterFill > 0)
            {
                Trig.graphics.setColor(0);
                Trig.fillRect(Trig.graphics, 0, meterFill - meterMax, Screen.screenWidth, meterMax, GameConfig.softFill);
                Trig.fillRect(Trig.graphics, 0, Screen.screenHeight - meterFill, Screen.screenWidth, meterMax, GameConfig.softFill);
            }
        }

// 倒数计时 Countdown timer
        if (countdownTotal > 0 && countdownShown)
        {
            hudSprites[1].drawFrameAt(Trig.graphics, 1, 0, 118, Screen.timerRowY, 0);
            Graphics bs = Trig.graphics;
            long a = countdownLeft / 60L / 1000L;
            long b = countdownLeft / 1000L % 60L;
            long c = countdownLeft % 1000L / 10;
            a = a > 0 ? a : 0;
            b = b > 0 ? b : 0;
            c = c > 0 ? c : 0;
            fonts[45].drawNumber(bs, (int) a, 10, 2, 83, Screen.minutesY, 6, true);
            fonts[45].drawString(bs, ":", 111, Screen.minutesY, 6);
            fonts[45].drawNumber(bs, (int) b, 10, 2, 116, Screen.secondsY, 6, true);
            fonts[45].drawString(bs, ":", 144, Screen.secondsY, 6);
            fonts[45].drawNumber(bs, (int) c, 10, 2, 149, Screen.centisecondsY, 6, true);
        }
        if (scrollTextActive)
        {
            if ((screenId == 16 || screenId == 17 || screenId == 18) && sLnIdx[0] > 0)
            {
                frameCounter--;
                sLnIdx[0]--;
            }
            paintItems();
        }
// 闪烁提示文字 Blinking message
        if (messageY != -86065491 && bestTime > 0)
        {
            int tmpChange = frameCounter;
            if (tmpChange % 5 != 0)
            {
                fonts[45].setStyle(4);
                fonts[45].drawString(Trig.graphics, lookupString(246), Screen.centerX, 60, 17);
                fonts[45].setStyle(0);
            }
            messageY += 7;
            if (messageY >= Screen.screenWidth)
            {
                messageY = -86065491;
            }
            bestTime -= Trig.frameDelta;
        }
        if (bossActive)
        {
            boolean surp = false;
            for (int i = 0; i < Unit.actorCount; i++)
            {
                Unit tmp = Unit.actors[i];
                if (tmp.kind == 3 && tmp.props[12] == 41)
                {
                    surp = (player.stats[49] & 2) != 0 && Unit.pointInRect(Monster.centerX(player), Monster.centerY(player), tmp.bounds);
                    break;
                }
            }
            if (!surp)
            {
                bossActive = false;
                hintShown = false;
                hintDelay = 0;
            }
            if (hintShown && hintDelay++ > 2)
            {
                int numDig = fonts[16].frameCount(5);
                int allValue = frameCounter2 % numDig;
                if (!player.hasFlagBits(0x02000000))
                {
                    allValue = numDig - allValue - 1;
                }
                fonts[16].drawFrameAt(Trig.graphics, 5, allValue, Screen.screenWidth / 2, Screen.screenHeight / 2, 0);
                if (player.isActive() || player.findTarget() != null)
                {
                    hintShown = false;
                    hintDelay = 0;
                }
            }
        }
        if (Unit.hasGlobalFlag(0x00002000))
        {
// 闪光 Flash
            if (flashCounter++ > 3)
            {
                Trig.setColorValue(550053390);
                Trig.fillArea(Trig.graphics, 0, 0, Screen.screenWidth, Screen.screenHeight);
                if (flashCounter > 6)
                {
                    flashCounter = 0;
                }
            }
        }
        // 上下黑幕收合动画 Closing curtain animation
        if (curtainStep >= -curtainLength)
        {
            if (curtainStep != 0 || curtainDelay-- <= 0)
            {
                curtainActive = true;
                Trig.graphics.setColor(0);
                int idd = Screen.screenHeight * (curtainLength - Math.abs(curtainStep)) / curtainLength / 2;
                Trig.fillRect(Trig.graphics, 0, 0, Screen.screenWidth, idd, true);
                Trig.fillRect(Trig.graphics, 0, Screen.screenHeight - idd, Screen.screenWidth, idd, true);
                curtainStep--;
            }
            else
            {
                Trig.graphics.setColor(0);
                Trig.fillRect(Trig.graphics, 0, 0, Screen.screenWidth, Screen.screenHeight, true);
                curtainActive = false;
            }
        }
        else
        {
            curtainActive = false;
        }
        updateLogicSequence();
    }

    /**
     * 更新数据 Update game data
     */
    private static void updateLogic()
    {
        if (lastStage != stage)
        {
            isStageChanged();
            lastStage = stage;
        }
        frameCounter2++;
        if (hasActiveBlock())
        {
            runScripts();
        }
        if (!animating)
        {
            Unit.checkTargetingState(true);
            Monster.updateEntities();
        }
        if (disabled)
        {
            while (hasActiveBlock() && disabled)
            {
                runScripts();
            }
            if (Trig.isKeyPressed(19))
            {
                sendKey(47);
            }
            disabled = false;
        }
        // 逐行推进滚动文字 Advance scrolling text line by line
        if (scrollTextActive && gameDifficulty != 0 && frameCounter != 0 && frameCounter % gameDifficulty == 0)
        {
            short sz[] = fonts[45].wrapText(sLst[textIndex], scrollTextWidth, false);
            short lineCount = sz[0];
            short line;
            if (GameConfig.threeFieldLines)
            {
                if (lineCount > sIdx[0] + lns)
                {
                    line = sz[(sIdx[0] + lns - 1) * 3 + 1];
                }
                else
                {
                    line = sz[(lineCount - 1) * 3 + 1];
                }
            }
            else
            {
                if (lineCount > sIdx[0] + lns)
                {
                    line = sz[((sIdx[0] + lns - 1) << 1) + 1];
                }
                else
                {
                    line = sz[((lineCount - 1) << 1) + 1];
                }
            }
            if (sIdx[0] < lineCount - lns)
            {
                if (sLnIdx[0] >= line)
                {
                    sIdx[0] = sIdx[0] + lns;
                    sLnIdx[0] = 0;
                }
                else
                {
                    sLnIdx[0] = line;
                }
            }
            else
            {
                if (sLnIdx[0] >= line)
                {
// 换到下一段文字 Move to the next text
                    pageTurned = true;
                    dirtyTop = true;
                    textIndex++;
                    sIdx[0] = 0;
                    sLnIdx[0] = 0;
                }
                else
                {
                    sLnIdx[0] = line;
                }
            }
        }
        if (countdownTotal > 0L && (countdownLeft -= (long) Trig.frameDelta) <= 0L)
        {
            if (stage != 6 && stage != 1)
            {
                player.applyEffect(0x00070000, 0x02BD);
            }
            else
            {
                drawIcon(26);
            }
        }
        if (!hasActiveBlock() && frameCounter2 >= 20 && screenId != 16 && screenId != 31)
        {
            if (stage == 6 && Unit.focus.mode != 65536 && Unit.focus.mode != 0x00070000)
            {
                sendAction(13);
                return;
            }
        }
        else if (stage == 6 && hasActiveBlock() && isKeyHeld(13) && blockIds[idx] != 348 && blockIds[idx] != 356 && blockIds[idx] != 341)
        {
            releaseAction(0);
        }
    }

    /**
     * 以屏幕中心为原点绘制标记 Draw a marker relative to the screen center
     *
     * @param i           X
     * @param fourGrids_M Y
     */
    public static void drawAtMap(int i, int fourGrids_M)
    {
        drawMarker(i - Screen.centerX, fourGrids_M - Screen.centerY - (Screen.centerY >> 1), -1, 3, 2);
    }

    /**
     * 绘制光标 Draw the cursor at the current cursor row
     *
     * @param idx X
     */
    public static void drawCursor(int idx)
    {
        drawMarker(idx - Screen.centerX, cursorY[cursorIndex], -1, 3, 0);
    }

}
