package unnamed;

import com.sorrent.game.GameMIDletZUMA;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator without a window, on the target phone's profile (stubs/), and
 * presses its keys as the phone sends them.
 */
final class Phone {

    static final int SOFT_LEFT = -1, SOFT_RIGHT = -4, UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62,
            FIRE = -26;

    private static GameMIDletZUMA last;

    static GameMIDletZUMA start() throws InterruptedException {
        // Statics outlive a MIDlet in this JVM. A game that an earlier test left is paused, so that
        // its frames stop and nothing pauses it (and with it GameCanvas.paused) later.
        if (last != null && last == MIDletBridge.getCurrentMIDlet()) {
            last.pauseApp();
            settle();
            GameCanvas.paused = false;
        }
        Headless.main(new String[] {"--usesystemclassloader", "--device", "phone/device.xml",
                "com.sorrent.game.GameMIDletZUMA"});
        return last = (GameMIDletZUMA) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the MIDlet and skips both splash frames, to the main menu. */
    static GameMIDletZUMA mainMenu() throws InterruptedException {
        GameMIDletZUMA midlet = start();
        // Two FIREs skip the black and the red splash frames.
        press(FIRE, FIRE);
        return midlet;
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    /** Presses and releases each key in turn, and waits until the phone has handled them. */
    static void press(int... keyCodes) throws InterruptedException {
        for (int keyCode : keyCodes) {
            // Each key is released before the next press, and settle lets the phone handle it
            // first, so keys take effect in order.
            access().keyPressed(keyCode);
            access().keyReleased(keyCode);
            settle();
        }
    }

    /**
     * Waits until the event thread has run what is queued now, and what that queues in turn (a
     * screen change queues showNotify, which queues the old screen's hideNotify).
     */
    static void settle() throws InterruptedException {
        // One round for each hop of the chain described above. A longer chain would need more
        // rounds.
        for (int i = 0; i < 3; i++) {
            final Object done = new Object();
            final boolean[] ran = {false};
            // The lock is held until wait releases it, so notifyAll cannot come before the wait.
            // The ran flag covers early wake-ups, and the loop has no overall time limit.
            synchronized (done) {
                GameMIDletZUMA.display.callSerially(new Runnable() {
                    public void run() {
                        synchronized (done) {
                            ran[0] = true;
                            done.notifyAll();
                        }
                    }
                });
                while (!ran[0]) {
                    done.wait(5000);
                }
            }
        }
    }

    /** Reads a private int field, such as MessageScreen's selected line. */
    static int field(Object object, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(object);
    }

    static Object current() {
        return GameMIDletZUMA.display.getCurrent();
    }
}
