/*
 * Each cell is a vertical column of note label, lyric label and word spinner, built by
 * MainActivity.autoCompose and kept in its notes list at position index. Choosing a word writes
 * its syllables across this cell and the following sounding cells. Every refresh copies the cell's
 * lyric into MainActivity.syllables and redraws the timeline, so both lists must keep the same
 * indices.
 */
package com.minevan.lyricsengineer;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One melody step in the grid: its note, its lyric syllable and, where a word starts, the list of
 * dictionary words that fit there.
 */
public class NoteCell extends LinearLayout
{
	MainActivity activity;
	int index = 0;
	String note = "-";
	String lyric = "";
	String duration = "-";
	boolean repeat = false;
	boolean playing = false;
	int pitch = 0;
	int beatAccent = 0;
	int priority = 0;
	int peakPriority = 0;
	int weight = 0;
	ArrayList<PatternRule> patternChoices = new ArrayList<PatternRule>();
	ArrayList<String> patternNames = new ArrayList<String>();
	PatternRule pattern = null;
	
	TextView noteView;
	TextView lyricView;
	Spinner choiceView;
	
	public NoteCell(MainActivity act, int position, Note step)
	{
		super(act);
		activity = act;
		index = position;
		note = step.text;
		// A repeat of -1 (a hold or a pause) has no duration of its own.
		duration = (step.repeat == -1) ? "-" : String.valueOf(step.repeat);
		
		setOrientation(VERTICAL);
		noteView = new TextView(act);
		lyricView = new TextView(act);
		choiceView = new Spinner(act);
		addView(noteView);
		addView(lyricView);
		addView(choiceView);
		
		//picking another word applies it
		choiceView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The identity check skips a pick that is already the current pattern, such as the
				// selection that refresh sets, so the word is not written again.
				if (patternChoices.get(pos) != pattern)
				{
					pattern = patternChoices.get(pos);
					applyPattern();
					refresh();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		refresh();
	}
	
	void updateChoices()
	{
		// The spinner shows patternNames, but the listener reads patternChoices at the same
		// position, so both lists must hold the same words in the same order.
		choiceView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, patternNames));
	}
	
	/**
	 * Writes the pattern's syllables into this cell and the next cells that sound a note.
	 */
	void applyPattern()
	{
		int s = 0;
		// Holds and pauses are skipped without using a syllable, and the walk stops when the word
		// or the cells run out. For "hap:py" from cell 0 of "C4 - E4 -", cell 0 gets "hap-" and
		// cell 2 gets "-py"; pattern must already be set.
		for (int i = index; i < activity.notes.size() && s < pattern.segments.size(); i++)
		{
			NoteCell cell = activity.notes.get(i);
			if (!cell.note.equals("-") && !cell.note.equals("P"))
			{
				cell.lyric = pattern.segments.get(s).lyric;
				cell.refresh();
				s++;
			}
		}
	}
	
	void refresh()
	{
		noteView.setText(note);
		lyricView.setText(lyric);
		if (pattern != null)
		{
			choiceView.setSelection(patternChoices.indexOf(pattern));
		}
		MainActivity.syllables.get(index).text = note.equals("-") ? "-" : lyric;
		activity.gridView.invalidate();
	}
	
	void highlight()
	{
		setBackgroundColor(Color.YELLOW);
		MainActivity.syllables.get(index).highlighted = true;
	}
	
	void clearHighlight()
	{
		setBackgroundColor(Color.TRANSPARENT);
		MainActivity.syllables.get(index).highlighted = false;
	}
}
