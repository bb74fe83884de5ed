/*
 * Holds a lesson's code, note, Level section, Unit and list of Entry objects, all set by the
 * constructor. Title, score and the done flag are filled in afterwards through setters.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Lesson implements Serializable {

    private String title, note, code;
    private int score;
    private Level section;
    private Unit unit;
    private boolean done;

    /**
     * The constructor always replaces this empty list with its argument, so passing null makes
     * getEntries return null.
     */
    private ArrayList<Entry> entries = new ArrayList<>();

    public Lesson(String code, Level section, Unit unit, ArrayList<Entry> entries, String note) {
        this.done = false;

        this.code = code;

        this.section = section;
        this.unit = unit;

        this.entries = entries;
        this.note = note;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    /**
     * title is null and score is 0 until setTitle and setScore are called, because the constructor
     * sets neither.
     */
    public String getTitle() {
        return title;
    }

    public int getScore() {
        return score;
    }

    public ArrayList<Entry> getEntries() {
        return entries;
    }

    public String getNote() {
        return note;
    }

    public String getCode() {
        return code;
    }

    public Level getSection() {
        return section;
    }

    public boolean isDone() {
        return done;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public Unit getUnit() {
        return unit;
    }
}
