// This file is part 8 of the GameScreen class. The rest of the class is in other files, so a member
// that looks unassigned, unused or undeclared here may be assigned, used or declared there.
// This part covers layout loading, object and sprite drawing, and key handling. It uses these
// members, declared in other parts:
//   private static boolean isReadyForStage(int dir)
//   public static String getLabel(int stringId)
//   public static void sendKey(int key)
//   private static void drawBoardTiles()
public final class GameScreen extends Trig implements Updatable, Screen, TimingConstants, LookupTables
{
    static Unit fontB;

    static Unit player;

    static void decodeObjects(int typ)
    {
        if (layoutData[typ] != null)
            tileData[typ] = new short[layoutData[typ].length][];
        for (int i = layoutData[typ].length - 1; i >= 0; i--)
        {
            int size = 5 + recordSize(layoutData[typ][i][0]);
            tileData[typ][i] = new short[size];
            for (int j = size - 1; j >= 0; j--)
                tileData[typ][i][j] = (short)layoutData[typ][i][j];
        }
    }

    private static int readRecord(byte data[], int pos, short dst[])
    {
        dst[0] = (short) (readByte(data, pos++) & 0xff);
        dst[1] = readShort(data, pos);
        pos += 2;
        dst[2] = readShort(data, pos);
        pos += 2;
        dst[3] = readShort(data, pos);
        pos += 2;
        dst[4] = (short) (readByte(data, pos++) & 0xff);
        return pos;
    }
    private static int recordSize(int tag)
    {
        switch(tag)
        {
            case 201  : return  8;
            case 202  : return  8;
            case 203  : return 12;
            case 204  : return  9;
            case 205  : return 16;
            case 206  : return 11;
            case 207  : return 14;
            case 208  : return  1;
        }
        return 0;
    }

