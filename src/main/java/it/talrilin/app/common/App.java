package it.talrilin.app.common;

import android.app.Application;

import app.model.User;
import app.model.Topic;

/**
 * Holds the state shared by every screen while the process lives: the logged-in student, whether
 * the UI is alive (locked), whether the radio service holds a player (sync) and the podcast now
 * playing (data store).
 */
public class App extends Application {

    private User session;
    private boolean locked;
    private boolean syncEnabled;
    private Topic dataStore;

    public User getSession() {
        return session;
    }

    public void setSession(User session) {
        this.session = session;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    public Topic getDataStore() {
        return dataStore;
    }

    public void setDataStore(Topic dataStore) {
        this.dataStore = dataStore;
    }
}
