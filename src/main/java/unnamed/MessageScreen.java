package unnamed;

import com.sorrent.game.GameMIDletZUMA;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

/**
 * Canvas for message text and selectable lists. It has no softkey slots of its own: commands are
 * forwarded to midlet.canvas, and the bar is drawn by gameCanvas, which GameCanvas.attach must
 * have set. A null gameCanvas ends in the catch in paint.
 */
public final class MessageScreen extends Canvas {

    // Reference to the parent MIDlet
    private GameMIDletZUMA midlet;

    // Title text displayed at top (or null)
    private String title;

    // Screen width and height in pixels
    public int width;
    public int height;

    // Height of a single line of body text
    private int lineHeight;

    // True for full-screen layout, false for a framed box with margins
    public boolean fullScreen;

    // True for left-aligned message text, false for centered
    public boolean leftAlign;

    // Margin in pixels from screen edges
    private int margin;

    // Reference to parent game canvas
    public GameCanvas gameCanvas;

    // Per displayed line, the number of earlier items that were split
    // in two at a newline
    private int[] splitsBefore = new int[15];

    // Count of extra lines added by newline splitting
    private int extraLines;

    // Font used for body text
    public static final Font bodyFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    // Static flag set when screen is busy (prevents input while updating)
    public static boolean busy = false;

    // Array of text lines to display
    private String[] lines;

    // True when this screen is currently visible
    public boolean visible;

    // True while showing scrolling message text, false for a selectable list
    private boolean textMode;

    // Row of the selected line on the page in a selectable list; 0 in text
    private int scrollOffset;

    // Currently selected item index
    private int selected;

    // Available width for content area
    private int contentWidth;

    // Available height for content area
    private int contentHeight;

    // Number of lines visible at once
    private int visibleLines;

    // Creates the screen in full-screen layout
    public MessageScreen(GameMIDletZUMA mid) {
        fullScreen = true;
        setFullScreenMode(true);
        midlet = mid;
        selected = 0;
        lineHeight = bodyFont.getHeight();
        height = getHeight();
        width = getWidth();
        leftAlign = true;
        margin = 8;
        // setLayout(true) sets margin back to 0, so the screen starts in full-screen layout with
        // no margin.
        setLayout(true);
    }

    public final void setCommands(Command left, Command right) {
        if (left != null) {
            addCommand(left);
        }
        if (right != null) {
            addCommand(right);
        }
        repaint();
    }

    public final void resetCommands() {
        midlet.canvas.clearCommands();
    }

