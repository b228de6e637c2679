/*
 * Rebuilds the app's shared note and click sound tables from raw resources. Before the background
 * step it stops any running playback, clears soundsLoaded and shows a loading status. The
 * background step replaces MainActivity's two SoundPool fields and fills the noteSounds and
 * clickSounds maps with each sample's load ID, keyed by note name. The note pool's listener turns
 * soundsLoaded back on and restores the status text. The background result is always null and
 * reaches the empty onLoadDone hook.
 */
package com.minevan.lyricsengineer;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Loads the note and click sounds into their sound pools on a background thread.
 */
class SoundLoadTask extends AsyncTask<Void, Integer, String> {

    /**
     * The activity whose views, resources, play task and static sound tables every callback uses;
     * it must be non-null before the task runs.
     */
    private MainActivity activity=null;
    public SoundLoadTask(MainActivity cont)
    {
        activity=cont;
    }

    //Runs on the UI thread before doInBackground.
    @Override protected void onPreExecute() {
        //Stop playback if it is running
        try {
            // Any exception in this block is swallowed, so loading still goes ahead if playback
            // cannot be stopped.
            Button playButton = activity.findViewById(R.id.playsound);
            // The button label carries the playback state: "STOP" means a melody is playing, so it
            // is switched back before the task is cancelled.
            if (playButton.getText().equals("STOP")) {
                playButton.setText("PLAY");
                // The task is cancelled with interruption allowed, and its own cancelled flag is
                // set as well.
                activity.playTask.cancel(true);
                activity.playTask.cancelled = true;
            }
        }catch (Exception e){}

        //Mark sounds as not loaded
        MainActivity.soundsLoaded=false;
        // The status text stays "Loading sounds..." until the sample with ID 61 reports
        // completion.
        TextView st = activity.findViewById(R.id.soundload);
        st.setText("Loading sounds...");
        //Inform users that audio is being loaded
        Toast.makeText(activity, "Start loading sounds.\n" +
                "Wait till all sounds are loaded before playing melody.",Toast.LENGTH_SHORT).show();
    }

    @Override protected String doInBackground(Void... unused) {
        // Delegates to loadSounds, whose null result is passed on to onPostExecute.
        return loadSounds(unused);
    }

