/*
 * Scrolls targets right to left along lanes 0 to 4 and keeps one floating target in lane 5. That
 * target eases toward position, which jumps to a random point every 60 frames while scrolling is
 * on. start must run before update, render or hit, since it builds the lane vectors that
 * clearLanes and dispose null. Each lane's height, speed, spawn gap and shapes come from the level
 * data device of the same index, and hit counts shots and hits while checking lane 5 first.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ShootingGallery extends Scene {

  private boolean scrolling;
  /**
   * Fixed-point point that the lane 5 target eases toward.
   */
  private int[] position;
  private Vector[] lanes;
  private int[] laneColors;
  private int spawnCounter;
  /**
   * Fixed-point offset added to the y of lanes 0 to 4. It starts at the screen height and is moved
   * toward 0 in steps of 10 px per update, so the lanes slide up into place.
   */
  private int baseY;
  public static ShootingGallery instance;

  public ShootingGallery() {
    scrolling = false;
    position = IntVectors.create(FixedPoint.fromInt(0), FixedPoint.fromInt(0));
    spawnCounter = 0;
    baseY = FixedPoint.fromInt(Scene.height);
    lanes = new Vector[6];
    // Five colours, one band per lane 0 to 4; lane 5 gets no band.
    laneColors = (new int[] { 11391743, 7888437, 9533262, 12031845, 11391743 });
    instance = this;
    Actor.loadImages();
  }

  public final void start() {
    super.start();
    for (int i = 0; i < lanes.length; i++) {
      lanes[i] = new Vector();
    }

    // deactivate parks position 150 px above the screen, so the floating target starts out of
    // view.
    deactivate();
    Target _target;
    IntVectors.set((_target = new Group(14, 5)).position, position[0], position[1]);
    _target.createParts(9, 1);
    lanes[5].addElement(_target);
    spawnCounter = 0;
    baseY = FixedPoint.fromInt(Scene.height);
  }

  public final void clearLanes() {
    if (lanes != null) {
      for (int i = 0; i < lanes.length; i++) {
        lanes[i] = null;
      }

    }
  }

  public final void dispose() {
    clearLanes();
    Actor.unloadImages();
    instance = null;
  }

  public final boolean keepsBackground() {
    return true;
  }

  public final void update() {
    baseY = MenuScreen.approachClamped(baseY, 0, FixedPoint.fromInt(10));
    if (MainCanvas.isKeyMask(8192)) {
      activate();
      MainCanvas.clearKeys();
    }
    if (scrolling && (MainCanvas.frameCount % 60) == 0) {
      position[0] = FixedPoint.fromInt(StreamUtil.randomInt(0, Scene.width));
      position[1] = FixedPoint.fromInt(StreamUtil.randomInt(0, Scene.height));
    }
    for (int i = 0; i < lanes.length; i++) {
      // Lane 5 holds the floating target that follows the current position.
      if (i != 5) {
        if (lanes[i].size() == 0) {
          // An empty lane gets its first target two thirds across, 160 px on a 240 px screen.
          // Otherwise a new target enters at the right edge once the last target's right side is
          // at least frameIndices[0] px left of it.
          spawnTarget(i, randomShape(i), (Scene.width << 1) / 3);
        } else {
          Target last = getTarget(i, lanes[i].size() - 1);
          int right = last.position[0] + last.getSize();
          if (right <= FixedPoint.fromInt(Scene.width - Scene.data().getDevice(i).frameIndices[0])) {
            spawnTarget(i, randomShape(i), Scene.width);
          }
        }
      }
      for (int j = 0; j < lanes[i].size(); j++) {
        Target target = (Target) lanes[i].elementAt(j);
        if (i == 5) {
          target.position[0] = MenuScreen.approachSmooth(target.position[0], position[0]);
          target.position[1] = MenuScreen.approachSmooth(target.position[1], position[1]);
        } else {
          // Lane targets move left by weight / frameDelay each update and sit at their lane height
          // plus baseY.
          target.position[0] -= Scene.data().getDevice(i).weight / MainCanvas.frameDelay;
          target.position[1] = FixedPoint.fromInt(laneHeight(i)) + baseY;
        }
        target.updateParts();
      }

      if (i != 5) {
        for (int j = 0; j < lanes[i].size(); j++) {
          Target target = (Target) lanes[i].elementAt(j);
          // At most one target fully past the left edge is removed per lane each update, and its
          // parts release their targets first.
          if (target.position[0] + target.getSize() < 0) {
            lanes[i].removeElement(target);
            if (target.parts != null) {
              for (int k = 0; k < target.parts.length; k++) {
                target.parts[k].releaseTarget();
                target.parts[k] = null;
              }

              target.parts = null;
            }
            break;
          }
        }

      }
    }

  }

  public final void render(Graphics g) {
    for (int i = 0; i < lanes.length; i++) {
      if (i != 5) {
        MainCanvas.resetClip(g);
        // Each band runs from the previous lane's height (0 for lane 0) to this lane's height,
        // without baseY.
        int top = i != 0 ? laneHeight(i - 1) : 0;
        g.setColor(laneColors[i]);
        g.fillRect(0, top, Scene.width, laneHeight(i) - top);
      }
      for (int k = 0; k < lanes[i].size(); k++) {
        ((Target) lanes[i].elementAt(k)).draw(g);
      }

    }

  }

  private Target getTarget(int i, int j) {
    return (Target) lanes[i].elementAt(j);
  }

  public final void hit(Walker shot) {
    shots++;
    if (lanes != null) {
      // Lanes are checked from 5 down, so the floating target takes a shot first, and the first
      // target hit ends both the shot and the search.
      for (int i = lanes.length - 1; i >= 0; i--) {
        for (int j = 0; j < lanes[i].size(); j++) {
          if (getTarget(i, j).hitTest(shot)) {
            shot.markDone(true);
            hits++;
            return;
          }
        }

      }

    }
  }

  private void spawnTarget(int i, int j, int k) {
    Target _target;
    (_target = new Group(j, i)).position[0] = FixedPoint.fromInt(k);
    _target.position[1] = FixedPoint.fromInt(laneHeight(i));
    lanes[i].addElement(_target);
  }

  public final void activate() {
    scrolling = true;
    IntVectors.set(position, FixedPoint.fromInt(Scene.width / 2), FixedPoint.fromInt(Scene.height / 2));
  }

  public final void deactivate() {
    scrolling = false;
    IntVectors.set(position, FixedPoint.fromInt(Scene.width / 2), FixedPoint.fromInt(-150));
  }

  private int laneHeight(int i) {
    return FixedPoint.roundToInt(Scene.data().getDevice(i).origin[1]);
  }

  private int randomShape(int i) {
    short indices[] = Scene.data().getDevice(i).frameIndices;
    // Entry 0 is the spawn gap used in update, so shapes come from the entries after it.
    return indices[1 + StreamUtil.randomInt(0, indices.length - 1)];
  }
}
