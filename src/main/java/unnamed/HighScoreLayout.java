/*
 * Interface constants (implicitly public static final) that lay out a score screen as ClipRect
 * areas, plus five sample names matched by index to scores in descending order.
 */
package unnamed;

public interface HighScoreLayout {
    ClipRect mainArea = new ClipRect(10, 130, 360, 620);
    ClipRect titleArea = new ClipRect(24, 200, 330, 580);
    ClipRect subtitleArea = new ClipRect(24, 200, 330, 580);
    ClipRect tableArea = new ClipRect(0, 65, 360, 503);
    ClipRect scoreArea = new ClipRect(-10, 100, 380, 515);
    ClipRect footerArea = createFooterArea();

    String[] playerNames = { // constants
        "Alex", "Nora", "Priya", "Kenta", "Oscar"
    };
    int[] scores = {// constants
        500000, 250000, 100000, 40000, 20000
    };

    /**
     * Runs once, while the interface initializes, and the area it returns becomes footerArea.
     */
    static ClipRect createFooterArea() {
        // a full-screen area is built here but not kept
        new ClipRect(0, 60, 360, 640);
        return new ClipRect(0, 390, 360, 140);
    }
}
