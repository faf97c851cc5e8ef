/*
 * Queues message strings, wraps the current one into lines with the bitmap font, and shows them a
 * page of linesPerPage lines at a time. Callers add messages, call setSize and then start, then
 * call advance and paint on each frame. advance reveals text, handles the confirm keys, and
 * returns true once the last page of the last message is fully shown and a key is pressed. pages
 * holds the wrapped lines of the current message, and a page is the run of entries starting at
 * pageIndex * linesPerPage.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Paged typewriter text box. Messages are wrapped to width pixels and revealed one character per
 * advance call.
 */
public final class TextDialog {
    private int linesPerPage;
    private int width;
    private int height;
    private String[] pages;
    private int pageCount;
    private int pageIndex;
    private int pageLines;
    private int charIndex;
    private int lineIndex;
    private BitmapFont fontRenderer;
    private Vector messages = new Vector();
    private int messageIndex;
    private static int LINE_GAP = 1;

    public TextDialog(BitmapFont fontRenderer) {
        this.fontRenderer = fontRenderer;
    }

    public final void clear() {
        this.messages.removeAllElements();
        // With pages null, advance returns false and paint draws nothing until start runs again.
        this.pages = null;
    }

    public final int getMessageCount() {
        return this.messages.size();
    }

    public final void addMessage(String text) {
        // Null messages are skipped.
        if (text != null) {
            this.messages.addElement(text);
        }
    }

    public final void start() {
        this.messageIndex = 0;
        // Needs at least one queued message, since Vector.elementAt(0) throws on an empty queue.
        this.loadPages((String)this.messages.elementAt(this.messageIndex), this.width);
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // A height of 90 gives 90 / 18 = 5 lines per page. linesPerPage must be at least 1
        // before start, or the page count divides by zero.
        this.linesPerPage = height / (17 + LINE_GAP);
    }

    public final boolean advance() {
        if (this.pages == null) {
            return false;
        } else {
            boolean done = false;
            // typewriter effect: reveal one more character, then move to the next line
            if (this.charIndex < this.pages[this.pageIndex * this.linesPerPage + this.lineIndex].length()) {
                ++this.charIndex;
            } else if (!this.isPageFinished()) {
                ++this.lineIndex;
                this.charIndex = 0;
            }

            // Key masks 256 and 2 confirm. They finish the dialog, turn the page or load the next
            // message, or, mid-page, reveal the whole page at once.
            if (MainCanvas.isKeyMask(256) || MainCanvas.isKeyMask(2)) {
                if (this.isLastMessage() && this.isLastPage() && this.isPageFinished()) {
                    done = true;
                } else if (this.isPageFinished()) {
                    boolean lastReached = false;
                    if (this.isLastPage()) {
                        if (this.isLastMessage()) {
                            lastReached = true;
                        } else {
                            ++this.messageIndex;
                            this.loadPages((String)this.messages.elementAt(this.messageIndex), this.width);
                        }
                    } else {
                        ++this.pageIndex;
                        this.resetPage();
                    }
                } else {
                    // skip the animation and show the whole page
                    this.lineIndex = this.pageLines - 1;
                    this.charIndex = this.pages[this.pageIndex * this.linesPerPage + this.lineIndex].length();
                }

                // Keys are cleared so that one press acts only once.
                MainCanvas.clearKeys();
            }

            return done;
        }
    }

    public final void paint(Graphics graphics, int x, int y) {
        if (this.pages != null) {
            int firstLine = this.pageIndex * this.linesPerPage;

            // Lines before lineIndex are drawn whole and the current one only up to charIndex,
            // each 18 pixels below the last.
            for(int line = 0; line <= this.lineIndex; ++line) {
                String text;
                if (line < this.lineIndex) {
                    text = this.pages[firstLine + line];
                } else {
                    text = this.pages[firstLine + line].substring(0, this.charIndex);
                }

                this.fontRenderer.drawAligned(graphics, text, x, y + line * (17 + LINE_GAP));
            }

            // The more-text arrow blinks, visible for 8 of every 12 frames, and is hidden on the
            // last page of the last message.
            if ((!this.isLastMessage() || !this.isLastPage()) && this.isPageFinished() && MainCanvas.frameCount % 12 < 8) {
                MenuScreen.drawArrowVer(graphics, 3, x + this.width - 5, y + this.height + 2 - MenuScreen.getArrowHeight());
            }

        }
    }

    private void loadPages(String text, int width) {
        this.pages = this.fontRenderer.wrap(text, width);
        // pageCount rounds up: 12 wrapped lines at 5 per page give 12 / 5 = 2, plus 1 for the
        // remainder, so 3 pages.
        this.pageCount = this.pages.length / this.linesPerPage;
        if (this.pages.length % this.linesPerPage > 0) {
            ++this.pageCount;
        }

        this.pageIndex = 0;
        this.resetPage();
    }

    private void resetPage() {
        // Every page holds linesPerPage lines except a short last page: with 12 lines at 5 per
        // page, the third page has 2.
        this.pageLines = this.pageIndex < this.pageCount - 1 || this.pages.length % this.linesPerPage == 0 ? this.linesPerPage : this.pages.length % this.linesPerPage;
        this.charIndex = 0;
        this.lineIndex = 0;
    }

    public final boolean isPageFinished() {
        if (this.pages == null) {
            return false;
        } else {
            // A page is finished once its last line is reached and fully revealed.
            return this.lineIndex >= this.pageLines - 1 && this.charIndex >= this.pages[this.pageIndex * this.linesPerPage + this.lineIndex].length();
        }
    }

    private boolean isLastMessage() {
        return this.messageIndex >= this.messages.size() - 1;
    }

    private boolean isLastPage() {
        return this.pageIndex >= this.pageCount - 1;
    }
}
