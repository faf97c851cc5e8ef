/*
 * Builds one Actor per part, each with a type picked at random from the group's sprite-id list,
 * and drives them every frame: cycle sometimes activates parts and draw layers them. draw paints
 * base disks under the group sprite and stacked children over it; for typeId 10 the parts
 * themselves are painted after the sprite instead.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Container target whose parts are Actors. lane decides stacking in Actor and whether cycle
 * activates anything.
 */
public final class Group extends Target {
    public Group(int typeId, int lane) {
        super(typeId);
        this.index = lane;
        this.inactive = true;
        this.sprite = CarnivalStage.instance.createSprite(this.getSpriteIds()[0]);
        if (this.getPartCount() > 0) {
            this.parts = new Actor[this.getPartCount()];

            for(int i = 0; i < this.parts.length; ++i) {
                byte[] flags = this.getSpriteIds();
                // Entry 0 of the id list is the group's own sprite; the part type comes from a
                // later entry minus 100.
                int childType = flags[1 + StreamUtil.randomInt(0, flags.length - 1)] - 100;
                this.parts[i] = this.createPart(childType, i);
            }
        }

    }

    public final void cycle() {
        // Lane 5 groups never self-activate. Other active parts not at stateIndex 5 are activated
        // whenever randomInt returns 0.
        if (this.parts != null && this.index != 5) {
            for(int i = 0; i < this.parts.length; ++i) {
                if (this.parts[i].stateIndex != 5 && this.parts[i].active && StreamUtil.randomInt(0, this.getDelay()) == 0) {
                    this.parts[i].activateFlag();
                }
            }

        }
    }

    public final void draw(Graphics graphics) {
        Actor actor;
        if (this.parts != null && this.typeId != 10) {
            for(int i = 0; i < this.parts.length; ++i) {
                if ((actor = (Actor)this.parts[i]) != null) {
                    actor.paint(graphics);
                }
            }
        }

        if (this.sprite != null) {
            this.sprite.draw(graphics, FixedPoint.roundToInt(this.position[0]), FixedPoint.roundToInt(this.position[1]));
        }

        if (this.parts != null) {
            for(int i = 0; i < this.parts.length; ++i) {
                actor = (Actor)this.parts[i];
                // For every typeId but 10 this second pass paints the stacked children, skipping
                // parts that have none.
                if (this.typeId != 10) {
                    actor = actor.child;
                }

                if (actor != null) {
                    actor.paint(graphics);
                }
            }
        }

    }

    public final int getFrames() {
        return this.getPartCount();
    }

    public final int getStatus() {
        return 0;
    }

    public final int getPropId() {
        return -1;
    }
}
