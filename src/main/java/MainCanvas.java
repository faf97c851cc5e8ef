/*
 * Runs a background game-loop thread that advances a screen state machine once per frame, then
 * repaints and sleeps for the rest of the frame. The loop and paint share the controller's
 * screenId and state, the MenuScreen statics and the static keyState bitmask. keyPressed writes
 * bits into keyState, and most handlers clear it once a press has been acted on, so a held key
 * does not fire again on the next frame. Startup runs through screens 20, 13 and 0, then loads
 * data in stages on screen 1 before the menus. The class also owns a single media Player, builds
 * resource paths, and saves the player's data before the application exits.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Main canvas: runs the game loop, draws the screens and handles keys and sound
public final class MainCanvas extends Canvas implements Runnable {
	public static String version = "1.0";
	public static boolean cheatMode = false;
	public static boolean moreGamesEnabled = true;
	private static String homeUrl = "about:blank";
	public static boolean smoothMotion = true;
	public static boolean widescreen = true;
	/**
	 * This reads widescreen, which is declared above it, so these fields must stay in this order.
	 * If this line moved above widescreen it would see the default false and give 176 by 208
	 * instead of 240 by 320.
	 */
	public static int screenWidth = MainCanvas.widescreen ? 240 : 176;
	public static int screenHeight = MainCanvas.widescreen ? 320 : 208;
	public static int frameRate = 50;
	/**
	 * This depends on frameRate being initialised first. With the initial rate of 50 it evaluates
	 * to 20. If it were moved above frameRate it would divide by zero during class initialisation.
	 */
	public static int frameDelay = 1000 / MainCanvas.frameRate;
	public static MainCanvas instance;
	private static AppBase host;
	private boolean paused;
	private boolean stopped;
	/**
	 * Holds the raw code of the key last pressed, and is reset to 0 on any release.
	 */
	public static int lastKey;
	/**
	 * Input bitmask: 1, 2, 4 and 8 are up, down, left and right; 0x100 is select; 1024 and 2048
	 * are the left and right soft keys; 4096 and 8192 are star and pound; higher bits are digit
	 * keys.
	 */
	private static int keyState = 0;
	private GameController gameState;
	public boolean started;
	public static int frameCount;
	private long frameStart;
	private static String dataPath = "/data";
	private static String imagePath = "/image";
	private static String animationPath = "/animation";
	public static boolean soundEnabled = false;
	private Player player;
	/**
	 * Stays -1 until the first playSound call, after which it holds the id that the player was
	 * built for.
	 */
	private int currentSound = -1;
	private int loopCount = -1;
	/**
	 * Indexed by the sound id passed to playSound; for example, id 5 selects "menu".
	 */
	private String[] soundNames = new String[] { "egg_toss", "ring_toss",
			"balloon_pop", "shoot_plate", "shoot_disk", "menu", "win",
			"lose" };

	// Reads the application properties, creates the controller and starts the game loop thread
	public MainCanvas( AppBase host ) {
		// Switches to full-screen mode first, so paint can cover the whole screenWidth by
		// screenHeight area.
		this.setFullScreenMode( true );
		MainCanvas.host = host;
		MainCanvas.instance = this;
		MainCanvas.version = AppManager.readAppProperty( "MIDlet-Version" );
		final String cheatProperty = AppManager.readAppProperty( "CheatMode" );
		// toUpperCase makes the check case-insensitive, so "on" and "On" both enable cheats; a
		// missing property leaves them off.
		MainCanvas.cheatMode = ( cheatProperty != null && cheatProperty.toUpperCase()
				.equals( "ON" ) );
		// The property is read, but more games always stay enabled
		AppManager.readAppProperty( "EnableMoreGames" );
		MainCanvas.moreGamesEnabled = true;
		// Sets the address that main-menu item 1 opens through openUrl.
		MainCanvas.homeUrl = "http://portal.example/gamecms/go/jpgd";
		// The controller must exist before the thread starts, because run reads gameState on its
		// very first pass.
		this.gameState = new GameController();
		Image.createImage( 240, 320 );
		new Thread( this ).start();
	}

	// Draws the current screen, then the shared panel, roof and soft-key labels
	public final void paint( final Graphics g ) {
		// While paused, only the pause screen is drawn, and the controller's screen is not painted
		// at all.
		if ( this.paused ) {
			final Font font = g.getFont();
			g.setClip( 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight );
			g.setColor( 0x02b8ec );
			g.fillRect( 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight );
			String s = "\u6682\u505c";
			// The shift applies to the whole difference because subtraction binds tighter than >>.
			// For example, a 40-pixel-wide string on a 240-wide screen is drawn at x = 100.
			drawOutlinedText( g,
					s,
					MainCanvas.screenWidth - font.stringWidth( s ) >> 1,
					MainCanvas.screenHeight - font.getHeight() >> 1, 0x14 );
			s = "\u6062\u590d";
			drawOutlinedText( g, s, 2, MainCanvas.screenHeight
					- font.getHeight() - 2, 0x14 );
		}
		else {
			g.setClip( 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight );
			g.setColor( 0x02b8ec );
			g.fillRect( 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight );
			final GameController controller = this.gameState;
			final int centerX = MainCanvas.screenWidth >> 1;
			final int centerY = MainCanvas.screenHeight >> 1;
			final BitmapFont titleFont = MenuScreen.getFont( 0 );
			final BitmapFont textFont = MenuScreen.getFont( 2 );
			// Screens 0, 1, 5, 7, 13 and 20 skip the tiled background, leaving just the solid fill
			// or whatever their case draws.
			if ( controller.screenId != 20 && controller.screenId != 0xd && controller.screenId != 0
					&& controller.screenId != 1 && controller.screenId != 5
					&& controller.screenId != 7 ) {
				MenuScreen.drawBackgroundTiles( g );
			}
			switch ( controller.screenId ) {
				case 0: {
					g.setColor( 0xffffff );
					g.fillRect( 0, 0, MainCanvas.screenWidth,
							MainCanvas.screenHeight );
					// Centres the image. For example, a 200-wide image on a 240-wide screen is
					// drawn at x = (240 - 200) >> 1 = 20, and anchor 0x14 is TOP|LEFT.
					g.drawImage( controller.background,
							MainCanvas.screenWidth - controller.background.getWidth() >> 1,
							MainCanvas.screenHeight - controller.background.getHeight() >> 1,
							0x14 );
					break;
				}
				case 1: { // Loading screen with progress indicator
					final String loadingText = "\u8f7d\u5165\u4e2d...";
					final Font font = g.getFont();
					final int textX = centerX;
					final int textY = centerY - font.getHeight() - 10;
					// Draws the text four times in a dark colour at diagonal one-pixel offsets,
					// then in white on top, which gives it an outline.
					g.setColor( 0x501708 );
					g.drawString( loadingText, textX - font.stringWidth( loadingText ) / 2 - 1,
							textY - 1, 20 );
					g.drawString( loadingText, textX - font.stringWidth( loadingText ) / 2 + 1,
							textY - 1, 20 );
					g.drawString( loadingText, textX - font.stringWidth( loadingText ) / 2 - 1,
							textY + 1, 20 );
					g.drawString( loadingText, textX - font.stringWidth( loadingText ) / 2 + 1,
							textY + 1, 20 );
					g.setColor( 0xffffff );
					g.drawString( loadingText, textX - font.stringWidth( loadingText ) / 2, textY, 20 );
					MenuScreen.drawProgressBar( g, controller.loadProgress, centerY );
					break;
				}
				case 4: {
					MenuScreen.drawTitle( g );
					MenuScreen.drawMenu( g );
					break;
				}
				case 3: {
					MenuScreen.drawTitle( g );
					// The prompt appears only after 5 ticks on this screen, and then only on
					// frames where frameCount % 16 is 11 to 15, so it blinks for 5 of every 16
					// frames.
					if ( controller.timer > 5 && MainCanvas.frameCount % 16 > 10 ) {
						MenuScreen.getFont( 1 ).drawCentered( g,
								GameStrings.labels[22],
								MainCanvas.screenHeight - 17 - 20 );
					}
					break;
				}
				case 5: {
					MenuScreen.drawMenuItem( g );
					MenuScreen.drawCurtain( g );
					break;
				}
				case 14: {
					MenuScreen.drawList( g );
					break;
				}
				case 6: {
					if ( !MenuScreen.isCurtainClosed() ) {
						MenuScreen.drawMenuItem( g );
					}
					MenuScreen.drawCurtain( g );
					final int level = CarnivalStage.level;

					// scrollTick is the y position of the top row, so the rows below it move
					// together as it changes.
					titleFont.drawCentered( g, GameStrings.gameNames[level],
							MenuScreen.scrollTick );
					titleFont.drawCentered( g, GameStrings.labels[74],
							MenuScreen.scrollTick + 17 + 20 );
					textFont.drawCentered( g,
							String.valueOf( controller.getCurrentPlayer().counters[CarnivalStage.level] ),
							MenuScreen.scrollTick + 62 + 12 );
					MenuScreen.drawList( g );
					break;
				}
				case 7: {
					// The stage scene is hidden once the curtain has fully closed; while the stage
					// is active, the pause list and its title are drawn over it.
					if ( !MenuScreen.isCurtainClosed() )
						controller.canvas.render( g );
					MenuScreen.drawCurtain( g );
					if ( controller.canvas.active ) {
						titleFont.drawCentered( g, GameStrings.labels[38],
								MenuScreen.roofImage.getHeight() + 10 );
						MenuScreen.drawList( g );
					}
					break;
				}
				case 8: {
					controller.canvas.render( g );
					break;
				}
				case 9: { // Score display screen
					MenuScreen.drawCurtain( g );
					int rowY = MenuScreen.scrollTick;
					titleFont.drawCentered( g, GameStrings.labels[74],
							MenuScreen.scrollTick );
					// Each row's y comes from the row above it, plus 27, 37 or 23 pixels, so the
					// whole table follows scrollTick.
					rowY += 27;
					textFont.drawCentered( g, controller.score + "", rowY );
					// The shake effect is drawn only while the results are in counting state 3.
					if ( controller.state == 3 ) {
						MenuScreen.drawShake( g, centerX, rowY );
					}
					final int statusY = rowY + 37;
					String s = "";
					if ( controller.getCurrentPlayer().isCheckpoint() ) {
						s = GameStrings.labels[34];
					}
					else {
						s = GameStrings.labels[43] + " " + controller.getCurrentPlayer().getTargetScore();
					}
					textFont.drawCentered( g, s, statusY );
					// On a 240-wide screen, labels start at x = 30 and values are right-aligned to
					// end at x = 210.
					final int leftX = MainCanvas.screenWidth / 8;
					final int rightX = MainCanvas.screenWidth - MainCanvas.screenWidth / 8;
					int lineY = statusY + 37;
					s = GameStrings.labels[53];
					textFont.drawAligned( g, s, leftX, lineY );
					final String pointsText = controller.canvas.points[1] + "";
					textFont.drawAligned( g, pointsText,
							rightX - textFont.getStringWidth( pointsText ), lineY );
					lineY += 23;
					s = GameStrings.labels[10];
					textFont.drawAligned( g, s, leftX, lineY );
					s = controller.subState + GameStrings.labels[6];
					textFont.drawAligned( g, s, rightX - textFont.getStringWidth( s ),
							lineY );
					lineY += 23;
					// The extra-score row appears only when the player is at a checkpoint or the
					// stage recorded extras, but its 23-pixel slot is used either way.
					if ( controller.getCurrentPlayer().isCheckpoint() || controller.canvas.extraCount != 0 ) {
						s = GameStrings.labels[7];
						textFont.drawAligned( g, s, leftX, lineY );
						s = controller.canvas.scores[1] + "";
						textFont.drawAligned( g, s,
								rightX - textFont.getStringWidth( s ), lineY );
					}
					lineY += 37;
					// The ticket is placed so its right edge meets the horizontal centre of the
					// screen.
					MenuScreen.drawTicketLabel( g,
							MainCanvas.screenWidth / 2
									- MenuScreen.ticketImage.getWidth(), lineY,
							textFont,
							new StringBuffer( " " ).append( controller.stage )
									.toString() );
					break;
				}
				case 10: {
					MenuScreen.drawTitle( g );
					MenuScreen.drawInfoText( g );
					break;
				}
				case 12: {
					MenuScreen.drawTicketCards( g );
					break;
				}
				case 11: {
					MenuScreen.drawTitle( g );
					MenuScreen.drawGoalText( g );
					MenuScreen.drawCurtain( g );
					break;
				}
				case 20: {
					g.setColor( 0xffffff );
					g.fillRect( 0, 0, MainCanvas.screenWidth,
							MainCanvas.screenHeight );
					g.drawImage( controller.background,
							MainCanvas.screenWidth - controller.background.getWidth() >> 1,
							MainCanvas.screenHeight - controller.background.getHeight() >> 1,
							20 );
					break;
				}
				case 13: {
					// Screen 13 uses a black fill, where screens 0 and 20 use white.
					g.setColor( 0 );
					g.fillRect( 0, 0, MainCanvas.screenWidth,
							MainCanvas.screenHeight );
					g.drawImage( controller.background,
							MainCanvas.screenWidth - controller.background.getWidth() >> 1,
							MainCanvas.screenHeight - controller.background.getHeight() >> 1,
							20 );
					break;
				}
				case 15: {
					MenuScreen.drawCurtain( g );
					textFont.drawCentered( g, GameStrings.labels[1],
							MenuScreen.scrollTick + 62 + 12 );
					// The progress bar on this screen comes from the stage's own loading step, not
					// from the controller's loadProgress.
					MenuScreen.drawProgressBar( g, controller.canvas.step,
							MainCanvas.screenHeight >> 1 );
					break;
				}
			}
			// The panel and roof are drawn after the screen body, so they cover it.
			MenuScreen.drawPanel( g );
			MenuScreen.drawRoof( g );
			// On screens 5, 6, 12 and 9, the player's score is shown in a ticket in the top-left
			// corner.
			if ( controller.screenId == 5 || controller.screenId == 6 || controller.screenId == 12
					|| controller.screenId == 9 ) {
				MenuScreen
						.drawTicketLabel( g, 2, 2, MenuScreen.getFont( 3 ),
								new StringBuffer().append( controller.getCurrentPlayer().score )
										.toString() );
			}
			// Soft-key labels
			if ( controller.screenId != 20 && controller.screenId != 0xd && controller.screenId != 0
					&& controller.screenId != 1 ) {
				String leftLabel;
				String rightLabel = leftLabel = "";
				// pendingAction 1 shows dialog labels. The right label is 41 for dialog kind 0 and
				// 36 for other kinds, and is left blank for kind 6 or when the dialog has no
				// choices.
				if ( MenuScreen.pendingAction == 1 ) {
					leftLabel = GameStrings.labels[72];
					if ( MenuScreen.dialogHasChoices && MenuScreen.dialogKind != 6 ) {
						final int labelIndex = ( MenuScreen.dialogKind == 0 ) ? 41 : 36;
						rightLabel = GameStrings.labels[labelIndex];
					}
				}
				else if ( MenuScreen.pendingAction != 0 ) {
					switch ( controller.screenId ) {
						case 4: {
							leftLabel = GameStrings.labels[72];
							rightLabel = GameStrings.labels[41];
							break;
						}
						case 5:
						case 14: {
							leftLabel = GameStrings.labels[72];
							rightLabel = GameStrings.labels[36];
							break;
						}
						case 6: {
							leftLabel = GameStrings.labels[72];
							rightLabel = GameStrings.labels[77];
							break;
						}
						case 7: {
							// While the stage is running (not active), only the right label is
							// shown; once the pause list is open, both labels are shown.
							if ( !controller.canvas.active )
								rightLabel = GameStrings.labels[84];
							else {
								leftLabel = GameStrings.labels[72];
								rightLabel = GameStrings.labels[36];
							}
							break;
						}
						case 12: {
							// The left label appears only when the selected ticket slot has value
							// 1, which is the value screen 12's update logic accepts for a
							// purchase.
							if ( controller.getCurrentPlayer().getSlot( MenuScreen.ticketIndex ) == 1 ) {
								leftLabel = GameStrings.labels[59];
							}
							rightLabel = GameStrings.labels[77];
							break;
						}
						case 10:
						case 11: {
							rightLabel = GameStrings.labels[36];
							break;
						}
						case 9: {
							leftLabel = GameStrings.labels[70];
							if ( controller.state == 6 ) {
								rightLabel = GameStrings.labels[77];
							}
							break;
						}
					}
				}
				final BitmapFont font = MenuScreen.getFont( 3 );
				// Both labels sit on a baseline row 18 pixels above the bottom edge, one pixel in
				// from each side.
				font.drawAligned( g, leftLabel, 1, MainCanvas.screenHeight - 17 - 1 );
				font.drawAligned( g, rightLabel,
						MainCanvas.screenWidth - font.getStringWidth( rightLabel ) - 1,
						MainCanvas.screenHeight - 17 - 1 );
			}
		}
	}

	// Game loop: updates the current screen once per frame, repaints and
	// sleeps for the rest of the frame
	public final void run() {
		while ( !this.stopped ) {
			// !started lets the first frame run before the canvas is displayed. After that, a
			// hidden canvas goes to hideNotify instead of updating.
			if ( this.isShown() || !this.started ) {
				this.started = true;
				this.frameStart = System.currentTimeMillis();
				if ( this.paused ) {
					// Only the left soft key (1024) resumes; it sets keyState to exactly 1024 and
					// so cannot be combined with other bits. Sound restarts only when the last
					// playSound call asked for loop count -1.
					if ( MainCanvas.keyState == 1024 ) {
						if ( this.loopCount == -1 ) {
							this.resumeSound();
						}
						this.paused = false;
						MainCanvas.keyState = 0;
					}
				}
				else {
					// timer counts the frames spent on the current screen, and the splash screens
					// use it for their 30-frame timeouts.
					++gameState.timer;
					MenuScreen.updateCurtain();
					// While the panel is animating, updatePanel returns true and the screen logic
					// for this frame is skipped.
					if ( !MenuScreen.updatePanel() ) {
						// 状态机切换, 每个状态对应不同画面
						switch ( gameState.screenId ) {
							case 0: {
								// Any key jumps straight to loading; otherwise the screen advances
								// after 30 frames.
								if ( anyKeyDown() )
									gameState.enterScreen( 1 );
								else if ( gameState.timer > 30 ) {
									gameState.enterScreen( 1 );
								}
								break;
							}
							case 1: { // 装载数据
								final GameController loader = gameState;
								// Since loadProgress rises by 2 each frame, each step runs on the
								// frame where progress equals its value: fonts at 10, strings at
								// 30, images at 50, animations at 60, the narrative and menu music
								// at 70, then the stage and player data at 90.
								switch ( loader.loadProgress ) {
									case 10: {
										MenuScreen.loadFonts();
										break;
									}
									case 90: {
										loader.canvas = new CarnivalStage();
										loader.getCurrentPlayer().load();
										break;
									}
									case 70: {
										// Uses font 3, so it depends on loadFonts having run at
										// step 10.
										MenuScreen.session = new Narrative(
												MenuScreen.getFont( 3 ), 114,
												124 );
										MainCanvas.instance.playSound( 5, 0, -1 );
										break;
									}
									case 60: {
										MenuScreen.loadAnimations();
										break;
									}
									case 50: {
										MenuScreen.loadImages();
										break;
									}
									case 30: { // 装载字符串
										final DataInputStream stream = openDataStream( "/StrDef.str" );
										// The first byte gives the number of strings, and that
										// many strings follow in the stream.
										final byte count = StreamUtil.readByte( stream );
										GameStrings.labels = new String[count];
										for ( int i = 0; i < GameStrings.labels.length; ++i ) {
											GameStrings.labels[i] = StreamUtil.readString( stream );
										}
										StreamUtil.closeStream( stream );
										break;
									}
								}
								loader.loadProgress += 2;
								// The screen changes one frame after progress reaches 104, so the
								// last stage at 90 has run first.
								if ( loader.loadProgress >= 104 ) {
									gameState.enterScreen( 2 );
								}
								break;
							}
							case 4: {
								MenuScreen.updateMenu();
								if ( gameState.timer > 4 )
									MenuScreen.advanceTitle();
								// The right soft key opens dialog 1 from the menu, and also from
								// screen 2.
								if ( isKeyMask( 2048 ) ) {
									MenuScreen.showDialogById( 1 );
									MainCanvas.keyState = 0;
								}
								// updateChoices returns true when an item has been chosen, and
								// only then is menuSelection acted on.
								if ( MenuScreen.updateChoices() ) {
									switch ( MenuScreen.menuSelection ) {
										case 0 : {
											gameState.enterScreen(5);
											break;
										}
										case 1 : { // 游戏首页
											// openUrl saves data and exits the application, so
											// resetList only matters if the exit does not happen.
											MainCanvas.instance.openUrl( MainCanvas.homeUrl );
											MenuScreen.resetList( false );
											break;
										}
										case 2 : {
											gameState.enterScreen(14);
											break;
										}
										case 3 : {
											gameState.enterScreen(11);
											break;
										}
										case 4 : {
											gameState.enterScreen(10);
											break;
										}
										case 5 : {
											MenuScreen.showDialogById(1);
										}
									}
								}
								break;
							}
							case 2: {
								if ( isKeyMask( 2048 ) ) {
									MenuScreen.showDialogById( 1 );
									MainCanvas.keyState = 0;
								}
								break;
							}
							case 3: {
								MenuScreen.advanceTitle();
								if ( anyKeyDown() ) {
									gameState.enterScreen( 4 );
									MainCanvas.keyState = 0;
								}
								break;
							}
							case 5: { // Stage selection
								// Each table maps the current menuIndex (0 to 5) to the next one
								// for its direction. For example, from index 3, up stays at 3,
								// down goes to 4, left to 2 and right to 3.
								if ( isKeyMask( 1 ) ) {
									MenuScreen.selectMenu( new int[] { 1, 2, 2,
											3, 3, 4 }[MenuScreen.menuIndex] );
									MainCanvas.keyState = 0;
								}
								else if ( isKeyMask( 2 ) ) {
									MenuScreen.selectMenu( new int[] { 0, 0, 1,
											4, 5, 5 }[MenuScreen.menuIndex] );
									MainCanvas.keyState = 0;
								}
								else if ( isKeyMask( 4 ) ) {
									MenuScreen.selectMenu( new int[] { 0, 1, 2,
											2, 1, 0 }[MenuScreen.menuIndex] );
									MainCanvas.keyState = 0;
								}
								else if ( isKeyMask( 8 ) ) {
									MenuScreen.selectMenu( new int[] { 5, 4, 3,
											3, 4, 5 }[MenuScreen.menuIndex] );
									MainCanvas.keyState = 0;
								}
								else if ( isActionPressed() ) {
									CarnivalStage.level = MenuScreen.menuIndex;
									if ( MenuScreen.menuIndex == 5 ) {
										gameState.enterScreen( 12 );
									}
									else if ( DemoTimer.instance.isDemoActive() && DemoTimer.instance.isTimeUp() ) {
										MenuScreen.showDialogById( 10 );
									}
									else {
										gameState.enterScreen( 6 );
									}
									MainCanvas.keyState = 0;
									// This break skips the right-soft-key check below, on the
									// frame where a choice is made.
									break;
								}
								if ( isKeyMask( 2048 ) ) {
									gameState.enterScreen( 4 );
									MainCanvas.keyState = 0;
								}
								break;
							}
							case 6: {
								MenuScreen.updateListItems();
								MenuScreen.updateList();
								// Starting a level costs the current player one point of score;
								// level 5 never starts a game this way.
								if ( MenuScreen.updateChoices() && CarnivalStage.level < 5 ) {
									--gameState.getCurrentPlayer().score;
									gameState.enterScreen( 15 );
								}
								if ( isKeyMask( 2048 ) ) {
									gameState.enterScreen( 5 );
									MainCanvas.keyState = 0;
								}
								break;
							}
							case 15: { // 载入场景
								// loadStage is called each frame until it returns true, and only
								// then does gameplay start.
								if ( gameState.canvas.loadStage() ) {
									gameState.enterScreen( 7 );
								}
								break;
							}
							case 7: {
								// When the stage is not active, this screen runs the game itself:
								// finishing goes to results, and the right soft key opens the
								// pause list.
								if ( !gameState.canvas.active ) {
									if ( gameState.canvas.isDone() ) {
										gameState.canvas.resetTimers();
										gameState.enterScreen( 9 );
									}
									else if ( isKeyMask( 2048 ) ) {
										gameState.setMenuOpen( true );
										MainCanvas.keyState = 0;
									}
									else {
										gameState.canvas.tick();
									}
									break;
								}
								MenuScreen.updateListItems();
								MenuScreen.updateList();
								if ( MenuScreen.updateChoices() ) {
									switch ( MenuScreen.listIndex ) {
									case 0 : {
											gameState.setMenuOpen( false );
											break;
									}
									// 音效
									case 1 : {
											MainCanvas.instance.toggleSound();
											// Refreshes the list text so it matches the new sound
											// state.
											MenuScreen.listItems[1] = GameStrings.labels[TextUtil.getSoundLabel()];
											MenuScreen.resetList( false );
											break;
									}
									case 2 : {
											gameState.enterScreen( 11 );
											break;
									}
									case 3 : {
											MenuScreen.showDialogById( 3 );
											break;
									}
									case 4 : {
											MenuScreen.showDialogById( 7 );
											break;
									}
									}
								}
								if ( isKeyMask( 2048 ) ) {
									gameState.setMenuOpen( false );
									MainCanvas.keyState = 0;
								}
								break;
							}
							case 9: { // Score counting
								final GameController results = gameState;
								// The results count up in order: state 0 counts points, 1 counts
								// goal progress by 1, 2 counts the score pair and records the
								// stage score, and 3 brings the score to the level counter using
								// step 55 while shaking. Each state advances once its pair of
								// values matches.
								switch ( results.state ) {
									case 0: {
										ShotState.advancePair( results.canvas.points );
										if ( results.canvas.points[0] == results.canvas.points[1] ) {
											results.nextState();
										}
										break;
									}
									case 1: {
										results.subState = MenuScreen.approachClamped(
												results.subState, results.canvas
														.getScene().getGoalProgress(), 1 );
										if ( results.subState == results.canvas.getScene().getGoalProgress() ) {
											results.nextState();
										}
										break;
									}
									case 2: {
										ShotState.advancePair( results.canvas.scores );
										if ( results.canvas.scores[0] == results.canvas.scores[1] ) {
											results.stage = results.canvas.getScore();
											results.nextState();
										}
										break;
									}
									case 3: {
										MenuScreen.updateShake();
										results.score = MenuScreen.approachClamped(
												results.score ,
												results.getCurrentPlayer().counters[CarnivalStage.level],
												55 );
										if ( results.score == results.getCurrentPlayer().counters[CarnivalStage.level]
												&& MenuScreen.isShakeDone() ) {
											results.nextState();
										}
										break;
									}
									case 6: {
										// A continue needs the level cleared or an extra earned,
										// and the player not finished. Each one raises
										// levelIndex.
										if ( isActionPressed() && ( results.getCurrentPlayer().isCheckpoint() || results.canvas.extraCount != 0 ) && !results.getCurrentPlayer().isFinalLevel() ) {
											++results.getCurrentPlayer().levelIndex;
											results.enterScreen( 15 );
										}
										if ( isKeyMask( 2048 ) ) {
											MenuScreen.showDialogById( 3 );
										}
										break;
									}
								}
								// Action skips the counting animation
								if ( isActionPressed() ) {
									// Skipping copies every target value into its display value,
									// then jumps straight to state 4.
									if ( results.state < 4 ) {
										results.canvas.points[1] = results.canvas.points[0];
										results.subState = results.canvas.getScene().getGoalProgress();
										results.canvas.scores[1] = results.canvas.scores[0];
										results.stage = results.canvas.getScore();
										results.score = results.getCurrentPlayer().counters[CarnivalStage.level];
										results.runState( 4 );
										MainCanvas.keyState = 0;
									}
									else if ( results.state == 4 ) {
										results.nextState();
									}
									MainCanvas.keyState = 0;
								}
								break;
							}
							case 10: {
								MenuScreen.scrollText();
								if ( isKeyMask( 2048 ) ) {
									gameState.enterScreen( 4 );
									MainCanvas.keyState = 0;
								}
								break;
							}
							case 12: {
								MenuScreen.updateNeon();
								// Slot value 1 opens dialog 5 when the score covers that ticket's
								// bonus cost and dialog 4 when it does not.
								if ( isActionPressed() && gameState.getCurrentPlayer().getSlot( MenuScreen.ticketIndex ) == 1 ) {
									if ( gameState.getCurrentPlayer().score >= gameState.getCurrentPlayer().bonusCosts[MenuScreen.ticketIndex] ) {
										MenuScreen.showDialogById( 5 );
									}
									else {
										MenuScreen.showDialogById( 4 );
									}
									MainCanvas.keyState = 0;
								}
								if ( isKeyMask( 2048 ) ) {
									gameState.enterScreen( 5 );
									MainCanvas.keyState = 0;
								}
								// With cheats on, star sets every slot of the current player to 1
								// and pound sets every slot to 2.
								if ( MainCanvas.cheatMode ) {
									if ( isKeyMask( 4096 ) ) {
										for ( int n = 0; n < gameState.getCurrentPlayer().getSlotCount(); ++n ) {
											gameState.getCurrentPlayer().setSlot( n, (byte) 1 );
										}
										MainCanvas.keyState = 0;
									}
									else if ( isKeyMask( 8192 ) ) {
										for ( int n = 0; n < gameState.getCurrentPlayer().getSlotCount(); ++n ) {
											gameState.getCurrentPlayer().setSlot( n, (byte) 2 );
										}
										MainCanvas.keyState = 0;
									}
								}
								break;
							}
							case 11: {
								MenuScreen.scrollText();
								if ( isKeyMask( 2048 ) ) {
									// Returning to gameplay also calls setMenuOpen(true),
									// matching the call with false made when the menu there opened
									// this screen.
									if ( gameState.previousScreenId == 7 ) {
										gameState.enterScreen( 7 );
										gameState.setMenuOpen( true );
									}
									else {
										gameState.enterScreen( gameState.previousScreenId );
									}
									MainCanvas.keyState = 0;
								}
								break;
							}
							case 13: {
								// Any key goes to loading; otherwise, after 30 frames, the chain
								// continues to splash screen 0.
								if ( anyKeyDown() )
									gameState.enterScreen( 1 );
								else if ( gameState.timer > 30 ) {
									gameState.enterScreen( 0 );
								}
								break;
							}
							case 14: {
								MenuScreen.updateListItems();
								MenuScreen.updateList();
								if ( MenuScreen.updateChoices() ) {
									switch ( MenuScreen.listIndex ) {
										case 0: {
											MainCanvas.instance.toggleSound();
											MenuScreen.listItems[0] = GameStrings.labels[TextUtil.getSoundLabel()];
											MenuScreen.resetList( false );
											break;
										}
										case 1: {
											MenuScreen.showDialogById( 2 );
											break;
										}
									}
								}
								if ( isKeyMask( 2048 ) ) {
									gameState.enterScreen( 4 );
									MainCanvas.keyState = 0;
								}
								break;
							}
							case 20: {
								// The first splash screen moves to 13 after 30 frames, so the
								// untouched order is 20, 13, 0, then 1.
								if ( anyKeyDown() ) {
									gameState.enterScreen( 1 );
								}
								else if ( gameState.timer > 30 ) {
									gameState.enterScreen( 13 );
								}
								break;
							}
						}
					}
				}
				// serviceRepaints blocks until paint has finished, so the frame time measured
				// below includes drawing.
				this.repaint();
				this.serviceRepaints();
				// Wraps frameCount to 0 before it can overflow, so modulo tests such as the blink
				// on screen 3 never see a negative value.
				if ( ++MainCanvas.frameCount >= 0x7FFFFFFF ) {
					MainCanvas.frameCount = 0;
				}
				final long elapsed = System.currentTimeMillis() - this.frameStart;
				// Sleeps for the rest of a 50 ms budget. For example, a frame that took 12 ms
				// sleeps for 38 ms, and a frame that took 50 ms or more does not sleep.
				if ( elapsed < MainCanvas.frameRate ) {
					try {
						Thread.sleep( MainCanvas.frameRate - elapsed );
					}
					catch ( InterruptedException ex ) {
						ex.printStackTrace();
					}
				}
			}
			else {
				// Each pass while the canvas is hidden clears the keys and then either opens the
				// stage menu or pauses.
				this.hideNotify();
			}
		}
		// Runs only after requestStop, and saves data before the application exits.
		shutdown();
		AppManager.exitApp();
	}

	// Maps key codes to input bits
	public final void keyPressed( final int keyCode ) {
		MainCanvas.lastKey = keyCode;
		// Soft keys, star, pound and digit keys 0, 1, 3, 7 and 9 replace the whole mask, while the
		// direction and select keys below OR in their bit. For example, holding 2 then 6 gives 0x1
		// | 0x8 = 9.
		if ( keyCode == -6 || keyCode == -21 || keyCode == 21 ) {
			MainCanvas.keyState = 1024;
		}
		else if ( keyCode == -7 || keyCode == -8 || keyCode == -22 || keyCode == 22 ) {
			MainCanvas.keyState = 2048;
		}
		else if ( keyCode == KEY_STAR ) {
			MainCanvas.keyState = 4096;
		}
		else if ( keyCode == KEY_POUND ) {
			MainCanvas.keyState = 8192;
		}
		else if ( keyCode == KEY_NUM0 ) {
			MainCanvas.keyState = 16384;
		}
		else if ( keyCode == KEY_NUM1 ) {
			MainCanvas.keyState = 32768;
		}
		else if ( keyCode == KEY_NUM3 ) {
			MainCanvas.keyState = 65536;
		}
		else if ( keyCode == KEY_NUM7 ) {
			MainCanvas.keyState = 131072;
		}
		else if ( keyCode == KEY_NUM9 ) {
			MainCanvas.keyState = 262144;
		}
		else if ( keyCode == -1 || keyCode == KEY_NUM2 ) {
			// 上
			MainCanvas.keyState |= 0x1;
		}
		else if ( keyCode == -2 || keyCode == KEY_NUM8 ) {
			// 下
			MainCanvas.keyState |= 0x2;
		}
		else if ( keyCode == -3 || keyCode == KEY_NUM4 ) {
			// 左
			MainCanvas.keyState |= 0x4;
		}
		else if ( keyCode == -4 || keyCode == KEY_NUM6 ) {
			// 右
			MainCanvas.keyState |= 0x8;
		}
		else if ( keyCode == -5 || keyCode == KEY_NUM5 ) {
			// 确定
			MainCanvas.keyState |= 0x100;
		}
	}

	/**
	 * Any release clears every bit, even when other keys are still being held down.
	 */
	public final void keyReleased( final int keyCode ) {
		MainCanvas.lastKey = 0;
		MainCanvas.keyState = 0;
	}

	public static boolean isKeyMask( final int mask ) {
		return ( MainCanvas.keyState & mask ) != 0x0;
	}

	public static boolean anyKeyDown() {
		return MainCanvas.keyState != 0;
	}

	/**
	 * The left soft key (0x400 = 1024) also counts as an action press, together with the select
	 * bit 0x100.
	 */
	public static boolean isActionPressed() {
		return ( MainCanvas.keyState & 0x100 ) != 0x0
				|| ( MainCanvas.keyState & 0x400 ) != 0x0;
	}

	public static void clearKeys() {
		MainCanvas.keyState = 0;
	}

	/**
	 * Keys are cleared first, so a press made before the canvas was hidden does not act after it
	 * returns.
	 */
	public final void hideNotify() {
		MainCanvas.keyState = 0;
		// On screen 7 with pendingAction -1 the controller's setMenuOpen(true) is called
		// instead of stopping the sound and showing the pause screen.
		if ( MenuScreen.pendingAction == -1
				&& this.gameState.screenId == 7 ) {
			this.gameState.setMenuOpen( true );
		}
		else {
			this.pauseSound();
			this.paused = true;
		}
	}

	public final void showNotify() {
	}

	public final void requestStop() {
		this.stopped = true;
	}

	/**
	 * Saves only when a controller and a current player exist, which the loading screen sets up at
	 * step 90.
	 */
	private static void shutdown() {
		if ( GameController.instance != null
				&& GameController.instance.getCurrentPlayer() != null ) {
			GameController.instance.getCurrentPlayer().save();
			DemoTimer.instance.saveState();
		}
	}

	/**
	 * Paths are relative to "/image". Returns null if loading fails, after printing the exception.
	 */
	public static Image loadImage( final String s ) {
		Image img = null;
		try {
			img = Image.createImage( MainCanvas.imagePath + s );
		}
		catch ( Exception ex ) {
			ex.printStackTrace();
		}
		return img;
	}

	public static DataInputStream openDataStream( final String s ) {
		// Resolves the stream against "/data" on the classpath; for example, "/StrDef.str" is read
		// from "/data/StrDef.str".
		return new DataInputStream( "".getClass().getResourceAsStream( MainCanvas.dataPath + s ) );
	}

	public static SpriteSheet loadAnimation( final String s ) {
		return new SpriteSheet( MainCanvas.animationPath + s );
	}

	public static void resetClip( final Graphics g ) {
		g.setClip( 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight );
	}

	/**
	 * With no transform, the clip is set to the destination rectangle and the whole image is
	 * shifted left by srcX, so only the width-by-height strip shows. Both paths anchor at TOP|LEFT
	 * (20), whatever anchor is passed.
	 */
	public static void drawImageRegion( final Graphics graphics,
			final Image image, final int srcX, final int srcY, final int width,
			final int height, final int transform, final int x, final int y,
			final int anchor ) {
		if ( transform == 0 ) {
			graphics.setClip( x, y, width, height );
			graphics.drawImage( image, x - srcX, y, 20 );
		}
		else {
			// drawRegion crops the region itself, so the clip only has to be reset to the full
			// screen.
			resetClip( graphics );
			graphics.drawRegion( image, srcX, 0, width, height, transform, x, y, 20 );
		}
	}

	/**
	 * Draws four black copies at diagonal one-pixel offsets and then a yellow copy on top. The
	 * anchor argument is not read, and TOP|LEFT is always used.
	 */
	private static void drawOutlinedText( final Graphics g, String s, final int x,
			final int y, final int anchor ) {
		resetClip( g );
		g.setColor( 0 );
		g.drawString( s, x - 1, y - 1, 20 );
		g.drawString( s, x - 1, y + 1, 20 );
		g.drawString( s, x + 1, y - 1, 20 );
		g.drawString( s, x + 1, y + 1, 20 );
		g.setColor( 0xffff00 );
		g.drawString( s, x, y, 20 );
	}

	public final void playSound( final int soundId, final int format,
			final int loopCount ) {
		try {
			if ( this.player != null ) {
				// Asking for the sound that is already loaded returns at once, so background music
				// is not restarted by repeated calls.
				if ( this.currentSound == soundId ) {
					return;
				}
				this.player.stop();
				this.player.deallocate();
				this.player.close();
				this.player = null;
			}
			// For example, id 5 with format 0 builds "/sound/menu.mid"; any non-zero format
			// selects ".wav" and the WAV content type.
			final String path = new StringBuffer( "/sound/" ).append( this.soundNames[soundId] ).append( ( format == 0 ) ? ".mid" : ".wav" ).toString();
			this.currentSound = soundId;
			this.player = Manager.createPlayer( "".getClass().getResourceAsStream( path ), ( format == 0 ) ? "audio/midi" : "audio/x-wav" );
			this.player.prefetch();
			this.player.realize();
			this.loopCount = loopCount;
			// The player is prepared but not started here; resumeSound starts it, and only when
			// sound is enabled. A loop count of -1 means loop indefinitely.
			this.player.setLoopCount( this.loopCount );
		}
		catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}

	public final void resumeSound() {
		if ( this.player != null && MainCanvas.soundEnabled ) {
			try {
				this.player.start();
			}
			catch ( Exception ex ) {
				ex.printStackTrace();
			}
		}
	}

	public final void pauseSound() {
		if ( this.player == null ) {
			return;
		}
		try {
			this.player.stop();
		}
		catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}

	public final void toggleSound() {
		// The assignment flips soundEnabled and then branches on its new value, so turning sound
		// on resumes the player and turning it off stops it.
		if ( MainCanvas.soundEnabled = !MainCanvas.soundEnabled ) {
			this.resumeSound();
		}
		else {
			this.pauseSound();
		}
	}

	/**
	 * Converts frames to milliseconds at frameRate frames per second; for example, 25 frames at 50
	 * gives 500 ms.
	 */
	public static int framesToMillis( final int frames ) {
		return frames * 1000 / MainCanvas.frameRate;
	}

	public static int identity( final int value ) {
		return value;
	}

	/**
	 * Stops sound and saves data before handing the address to the platform and exiting. Any
	 * exception is swallowed, which leaves the game running.
	 */
	private void openUrl( final String url ) {
		this.pauseSound();
		try {
			shutdown();
			AppManager.openUrl( url );
			AppManager.exitApp();
		}
		catch ( Exception ex ) {
		}
	}
}
