/*
 * Holds a quiz: a number, a title, a description and a list of Question objects, all set once by
 * the constructor. The list is kept by reference.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Quiz implements Serializable {

    private int number;
    private String title, description;
    private ArrayList<Question> questions;

    public Quiz(int number, String title, ArrayList<Question> questions, String description) {
        this.number = number;
        this.title = title;
        this.questions = questions;

        this.description = description;
    }

    public int getNumber() {
        return number;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }
}
