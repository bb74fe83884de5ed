/*
 * Holds one message: its id, HTML body, sender, date and read flag. The constructor sets every
 * field, and only getters follow.
 */
package app.model;

import java.io.Serializable;

public class Message implements Serializable {

    private int id;
    private String message, sender, date;
    /**
     * No setter exists, so a message's read state changes only by building a new Message.
     */
    private boolean read;

    /**
     * message is the body as HTML.
     */
    public Message(int id, String message, String sender, String date, boolean read) {
        this.id = id;
        this.message = message;
        this.sender = sender;
        this.date = date;
        this.read = read;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getSender() {
        return sender;
    }

    public String getDate() {
        return date;
    }

    public boolean isRead() {
        return read;
    }
}
