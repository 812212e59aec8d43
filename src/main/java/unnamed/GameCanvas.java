/*
 * Draws a merge's result text over the whole screen through TextLayout, then, while overlayVisible
 * holds, a banner centred vertically with a status line and, on failure, an icon.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The result screen of a merge: the details, with the status drawn over them while
 * overlayVisible is set.
 */
public final class GameCanvas extends Canvas {

    /**
     * Cleared by RepaintThread2 a second after the screen is shown.
     */
    volatile boolean overlayVisible = true;
    private boolean failed;
    private String details;

    public GameCanvas(boolean failed, String details) {
        this.failed = failed;
        this.details = details;
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        TextLayout.draw(g, details, width, height);
        if (overlayVisible) {
            Font font = Font.getDefaultFont();
            // This leaves four pixels of padding above and below one line of text, which is why
            // the string is drawn at top + 4.
            int boxHeight = font.getHeight() + 8;
            int top = (height - boxHeight) / 2;
            // Pale red for a failure, pale green for success.
            g.setColor(failed ? 0xFFE0E0 : 0xE0FFE0);
            g.fillRect(0, top, width, boxHeight);
            g.setColor(0);
            // width - 1 and boxHeight - 1 keep the outline's right and bottom edges inside the
            // filled box.
            g.drawRect(0, top, width - 1, boxHeight - 1);
            int left = 4;
            // Only a failure draws an icon, and left then moves past it plus a 4-pixel gap.
            Image icon = failed ? ResourceStore.getImage('b') : null;
            if (icon != null) {
                g.drawImage(icon, left, height / 2, Graphics.LEFT | Graphics.VCENTER);
                left += icon.getWidth() + 4;
            }
            g.drawString(ResourceStore.getString(failed ? 'i' : 'h'), left, top + 4, Graphics.TOP | Graphics.LEFT);
        }
    }
}
