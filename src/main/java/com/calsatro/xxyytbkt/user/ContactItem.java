/*
 * Plain bean for one contact-screen row: a name, value, titles, a target class name and a URL.
 */
package com.calsatro.xxyytbkt.user;

/** A row of the contact screen. */
public class ContactItem {

    private String name;
    private String value;
    /**
     * title, subtitle and url have getters but no setters in this class, and value has a setter
     * but no getter.
     */
    private String title;
    private String subtitle;
    private String targetClass;
    private String url;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public void setValue(String value) { this.value = value; }

    public String getTitle() { return title; }

    public String getSubtitle() { return subtitle; }

    public String getTargetClass() { return targetClass; }
    public void setTargetClass(String targetClass) { this.targetClass = targetClass; }

    public String getUrl() { return url; }
}
