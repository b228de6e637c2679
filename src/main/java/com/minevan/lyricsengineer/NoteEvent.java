/*
 * Holds one note of a sequence: its symbol, lyric text, timing and analysis values, plus next and
 * prev references to other events.
 */
package com.minevan.lyricsengineer;

public class NoteEvent 
{
	NoteEvent next;
	NoteEvent prev;
	
	int position = -1;
	String note = "-";
	String lyric = "";			
	int duration = 0;			
	int length = 8;
	int repeat = 1;
	int pitch = 0;
	int beatAccent = 0; 
	int weight = 0;
	int priority = 0;
	int peakPriority = 0;
	
	public NoteEvent(String note)
	{
		this.note = note;				
	}
	
	public NoteEvent(String note, int len)
	{
		this.note = note;
		this.length = len;
	}
}
