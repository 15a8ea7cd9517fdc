package unnamed;

import com.ralsano.midlet.GameMIDlet;
import com.nokia.mid.ui.DeviceControl;

import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Utility class with common game helper functions
 */
public final class GameUtils {
    
    private static final Random random = new Random();
    
    /**
     * Check if two rectangles overlap
     */
    public static final boolean rectsOverlap(final int p_ax, final int p_ay, 
                                              final int p_aw, final int p_ah, 
                                              final int p_bx, final int p_by, 
                                              final int p_bw, final int p_bh) {
        // Edges are inclusive, so rectangles that only touch count as overlapping.
        return (p_by + p_bh >= p_ay) && (p_by <= p_ay + p_ah) &&
               (p_bx + p_bw >= p_ax) && (p_bx <= p_ax + p_aw);
    }
    
    /**
     * Check if a point is inside a rectangle
     */
    public static final boolean pointInRect(final int p_px, final int p_py, 
                                             final int p_rx, final int p_ry, 
                                             final int p_rw, final int p_rh) {
        if (p_px < p_rx) return false;
        // The far edges are inclusive too, so a rectangle covers width plus one pixels.
        if (p_px > p_rx + p_rw) return false;
        if (p_py < p_ry) return false;
        if (p_py > p_ry + p_rh) return false;
        return true;
    }
    
    /**
     * Expand an integer array by one element (preserving content)
     */
    public static final int[] growIntArray(final int[] p_arr, final int p_newElement) {
        // The extra argument is not stored; the new last slot keeps its default of 0, or null in
        // the other two grow methods.
        final int[] resized = new int[p_arr.length + 1];
        System.arraycopy(p_arr, 0, resized, 0, p_arr.length);
        return resized;
    }
    
    /**
     * Expand an Image array by one element
     */
    public static final Image[] growImageArray(final Image[] p_arr, final int p_newElement) {
        final Image[] resized = new Image[p_arr.length + 1];
        System.arraycopy(p_arr, 0, resized, 0, p_arr.length);
        return resized;
    }
    
    /**
     * Expand a 2D integer array by one row
     */
    public static final int[][] growIntMatrix(final int[][] p_arr, final int p_newElement) {
        final int[][] resized = new int[p_arr.length + 1][];
        System.arraycopy(p_arr, 0, resized, 0, p_arr.length);
        return resized;
    }
    
    /**
     * Trigger device vibration (if available and enabled)
     */
    public static void vibrate() {
        try {
            // Vibration follows the music setting. Both the display and the Nokia vibra are
            // triggered; an error from either is printed and not passed on.
            if (GameCanvas.musicOn) {
                GameMIDlet.display.vibrate(700);
                DeviceControl.startVibra(100, 300L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