    static void drawLayer(int layerid)
    {
        for (int e = 0; e < tileData[layerid].length; e++)
            if (((actionArg >> e) & 1) != 0 || actionPending || actionCode != layerid)
                if (tileData[layerid][e] != null)
                {
                    short o[] = tileData[layerid][e];
                    drawX = drawY = 0;
                    if (effectActive)
                    {
                        if (effectLastTick != frameCounter3)
                        {
                            effectLastTick = frameCounter3;
                            if (--effectRemaining <= 0)
                                effectActive = false;
                        }
                        else
                        {
                            drawX = effectRemaining % 2 == 0 ? 1 : -1;
                            drawY = effectRemaining % 2 == 0 ? 1 : -1;
                        }
                    }
                    switch (o[0])
                    {
                        case 202: drawShape(o, drawX, drawY); break;
                        case 204:
                            int ui_id = (short) o[12];
                            if (screenId == 6 && ui_id > -1)
                            {
                                int cap = 0;
                                int s = optionsMain[ui_id];
                                switch(ui_id)
                                {
                                    case 0:  cap = 13; if (active) s = 115; break;
                                    case 1:  cap = 14; break;
                                    case 2:  cap = 15; break;
                                    case 3:  cap = 16; break;
                                }
                                if (ui_id == tileData[4][18][12])
                                {
                                    cap = 18;
                                    s = 79;
                                }
                                if (cap == 0) break;
                                short onscreen = tileData[4][1][8];
                                int roll = isBlocked;
                                int offs = 0;
                                if (hasRing) offs++;
                                if (currentSong - onscreen < isBlocked)
                                {
                                    roll = isBlocked - offs;
                                    if (roll < 0)
                                        roll = 0;
                                }
                                int pad = -roll * 41;
                                if (ui_id >= currentSong)
                                    pad = 0;
                                else if (ui_id < roll || ui_id >= roll + onscreen) break;
                                if (s != 82)
                                    drawSprite(s, 4, cap, drawX, pad + drawY);
                            }
                            break;
                        case 205:
                            if (o[10] == 1)
                            {
                                int seismo = o[19];
                                if (screenId == 6 && seismo > -1)
                                {
                                    short onscreen = tileData[4][1][8];
                                    int roll = isBlocked;
                                    int offs = 0;
                                    if (hasRing) offs++;
                                    if (currentSong - onscreen < isBlocked)
                                    {
                                        roll = isBlocked - offs;
                                        if (roll < 0)
                                            roll = 0;
                                    }
                                    int pad = -roll * 41;
                                    if (seismo >= currentSong)
                                        pad = 0;
                                    else if (seismo < roll || seismo >= roll + onscreen) break;
                                    drawObjectAt(o, drawX, pad + drawY);
                                }
                                else drawObjectAt(o, drawX, drawY);
                            }
                            break;
                        case 206:
                            drawBoardTiles();
                            break;
                        case 208:
                            drawBoardTiles();
                            break;
                    }
                }
        lastScroll = isBlocked;
        if (actionCode == layerid)
            actionPending = false;
    }
    private static void drawShape(short o[], int ox, int oy)
    {
        int x = o[2] + ox;
        int y = o[3] + oy;
        short w = o[5];
        short h = o[6];
        int r = (int) (o[8] & 0xff);
        int g = (int) (o[9] & 0xff);
        int b = (int) (o[10] & 0xff);
        int a = (int) (o[7] & 0xff);
        int c = (a << 24) | ((r) << 16) | ((g) << 8) | (b);
        boolean fill = (o[11] & 0xff) != 0;
        if (!fill) return;
        if (a == 0) return;
        if (a == 255)
        {
            graphics.setColor(c);
            fillRect(graphics, x, y, w, h, true);
        }
        else drawRect(x, y, w, h, c);
    }
    private static void drawSprite(int s, int fnt, int c, int x, int y)
    {
        drawTextAt(getLabel(s), tileData[fnt][c], x, y, -1);
    }
    static void drawNamedFrame(String str, int fnt, int c, int x, int y)
    {
        drawTextAt(str, tileData[fnt][c], x, y, -1);
    }
    private static void drawLabel(String str, int c)
    {
        drawTextAt(str, tileData[2][c], 0, 0, 0);
    }
    private static void drawIndexed(int id, short o[], int x, int y, int h)
    {
        drawEntity(getLabel(id), o, x, y, h, 0, 0);
    }
    private static void drawTextAt(String str, short o[], int x, int y, int va)
    {
        drawEntity(str, o, x, y, va, -1, 0);
    }
    private static void drawIndexedOffset(int id, short o[], int x, int y, int h)
    {
        drawEntity(getLabel(id), o, x, y, h, 0, -20);
    }
    private static void drawEntity(String str, short o[], int x, int y, int v, int ah, int w)
    {
        if (screenId == 6)
        {
            v = (isDragging == o[12]) ? 4 : (str.equals(getLabel(79)) || str.equals(getLabel(82)) ? (int) o[8] : 0);
            if (isDragging == o[12] && (str.equals(getLabel(79)) || str.equals(getLabel(82)))) v = 4;
        }
        if (screenId == 4 && (activeMenu == layoutA || activeMenu == actionCodes2))
            drawStyledText(str, o[2] + x, o[3] + y, o[5] + w, o[6], o[10], o[9], (ah == -1) ? (int) o[7] : ah, (v < 0) ? (int) o[8] : v, (o[11] == 1), o, loadBuffer);
        else
            drawStyledText(str, o[2] + x, o[3] + y, o[5] + w, o[6], o[10], o[9], (ah == -1) ? (int) o[7] : ah, (v < 0) ? (int) o[8] : v, (o[11] == 1), o, null);
    }
    private static void drawStyledText(String str, int x, int y, int width, int height, int v, int h, int style, int size, boolean hastab, short a[], short tb[])
    {
        int anchor = 0;
        int xpos = 0;
        int ypos = 0;

        switch (v)
        {
            case 0:
                anchor = 16;
                ypos = y;
                break;
            case 1:
                anchor = 2;
                ypos = y + (height >> 1);
                break;
            case 2:
                anchor = 32;
                ypos = y + height;
                break;
        }
        switch (h)
        {
            case 0:
                anchor |= 4;
                xpos = x;
                break;
            case 1:
                anchor |= 1;
                xpos = x + (width >> 1);
                break;
            case 2:
                anchor |= 8;
                xpos = x + width;
                break;
        }
        int oldstyle = fonts[45].getPalette();
        if (size >= 0) fonts[45].setPalette(size);
        if (str == null)
        {
            graphics.setColor(0xff0000);
            outlineRect(graphics, xpos, ypos, width, height, true);
        }
        else if (hastab)
        {
            short b[];
            if (tb == null)
                b = fonts[45].wrapText(str, width, false);
            else b = tb;
            int rx = fonts[45].getLineHeight() + fonts[45].getLineGap();
            int ww = rx * b[0];
            if (ww > a[6] && a[13] != 9999)
            {
                int xx = a[2];
                int yy = a[3];
                int ww2 = a[5];
                int hh = a[6];
                int sp = ww;
                if ((anchor & 2) != 0) sp = ww/2;
                a[13] -= (screenId == 39 || screenId == 4 ? 1 : 2);
                if (GameScreen.lowSpeed)
                    a[13]--;
                int end = a[13] + sp;
                if (end < yy)
                    a[13] = (short) (yy + hh + sp + 10);
                setClip(graphics, xx, yy, ww2, hh, true);
                fonts[45].drawWrapped(graphics, str, b, xpos, a[13], 0, -1, anchor, -1);
                setClip(graphics, 0, 0, CANVAS_WIDTH, CANVAS_HEIGHT, true);
                if (end < yy + hh - 20) textScrollDone = true;
            }
            else
            {
                textScrollDone = true;
                fonts[45].drawWrapped(graphics, str, b, xpos, ypos, 0, -1, anchor, -1);
            }
        }
        else
        {
            fonts[45].measureText(str, null);
            int ww = BitmapFont.lastTextWidth;
            if (lastScroll != isBlocked) a[13] = 0;
            if (ww < width  || a[13] == 9999)
                fonts[45].drawString(graphics, str, xpos, ypos, anchor);
            else
            {
                setClip(graphics, x, y, width, height, true);
                fonts[45].drawString(graphics, str, x + width + a[13], ypos, 6);
                a[13] -= 2;
                if (a[13] < -(ww + width + 10))
                    a[13] = 0;
                setClip(graphics, 0, 0, screenWidth, screenHeight, true);
            }
        }
        fonts[45].setPalette(oldstyle);
    }
    private static void drawStatusBar()
    {
        drawObjectAt(tileData[5][5], 0, 0);
    }
    private static int[] drawObjectAt(short o[], int x, int y)
    {
        short b = o[5];
        short c = o[6];
        int d = o[7];
        short s = o[19];
        BitmapFont f = cachedSprites[b];
        if (f == null) return null;
        int oldf = f.getPalette();
        if (o[9] == 1)
            f.setPalette(o[8]);
        boolean frs = o[5] == 1 && (o[7] == 25 || o[7] == 26 || o[7] == 34 || o[7] == 33);
        if (frs)
        {
            int av[] = new int[2];
            if (isReadyForStage(2))
            {
                av[0] = 25;
                av[1] = 78;
            }
            else if (isReadyForStage(8))
            {
                av[0] = 26;
                av[1] = 79;
            }
            else if (isReadyForStage(4))
            {
                av[0] = 34;
                av[1] = 81;
            }
            else if (isReadyForStage(6))
            {
                av[0] = 33;
                av[1] = 80;
            }
            if (d == av[0]) d = av[1];
        }
        if (d < 0)
            f.drawFrame(graphics, c, o[2] + x, o[3] + y, 0);
        else
        {
            if (isDragging == s)
            {
                int k = 0;
                if (screenId == 6 || screenId == 16)
                    k = 1;
                if (gameOver2)
                    d = d + k + 1;
                else
                    d = d + k;
            }
            int n = f.getFrameCount(d);
            f.drawAnimFrame(graphics, d, frameTick % n, o[2] + x, o[3] + y, 0);
        }
        f.setPalette(oldf);
        return new int[] { o[2] + x, o[3] + y };
    }
    private static void initLayer(int k, int l, int i, int j, int o, int m)
    {
        if (layoutData[l][i][0] == 206)
        {
            drawBoardFlag = false;
            currentMap = l;
            currentLayer = i;
            frameGroup = 1;
            frameOffset = 0;
            frameCount = 3;
            short lt[] = tileData[l][i];
            frameSprites = new short[frameCount][];
            for (int v = 0; v < frameCount; v++)
                frameSprites[v] = tileData[frameGroup][frameOffset + v];
            allocateCells(true);
            int lt2 = (short)lt[8];
            isBlocked = 0;
            lastFlags = lt2;
            isDragging = -2;
            if (-2 > boardWidth)
                isDragging = 0;
            if (isDragging > lastFlags - 1)
                isBlocked = isDragging - (lastFlags - 1);
            animCell = -1;
            int xx = 0;
            int yy = 0;
            short sx = lt[2];
            short sy = lt[3];
            short sw = lt[6];
            short sh = lt[7];
            short cw = lt[9];
            short sp = lt[10];
            int psz = 0;
            int bw = boardWidth > lastFlags ? lastFlags : boardWidth;

            for (int a = 0; a < bw; a++)
                psz += cw + sp;
            psz -= sp;

            switch (lt[11])
            {
                case 0: xx = sx; break;
                case 1: xx = sx + sw/2; break;
                case 2: xx = sx + sw; break;
            }
            switch (lt[12])
            {
                case 0:  yy = sy; break;
                case 1:  yy = sy + sh/2 - psz/2; break;
                case 2:  yy = sy + sh - psz; break;
            }
            for (int a = 0; a < boardWidth; a++)
            {
                for (int b = 0, len = frameSprites.length; b < len; b++)
                {
                    int num = boardWidth * b + a;
                    int cur_y = yy + ((cw + sp) * a) + cw/2;
                    int cur_x = xx;
                    short pix[] = frameSprites[b];
                    short obj[] = createObject(currentMap, num, cur_x, cur_y, pix);
                    obj[19] = (short) a;
                    cellData[boardWidth * b + a] = obj;

                    int x = sx;
                    int y = yy + ((cw + sp) * a);
                    int num2 = b;
                    int script_id = currentMap;
                    short pS[] = tileData[currentMap][currentLayer];
                    short ps2[] = frameSprites[num2];
                    int script_x = x;
                    int script_y = y;
                    {
                        int d = 204;
                        int size1 = recordSize(d), size = 5 + size1;
                        obj = new short[size];
                        int v = 0;
                        obj[v++] = (short) d;
                        obj[v++] = (short) script_id;
                        obj[v++] = (short) script_x;
                        obj[v++] = (short) script_y;
                        obj[v++] = (short) size1;
                        obj[v++] = pS[6];
                        obj[v++] = pS[9];
                        obj[v++] = ps2[14];
                        obj[v++] = ps2[15];
                        obj[v++] = pS[13];
                        obj[v++] = pS[14];
                    }
                    cellData[(boardWidth * (b + len)) + a] = obj;
                }
            }
            levelGrid = new int[boardWidth][4];
            int cnt = 0;
            int rab[] = new int[4];
            for (int a = 0; a < tileData[l].length && cnt < boardWidth; a++)
            {
                if (tileData[l][a] == null)
                    continue;
                if (tileData[l][a][0] != 205)
                    continue;
                if (tileData[l][a][19] == -1)
                    continue;
                int x = tileData[l][a][2];
                int y = tileData[l][a][3];
                short sid = tileData[l][a][5];
                short son = tileData[l][a][7];

                BitmapFont fio = cachedSprites[sid];
                fio.getFrameBounds(rab, son, 0, x, y, 0);

                rab[2] -= rab[0];
                rab[3] -= rab[1];

                levelGrid[cnt][0] = rab[0];
                levelGrid[cnt][1] = rab[1];
                levelGrid[cnt][2] = rab[2];
                levelGrid[cnt][3] = rab[3];

                cnt++;
            }
            if (cnt == 0)
            {
                for (int a = 0; a < boardWidth; a++)
                {
                    levelGrid[a][0] = xx - (sw/2);
                    levelGrid[a][1] = yy + ((cw + sp) * a);
                    levelGrid[a][2] = sw;
                    levelGrid[a][3] = cw;
                }
            }
            if (screenId == 6)
            {
                tileRow = computeBounds(4, 6);
                frameRectB = computeBounds(4, 7);
            }
        }
        else
        {
            int index = i;
            int layer = l;
            animCell = -1;
            drawBoardFlag = true;
            currentMap = layer;
            currentLayer = index;
            frameGroup = -1;
            frameOffset = -1;
            frameCount = -1;
            int len = tileData[layer].length - 1;
            allocateCells(false);
            for (int a = 0, b; a < len; a++)
            {
                if ((b = (a << 1) + 1) >= tileData[layer].length) break;
                if (tileData[layer][b] == null) break;
                short obj[] = createObject(layer, a << 1, tileData[layer][b][2], tileData[layer][b][3], tileData[layer][b]);
                obj[19] = (short) a;
                cellData[a << 1       ] = obj;
                cellData[(a << 1) + 1] = tileData[layer][b + 1];
            }
        }
    }
    private static int[] computeBounds(int l, int i)
    {
        int rab[] = new int[4];

        if (tileData[4][i] == null) return rab;
        if (tileData[4][i][0] != 205) return rab;
        if (tileData[4][i][19] == -1) return rab;
        int x = tileData[4][i][2];
        int y = tileData[4][i][3];
        short sid = tileData[4][i][5];
        short son = tileData[4][i][7];

        BitmapFont fio = cachedSprites[sid];
        fio.getFrameBounds(rab, son, 0, x, y, 0);

        rab[2] -= rab[0];
        rab[3] -= rab[1];
        return rab;
    }
    private static void allocateCells(boolean b)
    {
        if (b) cellData = new short[hasTarget.length * 3 + hasTarget.length * 3][];
        else  cellData = new short[hasTarget.length * 2][];
    }
    private static short[] createObject(int currentMap, int num, int cur_x, int cur_y, short pix[])
    {
        int d = 205;
        int size1 = recordSize(d), size = 5 + size1, v = 0;
        short obj[] = new short[size];
        obj[v++] = (short) d;
        obj[v++] = (short) currentMap;
        obj[v++] = (short) cur_x;
        obj[v++] = (short) cur_y;
        obj[v++] = (short) size1;
        obj[v++] = pix[5];
        obj[v++] = -1;
        obj[v++] = pix[6];
        obj[v++] = pix[9];
        obj[v++] =  1;
        obj[v++] =  1;
        obj[v++] =  0;
        obj[v++] =  0;
        obj[v++] = pix[13];
        obj[v++] =  0;
        obj[v++] =  0;
        obj[v++] =  0;
        obj[v++] = (short) num;
        obj[v++] =  0;
        return obj;
    }
    private static void setObjectExtra(int typ, int m, int id)
    {
        tileData[typ][m][10] = (short) id;
    }
    private static void setSlotValue(int v)
    {
        tileData[6][6][13] = (short) v;
    }
    private static void handleInput()
    {
        if (animCell < 0)
        {
            int key = readKey();
            int i = boardWidth;
            if (key == 18 || key == 5 || key == 11)
            {
                gameOver2 = true;
            }
            else if (key == 1 || key == 8)
            {
                if (!(screenId == 32 || screenId == 10))
                {
                    if (screenId != 41)
                        sendKey(48);
                }
                else
                if (isDragging != 0)
                {
                    sendKey(48);
                }
                else
                {
                    if ((hasTarget[isDragging + 1] & 0x80000000) == 0x80000000) {/* do nothing */} else
                        sendKey(48);
                }
                isBlocked--;
                if (isBlocked < 0)
                    isBlocked = i - lastFlags;
                dirty = true;
            }
            else if (key == 2 || key == 14)
            {
                if (!(screenId == 32 || screenId == 10))
                {
                    if (screenId != 41)
                        sendKey(48);
                }
                else
                if (isDragging != 0)
                {
                    sendKey(48);
                }
                else
                {
                    if ((hasTarget[isDragging + 1] & 0x80000000) == 0x80000000) {/* do nothing */} else
                        sendKey(48);
                }
                isBlocked++;
                if (isBlocked > i - lastFlags)
                    isBlocked = 0;
                dirty = true;
            }
        }
    }

