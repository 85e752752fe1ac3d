/*
 * Stand-in for JSR-135's StopTimeControl, which MicroEmulator's MIDP jar lacks. Only the member
 * the game calls; the players of the Manager stand-in implement it.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface StopTimeControl extends Control {
    /** The player stops when its media time reaches stopTime (microseconds). */
    void setStopTime(long stopTime);
}
