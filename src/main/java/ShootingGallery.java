import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lanes 0-4 scroll targets from right to left. Lane 5 holds one floating target that eases toward
 * position.
 */
public final class ShootingGallery extends Scene {

  private boolean scrolling;
  private int[] position;
  private Vector[] lanes;
  private int[] laneColors;
  private int spawnCounter;
  private int baseY;
  public static ShootingGallery instance;

  public ShootingGallery() {
    scrolling = false;
    position = IntVectors.create(FixedPoint.fromInt(0), FixedPoint.fromInt(0));
    spawnCounter = 0;
    // In fixed point, baseY starts a screen height down and moves 10 px per update toward 0, so
    // the lanes slide up into place.
    baseY = FixedPoint.fromInt(Scene.height);
    lanes = new Vector[6];
    // Only lanes 0-4 are filled with a color; lane 5 has no strip.
    laneColors = (new int[] { 11391743, 7888437, 9533262, 12031845, 11391743 });
    instance = this;
    Actor.loadImages();
  }

  public final void start() {
    super.start();
    for (int i = 0; i < lanes.length; i++) {
      lanes[i] = new Vector();
    }

    deactivate();
    Target _target;
    // The floating target starts at the parked position set by deactivate.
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
    // While active, the floating target picks a new random spot every 60 frames.
    if (scrolling && (MainCanvas.frameCount % 60) == 0) {
      position[0] = FixedPoint.fromInt(StreamUtil.randomInt(0, Scene.width));
      position[1] = FixedPoint.fromInt(StreamUtil.randomInt(0, Scene.height));
    }
    for (int i = 0; i < lanes.length; i++) {
      int j = i;
      ShootingGallery _shootinggallery = this;
      // Lane 5 holds the floating target that follows the current position.
      if (j != 5) {
        // An empty lane starts at two thirds of the width. Otherwise a new target enters at the
        // right edge once the last one's right end has cleared width minus the lane's gap,
        // frameIndices[0]. For example, with width 240 and gap 40 that is at or before 200.
        if (lanes[j].size() == 0) {
          _shootinggallery.spawnTarget(j, _shootinggallery.randomShape(j), (Scene.width << 1) / 3);
        } else {
          Target _target;
          int k = ( _target = _shootinggallery.getTarget(j, _shootinggallery.lanes[j].size() - 1)).position[0] + _target.getSize();
          int l = Scene.width;
          int i1 = j;
          ShootingGallery _shootinggallery1 = _shootinggallery;
          if (k <= FixedPoint.fromInt(l - Scene.data().getDevice(i1).frameIndices[0])) {
            _shootinggallery.spawnTarget(j, _shootinggallery.randomShape(j), Scene.width);
          }
        }
      }
      for (int j1 = 0; j1 < lanes[i].size(); j1++) {
        Target _target1 = (Target) lanes[i].elementAt(j1);
        int k1 = i;
        Target _target2 = _target1;
        ShootingGallery _shootinggallery2 = this;
        if (k1 == 5) {
          _target2.position[0] = MenuScreen.approachSmooth(_target2.position[0], _shootinggallery2.position[0]);
          _target2.position[1] = MenuScreen.approachSmooth(_target2.position[1], _shootinggallery2.position[1]);
        } else {
          int[] i2;
          (i2 = _target2.position)[0] = i2[0] - (Scene.data().getDevice(k1).weight / MainCanvas.frameDelay);
          _target2.position[1] = FixedPoint.fromInt(_shootinggallery2.laneHeight(k1)) + _shootinggallery2.baseY;
        }
        _target1.updateParts();
      }

      int l1 = i;
      ShootingGallery _shootinggallery3 = this;
      if (l1 != 5) {
        for (int j2 = 0; j2 < _shootinggallery3.lanes[l1].size(); j2++) {
          Target _target3 = (Target) _shootinggallery3.lanes[l1].elementAt(j2);
          Target _target4 = _target3;
          // At most one off-screen target is removed per lane per update, and its parts are
          // released first.
          if (_target3.position[0] + _target3.getSize() < 0) {
            _shootinggallery3.lanes[l1].removeElement(_target4);
            Target _target7;
            if ((_target7 = (Group) _target4).parts != null) {
              for (int k3 = 0; k3 < _target7.parts.length; k3++) {
                _target7.parts[k3].releaseTarget();
                _target7.parts[k3] = null;
              }

              _target7.parts = null;
            }
            break;
          }
        }

      }
    }

  }

  public final void render(Graphics _graphics) {
    for (int i = 0; i < lanes.length; i++) {
      if (i != 5) {
        int j = i;
        Graphics _graphics1 = _graphics;
        ShootingGallery _shootinggallery = this;
        MainCanvas.resetClip(_graphics1);
        // Each strip runs from the previous lane's height down to its own, and lane 0 starts at
        // the top.
        int l = j != 0 ? _shootinggallery.laneHeight(j - 1) : 0;
        _graphics1.setColor(_shootinggallery.laneColors[j]);
        _graphics1.fillRect(0, l, Scene.width, _shootinggallery.laneHeight(j) - l);
      }
      for (int k = 0; k < lanes[i].size(); k++) {
        Target _target;
        (_target = (Target) lanes[i].elementAt(k)).draw(_graphics);
      }

    }

  }

  private Target getTarget(int i, int j) {
    return (Target) lanes[i].elementAt(j);
  }

  public final void hit(Walker shot) {
    ShootingGallery _shootinggallery;
    shots++;
    if ((_shootinggallery = this).lanes != null) {
      // Lanes are scanned from 5 down, so the floating target is tested first. One shot can hit at
      // most one target.
      for (int i = _shootinggallery.lanes.length - 1; i >= 0; i--) {
        for (int j = 0; j < _shootinggallery.lanes[i].size(); j++) {
          Target _target;
          if ((_target = _shootinggallery.getTarget(i, j)).hitTest(shot)) {
            shot.markDone(true);
            _shootinggallery.hits++;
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
    // -150 parks the floating target above the screen.
    IntVectors.set(position, FixedPoint.fromInt(Scene.width / 2), FixedPoint.fromInt(-150));
  }

  private int laneHeight(int i) {
    return FixedPoint.roundToInt(Scene.data().getDevice(i).origin[1]);
  }

  private int randomShape(int i) {
    // Entry 0 is the lane's spawn gap and is never chosen as a shape.
    short indices[] = Scene.data().getDevice(i).frameIndices;
    return indices[1 + StreamUtil.randomInt(0, indices.length - 1)];
  }
}
