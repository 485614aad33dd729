/*
 * Runs the game on its own thread. Each pass waits on the shown latch and measures the
 * milliseconds since the last pass. It calls the canvas update with that delta, resets paintDone,
 * requests a repaint, then waits on paintDone, so update and paint alternate. Both latches are
 * static and handed out through static getters.
 */
package unnamed;

public final class GameLoop extends Thread {

    private GameCanvas canvas;
    private static final Latch paintDone = new Latch(false);
    private static final Latch shown = new Latch(false);
    private long elapsed, lastTime;

    public GameLoop(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {

        lastTime = System.currentTimeMillis();
        while (true) {
            shown.await();
            long currentTime = System.currentTimeMillis();
            elapsed = currentTime - lastTime;

            // When under 1 ms has passed, elapsed is 0: lastTime stays put, and the thread waits
            // on paintDone for the 1 ms remainder rather than looping straight back.
            if (elapsed >= 1L) {
                lastTime = currentTime;
                this.canvas.update(elapsed);

                // Called before every update and again before repaint; waits while the canvas
                // is hidden.
                shown.await();

                paintDone.reset();
                this.canvas.repaint();
                paintDone.await();
            } else {
                try {
                    paintDone.awaitTimeout(1L - elapsed);
                } catch (Exception e) {
                    ErrorAlert.show("Thread waitTimeForce : " + e);
                }
            }
        }
    }

    public static final Latch getPaintDone() {
        return paintDone;
    }

    public static final Latch getShown() {
        return shown;
    }
}