    //This method runs on a background thread. Its result is passed to onPostExecute.
    protected String loadSounds(Void... unused) {
        // A new pool replaces the previous one on each run; with maxStreams 1, only one note
        // sample sounds at a time in this pool.
        MainActivity.noteSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // Fires once per sample as it finishes loading. Only ID 61 sets soundsLoaded and restores
        // the status text.
        MainActivity.noteSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sid, int status) {
                //Sample 61 is the last one loaded: "P" first, then the 60 notes
                if (sid == 61) {
                    MainActivity.soundsLoaded = true;
                    Toast.makeText(activity, "Sounds loaded.", Toast.LENGTH_SHORT).show();
                    TextView st = activity.findViewById(R.id.soundload);
                    st.setText("© Example Apps");
                }
            }
        });
        // Click samples get their own one-stream pool, so a click does not take the note pool's
        // only stream. Its listener does nothing, so soundsLoaded never waits on the clicks.
        MainActivity.clickSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        MainActivity.clickSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sid, int status) {
            }
        });

        // Clearing first drops IDs that belonged to the replaced pool.
        MainActivity.noteSounds.clear();
        MainActivity.noteSounds.put("P", MainActivity.noteSoundPool.load(activity, R.raw.pause, 1));
        MainActivity.clickSounds.clear();
        MainActivity.clickSounds.put("clickstrong", MainActivity.clickSoundPool.load(activity, R.raw.clickstrong, 1));
        MainActivity.clickSounds.put("clickweak", MainActivity.clickSoundPool.load(activity, R.raw.clickweak, 1));
        // Octaves run from 6 down to 2, five octaves of twelve notes each. Keys are note name plus
        // octave, such as "C#4". Resource names use the lowercase letter, "s" for a sharp, the
        // octave, an underscore and soundVariant, so "C#4" loads "cs4_" followed by the variant.
        for (int j = 6; j > 1; j--) {
            // An exception skips only the rest of the current octave; the loop then moves on to
            // the next lower octave.
            try {
                MainActivity.noteSounds.put("C" + String.valueOf(j), MainActivity.noteSoundPool.load(activity, activity.getResources().getIdentifier("c" + String.valueOf(j) + "_" + String.valueOf(MainActivity.soundVariant), "raw", activity.getPackageName()), 1));
                MainActivity.noteSounds.put("C#" + String.valueOf(j), MainActivity.noteSoundPool.load(activity, activity.getResources().getIdentifier("cs" + String.valueOf(j) + "_" + String.valueOf(MainActivity.soundVariant), "raw", activity.getPackageName()), 1));
                MainActivity.noteSounds.put("D" + String.valueOf(j), MainActivity.noteSoundPool.load(activity, activity.getResources().getIdentifier("d" + String.valueOf(j) + "_" + String.valueOf(MainActivity.soundVariant), "raw", activity.getPackageName()), 1));
                MainActivity.noteSounds.put("D#" + String.valueOf(j), MainActivity.noteSoundPool.load(activity, activity.getResources().getIdentifier("ds" + String.valueOf(j) + "_" + String.valueOf(MainActivity.soundVariant), "raw", activity.getPackageName()), 1));
                MainActivity.noteSounds.put("E" + String.valueOf(j), MainActivity.noteSoundPool.load(activity, activity.getResources().getIdentifier("e" + String.valueOf(j) + "_" + String.valueOf(MainActivity.soundVariant), "raw", activity.getPackageName()), 1));
                MainActivity.noteSounds.put("F" + String.valueOf(j), MainActivity.noteSoundPool.load(activity, activity.getResources().getIdentifier("f" + String.valueOf(j) + "_" + String.valueOf(MainActivity.soundVariant), "raw", activity.getPackageName()), 1));
                MainActivity.noteSounds.put("F#" + String.valueOf(j), MainActivity.noteSoundPool.load(activity, activity.getResources().getIdentifier("fs" + String.valueOf(j) + "_" + String.valueOf(MainActivity.soundVariant), "raw", activity.getPackageName()), 1));
                MainActivity.noteSounds.put("G" + String.valueOf(j), MainActivity.noteSoundPool.load(activity, activity.getResources().getIdentifier("g" + String.valueOf(j) + "_" + String.valueOf(MainActivity.soundVariant), "raw", activity.getPackageName()), 1));
                MainActivity.noteSounds.put("G#" + String.valueOf(j), MainActivity.noteSoundPool.load(activity, activity.getResources().getIdentifier("gs" + String.valueOf(j) + "_" + String.valueOf(MainActivity.soundVariant), "raw", activity.getPackageName()), 1));
                MainActivity.noteSounds.put("A" + String.valueOf(j), MainActivity.noteSoundPool.load(activity, activity.getResources().getIdentifier("a" + String.valueOf(j) + "_" + String.valueOf(MainActivity.soundVariant), "raw", activity.getPackageName()), 1));
                MainActivity.noteSounds.put("A#" + String.valueOf(j), MainActivity.noteSoundPool.load(activity, activity.getResources().getIdentifier("as" + String.valueOf(j) + "_" + String.valueOf(MainActivity.soundVariant), "raw", activity.getPackageName()), 1));
                MainActivity.noteSounds.put("B" + String.valueOf(j), MainActivity.noteSoundPool.load(activity, activity.getResources().getIdentifier("b" + String.valueOf(j) + "_" + String.valueOf(MainActivity.soundVariant), "raw", activity.getPackageName()), 1));
            } catch(Exception ex) {}
        }
        // The result is always null.
        return null;
    }
    //Invoked on the UI thread after doInBackground() with its result.
    @Override protected void onPostExecute(String param) {
        onLoadDone(param);
    }
    //Invoked on the UI thread after a call to publishProgress(Object...).
    @Override protected void onProgressUpdate(Integer... unused) {
        onLoadProgress(unused);
    }
    /**
     * These hooks are empty and can be overridden by a subclass. onLoadProgress is reached only
     * through publishProgress, which this class never calls.
     */
    protected void onLoadProgress(Integer... unused){
    }
    protected void onLoadDone(String param){
    }
}
