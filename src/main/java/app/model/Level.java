/*
 * Holds a level's name, code and label, fixed at construction, plus a score set afterwards; the
 * description argument is not stored.
 */
package app.model;

import java.io.Serializable;

public class Level implements Serializable {

    /**
     * score is 0 until setScore is called.
     */
    private int score;
    private String code, name, label;

    public Level(String name, String code, String description, String label) {
        this.name = name;
        this.code = code;
        this.label = label;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }
}
