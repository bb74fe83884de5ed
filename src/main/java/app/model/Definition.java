/*
 * Holds a word, its definition and an example, all fixed at construction; the type, content and
 * hint arguments are not stored.
 */
package app.model;

import java.io.Serializable;

public class Definition implements Serializable {

    private String word, definition, example;

    public Definition(String type, String content, String hint, String word, String definition, String example) {


        this.word = word;
        this.definition = definition;
        this.example = example;
    }

    public String getDefinition() {
        return definition;
    }

    public String getWord() {
        return word;
    }

    public String getExample() {
        return example;
    }
}
