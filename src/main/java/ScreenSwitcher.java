/*
 * Shows the game screen: the first call builds a MainCanvas and a DemoTimer and makes the canvas
 * current, and later calls only call showNotify.
 */
import javax.microedition.lcdui.Display;

public final class ScreenSwitcher extends AppBase {

    public Display display;

    public MainCanvas mainCanvas;

    public final void showGame() {
        if (mainCanvas == null) {
            mainCanvas = new MainCanvas(this);
            new DemoTimer(this);
            mainCanvas.started = false;
            display.setCurrent(mainCanvas);
        } else {
            mainCanvas.showNotify();
        }
    }
}
