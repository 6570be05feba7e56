import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The engine under GameScreen: the canvas and its run loop, keys, resource packs and text,
 * record stores, sound, fixed-point maths and random numbers. All of it is static, as the
 * game calls it through the class name.
 */
abstract class Trig extends Canvas implements Runnable, Screen {

    // --- lifecycle and frame timing ---

    static MIDlet midlet;
    // -1 ends the run loop and the MIDlet
    static int runState;
    static boolean suspended;
    // milliseconds the last frame took
    static int frameDelta = 55;
    // frames run so far
    static int frameCounter;
    // milliseconds since the start
    static int currentTime;
    static int inputDelay;
    static boolean cheatActive;
    private static long startTime = System.currentTimeMillis();
    private static long frameStart;
    // the frame period the loop aims at, in milliseconds
    static final int frameInterval = 55;

    // --- drawing ---

    static Graphics graphics;
    // set when the whole screen must be drawn again
    static boolean repaintAll = true;
    private static Image buffer;

    Trig(Object owner, Object data) {
        midlet = (MIDlet) owner;
        setFullScreenMode(true);
    }

    /** Draws the current screen into Trig.graphics. */
    abstract void renderScreen();

    /** Runs one frame of the game. */
    public abstract void updateGame();

    /**
     * Runs on its own thread until runState is -1, aiming at one frame every frameInterval
     * milliseconds.
     */
    public void run() {
        frameStart = System.currentTimeMillis();
        while (runState != -1) {
            long now = System.currentTimeMillis();
            // Measured from the start of the previous frame, so it includes the sleep; a 55 ms
            // period gives about 55.
            frameDelta = (int) (now - frameStart);
            frameStart = now;
            currentTime = (int) (now - startTime);
            if (!suspended) {
                latchKeys();
                updateGame();
                repaint();
                // Blocks until paint has run, so each update is drawn before the next one changes
                // the state.
                serviceRepaints();
                ++frameCounter;
            }
            // A frame that overran gets a negative wait; sleeping at least 1 ms still leaves the
            // event thread time for keys and paint.
            long wait = frameInterval - (System.currentTimeMillis() - now);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
        // Players are stopped before the MIDlet is destroyed.
        stopAll();
        midlet.notifyDestroyed();
    }

    protected void paint(Graphics g) {
        // A new buffer is made when the canvas changes size; it starts blank, so the whole screen
        // must be drawn again.
        if (buffer == null || buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight()) {
            buffer = Image.createImage(getWidth(), getHeight());
            repaintAll = true;
        }
        graphics = buffer.getGraphics();
        renderScreen();
        // Cleared only after renderScreen, so renderScreen sees repaintAll true for exactly one
        // frame.
        repaintAll = false;
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected void showNotify() {
        suspended = false;
        repaintAll = true;
        // The next frameDelta counts from the moment the screen is shown again.
        frameStart = System.currentTimeMillis();
    }

    protected void hideNotify() {
        suspended = true;
        // Keys held while hidden would get no release event and stay held, so all are forgotten.
        clearKeys();
    }

    /**
     * The state of the screen's transition, 19 when it has finished: screens change here without
     * a transition animation, so it has always finished.
     */
    static int getState() {
        return 19;
    }

    /** Gives the memory of dropped buffers back. */
    static void flushBuffers() {
        System.gc();
    }

    static void activateCheat() {
        cheatActive = true;
    }

    // --- drawing helpers; the trailing flag of each is 'solid': false gives a softer line or fill ---

    static void setClip(Graphics g, int x, int y, int width, int height, boolean replace) {
        if (replace) {
            g.setClip(x, y, width, height);
        } else {
            g.clipRect(x, y, width, height);
        }
    }

    static int getClipX(Graphics g) {
        return g.getClipX();
    }

    static int getClipY(Graphics g) {
        return g.getClipY();
    }

    static int getClipWidth(Graphics g) {
        return g.getClipWidth();
    }

    static int getClipHeight(Graphics g) {
        return g.getClipHeight();
    }

    static void fillRect(Graphics g, int x, int y, int width, int height, boolean solid) {
        if (solid) {
            g.fillRect(x, y, width, height);
        } else {
            // The current RGB with alpha 0x80, about half opaque.
            fillArea(g, x, y, width, height, 0x80000000 | g.getColor());
        }
    }

    /** Fills a shadow with the current colour of Trig.graphics. */
    static void fillEllipse(int x, int y, int width, int height) {
        graphics.fillArc(x, y, width, height, 0, 360);
    }

    static void drawRect(Graphics g, int x, int y, int width, int height, boolean solid) {
        g.setStrokeStyle(solid ? Graphics.SOLID : Graphics.DOTTED);
        // Graphics.drawRect covers width + 1 pixels, so the outline is shrunk by one to cover
        // exactly width by height.
        g.drawRect(x, y, width - 1, height - 1);
        // Restored so later lines drawn through g are solid again.
        g.setStrokeStyle(Graphics.SOLID);
    }

    static void drawLine(Graphics g, int x1, int y1, int x2, int y2, boolean solid) {
        g.setStrokeStyle(solid ? Graphics.SOLID : Graphics.DOTTED);
        g.drawLine(x1, y1, x2, y2);
        g.setStrokeStyle(Graphics.SOLID);
    }

    private static int argb;

    /** Sets the colour, with alpha, of the next fillArea. */
    static void setColorValue(int color) {
        argb = color;
    }

    static void fillArea(Graphics g, int x, int y, int width, int height) {
        fillArea(g, x, y, width, height, argb);
    }

    /** Blends a colour with alpha over a rectangle, a row at a time. */
    private static int[] row;

    private static void fillArea(Graphics g, int x, int y, int width, int height, int color) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // Fully opaque colours need no blending, so a plain fillRect does.
        if ((color >>> 24) == 0xFF) {
            g.setColor(color);
            g.fillRect(x, y, width, height);
            return;
        }
        // The row buffer only ever grows and is shared by every call, so fillArea must run on one
        // thread.
        if (row == null || row.length < width) {
            row = new int[width];
        }
        for (int i = 0; i < width; i++) {
            row[i] = color;
        }
        for (int j = 0; j < height; j++) {
            // One row at a time, so the buffer needs only width ints; the true flag makes drawRGB
            // blend by alpha.
            g.drawRGB(row, 0, width, x, y + j, width, 1, true);
        }
    }

    /** Blends colour (with alpha) over a rectangle of Trig.graphics. */
    static void blendRect(int x, int y, int width, int height, int color) {
        fillArea(graphics, x, y, width, height, color);
    }

    /** Blends a band the width of the screen. */
    static void fillBand(int y, int width, int height, int color) {
        fillArea(graphics, 0, y, width, height, color);
    }

    // --- keys ---
    // Key codes map to game keys 0..19: 1-4 the directions up, down, left, right, 5 fire,
    // 6-17 the number pad and touch buttons, 18 and 19 the left and right soft keys.
    // A negative game key names a device key: -11..-15 up, left, right, down, fire, -31/-32 the soft keys.

    private static final int KEYS = 20;
    private static final int[] DEVICE_KEYS = {1, 3, 4, 2, 5};
    private static int[] mappedCodes = new int[40];
    private static int[] mappedKeys = new int[40];
    private static int mappedCount;
    private static boolean[] held = new boolean[KEYS];
    private static boolean[] down = new boolean[KEYS];
    private static boolean[] up = new boolean[KEYS];
    private static boolean[] pressed = new boolean[KEYS];
    private static boolean[] tapped = new boolean[KEYS];
    private static int nextKey = -1;
    private static int key = -1;
    private static int heldKey = -1;

    static void mapKey(boolean touch, int keyCode, int gameKey) {
        // Soft keys: -31 becomes 19 and -32 becomes 18.
        if (gameKey < -30) {
            gameKey = 50 + gameKey;
        } else if (gameKey < 0) {
            // -11..-15 become 1, 3, 4, 2, 5; a value from -16 to -30 throws.
            gameKey = DEVICE_KEYS[-gameKey - 11];
        }
        // A code mapped again keeps its place and takes the new game key, so each code names one
        // key.
        for (int i = 0; i < mappedCount; i++) {
            if (mappedCodes[i] == keyCode) {
                mappedKeys[i] = gameKey;
                return;
            }
        }
        // At most 40 distinct codes fit; game keys must be 0..19, as the key arrays have KEYS
        // places.
        mappedCodes[mappedCount] = keyCode;
        mappedKeys[mappedCount++] = gameKey;
    }

    /** Ends the number pad's block of the map: the keys of the pad not mapped so far count from '0' = 6. */
    static void finishKeyMap() {
        // KEY_NUM0..KEY_NUM9 are consecutive codes, so '5' becomes 11; pad keys mapped earlier
        // keep their key.
        for (int code = KEY_NUM0; code <= KEY_NUM9; code++) {
            if (gameKeyOf(code) < 0) {
                mapKey(false, code, 6 + code - KEY_NUM0);
            }
        }
        // Star and pound are always remapped here, over any earlier mapping.
        mapKey(false, KEY_STAR, 16);
        mapKey(false, KEY_POUND, 17);
    }

    private static int gameKeyOf(int keyCode) {
        for (int i = 0; i < mappedCount; i++) {
            if (mappedCodes[i] == keyCode) {
                return mappedKeys[i];
            }
        }
        return -1;
    }

    public void keyPressed(int keyCode) {
        int k = gameKeyOf(keyCode);
        if (k < 0) {
            return;
        }
        // Key callbacks run on the event thread and latchKeys on the run loop, so both lock the
        // same array.
        synchronized (held) {
            held[k] = true;
            down[k] = true;
            // Only the last press before a frame is kept as that frame's key.
            nextKey = k;
        }
    }

    public void keyReleased(int keyCode) {
        int k = gameKeyOf(keyCode);
        if (k < 0) {
            return;
        }
        synchronized (held) {
            held[k] = false;
            up[k] = true;
        }
    }

    /** Takes the key events that came since the last frame as this frame's input. */
    private static void latchKeys() {
        synchronized (held) {
            for (int k = 0; k < KEYS; k++) {
                // down and up gather events since the last frame, so a key pressed and let go
                // within one frame is both pressed and tapped.
                pressed[k] = down[k];
                tapped[k] = up[k];
                down[k] = false;
                up[k] = false;
            }
            key = nextKey;
            nextKey = -1;
            if (key != -1) {
                heldKey = key;
            } else if (heldKey != -1 && !held[heldKey]) {
                heldKey = -1;
            }
        }
    }

    /** The game key pressed in this frame, or -1. */
    static int getKey() {
        return key;
    }

    /** The game key pressed last and held since, or -1. */
    static int getHeldKey() {
        return heldKey;
    }

    static boolean isHeld(int k) {
        return held[k];
    }

    static boolean isPressed(int k) {
        return pressed[k];
    }

    /** True in the frame a key is let go. */
    static boolean isTapped(int k) {
        return tapped[k];
    }

    /** Forgets every key: none held, none pressed or let go, no key event waiting. */
    static void clearKeys() {
        synchronized (held) {
            for (int k = 0; k < KEYS; k++) {
                held[k] = down[k] = up[k] = pressed[k] = tapped[k] = false;
            }
            nextKey = key = heldKey = -1;
        }
    }

    /**
     * Consumes the key event read this frame (getKey answers -1 for the rest of
     * it); the keys held and this frame's presses stay, as the units read them after the gameplay
     * frame has consumed its key.
     */
    static void resetInput() {
        synchronized (held) {
            key = -1;
        }
    }

    // --- resource packs ---
    // A pack is a resource file of entries, numbers little-endian:
    //   u16 count, then for each entry: u32 length, then that many bytes.
    // Opening a pack reads all its entries; opening another puts it over the first until closed.

    // name of the open pack
    static String langCode;
    private static byte[][] pack;
    private static Vector openPacks = new Vector();

    static byte[][] readPack(String name) {
        try {
            // Any failure, a missing resource included, gives null rather than part of a pack.
            InputStream in = Trig.class.getResourceAsStream(name);
            if (in == null) {
                return null;
            }
            DataInputStream data = new DataInputStream(in);
            byte[] head = new byte[4];
            // The 4-byte head is reused: 2 bytes for the count, then 4 per entry length.
            data.readFully(head, 0, 2);
            // Masked, so a count up to 65535 is not taken as negative.
            byte[][] entries = new byte[readShort(head, 0) & 0xFFFF][];
            for (int i = 0; i < entries.length; i++) {
                data.readFully(head);
                entries[i] = new byte[readInt(head, 0)];
                data.readFully(entries[i]);
            }
            data.close();
            return entries;
        } catch (Exception e) {
            return null;
        }
    }

    static void openPack(String name) {
        // Pushes the previous name and entries, nulls for the first pack, so closePack restores
        // whatever was open before.
        openPacks.addElement(new Object[] {langCode, pack});
        pack = readPack(name);
        langCode = name;
    }

    static void closePack() {
        // Reached only when more packs are closed than opened.
        if (openPacks.isEmpty()) {
            pack = null;
            langCode = null;
            return;
        }
        Object[] previous = (Object[]) openPacks.lastElement();
        openPacks.removeElementAt(openPacks.size() - 1);
        langCode = (String) previous[0];
        pack = (byte[][]) previous[1];
    }

    static byte[] readEntry(int index) {
        // With no pack open this throws NullPointerException.
        return pack[index];
    }

    /** An entry read as little-endian 16-bit values. */
    static Object readShorts(int index) {
        byte[] entry = pack[index];
        // An odd last byte is dropped; values are signed.
        short[] values = new short[entry.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = readShort(entry, i * 2);
        }
        return values;
    }

    // --- text ---
    // The text pack holds one entry per table; an entry is a run of strings, each
    // u16 byte length, then the bytes in Trig.encoding. A text id is table << 10 | index.

    static String encoding = "UTF-8";
    private static String[][] texts = new String[32][];

    static void loadStrings(String name, int table) {
        // The whole pack is read, and only the one table is kept.
        byte[][] entries = readPack(name);
        Vector strings = new Vector();
        byte[] entry = entries[table];
        try {
            for (int pos = 0; pos < entry.length; ) {
                int length = readShort(entry, pos) & 0xFFFF;
                strings.addElement(new String(entry, pos + 2, length, encoding));
                pos += 2 + length;
            }
        } catch (Exception e) {
        }
        texts[table] = new String[strings.size()];
        strings.copyInto(texts[table]);
    }

    static void freeStrings(int table) {
        texts[table] = null;
    }

    static String getText(int id) {
        // For example, id 2050 is table 2, index 2; tables run 0..31 and hold at most 1024 strings
        // each.
        String[] table = texts[id >> 10];
        int index = id & 1023;
        // An unloaded table or an index past its end gives null.
        return table == null || index >= table.length ? null : table[index];
    }

    /** Puts args[i] where the text holds {i}. */
    static String formatText(String text, String[] args) {
        // Only the first {i} of each number is replaced, in order, so an argument holding a later
        // mark is replaced too.
        for (int i = 0; i < args.length; i++) {
            String mark = "{" + i + "}";
            int at = text.indexOf(mark);
            if (at >= 0) {
                text = text.substring(0, at) + args[i] + text.substring(at + mark.length());
            }
        }
        return text;
    }

    // --- bytes, little-endian ---

    static int readByte(byte[] data, int offset) {
        return data[offset];
    }

    static short readShort(byte[] data, int offset) {
        // The high byte needs no mask, as the cast keeps only 16 bits: bytes 0x34, 0x12 give
        // 0x1234.
        return (short) (data[offset] & 0xFF | data[offset + 1] << 8);
    }

    static int readInt(byte[] data, int offset) {
        // The top byte is not masked, as the shift by 24 drops its sign bits anyway.
        return data[offset] & 0xFF | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16
                | data[offset + 3] << 24;
    }

    static int writeByte(byte[] data, int offset, byte value) {
        data[offset] = value;
        return offset + 1;
    }

    static int writeShort(byte[] data, int offset, short value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
        return offset + 2;
    }

    static int writeInt(byte[] data, int offset, int value) {
        writeShort(data, offset, (short) value);
        return writeShort(data, offset + 2, (short) (value >> 16));
    }

    // --- record stores: one record per store name ---

    static byte[] readRecord(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            // The first record added to a record store has id 1; a store that does not exist
            // throws and gives null.
            return store.getNumRecords() > 0 ? store.getRecord(1) : null;
        } catch (Exception e) {
            return null;
        } finally {
            closeStore(store);
        }
    }

