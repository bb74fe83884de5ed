/*
 * Holds one exercise: question, answer, hint, explanation, tip, image, audio and source texts, a
 * numeric type, a completed flag and a last-seen value. Only lastSeen can change after
 * construction; isSingleChoice is the only view of type.
 */
package app.model;

import java.io.Serializable;

public class Exercise implements Serializable {

    private int type;
    private String hint;
    private String answer;
    private String question;
    private String explanation;
    private String tip, image, source, audio;
    /**
     * lastSeen is 0 until setLastSeen is called.
     */
    private long lastSeen;

    private boolean completed;


    /**
     * Some fields come from differently named parameters: audio takes the source argument and
     * source takes the section argument. audioUrl is not stored.
     */
    public Exercise(String question, String answer, int type, String hint, String image, String explanation, String tip, String source, String audioUrl, boolean completed, String section) {
        this.question = question;
        this.explanation = explanation;
        this.tip = tip;
        this.audio = source;

        this.hint = hint;
        this.answer = answer;
        this.type = type;
        this.image = image;

        this.completed = completed;
        this.source = section;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public String getAnswer() {
        return answer;
    }

    public String getImage() {
        return image;
    }

    public String getQuestion() {
        return question;
    }

    public String getAudio() {
        return audio;
    }

    public String getSource() {
        return source;
    }

    public String getTip() {
        return tip;
    }

    public String getExplanation() {
        return explanation;
    }

    /**
     * Type 1 gives true; any other value, such as 0 or 2, gives false.
     */
    public boolean isSingleChoice() {
        return type == 1;
    }

    public boolean isCompleted() {
        return completed;
    }

    public String getHint() {
        return hint;
    }
}
