import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BitmapFontTest {

    @Test
    public void aPaletteAddedAfterDrawingInOneNotYetLoadedKeepsTheImagesMadeSoFar() {
        // a sheet of one frame and no palette: u16 0, u16 0 (no image), u8 0 palettes, u16 1 frame
        byte[] sheet = new byte[20];
        // Bytes 0 to 4 hold the two u16 and the palette count, and byte 5 sets the frame count to
        // 1.
        sheet[5] = 1;
        BitmapFont font = new BitmapFont();
        font.load(sheet, 0);
        font.setPalette(2);
        font.prepareFrame(0);
        font.addPalette(new short[] {(short) 0xF00F});
        assertArrayEquals(new int[] {0xFF0000FF}, font.getPalette(0, 0));
        assertTrue(font.isFrameCached(2));
    }
}
