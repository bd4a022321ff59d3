/*
 * Plain bean for the server's newest-version announcement: a numeric version code, a version text,
 * an info text and a QQ link.
 */
package com.calsatro.xxyytbkt.user;

/**
 * The newest app version, as the server announces it.
 */
public class AppVersion {

    /**
     * This is a boxed Integer, so it is null when never set, and unboxing that null into an int
     * throws NullPointerException.
     */
    private Integer version_code;
    private String version;
    private String info;
    private String open_qq_url;

    public Integer getVersion_code() {
        return version_code;
    }

    public void setVersion_code(Integer version_code) {
        this.version_code = version_code;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getOpen_qq_url() {
        return open_qq_url;
    }

    public void setOpen_qq_url(String open_qq_url) {
        this.open_qq_url = open_qq_url;
    }

}
