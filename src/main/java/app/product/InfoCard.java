/*
 * Holds five immutable info-card fields set once by the constructor, which accepts null for each
 * of them; getters expose only title, text and caption.
 */
package app.product;

import java.io.Serializable;

public class InfoCard implements Serializable {

    public InfoCard(Integer id, String caption, String title, String text,
                    String value) {
	this.id = id;
	this.caption = caption;
	this.title = title;
	this.text = text;
	this.value = value;
    }

    public String getTitle() {
	return title;
    }

    public String getText() {
	return text;
    }

    public String getCaption() {
	return caption;
    }

    private final Integer id;
    private final String caption;
    private final String title;
    private final String text;
    private final String value;
}
