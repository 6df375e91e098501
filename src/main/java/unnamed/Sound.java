package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The music: an MMAPI player of one MIDI resource, looping while it plays.
 */
public final class Sound {

    private String resource;

    /** Made on the first play. */
    Player player;

    public Sound(String resource) {
        this.resource = resource;
    }

    /**
     * Starts the music, or keeps it playing.
     */
    public final void play() {
        try {
            if (player == null) {
                // Made on the first play, so stop before any play does nothing.
                player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
                // -1 loops the music without end.
                player.setLoopCount(-1);
            }
            // Any failure, such as a missing resource, leaves the music silent without an error.
            player.start();
        } catch (Exception e) {
        }
    }

    /**
     * Stops the music, if it was ever started.
     */
    public final void stop() {
        try {
            if (player != null) {
                // The player is kept, so the next play starts it again without making a new one.
                player.stop();
            }
        } catch (MediaException e) {
        }
    }
}
