import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite sheet read from a pack entry: frames (rectangles of one indexed image), animations
 * (lists of frames with times and offsets), palettes, and for a font the glyph of each character.
 * It draws frames, animation frames and text. Frame images are made per palette when first drawn;
 * a sheet shared with a cache page keeps them in that page instead (see shareWith).
 *
 * Drawing flags, the same for frames, animation steps and units: 1 mirrors horizontally,
 * 2 vertically, 4 turns a quarter clockwise; the turn comes first. A frame is drawn with its
 * top-left corner at the drawing point plus its offset, and the flags turn it about that point.
 */
final class BitmapFont {

    // --- shared cache pages: a page holds frame images of the sheets shared with it ---

    // the frame images of each page, one per slot (Image[4][])
    static Image[][] pages = new Image[4][];
    // the sheet whose image stands in each slot
    static BitmapFont[][] slotOwners = new BitmapFont[4][];
    // the row (palette * frames + frame) of that sheet each slot holds
    private static int[][] pageRows = new int[4][];
    // the slot each page fills next
    private static int[] nextSlot = new int[4];

    /** Makes page a cache page of size slots, empty. */
    static void setPage(int page, int size) {
        pages[page] = new Image[size];
        slotOwners[page] = new BitmapFont[size];
        pageRows[page] = new int[size];
        nextSlot[page] = 0;
    }

    static void clearPage(int page) {
        pages[page] = null;
        slotOwners[page] = null;
        pageRows[page] = null;
    }

    static void clearCache() {
        for (int page = 0; page < pages.length; page++) {
            clearPage(page);
        }
    }

    // --- results of the last text measured or drawn ---

    // width in pixels of the text measureText measured last
    static int lastWidth;
    // where the last text drawn ended: right of its last character, at the top of its last line; -1 for none
    static int offsetX = -1;
    static int offsetY = -1;

    // for a shared sheet: slot + 1 of each row (palette * frames + frame) in its page, 0 for none
    int[] pageSlots;
    // the rows in pageSlots
    int count;
    // the number of palettes
    int paletteCount;

    private int page = -1;
    private int imageWidth;
    private int imageHeight;
    // colour index of each pixel of the image, row by row; null once freed
    private byte[] pixels;
    private int[][] palettes = new int[0][];
    private int palette;
    // per frame: x, y, width, height in the image, then the offset x, y it is drawn at
    private short[] frames = new short[0];
    // per frame: its boxes, x, y, width, height each (relative to the drawing point)
    private short[][] boxes = new short[0][];
    // per animation: its steps, frame, offset x, offset y, ticks, flags each
    private short[][] anims = new short[0][];
    private char[] glyphChars = new char[0];
    private short[] glyphFrames = new short[0];
    private int lineHeight;
    private int lineGap;
    private int spaceWidth;
    // own frame images, [palette][frame]
    private Image[][] images = new Image[0][];

