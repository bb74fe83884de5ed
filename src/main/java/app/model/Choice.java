/*
 * Holds one answer option: its text, a position index, a label and a value, all fixed at
 * construction and only read afterwards.
 */
package app.model;

import java.io.Serializable;

public class Choice implements Serializable {

    private String text, label, value;
    private int index;

    public Choice(String text, int index, String label, String description, String code) {
        this.text = text;
        this.index = index;
        this.label = label;
        // getValue returns the code argument; description is not kept.
        this.value = code;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }
}
