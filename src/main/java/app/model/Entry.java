/*
 * Holds a vocabulary entry: word, meaning, example, phonetic spelling, image and audio references,
 * and a duration. Most values are fixed at construction; phonetic and duration can be replaced
 * later through their setters.
 */
package app.model;

import java.io.Serializable;

public class Entry implements Serializable {

    private String word, meaning, example, phonetic, image, audio;
    /**
     * duration is 0 until setDuration is called.
     */
    private long duration;

    /**
     * id and type are accepted but not stored; phonetic can be overwritten later by setPhonetic.
     */
    public Entry(String id, String word, String meaning, String type, String example, String phonetic, String image, String audio) {
        this.word = word;
        this.meaning = meaning;
        this.example = example;

        this.phonetic = phonetic;
        this.image = image;
        this.audio = audio;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getWord() {
        return word;
    }

    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic;
    }

    public long getDuration() {
        return duration;
    }

    public String getExample() {
        return example;
    }

    public String getMeaning() {
        return meaning;
    }

    public String getAudio() {
        return audio;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public String getImage() {
        return image;
    }
}
