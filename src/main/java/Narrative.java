/*
 * Holds the text box and speaker icons for story messages. load finds a record in narrative.dat
 * through an offset table and passes the record's rate byte to StreamUtil.randomChance. When that
 * succeeds, it shows the tutorial string picked by the record's stage byte and marks the id as
 * read. advanceText animates the icon for that stage while a page is still being shown. getIntroId
 * and getRepeatId map a game number into its block of ids.
 */
import java.io.DataInputStream;

public final class Narrative {
   private int narrativeId;
   private int stage;
   private Animation[] icons;
   private TextDialog textBox;
   /**
    * Indexed by narrative id, so ids run from 0 to 38.
    */
   public boolean[] read = new boolean[39];
   private static int idsPerGame = 7;

   public Narrative(BitmapFont font, int width, int height) {
      this.textBox = new TextDialog(font);
      this.textBox.setSize(114, 124);
      // Six icons, so the stage byte must be 0 to 5 for getIcon and advanceText.
      int[] iconIds = new int[]{11, 9, 8, 12, 10, 11};
      this.icons = new Animation[iconIds.length];

      for (int i = 0; i < this.icons.length; ++i) {
         this.icons[i] = MenuScreen.createAnim(iconIds[i]);
      }

   }

   public final void clear() {
      this.textBox.clear();
   }

   public final boolean hasText() {
      return this.textBox.getMessageCount() > 0;
   }

   public final void load(int id) {
      DataInputStream stream = MainCanvas.openDataStream("/narrative.dat");
      // an offset table of ints follows a one-byte header
      int offset = 1 + id * 4;
      // Skips to this id's table entry, reads the record's absolute start, then skips the
      // remaining distance. Example: id 2 skips 9 bytes, reads the start, sits at 13 and skips
      // start - 13.
      StreamUtil.skipBytes(stream, offset);
      int start = StreamUtil.readInt(stream);
      offset += 4;
      StreamUtil.skipBytes(stream, start - offset);
      this.stage = StreamUtil.readByte(stream);
      byte rate = StreamUtil.readByte(stream);
      System.out.println(new StringBuffer().append(this.stage).append(" load narrative ... rate:").append(rate).append("%").toString());
      String text;
      // When the roll fails, the stream is closed early, text stays null and nothing is shown or
      // marked read.
      if (!StreamUtil.randomChance(rate)) {
         StreamUtil.closeStream(stream);
         text = null;
      } else {
         // The record's lines are read and logged, which moves the stream past them, but the text
         // shown comes from GameStrings.tutorials.
         String[] lines = new String[StreamUtil.readByte(stream)];

         for (int i = 0; i < lines.length; ++i) {
            lines[i] = StreamUtil.readString(stream);
            System.out.println(new StringBuffer().append(i).append(" ").append(lines[i]).toString());
         }

         StreamUtil.closeStream(stream);
         String tutorial = null;
         // Each stage from 0 to 5 picks tutorials[stage]; any other stage leaves text null, so
         // nothing is shown.
         if (this.stage == 0) {
            tutorial = GameStrings.tutorials[this.stage];
         } else if (this.stage == 1) {
            tutorial = GameStrings.tutorials[this.stage];
         } else if (this.stage == 2) {
            tutorial = GameStrings.tutorials[this.stage];
         } else if (this.stage == 3) {
            tutorial = GameStrings.tutorials[this.stage];
         } else if (this.stage == 4) {
            tutorial = GameStrings.tutorials[this.stage];
         } else if (this.stage == 5) {
            tutorial = GameStrings.tutorials[this.stage];
         }

         System.out.println(new StringBuffer().append("-------------- = ").append(tutorial).toString());
         text = tutorial;
      }

      if (text != null) {
         this.narrativeId = id;
         this.read[id] = true;
         this.showText(text);
      }

   }

   public final void showText(String text) {
      this.textBox.addMessage(text);
      System.out.println(new StringBuffer().append("Narrative: ").append(text).toString());
   }

   public final boolean advanceText() {
      // The icon rests on frame 0 once the page is finished and ticks otherwise; the result is
      // whatever the text box's advance returns.
      if (this.textBox.isPageFinished()) {
         this.icons[this.stage].setFrame(0);
      } else {
         this.icons[this.stage].tick();
      }

      return this.textBox.advance();
   }

   public final int getCurrent() {
      return this.narrativeId;
   }

   public final Animation getIcon() {
      return this.icons[this.stage];
   }

   public final TextDialog getTextBox() {
      return this.textBox;
   }

   public final boolean isRead(int id) {
      return this.read[id];
   }

   /**
    * Each game has 7 narrative ids. Example: game 3 gives intro 25 and repeat 26.
    */
   public static short getIntroId(int game) {
      return (short)(4 + game * idsPerGame);
   }

   public static short getRepeatId(int game) {
      return (short)(5 + game * idsPerGame);
   }
}