    /**
     * Draws the screen contents. Fills background with black,
     * then draws list/text and soft keys.
     * 
     * @param g The Graphics context to draw to
     */
    public final void paint(Graphics g) {
        try {
            g.setClip(0, 0, width, height);
            g.setColor(0x00000000);
            g.fillRect(0, 0, width, height);
            if (visible) {
                drawList(g);
            }
            g.setClip(0, 0, width, height);
            // The bar spans the full width in full-screen layout and is inset 8 px in the framed
            // box.
            gameCanvas.drawSoftKeys(g, fullScreen);
            // busy, set by showMessage, blocks keys until a paint runs while screenState is not
            // 50.
            if (busy && midlet.screenState != 50) {
                Thread.yield();
                busy = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called when canvas is hidden (e.g., for phone call).
     * Stops any playing sound.
     */
    public final void hideNotify() {
        GameMIDletZUMA.hidden = false;
        GameMIDletZUMA.activeMenu = null;
        // Sound is stopped only when a player exists and sound is enabled.
        if (GameMIDletZUMA.sound != null && GameMIDletZUMA.soundOn) {
            GameMIDletZUMA.sound.stop();
        }
    }

    /**
     * Handles key press events.
     * First checks for command keys, then action keys.
     * 
     * @param keyCode The key code that was pressed
     */
    public final void keyPressed(int keyCode) {
        // Keys are dropped while the active menu has a pending entry or the screen is busy.
        // Softkeys go first, then game actions; the screen repaints only when the action was
        // handled.
        if (GameMIDletZUMA.activeMenu != null && GameMIDletZUMA.activeMenu.pending != null) {
            return;
        }
        if (busy) {
            return;
        }
        if (midlet.canvas.dispatchCommand(keyCode, this)) {
            repaint();
        } else if (handleAction(getGameAction(keyCode))) {
            repaint();
        }
    }

    /**
     * Checks if this screen is currently selectable.
     * A screen is selectable if visible and not showing message text.
     * 
     * @return true if the selected line is highlighted
     */
    public final boolean isSelectable() {
        return visible && !textMode;
    }

    /**
     * Shows a message dialog with the given text.
     * The text is wrapped to fit the screen width.
     * 
     * @param header Title to display at top
     * @param body Message text to display
     */
    public final void showMessage(String header, String body) {
        busy = true;
        title = header;
        // The wrap width leaves margin + 8 px on each side plus 10 px more. Example with width
        // 176: full-screen (margin 0) gives 150 px, and framed (margin 8) gives 134 px.
        lines = wrapText(body, width - 2 * (margin + 8) - 10, bodyFont);
        visible = true;
        // textMode true means scrolling text: no line is highlighted, and DOWN stops once the last
        // page is shown.
        textMode = true;
    }

    /**
     * Shows a list of lines.
     * 
     * @param header Title to display at top (or null)
     * @param items Array of line labels
     * @param isText true for scrolling text, false for a selectable list
     */
    public final void showList(String header, String[] items, boolean isText) {
        title = header;
        lines = items;
        visible = true;
        // Items are not split here. Newline splitting happens on the next setLayout, and only when
        // isText is false.
        textMode = isText;
    }

    /**
     * Sets screen layout mode.
     * 
     * @param fullScreen true for full-screen, false for a framed box
     */
    public final void setLayout(boolean fullScreen) {
        this.fullScreen = fullScreen;
        selected = 0;
        scrollOffset = 0;
        extraLines = 0;
        // Example with height 208: full-screen gives contentHeight 192, and framed gives 176 after
        // the 16 px softkey row is removed.
        if (fullScreen) {
            contentHeight = height;
            contentWidth = width;
            margin = 0;
        } else {
            contentHeight = height - 16;
            contentWidth = width - 16;
            margin = 8;
        }
        contentHeight -= 16;
        // Only selectable lists are split, so extraLines stays 0 for message text.
        if (lines != null && !textMode) {
            splitLines(lines);
        }
        // Example with lineHeight 16: full-screen gives (192 - 16) / 16 = 11 lines, and framed
        // gives (176 - 16) / 16 = 10 lines.
        visibleLines = (contentHeight - 16) / lineHeight;
    }

    /**
     * Processes lines, splitting at newlines.
     * 
     * @param rawLines Original line array (may contain newlines)
     */
    public final void splitLines(String[] rawLines) {
        // An item containing a newline becomes two lines, split at the first newline only; any
        // further newlines stay in the second half. splitsBefore[line] counts earlier splits, so
        // the line index minus it gives the item index. Example: ["A\nB", "C"] gives lines A, B, C
        // with splitsBefore 0, 1, 1.
        Vector lineVec = new Vector();
        int lineIdx = 0;
        int currentBase = 0;
        extraLines = 0;
        for (int i = 0; i < rawLines.length; i++) {
            if (rawLines[i].indexOf("\n") != -1) {
                lineVec.addElement(rawLines[i].substring(0,
                        rawLines[i].indexOf("\n")));
                splitsBefore[lineIdx] = currentBase;
                lineIdx++;
                currentBase++;
                lineVec.addElement(rawLines[i].substring(rawLines[i]
                        .indexOf("\n") + 1, rawLines[i].length()));
                splitsBefore[lineIdx] = currentBase;
                lineIdx++;
                extraLines++;
            } else {
                splitsBefore[lineIdx] = currentBase;
                lineIdx++;
                lineVec.addElement(rawLines[i]);
            }
        }
        lines = new String[lineVec.size()];
        for (int i = 0; i < lineVec.size(); i++) {
            lines[i] = (String) lineVec.elementAt(i);
        }
    } // end of splitLines()

    /**
     * Gets the line index of the selected item, accounting for items
     * split at newlines.
     * 
     * @return Index of selected item in the line array
     */
    public final int selectedLineIndex() {
        // The first line whose item (line - splitsBefore[line]) is the selected one. Example: with
        // splitsBefore 0, 1, 1, selected 1 gives line 2, "C". An index past the array gives 0.
        if (selected < splitsBefore.length) {
            int line = selected;
            while (line - splitsBefore[line] < selected) {
                line++;
            }
            return line;
        } else {
            return 0;
        }
    }

    /**
     * Returns the currently selected line text.
     * 
     * @return Text of selected line, or empty string
     */
    public final String selectedLine() {
        // Returns "" when no lines are set or selected is out of range.
        if (lines == null || selected >= splitsBefore.length) {
            return "";
        } else {
            return lines[selectedLineIndex()];
        }
    }

    /**
     * Processes game action key codes.
     * Handles cursor navigation and command keys.
     * 
     * @param action Game action code
     * @return true if action was handled
     */
    private boolean handleAction(int action) {
        boolean handled = true;
        Command cmd = null;
        int displayLines = visibleLines;
        if (title != null) {
            displayLines--;
        }
        switch (action) {
        case Canvas.UP:
            // UP stops at 0. In a selectable list, the cursor row moves up within the page until
            // it reaches the top; after that, the page itself scrolls.
            if (selected > 0) {
                selected--;
                if (!textMode && scrollOffset > 0) {
                    scrollOffset--;
                }
            }
            break;
        case Canvas.DOWN:
            // The limit excludes lines added by splitting. In text mode it stops so the last page
            // stays full. Example: 20 lines and 10 display lines give bottom 10, showing lines 10
            // to 19.
            int bottom = lines.length - 1 - extraLines;
            if (textMode) {
                bottom -= displayLines - 1;
            }
            if (selected < bottom) {
                selected++;
                // In a selectable list, scrollOffset is the cursor row on the page, capped at
                // displayLines - 1 - extraLines. Past that cap, the page scrolls instead.
                if (!textMode && scrollOffset < displayLines - 1 - extraLines) {
                    scrollOffset++;
                }
            }
            break;
        case Canvas.LEFT:
            cmd = midlet.leftCommand;
            break;
        case Canvas.RIGHT:
            cmd = midlet.rightCommand;
            break;
        case Canvas.FIRE:
            // FIRE under a title equal to Labels.selectLabel sends List.SELECT_COMMAND and counts
            // as handled. Otherwise fireCommand is sent but handled stays false, so keyPressed
            // does not repaint.
            if (title != null && title.equals(Labels.selectLabel)) {
                cmd = List.SELECT_COMMAND;
            } else {
                cmd = midlet.fireCommand;
                handled = false;
            }
            break;
        default:
            handled = false;
            break;
        }
        // LEFT and RIGHT send the MIDlet's left and right commands.
        if (cmd != null) {
            midlet.commandAction(cmd, this);
        }
        return handled;
    }

    /**
     * Draws the text lines with scrolling support.
     * 
     * @param g The Graphics context to draw to
     */
    private void drawList(Graphics g) {
        g.setFont(bodyFont);
        g.setClip(0, 0, width, height);
        // The box is drawn only in framed layout. Its height includes the 16 px softkey row.
        if (!fullScreen) {
            g.setColor(0x00000000);
            g.fillRect(margin - 1, margin - 1, contentWidth + 1,
                    contentHeight + 1 + 16);
            g.setColor(0x00E8E800);
            g.drawRect(margin - 1, margin - 1, contentWidth + 1,
                    contentHeight + 1 + 16);
        }
        // In text mode, scrollOffset stays 0, so the selected line is the top line. The last index
        // is clamped to lines.length.
        int startLine = selected - scrollOffset;
        int pageLines = title != null ? visibleLines - 1 : visibleLines;
        int lastLine = Math.min(startLine + pageLines, lines.length);
        int x = margin;
        int y = margin;
        if (title != null) {
            g.setColor(0x000050A0);
            g.fillRect(x, y, contentWidth, lineHeight);
            g.setColor(0x00E8E800);
            g.drawString(title, width >> 1, y, Graphics.TOP | Graphics.HCENTER);
            // The title band is followed by lineHeight - 1 px and then an 8 px gap before the
            // first line.
            y += lineHeight - 1;
        }

        y += 8;
        for (int i = startLine; i < lastLine; i++) {
            // i - splitsBefore[i] maps a line to its item, so both halves of a split item are
            // highlighted. Example: lines A and B from "A\nB" both map to item 0.
            if (isSelectable() && i - splitsBefore[i] == selected) {
                g.setColor(0x003B6B00);
                g.fillRect(x, y, contentWidth, lineHeight);
            }
            int anchorPoint = textMode && leftAlign
                    ? Graphics.TOP | Graphics.LEFT
                    : Graphics.TOP | Graphics.HCENTER;
            int textX = anchorPoint == (Graphics.TOP | Graphics.LEFT) ? x : width >> 1;
            // Black shadow drawn around the text, then the text itself
            g.setColor(0x00000000);
            // Black copies are drawn at (+1, 0), (+1, +1) and (0, +1), then yellow at (0, 0),
            // giving a shadow to the right and below.
            g.drawString(lines[i], ++textX, y, anchorPoint);
            ++y;
            g.drawString(lines[i], textX, y, anchorPoint);
            --textX;
            g.drawString(lines[i], textX, y, anchorPoint);
            --y;
            g.setColor(0x00E8E800);
            g.drawString(lines[i], textX, y, anchorPoint);
            y += lineHeight;
        }
        // Example: 20 lines, pageLines 10, scrollHeight 160 and startLine 5 give thumbY 40 and
        // thumbHeight 80 (drawn 81 px high).
        if (lines.length > pageLines) {
            int scrollX = margin + contentWidth - 4;
            int scrollY = margin + lineHeight;
            int scrollHeight = contentHeight - lineHeight;
            int thumbY = startLine * scrollHeight / lines.length;
            int thumbHeight = pageLines * scrollHeight / lines.length;
            g.setColor(0x000050A0);
            g.fillRect(scrollX, scrollY, 4, scrollHeight);
            g.setColor(0x00FFFFFF);
            g.fillRect(scrollX, scrollY + thumbY, 4, thumbHeight + 1);
        }
    } // end of drawList()

    /**
     * Wraps text to fit within given width.
     * Breaks at space characters, respects newlines.
     * 
     * @param text Text to wrap
     * @param maxWidth Maximum line width in pixels
     * @param font Font to measure text with
     * @return Array of wrapped lines
     */
    public static final String[] wrapText(String text, int maxWidth, Font font) {
        int lineWidth = 0;
        int lineStart = 0;
        int startPos = 0;
        int textLen = text.length();
        // The initial capacity estimates the line count, growing by 4. maxWidth must be positive,
        // since 0 throws ArithmeticException here.
        Vector resultVec = new Vector(font.stringWidth(text) / maxWidth, 4);
        // Empty text gives an empty array. A trailing newline adds no empty line, but "\n\n" gives
        // two empty lines.
        while (startPos < textLen) {
            int breakPos = -1;
            char ch;
            // Adds character widths until the next character would exceed maxWidth or a newline is
            // reached, remembering the last space seen.
            for (; startPos < textLen
                    && (ch = text.charAt(startPos)) != '\n'; startPos++) {
                int charWidth = font.charWidth(ch);
                if (lineWidth + charWidth > maxWidth) {
                    break;
                }
                lineWidth += charWidth;
                if (ch == ' ') {
                    breakPos = startPos;
                }
            }
            // Set when a line is cut inside a word with no space to break at
            boolean carryChar = false;
            // If the scan stopped on a newline or space, the line ends there and that character is
            // dropped. Otherwise the line backs up to the last space if one exists (breakPos > 0),
            // or is cut mid-word.
            if (startPos < textLen) {
                switch (text.charAt(startPos)) {
                case '\n':
                case ' ':
                    break;
                default:
                    if (breakPos > 0) {
                        startPos = breakPos;
                        break;
                    }
                    carryChar = true;
                    break;
                }
            }
            // Example: in "AB CD" where 4 characters fit, the scan stops at 'D', backs up to the
            // space at index 2 and emits "AB". The next line starts at 'C' and gives "CD".
            String segment = startPos > lineStart ? text.substring(lineStart, startPos) : "";
            resultVec.addElement(segment);
            startPos++;
            lineStart = startPos;
            // After a mid-word cut, the character that did not fit opens the next line instead of
            // being dropped.
            if (carryChar) {
                lineStart--;
            }
            lineWidth = carryChar ? font.charWidth(text.charAt(lineStart)) : 0;
        }
        String[] resultArray = new String[resultVec.size()];
        for (int i = 0; i < resultArray.length; i++) {
            resultArray[i] = (String) resultVec.elementAt(i);
        }
        return resultArray;
    } // end of wrapText()

    public final void setCommandListener(CommandListener l) {
    }

    public final void addCommand(Command cmd) {
        // Forwards to the canvas, so both screens share the same two softkey slots.
        midlet.canvas.addCommand(cmd);
    }

    public final void removeCommand(Command cmd) {
         midlet.canvas.removeCommand(cmd);
    }
}
