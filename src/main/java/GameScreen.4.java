public final class GameScreen extends Trig implements Updatable, Screen, TimingConstants, LookupTables {
    private static final int STATE_FINISHED = 19;
    private static final int STATE_ACTIVE = 0;
    private static final int STATE_SCROLLING = 2;
    private static final int STATE_SELECTING = 3;
    private static final int ACTION_NEXT_LEVEL = 20;
    private static final int ACTION_CONFIRM = 39;
    private static final int INITIAL_STATE = 0;
    public static int[][] levelGrid = null;
    public static int[] tileRow = null;
    public static int cursorX;
    public static int screenId;
    private static int[] activeMenu;
    private static int activeMenuIndex;
    private static int savedValue;
    private static byte[][] pathTable = {{1, 2, 5, 11, 0, 23}, {3, 9}, {4, 13, 8, 6, 15}, {16, 7, 17, 14, 18},
            {12, 16, 7, 17, 21, 18}, {22}};
    private static byte[] requestFlags;
    private static short[] spriteX;
    private static byte[] headerBytes;
    private static int[] cursorIndices;
    public static int[] cameraPos;
    public static int cursorIndex;
    public static int scrollOffset;
    public static int boardWidth;
    public static int lastFlags;
    private static int menuStage;
    public static boolean busy;
    private static int dialogType;
    private static int inputAction;
    private static String dialogTitle;
    private static String dialogSubtitle;
    public static int gameSubState;
    private static boolean advanceHold;
    public static boolean gameOver;
    public static int frameCounter;
    public static int repeatCount;
    public static boolean bossActive;
    public static boolean hintShown;
    public static int frameTime;
    public static boolean needsRedraw;
    static int frameCounter2;
    public static boolean gameOver2;
    public static int bonusCount;
    public static int comboCount;
    public static int maxCombo;
    public static int[] animFrames;
    public static int fadeStep;
    public static int enemyCount;
    public static int[] activeIndices;
    public static short[][][] tileData;
    private static short[][][] layoutData;
    static int animStep;
    private static boolean bgmPlaying;
    private static byte[] saveData;
    public static BitmapFont[] fonts;
    private static String hintText;
    private static int drawStep;
    public static boolean dirty;

    // Loads or frees every layout of a group; each layout entry is a list of typed records.
    private static void loadLayoutGroup(int group, boolean showProgress, boolean load, boolean build) {
        byte[] layoutIds = pathTable[group];
        if (layoutData[layoutIds[0]] != null && load) {
            return;
        }
        if (showProgress && load) {
            Trig.openArchive("/5");
        }
        for (int n = 0; n < layoutIds.length; n++) {
            if (load) {
                byte layoutId = layoutIds[n];
                if (tileData[layoutId] != null) {
                    decodeObjects(layoutId);
                } else {
                    byte[] data = Trig.readEntry(layoutId);
                    // First pass: count the records (8-byte header plus a type-dependent body).
                    int recordCount = 0;
                    int bodyStart;
                    int bodyLength;
                    for (int pos = 0; pos < data.length; pos = bodyStart + bodyLength) {
                        recordCount++;
                        int type = Trig.readByte(data, pos) & 0xff;
                        pos += 8;
                        bodyStart = pos;
                        switch (type) {
                            case 201:
                            case 202:
                                bodyLength = 10;
                                break;
                            case 203:
                                bodyLength = 14;
                                break;
                            case 204:
                                bodyLength = 13;
                                break;
                            case 205:
                                bodyLength = 23;
                                break;
                            case 206:
                            case 207:
                                bodyLength = 14;
                                break;
                            case 208:
                                bodyLength = 1;
                                break;
                            default:
                                bodyLength = 0;
                                break;
                        }
                    }
                    int offset = 0;
                    layoutData[layoutId] = new short[recordCount][];
                    for (int r = 0; r < recordCount; r++) {
                        int type = Trig.readByte(data, offset) & 0xff;
                        layoutData[layoutId][r] = new short[5 + recordFieldCount(type)];
                        short[] record = layoutData[layoutId][r];
                        switch (type) {
                            case 201:
                            case 202: {
                                int pos = readRecordHeader(data, offset, record);
                                record[5] = Trig.readShort(data, pos);
                                pos += 2;
                                record[6] = Trig.readShort(data, pos);
                                pos += 2;
                                record[7] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[8] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[9] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[10] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[11] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[12] = (short) (Trig.readByte(data, pos++) & 0xff);
                                offset = pos;
                                break;
                            }
                            case 203: {
                                int pos = readRecordHeader(data, offset, record);
                                record[5] = Trig.readShort(data, pos);
                                pos += 2;
                                record[6] = Trig.readShort(data, pos);
                                pos += 2;
                                record[7] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[8] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[9] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[10] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[11] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[12] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[13] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[14] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[15] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[16] = (short) (Trig.readByte(data, pos++) & 0xff);
                                offset = pos;
                                break;
                            }
                            case 204: {
                                int pos = readRecordHeader(data, offset, record);
                                record[5] = Trig.readShort(data, pos);
                                pos += 2;
                                record[6] = Trig.readShort(data, pos);
                                pos += 2;
                                record[7] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[8] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[9] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[10] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[11] = (short) Trig.readByte(data, pos++);
                                record[12] = Trig.readShort(data, pos);
                                pos += 2;
                                record[13] = Trig.readShort(data, pos);
                                pos += 2;
                                if (record[13] == 0) {
                                    record[13] = 9999;
                                } else {
                                    record[13] = -9999;
                                }
                                offset = pos;
                                break;
                            }
                            case 205: {
                                int pos = readRecordHeader(data, offset, record);
                                record[5] = (short) Trig.readByte(data, pos++);
                                record[6] = (short) Trig.readByte(data, pos++);
                                record[7] = (short) Trig.readByte(data, pos++);
                                record[8] = (short) Trig.readByte(data, pos++);
                                record[9] = (short) Trig.readByte(data, pos++);
                                record[10] = (short) Trig.readByte(data, pos++);
                                record[11] = (short) Trig.readByte(data, pos++);
                                record[12] = (short) Trig.readByte(data, pos++);
                                record[13] = Trig.readShort(data, pos);
                                pos += 2;
                                record[14] = Trig.readShort(data, pos);
                                pos += 2;
                                record[15] = Trig.readShort(data, pos);
                                pos += 2;
                                record[16] = Trig.readShort(data, pos);
                                pos += 2;
                                record[17] = -1;
                                pos += 2;
                                record[18] = Trig.readShort(data, pos);
                                pos += 2;
                                record[19] = Trig.readShort(data, pos);
                                pos += 2;
                                record[20] = (short) Trig.readByte(data, pos++);
                                offset = pos;
                                break;
                            }
                            case 206: {
                                int pos = readRecordHeader(data, offset, record);
                                record[5] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[6] = Trig.readShort(data, pos);
                                pos += 2;
                                record[7] = Trig.readShort(data, pos);
                                pos += 2;
                                record[8] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[9] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[10] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[11] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[12] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[13] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[14] = (short) (Trig.readByte(data, pos++) & 0xff);
                                record[15] = Trig.readShort(data, pos);
                                pos += 2;
                                offset = pos;
                                break;
                            }
                            case 207: {
                                int pos = readRecordHeader(data, offset, record);
                                record[5] = (short) Trig.readByte(data, pos++);
                                record[6] = (short) Trig.readByte(data, pos++);
                                record[7] = (short) Trig.readByte(data, pos++);
                                record[8] = (short) Trig.readByte(data, pos++);
                                record[9] = (short) Trig.readByte(data, pos++);
                                record[10] = (short) Trig.readByte(data, pos++);
                                record[11] = (short) Trig.readByte(data, pos++);
                                record[12] = (short) Trig.readByte(data, pos++);
                                record[13] = (short) Trig.readByte(data, pos++);
                                record[14] = (short) Trig.readByte(data, pos++);
                                record[15] = (short) Trig.readByte(data, pos++);
                                record[16] = (short) Trig.readByte(data, pos++);
                                record[17] = (short) Trig.readByte(data, pos++);
                                record[18] = (short) Trig.readByte(data, pos++);
                                offset = pos;
                                break;
                            }
                            case 208: {
                                int pos = readRecordHeader(data, offset, record);
                                record[5] = (short) (Trig.readByte(data, pos++) & 0xff);
                                offset = pos;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                if (build) {
                    decodeObjects(layoutIds[n]);
                }
            } else {
                byte layoutId = layoutIds[n];
                if (tileData[layoutId] != null) {
                    for (int j = 0; j < tileData[layoutId].length; j++) {
                        tileData[layoutId][j] = null;
                    }
                    tileData[layoutId] = null;
                }
                if (layoutData[layoutId] != null) {
                    for (int j = 0; j < layoutData[layoutId].length; j++) {
                        layoutData[layoutId][j] = null;
                    }
                    layoutData[layoutId] = null;
                }
            }
        }
        if (showProgress && load) {
            Trig.closeArchive();
        }
    }

    private static int indexOfByte(byte[] values, byte target) {
        for (int idx = 0; idx < values.length; idx++) {
            if (target == values[idx]) {
                return idx;
            }
        }
        return -1;
    }

    private static boolean anyActive() {
        int top = findActiveFrom(0);
        boolean stop = top == -1;
        while (!stop) {
            int slot = top;
            stop = !stop && !updateSlot(slot);
            top = findActiveFrom(slot + 1);
            stop = stop || top == -1;
        }
        return top >= 0;
    }

    private static void updateActiveSlots() {
        int slot = findActiveFrom(0);
        while (slot != -1) {
            updateSlot(slot);
            slot = findActiveFrom(slot);
        }
    }

    private static boolean updateSlot(int s) {
        boolean busy = false;
        if ((requestFlags[s] & 1) != 0) {
            if (fonts[s] == null) {
                boolean isBackground =
                        (requestFlags[s] & 8) != 0;
                boolean releaseAfter = (requestFlags[s] & 16) != 0;
                boolean style = (requestFlags[s] & 32) !=
                        0;
                int index = findEntryIndex(s);
                if (index >= 0) {
                    isBackground = false;
                    releaseAfter = false;
                    style = false;
                }
                fonts[s] = createLayer(s, spriteX[s], false, false);
                for (int blockLimit = fonts[s].frameCount, n = 0; n < blockLimit; n++) {
                    int[] block = (int[]) fonts[s].getPalette(0, n);
                    for (int ex = 0; ex < block.length; ex++) {
                        // pure black palette entries become translucent
                        if ((block[ex] & 0xffffff) == 0) {
                            block[ex] = 1879048192;
                            fonts[s].setPalette(n, block);
                        }
                    }
                }
                if (style) {
                    fonts[s].buildVariants();
                }
                for (int n = 0; spriteX[s] >> n != 0; n++) {
                    if (((spriteX[s] >> n) & 1) != 0 && isBackground) {
                        fonts[s].cacheFrame(n, 0, -1, -1);
                    }
                }
                if (isBackground && releaseAfter) {
                    fonts[s].releaseSource();
                }
                requestFlags[s] &= ~7;
                if (index >= 0) {
                    fonts[s].applyEntry(index);
                }
            }
        } else if ((requestFlags[s] & 2) != 0 && fonts[s] != null) {
            if ((spriteX[s] & '\uffff') == '\uffff') {
                fonts[s].dispose();
                fonts[s] = null;
                requestFlags[s] = 0;
            } else {
                int spriteBits = computeSlotMask(s);
                for (int n = 0; n < 16; n++) {
                    if (((spriteBits & spriteX[s]) & (1 << n)) != 0) {
                        fonts[s].freeFrame(n, -1);
                    }
                }
                requestFlags[s] &= ~2;
            }
            spriteX[s] = 0;
            busy = true;
        } else if ((requestFlags[s] & 4) != 0) {
            busy = true;
        }
        return busy;
    }

    private static void setSlotFlags(int index, int newMask, int actionBit,
                              int actionValue) {
        if (actionBit == 0) {
            int clrNewSprites = newMask & (~computeSlotMask(index));
            int newFlags = actionValue & (~(requestFlags[index] & ~7));
            if (fonts[index] != null &&
                    clrNewSprites == 0 && newFlags == 0) {
                return;
            }
        } else if (actionBit == 1) {
            if ((requestFlags[index] & 1) != 0) {
                requestFlags[index] = 0;
            }
            if (fonts[index] == null) {
                return;
            }
        }
        requestFlags[index] = (byte)(actionValue | (1 <<
                actionBit));
        spriteX[index] = (short) newMask;
    }

    private static int findActiveFrom(int slot) {
        for (int s = slot; s < 47; s++) {
            if ((requestFlags[s] & 3) != 0) {
                return s;
            }
        }
        return -1;
    }

    private static int computeSlotMask(int slot) {
        if (fonts[slot] == null) {
            return 0;
        }
        int hiddenMask = 0;
        for (int s = 0; s < 16; s++) {
            if (fonts[slot].isFrameCached(s) ||
                    (requestFlags[slot] & 32) != 0 &&
                            fonts[slot].hasVariant(s)) {
                hiddenMask |= 1 << s;
            }
        }
        return hiddenMask;
    }

    private static boolean anyLoadPending() {
        int top = findPendingFrom(0);
        boolean stop = top == -1;
        while (!stop) {
            int slot = top;
            stop = !(stop || prepareSound(slot));
            top = findPendingFrom(slot + 1);
            stop = stop || top == -1;
        }
        return top >= 0;
    }

    private static boolean prepareSound(int idx) {
        boolean done = false;
        if (headerBytes[idx] == 0) {
            return true;
        }
        if ((headerBytes[idx] & 5) != 0) {
            if (Animation.isLoaded(idx)) {
                return true;
            }
            try {
                System.getProperty("microedition.platform").toLowerCase();
                Animation.loadFromResource("/4", idx);
                headerBytes[idx] &= ~1;
            } catch (Exception err) {
            }
            done = false;
        } else if ((headerBytes[idx] & 0xa) != 0) {
            if (!Animation.isLoaded(idx)) {
                return true;
            }
            try {
                Animation.unload(idx);
            } catch (Exception ignored) {
            }
            done = true;
        }
        return done;
    }

    private static void loadSound(int index, int i) {
        if (Animation.isLoaded(index)) {
            return;
        }
        try {
            if (index > -1 &&
                    !Animation.isLoaded(index)) {
                byte[] streamData = Trig.readEntry(index);
                try {
                    String streamType;
                    streamType = streamData[0] == 82 &&
                            streamData[1] == 73 &&
                            streamData[2] == 70 &&
                            streamData[3] == 70 ? "audio/x-wav" :
                            (streamData[0] == 35 &&
                                    streamData[1] == 33 &&
                                    streamData[2] == 65 &&
                                    streamData[3] == 77 &&
                                    streamData[4] == 82 ? "audio/amr" :
                                    (streamData[0] == 99 &&
                                            streamData[1] == 109 &&
                                            streamData[2] == 105 &&
                                            streamData[3] == 100 ? "audio/pmd" :
                                            (streamData[0] == 77 &&
                                                    streamData[1] == 84 &&
                                                    streamData[2] == 104 &&
                                                    streamData[3] == 100 ?
                                                    "audio/midi" :
                                                    "audio/mpeg")));
                    Animation.loadFromData(streamData, Trig.supportedType(streamType, true),
                            index);
                } catch (Exception err) {
                }
            }
        } catch (Exception ignored) {
        }
        headerBytes[index] = 1;
    }

    private static int findPendingFrom(int slot) {
        for (int s = slot; s < 68; s++) {
            if (headerBytes[s] != 0) {
                return s;
            }
        }
        return -1;
    }

    private static int countLoaded() {
        int count = 0;
        for (int s = 0; s < 68; s++) {
            if ((headerBytes[s] & 1) != 0) {
                ++count;
            }
        }
        return count;
    }

    private static void setTable(int m, int[] table, int idxe) {
        boardWidth = table.length;
        for (int i = 0; i < boardWidth; i++) {
            cameraPos[i] = table[i];
        }
        scrollOffset = 0;
        lastFlags = 6;
        cursorIndex = m < 0 ? 0 : cursorIndices[m];
    }

    private static void removeValue(int value, boolean animate) {
        boolean found = false;
        for (int i = 0; i < boardWidth; i++) {
            if (cameraPos[i] == value) {
                // mark the entry by setting its sign bit
                cameraPos[i] |= 0x80000000;
                if (animate) {
                    found = true;
                }
            }
            if (found) {
                cameraPos[i] = cameraPos[i + 1];
            }
        }
        if (found) {
            --boardWidth;
        }
    }

    private static void replaceValue(int task, int son) {
        for (int i = 0; i < boardWidth; i++) {
            if (cameraPos[i] == task) {
                cameraPos[i] = son;
                return;
            }
        }
    }

    private static boolean processMenuRequest(int flags, int id, int[] ids) {
        boolean ready = false;
        int delta = Trig.frameDelta;
        if (bgmPlaying || Trig.getState() == STATE_FINISHED || busy) {
            animStep += delta;
            if (screenId != ACTION_NEXT_LEVEL || cursorX != ACTION_CONFIRM) {
                savedValue = 0;
            }
            if (animStep >= 700 || Trig.getState() == STATE_FINISHED || busy) {
                ready = true;
                animStep = 0;
                bgmPlaying = false;
            }
        }

        if (!ready) {
            return false;
        }
        boolean requiresDraw = false;

        activeMenu = ids;
        activeMenuIndex = id;
        menuStage = flags;
        if (flags != 0 && activeMenuIndex >= 0 ||
                menuStage == STATE_SCROLLING ||
                        menuStage == STATE_SELECTING) {
            if (flags == 4) {
                drawIcon(activeMenuIndex);
                activeMenuIndex = -1;
                requiresDraw = true;
            } else if (flags == 1) {
                drawIcon(4);
                requiresDraw = true;
            } else if (menuStage == STATE_SCROLLING) {
                busy = true;
                drawStep = 1;
            } else if (menuStage == STATE_SELECTING) {
                busy = false;
                drawStep = 1;
                if (dialogTitle.equals
                        (lookupText(248))) {
                    release();
                    drawIcon(ACTION_NEXT_LEVEL);
                } else {
                    drawIcon(screenId);
                }
            }
        }
        menuStage = STATE_ACTIVE;

        return requiresDraw;
    }

    private static void resetAndShow(int ret) {
        update(INITIAL_STATE);
        changeScreen(ret, 0, 1, 0, 0);
    }

    private static void showDialog(int i, int i2) {
        dialogType = 0;
        inputAction = i;
        dialogTitle = lookupText(i);
        dialogSubtitle = i2 != -1 ? lookupText(i2) : null;
        hintText = i2 == -1 ? dialogTitle : dialogSubtitle;
        fonts[45].setText(hintText, null);
        animStep = INITIAL_STATE;
        decodeObjects(2);
        dirty = true;
        bgmPlaying = true;
    }

    private static void showText(String string) {
        dialogType = 0;
        inputAction = -1;
        dialogTitle = string;
        dialogSubtitle = null;
        hintText = dialogTitle;
        fonts[45].setText(hintText, null);
        animStep = INITIAL_STATE;
        decodeObjects(2);
        dirty = true;
        bgmPlaying = true;
    }

    private static void showTitledDialog(int i, int i2) {
        dialogType = 1;
        advanceHold = true;
        inputAction = i;
        dialogTitle = lookupText(i);
        gameSubState = i2;
        hintText = dialogTitle;
        fonts[45].setText(hintText, null);
        animStep = INITIAL_STATE;
        decodeObjects(2);
        dirty = true;
    }

    static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static String lookupText(int idx) {
        return Trig.getText(idx);
    }

    private static void resetStateAndSaveData() {
        saveCommon();
        saveData = null;
        saveData = new byte[42];
        for (int i = 0; i < saveData.length; i += 2) {
            Trig.writeShort(saveData, i, (short) -1);
        }
        saveScore();
    }
}
