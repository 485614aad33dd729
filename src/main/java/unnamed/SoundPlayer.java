/*
 * Keeps one media Player per configured path, with the path, type and enabled arrays read in
 * parallel by the same index. A slot must be loaded before play or stop can act on it. Calling
 * either on an unloaded slot throws on the null player, which is caught and reported. Every
 * failure goes to ErrorAlert.show instead of propagating. A slot flagged as disabled is skipped by
 * every method.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer
{
    private int count;
    private Player [] players;
    private String [] paths;
    private int [] typeIndexes;
    private boolean [] enabled;
    
    private static final String [] mimeTypes =
    new String [] { "audio/x-wav", "audio/midi" };
    
    public SoundPlayer(String [] paths, int [] types, boolean [] enabled)
    {
        this.paths = paths;
        this.typeIndexes = types;
        this.enabled = enabled;
        // The slot count comes from the paths array, so the types and enabled arrays must be at
        // least as long.
        this.count = this.paths.length;
        this.players = new Player[count];
    }
    
    public void load(int index) 
    {       
        try 
        {
            if(enabled[index]) 
            {
                // Reloading a slot first stops and closes its old player so it is not leaked.
                if (players[index] != null)
                    release(index);
                
                InputStream is = this.getClass().getResourceAsStream(paths[index]);
                // The type index picks the MIME string; for example, type 1 gives "audio/midi".
                players[index] = Manager.createPlayer(is, mimeTypes[typeIndexes[index]]);
                // Realizing and then prefetching acquires the resources up front, so a later start
                // has less to do.
                players[index].realize();
                players[index].prefetch();
            }
        } 
        catch(Exception ex) 
        {
            ErrorAlert.show("Player::load(" + index + ") : " + ex);
        }
    }
    
    public void play(int index, int loop) 
    {
        try 
        {   
            // A player that is already started is left alone, so a repeated play call does not
            // restart the sound.
            if(enabled[index] && players[index].getState() != Player.STARTED) 
            {
                // A loop count of 0 is not accepted by setLoopCount, so it is treated as a single
                // play.
                if(loop == 0)
                    loop++;
                
                players[index].setLoopCount(loop);
                players[index].start();
            }           
        }
        catch(Exception ex) 
        {
            ErrorAlert.show("Player::play(" + index + ") : " + ex);
        }
    }
    
    public void stop(int index) 
    {
        try 
        {
            if(enabled[index])
                players[index].stop();
        }
        catch(Exception ex) 
        {
            ErrorAlert.show("Player::stop(" + index + ") : " + ex);
        }
    }
    
    public void stopAll() 
    {
        // Only loaded slots are stopped, which avoids reporting errors for null players.
        for(int i = 0; i < this.count; i++) 
            if(enabled[i] && players[i] != null) 
                stop(i);
    }
    
    public void release(int index) 
    {
        try 
        {
            if(enabled[index]) 
            {
                // The player is stopped before it is closed, and its slot is cleared so a later
                // load starts fresh.
                stop(index);
                players[index].close();
                players[index] = null;
            }
        }
        catch(Exception ex)
        {
            ErrorAlert.show("Player::clear(" + index + ") : " + ex);
        }
    }
    
    public void releaseAll() 
    {
        for(int i = 0; i < this.count; i++)
            if(enabled[i] && players[i] != null) 
                release(i);
    }
}
