package com.lanvalio.hongjie.utils;

/**
 * The kinds of media that ContentDataControl keeps.
 */
public enum FileSystemType {
    /**
     * Each constant has its own list in ContentDataControl.
     */
    music
}
