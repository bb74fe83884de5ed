package app.model;

import java.io.Serializable;

/**
 * A feedback item: a home banner while unread, an archive row once read.
 */
public class NotificationItem implements Serializable {

    private String imageUrl, id, title, description, date;
    private int type;

    /**
     * Only the id, title, text, date, image URL and style are kept. The style (1, 2 or 3) is the
     * list's view type. A null image URL is kept as "", so getImageUrl never returns null.
     * The feedback tasks pass the literal "afTitle" as title and the item's category again as
     * category2; the category is the heading the cards, the pop-up and the archive show.
     */
    public NotificationItem(String category, String imgUrl, String whenRead, String idMsg, String title, String text,
                            String date, String category2, int style) {
        this.imageUrl = imgUrl == null ? "" : imgUrl;
        this.id = idMsg;
        this.title = category2;
        this.description = text;
        this.date = date;
        this.type = style;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }
}
