package app.model;

import java.io.Serializable;

public class Activity2 implements Serializable {

    private String subtitle;
    private int duration;
    private String title, url, icon, note;
    private int progress, level;

    /**
     * The label argument is not stored. Progress starts at 0 until setProgress. The duration can
     * be changed later with setDuration.
     */
    public Activity2(String label, int level, String title, String subtitle, String icon, String note, String url, int duration) {
        this.level = level;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.note = note;
        this.url = url;
        this.duration = duration;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public String getUrl() {
        return url;
    }

    public int getLevel() {
        return level;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public String getIcon() {
        return icon;
    }

    public int getDuration() {
        return duration;
    }
}
