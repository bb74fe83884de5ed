/*
 * Holds two strings, fixed at construction; unlike the other model classes here it is not
 * Serializable.
 */
package app.model;

public class TextPair {

    private String first, second;

    public TextPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
