package unnamed;

/**
 * A one-shot gate: once signaled it stays open until reset.
 */
public final class Latch
{
    private boolean signaled;

    public Latch(boolean isSignaled)
    {
        signaled = isSignaled;
    }

    /*
     * Resets the state of the latch to UNSIGNALED.
     */

    public synchronized void reset()
    {
        signaled = false;
    }

    /*
     * Unblocks previously waiting threads on this latch,
     * flipping the state to SIGNALED status.
     */

    public synchronized void signal()
    {
        signaled = true;
        this.notifyAll();
    }

    /*
     * Blocks the calling thread in until another calls the signal() method..
     */

    public synchronized void await()
    {
        while(!signaled)
            try { wait(); } catch(Exception ex){}
    }



    /*
     * Waits on the latch until the given number of milliseconds has elapsed.
     */

    public synchronized void awaitTimeout(long millis)
    {
        // Waits for the full time even after a signal or a spurious wakeup, by recomputing the
        // remaining time after each wait.
        long start = System.currentTimeMillis();

        // Defina nuestro contador de tiempo ..
        long delta = 0;

        // Mientras el "tiempo transcurrido" sea
        // menor que los milisegundos deseados..
        while(delta < millis)
        {
            try
            {
                // Esperamos el tiempo restante
                wait(millis - delta);
            }
            catch(Exception ex){}

            // Now update the "elapsed time"
            delta = System.currentTimeMillis() - start;
        }
    }
}