    public static BitmapFont[] fonts;
    public static int    screenId;
    public static int isDragging;
    private static boolean gameOver2;
    public static int    boardWidth;
    public static int    lastFlags;
    public static int    frameCounter3;
    public static boolean active;
    public static int   [][] levelGrid = null;
    public static int    []  tileRow = null, frameRectB = null;
    public static	short[][][] tileData;
    public static	Unit        activeGraphics;
    public static int       isBlocked;
    public static boolean dirty;
    public static int hasGuard;
    public static int cellCounts[];
    public static int hasTarget[];
    public static boolean bgmPlaying;
    private static boolean lowSpeed = false;
    private static short  layoutData  [][][];
    private static short  cellData    [][];
    private static BitmapFont    cachedSprites[];
    private static int    lastScroll;
    private static int    animCell;
    private static int    currentMap;
    private static int    currentLayer;
    private static int    frameGroup;
    private static int    frameOffset;
    private static int    frameCount;
    private static short  frameSprites[][];
    private static int    drawX;
    private static int    drawY;
    private static boolean effectActive;
    private static int    effectRemaining;
    private static int    effectLastTick;
    private static boolean actionPending;
    private static byte   actionCode;
    private static int    actionArg;
    private static boolean drawBoardFlag;
    private static int    currentSong;
    private static boolean hasRing;
    private static boolean textScrollDone;
    private static int        [] optionsMain = {245, 287, 333, 88, 82, 79};
    private static int        [] activeMenu;
    private static short       [] loadBuffer;
    private static int        [] layoutA = {54, 63, 0, 64, 46, 57, 56, 49, 7, 43, 0, 2, 41, 40, 0, 44, 6, 140, 0, 9, 50, 0, 42};
    private static int        [] actionCodes2 = {60, 65, 24, 22, 23, 61, 21, 20, 49, 46, 57, 56, 7, 43, 0, 2, 41, 40, 0, 44, 6, 140, 0, 9,
            50, 0, 42};
}
