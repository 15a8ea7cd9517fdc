package unnamed;

import com.ralsano.midlet.GameMIDlet;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator, in-process, and presses phone keys on its canvas.
 * Each test class runs in a JVM of its own (see the Surefire settings), as the game keeps its
 * state in static fields.
 */
final class GameDriver {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static GameCanvas canvas;

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet as the emulator does and waits for the title screen. */
    static GameCanvas start() throws Exception {
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--propertiesjad", "game.jad",
                "--appclassloader", "system", "com.ralsano.midlet.GameMIDlet"});
        waitFor(new Condition() {
            public boolean holds() {
                return GameMIDlet.display != null && GameMIDlet.display.getCurrent() instanceof GameCanvas;
            }
        });
        canvas = (GameCanvas) GameMIDlet.display.getCurrent();
        return canvas;
    }

    /** From the start to the main menu: sound choice, splash, any key. */
    static GameScreen toMainMenu(int soundKey) throws Exception {
        start();
        press(soundKey);
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == 2;
            }
        });
        press(FIRE);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return GameCanvas.gameState == 3 && canvas.scene != null && screenState() == 0;
            }
        });
        Thread.sleep(200);
        return canvas.scene;
    }

    /** Presses and releases a key, then gives the loop time to take it. */
    static void press(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        Thread.sleep(120);
    }

    static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            Thread.sleep(20);
        }
    }

    static Object field(Object owner, String name) throws Exception {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        while (!hasField(type, name)) {
            type = type.getSuperclass();
        }
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    private static boolean hasField(Class type, String name) {
        Field[] fields = type.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    static int screenState() throws Exception {
        return ((Integer) field(canvas.scene, "state")).intValue();
    }
}
