package unnamed;

/**
 * Runs update then repaint in lockstep, waiting on latches so a new update does not start before
 * the previous frame is painted.
 */
public final class GameLoop extends Thread {

    private GameCanvas canvas;
    private static final Latch updateTimer = new Latch(false);
    private static final Latch renderTimer = new Latch(false);
    private long elapsed, lastTime;

    public GameLoop(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {

        lastTime = System.currentTimeMillis();
        while (true) {
            renderTimer.await();
            long currentTime = System.currentTimeMillis();
            elapsed = currentTime - lastTime;

            if (elapsed >= 1L) {
                lastTime = currentTime;
                this.canvas.update(elapsed);

                // Called before every update and again before repaint; presumably blocks until
                // rendering is permitted.
                renderTimer.await();

                // Reset before repaint so the await below waits for this frame's paint to signal
                // completion.
                updateTimer.reset();
                this.canvas.repaint();
                updateTimer.await();
            } else {
                try {
                    // Taken only when less than 1 ms has passed; waits out the rest of the
                    // millisecond.
                    updateTimer.awaitTimeout(1L - elapsed);
                } catch (Exception e) {
                    ErrorAlert.show("Thread waitTimeForce : " + e);
                }
            }
        }
    }

    public static final Latch getUpdateTimer() {
        return updateTimer;
    }

    public static final Latch getRenderTimer() {
        return renderTimer;
    }
}
