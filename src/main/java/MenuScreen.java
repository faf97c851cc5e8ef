/*
 * Static menu UI layer that draws and animates a tiled scrolling backdrop, a title, a curtain and
 * roof, a menu card, a vertical list of banners, a carousel of twenty tickets with a scrolling
 * neon caption, a shake effect and a sliding dialog panel with yes/no choices. All state lives in
 * static fields that the update and draw methods share, so loadImages, loadAnimations and
 * loadFonts must run before anything is drawn. updatePanel drives the panel: it eases in, waits
 * for the narrative text to finish or for a choice, then rises, and on reaching the hidden
 * position it dispatches the stored action to GameController. Motion everywhere goes through the
 * four approach helpers at the end, some on pixel values and some on FixedPoint values.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so one menu state exists per program, and every screen that uses it
 * shares the same cursor, list, choice and panel fields.
 */
public final class MenuScreen {
    /**
     * Two animations for the yes and no options. They use the same animation indices 0 and 1 as
     * the first two list items, but they are separate instances with their own frames.
     */
    private static Animation[] choiceAnims;
    private static SpriteSheet uiAnimations;
    private static BitmapFont[] fonts;
    /**
     * Supplies the icon and the text box for the narrative panel (pendingAction 0). resetSession
     * and the panel drawing dereference it without a null check.
     */
    public static Narrative session;
    private static Animation menuCardAnim;
    /**
     * One card animation per menu entry, filled in the order of the index table in loadAnimations;
     * selectMenu picks one by menuIndex.
     */
    private static Animation[] ticketCards;
    private static Animation ticketCard;
    private static Image menuCardImage;
    /**
     * FixedPoint y of the title's bottom edge; advanceTitle moves it toward titleTarget.
     */
    private static int titleY;
    private static int titleTarget;
    /**
     * -1 when no panel is open, 0 for the narrative text panel, 1 for the dialog panel;
     * updatePanel and drawPanel switch on it.
     */
    public static int pendingAction;
    /**
     * FixedPoint panel positions measured down the screen; panelY moves between panelHiddenY and
     * panelShownY.
     */
    private static int panelHiddenY;
    private static int panelShownY;
    /**
     * True while the panel is coming in or waiting for input; clearing it sends the panel back up.
     * updateChoices also reads it to choose between choice and list animations.
     */
    private static boolean transitioning;
    private static int panelY;
    private static int panelAnchorX;
    private static Animation panelBackAnim;
    private static Animation ticketAnim;
    /**
     * Text shown in the dialog panel; drawPanel compares its reference with GameStrings.labels[30]
     * to pick the font.
     */
    private static String dialogText;
    /**
     * Pixel values: roofY is the roof's bottom edge, and curtainX is how far each curtain half has
     * slid in, from 0 to half the screen width.
     */
    private static int roofY;
    private static int curtainX;
    /**
     * Offsets of menuCardAnim for each menuIndex; its six rows match the six ticketCards.
     */
    private static short[][] cardOffsets;
    public static int menuIndex;
    public static Image ticketImage;
    public static Image titleImage;
    /**
     * Id last passed to showDialogById; updatePanel reads it when the dialog panel finishes
     * rising.
     */
    public static int dialogKind;
    /**
     * dialogChoiceYes is the highlighted option, and showDialog resets it to false.
     */
    public static boolean dialogHasChoices;
    public static boolean dialogChoiceYes;
    /**
     * Pixel gap between an option's text and its animation and cursor to the left.
     */
    private static int choiceOffset;
    public static boolean menuRaised;
    /**
     * Pixel y of the menu card's top; it starts at screenHeight, below the screen.
     */
    private static int menuY;
    public static int menuSelection;
    /**
     * Entry positions relative to the menu card's top-left corner; loadImages points this at one
     * of the two tables so that it matches the card image.
     */
    private static int[][] menuPositions;
    private static int[][] menuPosMain;
    private static int[][] menuPosAlt;
    private static int textWidth;
    private static int textHeight;
    /**
     * Index of the first visible wrapped line; scrollText keeps it between 0 and the line count
     * minus textVisibleLines.
     */
    private static int textScroll;
    private static int textVisibleLines;
    private static String[] textLines;
    private static final Font smallFont;
    private static int lineSpacing;
    public static Image roofImage;
    private static Image curtainImage;
    public static int scrollTick;
    public static boolean curtainOpen;
    private static Image neonImage;
    /**
     * Pixel position of the neon strip; neonX is how far the caption has scrolled in from the
     * right edge.
     */
    public static int neonY;
    public static int neonX;
    /**
     * Selected ticket, 0 to 19, wrapped by updateNeon.
     */
    public static int ticketIndex;
    private static Animation ticketCardAnim;
    /**
     * cardSpacing is the pixel distance between neighbouring ticket cards. cardScrollOffset is the
     * current slide, which decays to 0 after a ticket change.
     */
    private static int cardSpacing;
    private static int cardScrollOffset;
    private static int shakeRange;
    private static Animation shakeAnim;
    /**
     * Remaining shake cycles and the random pixel offset of the current cycle.
     */
    private static int shakeCount;
    private static int shakeX;
    private static int shakeY;
    private static Animation bannerAnim;
    public static int listIndex;
    public static String[] listItems;
    /**
     * FixedPoint y and velocity of each list banner, advanced together by approachSpring.
     */
    private static int[] listY;
    private static int[] listVelocity;
    private static int listGap;
    private static int listStartY;
    private static Image bgTile;
    private static Animation bgAnim;
    private static int lineHalfGap;
    private static Animation[] listItemAnims;
    /**
     * chosenIndex (menu or list) and chosenChoice (dialog, 0 yes and 1 no) stay -1 until the
     * action key is pressed, and while they are set navigation input is ignored; resetList clears
     * them.
     */
    private static int chosenIndex;
    public static int chosenChoice;
    private static Animation scrollBarAnim;
    /**
     * Pixel y of the scroll bar animation that rises from the screen bottom toward the cursor
     * after a selection.
     */
    private static int scrollBarY;
    private static Animation cursorAnim;
    /**
     * Pixel {x, y} pairs: updateCursor eases cursorPos toward cursorTarget each frame.
     */
    private static int[] cursorPos;
    private static int[] cursorTarget;
    /**
     * False until the first list banner's spring has nearly settled; selection is blocked until
     * then.
     */
    private static boolean listReady;
    private static Image arrowVerImage;
    private static Image arrowHorImage;
    private static int bottomY;
    /**
     * FixedPoint velocity used by approachWithVelocity. The title and the panel both move through
     * it, so they share one velocity, and beginPanel zeroes it.
     */
    private static int scrollVelocity;
    static {
        fonts = new BitmapFont[6];
        // Pairs of x and y for menuCardAnim, indexed by menuIndex.
        cardOffsets = new short[][]{{17, 149}, {20, 70}, {79, 34}, {166, 40}, {197, 120}, {146, 175}};
        pendingAction = -1;
        // With the 80 pixels that panelTop subtracts, the hidden panel's top sits at -148, fully
        // above the screen.
        panelHiddenY = FixedPoint.fromInt(-68);
        // panelY is measured down the screen (see panelTop), so the shown position comes from
        // the screen height. For example, height 320 gives 180, so the panel top is at 100.
        panelShownY = FixedPoint.fromInt(MainCanvas.screenHeight / 2 + 20);
        panelAnchorX = FixedPoint.fromInt(MainCanvas.screenWidth >> 1);
        panelY = panelHiddenY;
        dialogKind = -1;
        choiceOffset = 10;
        menuY = MainCanvas.screenHeight;
        // Five entries for the normal card and six for the widescreen card; listItemAnims has six
        // entries, so drawMenu can index either table.
        menuPosMain = new int[][]{{115, 21}, {19, 53}, {133, 89}, {34, 138}, {116, 159}};
        menuPosAlt = new int[][]{{107, 17}, {25, 44}, {125, 74}, {38, 114}, {132, 132}, {42, 164}};
        // Wrap box for setText: for example a 240 by 320 screen gives 180 pixels wide and 150
        // pixels tall.
        textWidth = MainCanvas.screenWidth * 3 / 4;
        textHeight = MainCanvas.screenHeight / 2 - 10;
        textScroll = 0;
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineSpacing = 2;
        scrollTick = 50;
        neonY = MainCanvas.screenHeight;
        neonX = 0;
        // For example, a 240-pixel-wide screen spaces cards 150 pixels apart, so the neighbours
        // sit partly off screen.
        cardSpacing = MainCanvas.screenWidth / 2 + 30;
        shakeRange = 30;
        listGap = 5;
        lineHalfGap = 65;
        chosenIndex = -1;
        chosenChoice = -1;
        // Starts at the screen bottom, matching what resetList sets, so the bar counts as having
        // made no progress.
        scrollBarY = MainCanvas.screenHeight;
        // Both start at the origin; resetList moves cursorPos below the screen so that the cursor
        // slides up into place.
        cursorPos = new int[]{0, 0};
        cursorTarget = new int[]{0, 0};
    }

