package com.minevan.lyricsengineer;

import java.util.ArrayList;

/**
 * Stores particular phrase of words, as added by the user in the lyrics field.
 */
public class LyricPhrase  {

    /**
     * Rebuilt by assignDurations with every word followed by one space, so a non-empty result ends
     * with a space.
     */
    String  joinedText="";

    ArrayList<NoteEvent> words = new ArrayList<NoteEvent>();

    /**
     * Splits on single spaces. Two spaces in a row yield an empty word, treated as having no
     * lyrics, while split drops trailing spaces. Empty text gives one empty word.
     */
    public LyricPhrase(String text, int stepsPerBar){
        //Split the input string into a list of words
        String[] list=text.split(" ");
        for (String s:list) {
            //Create a new musical note and init it
            NoteEvent n = new NoteEvent(s, stepsPerBar);
            //Add particular note to the list of notes held in the bar
            words.add(n);
        }
    }

    /**
     * Define the length of each particular word.
     * Starting with the first word in the phrase this method counts if a word has repetition
     * and increase its duration, which is saved in the repeat variable of the particular word.
     */
    void assignDurations(){
        int len= words.size();
        joinedText="";
        for (int i=0;i<len; ) {
            try{
                //Add to joinedText
                joinedText+=words.get(i).note+" ";
                //Check if the word is repeating ("-") or has no lyrics ("").
                if ((!words.get(i).note.equals("-")) && (!words.get(i).note.equals("")) || i==0)
                {
                    // A word that is not "-" or empty, or any word at index 0, gets repeat = 1 +
                    // the run of "-" right after it. For example, "la - - di" gives la 3, each "-"
                    // -1, and di 1.
                    int c=1;
                    for (int j=i+1;j<len;j++)
                    {
                        if (words.get(j).note.equals("-"))
                        {
                            c++;
                        }else
                        {
                            words.get(i).repeat=c;
                            break;
                        }
                    }
                    words.get(i).repeat=c;
                }else
                {
                    words.get(i).repeat=-1; //undefined note
                }
                i++;
            }catch(Exception exp){break;}
        }
    }

    /**
     * Computes durations, stress metrics and neighbour links of the words.
     */
    void analyze(){
        // Order matters: assignMetrics reads repeat from assignDurations, and linkNeighbors reads
        // the position set by assignMetrics.
        assignDurations();
        assignMetrics();
        linkNeighbors();
    }

    void assignMetrics()
    {
        for (int i = 0; i < words.size(); i++) {
            words.get(i).position = i;
            try {
                if (words.get(i).length > 2) {
                    // Pitch comes from the index within length. For length 8 and i=5, 5%8=5 falls
                    // in [4,6), so pitch is 2. Length 2 alternates 4 and 0, length 1 always gives
                    // 4, and length 0 or less leaves pitch unchanged.
                    if (i % words.get(i).length < words.get(i).length / 4)
                        words.get(i).pitch = 4;
                    else {
                        if (i % words.get(i).length < words.get(i).length * 2 / 4)
                            words.get(i).pitch = 0;
                        else {
                            if (i % words.get(i).length < words.get(i).length * 3 / 4)
                                words.get(i).pitch = 2;
                            else {
                                if (i % words.get(i).length < words.get(i).length * 4 / 4)
                                    words.get(i).pitch = 0;
                            }
                        }
                    }
                } else
                if (words.get(i).length == 2) {
                    if (i % words.get(i).length == 0)
                        words.get(i).pitch = 4;
                    else
                        words.get(i).pitch = 0;
                } else
                if (words.get(i).length == 1)
                    words.get(i).pitch = 4;
                //Pitch analyzed at this point
                //Calculate beat accents
                if (i % 4 == 0)
                    words.get(i).beatAccent = 4;
                else if (i % 2 == 0) {
                    // Indexes 0, 4, 8... get 4, other even indexes get 2, and odd indexes get 0.
                    words.get(i).beatAccent = 2;
                } else {
                    words.get(i).beatAccent = 0;
                }
                //Calculate priority - take in mind both pitch and beatAccent
                if (words.get(i).pitch == 4 && words.get(i).beatAccent == 4)
                    words.get(i).priority = 8;
                else if (words.get(i).pitch == 4 && words.get(i).beatAccent == 2)
                    words.get(i).priority = 4;
                else if (words.get(i).pitch == 4 && words.get(i).beatAccent == 0)
                    words.get(i).priority = 2;
                else if (words.get(i).pitch == 2 && words.get(i).beatAccent == 4)
                    words.get(i).priority = 4;
                else if (words.get(i).pitch == 2 && words.get(i).beatAccent == 2)
                    words.get(i).priority = 2;
                else if (words.get(i).pitch == 2 && words.get(i).beatAccent == 0)
                    words.get(i).priority = 0;
                else if (words.get(i).pitch == 0 && words.get(i).beatAccent == 4)
                    words.get(i).priority = 2;
                else if (words.get(i).pitch == 0 && words.get(i).beatAccent == 2)
                    words.get(i).priority = 0;
                else if (words.get(i).pitch == 0 && words.get(i).beatAccent == 0)
                    words.get(i).priority = 0;
                // Priority is 8 only when pitch and beatAccent are both 4; other pairs give 4, 2
                // or 0. peakPriority is reset so words with repeat -1 keep 0 after the next loop.
                words.get(i).peakPriority=0;
            }catch (Exception ex){

            }
        }
        //Each word takes the highest priority found over its duration
        for (int i = 0; i < words.size(); i++) {
            if (words.get(i).repeat != -1) {
                int stress = words.get(i).priority;
                // The span is the word plus its following holds, so k stays inside the list. For
                // example, repeat 3 over priorities 2, 0, 8 gives peakPriority 8.
                for (int k = i; k <= i + words.get(i).repeat - 1; k++) {
                    if (words.get(k).priority > stress)
                        stress = words.get(k).priority;
                }
                words.get(i).peakPriority = stress;
            }

        }
        for (int i = 0; i < words.size(); i++) {
            //Higher peakPriority means more important
            if (words.get(i).peakPriority > 2)
                words.get(i).weight = 1;
            else if (words.get(i).peakPriority == 2)
            {
                // peakPriority 4 or 8 gives weight 1. 2 gives weight 2 only when secondaryStress
                // is on, otherwise 0.
                if (MainActivity.secondaryStress)
                    words.get(i).weight = 2;
                else
                    words.get(i).weight = 0;
            }
            else
                words.get(i).weight = 0;
        }
    }

    void linkNeighbors()
    {
        NoteEvent prev = null;
        int lastGoodPos=0;
        for (NoteEvent n:words) {
            // Only words with lyrics are linked; "-" and empty entries keep their prev and next
            // unchanged.
            if (n.note.equals("-") || n.note.equals(""))
                continue;
            else
                lastGoodPos=n.position;
            if (prev != null) {
                prev.next = n;
                n.prev=prev;
            }
            prev = n;
        }
        //link the last word back to the first one
        for (NoteEvent n:words) {
            if (n.note.equals("-") || n.note.equals(""))
                continue;
            // The last real word's next wraps to the first real word, so next is circular while
            // the first word's prev is not set here. A single real word links to itself, and with
            // none nothing is linked.
            words.get(lastGoodPos).next = n;
            break;
        }
    }

}
