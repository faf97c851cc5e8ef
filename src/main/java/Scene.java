import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base of a game scene (Stage, ShootingGallery): its targets, the shots in flight, and the round's
 * shot and hit counts. A new scene publishes itself in current.
 */
public abstract class Scene {
    public static int width = MainCanvas.screenWidth;
    public static int height = MainCanvas.screenHeight;
    public static int screenWidth = MainCanvas.screenWidth;
    public static int screenHeight = MainCanvas.screenHeight;
    public static Scene current;
    protected Animation sprite;
    protected Target[] targets;
    protected int shots;
    protected int hits;
    private Vector flying = new Vector();

    public Scene() {
        current = this;
    }

    public static GameData data() {
        return CarnivalStage.instance.getLevelData();
    }

    public void start() {
        shots = 0;
        hits = 0;
        flying.removeAllElements();
        loadEntities();
    }

    /**
     * Builds the round's targets; the base scene has none of its own.
     */
    public void loadEntities() {
    }

    public abstract void clearLanes();

    public abstract void dispose();

    /**
     * One frame: the targets move, then every shot advances along its path and is tested against
     * the targets once, on the step that takes it past its last point. Shots no longer visible
     * are dropped.
     */
    public void tick() {
        update();
        for (int i = 0; i < flying.size(); i++) {
            Walker shot = (Walker) flying.elementAt(i);
            boolean moving = shot.index < shot.pathLength;
            shot.advance();
            if (moving && shot.index >= shot.pathLength) {
                hit(shot);
            }
            if (!shot.visible) {
                flying.removeElementAt(i--);
            }
        }
    }

    public void update() {
        if (targets != null) {
            for (int i = 0; i < targets.length; i++) {
                if (targets[i] != null) {
                    targets[i].updateParts();
                }
            }
        }
    }

    /**
     * Counts the shot, and a hit on the first target that takes it; a target on a track also
     * counts the hits it took.
     */
    public void hit(Walker shot) {
        shots++;
        if (targets != null) {
            for (int i = 0; i < targets.length; i++) {
                if (targets[i] != null && targets[i].hitTest(shot)) {
                    if (targets[i] instanceof TargetTrack) {
                        ((TargetTrack) targets[i]).hits++;
                    }
                    shot.markDone(true);
                    hits++;
                    return;
                }
            }
        }
    }

    /**
     * Hands a newly fired shot to the scene.
     */
    public final void addEntity(Walker shot) {
        flying.addElement(shot);
    }

    public final void draw(Graphics g) {
        MainCanvas.resetClip(g);
        if (!keepsBackground()) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
        paint(g);
        render(g);
        for (int i = 0; i < flying.size(); i++) {
            ((Walker) flying.elementAt(i)).paint(g);
        }
        MainCanvas.resetClip(g);
        CarnivalStage.instance.controller.render(g);
    }

    public boolean keepsBackground() {
        return false;
    }

    public void paint(Graphics g) {
        MainCanvas.resetClip(g);
        if (sprite != null) {
            sprite.draw(g, 0, 0);
        }
    }

    public void render(Graphics g) {
        if (targets != null) {
            for (int i = 0; i < targets.length; i++) {
                if (targets[i] != null) {
                    targets[i].draw(g);
                }
            }
        }
    }

    /**
     * True once every shot has reached the end of its path.
     */
    public final boolean isIdle() {
        for (int i = 0; i < flying.size(); i++) {
            Walker shot = (Walker) flying.elementAt(i);
            if (shot.index < shot.pathLength) {
                return false;
            }
        }
        return true;
    }

    /**
     * The round's hit rate in percent, 0 before the first shot.
     */
    public final int getGoalProgress() {
        return shots == 0 ? 0 : hits * 100 / shots;
    }

    /**
     * Lane i's position: the origin of device i.
     */
    public final int[] getLaneBounds(int i) {
        return data().getDevice(i).origin;
    }

    /**
     * A cleared target hands the round on: the targets that wait for its spawn type start
     * cycling. The cleared target stops itself afterwards.
     */
    public final void onTargetCleared(int spawnType) {
        if (targets != null) {
            for (int i = 0; i < targets.length; i++) {
                if (targets[i] != null && targets[i].getSpawnType() == spawnType) {
                    targets[i].inactive = true;
                    targets[i].resetCounters();
                }
            }
        }
    }

    /**
     * A hit on a target with a prop starts the targets that wait for that prop id.
     */
    public final void triggerProp(int propId) {
        onTargetCleared(propId);
    }
}
