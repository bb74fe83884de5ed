package app.model;

import java.io.Serializable;

/**
 * A push notification from the history list. The message id is not kept.
 */
public class PushNotification implements Serializable {

    private String type, date, desc;

    public PushNotification(String category, String date, String text, String idMsg) {
        this.type = category;
        this.date = date;
        this.desc = text;
    }

    public String getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }
}
