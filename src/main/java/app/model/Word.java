/*
 * Holds a word's text, meaning and pronunciation, fixed at construction, plus a count set
 * afterwards. The example argument is not stored.
 */
package app.model;

import java.io.Serializable;

public class Word implements Serializable {

    /**
     * count is 0 until setCount is called.
     */
    private int count;
    private String text, meaning, pronunciation;

    public Word(String word, String means, String example, String pronunciation) {
        this.text = word;
        this.meaning = means;
        this.pronunciation = pronunciation;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Accepts an elapsed value for callers that pass one, but does not store it, so Word has no
     * elapsed state.
     */
    public void setElapsed(long elapsed) {
        // Nothing to do here
    }

    public String getMeaning() {
        return meaning;
    }

    public String getPronunciation() {
        return pronunciation;
    }

    public String getText() {
        return text;
    }
}
