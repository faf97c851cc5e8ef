/*
 * Drives a target part through a hidden, opening, open and closing cycle kept in carriageState,
 * playing its sprite backwards to open and forwards to close. activateFlag starts opening,
 * onUpdate steps the sprite and moves from state to state, and deactivate, also reached through
 * onHit, starts closing and releases the target. Only an open carriage blocks walkers. Parts with
 * stateIndex 1 report the target cleared to the current Scene when closing finishes, and those
 * with stateIndex 8 report it as soon as closing starts.
 */
import javax.microedition.lcdui.Graphics;

public final class Carriage extends GameObject {
   private int carriageState;

   public Carriage(Target target, int stateIndex, int partIndex) {
      super(target, stateIndex, partIndex);
      // stateIndex 0 parts start opening at once, from frame 0.
      if (stateIndex == 0) {
         this.activate();
         this.sprite.setFrame(0);
      }
   }

   public final void activate() {
      // Parts with stateIndex 7 stop activating once their TargetTrack has three or more hits.
      if (this.stateIndex != 7 || ((TargetTrack)this.target).hits < 3) {
         super.activate();
      }
   }

   public final void onItemChange() {
      // The new sprite is left on its last frame, the pose closing ends on; opening plays it back
      // toward frame 0.
      this.sprite = CarnivalStage.instance.createSprite(this.getFrameBytes()[this.itemIndex]);
      this.sprite.stopLooping(false);
      this.sprite.setFrame(this.sprite.getFrameCount() - 1);
   }

   public final void onReset() {
      if (this.sprite != null) {
         this.sprite.setFrame(this.sprite.getFrameCount() - 1);
      }
   }

   public final void onUpdate() {
      if (this.sprite != null) {
         if (this.stateIndex == 2) {
            System.out.println(new StringBuffer().append("carriage state: ").append(this.carriageState).toString());
         }

         // 0 = hidden, 1 = opening, 2 = open, 4 = closing
         switch(this.carriageState) {
         case 0:
         default:
            return;
         case 1:
            // Opening is complete only when the backward run has finished and rests on the first
            // frame.
            if (this.sprite.isFinished() && this.sprite.isFirstFrame()) {
               this.carriageState = 2;
               return;
            }

            this.sprite.tickBack();
            return;
         case 2:
            this.tickTimer();
            return;
         case 4:
            // Closing ends on the last frame; stateIndex 1 parts then report the clear and return,
            // while others leave the switch.
            if (this.sprite.isFinished() && this.sprite.isLastFrame()) {
               this.carriageState = 0;
               if (this.stateIndex == 1) {
                  Scene.current.onTargetCleared(this.target.getSpawnType());
                  this.target.inactive = false;
                  return;
               }
               break;
            }

            this.sprite.tick();
         }

      }
   }

   public final void paint(Graphics g) {
      // stateIndex 0 parts are drawn even while hidden; all others only while not hidden.
      if (!this.canRemove() || this.stateIndex == 0) {
         int[] screen = IntVectors.toScreen(this.getPosition());
         if (this.sprite != null) {
            this.sprite.draw(g, screen[0], screen[1]);
         }
      }

   }

   public final boolean collidesWith(Walker walker) {
      // Only an open carriage can collide; the walker's bounds are then tested against this part's
      // bounds.
      return !this.isBlocked() ? false : CarnivalStage.intersects(walker.getBounds(), this.getBounds());
   }

   public final void onHit() {
      this.deactivate();
      this.spawnAtCurrent();
   }

   public final int[] createOffset() {
      // Example: sprite size {4, 6, 20, 10} gives the offset (14, 11).
      int left = this.getSpriteSize()[0];
      left += this.getSpriteSize()[2] / 2;
      int top = this.getSpriteSize()[1];
      return IntVectors.create(left, top + this.getSpriteSize()[3] / 2);
   }

   public final void activateFlag() {
      // Calls while opening or open are ignored, but a closing carriage can be reopened.
      if (this.carriageState == 0 || this.carriageState == 4) {
         this.carriageState = 1;
      }

   }

   public final void deactivate() {
      // Only an opening or open carriage starts closing, so a second call in a row does nothing.
      if (this.carriageState == 2 || this.carriageState == 1) {
         this.carriageState = 4;
         this.releaseTarget();
         if (this.stateIndex == 8) {
            Scene.current.onTargetCleared(this.target.getSpawnType());
            this.target.inactive = false;
         }
      }

   }

   public final boolean isBlocked() {
      return this.carriageState == 2;
   }

   public final boolean canRemove() {
      return this.carriageState == 0;
   }
}
