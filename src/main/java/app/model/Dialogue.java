/*
 * Holds one dialogue entry with an author, source, category, translation and audio URL, all set
 * once by the constructor.
 */
package app.model;

import java.io.Serializable;

public class Dialogue implements Serializable {

    private String category, author, source, translation;
    private String audioUrl;


    public Dialogue(String type, String name, String quote, String translation, String source, String audioUrl) {
        // The fields take their values from differently named parameters: author from name, source
        // from quote, and category from source. So getSource returns the quote argument.
        this.author = name;
        this.source = quote;
        this.translation = translation;
        this.category = source;
        this.audioUrl = audioUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getTranslation() {
        return translation;
    }

    public String getSource() {
        return source;
    }

    public String getAuthor() {
        return author;
    }
}
