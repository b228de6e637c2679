/*
 * Runs the main screen: it turns the typed melody into a row of NoteCells, hands their steps to
 * ComposerEngine to fit dictionary words, and starts playback, dictionary loading, MIDI export and
 * the settings screen. Most state lives in static fields, so the background tasks, the cells and
 * the timeline all read one copy. syllables is the list the cells write lyrics into, and
 * patternRules holds the dictionary words. Every action that depends on user settings calls
 * readSettings first, so a change on the settings screen takes effect at the next compose, play or
 * load.
 */
package com.minevan.lyricsengineer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The main screen: the melody field, the grid of NoteCells, the timeline and the buttons that
 * compose, play, load a dictionary, save MIDI and open the settings.
 */
public class MainActivity extends Activity {

	static File defaultFolder;
	static ArrayList<PatternRule> patternRules = new ArrayList<PatternRule>();
	static boolean loadPatternList = true;
	static int maxPatternLength = 8;
	
	static String licensed = "";
	static String licenseStatus = "";
	static String appName = "Lyrics Engineer";
	static boolean alternateSignature = false;
	
	static boolean secondaryStress = false;
	
	static SoundPool noteSoundPool;
	static SoundPool clickSoundPool;
	static HashMap<String, Integer> noteSounds = new HashMap<String, Integer>();
	static HashMap<String, Integer> clickSounds = new HashMap<String, Integer>();
	static float volume = 1f;
	static boolean soundsLoaded = false;
	static int soundVariant = 1;
	
	static int tempo = 120;
	static int noteDivision = 8;
	static boolean playNotes = true;
	static boolean playClick = true;
	
	static int timelineSteps = 64;
	/**
	 * Shared with each NoteCell by index: after compose it is the NotePhrase's own list, and
	 * NoteCell.refresh writes each step's lyric, or "-" for a hold, into its text.
	 */
	static ArrayList<Note> syllables = new ArrayList<Note>();
	static int stepsPerBar = 8;
	static int minPitch = 36;
	static int maxPitch = 95;
	
	static final String[] NOTE_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
	
	ArrayList<NoteCell> notes = new ArrayList<NoteCell>();
	String patternLog = "";
	TimelineView gridView;
	boolean melodyHuntMode = false;
	boolean huntSurpriseMe = false;
	boolean huntAutoCompose = false;
	boolean huntHarmony = false;
	int huntInterval = 2;
	LyricPhrase composerPhrase;
	PlaybackTask playTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		IntegrityChecker checker = new IntegrityChecker(this);
		checker.killIfDebuggable();
		checker.verifySignature(this);
		checker.startCheck();
		
		((MelodyEngineer) getApplication()).getTracker(MelodyEngineer.TrackerType.APP_TRACKER);
		
		defaultFolder = getExternalFilesDir(null);
		syllables.clear();
		gridView = new TimelineView(this);
		((FrameLayout) findViewById(R.id.timeline)).addView(gridView);
		
		new SoundLoadTask(this).execute();
		
