/*
 * Holds a titled group of Masterclass items. The list is stored and returned by reference as
 * given.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Module implements Serializable {

    private String title;
    private ArrayList<Masterclass> items;

    public Module(String title, ArrayList<Masterclass> items) {
        this.title = title;
        this.items = items;
    }

    public ArrayList<Masterclass> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }
}