    static void writeRecord(String name, byte[] data) {
        RecordStore store = null;
        try {
            // Write failures are dropped, so a lost save goes unnoticed.
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            closeStore(store);
        }
    }

    private static void closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    // four numbers kept in a record store per slot
    static int stateSlot;
    private static int[][] slots = new int[4][];

    private static int[] slot(int index) {
        // Each slot is read once and cached; a missing record leaves all four numbers 0.
        if (slots[index] == null) {
            slots[index] = new int[4];
            byte[] data = readRecord("SLOT" + index);
            for (int i = 0; data != null && i < 4; i++) {
                slots[index][i] = readInt(data, i * 4);
            }
        }
        return slots[index];
    }

    static int readA(int index) {
        return slot(index)[0];
    }

    static int readB(int index) {
        return slot(index)[1];
    }

    static int readC(int index) {
        return slot(index)[2];
    }

    static int readD(int index) {
        return slot(index)[3];
    }

    /** Sets a slot's numbers; save writes them to the record store now. */
    static void writeSlot(int index, int a, int b, int c, int d, boolean save) {
        int[] values = slot(index);
        values[0] = a;
        values[1] = b;
        values[2] = c;
        values[3] = d;
        // Without save only the cache changes, and the values are lost at exit unless a later call
        // saves them.
        if (save) {
            byte[] data = new byte[16];
            for (int i = 0; i < 4; i++) {
                writeInt(data, i * 4, values[i]);
            }
            writeRecord("SLOT" + index, data);
        }
    }

