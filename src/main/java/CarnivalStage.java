/*
 * Runs one mini-game round. Repeated loadStage calls load the level data, the animation sheet and
 * a level-specific scene and controller, and tick and render then drive them each frame. Other
 * classes such as Target reach the running stage's data and scene through the static instance, and
 * they read level. A timed action changes speed or the gallery for a while, and pop-ups rise and
 * expire in actors. Once the round stops, because the clock ran out or everything is idle,
 * countdown runs down until isDone. release frees the scene and the sheet and clears loaded, so
 * the next load rebuilds them.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CarnivalStage {

  /**
   * Set by the constructor; Target and the scenes reach the running stage through it.
   */
  public static CarnivalStage instance;
  /**
   * Chooses the animation file, the scene and controller pair in loadStage, and the part class in
   * Target.createPart; only 0 to 4 are handled.
   */
  public static int level;
  private String[] animationFiles = { "/egg_toss.ani", "/ring_toss.ani", "/balloon_pop.ani", "/bb_gun.ani", "/shoot_disks.ani" };
  /**
   * Current timed action, or -1 for none; set by setAction and cleared in tick when timer expires.
   */
  private int action;
  /**
   * timer measures the current action (25 for action 4, 15 otherwise); clock is the round clock
   * started from levelData.times, and its expiry makes the stage count as paused.
   */
  private CountdownTimer timer;
  private CountdownTimer clock;
  private SpriteSheet animData;
  /**
   * Started at step 70; tick lowers it only while paused, and isDone becomes true when it reaches
   * 0.
   */
  private int countdown;
  /**
   * Set at step 70. While it is true, steps 10, 30 and 50 skip reloading, so a repeat load only
   * replays step 0 and restarts the round at step 70.
   */
  private boolean loaded;
  public boolean active;
  /**
   * One flag per prop index 0 to 19, set by spawnProp and cleared by reset.
   */
  private boolean[] spawned;
  public int extraCount;
  public GameObject spawnedProp;
  public int step;
  Vector actors;
  public int[] scores;
  /**
   * scores is cleared at step 50 and points at step 70; points[1] is drawn on screen and points[0]
   * / 1000 is returned by getScore.
   */
  public int[] points;
  Scene scene;
  MovingActor controller;
  GameData levelData;
  /**
   * 1 normally; actions 0, 1 and 2 raise it to 2, 3 and 5 until timer expires.
   */
  int speed;

  public CarnivalStage() {
    action = -1;
    spawned = new boolean[20];
    timer = new CountdownTimer();
    actors = new Vector();
    speed = 1;
    scores = new int[2];
    points = new int[2];
    clock = new CountdownTimer();
    instance = this;
    levelData = new GameData();
  }

  // Loads the stage in steps; each call advances by two until the step reaches 104.
  public final boolean loadStage() {
    // step starts even and grows by 2, so only cases 0, 10, 30, 50 and 70 are reached, once each
    // per load. The call that lifts step to 104, the 52nd from 0, returns true. Nothing in this
    // class sets step back to 0.
    int i = level;
    switch (step) {
    case 0:
      MainCanvas.instance.playSound(0 + i, 1, 1);
      break;

    case 10:
      if (!loaded)
        levelData.load(i);
      break;

    case 30:
      if (!loaded)
        animData = MainCanvas.loadAnimation(animationFiles[i]);
      break;

    case 50:
      if (!loaded) {
        int i1 = i;
        CarnivalStage _carnivalstage = this;
        // A fresh load starts at level data entry 0 and clears scores; level 4 gets the gallery
        // scene, and the other levels get a Stage with their own controller.
        _carnivalstage.levelData.levelIndex = 0;
        ShotState.clearPair(_carnivalstage.scores, 0);
        switch (i1) {
        case 0:
          _carnivalstage.scene = new Stage();
          _carnivalstage.controller = new ScrollPanel(_carnivalstage.scene);
          break;

        case 1:
          _carnivalstage.scene = new Stage();
          _carnivalstage.controller = new AimScreen(_carnivalstage.scene);
          break;

        case 2:
          _carnivalstage.scene = new Stage();
          _carnivalstage.controller = new PlayScreen(_carnivalstage.scene);
          break;

        case 3:
          _carnivalstage.scene = new Stage();
          _carnivalstage.controller = new ContinuePrompt(_carnivalstage.scene);
          break;

        case 4:
          _carnivalstage.scene = new ShootingGallery();
          _carnivalstage.controller = new PlayerSprite(_carnivalstage.scene);
          break;
        }
      }
      break;

    case 70:
      // Runs on every load, even when loaded was already true, so it restarts the round. The
      // scene's lanes are cleared and the scene started, actors and points are emptied, and the
      // controller mode and clock time are taken from the current levelIndex entry.
      loaded = true;
      CarnivalStage _carnivalstage1 = this;
      active = false;
      _carnivalstage1.scene.clearLanes();
      _carnivalstage1.scene.start();
      CarnivalStage _carnivalstage2 = _carnivalstage1;
      _carnivalstage2.actors.removeAllElements();
      ShotState.clearPair(_carnivalstage2.points, 0);
      _carnivalstage1.controller.setMode(_carnivalstage1.levelData.coins[_carnivalstage1.levelData.levelIndex]);
      _carnivalstage1.controller.reset();
      _carnivalstage1.clock.start(_carnivalstage1.levelData.times[_carnivalstage1.levelData.levelIndex]);
      _carnivalstage1.countdown = MainCanvas.framesToMillis(1);
      // Clears the spawn flags, spawnedProp, the action and speed for the new round.
      _carnivalstage1.reset();
      break;
    }
    step += 2;
    return step >= 104;
  }

  /**
   * Drops the scene, also clearing Scene.current, and the controller. It empties the sheet's
   * arrays and images and asks for garbage collection; clearing loaded makes the next loadStage
   * reload the data, the sheet and the scene.
   */
  public final void release() {
    if (scene != null) {
      scene.dispose();
      scene = null;
      Scene.current = null;
    }
    controller = null;
    if (animData != null) {
      animData.tileImages = null;
      animData.tileFrames = null;
      animData.tileX = null;
      animData.tileY = null;
      animData.tileFlips = null;
      animData.frameGroups = null;
      animData.frameHolds = null;
      for (int i = 0; i < animData.images.length; i++) {
        SheetImage frame = animData.images[i];
        frame.image = null;
        frame.frames = null;
      }

      animData = null;
      System.gc();
    }
    loaded = false;
  }

  public final void tick() {
    // Keys 4096 and 8192 step levelIndex down or up through 0 to 11 with wrap (0 goes to 11, 11 to
    // 0). They then reenter screen 15 and return before the rest of the tick, points included.
    if (MainCanvas.cheatMode) {
      if (MainCanvas.isKeyMask(4096)) {
        levelData.levelIndex--;
        if (levelData.levelIndex < 0)
          levelData.levelIndex = 11;
        GameController.instance.enterScreen(15);
        MainCanvas.clearKeys();
        return;
      }
      if (MainCanvas.isKeyMask(8192)) {
        levelData.levelIndex++;
        if (levelData.levelIndex > 11)
          levelData.levelIndex = 0;
        GameController.instance.enterScreen(15);
        MainCanvas.clearKeys();
        return;
      }
    }
    CarnivalStage _carnivalstage = this;
    // While paused nothing updates and only countdown falls toward isDone; otherwise the
    // controller ticks before the scene.
    if (_carnivalstage.isPaused()) {
      _carnivalstage.countdown--;
    } else {
      _carnivalstage.controller.tick();
      _carnivalstage.scene.tick();
      // Each pop-up gains 2 on rise per tick until it passes 20, for example 0 to 22 in 11
      // ticks. Then it is disabled, and it is dropped on a later tick.
      for (int i = 0; i < actors.size(); i++) {
        ShotState popup;
        if ((popup = (ShotState) actors.elementAt(i)).enabled) {
          if (popup.rise > 20)
            popup.enabled = false;
          else
            popup.rise += 2;
        } else {
          // Removing shifts later elements down, so i is stepped back to visit the element that
          // took this slot.
          actors.removeElement(popup);
          i--;
        }
      }

      // The round clock stands still while action 3 or 4 runs.
      if (_carnivalstage.isActionActive(3) || _carnivalstage.isActionActive(4))
        _carnivalstage.clock.pause();
      else
        _carnivalstage.clock.update();
      CarnivalStage _carnivalstage2 = _carnivalstage;
      _carnivalstage.timer.update();
      // When the action's timer runs out, actions 0 to 2 return speed to 1 and action 9 parks the
      // gallery target off screen; any other action simply ends.
      if (_carnivalstage2.action != -1 && _carnivalstage2.timer.isExpired()) {
        switch (_carnivalstage2.action) {
        case 0:
        case 1:
        case 2:
          _carnivalstage2.speed = 1;
          break;

        case 9:
          ShootingGallery.instance.deactivate();
          break;
        }
        _carnivalstage2.action = -1;
      }
      DemoTimer.instance.tick();
    }
    // Runs on every tick, paused or not.
    ShotState.advancePair(_carnivalstage.points);
  }

  public final void render(Graphics _graphics) {
    // The scene is drawn first, then the pop-ups, then the score, clock and labels on top.
    scene.draw(_graphics);
    Graphics _gr = _graphics;
    CarnivalStage _carnivalstage = this;
    MainCanvas.resetClip(_gr);
    for (int i = 0; i < _carnivalstage.actors.size(); i++) {
      ShotState popup = (ShotState) _carnivalstage.actors.elementAt(i);
      BitmapFont _bitmapfont = MenuScreen.getFont(3);
      // A value with no score is a text pop-up: value minus 10 picks its lines. Lines are 17 px
      // apart and move up by rise.
      if (ShotState.calcScore(popup.value) == 0) {
        String lines[] = GameData.getBonusLines(popup.value - 10);
        if (lines != null) {
          for (int k = 0; k < lines.length; k++)
            _bitmapfont.drawAligned(_gr, lines[k], popup.x - _bitmapfont.getStringWidth(lines[k]) / 2, (popup.y - 8 + k * 17) - popup.rise);

        }
      } else {
        String s = "+" + ShotState.calcScore(popup.value);
        _bitmapfont.drawAligned(_gr, s, popup.x - _bitmapfont.getStringWidth(s) / 2, (popup.y - 8) - popup.rise);
      }
    }

    BitmapFont _bitmapfont1 = MenuScreen.getFont(1);
    // points[1] is drawn top left. The clock goes top right in font 4 from 30 seconds up and font
    // 5 below, and its x is found from font 1's width of the clock text.
    _bitmapfont1.drawAligned(_graphics, "" + _carnivalstage.points[1], 10, 2);
    BitmapFont _bitmapfont2 = MenuScreen.getFont(_carnivalstage.clock.seconds() >= 30 ? 4 : 5);
    _bitmapfont2.drawAligned(_graphics, _carnivalstage.clock.toString(), MainCanvas.screenWidth - 10 - _bitmapfont1.getStringWidth(_carnivalstage.clock.toString()), 2);
    BitmapFont _bitmapfont3 = MenuScreen.getFont(0);
    String labels[];
    // The action's bonus lines blink: they show while frameCount % 16 is 0 to 9, so in 10 of every
    // 16 frames, from y 2 in 17 px steps. They are hidden while paused.
    if (!_carnivalstage.isPaused() && _carnivalstage.action != -1 && MainCanvas.frameCount % 16 < 10 && (labels = GameData.getBonusLines(_carnivalstage.action)) != null) {
      for (int l = 0; l < labels.length; l++)
        _bitmapfont3.drawCentered(_graphics, labels[l], 10 + l * 17 - 8);

    }
    // When paused, a centred label 40 px above mid-screen shows label 25, or label 58 once the
    // clock has expired.
    if (_carnivalstage.isPaused()) {
      int i1 = 25;
      if (_carnivalstage.clock.isExpired())
        i1 = 58;
      _bitmapfont3.drawCentered(_graphics, GameStrings.labels[i1], MainCanvas.screenHeight / 2 - 40);
    }
  }

  /**
   * Needs the sheet loaded at step 30 and not yet released.
   */
  public final Animation createSprite(int i) {
    return new Animation(animData, i);
  }

  public final GameData getLevelData() {
    return levelData;
  }

  public final Scene getScene() {
    return scene;
  }

  private void reset() {
    for (int i = 0; i < spawned.length; i++) {
      spawned[i] = false;
    }

    spawnedProp = null;
    action = -1;
    speed = 1;
  }

  /**
   * i must be the current permit or have slot value 2. Low-score indices are also limited to one
   * spawn per round and to none while an action runs or a prop is out; for example, with action 1
   * running, a low-score permit is refused.
   */
  public final boolean isSpawnable(int i) {
    if (i != levelData.getPermit() && levelData.slotData[i] != 2)
      return false;
    if (ScoreRanges.isLowScore(i)) {
      if (spawned[i])
        return false;
      if (action != -1 || spawnedProp != null)
        return false;
    }
    return true;
  }

  /**
   * True only for the permit index that has not spawned yet.
   */
  public final boolean isCurrent(int i) {
    CarnivalStage _carnivalstage = this;
    return i == _carnivalstage.levelData.getPermit() && !_carnivalstage.spawned[i];
  }

  public final void spawnProp(GameObject _gameobj) {
    // Frame numbers from 10 map to indices from 0, so frame 12 marks spawned[2]. A low-score prop
    // is kept as spawnedProp, which blocks further low-score spawns in isSpawnable until reset.
    int i = _gameobj.getCurrentFrame() - 10;
    spawned[i] = true;
    if (ScoreRanges.isLowScore(i)) {
      System.out.println("spawn prop target " + _gameobj.getCurrentFrame());
      spawnedProp = _gameobj;
    }
  }

  public final boolean isActionActive(int i) {
    return action == i;
  }

  public final void setAction(int i) {
    // Actions 6 and 8 are ignored, leaving the running action and timer untouched; any other
    // replaces the running action and restarts timer.
    if (i != 6 && i != 8) {
      action = i;
      switch (i) {
      case 0:
        speed = 2;
        break;

      case 1:
        speed = 3;
        break;

      case 2:
        speed = 5;
        break;

      case 9:
        ShootingGallery.instance.activate();
        break;
      }
      timer.start(i == 4 ? 25 : 15);
      return;
    } else {
      return;
    }
  }

  public final int getScore() {
    // Integer division: 12345 gives 12.
    return points[0] / 1000;
  }

  public final void resetTimers() {
    clock.pause();
    timer.pause();
  }

  /**
   * True once the clock expires, or when the controller and scene are both idle and no Stage
   * special is running (or no Stage exists); tick and render switch to their paused branch on it.
   */
  private boolean isPaused() {
    CarnivalStage _carnivalstage = this;
    if (_carnivalstage.clock.isExpired()) {
      return true;
    }
    if (_carnivalstage.controller.isIdle() && _carnivalstage.scene.isIdle()) {
      return Stage.instance == null || !Stage.instance.hasActiveSpecial();
    } else {
      return false;
    }
  }

  public final boolean isDone() {
    return countdown == 0;
  }

  /**
   * Rectangles are {x, y, width, height} and touching edges count. {0,0,10,10} and {10,5,4,4}: 0
   * <= 14 and 10 >= 10 on x, 0 <= 9 and 10 >= 5 on y, so the result is true.
   */
  public static boolean intersects(int i[], int j[]) {
    boolean flag;
    if (!(flag = i[0] <= j[0] + j[2] && i[0] + i[2] >= j[0])) {
      return false;
    }
    if (!(flag = i[1] <= j[1] + j[3] && i[1] + i[3] >= j[1])) {
      return false;
    } else {
      return true;
    }
  }
}
