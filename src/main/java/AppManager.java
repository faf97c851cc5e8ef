/*
 * Holds the MIDlet and the screen switchers in static fields, so other code can start, pause,
 * resume and leave the game display without a reference. The constructor must run before
 * startDisplay. It stores the MIDlet and creates the pending switcher; startDisplay then makes
 * that switcher current, binds it to the MIDlet's Display and shows it. resumeScreen and
 * pauseScreen do nothing until startDisplay has completed.
 */
import javax.microedition.lcdui.Display;

public final class AppManager {
    private static boolean started;
    private static ScreenSwitcher currentScreen;
    private static MMMMMMMIDlet midlet;
    private static ScreenSwitcher pendingScreen;

    public AppManager(MMMMMMMIDlet midlet) {
        AppManager.midlet = midlet;
        AppManager.pendingScreen = new ScreenSwitcher();
    }

    public static void startDisplay() {
        try {
            AppManager.currentScreen = pendingScreen;
            AppManager.currentScreen.display = Display.getDisplay(midlet);
            // Carries the sound choice made on the start-up canvas over to the game canvas.
            MainCanvas.soundEnabled = GameCanvas.musicPlaying;
            AppManager.currentScreen.showGame();
            // Set last, so an exception in showGame leaves started false and later pause and
            // resume calls are ignored.
            AppManager.started = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resumeScreen() {
        try {
            if (AppManager.started && AppManager.currentScreen != null) {
                AppManager.currentScreen.showGame();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pauseScreen() {
        if (AppManager.started && AppManager.currentScreen != null) {
            ScreenSwitcher screen = AppManager.currentScreen;
            if (screen.mainCanvas != null) {
                // Pausing only tells the game canvas it was hidden; nothing else is stopped here.
                screen.mainCanvas.hideNotify();
            }
        }
    }

    public static void exitApp() {
        AppManager.midlet.showCanvas();
    }

    /**
     * The MIDlet is destroyed whether or not the request succeeds; the result only says whether
     * platformRequest threw.
     */
    public static boolean openUrl(String url) {
        try {
            AppManager.midlet.platformRequest(url);
            AppManager.midlet.notifyDestroyed();
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            AppManager.midlet.notifyDestroyed();
            return false;
        }
    }

    /**
     * Any exception from the lookup is printed and turned into a null result.
     */
    public static String readAppProperty(String key) {
        try {
            return AppManager.midlet.getAppProperty(key);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
