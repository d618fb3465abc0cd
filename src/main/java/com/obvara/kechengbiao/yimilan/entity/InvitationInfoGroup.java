/*
 * Groups invitation sharing details: an invited flag, share text, a download link, an invite code
 * and a list of ShareInfo entries. With no @SerializedName, Gson matches each JSON key to a field
 * name, so isInvited is read from the key isInvited rather than from invited.
 */
package com.obvara.kechengbiao.yimilan.entity;

import java.util.List;

public class InvitationInfoGroup {
    private boolean isInvited;
    private String inviteShareDesc;
    private String appDownloadUrl;
    private String inviteCode;

    public boolean isInvited() {
        return isInvited;
    }

    public void setIsInvited(boolean isInvited) {
        this.isInvited = isInvited;
    }

    public String getInviteShareDesc() {
        return inviteShareDesc;
    }

    public void setInviteShareDesc(String inviteShareDesc) {
        this.inviteShareDesc = inviteShareDesc;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public List<ShareInfo> getInviteShareList() {
        return inviteShareList;
    }

    public void setInviteShareList(List<ShareInfo> inviteShareList) {
        this.inviteShareList = inviteShareList;
    }

    /**
     * inviteShareList is declared after the accessors but is an ordinary field; it stays null when
     * the JSON has no such key.
     */
    private List<ShareInfo> inviteShareList;

}
