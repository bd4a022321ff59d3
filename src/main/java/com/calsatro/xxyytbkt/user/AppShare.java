/*
 * Plain bean for one share-list entry: a photo and an info text, each read and written through its
 * getter and setter.
 */
package com.calsatro.xxyytbkt.user;

/**
 * An entry of the share list.
 */
public class AppShare {

    private String photo;
    private String info;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

}
