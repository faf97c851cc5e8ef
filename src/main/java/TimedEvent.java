/**
 * Extends TargetTrack with behaviour chosen by part type, using the first of its sprite ids for
 * its own sprite. Part type 0 shows whether the target is inactive. Part type 10 bounces between
 * the top and bottom of the screen. Part type 7 retires parts past three quarters of the screen
 * width and clears the whole target after five hits.
 */
public final class TimedEvent extends TargetTrack {
   public TimedEvent(int type) {
      super(type);
   }

   public final void init() {
      super.init();
      this.sprite = CarnivalStage.instance.createSprite(this.getSpriteIds()[0]);
   }

   public final void updateParts() {
      super.updateParts();
      if (this.getPartType() == 0) {
         // Part type 0 targets show frame 0 while inactive and frame 1 otherwise.
         this.sprite.setFrame(this.inactive ? 0 : 1);
      }
   }

   public final void moveAlongTrack() {
      super.moveAlongTrack();
      if (this.getPartType() == 10) {
         // reverse the drift when leaving the vertical range
         if (this.phase > FixedPoint.fromInt(Scene.screenHeight) || this.phase < 0) {
            this.drift = -this.drift;
         }

         this.cycle();
      }

      if (this.getPartType() == 7) {
         for (int i = 0; i < this.parts.length; ++i) {
            // Example: on a 240-wide screen the cut-off is the fixed-point value of 180 pixels.
            if (this.parts[i].getPosition()[0] > FixedPoint.fromInt(Scene.screenWidth) * 3 / 4) {
               this.parts[i].deactivate();
            }
         }

         if (this.hits >= 5) {
            Target target = this;
            if (this.parts != null) {
               for (int i = 0; i < target.parts.length; ++i) {
                  if (target.parts[i] != null) {
                     target.parts[i].deactivate();
                  }
               }
            }

            // Parts are closed, counters reset and the spawn type reported before inactive is
            // cleared.
            this.resetCounters();
            Target.getScene().onTargetCleared(this.getSpawnType());
            this.inactive = false;
         }
      }

   }
}
