/*
 * Pairs a named weight pattern with a key; matches compares a segment exactly, and matchesFuzzy
 * treats 2 and 0 as equal.
 */
package com.minevan.lyricsengineer;

import java.util.ArrayList;

public class PatternRule
{
	String label = "";
	String pattern = "";
	String key = "";
	int matchIndex = -1;
	ArrayList<NoteEvent> segments = new ArrayList<NoteEvent>();
	
	public PatternRule(String label, String key, String pattern)
	{
		this.label = label;
		this.key = key;
		
		// Colons only split the key, so they are dropped from the pattern before comparison.
		this.pattern = pattern.replace(":", "");
		
		int length = this.key.split(":").length;  
		String[] subkeys = this.key.split(":"); 
		
		int m=0;
		// Each subkey becomes a NoteEvent whose lyric is hyphenated by place: key "a:b:c" gives
		// "a-", "-b-" and "-c", and a single subkey stays bare.
		for (String sk : subkeys)
		{
			NoteEvent n = new NoteEvent(sk);
			
			if ((m>0) && (m<(length-1)))
			{
				n.lyric = "-"+n.note+"-";
			}
			else if ((m==0) && (m==length-1))
			{
				n.lyric = n.note;
			}
			
			else if (m==0)
			{
				n.lyric = n.note+"-";
			}
			else if (m==(length-1))
			{
				n.lyric = "-"+n.note;
			}
		
			segments.add(n);
			m++;
		}
	}
	
	boolean matches(String pattern)
	{
		boolean result = false;
		
		try
		{
			if (this.pattern.equals(pattern))
			{
				result=true;
			}
		}
		catch (Exception ex)
		{}
		
		return result;
	}
	
	boolean matchesFuzzy(String pattern)
	{
		boolean result = false;
		
		try
		{
			if (this.pattern.replace("2", "0").equals(pattern.replace("2", "0")))
			{
				result=true;
			}
		}
		catch (Exception ex)
		{}
		
		return result;
	}
}
