import javax.microedition.lcdui.Display;

public final class ScreenSwitcher extends AppBase {

    public Display display;

    public MainCanvas gameCanvas;

    /**
     * The first call builds the canvas and the DemoTimer; later calls only re-notify the existing
     * canvas.
     */
    public final void showGame() {
        if (gameCanvas == null) {
            gameCanvas = new MainCanvas(this);
            new DemoTimer(this);
            gameCanvas.started = false;
            display.setCurrent(gameCanvas);
        } else {
            gameCanvas.showNotify();
        }
    }
}
