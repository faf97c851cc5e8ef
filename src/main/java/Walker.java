/*
 * Moves an object along a fixed list of fixed-point points, one index step per advance, with a
 * sprite chosen by type. While walking, the sprite frame follows the share of the path already
 * covered. Past the end it is drawn at the final point, where types 0 and 1 play their sprite out
 * and then hide. Its collision box is a per-level width and height centred on the final point;
 * getBounds returns it and cheat mode outlines it.
 */
import javax.microedition.lcdui.Graphics;

public final class Walker {
   int type;
   boolean visible = true;
   boolean done;
   private int[] position = new int[2];
   private int[] center = new int[2];
   Animation sprite;
   public int width;
   public int height;
   private int[][] path;
   int pathLength = 0;
   int index = 0;
   private int speed = 1;

   /**
    * Takes its first and last points from the arguments and sets speed in path points per advance:
    * 10 for types 0 and 1, 1 for types 2 to 4. Any other type leaves sprite null.
    */
   private Walker(int type, int[] start, int[] end) {
      IntVectors.set(this.position, start);
      IntVectors.set(this.center, end);
      this.type = type;
      switch(type) {
      case 0:
         this.sprite = CarnivalStage.instance.createSprite(28);
         this.sprite.stopLooping(false);
         this.speed = 10;
         break;
      case 1:
         this.sprite = CarnivalStage.instance.createSprite(18);
         this.sprite.stopLooping(false);
         this.speed = 10;
         break;
      case 2:
         this.sprite = CarnivalStage.instance.createSprite(0);
         this.speed = 1;
         break;
      case 3:
         this.sprite = CarnivalStage.instance.createSprite(38);
         this.speed = 1;
         break;
      case 4:
         this.sprite = CarnivalStage.instance.createSprite(9);
         this.speed = 1;
      }

      // The hit box size is kept in fixed point, like the path points.
      this.width = FixedPoint.fromInt(getWidth());
      this.height = FixedPoint.fromInt(getHeight());
   }

   public Walker(int type, int[][] points, int count) {
      // count must be at least 1 and no more than points.length; the path ends come from points[0]
      // and points[count - 1].
      this(type, points[0], points[count - 1]);
      this.path = new int[count][2];

      for (int i = 0; i < count; ++i) {
         IntVectors.set(this.path[this.pathLength], points[i]);
         ++this.pathLength;
      }

      this.pathLength = count;
   }

   /**
    * Hit box width per level. Levels outside 0 to 4 give 0, and getHeight does the same for
    * height.
    */
   public static int getWidth() {
      int width = 0;
      switch(CarnivalStage.level) {
      case 0:
         width = 10;
         break;
      case 1:
         width = 40;
         break;
      case 2:
      case 3:
      case 4:
         width = 10;
      }

      return width;
   }

   public static int getHeight() {
      int height = 0;
      switch(CarnivalStage.level) {
      case 0:
         height = 20;
         break;
      case 1:
         height = 30;
         break;
      case 2:
      case 3:
      case 4:
         height = 10;
      }

      return height;
   }

   public final void advance() {
      int previous = this.index;
      this.index += this.speed;
      // clamp to the last point, or step past it once the last point was reached
      if (this.index > this.pathLength - 1) {
         // Example: pathLength 25 and speed 10 move index through 0, 10 and 20, then to the
         // clamped 24, then to 25, which isAtEnd reports. After that it stays at 25.
         this.index = previous < this.pathLength - 1 ? this.pathLength - 1 : this.pathLength;
      }

      int frame;
      switch(this.type) {
      case 0:
         if (!this.isAtEnd()) {
            // The frame is the index scaled to the frame count. Example: 8 frames, pathLength 25
            // and index 20 give frame 6.
            if ((frame = this.index * this.sprite.getFrameCount() / this.pathLength) < this.sprite.getFrameCount()) {
               this.sprite.setFrame(frame);
            }

            return;
         }

         // Past the end, types 0 and 1 tick through the rest of the sprite and hide once it
         // finishes.
         this.sprite.tick();
         if (this.sprite.isFinished()) {
            this.visible = false;
            return;
         }
         break;
      case 1:
         if (!this.isAtEnd()) {
            if ((frame = this.index * this.sprite.getFrameCount() / this.pathLength) < this.sprite.getFrameCount()) {
               this.sprite.setFrame(frame);
            }

            return;
         }

         this.sprite.tick();
         if (this.sprite.isFinished()) {
            this.visible = false;
            return;
         }
         break;
      case 2:
         if (!this.isAtEnd()) {
            if ((frame = this.index * this.sprite.getFrameCount() / this.pathLength) < this.sprite.getFrameCount()) {
               this.sprite.setFrame(frame);
            }

            return;
         }
         break;
      case 3:
         if (!this.isAtEnd() && (frame = this.index * this.sprite.getFrameCount() / this.pathLength) < this.sprite.getFrameCount()) {
            this.sprite.setFrame(frame);
         }
         break;
      case 4:
         if (!this.isAtEnd()) {
            if ((frame = this.index * this.sprite.getFrameCount() / this.pathLength) < this.sprite.getFrameCount()) {
               this.sprite.setFrame(frame);
            }

            return;
         }
      }

   }

   public final void paint(Graphics g) {
      MainCanvas.resetClip(g);
      if (this.visible) {
         // While walking, the sprite is drawn at the current path point; at the end it is drawn at
         // center, the last point.
         int[] point = !this.isAtEnd() ? this.path[this.index] : this.center;
         this.sprite.draw(g, FixedPoint.roundToInt(point[0]), FixedPoint.roundToInt(point[1]));
      }

      if (MainCanvas.cheatMode) {
         g.setColor(16711680);
         g.setStrokeStyle(1);
         // Outlines the hit box as an ellipse around center, converting the fixed-point box to
         // pixels.
         g.drawArc(FixedPoint.roundToInt(this.center[0] - this.width / 2), FixedPoint.roundToInt(this.center[1] - this.height / 2), FixedPoint.roundToInt(this.width), FixedPoint.roundToInt(this.height), 0, 360);
         g.setStrokeStyle(0);
      }

   }

   public final int[] getPosition() {
      // Returns the walker's own array, not a copy.
      return this.center;
   }

   public final int[] getBounds() {
      // Returns {left, top, width, height} in fixed point, centred on center, as a new array each
      // call.
      int left = this.center[0] - this.width / 2;
      int top = this.center[1] - this.height / 2;
      return new int[]{left, top, this.width, this.height};
   }

   private boolean isAtEnd() {
      return this.index >= this.pathLength;
   }

   public final void markDone(boolean flag) {
      this.done = true;
   }
}
