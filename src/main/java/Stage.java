/*
 * Builds and draws the backdrop for the current CarnivalStage.level and fills targets with that
 * level's target class, one per device in the level data. The constructor picks the sprites and
 * background, and loadEntities creates and initialises the targets and their parts. update and
 * paint run each frame and, on level 1, move a scrolling sprite and randomly placed bubbles. The
 * remaining entry points walk the targets' parts to spawn, stop, query or restart them, and
 * dispose drops the references.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-level backdrop and target holder. The constructor publishes itself in instance and dispose
 * clears it, so instance holds only the latest Stage.
 */
public final class Stage extends Scene {
   private Image background;
   private Animation scroller;
   private short[] scrollOffset;
   private Animation[] bubbles;
   private short[][] bubblePositions;
   public static Stage instance = null;

   public Stage() {
      instance = this;
      // Level 2 loads nothing, since paint only fills it with a colour; level 3 falls through to
      // the empty default.
      switch(CarnivalStage.level) {
      case 0:
         this.sprite = CarnivalStage.instance.createSprite(27);
         this.loadBackground("/et_bg_bar.png");
         return;
      case 1:
         this.sprite = CarnivalStage.instance.createSprite(35);
         this.loadBackground("/rt_bg_bar.png");
         // update restarts a bubble only after its animation reports finished, then places it at a
         // new random spot.
         this.bubbles = new Animation[5];

         for (int i = 0; i < this.bubbles.length; ++i) {
            this.bubbles[i] = CarnivalStage.instance.createSprite(55);
            this.bubbles[i].stopLooping(false);
         }

         this.bubblePositions = new short[5][2];
         this.scroller = CarnivalStage.instance.createSprite(54);
         this.scrollOffset = new short[2];
         return;
      case 2:
         return;
      case 3:
         this.sprite = CarnivalStage.instance.createSprite(2);
         ScrollingTarget.loadSprites();
      default:
      }
   }

   public final void dispose() {
      this.sprite = null;
      this.background = null;
      this.bubbles = null;
      this.clearLanes();
      // Called on every level, not only level 3, where the constructor loaded these sprites.
      ScrollingTarget.releaseSprites();
      instance = null;
   }

   public final void loadEntities() {
      super.loadEntities();
      GameData data;
      // One target for each device entry at the current level index.
      this.targets = new Target[(data = Scene.data()).devices[data.levelIndex].length];

      for (int i = 0; i < this.targets.length; ++i) {
         byte type = Scene.data().getDevice(i).type;
         Target target = null;
         // the target class depends on the current level
         switch(CarnivalStage.level) {
         case 0:
            target = new TimedEvent(type);
            break;
         case 1:
            target = new Target(type);
            break;
         case 2:
            target = new SlidingItem(type);
            break;
         case 3:
            target = new SpecialStage(type);
         default:
         }

         this.targets[i] = target;
         this.targets[i].index = i;
         this.targets[i].init();
         Target current;
         int partType;
         // Parts are built only when the part type is not -1 and there is at least one frame.
         if ((partType = (current = this.targets[i]).getPartType()) != -1 && current.getFrames() > 0) {
            current.createParts(partType, current.getFrames());
         }
      }

   }

   public final void clearLanes() {
      if (this.targets != null) {
         for (int i = 0; i < this.targets.length; ++i) {
            this.targets[i] = null;
         }

         this.targets = null;
      }
   }

   public final void update() {
      super.update();
      switch(CarnivalStage.level) {
      case 0:
      default:
         break;
      case 1:
         // Once the scroller passes the bottom it restarts at the top with a random x between
         // minus half and the full screen width; otherwise each frame it moves left and down by
         // MainCanvas.identity(4).
         if (this.scrollOffset[1] > screenHeight) {
            this.scrollOffset[0] = (short)StreamUtil.randomInt(-screenWidth / 2, screenWidth);
            this.scrollOffset[1] = 0;
         } else {
            this.scrollOffset[0] -= MainCanvas.identity(4);
            this.scrollOffset[1] += MainCanvas.identity(4);
         }

         for (int i = 0; i < this.bubbles.length; ++i) {
            if (this.bubbles[i].isFinished()) {
               // A value below 1000 out of 0 to 10000 gives roughly a one-in-ten chance per frame
               // to restart an idle bubble somewhere within the background's height.
               if (StreamUtil.randomInt(0, 10000) < 1000) {
                  this.bubblePositions[i][0] = (short)StreamUtil.randomInt(0, screenWidth);
                  this.bubblePositions[i][1] = (short)StreamUtil.randomInt(0, this.background.getHeight());
                  this.bubbles[i].setFrame(0);
               }
            } else {
               this.bubbles[i].tick();
            }
         }
      }

   }

