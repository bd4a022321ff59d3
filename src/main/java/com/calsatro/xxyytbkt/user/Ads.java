/*
 * Holds one home-pager ad as a plain bean. Photo, link and info go through getters and setters,
 * and photourl is a public field that is read and written directly.
 */
package com.calsatro.xxyytbkt.user;

/**
 * An ad of the home pager.
 */
public class Ads {

    private String photo;
    private String link;
    private String info;

    public String photourl;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

}
