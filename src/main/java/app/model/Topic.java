/*
 * Holds a topic's title, subtitle, intro, body, footer, audio and image strings. Each constructor
 * argument is stored in the field of the same name and only read afterwards through getters, so
 * the object does not change after construction.
 */
package app.model;

import java.io.Serializable;

public class Topic implements Serializable {

    private String title, subtitle, intro, body, footer, audio;
    private String image;

    public Topic(String title, String subtitle, String intro, String body, String footer, String audio, String image) {
        this.title = title;
        this.subtitle = subtitle;
        this.intro = intro;
        this.body = body;
        this.footer = footer;
        this.audio = audio;
        this.image = image;
    }

    public String getIntro() {
        return intro;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getFooter() {
        return footer;
    }

    public String getAudio() {
        return audio;
    }

    public String getBody() {
        return body;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
