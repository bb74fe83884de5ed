/*
 * Holds a chapter's title, subtitle and a count, all set once by the constructor and read back
 * through getters; the class is Serializable so it can be passed or stored as a whole.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Chapter implements Serializable {

    private String title, subtitle;
    private int count;

    public Chapter(String title, String subtitle, String subject, int progress) {
        // Allocated but never stored
        this.title = title;
        this.subtitle = subtitle;
        // The progress argument becomes count, which getCount returns.
        this.count = progress;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getCount() {
        return count;
    }

    public void setItems(ArrayList<Lesson> items) {
    }
}
