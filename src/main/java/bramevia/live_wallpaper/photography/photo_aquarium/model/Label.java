/*
 * Serializable holder for a single text label with a getter and setter.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.model;

import java.io.Serializable;

public class Label implements Serializable {
    String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