    // --- fixed-point maths: angles in units of fullTurn per circle, sines scaled by 256 ---

    static final int fullTurn = 360;
    static final int halfTurn = fullTurn / 2;
    static final int quarterTurn = fullTurn / 4;
    static final int threeQuarterTurn = fullTurn * 3 / 4;
    /**
     * 91 entries for 0..90 degrees; sine(90) is 256 and sine(30) is 128.
     */
    private static final short[] SINES = new short[quarterTurn + 1];

    static {
        for (int i = 0; i <= quarterTurn; i++) {
            SINES[i] = (short) Math.floor(Math.sin(Math.toRadians(i * 360.0 / fullTurn)) * 256 + 0.5);
        }
    }

    static int sine(int angle) {
        // Java's % keeps the sign, so -90 stays -90 and becomes 270, giving -256.
        angle %= fullTurn;
        if (angle < 0) {
            angle += fullTurn;
        }
        // The other quadrants mirror the first: sine(150) reads SINES[30].
        if (angle <= quarterTurn) {
            return SINES[angle];
        } else if (angle <= halfTurn) {
            return SINES[halfTurn - angle];
        } else if (angle <= threeQuarterTurn) {
            return -SINES[angle - halfTurn];
        }
        return -SINES[fullTurn - angle];
    }

