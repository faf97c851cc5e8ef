import javax.microedition.lcdui.Graphics;

public final class SlidingItem extends TargetTrack {
   public SlidingItem(int type) {
      super(type);
   }

   /**
    * The part type selects the layout. Type 0 uses the first short as the count when it is positive,
    * type 2 builds 8 parts, type 4 builds 3, and type 3 builds none. Types 2 to 4 also clear
    * inactive.
    */
   public final void init() {
      super.init();
      if (this.getPartType() == 0) {
         if (this.getShortData()[0] > 0) {
            this.createParts(0, this.getShortData()[0]);
         }
      } else if (this.getPartType() == 2) {
         this.createParts(this.getPartType(), 8);
         this.inactive = false;
      } else if (this.getPartType() == 3) {
         this.inactive = false;
      } else if (this.getPartType() == 4) {
         this.createParts(4, 3);
         this.inactive = false;
      }

   }

   public final void updateParts() {
      super.updateParts();
   }

   public final int getMaxTargets() {
      return 1;
   }

   public final void draw(Graphics g) {
      this.drawSprite(g);
      this.drawParts(g);
   }
}
