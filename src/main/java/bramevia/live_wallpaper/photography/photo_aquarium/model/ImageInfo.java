/*
 * Serializable record about an app listing: its name, icon link, store link, locally saved icon
 * path and a version number, each with a getter and setter.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.model;

import java.io.Serializable;

public class ImageInfo implements Serializable
{

    int version;

    String localIconPath;

    public void setVersion(int version) {
        this.version = version;

    }

    String appName, iconLink, playStoreLink;
    /**
     * Builds a new instance from the argument's fields, not the receiver's. The String references
     * are assigned rather than duplicated, which is harmless since Java Strings are immutable.
     */
    public ImageInfo copy(ImageInfo copy)
    {
        ImageInfo info=new ImageInfo();
        info.setAppName(copy.appName);
        info.setIconLink(copy.iconLink);
        info.setPlayStoreLink(copy.playStoreLink);
        info.setLocalIconPath(copy.localIconPath);
        info.setVersion(copy.version);
        return info;

    }

    public String getLocalIconPath() {
        return localIconPath;
    }

    public void setLocalIconPath(String localIconPath) {
        this.localIconPath = localIconPath;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconLink() {
        return iconLink;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }

    public String getPlayStoreLink() {
        return playStoreLink;
    }

    public void setPlayStoreLink(String playStoreLink) {
        this.playStoreLink = playStoreLink;
    }

    public int getVersion()
{
    return version;
}
}
