/*
 * Runs a pop-up figure on a target part through states 0 (down), 1 (rising), 2 (up and hittable),
 * 3 (hit reaction), 4 (lowering) and 5 (knocked over). Types 3 and 4 are airborne: instead of
 * rising through shadow and leg animations, they slide along jumpOffset, vertically for type 3 and
 * horizontally for type 4. A hit decrements hitsLeft and plays the wing and tail animation; at
 * zero, onCollide sends the figure over, and on return to state 0 some types change to another
 * type.
 */
import javax.microedition.lcdui.Graphics;

public final class Hopper extends GameObject
{

	public Hopper(Target target, int stateIndex, int partIndex)
	{
		super(target, stateIndex, partIndex);
		bodySprite = CarnivalStage.instance.createSprite(target.getSpriteIds()[partIndex]);
	}

	public final void setStateIndex(int stateIndex)
	{
		super.setStateIndex(stateIndex);
		// Changing the type also picks a new item via findStartFrame.
		setItemIndex(findStartFrame());
	}

	public final void onItemChange()
	{
		// Each item has six frame bytes: 0 leg, 1 main, 4 wing and 5 tail, while 2 and 3 are the
		// hit and knock-over sprites that setState loads.
		legSprite = loadSprite(0);
		sprite = loadSprite(1);
		wingSprite = loadSprite(4);
		wingSprite.stopLooping(false);
		tailSprite = loadSprite(5);
		tailSprite.stopLooping(false);
	}

	public final void onReset()
	{
		// Type 0 takes 2 hits for item 2, 3 for item 3 and 1 otherwise; every other type takes 1.
		hitsLeft = (stateIndex == 0) ? ((itemIndex == 2) ? 2 : ((itemIndex == 3) ? 3 : 1)) : 1;
		// Figures on the right half of the screen are mirrored; airborne figures start at their
		// jump limit.
		mirrored = IntVectors.toScreen(getPosition())[0] > Scene.width / 2;
		offsetX = 0;
		offsetY = 0;
		sprite = loadSprite(1);
		jumpOffset = isAirborne() ? getJumpLimit(stateIndex) : 0;
	}

	private void setState(int state)
	{
		this.state = state;
		switch (this.state)
		{
		case 5:
			sprite = loadSprite(3);
			if (stateIndex == 2 || isSpecial() || stateIndex == 4)
			{
				sprite.stopLooping(false);
			}
			break;
		case 2:
			sprite = loadSprite(2);
			sprite.stopLooping(false);
			if (showsDamage() && itemIndex == 2)
			{
				// Damage shows as frame count - hitsLeft; e.g. 3 frames with 2 hits left shows
				// frame 1.
				sprite.setFrame(sprite.getFrameCount() - hitsLeft);
			}
			break;
		case STATE_INACTIVE:
			finished = false;
			releaseTarget();
			// With no hits left, a damage-showing item 2 becomes type 2, and a type 2 reverts to
			// type 0.
			if (hitsLeft == 0)
			{
				if (showsDamage() && itemIndex == 2)
				{
					setStateIndex(2);
				}
				else if (stateIndex == 2)
				{
					setStateIndex(0);
				}
			}
			break;
		case STATE_ACTIVATING:
			break;
		case 4:
			finished = false;
			// Ground figures lower from the last frame of the main sprite, which the update then
			// ticks back.
			if (!isAirborne())
			{
				sprite = loadSprite(1);
				sprite.setFrame(sprite.getFrameCount() - 1);
			}
			break;
		case 3:
			if (stateIndex == 1)
			{
				sprite = CarnivalStage.instance.createSprite(8);
			}
			wingSprite.setFrame(0);
			tailSprite.setFrame(0);
			break;
		}
	}

