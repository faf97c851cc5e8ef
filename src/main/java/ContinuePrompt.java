import javax.microedition.lcdui.Graphics;

public final class ContinuePrompt extends PlayerSprite {

	private int timeLeft;
	private int lives;
	private Animation lifeIcon;

	public ContinuePrompt(Scene parent) {
		super(parent);
		timeLeft = 20;
	}

	public void loadAnimation() {
		anim = CarnivalStage.instance.createSprite(25);
		lifeIcon = CarnivalStage.instance.createSprite(38);
		lifeIcon.setFrame(lifeIcon.getFrameCount() - 1);
		lives = 10;
	}

	@Override
	public void reset() {
		super.reset();
		lives = 10;
	}

	@Override
	public void tick() {
		moveAndClamp();
		if (timeLeft > 0) {
			// Counts down at identity(4) per tick and stops at 0. render adds it to the icon row's
			// y, so the row slides up from 20 px below its rest place, screenHeight - 8.
			timeLeft -= MainCanvas.identity(4);
			if (timeLeft < 0) {
				timeLeft = 0;
			}
		}
		if (lives > 0) {
			if (MainCanvas.isKeyMask(256)) {
				fire();
				lives--;
				// Keys are cleared after each shot so one press spends only one life.
				MainCanvas.clearKeys();
			}
		} else if (MainCanvas.isKeyMask(16384)) {
			// With no lives left, key mask 16384 restores all 10 lives and restarts the slide-in.
			lives = 10;
			timeLeft = 20;
		}
	}

	@Override
	public void render(Graphics g) {
		super.render(g);
		MainCanvas.resetClip(g);
		int dw = 120;
		// The row is 10 icons 12 px apart, 120 px wide. For a 176 px screen, x = (182 - 120) >> 1
		// = 31.
		int dx = ((Scene.screenWidth + 6) - dw) >> 1;
		int dy = (Scene.screenHeight - 8) + timeLeft;
		for (int i = 0; i < lives; i++) {
			lifeIcon.draw(g, (i * 12) + dx, dy);
		}
		if (lives == 0) {
			// Blinks the text: shown for 8 of every 12 frames.
			if ((MainCanvas.frameCount % 12) < 8) {
				int h = Scene.screenHeight;
				dy = (h / 2) - 17;
				MenuScreen.getFont(0).drawCentered(g, GameStrings.labels[52],
						dy);
				MenuScreen.getFont(3).drawCentered(g, GameStrings.labels[64],
						dy + 17 + 5);
			}
		}
	}
}
