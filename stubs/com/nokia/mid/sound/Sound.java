/*
 * Stand-in for the Nokia UI API's Sound device, which no registry serves. It plays no audio: it
 * only keeps the state that play and stop set, 0 while playing.
 */
package com.nokia.mid.sound;

public class Sound {

    private int state = 1;

    public Sound(byte[] data, int type) {
    }

    public void play(int loops) {
        state = 0;
    }

    public void stop() {
        state = 1;
    }

    public int getState() {
        return state;
    }
}
