/*
 * Holds a unit's name, description and code, fixed at construction, plus an integer progress set
 * afterwards.
 */
package app.model;

import java.io.Serializable;

public class Unit implements Serializable {

    private int progress;
    private String code, description, name;

    /**
     * The progress argument is a String and is not stored. The int progress field is 0 until
     * setProgress is called.
     */
    public Unit(String name, String description, String progress, String code) {
        this.name = name;
        this.description = description;
        this.code = code;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getProgress() {
        return progress;
    }
}
