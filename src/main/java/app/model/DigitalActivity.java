package app.model;

import java.io.Serializable;

/**
 * A teen module's digital task. It counts as done when it has both a score and a date.
 */
public class DigitalActivity implements Serializable {

    private String title, url, score, date;

    public DigitalActivity(String title, String link, String score, String date) {
        this.title = title;
        this.url = link;
        this.score = score;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getScore() {
        return score;
    }

    public String getDate() {
        return date;
    }
}
