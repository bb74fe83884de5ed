/*
 * Holds a session's title and level, fixed at construction, plus elapsed time, score and a
 * finished flag that callers update through setters.
 */
package app.model;

import java.io.Serializable;

public class Session implements Serializable {

    private String title, level;
    private long elapsed;
    private int score;
    private boolean finished = false;

    public Session(String title, String params, String entries, String description, String source, String level, String id) {

        // The title field takes the params argument, not the title argument. Only params and level
        // are kept; elapsed and score start at 0 and finished at false.
        this.title = params;
        this.level = level;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getTitle() {
        return title;
    }

    public long getElapsed() {
        return elapsed;
    }

    public String getLevel() {
        return level;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
