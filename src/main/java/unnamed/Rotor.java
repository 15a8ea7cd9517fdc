/*
 * Flies a sprite along a ballistic arc and animates it through frames 8 to 12. aim turns a height
 * and signed distance into a launch angle in whole degrees and a speed, and setCenter fixes the
 * launch point. Each update advances flight time in 50 ms ticks and recomputes the position from
 * the sine and cosine tables. draw shows one frame of a sprite strip by clipping to a 12-pixel
 * window, and collidesWith tests the current position against a bubble.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Rotor
{
    private static int fullTurn = FixedMath.mul(12868, FixedMath.toFixed(2));

    private static int degreesPerRadian = FixedMath.div(FixedMath.toFixed(360), fullTurn);

    private static int gravity = FixedMath.parseFixed("1");

    private static int halfUnit = FixedMath.parseFixed("0.5");

    /**
     * Indexed by whole degrees 0 to 359; static, yet refilled with the same values by every
     * constructor.
     */
    private static int[] cosTable = new int[360];

    private static int[] sinTable = new int[360];

    boolean active;

    /**
     * Milliseconds left over below one 50 ms tick, carried into the next update.
     */
    private long timeRemainder;

    private int drawX;

    private int drawY;

    int screenX;

    int screenY;

    private int velocityX;

    private int velocityY;

    private int centerX;

    private int centerY;

    private int frame;

    private int frameValue;

    private int launchSpeed;

    private int launchAngle;

    private int step;

    int flightTime;

    int flightDuration;

    int direction;

    private Image sprite;

    public Rotor() {
        for (int i = 0; i < 360; i++) {
            cosTable[i] = FixedMath.cos(toRadians(i));
        }

        for (int i = 0; i < 360; i++) {
            sinTable[i] = FixedMath.sin(toRadians(i));
        }

        this.screenY = 0;
        this.frame = 8;
        this.frameValue = FixedMath.toFixed(this.frame);
        this.flightTime = 0;
        this.flightDuration = 0;
        this.launchSpeed = FixedMath.toFixed(15);
        this.launchAngle = 10;
        this.step = FixedMath.parseFixed("0.5");
        this.direction = 0;
        this.sprite = ImageLoader.load(ImageLoader.ROTOR);
    }

    public final void setFrame(int frame) {
        this.frame = frame;
        this.frameValue = FixedMath.toFixed(this.frame);
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    private static int toRadians(int degrees) {
        return FixedMath.div(FixedMath.toFixed(degrees), degreesPerRadian);
    }

    public final void update(long time) {
        if (this.active) {
            // With 20 ms carried and time 85: 105 / 50 gives 2 ticks and the remainder becomes 20
            // + 85 - 100 = 5.
            int ticks = (int) (this.timeRemainder + time) / 50;
            this.timeRemainder += time - ticks * 50;

            if (ticks > 0) {
                int delta = FixedMath.toFixed(ticks);
                try {
                    // projectile motion: x = t * vx, y = t * vy - t^2 / 2
                    this.flightTime += delta;
                    this.velocityX = FixedMath.mul(this.launchSpeed, cosTable[this.launchAngle]);
                    this.drawX = FixedMath.mul(this.flightTime, this.velocityX) + this.centerX;
                    this.velocityY = FixedMath.mul(this.launchSpeed, sinTable[this.launchAngle]);
                    int fallTerm = FixedMath.mul(halfUnit, 
                                              FixedMath.mul(gravity, 
                                                            FixedMath.mul(this.flightTime, this.flightTime)));
                    int riseTerm = FixedMath.mul(this.flightTime, this.velocityY);
                    // Screen y grows downward, so the arc's height is subtracted from the launch
                    // y.
                    this.drawY = FixedMath.subtract(this.centerY, FixedMath.subtract(riseTerm, fallTerm));
                    this.screenX = FixedMath.fixedToInt(this.drawX);
                    this.screenY = FixedMath.fixedToInt(this.drawY);

                    // Position is already updated; only the frame change stops, at 12 when
                    // direction is 1 and at 8 when it is -1. With direction 0 the frame does not
                    // change.
                    if (this.direction == 1) {
                        if (this.frame >= 12) {
                            return;
                        }
                    } else if (this.direction == -1 && this.frame <= 8) {
                        return;
                    }

                    // One half-frame step per update that has ticks, whatever the tick count: from
                    // 8, direction 1 reaches frame 12 after 8 such updates.
                    this.frameValue = FixedMath.add(this.frameValue, 
                                                    FixedMath.mul(
                                                                  FixedMath.toFixed(this.direction), this.step));
                    this.frame = FixedMath.fixedToInt(this.frameValue);
                } catch (Exception e) {
                	e.printStackTrace();
                }

            }
        }

    }

    public final void draw(Graphics g) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        if(this.sprite != null) {
            if(this.direction == -1) {
                // A 12 by 12 window, shifted 2 pixels up and left when direction is -1; with
                // direction 0 the clip is not changed.
                g.setClip(this.screenX - 2, this.screenY - 2, 12, 12);
            } else if(this.direction == 1) {
                g.setClip(this.screenX, this.screenY, 12, 12);
            }

            // The strip is shifted 13 pixels per frame below 12 so the chosen frame falls in the
            // window: frame 12 draws at screenX, frame 8 at screenX - 52 and 4 pixels higher.
            g.drawImage(this.sprite, this.screenX - 12 * (12 - this.frame) - (12 - this.frame), this.screenY -
                                                                                                (12 - this.frame), 0);
            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        }

    }

    public final int getY() {
        return this.screenY;
    }

    /**
     * Sets both the launch origin and the current position, keeping the fixed and integer copies
     * equal.
     */
    public final void setCenter(int x, int y) {
        this.centerX = FixedMath.toFixed(x);
        this.centerY = FixedMath.toFixed(y);
        this.drawX = FixedMath.toFixed(x);
        this.screenX = x;
        this.drawY = FixedMath.toFixed(y);
        this.screenY = y;
    }

    /**
     * True if the bubble's rectangle overlaps a frame-by-frame square at the rotor's position, or
     * if that position lies inside the bubble.
     */
    public final boolean collidesWith(Bubble bubble) {
        return GameUtils.rectsOverlap(bubble.positionX, bubble.positionY,
                bubble.width, bubble.height,
                this.screenX, this.screenY, this.frame, this.frame)
                || GameUtils.pointInRect(this.screenX, this.screenY, bubble.positionX, bubble.positionY,
                                        bubble.width, bubble.height);
    }

    /**
     * Sets the launch direction and speed from a target distance; a negative distance mirrors the
     * direction to 180 minus the angle.
     */
    public final void aim(int height, int distance) {
        int fixedHeight = FixedMath.toFixed(height);
        int fixedDistance = 0;
        
        if(distance < 0) {
            fixedDistance = FixedMath.toFixed(distance * -1);
        } else {
            fixedDistance = FixedMath.toFixed(distance);
        }

        try {
        // Angle is atan(4h / d), then turned into whole degrees: a height of a quarter of the
        // distance gives atan(1), about 45.
        this.launchAngle = FixedMath.arcTan(FixedMath.div(
                FixedMath.mul(FixedMath.toFixed(4), fixedHeight), fixedDistance));
        this.launchAngle = FixedMath.fixedToInt(
                FixedMath.mul(degreesPerRadian, this.launchAngle));
        } catch(ArithmeticException e) {
            // An ArithmeticException from the fixed-point steps gives a straight-up launch.
            this.launchAngle = 90;
        }
        if(distance < 0) {
            this.launchAngle = 180 - this.launchAngle;
        }

        // Speed from v = sqrt(2gh / sin a); mirroring the angle keeps the same sine, so the speed
        // does not depend on the side.
        this.launchSpeed = FixedMath.sqrt(
                FixedMath.div(FixedMath.mul(fixedHeight, 2 * gravity), sinTable[this.launchAngle]));
        // Flight time t = 2 v sin(a) / g, the time for the arc to come back to launch height.
        this.flightDuration = 2 * this.launchSpeed * sinTable[this.launchAngle] / gravity;
    }

    public final void resetFlightTime() {
        this.flightTime = 0;
    }

    public final void reloadSprite() {
        this.sprite = ImageLoader.load(ImageLoader.ROTOR);
    }
}
