/*
 * Maps the three clefs to display names and to an offset into a table of MIDI note numbers, so
 * that a note index relative to the clef becomes a MIDI note.
 */
package com.seldabex.solfeador;

import android.support.annotation.NonNull;

public enum Clef {

	TREBLE("Treble", 4, 18),
	BASS ( "Bass",   6,  6),
	ALTO ( "Alto",   5, 12);
	
	/**
	 * Holds 49 ascending MIDI numbers that step by 1 or 2, covering natural notes only.
	 */
	private static final int MIDI_NOTES[] = {21, 23, 24, 26, 28, 29, 31, 33, 35, 36, 
            38, 40, 41, 43, 45, 47, 48, 50, 52, 53, 55, 57, 59, 
            60, 62, 64, 65, 67, 69, 71, 72, 74, 76, 77, 79, 81, 
            83, 84, 86, 88, 89, 91, 93, 95, 96, 98, 100, 101, 103};	
	
	private final String mName;
	
	private final int mFirstScaleNoteFromBottom;
	private final int mFirstMidiNoteFromBottom;
	
	private Clef(final String name, final int firstScaleNoteFromBottom, final int midiNoteFromBottom)
	{
		mName = name;
		mFirstScaleNoteFromBottom = firstScaleNoteFromBottom;
		mFirstMidiNoteFromBottom = midiNoteFromBottom;
	}
	
	@NonNull
	public String toString()
	{
		return mName;
	}
	
	/**
	 * Matches the display name case-insensitively.
	 */
	public static Clef fromString(String clefName)
	{
        if (clefName == null)
            throw new IllegalArgumentException("clefName cannot be null in Clef.fromString");
		for (Clef p : Clef.values())
		{
			if (clefName.equalsIgnoreCase(p.toString()))
				return p;
		}
        throw new IllegalArgumentException("No Clef called " + clefName + " found in Clef.fromString");

	}
	
	/**
	 * Adds the clef's base index: TREBLE.MidiNote(2) reads index 20 and gives 55. Sums past 48
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public int MidiNote(int relativeNumber)
	{
		return MIDI_NOTES[mFirstMidiNoteFromBottom + relativeNumber];
	}
	
	public int firstScaleNoteFromBottom()
	{
		return mFirstScaleNoteFromBottom;
	}
	
}
