/*
 * Drives the start-up screens shown before the game, or an exit screen, on a full-screen canvas
 * that its own thread repaints about every 100 ms. Screen 0 runs the title flow: a logo for about
 * 20 frames (state 1), then a sound prompt whose soft keys or touch boxes choose music on or off
 * (state 2). Next comes a logo animation read from /gplogo.bin, played one entry per frame (state
 * 3). When that animation ends, the canvas creates AppManager, starts the game display, stops its
 * own thread and drops its images. Any other screen value shows the exit screen (state 4), whose
 * keys either open a link and quit or just quit.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * 1 logo, 2 sound prompt, 3 logo animation, 4 exit screen; setState changes it and restarts
     * frameCounter.
     */
    private int state;
    private int screenWidth;
    private int screenHeight;
    private Image bgLineImage;
    private Image thumbImage;
    private Image logoImage;
    private Image soundIcon;
    private Image starImage;
    private Image moreGameImage;
    private Image exitConfirmImage;
    public static boolean musicPlaying = false;
    private Player musicPlayer = null;
    private MMMMMMMIDlet app;
    /**
     * Static and incremented once per drawn frame; only state 1 reads it.
     */
    private static int frameCounter = 0;
    private Thread thread = null;
    /**
     * Clearing this ends run after the current pass; state 3 clears it when handing over to the
     * game.
     */
    private boolean running = false;
    /**
     * Set by hideNotify and cleared by any key press; while set, paint shows only a centred
     * prompt.
     */
    public boolean paused = false;
    private static boolean loaded = false;
    /**
     * Set to half the screen size by titleScreen; state 3 places the logo animation and its
     * background lines from these.
     */
    private static int centerX = 60;
    private static int centerY = 160;
    private Image gpLogoImage;
    private int spriteCount;
    private int[][] spriteRects;
    private int objectCount;
    /**
     * Nine ints per object, with the part count at index 8; objectParts[i] then has that many rows
     * of seven ints.
     */
    private int[][] objectData;
    private int[][][] objectParts;
    private int sequenceCount;
    /**
     * Each sequence is a list of three-int entries whose index 2 is an object index; state 3 plays
     * sequence 0 only.
     */
    private int[][][] sequences;
    private int[][] sequenceData;
    private int tickCount = 0;
    /**
     * Entry of sequence 0 shown by state 3, advanced by one per frame.
     */
    private int sequenceIndex = 0;

    public GameCanvas(MMMMMMMIDlet midlet, int screen) {
        this.app = midlet;
        setFullScreenMode(true);
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();

        // Image load failures are swallowed, leaving the image fields null.
        switch (screen) {
            case 0: {
                titleScreen();
            }
            break;

            default: {
                this.state = 4;
                try {
                    this.moreGameImage = Image.createImage("/moreGame.png");
                    this.exitConfirmImage = Image.createImage("/exitConfirm.png");
                } catch (Exception e) {
                }
            }
        }
    }

    private void titleScreen() {
        this.state = 1;
        try {
            this.starImage = Image.createImage("/star.png");
            this.logoImage = Image.createImage("/gameLogo.png");
            this.soundIcon = Image.createImage("/asksound.png");
            this.bgLineImage = Image.createImage("/bgline.png");
            this.thumbImage = Image.createImage("/gthumb.png");

            // Runs before the centre is computed; if any image load throws, both are skipped and
            // the centre keeps its defaults.
            loadResources();
            centerX = screenWidth >> 1;
            centerY = screenHeight >> 1;

        } catch (Exception e) {
        }
    }

    private void releaseImages() {
        try {
            this.starImage = null;
            this.logoImage = null;
            this.soundIcon = null;
            this.bgLineImage = null;
            this.thumbImage = null;
            this.gpLogoImage = null;
            this.spriteRects = null;
            this.objectData = null;
            this.objectParts = null;
            this.sequences = null;
            this.sequenceData = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Streams /sound1.mid from the application resources as MIDI and starts it; a failure is only
     * printed.
     */
    private void startMusic() {
        DataInputStream inputStream = null;
        try {
            String musicFile = "/sound1.mid";
            inputStream = new DataInputStream(musicFile.getClass().getResourceAsStream(musicFile));
            this.musicPlayer = Manager.createPlayer(inputStream, "audio/midi");

            this.musicPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setState(int newState) {
        this.state = newState;
        frameCounter = 0;
    }

    public final void start() {
        this.running = true;
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * Repaints roughly ten times a second whether or not the canvas is shown. Exceptions,
     * including interruption of the sleep, are swallowed, and the loop runs until running is
     * false.
     */
    public final void run() {
        while (this.running) {
            try {
                if (!isShown()) {
                    repaint();
                    Thread.sleep(100);
                    continue;
                }
                repaint();
                Thread.sleep(100);
            }
            catch (Exception e) {
            }
        }
    }

    public final void hideNotify() {
        this.paused = true;
    }

    public final void showNotify() {
    }

    /**
     * Every frame starts from a black full-screen fill. frameCounter advances at the end, but not
     * while paused, because that path returns early.
     */
    public final void paint(Graphics g) {
        fillBackground(g, 0);
        if (this.paused) {
            g.setColor(0xffffff);
            // (screenHeight - 20) >> 1 by precedence, e.g. 320 gives 150.
            g.drawString("按任意键继续", this.screenWidth >> 1, this.screenHeight - 20 >> 1, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        switch (this.state) {
            case 1: {
                drawLogo(g);
                // The check comes before the increment, so state 1 lasts 22 frames, a little over
                // two seconds at 100 ms per repaint.
                if (frameCounter > 20) {
                    setState(2);
                }
            }
            break;
            case 2: {
                drawLogo(g);
                g.setClip(0, 0, this.screenWidth, this.screenHeight);

                // soundIcon is used as a sheet: each draw clips to a target box and offsets the
                // image so that only one region shows. Here a 64 by 6 strip from sheet position
                // (42, 11) is tiled across a row 34 pixels above the bottom.
                for (int i = 0 , y; i < (this.screenWidth / 64 + 1); i++)
                    {
                    y = this.screenHeight - 22 - 6 - 6;
                    g.setClip(i << 6, y, 64, 6);
                    g.drawImage(this.soundIcon, (i << 6) - 42, y - 11, 0);
                }

                int labelY = (this.screenHeight - 22 - 6 - 6 - 30);

                // A 71 by 11 region from sheet position (42, 0), centred horizontally 30 pixels
                // above that strip.
                g.setClip(this.screenWidth - 71 >> 1, labelY, 71, 11);
                g.drawImage(this.soundIcon, (this.screenWidth - 71 >> 1) - 42, labelY, 0);

                // The right button shows sheet columns 21 to 41 and the left button columns 0 to
                // 20, both 22 tall and 3 pixels in from the bottom corners.
                int buttonY = this.screenHeight - 3 - 22;
                g.setClip(this.screenWidth - 3 - 21, buttonY, 21, 22);
                g.drawImage(this.soundIcon, this.screenWidth - 3 - 21 - 21, buttonY, 0);
                g.setClip(3, buttonY, 21, 22);
                g.drawImage(this.soundIcon, 3, buttonY, 0);
                g.setClip(0, 0, 480, 570);
            }
            break;
            case 3: {
                // advance the logo animation and hand over to the game once it has finished
                if (MMMMMMMIDlet.useCanvas) {
                    // On the last entry the hand-off runs instead of drawing, because useCanvas is
                    // then false for the block below.
                    if (this.sequenceIndex < this.sequences[0].length - 1) {
                        this.sequenceIndex++;
                    } else if (this.sequenceIndex >= this.sequences[0].length - 1) {
                        // Order matters: AppManager must exist before startDisplay uses its MIDlet
                        // and pending switcher. The logo data is released only after it is no
                        // longer drawn.
                        new AppManager(this.app);
                        MMMMMMMIDlet.useCanvas = false;
                        AppManager.startDisplay();
                        MMMMMMMIDlet.clearCanvas();
                        this.running = false;
                        releaseImages();
                        if (musicPlaying) {
                            this.musicPlayer = null;
                        }
                    }
                }

                if (MMMMMMMIDlet.useCanvas) {
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    fillBackground(g, 0x1a1917);

                    // Nine background lines: five 10 pixels apart from x 0, then four from x 280
                    // to x 310.
                    for (int i = 0; i < 9; i++) {
                        if (i < 5) {
                            g.drawImage(this.bgLineImage, i * 10, this.centerY - 160, 0);
                        } else {
                            g.drawImage(this.bgLineImage, 139 + 101 + 10 * (i - 1), this.centerY - 160, 0);
                        }
                    }
                    // Index 2 of the current sequence entry chooses which object is drawn.
                    drawObjectAnim(g, this.centerX, this.centerY, this.sequences[0][this.sequenceIndex][2]);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                }
            }
            break;
            case 4: {
                g.setColor(0);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                g.drawImage(this.moreGameImage, this.screenWidth >> 1, this.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);

                int width = this.screenWidth;
                int height = this.screenHeight;

                g.setColor(0xffffff);

                int fontHeight = Font.getDefaultFont().getHeight();

                // Draws a two-pixel rule whose grey brightens from both edges toward the middle.
                // Each step adds 255 / (width / 2 - 4) + 1 to each channel. For width 240 the step
                // is 3, so red passes 255 after the pixel at i = 87, and white then fills x 87 to
                // 152.
                int red = 4;
                int green = 4;
                int blue = 4;
                for (int i = 4; i <= width / 2 - 4; i++) {
                    g.setColor(red << 16 | green << 8 | blue);
                    g.fillRect(i, height - fontHeight - 4 - 2 - 6 - 6, 1, 2);
                    g.fillRect(width - i - 1, height - fontHeight - 4 - 2 - 6 - 6, 1, 2);
                    red += 255 / (width / 2 - 4) + 1;
                    if (red > 255) {
                        g.setColor(0xffffff);
                        g.fillRect(i, height - fontHeight - 4 - 2 - 6 - 6, (width / 2 - i) << 1, 2);
                        break;
                    }
                    green += 255 / (width / 2 - 4) + 1;
                    blue += 255 / (width / 2 - 4) + 1;
                }
                // The right button shows columns 39 to 77 of exitConfirmImage and the left button
                // columns 0 to 38, each 39 by 17, placed 5 pixels from the sides and 3 above the
                // bottom.
                int pos = this.screenHeight - 3 - 17;
                g.setClip(this.screenWidth - 5 - 39, pos, 39, 17);
                g.drawImage(this.exitConfirmImage, this.screenWidth - 5 - 39 - 39, pos, 0);
                g.setClip(5, pos, 39, 17);
                g.drawImage(this.exitConfirmImage, 5, pos, 0);
            }
            break;
        }
        frameCounter++;
    }

    private void fillBackground(Graphics g, int color) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(color);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    private void drawLogo(Graphics g) {
        // Centres the logo horizontally with its bottom a star-image height plus 4 pixels above
        // the middle; the thumb image starts 8 pixels above the middle.
        g.drawImage(this.logoImage, this.screenWidth - this.logoImage.getWidth() >> 1, (this.screenHeight >> 1) - (this.logoImage.getHeight() + this.starImage.getHeight() + 4), 0);

        g.drawImage(this.thumbImage, this.screenWidth - this.thumbImage.getWidth() >> 1, (this.screenHeight >> 1) - 8, 0);
    }

    /**
     * Any key first clears the pause flag; keys then act only in states 2 and 4.
     */
    protected final void keyPressed(int keyCode) {
        if (this.paused) {
            this.paused = false;
        }

        switch (keyCode) {
            default: {
            }
            break;

            // Right soft-key codes: in the prompt they choose no music, and on the exit screen
            // they quit.
            case -7:
            case -22:
            case 22: {
                if (this.state == 2) {
                    this.setState(3);
                    musicPlaying = false;
                } else if (this.state == 4) {
                    this.app.destroyApp(true);
                }
            }
            break;

            // Left soft-key codes: in the prompt they start music, and on the exit screen they
            // open the link before quitting.
            case -6:
            case -21:
            case 21: {
                if (this.state == 2) {
                    this.startMusic();
                    musicPlaying = true;
                    this.setState(3);
                } else if (this.state == 4) {
                    try {
                        this.app.platformRequest("http://go.channel.example/gcomm1/portal/spchannel.do?url=http://wap.channel.example/wap/s.do?j=3channel");
                        this.app.destroyApp(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * True only strictly inside a fixed 61 by 62 box from (boxX, boxY); e.g. with boxX -17, x from
     * -16 to 43 matches.
     */
    private static boolean hitTest(int x, int y, int boxX, int boxY, int w, int h) {
        if (x > boxX && x < boxX + 61 && y > boxY && y < boxY + 62) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The two boxes sit over the bottom corners and repeat the soft-key actions: the left box acts
     * like the left soft key and the right box like the right one.
     */
    public final void pointerPressed(int x, int y) {
        int leftX = -17;
        int leftY = (this.screenHeight - 3 - 22) - 20;
        int rightX = (this.screenWidth - 3 - 21) - 20;
        int rightY = (this.screenHeight - 3 - 22) - 20;

        int w = 61;
        int h = 62;

        if (hitTest(x, y, leftX, leftY, w, h)) {
            if (this.state == 2) {
                this.setState(3);
                this.startMusic();
                musicPlaying = true;
            } else if (this.state == 4) {
                try {
                    this.app.platformRequest("http://go.channel.example/gcomm1/portal/spchannel.do?url=http://wap.channel.example/wap/s.do?j=3channel");
                    this.app.destroyApp(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (hitTest(x, y, rightX, rightY, w, h)) {
            if (this.state == 2) {
                this.setState(3);
                musicPlaying = false;
            } else if (this.state == 4) {
                this.app.destroyApp(true);
            }
        }
    }

    /**
     * Reads /gplogo.bin as big-endian ints. First come the sprite count and four ints per sprite.
     * Then the object count, one ignored int, and nine ints per object followed by seven ints for
     * each of its parts. Last come the sequence count and, per sequence, an entry count, three
     * ints per entry and five trailing ints.
     */
    private void loadResources() {
        DataInputStream dis = null;
        try {
            this.gpLogoImage = Image.createImage("/gpluslogo.png");
            dis = new DataInputStream(getClass().getResourceAsStream("/gplogo.bin"));
            this.spriteCount = dis.readInt();
            this.spriteRects = new int[this.spriteCount][4];
            for (int i = 0; i < this.spriteCount; i++) {
                this.spriteRects[i][0] = dis.readInt();
                this.spriteRects[i][1] = dis.readInt();
                this.spriteRects[i][2] = dis.readInt();
                this.spriteRects[i][3] = dis.readInt();
            }
            this.objectCount = dis.readInt();
            // Read only to keep the stream aligned; the value is not stored.
            dis.readInt();
            this.objectData = new int[this.objectCount][9];
            this.objectParts = new int[this.objectCount][][];
            for (int i = 0; i < this.objectCount; i++) {
                this.objectData[i][0] = dis.readInt();
                this.objectData[i][1] = dis.readInt();
                this.objectData[i][2] = dis.readInt();
                this.objectData[i][3] = dis.readInt();
                this.objectData[i][4] = dis.readInt();
                this.objectData[i][5] = dis.readInt();
                this.objectData[i][6] = dis.readInt();
                this.objectData[i][7] = dis.readInt();
                this.objectData[i][8] = dis.readInt();
                // The part count just read at index 8 sizes this object's part table.
                this.objectParts[i] = new int[this.objectData[i][8]][7];

                for (int j = 0; j < this.objectData[i][8]; j++) {
                    for (int k = 0; k < 7; k++) {
                        this.objectParts[i][j][k] = dis.readInt();
                    }
                }
            }
            this.sequenceCount = dis.readInt();
            this.sequences = new int[this.sequenceCount][][];
            this.sequenceData = new int[this.sequenceCount][5];
            for (int i = 0; i < this.sequenceCount; i++) {
                int j = dis.readInt();
                this.sequences[i] = new int[j][3];
                for (int k = 0; k < j; k++) {
                    for (int l = 0; l < 3; l++) {
                        this.sequences[i][k][l] = dis.readInt();
                    }
                }

                for (int k = 0; k < 5; k++) {
                    this.sequenceData[i][k] = dis.readInt();
                }

            }

        } catch (Exception e) {
            // A failed read is printed, and whatever was read so far is kept.
            e.printStackTrace();
        }
        try {
            dis.close();
        } catch (Exception e) {
        }
    }

    /**
     * Draws every part of one object. A part row holds type at 0, x/y offset at 4/5 and sprite
     * index at 6. A spriteRects row is height, width, source x, source y. Mirrored parts
     * (TRANS_MIRROR) end at drawX; plain ones start one pixel right of it. Any other type is
     * skipped.
     */
    private void drawObjectAnim(Graphics g, int centerX, int centerY, int objIndex) {
        int x = centerX;
        int y = centerY;
        int partCount = this.objectData[objIndex][8];

        for (int f = 0; f < partCount; f++) {
            int spriteIndex = this.objectParts[objIndex][f][6];
            int drawX = x + this.objectParts[objIndex][f][4];
            int drawY = y + this.objectParts[objIndex][f][5];

            int type = this.objectParts[objIndex][f][0];

            // -1 draws the part mirrored, 1 draws it as is
            if (type == -1) {
                g.setClip(drawX - spriteRects[spriteIndex][1], drawY, spriteRects[spriteIndex][1], spriteRects[spriteIndex][0]);
                g.drawRegion(gpLogoImage, spriteRects[spriteIndex][2], spriteRects[spriteIndex][3], spriteRects[spriteIndex][1], spriteRects[spriteIndex][0], Sprite.TRANS_MIRROR, drawX - spriteRects[spriteIndex][1], drawY, 0);
            } else if (type == 1) {
                g.setClip(drawX + 1, drawY, spriteRects[spriteIndex][1], spriteRects[spriteIndex][0]);
                // drawImage takes no source rectangle, so the whole sheet is shifted until the
                // part's source corner lands at drawX + 1, and the clip keeps only that part.
                g.drawImage(gpLogoImage, drawX - spriteRects[spriteIndex][2] + 1, drawY - spriteRects[spriteIndex][3], 0);
            }
        }
    }
}