	public final void onUpdate()
	{
		switch (state)
		{
		case 5:
			if (isAirborne())
			{
				if (stateIndex == 3)
				{
					// Type 3 drops back to its limit at twice JUMP_SPEED, then goes down.
					jumpOffset -= Hopper.JUMP_SPEED << 1;
					sprite.tick();
					if (jumpOffset <= getJumpLimit(stateIndex))
					{
						jumpOffset = getJumpLimit(stateIndex);
						setState(0);
					}
				}
				else if (stateIndex == 4)
				{
					if (sprite.isFinished())
					{
						setState(4);
					}
					else
					{
						sprite.tick();
					}
				}
			}
			else if (isSpecial())
			{
				sprite.tick();
				if (sprite.isFinished())
				{
					Stage.instance.stopEffects();
					setState(4);
				}
			}
			else if (offsetY < FixedPoint.fromInt(-Scene.height + 40))
			{
				setState(4);
			}
			else
			{
				if (showsDamage())
				{
					// Damage types play to frame 5, then alternate between frames 5 and 6 while
					// drifting by drift each frame.
					if (sprite.getFrameIndex() < 5)
					{
						sprite.tick();
					}
					else
					{
						offsetY += drift;
						sprite.setFrame(sprite.getFrameIndex() == 6 ? 5 : 6);
					}
				}
				else if (stateIndex == 2)
				{
					// drift is negative, so a type 2 rises; from frame 4 it also slides left when
					// mirrored and right otherwise, showing frame 5 once past half the screen
					// height.
					offsetY += drift;
					if (sprite.getFrameIndex() >= 4)
					{
						offsetX += mirrored ? drift : -drift;
						sprite.setFrame(Math.abs(FixedPoint.roundToInt(offsetY)) < Scene.height / 2 ? 4 : 5);
					}
					else
					{
						sprite.tick();
					}
				}
			}
			break;
		case 2:
			if (showsDamage())
			{
				sprite.setFrame(sprite.getFrameCount() - hitsLeft);
			}
			else if (stateIndex == 1)
			{
				if (sprite.isFinished())
				{
					// Occasionally play an idle animation
					if (StreamUtil.randomInt(0, 20) == 5)
					{
						if (StreamUtil.randomInt(0, 3) == 0)
						{
							int[] frameIndices = new int[]{5, 49, 51, 53};
							int frameIndex = frameIndices[itemIndex];
							sprite = CarnivalStage.instance.createSprite(frameIndex);
						}
						else
						{
							sprite = loadSprite(2);
						}
						sprite.stopLooping(false);
					}
				}
				else
				{
					sprite.tick();
				}
			}
			else if (isSpecial())
			{
				sprite.setFrame(sprite.getFrameCount() - hitsLeft);
			}
			break;
		case 3:
			wingSprite.tick();
			tailSprite.tick();
			if (wingSprite.isFinished())
			{
				if (hitsLeft == 0)
				{
					// Setting state directly keeps the hit sprite and lets onCollide, which needs
					// state 2, send the figure down.
					state = 2;
					onCollide();
				}
				else
				{
					setState(2);
				}
			}
			break;
		case 1:
			if (isAirborne())
			{
				// Airborne types slide from the jump limit back to 0 by JUMP_SPEED per frame.
				jumpOffset += Hopper.JUMP_SPEED;
				if (jumpOffset >= 0)
				{
					jumpOffset = 0;
					setState(2);
				}
			}
			else
			{
				// Ground types first run the shadow to its last frame, then the leg and main
				// sprites together until the leg ends.
				if (shadowSprite.getFrameIndex() == shadowSprite.getFrameCount() - 1)
				{
					legSprite.tick();
					sprite.tick();
					if (legSprite.getFrameIndex() == legSprite.getFrameCount() - 1)
					{
						setState(2);
					}
				}
				else
				{
					shadowSprite.tick();
				}
			}
			break;
		case 4:
			releaseTarget();
			if (isAirborne())
			{
				jumpOffset -= Hopper.JUMP_SPEED;
				if (jumpOffset <= getJumpLimit(stateIndex))
				{
					jumpOffset = getJumpLimit(stateIndex);
					setState(0);
				}
			}
			else if (legSprite.getFrameIndex() != 0)
			{
				// Lowering reverses the rise: legs and main sprite tick back to 0, then the shadow
				// does.
				legSprite.tickBack();
				sprite.tickBack();
			}
			else
			{
				shadowSprite.tickBack();
				if (shadowSprite.getFrameIndex() == 0)
				{
					setState(0);
				}
			}
			break;
		case STATE_INACTIVE:
			break;
		}
		tickTimer();
	}

