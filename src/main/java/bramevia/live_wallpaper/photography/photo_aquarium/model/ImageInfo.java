package bramevia.live_wallpaper.photography.photo_aquarium.model;

import java.io.Serializable;

/**
 * Serializable so an instance can be passed whole, for example as an Intent extra; every field it
 * holds is a String or int.
 */
public class ImageInfo implements Serializable
{

    int index;

    String path;

    public void setIndex(int index) {
        this.index = index;

    }

    String title, subtitle, date;
    /**
     * Builds a new instance from the argument's fields and ignores this instance's own values. The
     * argument is left unchanged, and the String fields are shared by reference.
     */
    public ImageInfo copy(ImageInfo copy)
    {
        ImageInfo info=new ImageInfo();
        info.setTitle(copy.title);
        info.setSubtitle(copy.subtitle);
        info.setDate(copy.date);
        info.setPath(copy.path);
        info.setIndex(copy.index);
        return info;

    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getIndex()
{
    return index;
}
}
