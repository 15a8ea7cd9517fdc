/*
 * Moves a text label in short random hops inside a small box and draws it. update turns elapsed
 * time into whole steps through a fixed-point accumulator, picks a new direction at most every 200
 * ms, and sends the label back whenever it leaves the box set by setPosition. On every call,
 * update also restarts animation 1 on the owner's leftPlayer sprite, under the condition at its
 * end.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Bouncer {
    /**
     * Fixed-point step rate per millisecond; the fraction left after each move stays in moveAccum,
     * so short frames still add up to movement.
     */
    private int moveRate = FixedMath.div(15, 1000);
    private int moveAccum;
    private int moveTicks;
    private String label = "X";
    private GameMidlet owner;
    private int turnIndex;
    public int posX;
    public int posY;
    private int dirX;
    private int dirY;
    private Rect bounds;
    private long lastTurnTime;
    private Random random;

    public Bouncer(GameMidlet owner) {
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        this.posX = 70;
        this.posY = 80;
        this.owner = owner;
        this.lastTurnTime = System.currentTimeMillis();
        this.random = new Random();
        // Placeholder box; setPosition replaces it with one tied to the position.
        this.bounds = new Rect(0, 0, 10, 10);
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        // The box sits up and left of the given point: setPosition(100, 50) gives x 80 to 100 and
        // y 30 to 50, so the label starts at its bottom-right corner.
        this.bounds.x = this.posX - 20;
        this.bounds.y = this.posY - 20;
        this.bounds.width = 20;
        this.bounds.height = 20;
    }

    public final void draw(Graphics g) {
        FontRenderer.drawString( g, this.label, this.posX, this.posY, 4);
    }

    public final void update(long time) {
        this.moveAccum += FixedMath.mul(this.moveRate, FixedMath.toFixed((int)time));
        this.moveTicks = FixedMath.fixedToInt(this.moveAccum);
        if(this.moveTicks > 0) {
            if(System.currentTimeMillis() - this.lastTurnTime > 200L) {
                this.lastTurnTime = System.currentTimeMillis();
                // Yields 0 to 3; cases 1 and 3 both set straight up, so up is picked about half
                // the time.
                this.turnIndex = Math.abs(this.random.nextInt()) % 4;
                switch(this.turnIndex) {
                case 0:
                    this.dirX = 1;
                    this.dirY = 1;
                    break;
                case 1:
                    this.dirX = 0;
                    this.dirY = -1;
                    break;
                case 2:
                    this.dirX = -1;
                    this.dirY = 1;
                    break;
                case 3:
                    this.dirX = 0;
                    this.dirY = -1;
                    break;
                default:
                    break;
                }

                if(this.turnIndex >= 4) {
                    this.turnIndex = 0;
                }
            }

            // The checks use the position before this move, so the label can pass the box edge by
            // one step before turning.
            if(this.posY < this.bounds.y) {
                this.dirY = 1;
            } else if(this.posY > this.bounds.y + this.bounds.height) {
                this.dirY = -1;
            }

            this.posY += this.dirY * this.moveTicks;
            if(this.posX < this.bounds.x) {
                this.dirX = 1;
            } else if(this.posX > this.bounds.x + this.bounds.width) {
                this.dirX = -1;
            }

            this.posX += this.dirX * this.moveTicks;
            this.moveAccum = FixedMath.subtract(this.moveAccum, FixedMath.toFixed(this.moveTicks));
        }

        // Restarts the left player's animation 1 unless state is 11 with rightPlayer.counter 0 or 2.
        if(this.owner.state != 11 || this.owner.rightPlayer.phase != 0 && this.owner.rightPlayer.phase != 2) {
            this.owner.leftPlayer.characterSprite.setAnimation(1, true);
        }
    }
}
