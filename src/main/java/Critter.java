/*
 * Drives one critter, whose behaviour is picked by stateIndex, through states 0 (hidden, no
 * sprite), 1 (appearing), 2 (active) and 3 (hit). A critter may own child critters that share its
 * target and are updated, painted and collision-tested through the parent. While active, it cycles
 * through timed phases: it claims a numbered slot on PlayScreen, keeps it while on screen, then
 * releases it and waits. collidesWith must run before onHit each frame, because onHit acts only on
 * the hit flag that collidesWith leaves. Once every critter of a root group has been hit, the root
 * hides and may spawn a special.
 */
import javax.microedition.lcdui.Graphics;

public final class Critter extends GameObject
{

	/**
	 * Types 7 and 5 carry a base sprite drawn at the target position; the type 5 one plays once
	 * instead of looping.
	 */
	public Critter(Target target, int stateIndex, int partIndex)
	{
		super(target, stateIndex, partIndex);
		if (stateIndex == 7)
		{
			baseSprite = CarnivalStage.instance.createSprite(16);
		}
		else if (stateIndex == 5)
		{
			baseSprite = CarnivalStage.instance.createSprite(7);
			baseSprite.stopLooping(false);
		}
	}

	/**
	 * Builds a child that shares the parent's target; childIndex fills the partIndex slot, but
	 * getPosition uses the parent's partIndex instead.
	 */
	private Critter(Critter parent, int stateIndex, int childIndex)
	{
		super(parent.target, stateIndex, childIndex);
		this.parent = parent;
	}

	public final void onInit()
	{
		if (stateIndex == 2)
		{
			// Type 2 starts at a random x inside a 10-pixel margin and up to half a screen above
			// the top, so it falls into view.
			offset[0] = FixedPoint.fromInt(StreamUtil.randomInt(10, Scene.width - 10));
			offset[1] = -FixedPoint.fromInt(20 + StreamUtil.randomInt(0, Scene.height / 2));
		}
		if (stateIndex == 2 || stateIndex == 8)
		{
			// Fall speed is one unit divided by a random integer from randomInt(1, 3), so a larger
			// roll means a slower fall.
			velocity[1] = MainCanvas.identity(FixedPoint.fromInt(1) / StreamUtil.randomInt(1, 3));
		}
		else if (stateIndex == 6)
		{
			velocity[0] = MainCanvas.identity(FixedPoint.fromInt(1));
		}
		if (stateIndex == 0 || stateIndex == 4)
		{
			// Enter from a random screen edge
			switch (StreamUtil.randomInt(0, 4))
			{
			case 0:
				// Case 0 is the top edge, 1 the left, 2 the bottom and 3 the right; each starts 20
				// units off screen, with the other coordinate spread to 20 past both ends.
				offset[0] = FixedPoint.fromInt(StreamUtil.randomInt(0, Scene.width + 40) - 20);
				offset[1] = FixedPoint.fromInt(-20);
				break;
			case 1:
				offset[0] = FixedPoint.fromInt(-20);
				offset[1] = FixedPoint.fromInt(StreamUtil.randomInt(0, Scene.height + 40) - 20);
				break;
			case 2:
				offset[0] = FixedPoint.fromInt(StreamUtil.randomInt(0, Scene.width + 40) - 20);
				offset[1] = FixedPoint.fromInt(Scene.height + 20);
				break;
			case 3:
				offset[0] = FixedPoint.fromInt(Scene.width + 20);
				offset[1] = FixedPoint.fromInt(StreamUtil.randomInt(0, Scene.height + 40) - 20);
				break;
			}

			velocity[0] = MainCanvas.identity(FixedPoint.fromInt(1) / 2);
			velocity[1] = MainCanvas.identity(FixedPoint.fromInt(1) / 2);

			// Each axis is flipped so the critter heads toward the centre; e.g. with width 240, a
			// start at x = 260 lies right of 120, so vx becomes negative.
			if (offset[0] > FixedPoint.fromInt(Scene.width / 2))
			{
				velocity[0] = -velocity[0];
			}
			if (offset[1] > FixedPoint.fromInt(Scene.height / 2))
			{
				velocity[1] = -velocity[1];
			}
		}
		if (stateIndex == 7)
		{
			// Type 7 spawns as many type 8 children as the first short of the target data and
			// rings them at radius 25; with zero or fewer it has no children.
			if (target.getShortData()[0] > 0)
			{
				spawnChildren(target.getShortData()[0], 8);
				scatterChildren(25);
				return;
			}
		}
		else if (stateIndex == 5)
		{
			spawnChildren(1, 6);
			children[0].setState(0);
		}
		else if (stateIndex == 0 && itemIndex == 2)
		{
			// Type 0 with item 2 carries three hidden type 1 children that onHit later scatters.
			spawnChildren(3, 1);
			for (int i = 0; i < children.length; i++)
			{
				children[i].setState(0);
			}
		}
	}

