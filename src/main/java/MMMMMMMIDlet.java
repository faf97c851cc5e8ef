/*
 * MIDlet entry point that either drives a GameCanvas or hands pause and resume to AppManager,
 * depending on the static useCanvas flag. The canvas is built only when the static canvas field is
 * null: startApp creates it with argument 0 and showCanvas with argument 1. clearCanvas and
 * destroyApp empty that field, so a later call builds a fresh canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MMMMMMMIDlet extends MIDlet {

    private static GameCanvas canvas;
    private static MMMMMMMIDlet instance;
    private static Display display;
    public static boolean useCanvas = true;

    protected void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        display = null;
        notifyDestroyed();
        canvas = null;
    }

    protected void pauseApp() {
        notifyPaused();
        if (useCanvas)
            canvas.paused = true;
        else
            AppManager.pauseScreen();
    }

    protected void startApp() {
        if (useCanvas) {
            // A resume with the canvas already built changes nothing here.
            if (canvas == null) {
                instance = this;
                if (display == null)
                    display = Display.getDisplay(this);
                canvas = new GameCanvas(instance, 0);
                display.setCurrent(canvas);
                canvas.start();
            }
        } else
            AppManager.resumeScreen();
    }

    public final void showCanvas() {
        if (canvas == null) {
            instance = this;
            if (display == null)
                display = Display.getDisplay(this);
            canvas = new GameCanvas(instance, 1);
            display.setCurrent(canvas);
            canvas.start();
        }
    }

    public static void clearCanvas() {
        canvas = null;
    }
}
