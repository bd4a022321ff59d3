package com.calsatro.xxyytbkt.user;

/**
 * A row of the user centre's menu: a title, a second text, and what a click opens (an activity
 * by class name, or a link).
 */
public class UserCenterItem {

    private String title;
    private String title2;
    private String classname;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
