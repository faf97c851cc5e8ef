/*
 * Steers the player's sprite toward one of ten slots chosen with digit keys, then calls fire()
 * once it has nearly stopped. applyInput selects a slot. While stage action 7 is active it jumps
 * straight there; otherwise it stores a heading that repeated presses of the same digit add to
 * velocity. tick moves the sprite, and with a slot selected and no key down it locks input until
 * both velocity components fall to a quarter unit or less.
 */
import javax.microedition.lcdui.Canvas;

public final class PlayScreen extends PlayerSprite {

	public static PlayScreen instance;	
	private boolean dragging;
	private int heading[] = new int[2];
	/**
	 * Holds -1 when no slot is selected, otherwise 0 to 9, matching the digit pressed.
	 */
	private int selectedIndex = -1;
	Critter[] slots = new Critter[10];

	public PlayScreen(Scene display) 
	{
		super(display);
		instance = this;
	}
	
	public final void loadAnimation()
	{
		anim = CarnivalStage.instance.createSprite(20);
	}


	public final void reset()
	{
		super.reset();
		IntVectors.set(heading, 0, 0);
		// Slots are emptied here, so a digit does nothing until the slot is filled again.
		for (int i = 0; i < slots.length; i++)
			this.slots[i] = null;
		
		selectedIndex = -1;
		dragging = false;
	}

	public final void tick()
	{
		moveAndClamp();
		// Once dragging is set, applyInput ignores digit keys until the fire step clears it.
		if( selectedIndex != -1 && MainCanvas.lastKey == 0 ) {
			dragging = true;
			if( FixedPoint.abs(velocity[0]) <= (FixedPoint.fromInt(1) / 4)
					&& FixedPoint.abs(velocity[1]) <= (FixedPoint.fromInt(1) / 4) ) {
				fire();
				selectedIndex = -1;
				dragging = false;
				IntVectors.set(heading, 0, 0);
			}
		}
	}

	// digit keys select a slot and steer towards it.
	public final void applyInput()
	{
		boolean accelerating = false;
		int slot;
		// Canvas key codes for 0 to 9 are consecutive, so subtracting KEY_NUM0 gives slot indices
		// 0 to 9, which fits the ten-element slots array.
		if(!dragging && MainCanvas.lastKey != 0 && MainCanvas.lastKey >= Canvas.KEY_NUM0 && MainCanvas.lastKey <= Canvas.KEY_NUM9)
			if( (slot = MainCanvas.lastKey - Canvas.KEY_NUM0) == selectedIndex ) {
				IntVectors.combineInPlace(velocity, heading);
				accelerating = true;
			} else if(!isSlotEmpty(slot)) {
				selectedIndex = slot;
				int slotPos[] = this.slots[selectedIndex].getOrigin();
				if(CarnivalStage.instance.isActionActive(7)) {
					IntVectors.set(target, slotPos);
					IntVectors.set(velocity, 0, 0);
				} else {
					// head towards the slot's position
					IntVectors.set(heading, slotPos[0] - target[0], slotPos[1] - target[1]);
					// Each component is divided by the vector's magnitude, which turns the offset
					// into a fixed-point direction.
					int length = IntVectors.magnitude(heading);
					heading[0] = FixedPoint.div(FixedPoint.mul(heading[0], FixedPoint.fromInt(1)), length);
					heading[1] = FixedPoint.div(FixedPoint.mul(heading[1], FixedPoint.fromInt(1)), length);
				}
			}
		if(!accelerating) {
			// Without acceleration, velocity shrinks to four fifths per call, for example 100, 80,
			// 64. The integer division rounds toward zero.
			velocity[0] = (velocity[0] << 2) / 5;
			velocity[1] = (velocity[1] << 2) / 5;
		}
	}

	public final boolean isSlotEmpty(int slot) {
		if( this.slots[slot] == null )
			return true;		
		return false;
	}

}
