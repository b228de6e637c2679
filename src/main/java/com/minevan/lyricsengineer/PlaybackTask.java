/*
 * Plays the note grid on a background thread and drives the display on the UI thread.
 * doInBackground runs playMelody, which steps through the activity's notes, plays each note and a
 * beat click through the static SoundPools, publishes the note, lyric and index, then sleeps one
 * beat. handleProgress receives these values and moves the highlight and text. Every few cycles in
 * melody hunt mode it publishes a command instead of a note. Tempo, volume and play switches are
 * read from MainActivity statics on each note, so changes apply mid-playback.
 */
package com.minevan.lyricsengineer;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.TextView;

class PlaybackTask extends AsyncTask<Void, String, String>
{		
	private MainActivity activity = null;
	/**
	 * Set by onCancelled; playMelody also checks isCancelled, which turns true as soon as cancel
	 * is called.
	 */
	boolean cancelled = false;
	int lastIndex=0;
	
	public PlaybackTask(MainActivity callerActivity) 
	{
		activity = callerActivity;
	}

	
	@Override
	protected void onPreExecute() 
	{
		
	}

	@Override
	protected String doInBackground(Void... params) 
	{
		return doPlayback(params);
	}

	@Override 
	protected void onProgressUpdate(String... values) 
	{
		handleProgress(values);
	}
	
	@Override
	protected void onPostExecute(String result) 
	{
		handleResult(result);
	}
	
	@Override
	protected void onCancelled() 
	{
		// Runs only after doInBackground has returned; the play loop checks isCancelled() itself
		// before each note, so playback ends at the next note rather than mid-sleep.
		cancelled = true;
	}
	
	/*
	 * ***** PlaybackTask helper methods *****
	 */	
	protected String doPlayback(Void... params)
	{		
		try
		{
			playMelody(true);
		}
		catch(Exception ex3)
		{}
		
		return null;
	}
	
	protected void handleProgress(String... values) 
	{
		String playednote = "-";
		String playedchord = "-";
		int position = 0;
		// Only the autocompose command is acted on here; the other melody hunt commands are not
		// notes, so they skip the note display below.
		if (values[0].equals("melodyhuntautocompose"))
		{	
			try
			{
				activity.autoCompose(false);
			}
			catch (Exception ex)
			{}
		}
		else if (!values[0].startsWith("melodyhunt"))
		{
			try
			{
				activity.gridView.invalidate();
			}
			catch(Exception ex2)
			{}
			
			try
			{
				// Values are note, lyric and index, and the lyric fills the playedchord view. If
				// fewer than two values arrive, the exception returns before the highlight is
				// touched.
				playednote = values[0];
				playedchord = values[1];
				((TextView)activity.findViewById(R.id.playednote)).setText(playednote);
				((TextView)activity.findViewById(R.id.playedchord)).setText(playedchord);
			}
			catch(Exception ex)
			{
				return;
			}
	
			try
			{
				position = Integer.valueOf(values[2]);
				activity.notes.get(position).highlight();
			}
			catch(Exception ex2)
			{}
	
			try
			{
				// Clears the previous note's highlight. At index 0 the lookup of -1 throws and is
				// caught, so the last note's highlight from the prior cycle is cleared when index
				// 1 arrives.
				activity.notes.get(position-1).clearHighlight();
				
				if ((position-1)==0)
				{
					activity.notes.get(activity.notes.size()-1).clearHighlight();
				}
			}
			catch(Exception ex2)
			{}					
		}
	}	
	
	protected void handleResult(String result) 
	{

	}
	
	/**
	 * A "P" sound plays at zero volume. The stream id is returned so the next note can stop it,
	 * and it stays -1 if the call throws.
	 */
	public int playSound(String sound, int priority)
	{
		int streamid = -1;
		try
		{
			if (sound.equals("P"))
			{
				streamid = MainActivity.noteSoundPool.play(activity.noteSounds.get(sound), 0, 0, priority, 0, 1);
			}
			else
			{
				streamid = MainActivity.noteSoundPool.play(activity.noteSounds.get(sound), MainActivity.volume, MainActivity.volume, priority, 0, 1);
			}			
		}
		catch (Exception e)
		{
			
		}
		
		return streamid;
	} // END play sound
	
	/**
	 * Works as playSound does, but on the click pool and click sound map.
	 */
	public int playAccent(String sound, int priority)
	{
		int streamid = -1;
		try
		{
			if (sound.equals("P"))
			{
				streamid = MainActivity.clickSoundPool.play(activity.clickSounds.get(sound), 0, 0, priority, 0, 1);
			}
			else
			{
				streamid = MainActivity.clickSoundPool.play(activity.clickSounds.get(sound), MainActivity.volume, MainActivity.volume, priority, 0, 1);
			}			
		}
		catch (Exception e)
		{
			
		}
		return streamid;
	} // END play accent
	
