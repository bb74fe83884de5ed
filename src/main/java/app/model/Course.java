/*
 * Bundles a course title and description with a list of Choice units and a list of DigitalActivity
 * tasks. It also carries a done flag, which starts false and changes only through setDone.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Course implements Serializable {

    private String title, description;

    private ArrayList<Choice> units;
    private ArrayList<DigitalActivity> tasks;
    private boolean done = false;

    public Course(String title, String description, ArrayList<Choice> units, ArrayList<DigitalActivity> tasks) {
        this.title = title;
        this.description = description;
        // Both lists are stored by reference. Changes made through the caller's reference or
        // through the returned list show up in this object.
        this.units = units;
        this.tasks = tasks;
    }

    public ArrayList<Choice> getUnits() {
        return units;
    }

    public ArrayList<DigitalActivity> getTasks() {
        return tasks;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
