package com.lanvalio.hongjie.event;

/**
 * The music list row that was clicked.
 */
public class MusicItemClickEvent {
    private int position;

    /**
     * This is the adapter position, counted from 0.
     */
    public MusicItemClickEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
