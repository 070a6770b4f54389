/*
 * Lists the quiz modes with their display names. The names returned by toString become parts of
 * preference keys and file names in LevelManager and Statistics.
 */
package com.seldabex.solfeador;

import android.support.annotation.NonNull;

public enum QuizType {
	
	ALL("All"),
	TREBLE("Treble"),
	BASS ( "Bass"),
	ALTO ( "Alto");
	
	private final String mName;
	
	private QuizType(final String name)
	{
		mName = name;
	}
	
	@NonNull
	public String toString()
	{
		return mName;
	}
	
	/**
	 * Matches the display name case-insensitively, so "bass" gives BASS.
	 */
	public static QuizType fromString(String quizName)
	{
        if (quizName == null)
            throw new IllegalArgumentException("quizName cannot be null in QuizType.fromString");

		for (QuizType p : QuizType.values())
		{
			if (quizName.equalsIgnoreCase(p.toString()))
				return p;
		}
        throw new IllegalArgumentException("No Quiz Type called " + quizName + " found in QuizType.fromString");

    }
}
