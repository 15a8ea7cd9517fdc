package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays one animation of a sprite sheet, holding the current frame position, its last switch time
 * and how many full loops have finished.
 */
public final class AnimationPlayer {

    private int frameIndex;
    private int frameId;
    private int animationId;
    private SpriteSheet sheet;
    private long lastFrameTime;
    private int loopCount;

    /**
     * The animation and frame arguments are ignored; a new player always starts at animation 0,
     * frame 0.
     */
    public AnimationPlayer(final SpriteSheet p_sheet, final int p_animIdx, final int p_frameIdx) {
        sheet = p_sheet;

        setAnimation(0, true);
        frameIndex = 0;
        frameId = sheet.getFrameIndex(0, frameIndex);
    }

    public final void setAnimation(final int p_animIdx, final boolean p_reset) {
        animationId = p_animIdx;

        // The flag is ignored: the animation always restarts from its first frame
        frameIndex = 0;
        frameId = sheet.getFrameIndex(animationId, frameIndex);
        loopCount = 0;

        // The frame timer restarts with the new animation.
        lastFrameTime = System.currentTimeMillis();
    }

    public final void reset() {
        frameIndex = 0;
        frameId = sheet.getFrameIndex(animationId, frameIndex);
        loopCount = 0;
        // A zero timestamp makes the next update see a very large elapsed time, so the first frame
        // advances on the first call.
        lastFrameTime = 0L;
    }

    public final int getAnimation() {
        return animationId;
    }

    public final void draw(final Graphics p_g, final int p_x, final int p_y) {
        sheet.drawFrame(p_g, animationId, frameId, p_x, p_y);
    }

    public final void update() {
        // Increase time, then check against appropriate duration
        // defined by animation sheet for this frame.
        //
        // Note: A single-frame animation does not need any
        //       update logic, so can be skipped.

        if (sheet.getFrameCount(animationId) <= 1 || sheet.getTotalDuration(animationId) <= 0) {
            return;
        }

        // Elapsed time is measured from the last frame change; with the timestamp still zero it is
        // the whole current clock value.
        final long time = System.currentTimeMillis() - lastFrameTime;
        // The duration is looked up by frame id, not by position in the animation, while the
        // position is what advances.
        if (time > sheet.getDuration(animationId, frameId)) {
            // "Move" to next frame
            frameIndex++;
            // The timestamp is taken after the switch, so time spent past the duration is dropped
            // rather than carried into the next frame.
            lastFrameTime = System.currentTimeMillis();

            if (frameIndex >= sheet.getFrameCount(animationId)) {
                // We've hit the end of the current animation:
                // wrap around and count the completed loop.
                frameIndex = 0;
                loopCount++;
            }

            frameId = sheet.getFrameIndex(animationId, frameIndex);
        }

        // Not quite time to change frames yet...
    }

    public final int getFrameWidth() {
        return sheet.getWidth(animationId, frameId);
    }

    public final int getFrameHeight() {
        return sheet.getHeight(animationId, frameId);
    }

    public final int getLoopCount() {
        return loopCount;
    }

    public final void release() {
        if (sheet != null) {
            sheet.clearImages();
        }
    }

    /**
     * After this the sheet is null, so draw, update and setImage would throw until a new player is
     * built.
     */
    public final void dispose() {
        if (sheet != null) {
            sheet.release();
            sheet = null;
        }

        System.gc();
    }

    public final void setImage(final int p_index, final Image p_image) {
        sheet.setImage(p_index, p_image);
    }
}
