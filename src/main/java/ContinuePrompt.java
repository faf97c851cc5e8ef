/*
 * Runs a player sprite that fires one shot per press of key mask 256 from a stock of 10, and draws
 * the remaining stock as a row of icons that slides up into view from below the screen.
 * loadAnimation must run before render because it creates both animations. While the stock is
 * empty, a two-line message blinks until key mask 16384 refills it.
 */
import javax.microedition.lcdui.Graphics;

public final class ContinuePrompt extends PlayerSprite {

	private int slideOffset;
	private int bullets;
	private Animation bulletIcon;

	public ContinuePrompt(Scene parent) {
		super(parent);
		slideOffset = 20;
	}

	public void loadAnimation() {
		anim = CarnivalStage.instance.createSprite(25);
		bulletIcon = CarnivalStage.instance.createSprite(38);
		// The icon holds its last frame instead of animating.
		bulletIcon.setFrame(bulletIcon.getFrameCount() - 1);
		bullets = 10;
	}

	@Override
	public void reset() {
		super.reset();
		bullets = 10;
	}

	@Override
	public void tick() {
		moveAndClamp();
		if (slideOffset > 0) {
			slideOffset -= MainCanvas.identity(4);
			if (slideOffset < 0) {
				slideOffset = 0;
			}
		}
		if (bullets > 0) {
			if (MainCanvas.isKeyMask(256)) {
				fire();
				bullets--;
				MainCanvas.clearKeys();
			}
		} else if (MainCanvas.isKeyMask(16384)) {
			// With no bullets left, key mask 16384 restores all 10 bullets and restarts the slide-in.
			bullets = 10;
			slideOffset = 20;
		}
	}

	@Override
	public void render(Graphics g) {
		super.render(g);
		MainCanvas.resetClip(g);
		int dw = 120;
		// Centres the 120-pixel row of ten 12-pixel icons; with a screen width of 176, dx = (182 -
		// 120) >> 1 = 31.
		int dx = ((Scene.screenWidth + 6) - dw) >> 1;
		int dy = (Scene.screenHeight - 8) + slideOffset;
		for (int i = 0; i < bullets; i++) {
			bulletIcon.draw(g, (i * 12) + dx, dy);
		}
		if (bullets == 0) {
			if ((MainCanvas.frameCount % 12) < 8) {
				dy = (Scene.screenHeight / 2) - 17;
				MenuScreen.getFont(0).drawCentered(g, GameStrings.labels[52],
						dy);
				MenuScreen.getFont(3).drawCentered(g, GameStrings.labels[64],
						dy + 17 + 5);
			}
		}
	}
}
