/*
 * Checks Trig's helpers without a running MIDlet: packs and their stacking, string tables, record
 * storage, little-endian numbers, angles and segment intersection. Test packs are written as files
 * onto the class path root, and records go to an in-memory store installed once before all tests.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

public class TrigTest {

    /**
     * Installs a MicroEmulator whose only working part is an in-memory record store manager, so
     * readRecord and writeRecord work without a device; the other methods return null, false or
     * nothing.
     */
    @BeforeClass
    public static void recordStores() {
        final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() {
                return stores;
            }

            public Launcher getLauncher() {
                return null;
            }

            public String getAppProperty(String key) {
                return null;
            }

            public InputStream getResourceAsStream(String name) {
                return null;
            }

            public void notifyDestroyed(MIDletContext context) {
            }

            public void destroyMIDletContext(MIDletContext context) {
            }

            public int checkPermission(String permission) {
                return 1;
            }

            public boolean platformRequest(String url) {
                return false;
            }
        });
    }

    /** Writes a pack in Trig's format onto the test class path. */
    private static void writePack(String name, byte[][] entries) throws Exception {
        // The layout is a two-byte entry count, then for each entry a four-byte length followed by
        // its bytes, all little-endian as writeShort and writeInt produce.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = new byte[4];
        Trig.writeShort(head, 0, (short) entries.length);
        out.write(head, 0, 2);
        for (byte[] entry : entries) {
            Trig.writeInt(head, 0, entry.length);
            out.write(head);
            out.write(entry);
        }
        File file = new File(new File(TrigTest.class.getResource("/").toURI()), name);
        FileOutputStream stream = new FileOutputStream(file);
        stream.write(out.toByteArray());
        stream.close();
    }

    @Test
    public void packReadsBackEntryByEntryAndStacksOverTheOpenOne() throws Exception {
        writePack("first", new byte[][] {{1, 2, 3}, {}, {(byte) 0xFE, (byte) 0xFF, 7, 0}});
        writePack("second", new byte[][] {{9}});
        Trig.openPack("/first");
        assertArrayEquals(new byte[] {1, 2, 3}, Trig.readEntry(0));
        assertEquals(0, Trig.readEntry(1).length);
        // The third entry's bytes FE FF 07 00 read as the little-endian shorts 0xFFFE, which is
        // -2, and 7.
        assertArrayEquals(new short[] {-2, 7}, (short[]) Trig.readShorts(2));
        // Opening a second pack stacks it over the first; closePack makes the previous pack
        // current again, as langCode shows.
        Trig.openPack("/second");
        assertEquals("/second", Trig.langCode);
        assertArrayEquals(new byte[] {9}, Trig.readEntry(0));
        Trig.closePack();
        assertEquals("/first", Trig.langCode);
        assertArrayEquals(new byte[] {1, 2, 3}, Trig.readEntry(0));
        Trig.closePack();
    }

    private static byte[] strings(String... texts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String text : texts) {
            byte[] bytes = text.getBytes("UTF-8");
            byte[] length = new byte[2];
            Trig.writeShort(length, 0, (short) bytes.length);
            out.write(length);
            out.write(bytes);
        }
        return out.toByteArray();
    }

    @Test
    public void textIdGivesItsStringUntilTheTableIsFreed() throws Exception {
        // tables 3 to 9 are none the game loads
        byte[] none = strings();
        // A table's number is its entry index in the pack, so the three empty entries put table 3
        // and table 5 where loadStrings looks.
        writePack("text", new byte[][] {none, none, none, strings("Options", "Zurück"), strings("x"),
                strings("Version {0}")});
        Trig.loadStrings("/text", 3);
        Trig.loadStrings("/text", 5);
        // A text id is the table shifted left by 10 plus the index, so 3 << 10 | 1 is 3073.
        assertEquals("Zurück", Trig.getText(3 << 10 | 1));
        assertEquals("Version 1.0", Trig.formatText(Trig.getText(5 << 10), new String[] {"1.0"}));
        assertNull(Trig.getText(4 << 10));
        Trig.freeStrings(5);
        assertNull(Trig.getText(5 << 10));
    }

    @Test
    public void savedRecordLoadsBackAndIsReplacedBySaving() {
        // The in-memory store starts empty, and the second write replaces the first record instead
        // of adding to it.
        assertNull(Trig.readRecord("NOVA_TEST"));
        Trig.writeRecord("NOVA_TEST", new byte[] {1, 2});
        Trig.writeRecord("NOVA_TEST", new byte[] {3, 4, 5});
        assertArrayEquals(new byte[] {3, 4, 5}, Trig.readRecord("NOVA_TEST"));
    }

    @Test
    public void littleEndianNumbersReadBackSigned() {
        byte[] data = new byte[8];
        // writeShort returns the two bytes it wrote; -300 is 0xFED4, so its low byte 0xD4 comes
        // first.
        assertEquals(2, Trig.writeShort(data, 0, (short) -300));
        Trig.writeInt(data, 2, 0x80000001);
        assertEquals(-300, Trig.readShort(data, 0));
        assertEquals(0x80000001, Trig.readInt(data, 2));
        assertEquals((byte) 0xD4, data[0]);
    }

    @Test
    public void sineAndAngleAgreeOnTheQuarters() {
        assertEquals(256, Trig.sine(Trig.quarterTurn));
        assertEquals(-256, Trig.sine(-Trig.quarterTurn));
        assertEquals(0, Trig.sine(Trig.halfTurn));
        assertEquals(-256, Trig.cos(Trig.halfTurn));
        // angleOf takes x then y: (0, 5) on the positive y axis is a quarter turn, (-5, 0) on the
        // negative x axis a half turn.
        assertEquals(Trig.quarterTurn, Trig.angleOf(0, 5));
        assertEquals(Trig.halfTurn, Trig.angleOf(-5, 0));
    }

    @Test
    public void segmentsIntersectOnlyWhenTheyMeet() {
        // Crossing diagonals meet, parallel lines five apart do not, and segments sharing only the
        // end point (10, 0) still count.
        assertEquals(1, Trig.segmentsIntersect(0, 0, 10, 10, 0, 10, 10, 0));
        assertEquals(0, Trig.segmentsIntersect(0, 0, 10, 0, 0, 5, 10, 5));
        assertEquals(1, Trig.segmentsIntersect(0, 0, 10, 0, 10, 0, 10, 5));
    }
}
