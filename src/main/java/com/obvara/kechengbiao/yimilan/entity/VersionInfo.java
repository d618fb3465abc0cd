/*
 * Plain public-field record describing an app release: identifiers, names, version code and name,
 * readme text, url and download count.
 */
package com.obvara.kechengbiao.yimilan.entity;

public class VersionInfo {

    public long appId;

    public String createdTime;
    public String appName;
    public int appType;
    public String deviceType;
    public int versionCode;
    public String versionName;
    public String versionReadme;
    public String url;
    public String fullName;
    public int downloadCount;
}
