/*
 * Plain holder of one recording: an id, two texts, a stream URL and an image URL, a length, a
 * start time, a resume value and a state. It has no JSON annotations. The full constructor sets
 * everything but state, and afterwards only duration, state and url can change.
 */
package com.cylenex.iptv.models.channel;

/**
 * A recording of a channel, kept in the database. url is the stream while it records; duration is
 * in ms, date the start in epoch ms; state is 1 when done, 2 when failed.
 */
public class Record {
    private long id;
    private String name;
    private String description;
    private String url;
    private String imgUrl;
    private long duration;
    private long date;
    private int resume;
    /**
     * Neither constructor sets it, so it reads 0, neither done nor failed, until setState is
     * called.
     */
    private int state;

    public Record() {
    }

    // name is the recording's own name, description the channel's name.
    public Record(long id, String name, String description, String url, String imgUrl, long duration, long date, int resume) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.url = url;
        this.imgUrl = imgUrl;
        this.duration = duration;
        this.date = date;
        this.resume = resume;
    }

    public long getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public long getDuration() {
        return duration;
    }

    public long getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    public int getResume() {
        return resume;
    }

    public int getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
