package it.talrilin.app.common;

import android.app.Application;

import app.model.User;
import app.model.Topic;

/**
 * Holds the state shared by every screen while the process lives: the logged-in student, whether
 * the UI is running, whether the radio service holds a player and the podcast now playing.
 */
public class App extends Application {

    private User session;
    private boolean running;
    private boolean playerActive;
    private Topic currentPodcast;

    public User getSession() {
        return session;
    }

    public void setSession(User session) {
        this.session = session;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isPlayerActive() {
        return playerActive;
    }

    public void setPlayerActive(boolean playerActive) {
        this.playerActive = playerActive;
    }

    public Topic getCurrentPodcast() {
        return currentPodcast;
    }

    public void setCurrentPodcast(Topic currentPodcast) {
        this.currentPodcast = currentPodcast;
    }
}