	public void playMelody(boolean repeat)
	{
		int noteStream = 0;
		int clickStream = 0;
		int beatwidth = 0;
		String note = "";
		String lyric = "";		
		boolean noteIsRest = false;
		boolean repeatsegment = false;

		String duration="";
		int repeatcycles = 1;
		
		// Repeating playback runs 1000 cycles in melody hunt mode and 100 otherwise; without
		// repeat the notes play once.
		if (repeat)
		{
			if (activity.melodyHuntMode)
			{
				repeatcycles = 1000;
			}
			else
			{
				repeatcycles = 100;
			}
		}
		
		
		for (int r=0; r<repeatcycles; r++)
		{	
			if (r>0)
			{					
				// Every huntInterval cycles, after the first, one hunt command is published in
				// priority order surprise, autocompose, harmony, with a one-second pause before
				// and a two-second pause after.
				if ((r % activity.huntInterval) == 0)
				{
					if (activity.melodyHuntMode)
					{
						if (activity.huntSurpriseMe)
						{
							SystemClock.sleep(1000);
							
							String[] surpriseme = new String[3];
							
							surpriseme[0] = "melodyhuntsurpriseme";
							surpriseme[1] = "";
							surpriseme[2] = "";
							
							publishProgress(surpriseme);
							SystemClock.sleep(2000);
						}
						else if (activity.huntAutoCompose)
							
						{
							SystemClock.sleep(1000);
							
							String[] command = new String[3];
							
							command[0] = "melodyhuntautocompose";
							command[1] = "";
							command[2] = "";
							
							publishProgress(command);
							SystemClock.sleep(2000);
						}
						else if (activity.huntHarmony)
							
						{
							SystemClock.sleep(1000);
							
							String[] command = new String[3];
							
							command[0] = "melodyhuntharmony";
							command[1] = "";
							command[2] = "";
							
							publishProgress(command);
							
							SystemClock.sleep(2000);
						}
					}
				}
			}
				
			for (int v=0; v<activity.notes.size(); v++)
			{
				if (!cancelled && !isCancelled())
				{
					note="";
					lyric="";
					try
					{
						note = activity.notes.get(v).note.trim();
						lyric = activity.notes.get(v).lyric.trim();
						repeatsegment = activity.notes.get(v).repeat;
						duration = activity.notes.get(v).duration.trim();
						
					}
					catch (Exception ex)
					{
						
					}
					
					try
					{
						// Beat length in milliseconds: at tempo 120 and noteDivision 4,
						// (60/120)*(4000/4) gives 500.
						beatwidth = (int)((60d/MainActivity.tempo)*(4000/MainActivity.noteDivision));										
						if (MainActivity.playNotes)
						{
							if (!note.equals("-"))
							{
								try
								{
									// Stops the previous note's stream first so notes do not
									// overlap.
									MainActivity.noteSoundPool.stop(noteStream);
								}
								catch(Exception ex)
								{}
								
								try
								{
									noteStream = playSound(note, v);
								}
								catch(Exception ex)
								{}
							}
						}

						if (MainActivity.playClick)
						{
							if (note.equals("-") || note.equals("P"))
							{
								noteIsRest=true;
							}
							else
							{
								noteIsRest=false;
							}
													
							if (noteIsRest && !repeatsegment && (duration.equals("") || duration.equals("-")))
							{
								// A rest without repeat or duration gets no click
							}
							else
							{
								// Stop sound
								try
								{
									MainActivity.clickSoundPool.stop(clickStream);						
								}
								catch (Exception ex)
								{}
													
								try
								{
									try
									{
										// A strong click marks words whose composer priority is
										// above zero; all other words get a weak click.
										if (activity.composerPhrase.words.get(v).priority>0)
										{
											clickStream = playAccent("clickstrong", v);
										}							
										else
										{
											clickStream = playAccent("clickweak", v);
										}								
									}
									catch (Exception ex) 
									{	
									}										
								}
								catch (Exception ex)
								{}
							}
						}
						
						try
						{
							//Flash current position in GridView
							activity.notes.get(v).playing=true;
							String[] progress = new String[3];
							progress[0] = note;
							progress[1] = lyric;
							progress[2] = String.valueOf(v);
							
							// The index is sent as text and parsed back in handleProgress.
							publishProgress(progress);
					
							SystemClock.sleep(beatwidth);
							
							activity.notes.get(v).playing=false;
						}
						catch (Exception ex)
						{
										
						}
						
					}
					catch(Exception x)
					{
						
					}
				}
				else
				{
					// Cancelling ends the note loop and sets repeatcycles to 1, so the outer loop
					// exits after this cycle and the final stops still run.
					repeatcycles=1;	
					break;
				}
				
			} // END FOR
	
			// Stops whatever note and click are still sounding at the end of each cycle.
			MainActivity.noteSoundPool.stop(noteStream);
			MainActivity.clickSoundPool.stop(clickStream);
		} // END REPEAT
	} // END play melody
	
} // END play task
