/*
 * Drives one part of a target, and stateIndex chooses its behaviour. On each tick, onUpdate either
 * moves a vertical offset (sliding, thrown, falling, rising or bobbing) or picks a frame from the
 * track slope or the part height. paint then draws the sprite plus either an icon or a hit marker.
 * loadSprites fills the shared static animations and must run before any paint; releaseSprites
 * clears them. The part can collide and shows its icon only while activateFlag has set up, and
 * onHit clears up, releases the target and restarts the marker.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollingTarget extends GameObject {

	private static Animation cursorSprite;
	private static Animation[] frameSprites;
	private static Animation[] markerSprites;
	private static Animation[] iconSprites;
	private static Animation finishSprite;
	public int partX;
	private int value;
	private boolean up;
	private boolean extended;
	private int state;
	private int offset;
	private int markerFrame;
	private int offsetSpeed;
	/**
	 * Rows are indexed by the remapped frame and columns by value, and lookupFrame returns the
	 * entry as a tier from 0 to 5.
	 */
	private static byte[][] tierTable = {
			// value: 0, 1, 2, 3, 4, 5
			{ 1, 1, 2, 3, 4, 5 }, // 0
			{ 0, 0, 1, 2, 3, 4 }, // 1
			{ 0, 0, 0, 1, 2, 3 }, // 2
			{ 0, 0, 0, 0, 0, 0 }, // 3
			{ 0, 0, 0, 0, 0, 0 }, // 4
	};

	/**
	 * Indexed by value. getThreshold turns an entry into fixed point, and that result serves as
	 * the collision radius, the start offset and the fall limit.
	 */
	private static byte[] thresholds = { 10, 12, 15, 20, 23, 26 };
	private static int SLOT_COUNT = 5;

	private Animation bonusSprite;

	public ScrollingTarget(Target t, int type, int partIndex) {
		super(t, type, partIndex);
		markerFrame = 6;
		mirrored = target.getStatus() == 2 || target.flipped;

		// Types 4 and 5 never take a sprite here, and other types use their first frame byte when
		// there is one.
		if (getFrameBytes().length != 0 && type != 4 && type != 5) {
			int frame = getFrameBytes()[0];
			sprite = CarnivalStage.instance.createSprite(frame);
			return;
		}

		if (type == 4 && target.typeId == 10) {
			bonusSprite = CarnivalStage.instance.createSprite(33);
			bonusSprite.stopLooping(false);
			bonusSprite.setFrame(bonusSprite.getFrameCount() - 1);
		}
	}

	public void onReset() {
		value = target.getShortData()[0];
		if (stateIndex == 4 || stateIndex == 5) {
			if (stateIndex == 4) {
				extended = true;
			}


			// For value 0 the offset starts at minus fixed-point 10, and state 5 also gets an
			// upward speed of 8.
			offset = -getThreshold(value);
			offsetSpeed = FixedPoint.fromInt(8);

		} else {
			offset = 0;
		}
	}

	@Override
	public void onItemChange() {
		if (stateIndex == 6) {
			int frame = getFrameBytes()[itemIndex];
			sprite = CarnivalStage.instance.createSprite(frame);
		}
	}

	public int findStartFrame() {
		int startFrame;
		if (stateIndex == 4) {
			startFrame = target.getSpriteIds()[1 + partIndex];
		} else {
			startFrame = super.findStartFrame();
		}
		return startFrame;
	}

	public void onUpdate() {
		if (stateIndex == 4) {
			tickTimer();
		}

		if (active) {
			if (stateIndex == 4) {
				// While extended, the goal is the negated part height, and after deactivate it is
				// 0.
				int pullY = extended ? -target.getPartPosition(partIndex)[1]
						: 0;
				// Moves toward the pull point at 4 per tick. Once deactivate() clears extended
				// and the object is back at 0, it is released.
				offset = MenuScreen.approachClamped(offset, pullY,
						FixedPoint.fromInt(4));
				if (offset == 0 && !extended) {
					resetState();
				}
			} else if (stateIndex == 5) {

				// Each tick lowers the speed by half a unit, so the initial 8 eventually turns
				// negative and the part falls back; it is released once it drops below minus the
				// threshold.
				offsetSpeed -= (MainCanvas.identity(FixedPoint.fromInt(1) / 2));
				offset += offsetSpeed;
				if (offset < (-getThreshold(value))) {
					resetState();
				}

			} else if (stateIndex == 3) {
				offset += (MainCanvas.identity(FixedPoint.fromInt(2)));
				if (offset > (target.position[1] + FixedPoint.fromInt(20))) {
					resetState();
					active = false;
				}
			} else if (stateIndex == 2) {
				offset -= MainCanvas.identity(FixedPoint.fromInt(1));
				if (offset < (-Stage.instance
						.getLaneBounds(4)[1] - FixedPoint.fromInt(10))) {

					resetState();
					active = false;
				}
			} else if (stateIndex == 1) {

				// Bounces between offset 0 and half the target's y, reversing the speed at each
				// end.
				int range = target.position[1] / 2;
				int velocity = MainCanvas
						.identity(FixedPoint.fromInt(1) / 2);

				if (offset <= 0) {
					offsetSpeed = velocity;
				} else if (offset >= range) {
					offsetSpeed = -velocity;
				}

				offset += offsetSpeed;
			}
		}

		if (stateIndex == 7 || stateIndex == 6) {
			int column = ((SpecialStage) target).getColumn(partIndex);
			int p1 = FixedPoint
					.roundToInt(((SpecialStage) target).getPoint(column - 10)[1]);
			int p2 = FixedPoint
					.roundToInt(((SpecialStage) target).getPoint(column + 10)[1]);

			// Samples the track 10 columns behind and 10 ahead in the travel direction. The state
			// is 1 when both points are level, 0 when the back point's y is larger, and 2
			// otherwise, and paint shows it as the frame.
			int back = ((SpecialStage) target).direction > 0 ? p1 : p2;
			int front = ((SpecialStage) target).direction > 0 ? p2 : p1;

			if (back == front) {
				state = 1;
			} else if (back > front) {
				state = 0;
			} else {
				state = 2;
			}
		}

		if (stateIndex == 8) {
			int[] heights = { 0, 2, 20, 40 };
			int[] bonus = { 0, 0, 1, 2 };

			// Takes the highest step that dy reaches. For dy = 25 the loop sets state 2 and value
			// = base + 1, then stops at height 40, and it tries only as many steps as the sprite
			// has frames.
			int dy = FixedPoint.roundToInt(target.getPartPosition(partIndex)[1]);

			for (int i = 0; i < sprite.getFrameCount(); i++) {
				if (dy < heights[i]) {
					return;
				}
				state = i;
				value = target.getShortData()[0] + bonus[i];
			}
		}
	}

	public void paint(Graphics g) {
		if (!active) {
			return;
		}
		MainCanvas.resetClip(g);
		// States 4 and 5 are clipped at the target's y, so the part stays hidden beyond that edge.
		if (stateIndex == 4 || stateIndex == 5) {
			g.setClip(0, 0, Scene.screenWidth,
					FixedPoint.roundToInt(target.position[1]));
		}

		int[] position = getPosition();
		if (sprite != null) {
			// State 1 animates freely, while the other states show the frame that onUpdate chose
			// as state.
			if (stateIndex == 1) {
				sprite.tick();
			} else {
				sprite.setFrame(state);
			}
			int frameFlags = mirrored ? 1 : 0;
			sprite.drawFrame(g, FixedPoint.roundToInt(position[0]),
					FixedPoint.roundToInt(position[1]), frameFlags);
		}

		if (bonusSprite != null) {
			bonusSprite.tick();
			bonusSprite.draw(g, FixedPoint.roundToInt(position[0]),
					FixedPoint.roundToInt(target.position[1]));
		}

		int[] iconPos = IntVectors.toScreen(getFramePosition(state));

		if (isBlocked()) {
			if (stateIndex == 4) {
				g.setColor(0x550000);
				g.fillRect(FixedPoint.roundToInt(position[0]) - 2,
						FixedPoint.roundToInt(position[1]), 4,
						10 + FixedPoint.roundToInt(offset));
			}

			// The tier indexes the cursor frame; for example, frame 13 with value 4 reads row 1,
			// column 4, giving tier 3.
			int frame = lookupFrame(getCurrentFrame(), value);
			cursorSprite.setFrame(frame);
			cursorSprite.draw(g, iconPos[0], iconPos[1]);

			int currentFrame = getCurrentFrame();
			if (currentFrame < SLOT_COUNT) {
				frameSprites[currentFrame].setFrame(frame);
				frameSprites[currentFrame].draw(g, iconPos[0], iconPos[1]);
			} else {
				int i = currentFrame - 10;
				if (ScoreRanges.isLowScore(i)) {
					if (i < 5) {
						iconSprites[i].draw(g, iconPos[0], iconPos[1]);
					} else {
						finishSprite.draw(g, iconPos[0], iconPos[1]);
					}
				} else if (ScoreRanges.isMidScore(i)) {
					int prizeType = ScoreRanges.getPrizeType(i);
					frameSprites[prizeType].setFrame(frame);
					frameSprites[prizeType].draw(g, iconPos[0], iconPos[1]);
				}
			}
		} else {
			// Tiers 0..5 map to marker 2, 2, 1, 1, 0, 0. onHit resets markerFrame to 0, and the
			// marker then plays once until it reaches the frame count.
			int marker = (5 - lookupFrame(getCurrentFrame(), value)) / 2;
			if (markerFrame != markerSprites[marker].getFrameCount()) {
				markerSprites[(5 - lookupFrame(getCurrentFrame(), value)) / 2]
						.setFrame(markerFrame);
				markerSprites[(5 - lookupFrame(getCurrentFrame(), value)) / 2]
						.draw(g, iconPos[0], iconPos[1]);
				markerFrame++;
			}
		}
	}

	public boolean collidesWith(Walker walker) {
		if (canRemove()) {
			return false;
		}
		// Reports a hit when the squared distance to the walker is below the square of the
		// threshold plus half the walker's width.
		int[] gamePos = getFramePosition(state);
		int[] walkerPos = walker.getPosition();
		int dist = getThreshold(value);
		int halfWidth = walker.width / 2;
		return (IntVectors.lengthSquared(gamePos[0] - walkerPos[0], gamePos[1]
				- walkerPos[1]) < FixedPoint.square(dist + halfWidth));
	}

	public void onHit() {
		resetState();
		markerFrame = 0;
		if (stateIndex == 6) {
			int i = getCurrentFrame() - 10;
			if (i == 16) {
				Stage.instance.spawnSpecial(this,
						3, false);
			}
		} else if (stateIndex == 0) {

			Stage.instance.triggerTimer();
			Stage.instance.spawnSpecial(this, 2,
					false);

		} else if (stateIndex == 2) {

			Stage.instance.stopEffects();

		} else if ((stateIndex == 4) && target.typeId == 10) {

			bonusSprite.setFrame(0);

		}
		spawnAtCurrent();
	}

	public void onCollide() {
		// State 2 ignores collisions and reacts only when onHit is called directly.
		if (stateIndex != 2) {
			onHit();
		}
	}

	public void activateFlag() {
		up = true;
	}

	public void deactivate() {
		if (stateIndex == 4) {
			extended = false;
		}
	}

	private void resetState() {
		up = false;
		releaseTarget();
	}

	public boolean isBlocked() {
		return up ? true : false;
	}

	public boolean canRemove() {
		return !up;
	}

	private boolean isSpecial() {
		return stateIndex == 3 || stateIndex == 2;
	}

	public int[] getPosition() {
		if (stateIndex == 4 || stateIndex == 5
				|| stateIndex == 1 || isSpecial()) {
			// States 2 and 3 use partX horizontally, and in every listed state -offset is added to
			// the target's y.
			int[] pos = IntVectors
					.create(isSpecial() ? partX : target.getPartPosition(
							partIndex)[0], -offset);
			return IntVectors.combine(target.position, pos);
		}
		return super.getPosition();
	}

	private static byte lookupFrame(int frame, int value) {
		// Frames 10 and up pick a table row: 10, 11, 12 and 26 use row 2, 13 and 14 use row 1, and
		// 18 and 27 use row 4, while other frames keep their number.
		if (ScoreRanges.isHighScore(frame)) {
			switch (frame - 10) {
			case 0:
			case 1:
			case 2:
			case 16:
				frame = 2;
				break;

			case 3:
			case 4:
				frame = 1;
				break;

			case 8:
			case 17:
				frame = 4;
				break;
			}
		}
		return tierTable[frame][value];
	}

	private static int getThreshold(int index) {
		return FixedPoint.fromInt(thresholds[index]);
	}

	public static void loadSprites() {
		cursorSprite = CarnivalStage.instance.createSprite(16);
		frameSprites = new Animation[SLOT_COUNT];
		int[] spriteIds = { 17, 19, 20, 21, 18 };
		for (int i = 0; i < frameSprites.length; i++) {
			frameSprites[i] = CarnivalStage.instance.createSprite(spriteIds[i]);
		}
		markerSprites = new Animation[3];
		for (int i = 0; i < markerSprites.length; i++) {
			markerSprites[i] = CarnivalStage.instance.createSprite(i + 22);
		}
		iconSprites = new Animation[5];
		spriteIds = new int[] { 31, 30, 29, 27, 28 };
		for (int i = 0; i < iconSprites.length; i++) {
			iconSprites[i] = CarnivalStage.instance.createSprite(spriteIds[i]);
		}
		finishSprite = CarnivalStage.instance.createSprite(35);
	}

	public static void releaseSprites() {
		cursorSprite = null;
		frameSprites = null;
		markerSprites = null;
		iconSprites = null;
		finishSprite = null;
	}
}
