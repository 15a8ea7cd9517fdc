/*
 * Holds the fixed layout rectangles and a default high score table; interface fields are
 * implicitly static and final, so every user shares these same instances.
 */
package unnamed;

/**
 * High score screen configuration
 */
public interface HighScoreScreenConfig {
    // Menu container bounds
    Rect menuBounds = new Rect(10, 60, 240, 300);
    Rect dialogBounds = new Rect(24, 90, 210, 260);
    Rect optionListBounds = new Rect(24, 70, 210, 260);
    
    Rect listBounds = new Rect(0, 50, 240, 215);
    Rect promptBounds = new Rect(-10, 60, 260, 195);
    Rect summaryBounds = createSummaryBounds();
    
    // High score data
    String[] playerNames = {"Alex", "Maya", "Nora", "Kenji", "Oscar"};
    /**
     * Parallel to playerNames: score i belongs to name i, highest first.
     */
    int[] highScoreValues = {500000, 250000, 100000, 40000, 20000};
    
    static Rect createSummaryBounds() {
        Rect largeRect = new Rect(0, 60, 240, 195);
        return new Rect(0, 175, 240, 95);
    }
}
