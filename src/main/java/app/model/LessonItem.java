/*
 * Holds one lesson item: title, translation, example and note, fixed at construction. It also has
 * a position and a timestamp that callers set afterwards.
 */
package app.model;

import java.io.Serializable;

public class LessonItem implements Serializable {

    private String title;
    private String example;
    /**
     * position and timestamp stay 0 until setPosition and setTimestamp are called.
     */
    private int position;
    private long timestamp;
    private String translation, note;

    /**
     * id, hint and tip are accepted but not stored.
     */
    public LessonItem(String id, String title, String translation, String hint, String example, String note, String tip) {
        this.title = title;
        this.translation = translation;
        this.example = example;
        this.note = note;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getExample() {
        return example;
    }

    public String getTranslation() {
        return translation;
    }

    public String getNote() {
        return note;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
