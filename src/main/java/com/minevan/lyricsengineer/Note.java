/*
 * Adds to NoteEvent the step's text and a highlighted flag that NoteCell.highlight and
 * clearHighlight switch.
 */
package com.minevan.lyricsengineer;

/**
 * One melody step of a NotePhrase. text is the step ("C4", "-" hold, "P" pause); in
 * MainActivity.syllables it is the step's lyric syllable and pitch its MIDI number.
 */
public class Note extends NoteEvent
{
	String text = "-";
	boolean highlighted = false;
	
	public Note(String text, int len)
	{
		super(text, len);
		this.text = text;
	}
}
