import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless host inside the test JVM and drives it as a user
 * would: keys through the emulator's display, state read through the MIDlet's own class loader.
 */
public final class GameHarness {
    public static final String JAD = "src/main/jad/carnival.jad";
    private static MIDlet midlet;
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    public static MIDlet start(String jad) throws Exception {
        final String[] args = {"--device", "org/microemu/device/large/device.xml", "--propertiesjad", jad, "MMMMMMMIDlet"};
        final MIDlet previous = MIDletBridge.getCurrentMIDlet();
        Thread host = new Thread(new Runnable() {
            public void run() {
                Headless.main(args);
            }
        });
        host.setDaemon(true);
        host.start();
        long end = System.currentTimeMillis() + 20000;
        while (MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getCurrentMIDlet() == previous
                || !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("MMMMMMMIDlet")) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the MIDlet did not start");
            }
            Thread.sleep(50);
        }
        midlet = MIDletBridge.getCurrentMIDlet();
        waitFor("the MIDlet's display", 10000, () -> MIDletBridge.getMIDletContext(midlet) != null && display() != null);
        return midlet;
    }

    /** Starts the MIDlet again on the same phone: the record stores of the last run are kept. */
    public static MIDlet restart(String jad) throws Exception {
        RecordStoreManager stores = MIDletBridge.getRecordStoreManager();
        MIDlet midlet = start(jad);
        ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(stores);
        return midlet;
    }

    public static MIDlet midlet() {
        return midlet;
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases a key, holding it for one game frame or more. */
    public static void press(int key) throws InterruptedException {
        display().keyPressed(key);
        Thread.sleep(120);
        if (!ended()) {
            display().keyReleased(key);
        }
        Thread.sleep(80);
    }

    public static Class type(String name) throws ClassNotFoundException {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    public static Object get(Object owner, String name) throws Exception {
        Class c = owner instanceof Class ? (Class) owner : owner.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner instanceof Class ? null : owner);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    /**
     * Calls the game method of that name and argument count, found from owner's class upward
     * (static when owner is a Class). Through a method handle: Method.invoke's generated accessors
     * fail after some 15 calls under the MIDlet's class loader.
     */
    public static Object call(Object owner, String name, Object... args) throws Exception {
        for (Class c = owner instanceof Class ? (Class) owner : owner.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    MethodHandle handle = MethodHandles.lookup().unreflect(m);
                    try {
                        return (owner instanceof Class ? handle : handle.bindTo(owner)).invokeWithArguments(args);
                    } catch (Throwable t) {
                        throw t instanceof Exception ? (Exception) t : new RuntimeException(t);
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        for (Class c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(owner, value);
                return;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    public static Object get(String className, String name) throws Exception {
        return get(type(className), name);
    }

    public static int screen() throws Exception {
        return ((Integer) get(get("GameController", "instance"), "screenId")).intValue();
    }

    /** True once screen id is shown and its first frame has run, so entering it has finished. */
    public static boolean at(int id) throws Exception {
        Object controller = get("GameController", "instance");
        return ((Integer) get(controller, "screenId")).intValue() == id && ((Integer) get(controller, "timer")).intValue() >= 1;
    }

    /** Name of the shown canvas class, or "" when none is shown. */
    public static String shown() {
        Object current = display().getCurrent();
        return current == null ? "" : current.getClass().getName();
    }

    /** True once the MIDlet has been destroyed. */
    public static boolean ended() {
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    public static boolean panelOpen() throws Exception {
        return ((Integer) get("MenuScreen", "pendingAction")).intValue() != -1;
    }

    /** Answers the sound prompt with soft right and goes on through the splash screens and the title to the main menu. */
    public static MIDlet boot(String jad) throws Exception {
        start(jad);
        return bootStarted();
    }

    /**
     * True once MainCanvas is shown and running. A frame that finds it not yet shown pauses the
     * game (MainCanvas.run), as the host may show it late; soft left resumes it, as a user would.
     */
    public static boolean resumed() throws Exception {
        if (shown().equals("MainCanvas") && get(display().getCurrent(), "paused").equals(Boolean.TRUE)) {
            press(SOFT_LEFT);
            return false;
        }
        return shown().equals("MainCanvas");
    }

    /** Waits for the sound prompt the MIDlet starts with and answers it with key (soft left: sound on, soft right: off). */
    public static void answerSoundPrompt(int key) throws Exception {
        waitFor("the sound prompt", 10000, () -> shown().equals("GameCanvas") && ((Integer) get(display().getCurrent(), "state")) == 2);
        press(key);
    }

    /** boot for a MIDlet already started. */
    public static MIDlet bootStarted() throws Exception {
        answerSoundPrompt(SOFT_RIGHT);
        waitFor("the title", 30000, () -> {
            if (!resumed()) {
                return false;
            }
            if (screen() != 3 && screen() != 1) {
                press(FIRE);
            }
            return at(3);
        });
        Thread.sleep(300);
        press(FIRE);
        waitFor("the main menu", 5000, () -> at(4));
        return midlet;
    }

    /**
     * Presses fire until no text panel or notice is open: only while the text still runs or the
     * notice is unanswered, so no press reaches the screen behind once the panel rises.
     */
    public static void closePanels() throws Exception {
        Thread.sleep(300);
        waitFor("the panels to close", 30000, () -> {
            int panel = ((Integer) get("MenuScreen", "pendingAction")).intValue();
            if (panel == 0 && get("MenuScreen", "transitioning").equals(Boolean.TRUE)
                    || panel == 1 && ((Integer) get("MenuScreen", "chosenChoice")).intValue() == -1) {
                press(FIRE);
            }
            return !panelOpen();
        });
    }

    /** On the main menu, moves down to item and chooses it. */
    public static void menu(final int item) throws Exception {
        waitFor("menu item " + item, 5000, () -> {
            if (((Integer) get("MenuScreen", "menuSelection")).intValue() == item) {
                return true;
            }
            press(DOWN);
            return false;
        });
        press(FIRE);
    }

    /** On a list screen, moves to item and chooses it once. */
    public static void pick(final int item) throws Exception {
        waitFor("the list", 10000, () -> get("MenuScreen", "listReady").equals(Boolean.TRUE) && ((Integer) get("MenuScreen", "chosenIndex")) == -1);
        while (((Integer) get("MenuScreen", "listIndex")).intValue() != item) {
            press(DOWN);
        }
        waitFor("item " + item + " chosen", 10000, () -> {
            if (((Integer) get("MenuScreen", "chosenIndex")) == -1) {
                press(FIRE);
            }
            return ((Integer) get("MenuScreen", "chosenIndex")) != -1;
        });
    }

    /** Answers the open yes/no dialog; returns once it has closed or handed over to another. */
    public static void answer(final boolean yes) throws Exception {
        waitFor("a dialog", 10000, () -> panelOpen());
        waitFor("the answer", 20000, () -> {
            if (((Integer) get("MenuScreen", "chosenChoice")).intValue() != -1) {
                return true;
            }
            press(get("MenuScreen", "dialogChoiceYes").equals(Boolean.valueOf(yes)) ? FIRE : UP);
            return false;
        });
        waitFor("the dialog to close", 10000, () -> !panelOpen() || ((Integer) get("MenuScreen", "chosenChoice")) == -1);
    }

    public static Object player() throws Exception {
        return get(get("CarnivalStage", "instance"), "levelData");
    }

    /** From the main menu: start, then read the narrative on the game choice. */
    public static void toGameChoice() throws Exception {
        press(FIRE);
        waitFor("the game choice", 10000, () -> at(5));
        closePanels();
    }

    /** On the game choice, moves to slot (the neighbour tables of MainCanvas) and presses fire. */
    public static void choose(int slot) throws Exception {
        int[][] moves = {{1, 2, 2, 3, 3, 4}, {0, 0, 1, 4, 5, 5}, {0, 1, 2, 2, 1, 0}, {5, 4, 3, 3, 4, 5}};
        int[] keys = {UP, DOWN, LEFT, RIGHT};
        for (int step = 0; step < 6 && ((Integer) get("MenuScreen", "menuIndex")).intValue() != slot; step++) {
            int from = ((Integer) get("MenuScreen", "menuIndex")).intValue();
            int best = 0;
            for (int k = 0; k < 4; k++) {
                if (Math.abs(moves[k][from] - slot) < Math.abs(moves[best][from] - slot)) {
                    best = k;
                }
            }
            press(keys[best]);
        }
        press(FIRE);
    }

    /** From the game choice: opens game level's card, starts it (one ticket) and reads the briefing. */
    public static void play(final int level) throws Exception {
        choose(level);
        waitFor("the game card", 10000, () -> at(6));
        pick(0);
        waitFor("the game", 20000, () -> at(7));
        closePanels();
    }

    /** Soft right in a round opens (on) or closes the pause menu; the stage stands still while it is open. */
    public static void pause(boolean on) throws Exception {
        press(SOFT_RIGHT);
        waitFor("the pause menu", 3000, () -> get(get("CarnivalStage", "instance"), "active").equals(on));
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
