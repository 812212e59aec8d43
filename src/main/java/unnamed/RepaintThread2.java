/*
 * Waits about one second on its own thread, then clears the canvas overlay flag and asks for a
 * repaint, even if the sleep was interrupted.
 */
package unnamed;

public final class RepaintThread2 extends Thread {

    private GameCanvas canvas;

    public RepaintThread2(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        try {
            sleep(1000L);
        } catch (Exception e) {
        }
        this.canvas.overlayVisible = false;
        this.canvas.repaint();
    }

}
