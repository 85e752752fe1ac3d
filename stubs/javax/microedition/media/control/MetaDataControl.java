/*
 * Stand-in for JSR-135's MetaDataControl, which MicroEmulator's MIDP jar lacks. Only the member
 * the game calls; the players of the Manager stand-in implement it.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MetaDataControl extends Control {
    /** The value of key (e.g. "title"), or null if the media holds none. */
    String getKeyValue(String key);
}
