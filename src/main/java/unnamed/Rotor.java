package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Rotor
{
    /**
     * Both trig tables are static but are refilled every time a Rotor is built.
     */
    private static int angleScale = FixedMath.mul(12868, FixedMath.toFixed(2));

    private static int angleOffset = FixedMath.div(FixedMath.toFixed(360), angleScale);

    private static int unit = FixedMath.parseFixed("1");

    private static int halfUnit = FixedMath.parseFixed("0.5");

    private static int[] cosTable = new int[360];

    private static int[] sinTable = new int[360];

    boolean active;

    private long timeRemainder;

    private int drawX;

    private int drawY;

    int screenX;

    int screenY;

    private int orbitX;

    private int orbitY;

    private int centerX;

    private int centerY;

    private int frame;

    private int frameValue;

    private int radius;

    private int angleIndex;

    private int step;

    int angle;

    int speed;

    int direction;

    private Image sprite;

    public Rotor() {
        for (int i = 0; i < 360; i++) {
            cosTable[i] = FixedMath.cos(scaledAngle(i));
        }

        for (int i = 0; i < 360; i++) {
            sinTable[i] = FixedMath.sin(scaledAngle(i));
        }

        this.screenY = 0;
        this.frame = 8;
        this.frameValue = FixedMath.toFixed(this.frame);
        this.angle = 0;
        this.speed = 0;
        this.radius = FixedMath.toFixed(15);
        this.angleIndex = 10;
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

    private static int scaledAngle(int angle) {
        return FixedMath.div(FixedMath.toFixed(angle), angleOffset);
    }

    public final void update(long time) {
        if (this.active) {
            // Time is counted in 50 ms ticks, and the leftover milliseconds are carried to the
            // next call.
            int ticks = (int) (this.timeRemainder + time) / 50;
            this.timeRemainder += time - ticks * 50;

            if (ticks > 0) {
                int delta = FixedMath.toFixed(ticks);
                try {
                    // projectile motion: x = t * vx, y = t * vy - t^2 / 2
                    this.angle += delta;
                    this.orbitX = FixedMath.mul(this.radius, cosTable[this.angleIndex]);
                    this.drawX = FixedMath.mul(this.angle, this.orbitX) + this.centerX;
                    this.orbitY = FixedMath.mul(this.radius, sinTable[this.angleIndex]);
                    int xTerm = FixedMath.mul(halfUnit, 
                                              FixedMath.mul(unit, 
                                                            FixedMath.mul(this.angle, this.angle)));
                    int yTerm = FixedMath.mul(this.angle, this.orbitY);
                    this.drawY = FixedMath.subtract(this.centerY, FixedMath.subtract(yTerm, xTerm));
                    this.screenX = FixedMath.fixedToInt(this.drawX);
                    this.screenY = FixedMath.fixedToInt(this.drawY);

                    // frame moves by step per update toward 12 when direction is 1 and toward 8
                    // when it is -1, and stops at that limit.
                    if (this.direction == 1) {
                        if (this.frame >= 12) {
                            return;
                        }
                    } else if (this.direction == -1 && this.frame <= 8) {
                        return;
                    }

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
                g.setClip(this.screenX - 2, this.screenY - 2, 12, 12);
            } else if(this.direction == 1) {
                g.setClip(this.screenX, this.screenY, 12, 12);
            }

            // The sprite is offset by the frame so that only the current 12-pixel cell lies inside
            // the clip.
            g.drawImage(this.sprite, this.screenX - 12 * (12 - this.frame) - (12 - this.frame), this.screenY -
                                                                                                (12 - this.frame), 0);
            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        }

    }

    public final int getY() {
        return this.screenY;
    }

    public final void setCenter(int x, int y) {
        this.centerX = FixedMath.toFixed(x);
        this.centerY = FixedMath.toFixed(y);
        this.drawX = FixedMath.toFixed(x);
        this.screenX = x;
        this.drawY = FixedMath.toFixed(y);
        this.screenY = y;
    }

    public final boolean collidesWith(Bubble bubble) {
        return GameUtils.rectsOverlap(bubble.positionX, bubble.positionY,
                bubble.width, bubble.height,
                this.screenX, this.screenY, this.frame, this.frame)
                || GameUtils.pointInRect(this.screenX, this.screenY, bubble.positionX, bubble.positionY,
                                        bubble.width, bubble.height);
    }

    /**
     * Sets the launch direction and speed from a target distance; a negative angle mirrors the
     * direction to 180 minus the angle.
     */
    public final void setPolar(int radius, int angle) {
        int r = FixedMath.toFixed(radius);
        int y = 0;
        
        if(angle < 0) {
            y = FixedMath.toFixed(angle * -1);
        } else {
            y = FixedMath.toFixed(angle);
        }

        try {
        this.angleIndex = FixedMath.arcTan(FixedMath.div(
                FixedMath.mul(FixedMath.toFixed(4), r), y));
        this.angleIndex = FixedMath.fixedToInt(
                FixedMath.mul(angleOffset, this.angleIndex));
        } catch(ArithmeticException e) {
            this.angleIndex = 90;
        }
        if(angle < 0) {
            this.angleIndex = 180 - this.angleIndex;
        }

        this.radius = FixedMath.sqrt(
                FixedMath.div(FixedMath.mul(r, 2 * unit), sinTable[this.angleIndex]));
        this.speed = 2 * this.radius * sinTable[this.angleIndex] / unit;
    }

    public final void resetAngle() {
        this.angle = 0;
    }

    public final void reloadSprite() {
        this.sprite = ImageLoader.load(ImageLoader.ROTOR);
    }
}