		CustomNumberPicker picker = findViewById(R.id.tempo);
		picker.setMinValue(40);
		picker.setMaxValue(240);
		picker.setValue(tempo);
		// Writes straight to the static tempo, which saveMidi passes to MidiWriter; the picker
		// keeps it between 40 and 240.
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker p, int oldValue, int newValue) {
				tempo = newValue;
			}
		});
	}
	
	/**
	 * Reads the settings screen's values into the fields that compose, play and the dictionary
	 * loader use.
	 */
	void readSettings()
	{
		// Each key defaults to the field's current value, so a key never saved leaves its field as
		// it was.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		playNotes = prefs.getBoolean("playNotes", playNotes);
		playClick = prefs.getBoolean("playClick", playClick);
		secondaryStress = prefs.getBoolean("secondaryStress", secondaryStress);
		loadPatternList = prefs.getBoolean("loadPatternList", loadPatternList);
		melodyHuntMode = prefs.getBoolean("melodyHuntMode", melodyHuntMode);
		huntAutoCompose = prefs.getBoolean("huntAutoCompose", huntAutoCompose);
	}
	
	public void compose(View v)
	{
		autoCompose(true);
	}
	
	/**
	 * Fits dictionary words to the melody. With newMelody the cells and syllables are built again
	 * from the melody field; otherwise the words are picked again on the cells already there.
	 */
	void autoCompose(boolean newMelody)
	{
		readSettings();
		if (newMelody)
		{
			String melody = ((EditText) findViewById(R.id.melody)).getText().toString().trim();
			NotePhrase phrase = new NotePhrase(melody, stepsPerBar);
			phrase.assignDurations();
			
			LinearLayout grid = findViewById(R.id.grid);
			grid.removeAllViews();
			notes = new ArrayList<NoteCell>();
			syllables = phrase.notes;
			// Starting from reversed bounds lets the first sounding pitch set both; holds and
			// pauses give 0 and are skipped, and with no sounding step the bounds stay at 127 and
			// 0.
			minPitch = 127;
			maxPitch = 0;
			for (int i = 0; i < syllables.size(); i++)
			{
				Note step = syllables.get(i);
				// The pitch must be read here, because the NoteCell constructor's refresh replaces
				// text with the lyric and the step name is lost; "G4" gives 67.
				step.pitch = midiPitch(step.text);
				if (step.pitch > 0)
				{
					minPitch = Math.min(minPitch, step.pitch);
					maxPitch = Math.max(maxPitch, step.pitch);
				}
				notes.add(new NoteCell(this, i, step));
				grid.addView(notes.get(i));
			}
		}
		
		//primary track: the steps; secondary track: "*" for each step that sounds a note
		String steps = "";
		String secondary = "";
		for (NoteCell cell : notes)
		{
			steps = steps + cell.note + " ";
			secondary = secondary + ((cell.note.equals("-") || cell.note.equals("P")) ? cell.note : "*") + " ";
		}
		ComposerEngine composer = new ComposerEngine(this, "BASIC");
		composer.load(steps.trim(), secondary.trim(), stepsPerBar);
		composerPhrase = composer.secondaryTrack;
		
		//a word starts at each sounding step that the previous word does not cover
		patternLog = "";
		// Counts the syllables still owed to the last word picked. For happy on "C4 - E4 - G4 - A4
		// -": step 0 picks a two-syllable word and the count drops to 1, step 2 uses it up, and
		// step 4 starts the next word.
		int syllablesLeft = 0;
		for (int i = 0; i < notes.size(); i++)
		{
			if (!notes.get(i).note.equals("-") && !notes.get(i).note.equals("P"))
			{
				if (syllablesLeft == 0)
				{
					//"@*" marks a word start: pickPattern fits the word from here, not from the run's start
					composer.secondaryTrack.words.get(i).note = "@*";
					PatternRule choice = composer.pickPattern(i);
					// When no word fits, the step counts as one syllable, so the next sounding
					// step tries again.
					syllablesLeft = (choice == null) ? 1 : choice.segments.size();
				}
				syllablesLeft--;
			}
		}
		showMessage(patternLog);
	}
	
	/**
	 * MIDI number of a step such as "C4" (60) or "C#5" (73); 0 for a hold, a pause or anything else.
	 */
	static int midiPitch(String step)
	{
		try
		{
			// Everything but the last character is the note name and the last character is the
			// octave, so only octaves 0 to 9 parse: "C4" gives (4+1)*12+0 = 60 and "C#5" gives
			// 6*12+1 = 73. "-" and "P" fail parseInt, and an empty or null step throws in
			// substring, so each reaches the 0 below.
			int semitone = Arrays.asList(NOTE_NAMES).indexOf(step.substring(0, step.length() - 1));
			int octave = Integer.parseInt(step.substring(step.length() - 1));
			if (semitone >= 0)
			{
				return (octave + 1) * 12 + semitone;
			}
		}
		catch (Exception ex)
		{}
		return 0;
	}
	
	public void play(View v)
	{
		Button playButton = (Button) v;
		// The button's own label holds the play state: PLAY starts a new PlaybackTask on the
		// thread pool, and any other label stops the current task.
		if (playButton.getText().toString().equals("PLAY"))
		{
			readSettings();
			playTask = new PlaybackTask(this);
			playTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			playButton.setText("STOP");
		}
		else
		{
			// The play loop ends at its next step once the task is cancelled.
			playTask.cancel(true);
			playTask.cancelled = true;
			playButton.setText("PLAY");
		}
	}
	
	public void dictionary(View v)
	{
		startActivityForResult(new Intent(this, Browser.class), 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any RESULT_OK with a "selectedfile" extra loads that
		// file; readSettings runs first so the loader works with the current settings.
		if (resultCode == RESULT_OK)
		{
			readSettings();
			DictionaryLoader loader = new DictionaryLoader(this);
			loader.fileName = data.getStringExtra("selectedfile");
			loader.execute();
		}
	}
	
	/**
	 * Writes the steps as a .mid file in defaultFolder: a hold lengthens the note before it, a
	 * pause waits.
	 */
	public void saveMidi(View v)
	{
		MidiWriter midi = new MidiWriter(tempo);
		midi.addProgramChange(0);
		// 16 ticks a quarter note, so 64 a whole note
		int stepTicks = 64 / noteDivision;
		// ticks is the delta since the last event written: it restarts at 0 after each event and
		// grows by one step per cell, so a hold lengthens a note and a pause delays the next one.
		// For "C4 - P E4": C4 on at 0, the pause writes C4 off at 16, E4 on at 8, and E4 off at 8.
		int ticks = 0;
		int sounding = 0;
		for (NoteCell cell : notes)
		{
			if (!cell.note.equals("-"))
			{
				if (sounding > 0)
				{
					midi.addNoteOff(ticks, sounding);
					ticks = 0;
				}
				// A pause or an unreadable step gives 0, so nothing sounds until the next pitched
				// step and no note-off is owed.
				sounding = midiPitch(cell.note);
				if (sounding > 0)
				{
					midi.addNoteOn(ticks, sounding, 100);
					ticks = 0;
				}
			}
			ticks = ticks + stepTicks;
		}
		if (sounding > 0)
		{
			midi.addNoteOff(ticks, sounding);
		}
		
		File file = new File(defaultFolder, "melody" + System.currentTimeMillis() + ".mid");
		try
		{
			midi.writeFile(file.getPath());
			showMessage("MIDI saved to " + file.getPath());
		}
		catch (IOException ex)
		{
			showMessage(ex.getMessage());
		}
	}
	
	public void settings(View v)
	{
		SettingsFragment fragment = new SettingsFragment();
		getFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
		// commit only schedules the transaction; running it now gives the fragment its view, so
		// the view can be coloured.
		getFragmentManager().executePendingTransactions();
		//cover the main screen; back removes the fragment
		fragment.getView().setBackgroundColor(Color.WHITE);
	}
	
	void showMessage(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	
	void exitApp()
	{
		finish();
	}
}