	public final void onReset()
	{
		// Rerunning onInit re-randomises the placement and replaces any children with fresh ones.
		onInit();
	}

	private void spawnChildren(int count, int stateIndex)
	{
		children = new Critter[count];
		for (int i = 0; i < children.length; i++)
		{
			children[i] = new Critter(this, stateIndex, i);
			children[i].onInit();
		}
	}

	private void scatterChildren(int distance)
	{
		// Each child starts at (distance, 0) and is rotated by a fixed angle step, a random base
		// count plus i * step times, where step = 12 / count; e.g. 4 children give step 3, so
		// child 2 gets base + 6 rotations. With more than 12 children step is 0 and they all share
		// one angle.
		int angle = StreamUtil.randomInt(1, 3);
		int step = 12 / children.length;
		for (int i = 0; i < children.length; i++)
		{
			int[] childOffset = children[i].offset;
			childOffset[0] = FixedPoint.fromInt(distance);
			childOffset[1] = 0;
			for (int j = 0; j < angle + i * step; j++)
			{
				IntVectors.rotate(childOffset, 3547, 2048);
			}
		}
	}

	private void setState(int state)
	{
		this.state = state;
		switch (this.state)
		{
		case 0:
			sprite = null;
			break;
		case 1:
			// Entering state 1 brings the children of a type 7 group in with it.
			if (stateIndex == 7 && children != null)
			{
				for (int i = 0; i < children.length; i++)
				{
					children[i].setState(1);
				}
			}
			// Types 0 and 1 skip the appear animation and go straight to state 2.
			if (stateIndex == 0 || stateIndex == 1)
			{
				setState(2);
				return;
			}
			sprite = loadSprite(0);
			sprite.setFrame(0);
			sprite.stopLooping(false);
			break;
		case 2:
			sprite = loadSprite(1);
			// A random start frame keeps active critters from animating in step; phase 0 starts
			// the slot cycle.
			sprite.setFrame(StreamUtil.randomInt(0, sprite.getFrameCount()));
			setPhase(0);
			break;
		case 3:
			// Releases the target, plays the hit sprite once, and for type 9 swaps the base
			// sprite.
			releaseTarget();
			sprite = loadSprite(2);
			sprite.setFrame(0);
			sprite.stopLooping(false);
			if (stateIndex == 9)
			{
				baseSprite = CarnivalStage.instance.createSprite(19);
			}
			break;
		}
	}

