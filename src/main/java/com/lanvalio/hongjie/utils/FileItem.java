/*
 * Plain holder for one media file, filled by the MediaStore scan and kept in ContentDataControl's
 * lists. Setters store values as given without checks, so the string fields stay null and duration
 * 0 until set.
 */
package com.lanvalio.hongjie.utils;

/**
 * One media file: the MediaStore id ("raw" for the bundled track), its path, title, artist and
 * duration in ms.
 */
public class FileItem {
    private String fileId;
    private String filePath;
    private String fileName;
    private String artist;
    /**
     * A long, as the scan reads the duration with getLong.
     */
    private long duration;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
