/*
 * Holds a quote with text, source, reading, translation and note, all fixed at construction.
 */
package app.model;

import java.io.Serializable;

public class Quote implements Serializable {

    private String note, source, text, translation, reading;

    public Quote(String type, String text, String note, String source, String translation, String reading) {
        // Apart from text, the fields come from differently named parameters: source from type,
        // translation from note, reading from source, and note from translation.
        this.source = type;
        this.text = text;
        this.translation = note;
        this.reading = source;

        this.note = translation;
    }

    public String getReading() {
        return reading;
    }

    public String getText() {
        return text;
    }

    public String getSource() {
        return source;
    }

    public String getNote() {
        return note;
    }

    public String getTranslation() {
        return translation;
    }
}