	public final void onUpdate()
	{
		switch (state)
		{
		case 1:
			if (sprite.isFinished())
			{
				setState(2);
			}
			else
			{
				sprite.tick();
			}
			break;
		case 2:
			switch (phase)
			{
			case 0:
				// When its timer has run out the critter rests in phase 2; otherwise it tries each
				// slot once, starting at a random index and wrapping round.
				if (phaseTimer == 0)
				{
					setPhase(2);
				}
				else
				{
					// Take the first free slot, starting at a random one
					PlayScreen screen = PlayScreen.instance;
					int start = StreamUtil.randomInt(0, screen.slots.length);
					for (int i = 0; i < screen.slots.length; i++)
					{
						int index = (start + i) % screen.slots.length;
						if (screen.isSlotEmpty(index))
						{
							screen.slots[index] = this;
							// slots[index] is this critter, so this sets its own slot, which the
							// check below reads.
							screen.slots[index].slot = index;
							break;
						}
					}
					if (slot != -1)
					{
						setPhase(1);
					}
				}
				break;
			case 1:
				// The critter keeps its slot while the timer runs and its origin stays on screen;
				// leaving the screen or timing out frees the slot.
				if (phaseTimer != 0)
				{
					int[] screenPos = IntVectors.toScreen(getOrigin());
					if (screenPos[0] >= 0 && screenPos[0] <= Scene.width && screenPos[1] >= 0 && screenPos[1] <= Scene.height)
					{
						break;
					}
				}
				releaseSlot();
				setPhase(2);
				break;
			case 2:
				if (phaseTimer == 0)
				{
					setPhase(0);
				}
				break;
			}
			// This runs after any phase change, so a fresh timer loses one tick in its first
			// frame.
			phaseTimer--;

			if (MainCanvas.frameCount % 2 == 0 && (stateIndex == 0 || stateIndex == 1))
			{
				sprite.tick();
			}

			if (stateIndex == 6)
			{
				// Type 6 climbs one unit per frame until its origin reaches y = -20, bouncing
				// between the side edges.
				if (getOrigin()[1] > FixedPoint.fromInt(-20))
				{
					offset[0] += velocity[0];
					offset[1] += MainCanvas.identity(FixedPoint.fromInt(-1));
					if (getOrigin()[0] > FixedPoint.fromInt(Scene.width) || getOrigin()[0] < 0)
					{
						velocity[0] = -velocity[0];
					}
				}
			}
			else if (stateIndex == 2 || stateIndex == 8 && parent.state == 3)
			{
				offset[1] += velocity[1];
				if (stateIndex == 8 && getOrigin()[1] > FixedPoint.fromInt(Scene.height + 30))
				{
					setState(3);
				}
				if (MainCanvas.frameCount % 2 == 0)
				{
					sprite.tick();
				}
			}
			// Types 0, 1 and 4 move by absolute offsets and reflect off a band 20 units outside
			// each edge.
			if (stateIndex == 0 || stateIndex == 1 || stateIndex == 4)
			{
				offset[0] += velocity[0];
				offset[1] += velocity[1];
				if (offset[0] < FixedPoint.fromInt(-20) || offset[0] > FixedPoint.fromInt(Scene.width + 20))
				{
					velocity[0] = -velocity[0];
				}
				if (offset[1] < FixedPoint.fromInt(-20) || offset[1] > FixedPoint.fromInt(Scene.height + 20))
				{
					velocity[1] = -velocity[1];
				}
			}
			break;
		case 3:
			sprite.tick();
			if (stateIndex == 5)
			{
				baseSprite.tick();
			}
			else if (stateIndex == 9)
			{
				// Type 9 pushes the whole target down 8 units a frame until it is 20 below the
				// screen.
				if (target.position[1] < FixedPoint.fromInt(Scene.height + 20))
				{
					target.position[1] += MainCanvas.identity(FixedPoint.fromInt(8));
				}
			}
			else if (parent == null)
			{
				// Wait until this critter and all its children have been hit
				boolean hasEnemy = state != 3;
				// hasEnemy starts false here because state is 3; any child not yet in state 3
				// keeps the root waiting.
				if (children != null)
				{
					for (int i = 0; i < children.length; i++)
					{
						if (children[i].state == 3)
						{
							continue;
						}
						hasEnemy = true;
						break;
					}
				}
				if (!hasEnemy)
				{
					// Hiding the root makes canRemove true; type 3 spawns its special only when
					// the target has nothing alive left, and types 2, 3 and 4 switch off.
					setState(0);
					if (stateIndex == 7)
					{
						Stage.instance.spawnSpecial(this, 4, false);
					}
					if (stateIndex == 0 && itemIndex == 2)
					{
						Stage.instance.spawnSpecial(this, 3, true);
					}
					if (stateIndex == 4)
					{
						active = false;
					}
					if (stateIndex == 3)
					{
						active = false;
						if (target.countAlive() == 0)
						{
							Stage.instance.spawnSpecial(this, 2, true);
						}
					}
					if (stateIndex == 2)
					{
						active = false;
					}
				}
			}
			break;
		}
		// Children update after the parent, so they see the parent's state from this frame.
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
			{
				children[i].onUpdate();
			}
		}
	}

	public final void paint(Graphics g)
	{
		MainCanvas.resetClip(g);
		if (baseSprite != null)
		{
			// The base sprite is drawn even while the critter is hidden; the critter sprite flips
			// when it moves left and shows its slot number 8 pixels above.
			int[] pos = IntVectors.toScreen(getPosition());
			baseSprite.draw(g, pos[0], pos[1]);
		}
		if (state != 0)
		{
			int[] pos = IntVectors.toScreen(getOrigin());
			sprite.drawFrame(g, pos[0], pos[1], velocity[0] < 0 ? 1 : 0);
			if (slot != -1)
			{
				BitmapFont font = MenuScreen.getFont(3);
				String text = String.valueOf(slot);
				font.drawAligned(g, text, pos[0] - font.getStringWidth(text) / 2, pos[1] - 8);
			}
		}
		MainCanvas.resetClip(g);
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
			{
				children[i].paint(g);
			}
		}
	}

	public final int[] getPosition()
	{
		if (parent != null)
		{
			// A child's position is the target part chosen by its parent's partIndex.
			return IntVectors.combine(target.position, target.getPartPosition(parent.partIndex));
		}
		return super.getPosition();
	}

	public final int[] getOrigin()
	{
		// Free-moving types 0, 1 and 4 keep an absolute offset; every other type is offset from
		// getPosition.
		if (stateIndex == 0 || stateIndex == 1 || stateIndex == 4)
		{
			return offset;
		}
		return IntVectors.combine(getPosition(), offset);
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
		setState(0);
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
		// hit is cleared on each call, so onHit acts only if this call found an overlap.
		hit = false;
		boolean result = false;
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
			{
				// result accumulates, so once one child has collided, every later child also gets
				// onHit, which returns early unless that child's own hit is set.
				if (result |= children[i].collidesWith(walker))
				{
					children[i].onHit();
				}
			}
		}
		if (isBlocked())
		{
			hit = CarnivalStage.intersects(walker.getBounds(), getBounds());
			result |= hit;
		}
		return result;
	}

	public final void onHit()
	{
		// hit is set by collidesWith, which must run first.
		if (!hit)
		{
			return;
		}
		setState(3);
		releaseSlot();

		if (stateIndex == 5)
		{
			for (int i = 0; i < children.length; i++)
			{
				children[i].activate();
			}
		}
		else if (stateIndex == 7 && children != null)
		{
			// Push each child 10 units further out from the centre
			for (int i = 0; i < children.length; i++)
			{
				int[] childOffset = children[i].offset;
				// Each offset is scaled by (len + 10) / len; e.g. a child at (25, 0) moves to (35,
				// 0).
				int length = IntVectors.lengthSquared(childOffset[0], childOffset[1]);
				int scaledLength = FixedPoint.sqrt(length);
				childOffset[0] = FixedPoint.div(FixedPoint.mul(childOffset[0], scaledLength + FixedPoint.fromInt(10)), scaledLength);
				childOffset[1] = FixedPoint.div(FixedPoint.mul(childOffset[1], scaledLength + FixedPoint.fromInt(10)), scaledLength);
			}
		}
		else if (stateIndex == 9)
		{
			target.inactive = false;
		}
		else if (stateIndex == 0 && itemIndex == 2)
		{
			// The children scatter at radius 5 and get velocity offset / 5, about one unit a frame
			// outward. Adding the parent's offset starts these absolute-origin children where the
			// parent was hit.
			scatterChildren(5);
			for (int i = 0; i < children.length; i++)
			{
				children[i].velocity[0] = children[i].offset[0] / 5;
				children[i].velocity[1] = children[i].offset[1] / 5;
				IntVectors.combineInPlace(children[i].offset, offset);
				children[i].activateFlag();
			}
		}
		spawnAtCurrent();
	}

	private Animation loadSprite(int index)
	{
		int frameIndex;
		// Each item has three frame bytes: 0 appear, 1 active, 2 hit; type 9 uses sprite 18 for
		// the first two.
		if (stateIndex == 9 && index != 2)
		{
			frameIndex = 18;
		}
		else
		{
			frameIndex = getFrameBytes()[itemIndex * 3 + index];
		}
		return CarnivalStage.instance.createSprite(frameIndex);
	}

	private void setPhase(int phase)
	{
		this.phase = phase;
		// The timer is random, between the rounded pair stored for this phase.
		phaseTimer = StreamUtil.randomInt(FixedPoint.roundToInt(getFrameData(this.phase)[0]), FixedPoint.roundToInt(getFrameData(this.phase)[1]));
	}

	private void releaseSlot()
	{
		if (slot != -1)
		{
			PlayScreen.instance.slots[slot] = null;
			slot = -1;
		}
	}

	private int state;

	private int[] offset = new int[2];
	private int[] velocity = new int[2];
	private Critter parent;
	private Critter[] children;
	private Animation baseSprite;
	private boolean hit;
	/**
	 * Index into PlayScreen.slots, or -1 while no slot is held.
	 */
	int slot = -1;

	private int phase;
	private int phaseTimer;

}
