package com.calsatro.xxyytbkt.lesson;

/**
 * A video lesson of a unit, as the server's lessons call answers and as the lesson screens pass it
 * on in their "lesson" extra (JSON).
 */
public class Lesson {

    private String id;
    private String title;
    private String subtitle;
    private String summary;
    private String teacher;
    /** The video's file name. */
    private String audio;
    /** The media base URL; it holds a query string, "&filename=" + audio is appended. */
    public String audiourl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }
}
