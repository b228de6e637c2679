/*
 * Chooses rhythmic pattern rules for a lyric melody from word weights. load analyzes two phrases
 * and copies the secondary phrase's per-word pitch, accent, priority and weight onto the
 * activity's notes by index. pickPattern then reads the secondary phrase around one position,
 * matches its weight string against the activity's rules and applies a random pick to that note.
 * pickPattern uses the activity set in syncNotes, so load must run first.
 */
package com.minevan.lyricsengineer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

public class ComposerEngine 
{
	public Context context = null;
	MainActivity activity = null;
	int gridsize = 4;
	String mode = "BASIC";
	LyricPhrase primaryTrack;
	LyricPhrase secondaryTrack;
	
	public ComposerEngine(Context cx, String composermode) 
	{
		context = cx;
		mode = composermode;
	}
	
	/*
	 * ***** ComposerEngine - helper methods *****
	 */		
	void load(String primarySteps, String secondarySteps, int gridsize)
	{
		primaryTrack = new LyricPhrase(primarySteps, gridsize);
		primaryTrack.analyze();
		
		this.gridsize = gridsize;
		secondaryTrack = new LyricPhrase(secondarySteps, gridsize);
		secondaryTrack.analyze();
		
		try
		{
			syncNotes();
		}
		catch(Exception ex2)
		{}

	}
	
	void syncNotes()
	{
		try
		{
			// A context that is not a MainActivity throws here and is caught, leaving activity
			// null.
			activity = (MainActivity)context;
			
			for (int s=0; s<activity.notes.size(); s++)
			{
				activity.notes.get(s).pitch = secondaryTrack.words.get(s).pitch;
				activity.notes.get(s).beatAccent = secondaryTrack.words.get(s).beatAccent;
				activity.notes.get(s).priority = secondaryTrack.words.get(s).priority;
				activity.notes.get(s).peakPriority = secondaryTrack.words.get(s).peakPriority;
				activity.notes.get(s).weight = secondaryTrack.words.get(s).weight;
			}
			
		}
		catch(Exception ex)
		{}		
	}
	
	PatternRule pickPattern(int pos) 
	{
		PatternRule choice = null;
		ArrayList<PatternRule> choices = new ArrayList<PatternRule>();
		ArrayList<String> allNames = new ArrayList<String>();
		
		String segment = "";
		int patternposition = 0;
		boolean matched = false;
		
		int effectivestart = pos;
		// Moves back to the first word of an unbroken run of notes containing "*"; if pos holds
		// "@*", effectivestart stays at pos.
		for (int i=pos; i>=0; i--)
		{
			if (secondaryTrack.words.get(i).note.contains("*") && !secondaryTrack.words.get(pos).note.equals("@*"))
			{
				effectivestart=i;
			}
			else
			{
				break;
			}
		}
				
		patternposition = effectivestart;
		try
		{
			for (int i=effectivestart+1; i<(secondaryTrack.words.size()) && ((i-effectivestart)<MainActivity.maxPatternLength); i++)
			{
				//Stop if it's a new note
				if (secondaryTrack.words.get(i).note.equals("*") || secondaryTrack.words.get(i).note.equals("-") || i==(secondaryTrack.words.size()-1) && !secondaryTrack.words.get(i).note.equals("@*"))
					patternposition=i;
				else
					break;
			}
		}
		catch(Exception ex)
		{}

		int patternend=patternposition;
		// Shrinks the window from its far end until a rule matches. The segment joins the weights
		// of "*" words only, so weights 1, 0, 2 give "102", which matchesFuzzy pairs with a rule
		// "100".
		for (int i=patternend; i>=effectivestart; i--)
		{
			patternend=i;
			
			segment = "";
			for (int r=effectivestart; r<=patternend; r++)
			{
				if (secondaryTrack.words.get(r).note.contains("*"))
				{
					segment=segment+secondaryTrack.words.get(r).weight;	
				}
			}
			
			for (PatternRule pr : activity.patternRules)
			{
				if (pr.matches(segment))
				{	
					choices.add(pr);
					allNames.add(pr.label);
					matched=true;
				}
			}
												
			//Emergency or fuzzy choice
			if (choices.size()>10)
			{
				break;
			}
			else if (matched || (!matched && segment.contains("2") && choices.size()<=3))
			{
				for (PatternRule pr : activity.patternRules)
				{
					if (pr.matchesFuzzy(segment) && !choices.contains(pr))
					{	
						choices.add(pr);
						allNames.add(pr.label);
					}
				}								
			}
			
			if (choices.size()>0) break;		
		} // END FOR
		
		if (choices.size()>0)
		{
			// randomInRange(1, n) yields 1..n, so subtracting one gives an index from 0 to n-1.
			choice = choices.get(randomInRange(1, choices.size())-1);
			activity.notes.get(pos).patternChoices = choices;
			activity.notes.get(pos).patternNames = allNames;
			activity.notes.get(pos).updateChoices();
			activity.notes.get(pos).pattern = choice;
			activity.notes.get(pos).applyPattern();
			activity.notes.get(pos).refresh();
			
			activity.patternLog = activity.patternLog + choice.label +" ";
		}
			
		return choice;		
	}
	
	
	int randomInRange(int min, int max)
	{
		int rand = min;
		
		try
		{
			Random generator = new Random();
			// nextInt(max+1-min) gives 0..max-min, making the result min..max inclusive; if max is
			// below min, nextInt throws and min is returned.
			rand = min+generator.nextInt(max+1-min);
		}
		catch(Exception ex)
		{}
		
		return rand;
	}
	
} // END class
