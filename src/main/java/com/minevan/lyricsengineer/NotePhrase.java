package com.minevan.lyricsengineer;

import java.util.ArrayList;

/**
 * Holds a phrase of notes parsed from space-separated text, with "-" as a hold and "P" as a pause.
 */
public class NotePhrase {

    String joinedText = "";

    ArrayList<Note> notes = new ArrayList<Note>();

    /**
     * Splits on single spaces, so empty tokens from doubled spaces become notes too.
     */
    public NotePhrase(String text, int stepsPerBar){
        //Split the input string into a list of notes
        String[] list=text.split(" ");
        for (String s:list) {
            //Create a new musical note and init it
            Note n = new Note(s, stepsPerBar);
            //Add particular note to the list of notes held in the bar
            notes.add(n);
        }
    }

    void assignDurations(){
        int len=notes.size();
        // joinedText is rebuilt on each call, with each note followed by a space.
        joinedText="";
        for (int i=0;i<len; ) {
            try{
                //Add to joinedText
                joinedText+= notes.get(i).text+" ";
                //Check if the note is a hold ("-") or a pause ("P")
                if ((!notes.get(i).text.equals("-")) && (!notes.get(i).text.equals("P")) || i==0)
                {
                    // Unlike LyricPhrase, an empty token gets its own duration. Only "-" and "P"
                    // get -1, except at index 0. Holds after a pause have no owner: "C4 - P - E4"
                    // gives C4 2, then -1, -1, -1, and E4 1.
                    int c=1;
                    for (int j=i+1;j<len;j++)
                    {
                        if (notes.get(j).text.equals("-"))
                        {
                            c++;
                        }else
                        {
                            notes.get(i).repeat=c;
                            break;
                        }
                    }
                    notes.get(i).repeat=c;
                }else
                {
                    notes.get(i).repeat=-1; //undefined note
                }
                i++;
            }catch(Exception exp){break;}
        }
    }

    /**
     * Reads repeat, so assignDurations must run first; this method neither calls it nor links
     * neighbours.
     */
    void analyze(){
        for (int i = 0; i < notes.size(); i++) {
            notes.get(i).position = i;
            try {
                // Same pitch, beatAccent and priority rules as LyricPhrase.assignMetrics.
                if (notes.get(i).length > 2) {
                    if (i % notes.get(i).length < notes.get(i).length / 4)
                        notes.get(i).pitch = 4;
                    else {
                        if (i % notes.get(i).length < notes.get(i).length * 2 / 4)
                            notes.get(i).pitch = 0;
                        else {
                            if (i % notes.get(i).length < notes.get(i).length * 3 / 4)
                                notes.get(i).pitch = 2;
                            else {
                                if (i % notes.get(i).length < notes.get(i).length * 4 / 4)
                                    notes.get(i).pitch = 0;
                            }
                        }
                    }
                } else
                if (notes.get(i).length == 2) {
                    if (i % notes.get(i).length == 0)
                        notes.get(i).pitch = 4;
                    else
                        notes.get(i).pitch = 0;
                } else
                if (notes.get(i).length == 1)
                    notes.get(i).pitch = 4;
                //Pitch analyzed at this point
                //Calculate beat accents
                if (i % 4 == 0)
                    notes.get(i).beatAccent = 4;
                else if (i % 2 == 0) {
                    notes.get(i).beatAccent = 2;
                } else {
                    notes.get(i).beatAccent = 0;
                }
                //Calculate priority - take in mind both pitch and beatAccent
                if (notes.get(i).pitch == 4 && notes.get(i).beatAccent == 4)
                    notes.get(i).priority = 8;
                else if (notes.get(i).pitch == 4 && notes.get(i).beatAccent == 2)
                    notes.get(i).priority = 4;
                else if (notes.get(i).pitch == 4 && notes.get(i).beatAccent == 0)
                    notes.get(i).priority = 2;
                else if (notes.get(i).pitch == 2 && notes.get(i).beatAccent == 4)
                    notes.get(i).priority = 4;
                else if (notes.get(i).pitch == 2 && notes.get(i).beatAccent == 2)
                    notes.get(i).priority = 2;
                else if (notes.get(i).pitch == 2 && notes.get(i).beatAccent == 0)
                    notes.get(i).priority = 0;
                else if (notes.get(i).pitch == 0 && notes.get(i).beatAccent == 4)
                    notes.get(i).priority = 2;
                else if (notes.get(i).pitch == 0 && notes.get(i).beatAccent == 2)
                    notes.get(i).priority = 0;
                else if (notes.get(i).pitch == 0 && notes.get(i).beatAccent == 0)
                    notes.get(i).priority = 0;
                notes.get(i).peakPriority=0;
            }catch (Exception ex){

            }
        }
        //Each note takes the highest priority found over its duration
        for (int i = 0; i < notes.size(); i++) {
            if (notes.get(i).repeat != -1) {
                int stress = notes.get(i).priority;
                // Takes the maximum priority over the note and its holds; notes with repeat -1
                // keep peakPriority 0.
                for (int k = i; k <= i + notes.get(i).repeat - 1; k++) {
                    if (notes.get(k).priority > stress)
                        stress = notes.get(k).priority;
                }
                notes.get(i).peakPriority = stress;
            }

        }
        // Any non-zero peakPriority (2, 4 or 8) gives weight 1; there is no secondary-stress weight
        // here.
        for (int i = 0; i < notes.size(); i++) {
            //Higher peakPriority means more important
            if (notes.get(i).peakPriority > 0)
                notes.get(i).weight = 1;
            else
                notes.get(i).weight = 0;
        }
    }
}
