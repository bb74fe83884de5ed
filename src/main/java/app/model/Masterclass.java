package app.model;

import java.io.Serializable;

/**
 * A masterclass element. Its category is the desc text, whose first letter picks the group.
 */
public class Masterclass implements Serializable {

    private String date, title, category, result, pdf;

    public Masterclass(String date, String title, String desc, String result, String link) {
        this.date = date;
        this.title = title;
        this.category = desc;
        this.result = result;
        this.pdf = link;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getResult() {
        return result;
    }

    public String getPdf() {
        return pdf;
    }

    public String getCategory() {
        return category;
    }
}
