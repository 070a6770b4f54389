/*
 * Stand-in for the MIDI synthesizer driver, a sound device that no registry serves. It plays
 * nothing: each event it is sent is logged (tag "MidiDriver"). Only the members that the app
 * calls are here.
 */
package org.billthefarmer.mididriver;

import android.util.Log;

import java.util.Arrays;

public class MidiDriver {
    private static final String TAG = "MidiDriver";

    public void start() {
    }

    public void stop() {
    }

    public void queueEvent(byte[] event) {
        Log.i(TAG, "event " + Arrays.toString(event));
    }
}