    /**
     * Indexed by the drawing flags: 1 is a plain mirror, 3 both mirrors, which is a half turn, and
     * 4 a quarter turn clockwise.
     */
    private static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180,
            Sprite.TRANS_ROT180, Sprite.TRANS_ROT90, Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_MIRROR_ROT90,
            Sprite.TRANS_ROT270};

    // --- loading ---

    private byte[] in;
    private int at;

    /**
     * Reads a sheet from data at offset. Numbers are little-endian; an entry that ends early
     * reads as zeros from there on, so an empty entry is a blank sheet.
     * <pre>
     * u16 imageWidth, u16 imageHeight
     * imageWidth * imageHeight x u8  colour index of each pixel, row by row (none if either size is 0)
     * u8  paletteCount; per palette: u16 n, n x u32 ARGB   (colour index i draws colour i; an index
     *                                                      past the palette, or no palette, is transparent)
     * u16 frameCount; per frame: u16 x, u16 y, u16 width, u16 height   (its rectangle in the image)
     *                            s16 offsetX, s16 offsetY               (where its top-left is drawn)
     *                            u8 boxCount, boxCount x (s16 x, s16 y, u16 width, u16 height)
     * u16 animCount;  per animation: u8 stepCount; per step: u16 frame, s16 offsetX, s16 offsetY,
     *                                                        u8 ticks (game frames it lasts, 0 counts as 1),
     *                                                        u8 flags (drawing flags of the step)
     * u16 glyphCount; per glyph: u16 character, u16 frame
     * u8  lineHeight, u8 lineGap, u8 spaceWidth           (text metrics, for a glyph font)
     * </pre>
     * A sheet with no image draws nothing, and its text is drawn with the device's font (so the
     * text of a placeholder font stays readable), in colour 1 of the current palette.
     */
    void load(byte[] data, int offset) {
        in = data;
        at = offset;
        imageWidth = next(2);
        imageHeight = next(2);
        // With either size 0 there are no pixels, so every frame image comes out null.
        if (imageWidth > 0 && imageHeight > 0) {
            pixels = new byte[imageWidth * imageHeight];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = (byte) next(1);
            }
        }
        palettes = new int[next(1)][];
        paletteCount = palettes.length;
        for (int p = 0; p < palettes.length; p++) {
            palettes[p] = readColours();
        }
        // Six shorts per frame, as in the frames field.
        frames = new short[next(2) * 6];
        boxes = new short[frames.length / 6][];
        for (int f = 0; f < boxes.length; f++) {
            for (int i = 0; i < 6; i++) {
                frames[f * 6 + i] = (short) next(2);
            }
            boxes[f] = new short[next(1) * 4];
            for (int i = 0; i < boxes[f].length; i++) {
                boxes[f][i] = (short) next(2);
            }
        }
        anims = new short[next(2)][];
        for (int a = 0; a < anims.length; a++) {
            anims[a] = new short[next(1) * 5];
            for (int s = 0; s < anims[a].length; s += 5) {
                anims[a][s] = (short) next(2);
                anims[a][s + 1] = (short) next(2);
                anims[a][s + 2] = (short) next(2);
                // A tick of 0 becomes 1, so a step always lasts at least one game frame.
                anims[a][s + 3] = (short) Math.max(1, next(1));
                anims[a][s + 4] = (short) next(1);
            }
        }
        glyphChars = new char[next(2)];
        glyphFrames = new short[glyphChars.length];
        for (int g = 0; g < glyphChars.length; g++) {
            glyphChars[g] = (char) next(2);
            glyphFrames[g] = (short) next(2);
        }
        lineHeight = next(1);
        lineGap = next(1);
        spaceWidth = next(1);
        // Images are made per palette on first draw.
        images = new Image[paletteCount][];
        in = null;
    }

    /** The next number of size bytes (1 and 2 unsigned, 4 as int), 0 past the end. */
    private int next(int size) {
        int value = 0;
        if (at + size <= in.length) {
            value = size == 1 ? in[at] & 0xFF : size == 2 ? Trig.readShort(in, at) & 0xFFFF : Trig.readInt(in, at);
        }
        // The position moves on even past the end, so every later read also gives 0.
        at += size;
        return value;
    }

    /** A palette: u16 n, n x u32 ARGB. */
    private int[] readColours() {
        int[] colours = new int[next(2)];
        for (int i = 0; i < colours.length; i++) {
            colours[i] = next(4);
        }
        return colours;
    }

    /** From now on the sheet keeps its frame images in cache page page (if that page is set up). */
    void shareWith(int page) {
        this.page = page;
    }

    /**
     * Makes the images of frames first..last (last -1: to the last frame) for palette,
     * coloured with palette colours (-1: palette itself).
     */
    void buildFrames(int palette, int first, int last, int colours) {
        // The index of the last frame is the number of frames less one.
        if (last < 0) {
            last = frames.length / 6 - 1;
        }
        for (int frame = first; frame <= last; frame++) {
            cachedImage(frame, palette, colours < 0 ? palette : colours);
        }
    }

    /** Makes the images of every frame in every palette. */
    void buildVariants() {
        for (int p = 0; p < paletteCount; p++) {
            buildFrames(p, 0, -1, -1);
        }
    }

    boolean hasVariant(int palette) {
        return palette >= 0 && palette < paletteCount;
    }

    /** True when the sheet keeps images of its own for palette. */
    boolean isFrameCached(int palette) {
        return palette >= 0 && palette < images.length && images[palette] != null;
    }

    /** Drops the images of frame (-1: all frames) in palette. */
    void freeFrame(int palette, int frame) {
        if (palette < images.length && images[palette] != null) {
            if (frame < 0) {
                images[palette] = null;
            } else {
                images[palette][frame] = null;
            }
        }
        int n = frames.length / 6;
        for (int f = 0; pageSlots != null && f < n; f++) {
            if (frame < 0 || f == frame) {
                // Only this sheet's link to the slot is dropped; the page keeps the image until
                // its slot is reused.
                resetGlyph(palette * n + f);
            }
        }
    }

    /** Drops the pixels: from now on only images made so far are drawn. */
    void freeSource() {
        pixels = null;
    }

    /** Drops the pixels and every image; the sheet still answers sizes but draws nothing. */
    void release() {
        pixels = null;
        images = new Image[paletteCount][];
        pageSlots = null;
        count = 0;
        // Its slots in the page are emptied so that no later lookup returns them; the page's next
        // slot does not change.
        if (page >= 0 && slotOwners[page] != null) {
            for (int slot = 0; slot < slotOwners[page].length; slot++) {
                if (slotOwners[page][slot] == this) {
                    slotOwners[page][slot] = null;
                    pages[page][slot] = null;
                }
            }
        }
    }

    /** Forgets the page slot of row (palette * frames + frame). */
    void resetGlyph(int row) {
        if (pageSlots != null && row < pageSlots.length) {
            pageSlots[row] = 0;
        }
    }

    /** Makes the image of frame in the current palette now, so that drawing it takes no time later. */
    void prepareFrame(int frame) {
        imageOf(frame);
    }

    // --- palettes ---

    void setPalette(int palette) {
        this.palette = palette;
    }

    int getPalette() {
        return palette;
    }

    /** Replaces the colours of palette (adding palettes up to it) and drops its images. */
    void setPalette(int palette, int[] colours) {
        if (palette >= paletteCount) {
            // Palettes skipped on the way are empty, so their pixels draw transparent.
            int[][] grown = new int[palette + 1][];
            System.arraycopy(palettes, 0, grown, 0, paletteCount);
            for (int p = paletteCount; p < palette; p++) {
                grown[p] = new int[0];
            }
            palettes = grown;
            paletteCount = palette + 1;
            // images may already be longer than paletteCount, because cachedImage grows it for any
            // palette asked for.
            Image[][] more = new Image[Math.max(paletteCount, images.length)][];
            System.arraycopy(images, 0, more, 0, images.length);
            images = more;
        }
        palettes[palette] = colours;
        // Drops the images made with the old colours, so the next draw uses the new ones.
        freeFrame(palette, -1);
    }

    /**
     * The colours of palette from colour first on. With first 0 it is the palette itself: changes
     * to it take effect when handed back with setPalette(palette, colours).
     */
    int[] getPalette(int first, int palette) {
        // With first 0 this is the palette itself, not a copy. Any other first gives a copy, empty
        // when first is past the end.
        int[] colours = palettes[palette];
        if (first == 0) {
            return colours;
        }
        int[] tail = new int[Math.max(0, colours.length - first)];
        System.arraycopy(colours, first, tail, 0, tail.length);
        return tail;
    }

    /** Adds a palette of 16-bit colours, 4 bits each of alpha, red, green and blue. */
    void addPalette(short[] colours) {
        int[] argb = new int[colours.length];
        for (int i = 0; i < colours.length; i++) {
            int c = colours[i];
            // Each 4-bit part times 0x11 fills 8 bits: 0xF80A becomes 0xFF8800AA.
            argb[i] = (c >> 12 & 15) * 0x11000000 | (c >> 8 & 15) * 0x110000 | (c >> 4 & 15) * 0x1100 | (c & 15) * 0x11;
        }
        setPalette(paletteCount, argb);
    }

    /** Replaces palette slot with a palette entry: u16 n, n x u32 ARGB. */
    void setPaletteData(int slot, byte[] entry) {
        in = entry;
        at = 0;
        setPalette(slot, readColours());
        in = null;
    }

    // --- frames and animations ---

    /** The steps of animation anim, at least 1 (an unknown or empty animation draws nothing). */
    int frameCount(int anim) {
        // Never 0, so a loop over the steps always runs at least once.
        return anim >= 0 && anim < anims.length && anims[anim].length > 0 ? anims[anim].length / 5 : 1;
    }

    /** The frame of step index of animation anim, -1 for none. */
    int findFrame(int anim, int index) {
        int step = step(anim, index);
        return step < 0 ? -1 : anims[anim][step];
    }

    private int step(int anim, int index) {
        return anim >= 0 && anim < anims.length && index >= 0 && index * 5 < anims[anim].length ? index * 5 : -1;
    }

    private boolean isFrame(int frame) {
        return frame >= 0 && frame * 6 < frames.length;
    }

    /** The width of frame, at least 1. */
    int frameWidth(int frame) {
        return isFrame(frame) ? Math.max(1, frames[frame * 6 + 2]) : 1;
    }

    /** The height of frame, at least 1. */
    int frameHeight(int frame) {
        return isFrame(frame) ? Math.max(1, frames[frame * 6 + 3]) : 1;
    }

    /** Where the left edge of frame is drawn, relative to the drawing point. */
    int frameX(int frame) {
        return isFrame(frame) ? frames[frame * 6 + 4] : 0;
    }

    int frameY(int frame) {
        return isFrame(frame) ? frames[frame * 6 + 5] : 0;
    }

    /** The offset of step index of animation anim from the drawing point. */
    int getOffsetX(int anim, int index) {
        int step = step(anim, index);
        return step < 0 ? 0 : anims[anim][step + 1];
    }

    int getOffsetY(int anim, int index) {
        int step = step(anim, index);
        return step < 0 ? 0 : anims[anim][step + 2];
    }

    /** The drawing flags of step index of animation anim, drawn with flags. */
    int getTransform(int anim, int index, int flags) {
        int step = step(anim, index);
        return combine(step < 0 ? 0 : anims[anim][step + 4], flags);
    }

    /** The game frames step index of animation anim lasts, at least 1. */
    int getFrameDelay(int anim, int index) {
        int step = step(anim, index);
        return step < 0 ? 1 : anims[anim][step + 3];
    }

    /** The game frames animation anim lasts. */
    int getDuration(int anim) {
        int ticks = 0;
        for (int i = 0; i < frameCount(anim); i++) {
            ticks += getFrameDelay(anim, i);
        }
        return ticks;
    }

    /** The flags of drawing with outer what was drawn with inner. */
    private static int combine(int inner, int outer) {
        // For example, inner 1 (mirror) under outer 4 becomes 2, giving flags 6.
        if ((outer & 4) != 0) {
            // a turn after the mirrors swaps them
            inner = inner & 4 | (inner & 1) << 1 | (inner & 2) >> 1;
        }
        int flags = (inner ^ outer) & 7;
        if ((inner & outer & 4) != 0) {
            // two turns make a half turn
            flags ^= 3;
        }
        return flags;
    }

    /** Turns the point (x, y) by flags, into out[0], out[1]. */
    private static void turn(int[] out, int x, int y, int flags) {
        // A quarter turn clockwise on screen, with y pointing down: (1, 0) goes to (0, 1). The
        // mirrors come after it.
        if ((flags & 4) != 0) {
            int t = x;
            x = -y;
            y = t;
        }
        out[0] = (flags & 1) != 0 ? -x : x;
        out[1] = (flags & 2) != 0 ? -y : y;
    }

    /** The bounds left, top, right, bottom of frame drawn at (x, y) with flags. */
    void getFrameBounds(int[] out, int frame, int x, int y, int flags) {
        int left = frameX(frame);
        int top = frameY(frame);
        turn(out, left, top, flags);
        int x1 = out[0];
        int y1 = out[1];
        // The opposite corner. Flags can swap the corners, so min and max give the edges. A frame
        // at offset (0, 0), 10 wide, drawn with flag 1 spans -10 to 0.
        turn(out, left + frameWidth(frame), top + frameHeight(frame), flags);
        out[2] = x + Math.max(x1, out[0]);
        out[3] = y + Math.max(y1, out[1]);
        out[0] = x + Math.min(x1, out[0]);
        out[1] = y + Math.min(y1, out[1]);
    }

    void getFrameBounds(int[] out, int frame, int x, int y) {
        getFrameBounds(out, frame, x, y, 0);
    }

    /** The bounds left, top, right, bottom of step index of animation anim drawn at (x, y) with flags. */
    void getBounds(int[] out, int anim, int index, int x, int y, int flags) {
        // The step's offset turns with the caller's flags. Its own flags are combined with them
        // for the frame.
        turn(out, getOffsetX(anim, index), getOffsetY(anim, index), flags);
        getFrameBounds(out, findFrame(anim, index), x + out[0], y + out[1], getTransform(anim, index, flags));
    }

    /** The number of boxes of frame. */
    int boxCount(int frame) {
        return isFrame(frame) ? boxes[frame].length / 4 : 0;
    }

    /**
     * Puts box box of the frame of step index of animation anim into rect as x, y, width, height,
     * as the sheet holds it: the caller turns it by the step's flags and its own (transform).
     */
    void getStepBox(int anim, int index, int box, int[] rect, int transform) {
        int frame = findFrame(anim, index);
        if (box >= 0 && box < boxCount(frame)) {
            for (int i = 0; i < 4; i++) {
                rect[i] = boxes[frame][box * 4 + i];
            }
        }
    }

    // --- drawing ---

    /** Draws frame at (x, y) with flags, in the current palette. */
    void draw(Graphics g, int frame, int x, int y, int flags) {
        Image image = imageOf(frame);
        if (image != null) {
            int[] bounds = new int[4];
            getFrameBounds(bounds, frame, x, y, flags);
            // The region is placed after it is transformed, so its top-left goes at the left and
            // top of the turned bounds.
            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), TRANSFORMS[flags & 7], bounds[0],
                    bounds[1], Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Draws step index of animation anim at (x, y) with flags. */
    void drawFrame(Graphics g, int anim, int index, int x, int y, int flags) {
        int[] offset = new int[2];
        turn(offset, getOffsetX(anim, index), getOffsetY(anim, index), flags);
        draw(g, findFrame(anim, index), x + offset[0], y + offset[1], getTransform(anim, index, flags));
    }

    private Image imageOf(int frame) {
        return cachedImage(frame, palette, palette);
    }

    /** The image of frame for palette (coloured with palette colours), made if missing. */
    private Image cachedImage(int frame, int palette, int colours) {
        if (!isFrame(frame) || palette < 0) {
            return null;
        }
        int n = frames.length / 6;
        // A sheet shared with a page that is set up and not empty keeps its images only there.
        if (page >= 0 && pages[page] != null && pages[page].length > 0) {
            // One row per palette and frame: with 10 frames, palette 2 frame 3 is row 23.
            int row = palette * n + frame;
            if (pageSlots == null || row >= pageSlots.length) {
                // Grows to hold every row up to this palette. Rows already known keep their slots.
                int[] grown = new int[(palette + 1) * n];
                if (pageSlots != null) {
                    System.arraycopy(pageSlots, 0, grown, 0, pageSlots.length);
                }
                pageSlots = grown;
                count = pageSlots.length;
            }
            // Slots are stored plus one, so 0 means no slot.
            int slot = pageSlots[row] - 1;
            // The slot counts only if this sheet and row still own it. Another sheet, or setPage,
            // may have filled it since.
            if (slot >= 0 && slotOwners[page][slot] == this && pageRows[page][slot] == row) {
                return pages[page][slot];
            }
            Image image = makeImage(frame, colours);
            if (image != null) {
                slot = nextSlot[page];
                // Slots are filled in turn, so a new image takes the place of the oldest one.
                nextSlot[page] = (slot + 1) % pages[page].length;
                pages[page][slot] = image;
                slotOwners[page][slot] = this;
                pageRows[page][slot] = row;
                pageSlots[row] = slot + 1;
            }
            // A null image, for a frame with no pixels, takes no slot and is asked for again on
            // the next draw.
            return image;
        }
        // Palettes past those loaded grow the array here.
        if (palette >= images.length) {
            Image[][] more = new Image[palette + 1][];
            System.arraycopy(images, 0, more, 0, images.length);
            images = more;
        }
        if (images[palette] == null) {
            images[palette] = new Image[n];
        }
        if (images[palette][frame] == null) {
            images[palette][frame] = makeImage(frame, colours);
        }
        return images[palette][frame];
    }

    /** The pixels of frame in palette colours as an image; null when the pixels are gone. */
    private Image makeImage(int frame, int colours) {
        int w = frames[frame * 6 + 2];
        int h = frames[frame * 6 + 3];
        if (pixels == null || w <= 0 || h <= 0) {
            return null;
        }
        // Image positions are read as unsigned. Width and height are not, so a size of 0 or below
        // gives no image.
        int left = frames[frame * 6] & 0xFFFF;
        int top = frames[frame * 6 + 1] & 0xFFFF;
        // A colour index past the palette, or a missing palette, leaves the pixel 0, which is
        // fully transparent.
        int[] palette = colours < paletteCount ? palettes[colours] : new int[0];
        int[] argb = new int[w * h];
        // Pixels of a frame that reach past the image stay transparent.
        for (int y = 0; y < h && top + y < imageHeight; y++) {
            for (int x = 0; x < w && left + x < imageWidth; x++) {
                int index = pixels[(top + y) * imageWidth + left + x] & 0xFF;
                argb[y * w + x] = index < palette.length ? palette[index] : 0;
            }
        }
        return Image.createRGBImage(argb, w, h, true);
    }

    // --- text ---

    /** True when the text is drawn with the device's font: the sheet has no image or no glyphs. */
    private boolean deviceText() {
        return imageWidth == 0 || imageHeight == 0 || glyphChars.length == 0;
    }

    private int glyph(char c) {
        for (int i = 0; i < glyphChars.length; i++) {
            if (glyphChars[i] == c) {
                return glyphFrames[i];
            }
        }
        return -1;
    }

    private int charWidth(char c) {
        if (deviceText()) {
            return Font.getDefaultFont().charWidth(c);
        }
        int frame = glyph(c);
        // A character with no glyph draws nothing but moves on by spaceWidth.
        return frame < 0 ? spaceWidth : frameWidth(frame);
    }

    /** The width of text from start to end. */
    private int width(String text, int start, int end) {
        int width = 0;
        for (int i = start; i < end; i++) {
            width += charWidth(text.charAt(i));
        }
        return width;
    }

    int getLineHeight() {
        return deviceText() ? Font.getDefaultFont().getHeight() : Math.max(1, lineHeight);
    }

    /** The gap between two lines. */
    int getPadding() {
        return lineGap;
    }

    /**
     * Breaks text into lines no wider than width, at spaces (anyChar: at any character) and at
     * every '\n'. The result: [0] the number of lines (1 or more), then per line 4 values:
     * its first character, its length, its width, and the first character of the next line.
     */
    short[] wrapText(String text, int width, boolean anyChar) {
        // Room for 8 lines to start, doubled when full.
        short[] lines = new short[1 + 4 * 8];
        int length = text.length();
        int start = 0;
        do {
            int end = start;
            int next = -1;
            int space = -1;
            int w = 0;
            while (next < 0 && end < length && text.charAt(end) != '\n') {
                char c = text.charAt(end);
                int cw = charWidth(c);
                // end > start keeps at least one character on each line, so a character wider than
                // width still moves the loop on.
                if (w + cw > width && end > start) {
                    // A space at the break becomes the break point.
                    if (c == ' ') {
                        space = end;
                    }
                    if (!anyChar && space > start) {
                        end = space;
                    }
                    // A break at a space resumes after it. With no space, or with anyChar, the
                    // break falls inside the word.
                    next = anyChar || space <= start ? end : space + 1;
                } else {
                    if (c == ' ') {
                        space = end;
                    }
                    w += cw;
                    end++;
                }
            }
            if (next < 0) {
                // Skips the '\n' that ended the line.
                next = end < length ? end + 1 : end;
            }
            int n = lines[0];
            if (1 + 4 * (n + 1) > lines.length) {
                short[] grown = new short[lines.length * 2];
                System.arraycopy(lines, 0, grown, 0, lines.length);
                lines = grown;
            }
            lines[1 + 4 * n] = (short) start;
            lines[2 + 4 * n] = (short) (end - start);
            lines[3 + 4 * n] = (short) width(text, start, end);
            lines[4 + 4 * n] = (short) next;
            lines[0] = (short) (n + 1);
            start = next;
        } while (start < length);
        return lines;
    }

    /** Measures text (laid out by lines, or one line a '\n' breaks) into lastWidth: its widest line. */
    void measureText(String text, short[] lines) {
        lastWidth = 0;
        if (lines != null) {
            for (int i = 0; i < lines[0]; i++) {
                lastWidth = Math.max(lastWidth, lines[3 + 4 * i]);
            }
        } else {
            int start = 0;
            // i runs to text.length() so that the last line is measured too.
            for (int i = 0; i <= text.length(); i++) {
                if (i == text.length() || text.charAt(i) == '\n') {
                    lastWidth = Math.max(lastWidth, width(text, start, i));
                    start = i + 1;
                }
            }
        }
    }

    /** Draws text on one line, placed at (x, y) by anchor (Graphics' anchor constants, 0 = top left). */
    void drawString(Graphics g, String text, int x, int y, int anchor) {
        int width = width(text, 0, text.length());
        drawLine(g, text, 0, text.length(), alignX(x, width, anchor), alignY(y, getLineHeight(), anchor));
    }

    /**
     * Draws count lines (-1: all) of text from line first on, as wrapText laid them out, placed at
     * (x, y) by anchor: each line across, the block of them down. limit is the number of
     * characters to draw, -1 for all.
     */
    void drawText(Graphics g, String text, short[] lines, int x, int y, int first, int count, int anchor,
            int limit) {
        // count is cut to the lines there are from first on.
        if (count < 0 || first + count > lines[0]) {
            count = lines[0] - first;
        }
        int step = getLineHeight() + getPadding();
        y = alignY(y, count * step - getPadding(), anchor);
        for (int i = first; i < first + count && limit != 0; i++) {
            int start = lines[1 + 4 * i];
            int end = start + lines[2 + 4 * i];
            // The characters drawn come off limit. Once it reaches 0 no further line is drawn.
            if (limit > 0) {
                end = Math.min(end, start + limit);
                limit -= end - start;
            }
            drawLine(g, text, start, end, alignX(x, width(text, start, end), anchor), y);
            y += step;
        }
    }

    /** Draws value in base radix with at least digits digits, zeros in front when pad. */
    void drawNumber(Graphics g, int value, int radix, int digits, int x, int y, int anchor, boolean pad) {
        String text = Integer.toString(value, radix);
        int sign = value < 0 ? 1 : 0;
        // Zeros go after the sign: -5 with 3 digits is "-005".
        while (pad && text.length() - sign < digits) {
            text = text.substring(0, sign) + "0" + text.substring(sign);
        }
        drawString(g, text, x, y, anchor);
    }

    private static int alignX(int x, int width, int anchor) {
        return (anchor & Graphics.HCENTER) != 0 ? x - width / 2 : (anchor & Graphics.RIGHT) != 0 ? x - width : x;
    }

    private static int alignY(int y, int height, int anchor) {
        // BASELINE places the text like BOTTOM.
        return (anchor & Graphics.VCENTER) != 0 ? y - height / 2
                : (anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0 ? y - height : y;
    }

    /** Draws the characters start..end of text with their top-left at (x, y). */
    private void drawLine(Graphics g, String text, int start, int end, int x, int y) {
        if (deviceText()) {
            // The colour and font of g are put back after drawing.
            int color = g.getColor();
            Font font = g.getFont();
            int[] colours = palette >= 0 && palette < paletteCount ? palettes[palette] : new int[0];
            // Colour 1 of the current palette. Failing that colour 0, and failing that white.
            g.setColor(colours.length > 1 ? colours[1] : colours.length > 0 ? colours[0] : 0xFFFFFF);
            g.setFont(Font.getDefaultFont());
            g.drawSubstring(text, start, end - start, x, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(color);
            g.setFont(font);
            x += width(text, start, end);
        } else {
            for (int i = start; i < end; i++) {
                char c = text.charAt(i);
                int frame = glyph(c);
                if (frame >= 0) {
                    draw(g, frame, x, y, 0);
                }
                x += charWidth(c);
            }
        }
        // These are kept in offsetX and offsetY even for an empty line, which leaves them at its
        // start.
        offsetX = x;
        offsetY = y;
    }

    // the palette setOverride(false) goes back to after a draw in another one
    private int savedPalette;

    /** With true keeps the current palette, with false puts the kept one back (Unit draws a part in params[11]'s palette between). */
    void setOverride(boolean on) {
        if (on) {
            savedPalette = palette;
        } else {
            palette = savedPalette;
        }
    }

    /**
     * Copies box box of frame (box -1: its first) into out from at on, as x, y, width, height, and
     * returns out; null when the frame has no such box.
     */
    int[] getFrameBox(int frame, int[] out, int at, int box) {
        // Box -1 means the first box.
        if (box < 0) {
            box = 0;
        }
        if (box >= boxCount(frame)) {
            return null;
        }
        for (int i = 0; i < 4; i++) {
            out[at + i] = boxes[frame][box * 4 + i];
        }
        return out;
    }

    // the overlay level the unit's drawing sets (stats[32], -1 for none) and whether it is on
    int level = -1;
    boolean levelOn;

    void setLevel(int level) {
        this.level = level;
    }

    void setEnabled(boolean on) {
        levelOn = on;
    }
}
