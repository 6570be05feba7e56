/**
 * Plays the animations of one unit's sheet: the current animation and step, the time spent on
 * the step, and how often the animation still plays. update runs it on, draw draws it.
 */
final class Animation {

    // the sheet the animations come from
    BitmapFont renderer;
    // the animation playing, -1 for none
    int animId = -1;
    // the step of it shown
    int frameIndex;
    // where draw draws it, on the screen
    int posX;
    int posY;
    // drawing flags: 1 mirror horizontally, 2 vertically, 4 turn a quarter
    int transform;
    // a palette the unit's drawing puts in place of the sheet's, -1 for none
    int paletteOverride = -1;
    // a palette the unit keeps for the parts it draws beside the animation
    int partsPalette;
    // how many times the animation plays before it ends, this time included; 0 for ever
    int pendingCount;
    // game frames every step lasts, in place of the sheet's times; 0 for the sheet's
    int frameDelay;

    // 0 runs the animation; any other mode holds it
    private int mode;
    // milliseconds spent on the step shown
    private int time;
    private boolean ended;

    Animation(BitmapFont src, int x, int y) {
        renderer = src;
        posX = x;
        posY = y;
    }

    /** Takes its animations from src from now on. */
    void setSpriteSet(BitmapFont src) {
        renderer = src;
    }

    /**
     * Plays animation anim count times (0 or less: for ever). An animation other than the one
     * playing starts from its first step; the one playing goes on.
     */
    void setAction(int anim, int count) {
        // Only a different animation restarts, so calling this every frame with the same one keeps
        // it running.
        if (anim != animId) {
            animId = anim;
            frameIndex = 0;
            time = 0;
            ended = false;
        }
        // The count replaces the plays left even when the animation goes on.
        pendingCount = count > 0 ? count : 0;
    }

    /** Shows step index of the animation, from its start. */
    void setFrame(int index) {
        frameIndex = index;
        time = 0;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    int getMode() {
        return mode;
    }

    /** Puts the animation back as new: none playing. */
    void reset() {
        animId = -1;
        frameIndex = 0;
        time = 0;
        ended = false;
        pendingCount = 0;
        frameDelay = 0;
        transform = 0;
        paletteOverride = -1;
        mode = 0;
    }

    /**
     * Runs the animation on by elapsed milliseconds. A step lasts its ticks of game frames of
     * Screen.scaleB milliseconds each. After the last step the animation starts again, or, on its
     * last play, stays on its last step and has ended.
     */
    void update(int elapsed) {
        // A held animation gathers no time, so it resumes where it stopped.
        if (renderer == null || animId < 0 || mode != 0 || ended) {
            return;
        }
        time += elapsed;
        int steps = renderer.frameCount(animId);
        // A long elapsed can pass several steps at once; what is left over counts toward the next
        // step.
        while (true) {
            // For example, 3 ticks with Screen.scaleB at 40 make a 120 ms step.
            int length = (frameDelay > 0 ? frameDelay : renderer.getFrameDelay(animId, frameIndex)) * Screen.scaleB;
            if (time < length) {
                return;
            }
            time -= length;
            if (frameIndex + 1 < steps) {
                frameIndex++;
            } else if (pendingCount == 1) {
                ended = true;
                time = 0;
                return;
            } else {
                if (pendingCount > 1) {
                    pendingCount--;
                }
                frameIndex = 0;
            }
        }
    }

    /** True once the animation has played its count of times. */
    boolean isFinished() {
        return ended;
    }

    /** The steps of the animation playing. */
    int frameCount() {
        // Without a sheet there is one step, so lastFrame is 0.
        return renderer == null ? 1 : renderer.frameCount(animId);
    }

    int lastFrame() {
        return frameCount() - 1;
    }

    /** The sheet's frame shown now, -1 for none. */
    int currentFrame() {
        return renderer == null ? -1 : renderer.findFrame(animId, frameIndex);
    }

    /** True when there is nothing to draw. */
    boolean isHidden() {
        return currentFrame() < 0;
    }

    /** Draws the step shown at (posX, posY) with the drawing flags, into Trig.graphics. */
    void draw() {
        if (renderer != null) {
            renderer.drawFrame(Trig.graphics, animId, frameIndex, posX, posY, transform);
        }
    }
}