    /**
     * Builds screen-sized buffers once, so that the backdrop is drawn as a single image each
     * frame. Anchor 20 is TOP | LEFT.
     */
    public static void loadImages() {
        final Image background = MainCanvas.loadImage("/menu_bg.png");
        MenuScreen.bgTile = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight);
        final Graphics bgGfx = MenuScreen.bgTile.getGraphics();
        // Tile count is width / tileWidth + 1, so a partial last tile covers the remainder; for
        // example 240 / 100 + 1 = 3 tiles.
        for (int i = 0; i < MenuScreen.bgTile.getWidth() / background.getWidth() + 1; ++i) {
            bgGfx.drawImage(background, i * background.getWidth(), 0, 20);
        }
        MenuScreen.titleImage = MainCanvas.loadImage("/title.png");
        // The card image and the position table are chosen by the same flag, so the entry
        // positions line up with the artwork.
        MenuScreen.menuCardImage = MainCanvas.loadImage(MainCanvas.widescreen ? "/main_menu2.png" : "/main_menu1.png");
        MenuScreen.menuPositions = (MainCanvas.widescreen ? MenuScreen.menuPosAlt : MenuScreen.menuPosMain);
        MenuScreen.arrowVerImage = MainCanvas.loadImage("/arrow_ver.png");
        MenuScreen.arrowHorImage = MainCanvas.loadImage("/arrow_hor.png");
        MenuScreen.roofImage = MainCanvas.loadImage("/roof.png");
        final Image curtainTemp = MainCanvas.loadImage("/curtain.png");
        // The curtain buffer is half the screen wide; drawCurtain draws it twice, one copy per
        // side.
        MenuScreen.curtainImage = Image.createImage(MainCanvas.screenWidth / 2, curtainTemp.getHeight());
        final Graphics ctnGfx = MenuScreen.curtainImage.getGraphics();
        for (int j = 0; j < MainCanvas.screenWidth / 2 / curtainTemp.getWidth() + 1; ++j) {
            ctnGfx.drawImage(curtainTemp, j * curtainTemp.getWidth(), 0, 20);
        }
        MenuScreen.ticketImage = MainCanvas.loadImage("/ticket.png");
        MenuScreen.neonImage = MainCanvas.loadImage("/neon_light.png");
    }

    /**
     * Relies on uiAnimations, so it works only after loadAnimations has loaded the sheet.
     */
    public static Animation createAnim(final int n) {
        return new Animation(MenuScreen.uiAnimations, n);
    }

    public static void loadAnimations() {
        MenuScreen.uiAnimations = MainCanvas.loadAnimation("/ui.ani");
        MenuScreen.cursorAnim = createAnim(7);
        MenuScreen.bgAnim = createAnim(25);
        MenuScreen.listItemAnims = new Animation[6];
        for (int i = 0; i < MenuScreen.listItemAnims.length; ++i) {
            // Each list item gets its own index 0 to 5, and stopLooping(false) makes it play once
            // so that isLastFrame can mark the end of a selection.
            MenuScreen.listItemAnims[i] = createAnim(0 + i);
            MenuScreen.listItemAnims[i].stopLooping(false);
        }
        MenuScreen.choiceAnims = new Animation[2];
        for (int j = 0; j < MenuScreen.choiceAnims.length; ++j) {
            MenuScreen.choiceAnims[j] = createAnim(0 + j);
            MenuScreen.choiceAnims[j].stopLooping(false);
        }
        // Maps menuIndex k to animation array[k]; for example menuIndex 0 uses animation 20.
        final byte[] array = {20, 16, 17, 18, 21, 19};
        MenuScreen.ticketCards = new Animation[array.length];
        for (int k = 0; k < MenuScreen.ticketCards.length; ++k) {
            MenuScreen.ticketCards[k] = createAnim(array[k]);
        }
        MenuScreen.menuCardAnim = createAnim(22);
        MenuScreen.scrollBarAnim = createAnim(6);
        MenuScreen.panelBackAnim = createAnim(14);
        MenuScreen.ticketAnim = createAnim(15);
        MenuScreen.bannerAnim = createAnim(13);
        MenuScreen.ticketCardAnim = createAnim(23);
        MenuScreen.shakeAnim = createAnim(24);
    }

    public static void loadFonts() {
        final String[] array = {"font_big-1", "font_big-0", "font_big-2", "font_small", "font_number-1", "font_number-0"};
        // Font slots follow the name order: 1 is used for list items and choices, 2 for headings,
        // and 3 for wrapped text and the neon caption.
        for (int i = 0; i < MenuScreen.fonts.length; ++i) {
            (MenuScreen.fonts[i] = new BitmapFont()).load(array[i]);
        }
        // 17 is used throughout this class as the text line height; bottomY leaves one line plus
        // one pixel at the bottom.
        MenuScreen.bottomY = MainCanvas.screenHeight - 17 - 1;
    }

    public static BitmapFont getFont(final int n) {
        return MenuScreen.fonts[n];
    }

    public static void resetSession() {
        // Opens the narrative panel only when the session has text; otherwise no panel starts and
        // pendingAction is unchanged.
        if (MenuScreen.session.hasText()) {
            MenuScreen.session.getTextBox().start();
            beginPanel(0);
            MenuScreen.transitioning = true;
        }
    }

    /**
     * menuIndex must be 0 to 5 to index ticketCards and cardOffsets.
     */
    public static void selectMenu(final int menuIndex) {
        MenuScreen.menuIndex = menuIndex;
        MenuScreen.ticketCard = MenuScreen.ticketCards[MenuScreen.menuIndex];
    }

    /**
     * Draws and then ticks each animation, so calling this more than once per frame speeds them
     * up. selectMenu must have run first so that ticketCard is set.
     */
    public static void drawMenuItem(final Graphics graphics) {
        MainCanvas.resetClip(graphics);
        MenuScreen.ticketCard.draw(graphics, 0, 0);
        MenuScreen.ticketCard.tick();
        MenuScreen.menuCardAnim.draw(graphics, MenuScreen.cardOffsets[MenuScreen.menuIndex][0], MenuScreen.cardOffsets[MenuScreen.menuIndex][1]);
        MenuScreen.menuCardAnim.tick();
        fonts[2].drawCentered(graphics, GameStrings.gameNames[menuIndex], 25);
    }

    public static void drawTicketLabel(final Graphics graphics, final int x, final int y, final BitmapFont font, final String text) {
        MainCanvas.resetClip(graphics);
        graphics.drawImage(MenuScreen.ticketImage, x, y, Graphics.TOP | Graphics.LEFT);
        // Places the text 2 pixels right of the ticket and centres a 17-pixel line on it; a
        // 31-pixel ticket gives a 7-pixel offset.
        font.drawAligned(graphics, text, x + MenuScreen.ticketImage.getWidth() + 2, y + (MenuScreen.ticketImage.getHeight() - 17 >> 1));
    }

    public static void setTitleTarget(final int y) {
        MenuScreen.titleTarget = FixedPoint.fromInt(y);
    }

    /**
     * Uses the shared scrollVelocity, so advancing the title while a panel moves would mix their
     * velocities.
     */
    public static void advanceTitle() {
        MenuScreen.titleY = approachWithVelocity(MenuScreen.titleY, MenuScreen.titleTarget);
    }

    public static void drawTitle(final Graphics graphics) {
        // titleY is the title's bottom edge, so nothing is drawn until it moves below the top.
        if (MenuScreen.titleY > 0) {
            MainCanvas.resetClip(graphics);
            final int x = MainCanvas.screenWidth - MenuScreen.titleImage.getWidth() >> 1;
            final int y = FixedPoint.roundToInt(MenuScreen.titleY) - MenuScreen.titleImage.getHeight();
            graphics.drawImage(MenuScreen.titleImage, x, y, Graphics.TOP | Graphics.LEFT);
            drawVerticalLine(graphics, MainCanvas.screenWidth / 2 - 40, 0, y);
            drawVerticalLine(graphics, MainCanvas.screenWidth / 2 + 40, 0, y);
        }
    }

    /**
     * The caller sets transitioning afterwards; the panel restarts from hidden with no velocity.
     */
    private static void beginPanel(final int pendingAction) {
        MenuScreen.pendingAction = pendingAction;
        MenuScreen.panelY = MenuScreen.panelHiddenY;
        MenuScreen.scrollVelocity = 0;
    }

    /**
     * Returns true while a panel is active. Each call moves the panel, dispatches the stored
     * action when a rising panel gets back to hidden, then handles input for the current mode.
     */
    public static boolean updatePanel() {
        if (MenuScreen.pendingAction == -1) {
            return false;
        }
        // While transitioning, the panel eases toward its shown position. Once transitioning is
        // cleared it rises back at a fixed 35 per frame. The assignment inside the condition moves
        // it, and reaching panelHiddenY fires the stored action exactly once.
        if (MenuScreen.transitioning) {
            // Easing in never fires an action; only the rising branch below can reach the
            // dispatch.
            MenuScreen.panelY = approachWithVelocity(MenuScreen.panelY, MenuScreen.panelShownY);
        }
        else if (MenuScreen.panelY > MenuScreen.panelHiddenY && (MenuScreen.panelY = approachClamped(MenuScreen.panelY, MenuScreen.panelHiddenY, MainCanvas.identity(FixedPoint.fromInt(35)))) == MenuScreen.panelHiddenY) {
            // Copied and cleared before dispatch, so a handler that opens a new dialog
            // (showDialogById) sets a fresh pendingAction that the switch below then serves in the
            // same call.
            final int pendingAction = MenuScreen.pendingAction;
            MenuScreen.pendingAction = -1;
            if (pendingAction == 0) {
                final GameController instance = GameController.instance;
                // Follow-up for the narrative panel, chosen by the current screen id.
                switch (instance.screenId) {
                    case 9: {
                        if (instance.state == 5) {
                            instance.nextState();
                            break;
                        }
                        break;
                    }
                    case 5: {
                        // Adds 15 only when the session's current item is 0 or 3 and the player's
                        // score is still 0, so repeated closings do not add again.
                        if (MenuScreen.session.getCurrent() == 0 || MenuScreen.session.getCurrent() == 3) {
                            if (instance.getCurrentPlayer().score != 0) {
                                break;
                            }
                            instance.getCurrentPlayer().score += 15;
                            break;
                        }
                        break;
                    }
                }
            }
            else if (pendingAction == 1) {
                final GameController instance2 = GameController.instance;
                // dialogChoiceYes holds the option that was highlighted when the panel closed; the
                // 2048-key path forces it to false.
                switch (MenuScreen.dialogKind) {
                    case 0: {
                        // chosenChoice stays -1 when the dialog was dismissed with the 2048 key
                        // rather than confirmed, and then dialog 1 opens. A "no" there on screen 2
                        // reopens dialog 0, so the two can alternate.
                        if (MenuScreen.chosenChoice == -1) {
                            showDialogById(1);
                            break;
                        }
                        // The choice sets the sound flag directly before the screen changes.
                        MainCanvas.soundEnabled = MenuScreen.dialogChoiceYes;
                        instance2.enterScreen(3);
                        break;
                    }
                    case 10: {
                        if (instance2.screenId != 5) {
                            instance2.enterScreen(5);
                            break;
                        }
                        break;
                    }
                    case 9: {
                        MainCanvas.instance.requestStop();
                        break;
                    }
                    case 5: {
                        if (MenuScreen.dialogChoiceYes) {
                            // Charges the ticket's cost and sets its slot to 2, so getTicketCard
                            // then shows the ticket's own frame instead of one of the two state
                            // frames.
                            instance2.getCurrentPlayer().score -= instance2.getCurrentPlayer().bonusCosts[MenuScreen.ticketIndex];
                            instance2.getCurrentPlayer().setSlot(MenuScreen.ticketIndex, (byte)2);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (MenuScreen.dialogChoiceYes) {
                            instance2.getCurrentPlayer().resetProgress();
                            // The reset changes what the first list entry should read, so its
                            // label is rebuilt from the sound label.
                            MenuScreen.listItems[0] = GameStrings.labels[TextUtil.getSoundLabel()];
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (MenuScreen.dialogChoiceYes) {
                            // While the demo timer is active, a "yes" shows dialog 9 first; that
                            // dialog's case stops the program once it closes.
                            if (DemoTimer.instance.isDemoActive()) {
                                showDialogById(9);
                                break;
                            }
                            MainCanvas.instance.requestStop();
                            break;
                        }
                        else {
                            if (instance2.screenId == 2) {
                                showDialogById(0);
                                break;
                            }
                            break;
                        }
                    }
                    // Both answers change screens; the 2048-key dismissal at the input step is
                    // disabled for this kind, so one of them is taken.
                    case 6: {
                        if (MenuScreen.dialogChoiceYes) {
                            instance2.enterScreen(15);
                            break;
                        }
                        instance2.enterScreen(5);
                        break;
                    }
                    case 7: {
                        if (MenuScreen.dialogChoiceYes) {
                            instance2.enterScreen(4);
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (MenuScreen.dialogChoiceYes) {
                            instance2.enterScreen(5);
                            break;
                        }
                        break;
                    }
                }
            }
        }
        switch (MenuScreen.pendingAction) {
            case 0: {
                // The narrative panel stays down until advanceText reports true, and then it is
                // released to rise.
                if (MenuScreen.session != null && MenuScreen.session.advanceText()) {
                    MenuScreen.transitioning = false;
                    break;
                }
                break;
            }
            case 1: {
                boolean b = false;
                // Input is read only once the panel is on screen and its velocity rounds below one
                // pixel, so key presses during the slide-in are left alone.
                if (MenuScreen.transitioning && MenuScreen.panelY > 0 && FixedPoint.roundToInt(MenuScreen.scrollVelocity) < 1) {
                    updateCursor();
                    if (MenuScreen.chosenChoice == -1) {
                        // With two options, either direction key just toggles between them.
                        if (MainCanvas.isKeyMask(1)) {
                            MenuScreen.dialogChoiceYes = !MenuScreen.dialogChoiceYes;
                            MainCanvas.clearKeys();
                        }
                        else if (MainCanvas.isKeyMask(2)) {
                            MenuScreen.dialogChoiceYes = !MenuScreen.dialogChoiceYes;
                            MainCanvas.clearKeys();
                        }
                        else if (MainCanvas.isActionPressed()) {
                            // 0 for yes and 1 for no; updateChoices uses it to index choiceAnims.
                            MenuScreen.chosenChoice = (MenuScreen.dialogChoiceYes ? 0 : 1);
                            MainCanvas.clearKeys();
                        }
                        else if (MainCanvas.isKeyMask(2048) && MenuScreen.dialogHasChoices && MenuScreen.dialogKind != 6) {
                            MenuScreen.dialogChoiceYes = false;
                            b = true;
                            MainCanvas.clearKeys();
                        }
                    }
                    // Keeps the cursor target beside the highlighted option, even after a choice
                    // is locked.
                    IntVectors.set(MenuScreen.cursorTarget, choiceX() - MenuScreen.choiceOffset, choiceY(MenuScreen.dialogChoiceYes));
                }
                // With transitioning still true, updateChoices plays the chosen option's
                // animation. resetList(false) then resets only the list state, so chosenChoice
                // survives for the dispatch that runs when the panel reaches the top.
                if (updateChoices()) {
                    resetList(false);
                    b = true;
                }
                if (b) {
                    MenuScreen.transitioning = false;
                    break;
                }
                break;
            }
        }
        return MenuScreen.pendingAction != -1;
    }

    public static void drawPanel(final Graphics graphics) {
        // Draws nothing until animations are loaded or while no panel is open.
        if (MenuScreen.panelBackAnim == null || MenuScreen.pendingAction == -1) {
            return;
        }
        final int panelX = FixedPoint.roundToInt(MenuScreen.panelAnchorX);
        final int panelTop = panelTop();
        if (MenuScreen.panelBackAnim != null && MenuScreen.panelY > MenuScreen.panelHiddenY) {
            MainCanvas.resetClip(graphics);
            // The connecting lines run from the screen top to 20 pixels below the panel top.
            drawLinePair(graphics, 0, panelTop + 10 * 2);
            drawLinePair(graphics, 0, panelTop + 10 * 2);
        }
        switch (MenuScreen.pendingAction) {
            case 1: {
                MenuScreen.panelBackAnim.draw(graphics, panelX, panelTop);
                if (MenuScreen.panelBackAnim == null || MenuScreen.dialogText == null) {
                    break;
                }
                // Clips the text to a 130 by 160 box starting 65 pixels left of the panel centre,
                // so wrapped text cannot spill outside the panel.
                graphics.setClip(FixedPoint.roundToInt(MenuScreen.panelAnchorX) - 65, panelTop(), 13 * 10, 16 * 10);
                // A reference comparison works here because showDialog stores the same array
                // element; dialog 0 uses font 1 and every other dialog uses font 3.
                final int n = (MenuScreen.dialogText == GameStrings.labels[30]) ? 1 : 0;
                int n2;
                if (n != 0) {
                    n2 = 1;
                }
                else {
                    n2 = 3;
                }
                fonts[n2].drawIfShort(graphics, MenuScreen.dialogText, panelX - 11 * 5, panelTop + 2 * 10, 11 * 10, 16 * 10, 2);
                if (!MenuScreen.dialogHasChoices) {
                    break;
                }
                // Option labels sit 8 pixels above the y where their animations and the cursor are
                // drawn.
                fonts[1].drawAligned(graphics, "\u662f", choiceX(), choiceY(true) - 8);
                fonts[1].drawAligned(graphics, "\u5426", choiceX(), choiceY(false) - 8);
                MainCanvas.resetClip(graphics);
                MenuScreen.choiceAnims[0].draw(graphics, choiceX() - MenuScreen.choiceOffset, choiceY(true));
                MenuScreen.choiceAnims[1].draw(graphics, choiceX() - MenuScreen.choiceOffset, choiceY(false));
                MainCanvas.resetClip(graphics);
                drawCursor(graphics);
                break;
            }
            case 0: {
                // The session icon is drawn under the ticket frame; the text box then gets a 118
                // by 128 filled rectangle, inset 2 pixels.
                MenuScreen.session.getIcon().draw(graphics, panelX, panelTop);
                MenuScreen.ticketAnim.draw(graphics, panelX, panelTop);
                final int n3 = panelX - 59;
                final int n4 = panelTop + 18;
                graphics.setColor(167639);
                graphics.fillRect(n3, n4, 16 * 7 + 6, 16 * 8);
                MenuScreen.session.getTextBox().paint(graphics, n3 + 2, n4 + 2);
                break;
            }
        }
    }

    private static int panelTop() {
        // For example, panelY at 180 gives a top of 100.
        return FixedPoint.roundToInt(MenuScreen.panelY) - 16 * 5;
    }

    /**
     * Each dialog starts with "no" highlighted and the choice animations rewound, then eases in as
     * panel 1.
     */
    private static void showDialog(final String dialogText, final boolean dialogHasChoices) {
        MenuScreen.dialogText = dialogText;
        MenuScreen.dialogChoiceYes = false;
        MenuScreen.dialogHasChoices = dialogHasChoices;
        resetList(true);
        beginPanel(1);
        MenuScreen.transitioning = true;
    }

    /**
     * Kinds 0, 1, 2, 3, 5, 6 and 7 ask yes or no, while 4, 8, 9 and 10 only show a message. Kinds
     * 3 and 7 share a text but lead to different screens, and an id not listed sets dialogKind but
     * opens no panel.
     */
    public static void showDialogById(final int id) {
        MenuScreen.dialogKind = id;
        switch (MenuScreen.dialogKind) {
            case 0: {
                showDialog(GameStrings.labels[30], true);
                break;
            }
            case 1: {
                showDialog(GameStrings.labels[44], true);
                break;
            }
            case 5: {
                showDialog(GameStrings.labels[42], true);
                break;
            }
            case 2: {
                showDialog(GameStrings.labels[46], true);
                break;
            }
            case 6: {
                showDialog(GameStrings.labels[37], true);
                break;
            }
            case 7: {
                showDialog(GameStrings.labels[40], true);
                break;
            }
            case 3: {
                showDialog(GameStrings.labels[40], true);
                break;
            }
            case 4: {
                showDialog(GameStrings.labels[23], false);
                break;
            }
            case 9: {
                showDialog(GameStrings.labels[11], false);
                break;
            }
            case 10: {
                showDialog(GameStrings.labels[56], false);
                break;
            }
            case 8: {
                showDialog(GameStrings.labels[49], false);
                break;
            }
        }
    }

    private static int choiceX() {
        // Centres labels[29] on the panel anchor; both options share this left edge.
        return FixedPoint.roundToInt(MenuScreen.panelAnchorX) - MenuScreen.fonts[1].getStringWidth(GameStrings.labels[29]) / 2;
    }

    /**
     * The yes option sits 58 pixels and the no option 29 pixels above the clip bottom at panelTop
     * + 160; for example a top of 100 gives 202 and 231.
     */
    private static int choiceY(final boolean b) {
        int n = 10 * 2 + 9;
        if (b) {
            n = 10 * 2 * 2 + 9 * 2;
        }
        return panelTop() + 16 * 10 - n;
    }

    /**
     * Slides the card 30 pixels per frame toward its raised or hidden y, keeps the cursor target
     * on the selected entry, and handles navigation until an entry is chosen.
     */
    public static void updateMenu() {
        if (MenuScreen.menuRaised) {
            MenuScreen.menuY = approachClamped(MenuScreen.menuY, MainCanvas.screenHeight - MenuScreen.menuCardImage.getHeight(), 30);
        }
        else {
            MenuScreen.menuY = approachClamped(MenuScreen.menuY, MainCanvas.screenHeight, 30);
        }
        final int n = MainCanvas.screenWidth - MenuScreen.menuCardImage.getWidth() >> 1;
        IntVectors.set(MenuScreen.cursorTarget, n + MenuScreen.menuPositions[MenuScreen.menuSelection][0], MenuScreen.menuY + MenuScreen.menuPositions[MenuScreen.menuSelection][1]);
        if (MenuScreen.chosenIndex == -1) {
            if (MainCanvas.isKeyMask(2)) {
                // Wraps at both ends; for example, moving past the last of 5 entries returns to 0.
                if (++MenuScreen.menuSelection > MenuScreen.menuPositions.length - 1) {
                    MenuScreen.menuSelection = 0;
                }
                MainCanvas.clearKeys();
            }
            else if (MainCanvas.isKeyMask(1)) {
                if (--MenuScreen.menuSelection < 0) {
                    MenuScreen.menuSelection = MenuScreen.menuPositions.length - 1;
                }
                MainCanvas.clearKeys();
            }
            else if (MainCanvas.isActionPressed()) {
                // Locks the selection; further keys are ignored until resetList(false) sets
                // chosenIndex back to -1.
                MenuScreen.chosenIndex = MenuScreen.menuSelection;
                MainCanvas.clearKeys();
            }
        }
        updateCursor();
    }

    public static void drawMenu(final Graphics graphics) {
        MainCanvas.resetClip(graphics);
        final int n = MainCanvas.screenWidth - MenuScreen.menuCardImage.getWidth() >> 1;
        graphics.drawImage(MenuScreen.menuCardImage, n, MenuScreen.menuY, 20);
        for (int i = 0; i < MenuScreen.menuPositions.length; ++i) {
            MenuScreen.listItemAnims[i].draw(graphics, n + MenuScreen.menuPositions[i][0], MenuScreen.menuY + MenuScreen.menuPositions[i][1]);
        }
        // The cursor is hidden while a panel is open so that it does not draw over the dialog's
        // own cursor.
        if (MenuScreen.pendingAction == -1) {
            drawCursor(graphics);
        }
    }

    public static void setText(final String text) {
        // Visible lines come from textHeight / 19; for example a 150-pixel box shows 7 lines.
        MenuScreen.textLines = MenuScreen.fonts[3].wrap(text, MenuScreen.textWidth);
        MenuScreen.textVisibleLines = MenuScreen.textHeight / (17 + MenuScreen.lineSpacing);
        MenuScreen.textScroll = 0;
    }

    public static void scrollText() {
        if (MainCanvas.isKeyMask(1)) {
            if (MenuScreen.textScroll > 0) {
                --MenuScreen.textScroll;
            }
            MainCanvas.clearKeys();
        }
        else if (MainCanvas.isKeyMask(2)) {
            // If the text has fewer lines than fit, the bound is 0 or negative and scrolling down
            // does nothing. setText must run first so that textLines exists.
            if (MenuScreen.textScroll < MenuScreen.textLines.length - MenuScreen.textVisibleLines) {
                ++MenuScreen.textScroll;
            }
            MainCanvas.clearKeys();
        }
    }

    /**
     * Draws the string at four diagonal 1-pixel offsets in black, then on top, to outline it.
     * Anchor 17 is TOP | HCENTER, so n is the centre x.
     */
    private static void drawOutlinedText(final Graphics graphics, final String s, final int n, final int n2, final int n3) {
        graphics.setFont(MenuScreen.smallFont);
        graphics.setColor(0);
        graphics.drawString(s, n - 1, n2 - 1, 17);
        graphics.drawString(s, n + 1, n2 - 1, 17);
        graphics.drawString(s, n - 1, n2 + 1, 17);
        graphics.drawString(s, n + 1, n2 + 1, 17);
        graphics.setColor(16777141);
        graphics.drawString(s, n, n2, 17);
        graphics.setColor(16762409);
        graphics.drawString(s, n, n2, 17);
    }

    public static void drawGoalText(final Graphics graphics) {
        drawOutlinedText(graphics, "\u6e38\u620f\u76ee\u6807\uff1a", 60 * 2, 120, 17);
        drawOutlinedText(graphics, "\u73a9\u6bcf\u4e00\u4e2a\u5c0f\u6e38\u620f\u83b7\u5f97\u5c3d\u91cf", 60 * 2, 140, 17);
        drawOutlinedText(graphics, "\u591a\u7684\u79ef\u5206\uff0c\u53ef\u4ee5\u8d2d\u4e70\u4e00\u4e9b", 60 * 2, 160, 17);
        drawOutlinedText(graphics, "\u7279\u6b8a\u7684\u5956\u52b1\u7269\u54c1\u3002             ", 60 * 2, 180, 17);
        drawOutlinedText(graphics, "\u64cd\u4f5c\u63a7\u5236\uff1a", 60 * 2, 200, 17);
        drawOutlinedText(graphics, "\u65b9\u5411\u952e\uff08\uff12\uff0c\uff14\uff0c\uff16\uff0c\uff18", 60 * 2, 220, 17);
        drawOutlinedText(graphics, "\uff09\u64cd\u4f5c\u4e3b\u83dc\u5355\uff0c\u4e2d\u95f4\u952e\uff08", 60 * 2, 240, 17);
        drawOutlinedText(graphics, "\uff15\uff09\u786e\u8ba4\u60a8\u7684\u9009\u62e9\u3002         ", 60 * 2, 260, 17);
    }

    public static void drawInfoText(final Graphics graphics) {
        drawOutlinedText(graphics, "\u7248\u672c\uff1a1.0", 60 * 2, 120, 17);
        drawOutlinedText(graphics, "\u793a\u4f8b\u6e38\u620f\u516c\u53f8", 60 * 2, 140, 17);
        drawOutlinedText(graphics, "\u5ba2\u670d\u90ae\u7bb1\uff1a", 60 * 2, 160, 17);
        drawOutlinedText(graphics, "support@games.example", 60 * 2, 180, 17);
        drawOutlinedText(graphics, "\u5ba2\u670d\u7535\u8bdd:", 60 * 2, 200, 17);
        drawOutlinedText(graphics, "4000000000", 60 * 2, 220, 17);
    }

    /**
     * A true flag slides the roof down to its full height and the curtain halves inward until they
     * meet at the centre; false slides both back out.
     */
    public static void updateCurtain() {
        if (MenuScreen.curtainOpen) {
            MenuScreen.roofY = approachSmooth(MenuScreen.roofY, MenuScreen.roofImage.getHeight());
            MenuScreen.curtainX = approachSmooth(MenuScreen.curtainX, MainCanvas.screenWidth / 2);
        }
        else {
            MenuScreen.roofY = approachSmooth(MenuScreen.roofY, 0);
            MenuScreen.curtainX = approachSmooth(MenuScreen.curtainX, 0);
        }
    }

    public static boolean isCurtainClosed() {
        // True once the halves cover the whole width; approachSmooth snaps to the target, so exact
        // equality is reached.
        return MenuScreen.curtainX == MainCanvas.screenWidth / 2;
    }

    public static void drawCurtain(final Graphics graphics) {
        MainCanvas.resetClip(graphics);
        if (MenuScreen.curtainX > 0) {
            final int n = MainCanvas.screenHeight - MenuScreen.curtainImage.getHeight();
            // The right half enters from the right edge and the left half from the left; at
            // curtainX = half the width they meet at the centre.
            graphics.drawImage(MenuScreen.curtainImage, MainCanvas.screenWidth - MenuScreen.curtainX, n, 20);
            graphics.drawImage(MenuScreen.curtainImage, 0 + MenuScreen.curtainX - MenuScreen.curtainImage.getWidth(), n, 20);
        }
    }

    public static void drawRoof(final Graphics graphics) {
        MainCanvas.resetClip(graphics);
        // roofY is the roof's bottom edge; the roof is tiled across the full width.
        if (MenuScreen.roofY > 0) {
            for (int i = 0; i < MainCanvas.screenWidth / MenuScreen.roofImage.getWidth() + 1; ++i) {
                graphics.drawImage(MenuScreen.roofImage, i * MenuScreen.roofImage.getWidth(), MenuScreen.roofY - MenuScreen.roofImage.getHeight(), 20);
            }
        }
    }

    /**
     * Drawing also advances the caption 2 pixels per call. It enters from the right and restarts
     * once it has passed off the left; on a 240-pixel screen with a 100-pixel caption it restarts
     * after 171 calls.
     */
    private static void drawNeonBanner(final Graphics graphics, final String s) {
        MainCanvas.resetClip(graphics);
        if (MenuScreen.neonY < MainCanvas.screenHeight) {
            for (int i = 0; i < MainCanvas.screenWidth / MenuScreen.neonImage.getWidth() + 1; ++i) {
                graphics.drawImage(MenuScreen.neonImage, i * MenuScreen.neonImage.getWidth(), MenuScreen.neonY, 20);
            }
            final BitmapFont bitmapFont = MenuScreen.fonts[3];
            bitmapFont.drawAligned(graphics, s, MainCanvas.screenWidth - MenuScreen.neonX, MenuScreen.neonY + (MenuScreen.neonImage.getHeight() - 17 >> 1));
            if ((MenuScreen.neonX += 2) > MainCanvas.screenWidth + bitmapFont.getStringWidth(s)) {
                MenuScreen.neonX = 0;
            }
        }
    }

    public static void updateNeon() {
        // Changing ticket moves the cards one spacing to the side so that they slide back to
        // centre, and restarts the caption.
        if (MainCanvas.isKeyMask(4)) {
            if (--MenuScreen.ticketIndex < 0) {
                MenuScreen.ticketIndex = 20 - 1;
            }
            MenuScreen.cardScrollOffset = -MenuScreen.cardSpacing;
            MenuScreen.neonX = 0;
            MainCanvas.clearKeys();
        }
        else if (MainCanvas.isKeyMask(8)) {
            if (++MenuScreen.ticketIndex > 20 - 1) {
                MenuScreen.ticketIndex = 0;
            }
            MenuScreen.cardScrollOffset = MenuScreen.cardSpacing;
            MenuScreen.neonX = 0;
            MainCanvas.clearKeys();
        }
        // Rests the strip one pixel above bottomY.
        MenuScreen.neonY = approachSmooth(MenuScreen.neonY, MenuScreen.bottomY - MenuScreen.neonImage.getHeight() - 1);
    }

    public static void drawTicketCards(final Graphics graphics) {
        MainCanvas.resetClip(graphics);
        final int n = MainCanvas.screenWidth >> 1;
        final int n2 = MainCanvas.screenHeight >> 1;
        final BitmapFont bitmapFont = MenuScreen.fonts[2];
        int n3;
        if (ScoreRanges.isLowScore(MenuScreen.ticketIndex)) {
            n3 = 9;
        }
        else {
            n3 = 69;
        }
        bitmapFont.drawCentered(graphics, GameStrings.labels[n3], 25);
        // Slot 0 marks a ticket whose name, cost and caption are replaced by placeholder labels
        // and "???".
        final int n4 = (CarnivalStage.instance.getLevelData().getSlot(MenuScreen.ticketIndex) == 0) ? 1 : 0;
        final String s = (n4 != 0) ? GameStrings.labels[48] : CarnivalStage.instance.getLevelData().bonuses[MenuScreen.ticketIndex];
        MenuScreen.fonts[1].drawCentered(graphics, s, 67);
        drawTicketLabel(graphics, n - MenuScreen.ticketImage.getWidth(), n2 + 50, MenuScreen.fonts[2], (n4 != 0) ? "???" : (String.valueOf(CarnivalStage.instance.getLevelData().bonusCosts[MenuScreen.ticketIndex])));
        MainCanvas.resetClip(graphics);
        // getTicketCard returns one shared animation and sets its frame, so each card must be
        // drawn right after its own call.
        getTicketCard(MenuScreen.ticketIndex).draw(graphics, n + MenuScreen.cardScrollOffset, n2);
        getTicketCard(MenuScreen.ticketIndex - 1).draw(graphics, n + MenuScreen.cardScrollOffset - MenuScreen.cardSpacing, n2);
        getTicketCard(MenuScreen.ticketIndex + 1).draw(graphics, n + MenuScreen.cardScrollOffset + MenuScreen.cardSpacing, n2);
        // Arrows appear only once the slide has settled at offset 0.
        if (MenuScreen.cardScrollOffset != 0) {
            MenuScreen.cardScrollOffset = approachSmooth(MenuScreen.cardScrollOffset, 0);
        }
        else {
            drawArrowHor(graphics, 2, 2, n2);
            drawArrowHor(graphics, 3, MainCanvas.screenWidth - MenuScreen.arrowHorImage.getWidth() / 2 - 2, n2);
        }
        drawNeonBanner(graphics, (n4 != 0) ? GameStrings.labels[85] : CarnivalStage.instance.getLevelData().bonusDetails[MenuScreen.ticketIndex]);
    }

    private static Animation getTicketCard(final int n) {
        // Wraps indices over the 20 tickets, so -1 becomes 19 and 20 becomes 0.
        final int n2 = (n + 20) % 20;
        final byte slot = CarnivalStage.instance.getLevelData().getSlot(n2);
        // Slots 0 and 1 show the second-to-last and last frames; any other slot shows the frame
        // with the ticket's own index.
        if (slot == 0) {
            MenuScreen.ticketCardAnim.setFrame(MenuScreen.ticketCardAnim.getFrameCount() - 2);
        }
        else if (slot == 1) {
            MenuScreen.ticketCardAnim.setFrame(MenuScreen.ticketCardAnim.getFrameCount() - 1);
        }
        else {
            MenuScreen.ticketCardAnim.setFrame(n2);
        }
        return MenuScreen.ticketCardAnim;
    }

    public static void startShake(final int count) {
        MenuScreen.shakeCount = count;
        MenuScreen.shakeAnim.stopLooping(false);
        // Parked on its last frame, so the next updateShake call restarts it for the first of count
        // shakes.
        MenuScreen.shakeAnim.setFrame(MenuScreen.shakeAnim.getFrameCount() - 1);
        MenuScreen.shakeAnim.tick();
    }

    public static void updateShake() {
        // Each time a cycle ends and shakes remain, the animation restarts with a fresh random
        // offset, so isShakeDone becomes true only after the last cycle finishes.
        if (MenuScreen.shakeAnim.isFinished() && MenuScreen.shakeCount > 0) {
            MenuScreen.shakeAnim.setFrame(0);
            // Each cycle offsets the shake by up to shakeRange (30) px in each direction.
            MenuScreen.shakeX = StreamUtil.randomInt(0, 2 * MenuScreen.shakeRange) - MenuScreen.shakeRange;
            MenuScreen.shakeY = StreamUtil.randomInt(0, 2 * MenuScreen.shakeRange) - MenuScreen.shakeRange;
            --MenuScreen.shakeCount;
        }
        MenuScreen.shakeAnim.tick();
    }

    public static boolean isShakeDone() {
        return MenuScreen.shakeAnim.isFinished() && MenuScreen.shakeCount <= 0;
    }

    /**
     * The random offset is added to the caller's position.
     */
    public static void drawShake(final Graphics graphics, final int x, final int y) {
        MainCanvas.resetClip(graphics);
        MenuScreen.shakeAnim.draw(graphics, x + MenuScreen.shakeX, y + MenuScreen.shakeY);
    }

    public static void setList(final String[] listItems, final int n, final int listStartY) {
        MenuScreen.listItems = listItems;
        MenuScreen.listY = new int[listItems.length];
        MenuScreen.listVelocity = new int[MenuScreen.listItems.length];
        // Centres the block of 40-pixel rows (35 plus the gap) and then adds n; for example 4
        // items on a 320-pixel screen give (320 - 160) / 2 = 80, plus n.
        MenuScreen.listStartY = MainCanvas.screenHeight - MenuScreen.listItems.length * (35 + MenuScreen.listGap);
        MenuScreen.listStartY >>= 1;
        MenuScreen.listStartY += n;
        MenuScreen.listIndex = 0;
        // The new arrays start at y 0, so the banners spring down from the top. resetList also
        // clears chosenIndex and rewinds the list animations.
        resetList(false);
        MenuScreen.listReady = false;
    }

    public static void updateListItems() {
        for (int i = 0; i < MenuScreen.listY.length; ++i) {
            // Copies each banner into a two-element position and velocity array, because
            // approachSpring works on that form.
            final int[] create = IntVectors.create(MenuScreen.listY[i], MenuScreen.listVelocity[i]);
            approachSpring(create, FixedPoint.fromInt(MenuScreen.listStartY + i * (35 + MenuScreen.listGap)));
            MenuScreen.listY[i] = create[0];
            MenuScreen.listVelocity[i] = create[1];
        }
    }

    public static void updateList() {
        if (MenuScreen.chosenIndex == -1) {
            if (MainCanvas.isKeyMask(2)) {
                if (++MenuScreen.listIndex > MenuScreen.listItems.length - 1) {
                    MenuScreen.listIndex = 0;
                }
                MainCanvas.clearKeys();
            }
            else if (MainCanvas.isKeyMask(1)) {
                if (--MenuScreen.listIndex < 0) {
                    MenuScreen.listIndex = MenuScreen.listItems.length - 1;
                }
                MainCanvas.clearKeys();
            }
            else if (MainCanvas.isActionPressed() && MenuScreen.listReady) {
                MenuScreen.chosenIndex = MenuScreen.listIndex;
                MainCanvas.clearKeys();
            }
        }
        // Only the first banner's velocity is checked to decide that the list has settled enough
        // to accept a selection.
        if (Math.abs(FixedPoint.roundToInt(MenuScreen.listVelocity[0])) <= 1) {
            MenuScreen.listReady = true;
        }
        if (MenuScreen.listReady) {
            // Puts the cursor 6 pixels inside the banner's left edge, at the banner's vertical
            // middle (35 / 2 = 17).
            IntVectors.set(MenuScreen.cursorTarget, listX() + 5 + 1, FixedPoint.roundToInt(MenuScreen.listY[MenuScreen.listIndex]) + 35 / 2);
            updateCursor();
        }
    }

    private static int listX() {
        // Left edge of a 130-pixel banner centred on screen; for example 240 gives 55.
        return MainCanvas.screenWidth - 130 >> 1;
    }

    public static void drawList(final Graphics graphics) {
        MainCanvas.resetClip(graphics);
        final BitmapFont bitmapFont = MenuScreen.fonts[1];
        final int n = MainCanvas.screenWidth >> 1;
        for (int i = 0; i < MenuScreen.listItems.length; ++i) {
            MainCanvas.resetClip(graphics);
            MenuScreen.bannerAnim.draw(graphics, n, FixedPoint.roundToInt(MenuScreen.listY[i]));
            MenuScreen.listItemAnims[i].draw(graphics, MenuScreen.listX() + 5 + 1, FixedPoint.roundToInt(MenuScreen.listY[i]) + 35 / 2);
            // Centres a 17-pixel line in the 35-pixel banner, which is 9 pixels down.
            bitmapFont.drawCentered(graphics, MenuScreen.listItems[i], FixedPoint.roundToInt(MenuScreen.listY[i]) + (35 - 17 >> 1));
            // Each banner's pair of lines hangs from the previous banner's bottom, and the first
            // hangs from the screen top.
            final int n2 = (i == 0) ? 0 : (FixedPoint.roundToInt(MenuScreen.listY[i - 1]) + 35);
            drawLinePair(graphics, n2, FixedPoint.roundToInt(MenuScreen.listY[i]));
            drawLinePair(graphics, n2, FixedPoint.roundToInt(MenuScreen.listY[i]));
        }
        if (MenuScreen.pendingAction == -1) {
            drawCursor(graphics);
        }
    }

    public static void drawBackgroundTiles(final Graphics graphics) {
        MainCanvas.resetClip(graphics);
        graphics.drawImage(MenuScreen.bgTile, 0, 0, 20);
        // Tiles a third of the screen wide, scrolling diagonally with the frame counter
        final int tileSize = MainCanvas.screenWidth / 3;
        final int n = MainCanvas.screenHeight / tileSize + 1;
        // The offset grows with the frame counter and wraps at one tile, so the grid moves left
        // and down in a seamless loop. Starting a row above the screen and drawing two extra rows
        // covers the gap.
        final int n2 = MainCanvas.frameCount % tileSize;
        for (int i = 0; i < n + 2; ++i) {
            // Five columns cover at least the screen width plus one tile, since each tile is a
            // third of the width.
            for (int j = 0; j < 5; ++j) {
                MenuScreen.bgAnim.setFrame((i + j) % MenuScreen.bgAnim.getFrameCount());
                MenuScreen.bgAnim.draw(graphics, j * tileSize - n2, -tileSize + i * tileSize + n2);
            }
        }
    }

    /**
     * n is a percentage and n2 the bar's top y. The fill width is n * 140 / 100 - 1, so 50 gives
     * 69 pixels and 0 gives -1, which fillRect draws as nothing.
     */
    public static void drawProgressBar(final Graphics graphics, final int n, final int n2) {
        MainCanvas.resetClip(graphics);
        final int n3 = MainCanvas.screenWidth - 140 >> 1;
        graphics.setColor(5902341);
        graphics.fillRect(n3 - 2, n2 - 2, 144, 14);
        graphics.setColor(14519062);
        graphics.fillRect(n3 - 1, n2 - 1, 142, 12);
        graphics.setColor(11561736);
        graphics.fillRect(n3, n2, 140, 10);
        // The clip stops the fill from passing the inner edge if n is over 100.
        graphics.setClip(n3 + 1, n2 + 1, 139, 9);
        graphics.setColor(289731);
        graphics.fillRect(n3 + 1, n2 + 1, 139, 9);
        graphics.setColor(16644616);
        graphics.fillRect(n3 + 1, n2 + 1, n * 140 / 100 - 1, 9);
    }

    private static void drawVerticalLine(final Graphics graphics, final int x, final int top, final int bottom) {
        MainCanvas.resetClip(graphics);
        graphics.setColor(0);
        // 2 px wide; nothing is drawn when bottom <= top.
        graphics.fillRect(x, top, 2, bottom - top);
    }

    private static void drawLinePair(final Graphics graphics, final int top, final int bottom) {
        // Lines at the centre plus and minus 65 run along both edges of the 130-pixel banners.
        drawVerticalLine(graphics, MainCanvas.screenWidth / 2 - MenuScreen.lineHalfGap, top, bottom);
        drawVerticalLine(graphics, MainCanvas.screenWidth / 2 + MenuScreen.lineHalfGap, top, bottom);
    }

    /**
     * true resets the dialog choices and false the list or menu selection. Both move the cursor
     * below the screen centre and return the scroll bar to the bottom, so the next selection
     * replays the full rise.
     */
    public static void resetList(final boolean b) {
        final Animation[] array = b ? MenuScreen.choiceAnims : MenuScreen.listItemAnims;
        for (int i = 0; i < array.length; ++i) {
            array[i].setFrame(0);
        }
        if (b) {
            MenuScreen.chosenChoice = -1;
        }
        else {
            MenuScreen.chosenIndex = -1;
        }
        IntVectors.set(MenuScreen.cursorPos, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight + 20);
        MenuScreen.scrollBarY = MainCanvas.screenHeight;
    }

    public static boolean updateChoices() {
        // The transitioning flag decides whether the dialog or the list selection is being played
        // out.
        final Animation[] array = MenuScreen.transitioning ? MenuScreen.choiceAnims : MenuScreen.listItemAnims;
        final int n = MenuScreen.transitioning ? MenuScreen.chosenChoice : MenuScreen.chosenIndex;
        boolean b = false;
        if (n != -1) {
            // Once the chosen animation is on its last frame, this keeps returning true until
            // resetList clears the selection.
            if (array[n].isLastFrame()) {
                return true;
            }
            boolean b2 = false;
            if (MenuScreen.scrollBarY != MenuScreen.cursorPos[1]) {
                // First the bar climbs 30 pixels per frame toward the cursor target. Its frame is
                // its progress; for example a 320-pixel screen, a target of 200 and a bar at 260
                // give frame 60 * (frames - 1) / 120, halfway.
                MenuScreen.scrollBarY = approachClamped(MenuScreen.scrollBarY, MenuScreen.cursorTarget[1], MainCanvas.identity(30));
                int n2 = Math.abs(MainCanvas.screenHeight - MenuScreen.scrollBarY) * (MenuScreen.scrollBarAnim.getFrameCount() - 1) / Math.abs(MainCanvas.screenHeight - MenuScreen.cursorTarget[1]);
                if (n2 < 0 || n2 > MenuScreen.scrollBarAnim.getFrameCount() - 1) {
                    n2 = MenuScreen.scrollBarAnim.getFrameCount() - 1;
                }
                MenuScreen.scrollBarAnim.setFrame(n2);
            }
            else {
                b2 = true;
            }
            if (b2) {
                if (array[n].isLastFrame()) {
                    b = true;
                }
                else {
                    array[n].tick();
                }
            }
        }
        return b;
    }

    private static void updateCursor() {
        // The axes ease independently, so the cursor can arrive on one axis before the other.
        MenuScreen.cursorPos[0] = approachSmooth(MenuScreen.cursorPos[0], MenuScreen.cursorTarget[0]);
        MenuScreen.cursorPos[1] = approachSmooth(MenuScreen.cursorPos[1], MenuScreen.cursorTarget[1]);
    }

    private static void drawCursor(final Graphics graphics) {
        MainCanvas.resetClip(graphics);
        // Blinks with a 10-frame period: frame 0 for counts 6 to 9 and frame 1 for the rest.
        MenuScreen.cursorAnim.setFrame((MainCanvas.frameCount % 10 > 5) ? 0 : 1);
        MenuScreen.cursorAnim.draw(graphics, MenuScreen.cursorPos[0], MenuScreen.cursorPos[1]);
        // The bar is drawn at the target x and disappears once its animation reaches the last
        // frame.
        if (!MenuScreen.scrollBarAnim.isLastFrame()) {
            MenuScreen.scrollBarAnim.draw(graphics, MenuScreen.cursorTarget[0], MenuScreen.scrollBarY);
        }
    }

    /**
     * The image holds two equal halves side by side and the right half is drawn, centred on x n2
     * with its top at n3; n is not read.
     */
    public static void drawArrowVer(final Graphics graphics, final int n, final int n2, final int n3) {
        final int n4 = MenuScreen.arrowVerImage.getWidth() / 2;
        final int height = MenuScreen.arrowVerImage.getHeight();
        final int n5 = n2 - n4 / 2;
        graphics.setClip(n5, n3, n4, height);
        MainCanvas.drawImageRegion(graphics, MenuScreen.arrowVerImage, n4 * 1, 0, n4, height, 1, n5, n3, 20);
    }

    public static int getArrowHeight() {
        return MenuScreen.arrowVerImage.getHeight();
    }

    /**
     * n / 2 picks the half of the two-half image, and an odd n passes transform 2 instead of 0;
     * the carousel passes 2 for the left arrow and 3 for the right. The arrow is centred on y n3.
     */
    private static void drawArrowHor(final Graphics graphics, final int n, final int n2, final int n3) {
        final int n4 = MenuScreen.arrowHorImage.getWidth() / 2;
        final int height = MenuScreen.arrowHorImage.getHeight();
        final int n5 = n3 - height / 2;
        graphics.setClip(n2, n5, n4, height);
        MainCanvas.drawImageRegion(graphics, MenuScreen.arrowHorImage, (n / 2) * n4, 0, n4, height, (n % 2 == 0) ? 0 : 2, n2, n5, 20);
    }

    /**
     * Moves a fraction of the remaining distance, a third with smoothMotion and three quarters
     * without, and snaps once the step rounds to 0. Smooth 0 to 100 goes 33, 55, 70; the other
     * mode goes 75, 93, 98, 99, 100.
     */
    public static int approachSmooth(final int n, final int n2) {
        int n3 = n;
        final int n4 = n2 - n;
        if (n4 != 0) {
            int n5;
            if (MainCanvas.smoothMotion) {
                n5 = n4 / 3;
            }
            else {
                n5 = n4 * 3 / 4;
            }
            if (Math.abs(n5) <= 0) {
                n3 = n2;
            }
            else {
                n3 = n + n5;
            }
        }
        return n3;
    }

    /**
     * Moves a fixed step toward the target and snaps when the target is within one step; from 320
     * to 250 with step 30 it goes 290, 260, 250. The step is treated as positive and its sign is
     * taken from the direction.
     */
    public static int approachClamped(final int n, final int n2, final int n3) {
        int n4 = n;
        final int n5 = n2 - n;
        int n6 = n3;
        if (n5 < 0) {
            n6 = -n3;
        }
        if (n5 != 0) {
            if (Math.abs(n5) <= Math.abs(n6)) {
                n4 = n2;
            }
            else {
                n4 = n + n6;
            }
        }
        return n4;
    }

    // Damped approach; the velocity is kept in scrollVelocity between calls
    private static int approachWithVelocity(final int n, final int n2) {
        int n3 = n;
        final int n4 = n2 - n;
        if (n4 != 0) {
            // Velocity gains 30% of the gap and then decays to 60% after moving. From 0 to 1000
            // the position goes 300 then 690, and the velocity can carry past the target before
            // the snap once its size is at most an eighth of one unit.
            MenuScreen.scrollVelocity += n4 * 3 / 10;
            if (Math.abs(MenuScreen.scrollVelocity) <= FixedPoint.fromInt(1) / 8) {
                n3 = n2;
                MenuScreen.scrollVelocity = 0;
            }
            else {
                n3 = n + MenuScreen.scrollVelocity;
                MenuScreen.scrollVelocity = MenuScreen.scrollVelocity * 6 / 10;
            }
        }
        return n3;
    }

    // Spring step: array[0] is the position, array[1] the velocity
    public static void approachSpring(final int[] array, final int n) {
        // Velocity gains 20% of the gap and decays to 80% after each move. From 0 to 1000 the
        // position goes 200 then 520, and it snaps to the target once the velocity's size is at
        // most 100 raw units.
        final int n2 = n - array[0];
        if (n2 != 0) {
            array[1] += (n2 << 1) / 10;
            if (Math.abs(array[1]) <= 100) {
                array[0] = n;
                array[1] = 0;
            }
            else {
                array[0] += array[1];
                array[1] = (array[1] << 3) / 10;
            }
        }
    }
}
