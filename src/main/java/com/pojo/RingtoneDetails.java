/*
 * Carries one ringtone row between the server list, the database and the list screen. Its five
 * stored fields are fixed at construction; two flags track what the screen shows for the row.
 */
package com.pojo;

/**
 * One ringtone of the list. downloaded and played are screen state only; they are not stored.
 */
public class RingtoneDetails {
    private int id;
    private String ringtoneTitle;
    /**
     * Only its extension is used to name the stored file: id 8 with "wind.ogg" is stored as
     * "8.ogg".
     */
    private String rawfileName;
    private String type;
    private String size;
    /**
     * Set from MediaStore each time RingtoneList shows a category.
     */
    private boolean downloaded;
    private boolean played;

    /**
     * downloaded and played both start false.
     */
    public RingtoneDetails(int id, String ringtoneTitle, String rawfileName, String type, String size) {
        this.id = id;
        this.ringtoneTitle = ringtoneTitle;
        this.rawfileName = rawfileName;
        this.type = type;
        this.size = size;
    }

    public int getId() {
        return id;
    }

    public String getRingtoneTitle() {
        return ringtoneTitle;
    }

    public String getRawfileName() {
        return rawfileName;
    }

    public String getType() {
        return type;
    }

    public String getSize() {
        return size;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }
}
