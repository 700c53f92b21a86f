package com.lanvalio.hongjie.bean;

/**
 * The latest app version: version_notice holds the numeric version code, version_code the name
 * followed by '+' and the code (e.g. "2.1.0+5").
 */
public class VersionBean {

    /**
     * Compare versions by this numeric code. The name is the part of version_code before '+', e.g.
     * "2.1.0" of "2.1.0+5".
     */
    private String version_notice;
    private String version_code;
    private String updatedetails;

    public String getVersion_notice() {
        return version_notice;
    }

    public String getVersion_code() {
        return version_code;
    }

    public String getUpdatedetails() {
        return updatedetails;
    }
}
