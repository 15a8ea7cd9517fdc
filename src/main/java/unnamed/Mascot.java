/*
 * Animates one sprite by stepping through a sequence of a SpriteSet and drawing its current frame.
 * The position in the sequence (frameIndex) is mapped to a sheet frame (frameId) through getFrame,
 * and frameId is what drawing, sizing and delay lookups use. update() is meant to be polled; each
 * call advances at most one frame, and only once that frame's delay has passed, wrapping and
 * counting loops. release() clears the sheet, so it must come after every other call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Mascot {

   private int frameIndex;

   private int frameId;

   private int sequence;

   private SpriteSet sheet;

   private long lastFrameTime;

   /**
    * Completed passes through the sequence since the last setSequence or reset.
    */
   private int loopCount;

   public Mascot(SpriteSet sheet, int initialFrame, int initialSequence) {
      this.sheet = sheet;
      this.setSequence(initialSequence, true);
      // setSequence starts at index 0, so the requested start frame is set afterwards and frameId
      // looked up again.
      this.frameIndex = initialFrame;
      this.frameId = sheet.getFrame(initialSequence, this.frameIndex);
   }

   public final void setSequence(int sequence, boolean force) {
      this.sequence = sequence;
      this.frameIndex = 0;
      this.frameId = this.sheet.getFrame(this.sequence, this.frameIndex);
      this.loopCount = 0;
      this.lastFrameTime = System.currentTimeMillis();
   }

   public final void reset() {
      this.frameIndex = 0;
      this.frameId = this.sheet.getFrame(this.sequence, this.frameIndex);
      this.loopCount = 0;
      this.lastFrameTime = 0L;
   }

   public final int getSequence() {
      return this.sequence;
   }

   public final void draw(Graphics g, int x, int y) {
      this.sheet.draw(g, this.sequence, this.frameId, x, y);
   }

   public final void update() {
      // Sequences with one frame or no positive delay stay still.
      if (this.sheet.getFrameCount(this.sequence) > 1 && this.sheet.getSequenceDelay(this.sequence) > 0) {
         long currentTime = System.currentTimeMillis();
         // reset() sets lastFrameTime to 0, so the first update after reset advances at once.
         long elapsedTime = currentTime - this.lastFrameTime;
         if (elapsedTime > this.sheet.getFrameDelay(this.sequence, this.frameId)) {
            ++this.frameIndex;
            this.lastFrameTime = System.currentTimeMillis();
            if (this.frameIndex >= this.sheet.getFrameCount(this.sequence)) {
               this.frameIndex = 0;
               ++this.loopCount;
            }

            this.frameId = this.sheet.getFrame(this.sequence, this.frameIndex);
         }
      }
   }

   public final int getFrameWidth() {
      return this.sheet.getFrameWidth(this.sequence, this.frameId);
   }

   public final int getFrameHeight() {
      return this.sheet.getFrameHeight(this.sequence, this.frameId);
   }

   public final int getLoopCount() {
      return this.loopCount;
   }

   public final void release() {
      if (this.sheet != null) {
         this.sheet.release();
         this.sheet = null;
      }
   }

   public final void setImage(int frameIndex, Image image) {
      this.sheet.setImage(frameIndex, image);
   }
}