   private void loadBackground(String path) {
      Image tile = MainCanvas.loadImage(path);
      this.background = Image.createImage(screenWidth, tile.getHeight());
      // The extra tile covers the leftover width. Example: a 50-pixel tile on a 176-wide screen
      // gives count 4, and the image clips the last tile.
      int count = screenWidth / tile.getWidth() + 1;

      // repeat the tile horizontally across the screen width
      for (int i = 0; i < count; ++i) {
         // Anchor 20 is Graphics.TOP | Graphics.LEFT.
         this.background.getGraphics().drawImage(tile, i * tile.getWidth(), 0, 20);
      }
   }

   public final void paint(Graphics g) {
      switch(CarnivalStage.level) {
      case 0:
         g.drawImage(this.background, 0, 0, 20);
         super.paint(g);
         return;
      case 1:
         g.drawImage(this.background, 0, 0, 20);
         this.scroller.draw(g, this.scrollOffset[0], this.scrollOffset[1]);

         for (int i = 0; i < this.bubbles.length; ++i) {
            if (!this.bubbles[i].isFinished()) {
               // Bubbles at even x pass 0 as the last drawFrame argument and those at odd x pass
               // 1.
               this.bubbles[i].drawFrame(g, this.bubblePositions[i][0], this.bubblePositions[i][1], this.bubblePositions[i][0] % 2 == 0 ? 0 : 1);
            }
         }

         super.paint(g);
         return;
      case 2:
         // Levels 2 and 3 fill the screen with a solid colour instead of an image; level 2 also
         // skips super.paint.
         g.setColor(2472433);
         g.fillRect(0, 0, screenWidth, screenHeight);
         return;
      case 3:
         g.setColor(10979147);
         g.fillRect(0, 0, screenWidth, screenHeight);
         super.paint(g);
      }

   }

   public final void stopEffects() {
      if (this.targets != null) {
         for (int i = 0; i < this.targets.length; ++i) {
            if (this.targets[i] != null) {
               Target target;
               if ((target = this.targets[i]).parts != null) {
                  for (int j = 0; j < target.parts.length; ++j) {
                     // Only parts that report isBlocked are sent onCollide.
                     if (target.parts[j] != null && target.parts[j].isBlocked()) {
                        target.parts[j].onCollide();
                     }
                  }
               }
            }
         }

      }
   }

   public final boolean hasActiveSpecial() {
      // Only level 1 is checked. Each part there is cast to Hopper, and a finished flag on any of
      // them makes the result true.
      if (CarnivalStage.level == 1) {
         if (this.targets == null) {
            return false;
         }

         for (int i = 0; i < this.targets.length; ++i) {
            if (this.targets[i] != null) {
               GameObject[] parts;
               if ((parts = this.targets[i].parts) != null) {
                  for (int j = 0; j < parts.length; ++j) {
                     if (((Hopper)parts[j]).finished) {
                        return true;
                     }
                  }
               }
            }
         }
      }

      return false;
   }

   /**
    * Activates idle, removable parts of the targets whose first part has the given stateIndex.
    * With spawnAll false, only the first such part is activated. Requires loadEntities to have
    * run, and every target with parts needs a non-null first part. On level 3 the part takes its
    * x from the source's position on its own target.
    */
   public final void spawnSpecial(GameObject source, int stateIndex, boolean spawnAll) {
      for (int i = 0; i < this.targets.length; ++i) {
         if (this.targets[i].parts != null && this.targets[i].parts[0].stateIndex == stateIndex) {
            GameObject[] parts;
            if ((parts = this.targets[i].parts) != null) {
               for (int j = 0; j < parts.length; ++j) {
                  // Only parts that are inactive and report canRemove are reused.
                  if (!parts[j].active && parts[j].canRemove()) {
                     System.out.println("spawn special");
                     if (CarnivalStage.level == 3) {
                        ((ScrollingTarget)parts[j]).partX = source.target.getPartPosition(source.partIndex)[0];
                     }

                     parts[j].activate();
                     if (!spawnAll) {
                        return;
                     }
                  }
               }
            }
         }
      }

   }

   public final void triggerTimer() {
      for (int i = 0; i < this.targets.length; ++i) {
         // Restarts the first type 13 target whose sprite has finished; running sprites are left
         // alone, and at most one target is restarted.
         if (this.targets[i].typeId == 13 && this.targets[i].sprite.isFinished()) {
            this.targets[i].sprite.setFrame(0);
            return;
         }
      }

   }
}
