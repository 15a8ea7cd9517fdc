/*
 * Plays one of five bundled sounds through a single MMAPI Player. play reloads only when a
 * different track is asked for; loadTrack releases the old Player, then creates, realizes and
 * prefetches the new one and applies the shared volume level. Playback starts only while
 * GameCanvas.soundOn is true, and resume restarts with the loop count stored by the last play.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

    private byte trackIndex = -1;
    private int loops;
    private VolumeControl volume;
    private static int volumeLevel = 100;
    private Player player;
    
    /**
     * Parallel with trackTypes and indexed by track number 0 to 4; any other index throws inside
     * loadTrack's try and leaves no Player.
     */
    private String[] trackPaths = {"/sounds/title.mid",
    							   "/sounds/beep.amr",
                                   "/sounds/final_claps.amr",
                                   "/sounds/boo.amr",
                                   "/sounds/cheer.amr"
    };
    
    private String[] trackTypes = {"audio/midi",
                                    "audio/amr",
                                    "audio/amr",
                                    "audio/amr",
                                    "audio/amr"
    };

    public final void loadTrack( byte track) {
        // Set before loading, so if loading fails play will not retry the same track.
        this.trackIndex = track;
        try {
            if(this.player != null) {
                this.release();
            }

            this.player = Manager.createPlayer(GameMIDlet.midlet.getClass().getResourceAsStream(this.trackPaths[track]),
                    this.trackTypes[track]);
            this.player.realize();
            this.player.prefetch();
            this.volume = (VolumeControl)this.player.getControl("javax.microedition.media.control.VolumeControl");
            this.volume.setLevel(volumeLevel);
        } catch (Exception e) {
        }
    }

    public final void release() {
        try {
            if(this.player != null) {
                this.player.stop();
                this.player.deallocate();
                this.player.close();
                this.player = null;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public final void pause() {
        try {
            this.player.stop();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public final void play( byte track,  int loops) {
        this.loops = loops;
        // trackIndex starts at -1, so the first track asked for is always loaded.
        if(this.trackIndex != track) {
            this.release();
            this.loadTrack(track);
        }

        try {
            if(this.player != null) {
                // Stopped first because MMAPI's setLoopCount may not be called on a started
                // Player.
                this.pause();
                // The track is loaded even before the canvas has started, but it only starts
                // playing once soundOn is true.
                if (GameCanvas.soundOn) {
                    this.player.setLoopCount(loops);
                    this.player.start();
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }

    }

    /**
     * Same as pause but drops any error silently.
     */
    public final void halt() {
        try {
            this.player.stop();
        } catch (Exception e) {
        }

    }

    public final void resume() {
        try {
            if (GameCanvas.soundOn && this.player != null) {
                this.player.setLoopCount(this.loops);
                this.player.start();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }

    }

    public final boolean isPlaying() {
        // True only in the STARTED state; a stopped or prefetched Player reports false.
        return (this.player != null && this.player.getState() == Player.STARTED);
    }
}
