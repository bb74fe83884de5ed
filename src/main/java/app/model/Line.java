/*
 * Holds an English text, an Italian text and a note. Both texts are cleaned of line-break tags and
 * passed through AppUtils.fromHtml before being stored.
 */
package app.model;

import java.io.Serializable;
import it.talrilin.app.common.AppUtils;

public class Line implements Serializable {

    private String english, italian, note;

    public Line(String english, String italian, String note) {

        // Remove all "<br/>" from both english and italian
        String en = english.replaceAll("<br\\/>", "");
        String it = italian.replaceAll("<br\\/>", "");

        // Convert from HTML
        en = AppUtils.fromHtml(en).toString();
        it = AppUtils.fromHtml(it).toString();

        this.english = en;
        this.italian = it;
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public String getItalian() {
        return italian;
    }

    public String getEnglish() {
        return english;
    }
}
