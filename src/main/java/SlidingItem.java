import javax.microedition.lcdui.Graphics;

public final class SlidingItem extends TargetTrack {
   public SlidingItem(int type) {
      super(type);
   }

   /**
    * Cost selects the part layout. Cost 0 uses the first short as the count when it is positive,
    * cost 2 builds 8 parts, cost 4 builds 3, and cost 3 builds none. Costs 2 to 4 also clear
    * inactive.
    */
   public final void init() {
      super.init();
      if (this.getCost() == 0) {
         if (this.getShortData()[0] > 0) {
            this.createParts(0, this.getShortData()[0]);
         }
      } else if (this.getCost() == 2) {
         this.createParts(this.getCost(), 8);
         this.inactive = false;
      } else if (this.getCost() == 3) {
         this.inactive = false;
      } else if (this.getCost() == 4) {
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
