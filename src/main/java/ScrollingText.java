/*
 * Scrolls wrapped text upward through a clipped window, a pixel step at a time, optionally rotated
 * for a mirrored layout. setup wraps the text with the shared BitmapFont and sizes a ring of
 * line-image slots. scrollBy moves the scroll position, which is kept in the shared
 * GameScreen.dialogState, and renders the line entering the window into its slot. paint draws the
 * slots, offset by the pixels scrolled within the current line. setup must run before scrollBy or
 * paint, and after release it must run again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingText {
    /**
     * Static, so every instance draws with the font passed to the most recent setup.
     */
    private static BitmapFont renderer = null;
    private int lineCount = 0;
    private Image cachedImage;
    private Image[] lineImages;
    private String text;
    private int originX;
    private int originY;
    private int lineHeight; // fonts height
    private int width;
    private int height;
    private int visibleLines; // lines that fit in the height, rounded, plus one
    private int pageCount;
    private int pageHeight;
    private int currentPage;
    private boolean scrollable;
    private boolean useImages;
    private short[] lineLayout;  // line layout from the font; element 0 is the line count
    private int lastPage;
    private int scrollPos;
    private Graphics offscreenGraphics;

    public final void setup(String text, int startX, int startY, int startWidth, int width, int height, BitmapFont res) {
        this.text = text;
        this.originX = startX;
        this.originY = startY;
        // Line height is fixed at 15 pixels here rather than taken from the font; all slot sizes
        // and offsets use it.
        this.lineHeight = 15;
        this.width = width;
        this.height = height;
        renderer = res;
        scrollable = true;
        useImages = true;
        this.lineLayout = renderer.wrapText(text, this.width, false);
        this.lineCount = this.lineLayout[0];

        String s = text;
        String[] lines = new String[this.lineCount];
        int lineCounter = 0;
        char[] chars = s.toCharArray();

        for (int digit = 0; digit < chars.length; ++digit) {
            if (lines[lineCounter] == null) {
                lines[lineCounter] = "";
            }

            if (chars[digit] == '\n') {
                ++lineCounter;
            } else {
                lines[lineCounter] = lines[lineCounter] + chars[digit];
            }
        }

        // Rounds the height to whole lines and adds one so that a partly scrolled line also fits:
        // a height of 100 gives (100 + 7) / 15 + 1 = 8 slots and a pageHeight of 120.
        this.visibleLines = (this.height + this.lineHeight / 2) / this.lineHeight + 1;
        this.pageCount = this.visibleLines;
        this.pageHeight = this.pageCount * this.lineHeight;
        this.resetState();
        if (!this.useImages) {
            this.cachedImage = Image.createImage(this.width, this.pageHeight);
            this.offscreenGraphics = this.cachedImage.getGraphics();
            this.offscreenGraphics.setColor(0);
            this.offscreenGraphics.fillRect(0, 0, this.width, this.pageHeight);
        } else {
            // Every slot starts empty (null) and is filled by renderLine as lines scroll in.
            this.lineImages = new Image[this.pageCount];

            for (int line = 0; line < this.pageCount; ++line) {
                this.clearLine(line);
            }

        }
    }

    /**
     * Moves the scroll by scrollDy pixels, stored in GameScreen.dialogState and clamped at 0, then
     * refreshes at most one ring slot for the line at the bottom edge.
     */
    public final void scrollBy(int scrollDy) {
        GameScreen.dialogState += scrollDy;
        GameScreen.dialogState = GameScreen.dialogState;
        if (GameScreen.dialogState <= 0) {
            GameScreen.dialogState = 0;
        }

        this.scrollPos = GameScreen.dialogState;
        if (this.scrollPos < 0) {
            if (this.scrollable) {
                if (!this.useImages) {
                    this.offscreenGraphics.setColor(0);
                    this.offscreenGraphics.fillRect(0, 0, this.width, this.pageHeight);
                } else {
                    for (int line = 0; line < this.pageCount; ++line) {
                        this.clearLine(line);
                    }
                }

                this.scrollPos = (this.lineCount + this.visibleLines) * this.lineHeight - 1;
            } else {
                this.scrollPos = 0;
                GameScreen.dialogState = 0;
            }
        } else if (this.scrollPos > (this.lineCount + this.visibleLines) * this.lineHeight) {
            if (this.scrollable) {
                if (!this.useImages) {
                    this.offscreenGraphics.setColor(0);
                    this.offscreenGraphics.fillRect(0, 0, this.width, this.pageHeight);
                }

                this.resetState();
            } else {
                this.scrollPos = (this.lineCount + this.visibleLines) * this.lineHeight;
            }
        }

        int line = this.scrollPos / this.lineHeight;
        this.currentPage = line % this.pageCount;
        // Moving forward, the new bottom line is drawn into its slot. Once the line index is past
        // the text, the slot is cleared instead, so the window empties at the end.
        if (line > this.lastPage) {
            if (line < this.lineCount && line >= 0) {
                this.renderLine(line, this.currentPage);
            } else {
                this.clearLine(this.currentPage);
            }
        } else if (line < this.lastPage) {
            if (line >= this.pageCount - 1 && line <= this.lineCount + this.pageCount) {
                this.renderLine(line - this.pageCount + 1, (this.currentPage + 1) % this.pageCount);
            } else {
                this.clearLine((this.currentPage + 1) % this.pageCount);
            }
        }

        this.lastPage = line;
    }

    /**
     * Draws the ring so that the current slot sits at the bottom edge and older slots stack above
     * it, all raised by the pixels scrolled within the current line.
     */
    public final void paint(Graphics graphics) {
        int yOffset = this.scrollPos % this.lineHeight;
        // The mirrored layout swaps axes, so the clip uses height as its width and width as its
        // height.
        if (GameConfig.mirrorLayout) {
            graphics.setClip(this.originY - 30, this.originX, this.height, this.width);
        } else {
            graphics.setClip(this.originX, this.originY, this.width, this.height);
        }

        if (!this.useImages) {
            graphics.drawImage(this.cachedImage, this.originX, this.originY + this.height - this.currentPage * this.lineHeight - yOffset, 0);
            graphics.drawImage(this.cachedImage, this.originX, this.originY + this.height - this.pageHeight - this.currentPage * this.lineHeight - yOffset, 0);
        } else {
            // Slots 0 to currentPage hold the newest lines in order. With height 100, currentPage
            // 2 and no sub-line offset, slot 2 is drawn at originY + 100 (just below the clip,
            // rising into view as yOffset grows) and slot 0 at originY + 70.
            for (int index = 0; index <= this.currentPage; ++index) {
                if (this.lineImages[index] != null) {
                    if (GameConfig.mirrorLayout) {
                        // Rotated drawing: the unrotated y becomes an x measured back from the
                        // screen height, and originX becomes the y.
                        graphics.drawImage(this.lineImages[index], GameConfig.screenHeight - (this.originY + this.height + (index - this.currentPage) * this.lineHeight - yOffset), this.originX, 0);
                    } else {
                        graphics.drawImage(this.lineImages[index], this.originX, this.originY + this.height + (index - this.currentPage) * this.lineHeight - yOffset, 0);
                    }
                }
            }

            // Slots after currentPage hold older lines from the previous lap of the ring, so they
            // are shifted up by pageHeight: slot 3 lands at originY + 100 - 120 + 15 = originY -
            // 5, the top line.
            for (int index = this.currentPage + 1; index < this.pageCount; ++index) {
                if (this.lineImages[index] != null) {
                    if (GameConfig.mirrorLayout) {
                        graphics.drawImage(this.lineImages[index], GameConfig.screenHeight - (this.originY + this.height - this.pageHeight + (index - this.currentPage) * this.lineHeight - yOffset), this.originX, 0);
                    } else {
                        graphics.drawImage(this.lineImages[index], this.originX, this.originY + this.height - this.pageHeight + (index - this.currentPage) * this.lineHeight - yOffset, 0);
                    }
                }
            }

        }
    }

    /**
     * Renders one wrapped line of the text into the given ring slot as an image whose black
     * background is made transparent.
     */
    private void renderLine(int line, int page) {
        this.clearLine(page);
        if (this.useImages) {
            Image img;
            if (GameConfig.mirrorLayout) {
                // Mirrored line images are created with width and height swapped.
                img = Image.createImage(this.lineHeight, this.width);
            } else {
                img = Image.createImage(this.width, this.lineHeight);
            }

            Graphics g = img.getGraphics();
            g.setColor(0);
            if (GameConfig.mirrorLayout) {
                g.fillRect(0, 0, this.lineHeight, this.width);
            } else {
                g.fillRect(0, 0, this.width, this.lineHeight);
            }

            if (GameConfig.mirrorLayout) {
                renderer.drawText(g, this.text, this.lineLayout, this.width / 2, GameConfig.screenHeight - 8, line, 1, 3, -1);
            } else {
                renderer.drawText(g, this.text, this.lineLayout, this.width / 2, this.lineHeight / 2, line, 1, 3, -1);
            }

            // The buffer holds width * lineHeight pixels, which covers both orientations since
            // only the axes swap.
            int[] pixels = new int[this.width * this.lineHeight];
            if (GameConfig.mirrorLayout) {
                img.getRGB(pixels, 0, this.lineHeight, 0, 0, this.lineHeight, this.width);
            } else {
                img.getRGB(pixels, 0, this.width, 0, 0, this.width, this.lineHeight);
            }

            // black pixels become fully transparent
            for (int pixelIndex = 0; pixelIndex < pixels.length; ++pixelIndex) {
                // The mask keeps only the colour bits, so opaque black (0xFF000000) also matches
                // and becomes 0. Other pixels keep the alpha read back, and createRGBImage is told
                // to process alpha.
                if ((pixels[pixelIndex] & 16777215) == 0) {
                    pixels[pixelIndex] = 0;
                }
            }

            if (GameConfig.mirrorLayout) {
                this.lineImages[page] = Image.createRGBImage(pixels, this.lineHeight, this.width, true);
            } else {
                this.lineImages[page] = Image.createRGBImage(pixels, this.width, this.lineHeight, true);
            }
        }
    }

    /**
     * Emptying a slot nulls its image so that paint skips it.
     */
    private void clearLine(int page) {
        if (!this.useImages) {
            this.offscreenGraphics.setColor(0);
            this.offscreenGraphics.fillRect(0, page * this.lineHeight, this.width, this.lineHeight);
        } else {
            this.lineImages[page] = null;
        }

    }

    /**
     * Also zeros GameScreen.dialogState, so the next scrollBy starts from the top of the text.
     */
    private void resetState() {
        this.currentPage = 0;
        this.lastPage = -1;
        this.scrollPos = 0;
        GameScreen.dialogState = 0;
    }

    /**
     * Drops all images; lineImages becomes null, so setup must run again before scrollBy or paint.
     */
    public final void release() {
        this.resetState();
        this.cachedImage = null;
        this.offscreenGraphics = null;
        this.lineImages = null;
    }
}
