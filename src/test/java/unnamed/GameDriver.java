package unnamed;

import com.ralsano.midlet.GameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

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

    /** From the main menu through New game and the intro to the slider of level 1. */
    static GameMidlet toLevelOne() throws Exception {
        toMainMenu(FIRE);
        press(FIRE);
        press(FIRE);
        waitForPlayState(13);
        press(FIRE);
        waitForPlayState(4);
        return canvas.level;
    }

    static void waitForScreen(final int state) throws Exception {
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return GameCanvas.gameState == 3 && screenState() == state;
            }
        });
    }

    /** Waits for a play state, then for changeState to finish: it clears the keys last. */
    static void waitForPlayState(final int state) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return canvas.level.state == state;
            }
        }, 90000);
        Thread.sleep(300);
    }

    /**
     * Stops the slider and then the strip where the shot hits one of the other side's bubbles,
     * found by flying the game's own Rotor as the left player throws it.
     */
    static void aimAndFire() throws Exception {
        final GameMidlet level = canvas.level;
        for (int x = 60; x <= 170; x++) {
            for (int y = 100; y <= 190; y++) {
                if (hitsAround(x, y, level.rightPlayer.items)) {
                    final int sliderX = x;
                    final int stripY = y;
                    waitFor(new Condition() {
                        public boolean holds() {
                            return Math.abs(level.sliderX - sliderX) <= 1;
                        }
                    });
                    press(FIRE);
                    waitFor(new Condition() {
                        public boolean holds() throws Exception {
                            return Math.abs(((Integer) field(level, "stripY")).intValue() - stripY) <= 1;
                        }
                    });
                    press(FIRE);
                    return;
                }
            }
        }
        throw new AssertionError("no aim hits");
    }

    /** Aims and fires until every bubble of the other side is popped and the tally shows. */
    static void clearLevel() throws Exception {
        final GameMidlet level = canvas.level;
        while (level.state != 12) {
            final int cups = level.leftPlayer.bubbleTotal;
            aimAndFire();
            waitFor(new Condition() {
                public boolean holds() {
                    return level.leftPlayer.bubbleTotal < cups;
                }
            });
            waitFor(new Condition() {
                public boolean holds() {
                    return level.state == 4 || level.state == 12;
                }
            }, 30000);
        }
    }

    private static boolean hitsAround(int sliderX, int stripY, Bubble[] targets) {
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                Rotor rotor = new Rotor();
                rotor.setFrame(12);
                rotor.direction = -1;
                rotor.setCenter(123, 226);
                rotor.aim(270 - (stripY + dy), 2 * (sliderX + dx - 120));
                rotor.setActive(true);
                while (rotor.flightDuration * 3 / 4 >= rotor.flightTime) {
                    rotor.update(50);
                }
                boolean hit = false;
                for (int i = 0; i < targets.length; i++) {
                    hit |= !targets[i].popped && rotor.collidesWith(targets[i]);
                }
                if (!hit) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The record store's high score table, name then score per entry. */
    static Object[] storedScores() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("score_rms", true);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        Object[] table = new Object[10];
        for (int i = 0; i < 10; i += 2) {
            table[i] = in.readUTF();
            table[i + 1] = new Integer(in.readInt());
        }
        return table;
    }

    /** Stores a high score table as an earlier session would have. */
    static void storeScores(String[] names, int[] scores) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < names.length; i++) {
            out.writeUTF(names[i]);
            out.writeInt(scores[i]);
        }
        RecordStore rs = RecordStore.openRecordStore("score_rms", true);
        rs.addRecord(bytes.toByteArray(), 0, bytes.size());
        rs.closeRecordStore();
    }

    /** Presses and releases a key, then gives the loop time to take it. */
    static void press(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        Thread.sleep(120);
    }

    static void waitFor(Condition condition) throws Exception {
        waitFor(condition, 15000);
    }

    static void waitFor(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            Thread.sleep(5);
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
