package it.talrilin.app.common;

import android.app.Application;

import app.model.Activity2;
import app.model.Topic;

/**
 * Holds the state shared by every screen while the process lives: the logged-in student, whether
 * the UI is alive (locked), whether the radio service holds a player (sync) and the podcast now
 * playing (data store).
 */
public class App extends Application {

    private Activity2 session;
    private boolean locked;
    private boolean syncEnabled;
    private Topic dataStore;

    public Activity2 getSession() {
        return session;
    }

    public void setSession(Activity2 session) {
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
