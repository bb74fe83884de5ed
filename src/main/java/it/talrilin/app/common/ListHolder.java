/*
 * Keeps one lazily created shared instance; clearItems forwards null to setItems, whose body is
 * empty, so neither call changes state.
 */
package it.talrilin.app.common;

import app.model.Topic;

import java.util.ArrayList;

public class ListHolder {
    private static ListHolder instance;

    public static ListHolder getInstance() {
        if (instance == null) {
            instance = new ListHolder();
        }
        return instance;
    }

    public void clearItems() {
        setItems(null);
    }

    public void setItems(ArrayList<Topic> topics) {

    }
}
