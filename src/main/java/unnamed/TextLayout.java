package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps the text of MainCanvas and GameCanvas to the screen.
 */
public final class TextLayout {

    /**
     * The columns of the widest letter and the rows of the font's height that fit in width and
     * height.
     */
    public static Point fit(Font font, int width, int height) {
        Point fit = new Point();
        // At least one column, so wrap always moves forward.
        fit.columns = Math.max(1, width / font.charWidth('W'));
        // This may be 0 on a very short screen, which draws nothing.
        fit.rows = height / font.getHeight();
        return fit;
    }

    /**
     * Breaks text at each '\n' and into lines of at most columns characters, at the last space
     * that fits where there is one.
     */
    public static Vector wrap(String text, int columns) {
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int newline = text.indexOf('\n', start);
            int end = newline < 0 ? text.length() : newline;
            if (end - start > columns) {
                // A space exactly at start + columns still counts. With 5 columns, "abcde fgh"
                // breaks into "abcde" and "fgh".
                end = text.lastIndexOf(' ', start + columns);
                // With no usable space the line is cut at exactly columns characters.
                if (end <= start) {
                    end = start + columns;
                }
            }
            lines.addElement(text.substring(start, end));
            // The newline or space the line broke at is skipped. A hard cut skips nothing.
            start = end < text.length() && (text.charAt(end) == '\n' || text.charAt(end) == ' ') ? end + 1 : end;
        }
        return lines;
    }

    /**
     * Clears the screen and draws the wrapped text from the top, as many lines as fit.
     */
    public static void draw(Graphics g, String text, int width, int height) {
        Font font = Font.getDefaultFont();
        Point fit = fit(font, width, height);
        Vector lines = wrap(text, fit.columns);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        g.setColor(0);
        g.setFont(font);
        for (int i = 0; i < lines.size() && i < fit.rows; i++) {
            g.drawString((String)lines.elementAt(i), 0, i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }
}
