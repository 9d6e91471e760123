/*
 * Stand-in, compiled against only: the JSR-135 PlayerListener with the members this game uses.
 * MicroEmulator's MIDP-2.0 PlayerListener lacks STOPPED_AT_TIME, which
 * EvleniaMIDLetMIDP2.playerUpdate compares. The constants are inlined where they are read, so
 * this file is kept out of the MIDlet jar and MicroEmulator's own interface is loaded at run time.
 */
package javax.microedition.media;

public interface PlayerListener {
    String STOPPED = "stopped";
    String END_OF_MEDIA = "endOfMedia";
    String STOPPED_AT_TIME = "stoppedAtTime";

    void playerUpdate(Player player, String event, Object eventData);
}
