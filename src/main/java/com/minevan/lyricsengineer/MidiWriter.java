package com.minevan.lyricsengineer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MidiWriter {
    protected Vector<int[]> events;
    /**
     * tempo and tempoEvent are static, so each new MidiWriter sets them for all instances.
     */
    static int tempo = 60;
    /**
     * MThd header: length 6, format 0, one track, 16 ticks per quarter note. It ends with the MTrk
     * tag, and writeFile appends the track length.
     */
    static final int[] headerChunk = { // hard-coded header information
            'M','T','h','d',0,0,0,6,0,0,0,1,0,16,'M','T','r','k'
    };

    /**
     * A delta of 1 tick comes before the end-of-track meta event.
     */
    static final int[] endOfTrackEvent = { 1,0xff,0x2f,0 }; // invariant EOT
    static int[] tempoEvent = { // tempo event
            0, 0xff, 0x51, 3, 0x0F, 0x42, 0x40
    }; // representing 60 beats per minute (BPM)

    static final int[] keySignatureEvent = { // key signature event
            0, 0xff, 0x59, 2, 0, 0
            // signifying a key of C major [sf = 0], major key [mi = 0]
    };

    static final int[] timeSignatureEvent = { // time signature event
            0, 0xff, 0x58, 4, 4, 2, 0x30, 8
            // representing 4/4 time, 48 MIDI clocks per click, and 8 notated 32nd notes per quarter note
    };


    public MidiWriter(int bpm) {

        tempo=bpm;

        //Microseconds per quarter note as three bytes
        String tempoString = "00000000"+Integer.toString(60000000/tempo, 16);
        tempoString = tempoString.substring(tempoString.length()-6);

        int tempoByte1=(int)Long.parseLong(tempoString.substring(0,2),16);
        int tempoByte2=(int)Long.parseLong(tempoString.substring(2,4),16);
        int tempoByte3=(int)Long.parseLong(tempoString.substring(4,6),16);

        tempoEvent[0] = 0x00;
        tempoEvent[1] = 0xFF;
        tempoEvent[2] = 0x51;
        tempoEvent[3] = 0x03;
        tempoEvent[4] = tempoByte1;
        tempoEvent[5] = tempoByte2;
        tempoEvent[6] = tempoByte3;

        events = new Vector<int[]>();    // create initial event list
    }

    public void writeFile(String filename) throws IOException {
        FileOutputStream fw = new FileOutputStream(filename);
        try {
        fw.write(toBytes(headerChunk)); // make header

        int length = tempoEvent.length + keySignatureEvent.length
                + timeSignatureEvent.length + endOfTrackEvent.length;

        for(int i=0; i < events.size(); i++) {
            length += events.elementAt(i).length; // add sizes of events
        }

        // Track length is four big-endian bytes with the top two zero, so it must stay under
        // 65536. For example, 300 gives 00 00 01 2C.
        int upper = length / 256;	// convert size to 2 bytes
        fw.write(0x00);
        fw.write(0x00);
        fw.write(upper);
        fw.write(length - upper * 256);
        fw.write(toBytes(tempoEvent));	// write the default meta events
        fw.write(toBytes(keySignatureEvent));
        fw.write(toBytes(timeSignatureEvent));

        // Events are written in the order added. Each starts with its delta ticks as a variable-length
        // quantity: one byte up to 127, then seven bits a byte.
        for(int i=0; i < events.size(); i++) {
            fw.write(toBytes(events.elementAt(i))); // write events
        }

        fw.write(toBytes(endOfTrackEvent)); // write the track ending
        } finally {
            fw.close();
        }
    }

    protected static byte[] toBytes(int bytes[]) {
        int length = bytes.length;

        byte converted[] = new byte[bytes.length];
        for (int i=0; i < length; i++) {
            // Keeps the low 8 bits: 0xFF becomes -1 and 300 becomes 44.
            converted[i] = (byte) bytes[i];
        }
        return converted;
    }

    public void addNoteOn(int ticks, int note, int volume) {
        // Channel 0 event; ticks is the delta since the previous event.
        int[] event = { 0x90, note, volume };
        events.add(withDelta(ticks, event));
    }

    public void addNoteOff(int ticks, int note) {
        int[] event = { 0x80, note, 0 };
        events.add(withDelta(ticks, event));
    }

    /**
     * The event after its delta ticks as a variable-length quantity: seven bits a byte, most
     * significant first, the top bit set on all but the last. For example, 128 becomes 0x81 0x00.
     */
    static int[] withDelta(int ticks, int[] event) {
        int bytes = 1;
        while ((ticks >> (7 * bytes)) > 0) {
            bytes++;
        }
        int[] track = new int[bytes + event.length];
        for (int i = 0; i < bytes; i++) {
            track[i] = ((ticks >> (7 * (bytes - 1 - i))) & 0x7F) | (i < bytes - 1 ? 0x80 : 0);
        }
        System.arraycopy(event, 0, track, bytes, event.length);
        return track;
    }

    public void addProgramChange(int instrument) {
        int[] event = { 0, 0xC0, instrument };
        events.add(event);
    }
}
