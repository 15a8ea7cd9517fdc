/*
 * Keeps decoded images in a static array indexed by id, with a parallel kept array that pins a
 * slot against release. load fills an empty slot from the resource path built from the id (id 5
 * reads /img/5.png) and marks it unpinned. loadImage goes through load and then pins the slot, so
 * the same image can be fetched both ways and stays pinned once loadImage has succeeded for it.
 * release empties only unpinned slots, while unloadImage and releaseAll empty a slot and clear its
 * pin together.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Cache of images by id; id n is the resource /img/n.png. Images fetched with loadImage are kept
 * until unloadImage or releaseAll; images fetched only with load are also dropped by release.
 */
public final class ImageLoader {

    /**
     * Each id is used directly as an index into both arrays below, so ids run from 0 to 74 with no
     * gaps; a new id past 74 needs both arrays grown.
     */
    public static final int LEFT_BUTTON_IMAGE = 0;
    public static final int RIGHT_BUTTON_IMAGE = 1;
    public static final int LOGO_IMAGE = 2;
    public static final int EXTRA_IMAGE = 3;
    public static final int TRANSITION_IMAGE = 4;
    public static final int BACKGROUND_IMAGE = 5;
    public static final int TITLE_BACKGROUND = 6;
    public static final int BACKGROUND = 7;
    public static final int MENU_ICONS = 8;
    public static final int FONT_IMAGE = 9;
    public static final int PAUSE_ICONS = 10;
    public static final int SELECTOR_ICONS = 11;
    public static final int CURSOR_CELL = 12;
    public static final int CURSOR_ARROW = 13;
    public static final int NORMAL_HIGHLIGHT = 14;
    public static final int ACTIVE_HIGHLIGHT = 15;
    public static final int HINT_ONE = 16;
    public static final int HINT_TWO = 17;
    public static final int HINT_THREE = 18;
    public static final int HINT_FOUR = 19;
    public static final int HINT_FIVE = 20;
    public static final int HINT_SIX = 21;
    public static final int UP_ARROW = 22;
    public static final int DOWN_ARROW = 23;
    public static final int CORNER_BUTTON = 24;
    public static final int BACK_ICON = 25;
    public static final int SIDE_BADGE = 26;
    public static final int TIP_ICON = 27;
    public static final int HUD_PRELOAD = 28;
    public static final int TIMER_ICON = 29;
    public static final int SLIDER_TRACK = 30;
    public static final int SLIDER_KNOB = 31;
    public static final int STRIP_A = 32;
    public static final int STRIP_B = 33;
    public static final int PRELOAD_IMAGE_1 = 34;
    public static final int PRELOAD_IMAGE_2 = 35;
    public static final int PRELOAD_IMAGE_3 = 36;
    public static final int START_BANNER = 37;
    public static final int END_BANNER = 38;
    public static final int BACKGROUND_1 = 39;
    public static final int BACKGROUND_2 = 40;
    public static final int BACKGROUND_3 = 41;
    public static final int CUP_SPRITE_A = 42;
    public static final int CUP_SPRITE_B = 43;
    public static final int CUP_SPRITE_C = 44;
    public static final int CUP_SPRITE_D = 45;
    public static final int CUP_SPRITE_E = 46;
    public static final int CUP_SPRITE_F = 47;
    public static final int CUP_SPRITE_G = 48;
    public static final int CUP_SPRITE_H = 49;
    public static final int CUP_SPRITE_I = 50;
    public static final int CUP_SPRITE_J = 51;
    public static final int CUP_SPRITE_K = 52;
    public static final int MENU_IMAGE_1 = 53;
    public static final int MENU_IMAGE_2 = 54;
    public static final int MENU_IMAGE_3 = 55;
    public static final int TITLE_IMAGE = 56;
    public static final int TITLE_ANIM = 57;
    public static final int OVERLAY_PRELOAD = 58;
    public static final int OVERLAY_A = 59;
    public static final int OVERLAY_B = 60;
    public static final int OVERLAY_IMAGE = 61;
    public static final int INTRO_IMAGE_1 = 62;
    public static final int INTRO_IMAGE_2 = 63;
    public static final int INTRO_IMAGE_3 = 64;
    public static final int LEVEL_IMAGE_1 = 65;
    public static final int LEVEL_IMAGE_2 = 66;
    public static final int LEVEL_IMAGE_3 = 67;
    public static final int HIT_IMAGE = 68;
    public static final int BONUS_IMAGE = 69;
    public static final int MISS_IMAGE = 70;
    public static final int BUBBLE_BACKGROUND = 71;
    public static final int SMALL_SHEET = 72;
    public static final int LARGE_SHEET = 73;
    public static final int ROTOR = 74;

    /**
     * Length 75 is one past the highest id (ROTOR, 74); any id outside 0..74 throws
     * ArrayIndexOutOfBoundsException in every method here.
     */
    private static final Image[] images = new Image[75];
    /**
     * Pin flag per slot, read only by release; it is meaningful only while the matching images
     * slot is non-null.
     */
    private static final boolean[] kept = new boolean[75];

    /**
     * Every member is static, so the class is never instantiated.
     */
    private ImageLoader() {
    }

    /**
     * A cached image is returned as is and its pin flag is left untouched, so load never unpins an
     * image that loadImage pinned earlier.
     */
    public static Image load(int id) {
        Image img = images[id];
        if (img == null) {
            try {
                img = Image.createImage("/img/" + id + ".png");
                images[id] = img;
                // Only a freshly decoded image is marked unpinned here.
                kept[id] = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return img;
    }

    /**
     * Pins the slot only when an image was obtained; after a failed load the flag keeps whatever
     * value it had.
     */
    public static Image loadImage(int id) {
        Image img = load(id);
        if (img != null) {
            kept[id] = true;
        }
        return img;
    }

    /**
     * Drops the image even if it was pinned, and clears the pin so a later load starts the slot
     * unpinned.
     */
    public static void unloadImage(int id) {
        images[id] = null;
        kept[id] = false;
    }

    /**
     * Pinned images survive; an unpinned one is decoded again on its next load.
     */
    public static void release() {
        for (int i = 0; i < images.length; i++) {
            if (!kept[i]) {
                images[i] = null;
            }
        }
    }

    /**
     * Runs unloadImage over every slot, leaving every image slot null and every pin cleared.
     */
    public static void releaseAll() {
        for (int i = 0; i < images.length; i++) {
            unloadImage(i);
        }
    }
}