    static int cos(int angle) {
        // cos(0) is sine(90), 256.
        return sine(angle + quarterTurn);
    }

    /** The angle of the vector (dx, dy), 0 along +x, turning towards +y. */
    static int angleOf(int dx, int dy) {
        // atan2 gives -180..180 degrees, rounded to the nearest unit; angleOf(0, 1) is 90 and
        // angleOf(0, -1) is 270.
        int angle = (int) Math.floor(Math.toDegrees(Math.atan2(dy, dx)) * fullTurn / 360 + 0.5);
        return angle < 0 ? angle + fullTurn : angle % fullTurn;
    }

    static int sqrt(int value) {
        // Truncates: sqrt(8) is 2.
        return (int) Math.sqrt(value);
    }

    static int distance(int dx, int dy) {
        // Exact while dx and dy stay within ±32767; past that the sum of squares overflows int.
        return sqrt(dx * dx + dy * dy);
    }

    /** 1 when segment (x1,y1)-(x2,y2) meets segment (x3,y3)-(x4,y4), else 0. */
    static int segmentsIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        // side is the cross product in long, so coordinates near the int limits cannot overflow
        // it.
        long d1 = side(x3, y3, x4, y4, x1, y1);
        long d2 = side(x3, y3, x4, y4, x2, y2);
        long d3 = side(x1, y1, x2, y2, x3, y3);
        long d4 = side(x1, y1, x2, y2, x4, y4);
        // A proper crossing: each segment's ends lie strictly on opposite sides of the other's
        // line.
        if ((d1 > 0 && d2 < 0 || d1 < 0 && d2 > 0) && (d3 > 0 && d4 < 0 || d3 < 0 && d4 > 0)) {
            return 1;
        }
        // Touching and collinear cases: an end on the other's line and inside its bounding box
        // counts as meeting.
        if (d1 == 0 && within(x3, y3, x4, y4, x1, y1) || d2 == 0 && within(x3, y3, x4, y4, x2, y2)
                || d3 == 0 && within(x1, y1, x2, y2, x3, y3) || d4 == 0 && within(x1, y1, x2, y2, x4, y4)) {
            return 1;
        }
        return 0;
    }

    private static long side(int ax, int ay, int bx, int by, int px, int py) {
        return (long) (bx - ax) * (py - ay) - (long) (by - ay) * (px - ax);
    }

    private static boolean within(int ax, int ay, int bx, int by, int px, int py) {
        return Math.min(ax, bx) <= px && px <= Math.max(ax, bx) && Math.min(ay, by) <= py && py <= Math.max(ay, by);
    }

    // --- random numbers ---

    static Random random = new Random();

    /** A number from low to high, both included. */
    static int randomBetween(int low, int high) {
        if (high <= low) {
            // An empty or reversed range gives low.
            return low;
        }
        // The mask makes nextInt non-negative before the modulo.
        return low + (random.nextInt() & 0x7FFFFFFF) % (high - low + 1);
    }

    // --- sound: one player per sound id, and one channel that plays them ---

    private static Player[] sounds = new Player[0];
    private static int playing = -1;
    private static int queued = -1;
    private static boolean stopQueued;
    // volume 0..100
    static int soundVolume = 100;
    static int soundRequest;

    static void allocate(int count) {
        stopAll();
        sounds = new Player[count];
    }

    static String supportedType(String type, boolean exact) {
        String[] types = Manager.getSupportedContentTypes(null);
        for (int i = 0; i < types.length; i++) {
            if (types[i].equals(type)) {
                return type;
            }
        }
        // a Manager that lists no types (MicroEmulator's) is handed the type: its createPlayer decides
        return exact && types.length > 0 ? null : type;
    }

    static void loadFromData(byte[] data, String type, int id) throws Exception {
        if (type == null) {
            // No type means no player, so isLoaded stays false for that id.
            return;
        }
        Player player = Manager.createPlayer(new ByteArrayInputStream(data), type);
        player.realize();
        sounds[id] = player;
        applyVolume(player);
    }

    static void loadFromResource(String name, int id) throws Exception {
        byte[][] entries = readPack(name);
        byte[] data = entries[id];
        // WAV files start with "RIFF" and MIDI files with "MThd"; anything else is taken as MPEG.
        String type = data[0] == 'R' ? "audio/x-wav" : data[0] == 'M' ? "audio/midi" : "audio/mpeg";
        loadFromData(data, supportedType(type, true), id);
    }

    static boolean isLoaded(int id) {
        return sounds[id] != null;
    }

    static void unload(int id) {
        if (sounds[id] != null) {
            // Cleared so flush does not stop a closed player.
            if (playing == id) {
                playing = -1;
            }
            sounds[id].close();
            sounds[id] = null;
        }
    }

    /** Prefetches every loaded sound, so that it starts at once. */
    static void loadAll() {
        for (int i = 0; i < sounds.length; i++) {
            try {
                if (sounds[i] != null) {
                    sounds[i].prefetch();
                }
            } catch (Exception e) {
            }
        }
    }

    /** Stops every sound and winds it back to its start. */
    static void resetAll() {
        stopAll();
        for (int i = 0; i < sounds.length; i++) {
            try {
                if (sounds[i] != null) {
                    sounds[i].setMediaTime(0);
                }
            } catch (Exception e) {
            }
        }
    }

    /** Queues a sound for the channel; flush starts it. */
    static void play(int id, int priority) {
        // One channel: a later play before flush replaces an earlier one.
        queued = id;
    }

    /** Queues a stop of the channel; flush carries it out. */
    static void stop(int channel) {
        stopQueued = true;
    }

    /** Carries out the queued stop and sound. */
    static void flush() throws Exception {
        // Any new sound or stop first stops what is playing.
        if (stopQueued || queued != -1) {
            stopQueued = false;
            if (playing != -1 && sounds[playing] != null) {
                sounds[playing].stop();
            }
            playing = -1;
        }
        // At volume 0 nothing starts, but the sound playing was still stopped.
        if (queued != -1 && sounds[queued] != null && soundVolume > 0) {
            playing = queued;
            // Wound back, so a sound played again starts from its beginning.
            sounds[playing].setMediaTime(0);
            sounds[playing].start();
        }
        // Cleared even when the sound could not start.
        queued = -1;
    }

    static void stopAll() {
        queued = -1;
        stopQueued = true;
        try {
            flush();
        } catch (Exception e) {
        }
    }

    static boolean isPlaying(int channel) {
        // A sound that has ended by itself answers false, while currentSound still returns its id.
        return playing != -1 && sounds[playing] != null && sounds[playing].getState() == Player.STARTED;
    }

    /** The id of the sound on the channel, or -1. */
    static int currentSound() {
        return playing;
    }

    static void setVolume(int volume) {
        soundVolume = volume;
        for (int i = 0; i < sounds.length; i++) {
            if (sounds[i] != null) {
                applyVolume(sounds[i]);
            }
        }
    }

    private static void applyVolume(Player player) {
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        // Players without a VolumeControl keep their own level, though volume 0 still keeps flush
        // from starting them.
        if (control != null) {
            control.setLevel(soundVolume);
        }
    }

    // --- tileset layers and camera ---
    // A layer is a level's tile map, drawn once into an image of the map's size; the camera of
    // layer 1 is what the game scrolls by. Level pack entries 2, 3 and 4 make layer 1 (setupLayer),
    // numbers little-endian:
    //   entry 2: u16 columns, u16 rows, u16 tile width, u16 tile height, u32 RGB colour of empty cells
    //   entry 3: columns * rows x u8, row by row: the frame of the tileset sheet drawn in the cell,
    //            0xFF for none
    //   entry 4: columns * rows x u8, the drawing flags of the cell's tile (BitmapFont's: 1 mirror
    //            horizontally, 2 vertically, 4 turn a quarter); an entry too short gives 0 for the rest
    // A tile is drawn so that its (turned) rectangle starts at the top-left corner of its cell.

    // the numbers of each layer: its map's columns, rows, tile width and height, where it lies in
    // the world (left, top), and the world point at the top-left of the view ([12] y, [13] x);
    // the other places are free
    static final int[][] cameraOffsets = new int[2][14];
    private static final int LAYER_COLUMNS = 0;
    private static final int LAYER_ROWS = 1;
    private static final int LAYER_TILE_WIDTH = 2;
    private static final int LAYER_TILE_HEIGHT = 3;
    private static final int LAYER_LEFT = 4;
    private static final int LAYER_TOP = 5;
    private static final int LAYER_CAMERA_Y = 12;
    private static final int LAYER_CAMERA_X = 13;
    private static Image[] layerImages = new Image[2];
    // the size of the view layers are drawn into
    private static int viewportWidth;
    private static int viewportHeight;

    static void setViewport(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
    }

    /** Makes layer from level entries map, tiles and flags (above), its tiles drawn from tileset. */
    static void setupLayer(int layer, byte[] map, byte[] tiles, byte[] flags, BitmapFont tileset) {
        int[] numbers = cameraOffsets[layer];
        for (int i = LAYER_COLUMNS; i <= LAYER_TILE_HEIGHT; i++) {
            // Four unsigned u16 at byte offsets 0, 2, 4 and 6; the empty-cell colour follows at
            // offset 8.
            numbers[i] = readShort(map, i * 2) & 0xFFFF;
        }
        int columns = numbers[LAYER_COLUMNS];
        int width = columns * numbers[LAYER_TILE_WIDTH];
        int height = numbers[LAYER_ROWS] * numbers[LAYER_TILE_HEIGHT];
        // Cleared first, so a layer that fails to build draws nothing.
        layerImages[layer] = null;
        // Image.createImage throws on a zero size.
        if (width <= 0 || height <= 0) {
            return;
        }
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(readInt(map, 8));
        g.fillRect(0, 0, width, height);
        int[] bounds = new int[4];
        // The tiles entry must hold columns * rows bytes; with no tileset only the empty colour is
        // drawn.
        for (int cell = 0; tileset != null && cell < columns * numbers[LAYER_ROWS]; cell++) {
            int tile = tiles[cell] & 0xFF;
            if (tile != 0xFF) {
                // Three bits: mirror horizontally, mirror vertically, quarter turn.
                int cellFlags = cell < flags.length ? flags[cell] & 7 : 0;
                // The offset of the turned frame is subtracted so its rectangle starts at the cell
                // corner.
                tileset.getFrameBounds(bounds, tile, 0, 0, cellFlags);
                // With 4 columns of 16x16 tiles, cell 5 is column 1, row 1, at (16, 16).
                tileset.draw(g, tile, cell % columns * numbers[LAYER_TILE_WIDTH] - bounds[0],
                        cell / columns * numbers[LAYER_TILE_HEIGHT] - bounds[1], cellFlags);
            }
        }
        layerImages[layer] = image;
    }

    static void freeLayer(int layer) {
        layerImages[layer] = null;
    }

    /** Puts layer with its top-left corner at world point (x, y). */
    static void setLayerPosition(int layer, int x, int y) {
        cameraOffsets[layer][LAYER_LEFT] = x;
        cameraOffsets[layer][LAYER_TOP] = y;
    }

    /** Puts world point (x, y) at the top-left of layer's view. */
    static void setCameraPos(int layer, int x, int y) {
        cameraOffsets[layer][LAYER_CAMERA_X] = x;
        cameraOffsets[layer][LAYER_CAMERA_Y] = y;
    }

    /** The world y at the top of layer 1's view (its x is cameraOffsets[1][13]). */
    static int cameraY() {
        return cameraOffsets[1][LAYER_CAMERA_Y];
    }

    /** Draws the view of layer into g (null: Trig.graphics), its top-left at (x, y). */
    static void drawLayer(Graphics g, int x, int y, int layer) {
        Image image = layerImages[layer];
        if (image == null) {
            return;
        }
        if (g == null) {
            g = graphics;
        }
        int[] numbers = cameraOffsets[layer];
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // clipRect intersects, so the layer never draws outside the caller's clip, which is
        // restored afterwards.
        g.clipRect(x, y, viewportWidth, viewportHeight);
        // Layer left 0, camera x 100, x 0: the image goes to -100, putting world x 100 at the
        // view's left.
        g.drawImage(image, x + numbers[LAYER_LEFT] - numbers[LAYER_CAMERA_X],
                y + numbers[LAYER_TOP] - numbers[LAYER_CAMERA_Y], Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /** Draws frame of sheet with flags into layer, at world point (x, y): it stays in the layer. */
    static void placeSprite(int layer, BitmapFont sheet, int frame, int x, int y, int flags) {
        Image image = layerImages[layer];
        if (image != null) {
            int[] numbers = cameraOffsets[layer];
            // World to image coordinates; the sprite stays in the image until setupLayer builds
            // the layer again.
            sheet.draw(image.getGraphics(), frame, x - numbers[LAYER_LEFT], y - numbers[LAYER_TOP], flags);
        }
    }
}
