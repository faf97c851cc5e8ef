/*
 * Represents one device of the level data. index picks the device entry (origin, delays, limits,
 * prop), and typeId picks per-type rows such as spawn rectangles and trigger, exit and move
 * points. createPart builds the level-specific parts; updateParts lets cycle activate parts in
 * timed bursts, and draw paints the parts under the sprite. hitTest passes a shot to the first
 * part it touches and may trigger the device's prop. All lookups go through
 * CarnivalStage.instance, so a stage with loaded level data must exist.
 */
import javax.microedition.lcdui.Graphics;

public class Target {

  /**
   * Device entry in the level data; typeId instead picks the per-type tables.
   */
  public int index;
  public int[] position;
  public GameObject[] parts;
  public boolean inactive;
  public int typeId;
  protected Animation sprite;
  public boolean flipped;
  /**
   * idleTimer counts down between bursts, shotsLeft is the number of parts still to activate in
   * the current burst, and cooldown spaces those activations.
   */
  private int idleTimer;
  private int shotsLeft;
  private int cooldown;

  public Target(int typeId) {
    position = new int[2];
    this.typeId = typeId;
  }

  public void init() {
    IntVectors.set(position, CarnivalStage.instance.levelData.getDevice(index).origin);
    // A spawn type of -1 marks the target inactive, which lets updateParts run cycle while
    // getStatus is 0.
    inactive = getSpawnType() == -1;
    // shotsLeft is left as it is.
    resetCounters();
  }

  public final void createParts(int partType, int amount) {
    parts = new GameObject[amount];
    for (int i = 0; i < parts.length; i++) {
      // The part's class follows the stage level, and each part gets onInit right after it is
      // created.
      parts[i] = createPart(partType, i);
      parts[i].onInit();
    }

  }

  public void resetCounters() {
    idleTimer = 0;
    cooldown = 0;
  }

  // Width of the first spawn rectangle, or 0 when none is defined.
  public final int getSize() {
    int i = 0;
    if (CarnivalStage.instance.levelData.spawnRects[typeId].length > 0) {
      int ai[] = CarnivalStage.instance.levelData.spawnRects[typeId][0];
      i = ai[2];
    }
    return i;
  }

  public int getFrames() {
    // Counts the trigger points when there are any, else uses the device's sizeY.
    return getPartCount() <= 0 ? getPoints() : getPartCount();
  }

  public int[] getPartPosition(int i) {
    // Without trigger points every part starts at a new {0, 0}.
    return getPartCount() <= 0 ? new int[2] : getPartData(i);
  }

  public void updateParts() {
    if (parts == null)
      return;
    // Only an inactive target whose device sizeX is 0 activates parts by itself through cycle;
    // hitTest clears inactive when a prop fires.
    if (inactive && getStatus() == 0)
      cycle();
    for (int i = 0; i < parts.length; i++) {
      if (parts[i] != null)
        parts[i].onUpdate();
    }
  }

  public void draw(Graphics _graphics) {
    // Parts go first, so the sprite is painted over them.
    drawParts(_graphics);
    drawSprite(_graphics);
  }

  public final void drawSprite(Graphics _graphics) {
    MainCanvas.resetClip(_graphics);
    if (sprite != null) {
      int i = 0;
      if (flipped)
        i = 1;
      sprite.drawFrame(_graphics, FixedPoint.roundToInt(position[0]), FixedPoint.roundToInt(position[1]), i);
    }
  }

  public final void drawParts(Graphics _graphics) {
    MainCanvas.resetClip(_graphics);
    if (parts != null) {
      for (int i = 0; i < parts.length; i++) {
        GameObject _gameobj;
        if ((_gameobj = parts[i]) != null)
          _gameobj.paint(_graphics);
      }
    }
  }

  public final boolean hitTest(Walker shot) {
    boolean hit = false;
    if (parts != null) {
      for (int i = 0; i < parts.length; i++) {
        GameObject part;
        if ((part = parts[i]) != null) {
          // The loop stops at the first colliding part, so one shot hits one part. That part gets
          // onHit and the sound resumes; a device with a prop id also triggers that prop in the
          // scene and becomes active.
          hit = hit | part.collidesWith(shot);
          if (hit) {
            part.onHit();
            MainCanvas.instance.resumeSound();
            if (getPropId() != -1) {
              CarnivalStage.instance.scene.triggerProp(getPropId());
              inactive = false;
            }
            break;
          }
        }
      }

    }
    return hit;
  }

  public boolean canFire() {
    return false;
  }

