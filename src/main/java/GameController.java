/*
 * Drives the game's screens and end-of-level flow through one shared instance. enterScreen records
 * the previous screen, clears timer, runs the setup for the new screen id, and then sets
 * MenuScreen.curtainOpen, which is true only for screens 6, 8, 9 and 15. runState, and nextState,
 * which moves to the following state, show the level-result messages in state 5 and pick what
 * follows in state 6. Player data comes from the CarnivalStage in canvas, so canvas must be
 * assigned before any screen that calls getCurrentPlayer; screen 20, entered by the constructor,
 * does not call it.
 */
import javax.microedition.lcdui.Image;

public final class GameController {
    /**
     * Points at the most recently constructed controller.
     */
    public static GameController instance;
    int screenId;
    /**
     * Starts at -1, but the first enterScreen overwrites it with screenId's default of 0.
     */
    int previousScreenId = -1;
    CarnivalStage canvas;
    Image background;
    int loadProgress = 0;
    int state;
    int subState;
    int stage;
    int score;
    /**
     * Set by screen 9 when a reward was unlocked, and read by state 5 to add the reward line.
     */
    private String rewardName;
    int timer;

    public GameController() {
        instance = this;
        enterScreen(20);
    }

    /**
     * When opened, timers are reset and the list is rebuilt before canvas.active changes.
     * curtainOpen always ends up equal to canvas.active.
     */
    public final void setMenuOpen(boolean open) {
        if (open) {
            canvas.resetTimers();
            MenuScreen.setList(TextUtil.mapNames(new short[]{76, TextUtil.getSoundLabel(), 33, 71, 87}), 20, 0);
        }

        canvas.active = open;
        MenuScreen.curtainOpen = canvas.active;
    }

    public final void nextState() {
        runState(++this.state);
    }

