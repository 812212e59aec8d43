package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The progress screen of a merge: the entry in hand and how many of the suite's entries are done.
 */
public final class MainCanvas extends Canvas {

    /**
     * Set while the merge runs; RepaintThread repaints until it is cleared.
     */
    public volatile boolean running;
    private SuiteMerger merger;

    public MainCanvas(SuiteMerger merger) {
        this.merger = merger;
        setTitle(ResourceStore.getString('o'));
    }

    protected void paint(Graphics g) {
        // Read once, since the merge thread sets it. It is null until the merge starts, which
        // shows a total of 0.
        MidletSuite suite = merger.suite;
        // done counts the manifest, then each resource and each class entry.
        TextLayout.draw(g, ResourceStore.getString('k') + merger.current + "\n" + merger.done + "/"
                + (suite == null ? 0 : suite.entryCount), getWidth(), getHeight());
    }
}