	public final void paint(Graphics g)
	{
		int[] pos = getPosition();
		int x = FixedPoint.roundToInt(pos[0]);
		int y = FixedPoint.roundToInt(pos[1]);
		int spriteX = x + FixedPoint.roundToInt(offsetX);
		int spriteY = y + FixedPoint.roundToInt(offsetY);
		if (state == 5 || state == 3 || isAirborne())
		{
			MainCanvas.resetClip(g);
		}
		else
		{
			// Outside the falling, hit and airborne states, the clip is a 60-pixel column ending
			// 15 below the base, which cuts off anything drawn lower.
			g.setClip(x - 30, 0, 60, y + 15);
		}
		if (!isAirborne())
		{
			idleSprite.draw(g, x, y);
			legSprite.draw(g, x, y);
		}
		if (state == 3)
		{
			wingSprite.draw(g, x, y);
		}
		sprite.drawFrame(g, spriteX, spriteY, stateIndex == 2 && !mirrored ? 1 : 0);
		if (!isAirborne())
		{
			shadowSprite.draw(g, x, y);
			bodySprite.draw(g, x, y);
		}
		if (state == 3)
		{
			tailSprite.draw(g, x, y);
		}
	}

	public final void activateFlag()
	{
		if (state == 0)
		{
			setState(1);
		}
	}

	public final void deactivate()
	{
		if (state == 2)
		{
			setState(4);
		}
	}

	public final boolean isBlocked()
	{
		if (state == 2)
		{
			return true;
		}
		return false;
	}

	public final boolean canRemove()
	{
		if (state == 0)
		{
			return true;
		}
		return false;
	}

	public final boolean collidesWith(Walker walker)
	{
		if (!isBlocked())
		{
			return false;
		}
		int[] pos = getPosition();
		// The test point is raised by getSpriteSize()[3] and must lie strictly inside the walker's
		// box centred on its position; a point on the edge misses.
		pos = IntVectors.create(pos[0], pos[1] - getSpriteSize()[3]);
		int[] walkerPos = walker.getPosition();
		int left = walkerPos[0] - walker.width / 2;
		int top = walkerPos[1] - walker.height / 2;
		if (pos[0] > left && pos[0] < left + walker.width && pos[1] > top && pos[1] < top + walker.height)
		{
			return true;
		}
		return false;
	}

	public final int[] getPosition()
	{
		int[] pos = super.getPosition();

		if (stateIndex == 3)
		{
			// jumpOffset shifts type 3 vertically and type 4 horizontally, with the direction set
			// by mirrored.
			pos[1] += jumpOffset;
		}
		else if (stateIndex == 4)
		{
			pos[0] += mirrored ? -jumpOffset : jumpOffset;
		}
		return pos;
	}

	public final void onHit()
	{
		// When hitsLeft reaches 0 finished is set, and the state 3 update then calls onCollide.
		hitsLeft--;
		setState(3);
		if (hitsLeft == 0)
		{
			finished = true;
		}
	}

	public final void onCollide()
	{
		if (state == 2)
		{
			if (stateIndex == 1)
			{
				setState(4);
			}
			else
			{
				setState(5);
			}
			// Clearing hitsLeft lets state 0 switch the type as the figure goes down.
			hitsLeft = 0;
			spawnAtCurrent();
		}
	}

	private boolean showsDamage()
	{
		// Type 0 splits on frame 16: that frame is the special variant, and any other frame shows
		// damage.
		if (stateIndex == 0 && getCurrentFrame() != 16)
		{
			return true;
		}
		return false;
	}

	private boolean isSpecial()
	{
		if (stateIndex == 0 && getCurrentFrame() == 16)
		{
			return true;
		}
		return false;
	}

	private boolean isAirborne()
	{
		if (stateIndex != 3 && stateIndex != 4)
		{
			return false;
		}
		return true;
	}

	private static int getJumpLimit(int stateIndex)
	{
		if (stateIndex == 3)
		{
			// Type 3 rises from -80, while type 4 and any other type use -40.
			return FixedPoint.fromInt(-80);
		}
		return FixedPoint.fromInt(-40);
	}

	private Animation loadSprite(int index)
	{
		int frameIndex = getFrameBytes()[itemIndex * 6 + index];
		return CarnivalStage.instance.createSprite(frameIndex);
	}

	private static final int STATE_INACTIVE = 0;
	private static final int STATE_ACTIVATING = 1;

	private static final int JUMP_SPEED = MainCanvas.identity(FixedPoint.fromInt(2));

	private int state;
	private int drift = MainCanvas.identity(FixedPoint.fromInt(-10));

	private int offsetX;
	private int offsetY;
	private int jumpOffset;

	private Animation idleSprite = CarnivalStage.instance.createSprite(1);
	private Animation shadowSprite = CarnivalStage.instance.createSprite(0);
	private Animation bodySprite;
	private Animation legSprite;
	private Animation wingSprite;
	private Animation tailSprite;

	public boolean finished;
	private int hitsLeft;

}