    public final void runState(int state) {
        this.state = state;
        switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            default:
                break;
            case 5:
                MenuScreen.session.clear();
                // At a checkpoint the message is label 28 with no stars, 63 when a reward was
                // unlocked, and 24 otherwise; away from a checkpoint it is 88 with no stars and 67
                // otherwise. A reward line follows whenever rewardName is set.
                if (getCurrentPlayer().isCheckpoint()) {
                    if (canvas.extraCount == 0) {
                        MenuScreen.session.showText(GameStrings.labels[28]);
                    } else if (rewardName != null) {
                        MenuScreen.session.showText(GameStrings.labels[63]);
                    } else {
                        MenuScreen.session.showText(GameStrings.labels[24]);
                    }
                } else if (canvas.extraCount == 0) {
                    MenuScreen.session.showText(GameStrings.labels[88]);
                } else {
                    MenuScreen.session.showText(GameStrings.labels[67]);
                }

                if (rewardName != null) {
                    MenuScreen.session.showText(GameStrings.labels[45] + "\n" + rewardName);
                }

                MenuScreen.resetSession();
                MainCanvas.instance.resumeSound();
                break;
            case 6:
                // With no stars outside a checkpoint, dialog 6 is shown; otherwise only the final
                // level leads on to screen 5.
                if (!getCurrentPlayer().isCheckpoint() && canvas.extraCount == 0) {
                    MenuScreen.showDialogById(6);
                } else if (getCurrentPlayer().isFinalLevel()) {
                    enterScreen(5);
                }
        }

    }

    public final void enterScreen(int screenId) {
        // previousScreenId must be saved before screenId changes, because screens 4 and 5 branch
        // on it.
        this.previousScreenId = this.screenId;
        this.screenId = screenId;
        this.timer = 0;
        switch (screenId) {
            case 0:
                this.background = MainCanvas.loadImage("/Frm_enorbus.png");
                break;
            case 1:
                this.background = null;
                break;
            case 2:
                // Screen 2 forwards to screen 3, so afterwards screenId is 3 and previousScreenId
                // is 2.
                enterScreen(3);
                break;
            case 3:
                MenuScreen.setTitleTarget((MainCanvas.screenHeight + MenuScreen.titleImage.getHeight()) >> 1);
                MainCanvas.instance.playSound(5, 0, -1);
                MainCanvas.instance.resumeSound();
                break;
            case 4:
                MenuScreen.setTitleTarget(MenuScreen.titleImage.getHeight() + 20);
                MenuScreen.menuRaised = true;
                MenuScreen.resetList(false);
                MainCanvas.instance.playSound(5, 0, -1);
                MainCanvas.instance.resumeSound();
                // The demo dialog opens only when arriving from screen 3.
                if (DemoTimer.instance.isDemoActive() && this.previousScreenId == 3) {
                    MenuScreen.showDialogById(8);
                }
                break;
            case 5:
                // The stage is released before the menu for CarnivalStage.level is selected.
                canvas.release();
                MenuScreen.selectMenu(CarnivalStage.level);
                MenuScreen.session.clear();
                // Narrative 0 comes first while unread, then 3 when the player score is 0, then
                // 1 when coming from screen 4, otherwise 2.
                if (!MenuScreen.session.isRead(0)) {
                    MenuScreen.session.load(0);
                } else if (getCurrentPlayer().score == 0) {
                    MenuScreen.session.load(3);
                } else if (this.previousScreenId == 4) {
                    MenuScreen.session.load(1);
                } else {
                    MenuScreen.session.load(2);
                }

                MenuScreen.resetSession();
                MainCanvas.instance.playSound(5, 0, -1);
                MainCanvas.instance.resumeSound();
                break;
            case 6:
                MenuScreen.setList(TextUtil.mapNames(new short[]{81}), 20, 0);
                MainCanvas.instance.pauseSound();
                break;
            case 7:
                // The level intro text is built only while the canvas is not active.
                if (!canvas.active) {
                    MenuScreen.session.clear();
                    // Story text appears only for levelIndex 0: the intro narrative until it has
                    // been read, then the repeat narrative.
                    if (getCurrentPlayer().levelIndex == 0) {
                        if (!MenuScreen.session.isRead(Narrative.getIntroId(CarnivalStage.level))) {
                            MenuScreen.session.load(Narrative.getIntroId(CarnivalStage.level));
                        } else {
                            MenuScreen.session.load(Narrative.getRepeatId(CarnivalStage.level));
                        }
                    }

                    if (getCurrentPlayer().isCheckpoint()) {
                        MenuScreen.session.showText(GameStrings.labels[73]);
                    }

                    String coinsText;
                    StringBuffer buffer = new StringBuffer();
                    if (getCurrentPlayer().isCheckpoint()) {
                        buffer.append(GameStrings.labels[80]);
                    } else {
                        buffer.append(GameStrings.labels[62] + " " + getCurrentPlayer().getLevelNumber() + " " + GameStrings.labels[66] + GameStrings.labels[5]);
                    }

                    buffer.append("\n");
                    buffer.append("\n" + GameStrings.labels[51] + " " + getCurrentPlayer().getTargetScore());
                    buffer.append("\n" + GameStrings.labels[54] + " " + getCurrentPlayer().getPar() + GameStrings.labels[6]);
                    // Coin counts below a thousand are shown as digits; larger ones are replaced
                    // by label 86.
                    if (ScoreRanges.isBelowThousand(getCurrentPlayer().getCoins())) {
                        coinsText = getCurrentPlayer().getCoins() + "";
                    } else {
                        coinsText = GameStrings.labels[86];
                    }

                    buffer.append("\n" + GameStrings.labels[4] + " " + coinsText);
                    buffer.append("\n" + GameStrings.labels[50] + " " + TimeFormat.formatTime(getCurrentPlayer().getTime()));
                    MenuScreen.session.showText(buffer.toString());
                    MenuScreen.resetSession();
                }
                break;
            case 9:
                this.rewardName = null;
                MenuScreen.startShake(0);
                // score keeps the stored best for this level as it was before this result is
                // merged in.
                this.score = getCurrentPlayer().counters[CarnivalStage.level];
                canvas.extraCount = getCurrentPlayer().getStarRating(canvas.points[0]);
                MainCanvas.instance.playSound(canvas.extraCount != 0 ? 6 : 7, 0, 1);
                // Points count only at a checkpoint or when at least one star was earned. For
                // example, a stored best of 100, scores[0] of 80 and points[0] of 30 give 110,
                // which replaces the best and starts shake 5.
                if (getCurrentPlayer().isCheckpoint() || canvas.extraCount != 0) {
                    canvas.scores[0] += canvas.points[0];
                    if (canvas.scores[0] > getCurrentPlayer().counters[CarnivalStage.level]) {
                        getCurrentPlayer().counters[CarnivalStage.level] = canvas.scores[0];
                        MenuScreen.startShake(5);
                    }

                    getCurrentPlayer().score += canvas.getScore();
                    if (canvas.extraCount != 0) {
                        GameData player = getCurrentPlayer();
                        String reward = null;
                        byte slot;
                        // mark the pending reward slot as unlocked and remember its name
                        if ((slot = player.getUnlockFlag()) != -1 && player.getSlot(slot) == 0) {
                            player.setSlot(slot, (byte) 1);
                            reward = player.bonuses[slot];
                        }
                        // rewardName stays null unless a returned slot was still in state 0.
                        // That slot moves to state 1, so the same reward is not announced twice.
                        this.rewardName = reward;
                    }
                }

                // Resets the progress counters for the next run.
                this.state = 0;
                canvas.points[1] = 0;
                this.subState = 0;
                this.stage = 0;
                break;
            case 10:
                MenuScreen.setText(new StringBuffer().append(GameStrings.labels[47]).append(" ").append(MainCanvas.version).append(GameStrings.labels[2]).toString());
                break;
            case 11:
                MenuScreen.setText(GameStrings.labels[12]);
                break;
            case 12:
                MenuScreen.neonY = MainCanvas.screenHeight;
                MenuScreen.neonX = 0;
                break;
            case 13:
                this.background = MainCanvas.loadImage("/disney.png");
                break;
            case 14:
                MenuScreen.setList(TextUtil.mapNames(new short[]{TextUtil.getSoundLabel(), 0}), 0, 0);
                break;
            case 15:
                canvas.step = 0;
                break;
            case 20:
                // Any exception from this load is ignored, leaving background as it was.
                try {
                    this.background = MainCanvas.loadImage("/lingdong_cmcc_60.png");
                } catch (Exception e) {
                }
        }

        if (screenId == 6 || screenId == 15 || screenId == 8 || screenId == 9) {
            MenuScreen.curtainOpen = true;
        } else {
            MenuScreen.curtainOpen = false;
        }

    }

    public final GameData getCurrentPlayer() {
        // Returns null while no canvas is assigned.
        return this.canvas != null ? this.canvas.getLevelData() : null;
    }
}
