/*
 * Holds one prompt and its answer, both fixed at construction and read through getters.
 */
package app.model;

import java.io.Serializable;

public class Question implements Serializable {

    private String prompt;
    private String answer;

    public Question(String prompt, String answer) {
        this.prompt = prompt;
        this.answer = answer;
    }

    public String getPrompt() {
        return prompt;
    }

    public String getAnswer() {
        return answer;
    }
}
