/*
 * Loads a per-character width table and an atlas image from the fonts resources, and lays the 91
 * glyph slots out into rows of the atlas. Measuring and drawing both go through the small plain
 * system font, so the width results match what is drawn. wrap splits text into lines no wider than
 * a pixel limit by calling findLineEnd once per line. The public draw methods all pass through
 * drawText, which places the string by an alignment bit and draws it in white.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
   /**
    * Shared by every instance; getStringWidth, findLineEnd and drawText all use it.
    */
   private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   private int lineHeight;
   private int[] charX;
   private int[] charY;
   private byte[] charWidths;
   private Image atlas;

   /**
    * Reads 91 width bytes from the .chw resource, then the .png atlas. On an IOException it logs
    * and still calls setup with whatever was read and a possibly null image; setup then swallows
    * the failure and leaves its fields partly set.
    */
   public final void load(String name) {
      byte[] widths = new byte[91];
      Image image = null;

      try {
         InputStream stream = this.getClass().getResourceAsStream(new StringBuffer().append("/fonts/").append(name).append(".chw").toString());
         stream.read(widths);
         stream.close();
         image = Image.createImage(new StringBuffer().append("/fonts/").append(name).append(".png").toString());
      } catch (IOException e) {
         System.out.println(new StringBuffer().append("Load Font ").append(name).append(" Error!").toString());
         e.printStackTrace();
      }

      this.setup(widths, image);
   }

   private void setup(byte[] widths, Image image) {
      try {
         int x = 0;
         int row = 0;
         this.charWidths = widths;
         this.atlas = image;
         this.charX = new int[91];
         this.charY = new int[91];
         int atlasWidth = this.atlas.getWidth();

         // lay the glyphs out left to right, wrapping at the atlas width
         for (int i = 0; i < 91; ++i) {
            // A glyph that would pass the atlas width starts a new row at x 0. Example: atlas
            // width 100 and widths 40, 40, 30 put the third glyph at row 1, x 0.
            if (x + this.charWidths[i] > atlasWidth) {
               x = 0;
               ++row;
            }

            this.charX[i] = x;
            this.charY[i] = row;
            x += this.charWidths[i];
         }

         // Each row is as tall as the whole atlas, so this must be read before the loop below
         // turns row numbers into y offsets (row 2 with height 12 gives 24).
         this.lineHeight = this.atlas.getHeight();

         for (int i = 0; i < 91; ++i) {
            this.charY[i] *= this.lineHeight;
         }

      } catch (Exception e) {
      }
   }

   public final int getStringWidth(String text) {
      return font.stringWidth(text);
   }

   public final void drawIfShort(Graphics g, String text, int x, int y, int width, int unused1, int unused2) {
      if (text.length() <= 6) {
         this.drawText(g, text, x, y, width, 2);
      }
   }

   /**
    * Each pass asks findLineEnd where the line starting at start ends and strips one trailing
    * newline from the piece. Empty text skips the loop and returns an empty array.
    */
   public final String[] wrap(String text, int maxWidth) {
      Vector lines = new Vector();
      int end = 0;
      int start = 0;

      while (end < text.length()) {
         end = this.findLineEnd(text, start, maxWidth);
         String line;
         if ((line = text.substring(start, end)).endsWith("\n")) {
            line = line.substring(0, line.length() - 1);
         }

         lines.addElement(line);
         start = end;
      }

      String[] result = new String[lines.size()];

      for (int i = 0; i < result.length; ++i) {
         result[i] = (String)lines.elementAt(i);
      }

      return result;
   }

   /**
    * Returns the exclusive end of the next line: one less than the first prefix from start that is
    * too wide, the text length when it all fits, or the index just past a newline, which wrap
    * strips.
    */
   private int findLineEnd(String text, int start, int maxWidth) {
      int end = start;

      while (true) {
         String part = text.substring(start, end);
         if (font.stringWidth(part) > maxWidth) {
            break;
         }

         ++end;
         if (end > text.length()) {
            break;
         }

         if (text.charAt(end - 1) == '\n') {
            ++end;
            break;
         }
      }

      // keep up to two trailing punctuation marks on the same line
      for (int i = 0; i < 2; ++i) {
         // end - 1 is the character just past the current line; the end <= length test guards
         // charAt once the scan ran past the text. Example: for "ab." with only "ab" fitting, the
         // scan stops at end 3, the full stop at index 2 bumps end to 4, and 3 is returned, so the
         // full stop stays on the line.
         if (end <= text.length() && (text.charAt(end - 1) == '。' || text.charAt(end - 1) == '！' || text.charAt(end - 1) == '？' || text.charAt(end - 1) == '”' || text.charAt(end - 1) == '.' || text.charAt(end - 1) == '!' || text.charAt(end - 1) == '?' || text.charAt(end - 1) == '"' || text.charAt(end - 1) == '、' || text.charAt(end - 1) == '，')) {
            ++end;
         }
      }

      return end - 1;
   }

   /**
    * Bit 2 centres the text in width by adding half the spare space to x; bit 4 mirrors x from the
    * right edge of width. Example: width 176, text width 40, x 0 and bit 2 give x 68. Any
    * exception while drawing is swallowed.
    */
   private void drawText(Graphics g, String text, int x, int y, int width, int align) {
      try {
         int textWidth = font.stringWidth(text);
         if ((align & 2) != 0) {
            x += width - textWidth >> 1;
         } else if ((align & 4) != 0) {
            x = width - textWidth - x;
         }

         g.setFont(font);
         g.setColor(255, 255, 255);
         g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
      } catch (Exception e) {
      }
   }

   public final void drawAligned(Graphics g, String text, int x, int y) {
      // Alignment 1 sets neither bit 2 nor bit 4, so the text is drawn at x unchanged.
      this.drawText(g, text, x, y, MainCanvas.screenWidth, 1);
   }

   public final void drawCentered(Graphics g, String text, int y) {
      // The centred x is computed here and then drawn through the unchanged-x path; for a 176-wide
      // screen and 40-pixel text it is 68.
      this.drawAligned(g, text, MainCanvas.screenWidth - this.getStringWidth(text) >> 1, y);
   }
}
