/**
 * Supertype of the screen holder (ScreenSwitcher) that MainCanvas and DemoTimer keep as their host.
 */
public abstract class AppBase {
}