  public void cycle() {
    // Returns at once when there are no parts or when canFire is true, which never happens in this
    // class.
    if (parts == null || canFire()) {
      return;
    }
    // Burst phase: each time cooldown runs out, it is reset to two frames' worth, and a scan from
    // a random start wraps over all parts to activate the first removable one. If none is
    // removable, shotsLeft stays and the scan repeats after the next cooldown.
    if (shotsLeft > 0) {
      if (shotsLeft > 0)
        if (cooldown <= 0) {
          cooldown = MainCanvas.framesToMillis(2);
          int start = StreamUtil.randomInt(0, parts.length);
          for (int step = 0; step < parts.length; step++) {
            int i = (start + step) % parts.length;
            if (parts[i].canRemove()) {
              parts[i].activate();
              shotsLeft--;
              break;
            }
          }

        } else {
          cooldown--;
        }
      // The end of the burst starts the device delay.
      if (shotsLeft == 0)
        idleTimer = getDelay();
    } else {
      // Idle phase, after idleTimer runs out: with fewer than 3 parts, any missing part starts a
      // refill. With 3 or more, a burst starts only when alive parts are at least getMaxTargets
      // below getMaxParts. E.g. 5 parts, maxParts 5, maxTargets 2: 3 alive gives shotsLeft 2,
      // while 4 alive waits. Without a burst the check repeats on each call.
      if (--idleTimer > 0)
        return;
      int alive = countAlive();
      if (parts.length < 3) {
        if (alive < parts.length)
          shotsLeft = parts.length - alive;
      } else if (alive + getMaxTargets() <= getMaxParts())
        shotsLeft = getMaxParts() - alive;
    }
  }

  /**
   * Alive means canRemove is false; every part must be non-null here.
   */
  public final int countAlive() {
    int i = 0;
    for (int j = 0; j < parts.length; j++) {
      if (!parts[j].canRemove())
        i++;
    }

    return i;
  }

  public static Scene getScene() {
    return CarnivalStage.instance.scene;
  }

  public final int getPartCount() {
    int i = 0;
    i = CarnivalStage.instance.levelData.triggerPoints[typeId].length;
    return i;
  }

  public final int[] getPartData(int i) {
    return CarnivalStage.instance.levelData.triggerPoints[typeId][i];
  }

  public final int[] getPartBox(int i) {
    return CarnivalStage.instance.levelData.exitPoints[typeId][i];
  }

  public final byte[] getSpriteIds() {
    return CarnivalStage.instance.levelData.spriteIds[typeId];
  }

  public final boolean hasMotion() {
    return getMoveCount() > 0;
  }

  public final int getMoveCount() {
    return CarnivalStage.instance.levelData.movePoints[typeId].length;
  }

  public final int[] getMovePoint(int i) {
    int count = getMoveCount();
    // Negative indices wrap once and then modulo applies, so with 4 points -1 gives 3 and 5 gives
    // 1. When flipped, x of the returned point is negated, mirroring the path.
    if (i < 0)
      i += count;
    i = i % count;
    int[] ai = IntVectors.copy(CarnivalStage.instance.levelData.movePoints[typeId][i]);
    if (flipped)
      ai[0] = -ai[0];
    return ai;
  }

  public final int getPartType() {
    return CarnivalStage.instance.levelData.getDevice(index).kind;
  }

  public int getStatus() {
    // The device's sizeX; updateParts runs cycle only while it is 0.
    return CarnivalStage.instance.levelData.getDevice(index).sizeX;
  }

  public final int getSpeedDelay() {
    // Device frame counts are turned into timer units through framesToMillis, here and in
    // getDelay.
    return MainCanvas.framesToMillis(CarnivalStage.instance.levelData.getDevice(index).speed);
  }

  public final int getDelay() {
    return MainCanvas.framesToMillis(CarnivalStage.instance.levelData.getDevice(index).delay);
  }

  /**
   * A value of -1 in hitPoints, or in flags for getMaxTargets, means all parts count.
   */
  private int getMaxParts() {
    byte byte0;
    if ((byte0 = CarnivalStage.instance.levelData.getDevice(index).hitPoints) == -1)
      return parts.length;
    else
      return byte0;
  }

  public int getMaxTargets() {
    byte byte0;
    if ((byte0 = CarnivalStage.instance.levelData.getDevice(index).flags) == -1)
      return parts.length;
    else
      return byte0;
  }

  public final int getSpeedUnit() {
    // The same per-update step that ShootingGallery moves its lanes by.
    return CarnivalStage.instance.levelData.getDevice(index).weight / MainCanvas.frameDelay;
  }

  public final int getStartPhase() {
    return CarnivalStage.instance.levelData.getDevice(index).timer;
  }

  public final int getPoints() {
    return CarnivalStage.instance.levelData.getDevice(index).sizeY;
  }

  public int getPropId() {
    return CarnivalStage.instance.levelData.getDevice(index).propId;
  }

  public final int getSpawnType() {
    return CarnivalStage.instance.levelData.getDevice(index).spawnType;
  }

  public final short[] getShortData() {
    return CarnivalStage.instance.levelData.getDevice(index).frameIndices;
  }

  public final GameObject createPart(int partType, int index) {
    GameObject obj = null;
    // CarnivalStage.level 0 to 4 picks the part class; any other level gives null.
    switch (CarnivalStage.level) {
    case 0:
      obj = new Carriage(this, partType, index);
      break;

    case 1:
      obj = new Hopper(this, partType, index);
      break;

    case 2:
      obj = new Critter(this, partType, index);
      break;

    case 3:
      obj = new ScrollingTarget(this, partType, index);
      break;

    case 4:
      obj = new Actor(this, partType, index);
      break;
    }
    return obj;
  }
}
