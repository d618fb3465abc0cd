/*
 * Working replacement of the EaseMob chat SDK 2.x file body (com.easemob.chat.FileMessageBody),
 * written from the app's callers: a file's local path, its remote url and the secret to fetch it.
 * It travels in an intent, so it is Parcelable. Its kinds are ImageMessageBody and
 * NormalFileMessageBody, made with the file's local path; setRemoteUrl says where it is served.
 */
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class FileMessageBody extends MessageBody implements Parcelable {
    private final String localUrl;
    private String remoteUrl;
    private final String secret;

    FileMessageBody(File file) {
        localUrl = file.getAbsolutePath();
        secret = null;
    }

    private FileMessageBody(Parcel in) {
        localUrl = in.readString();
        remoteUrl = in.readString();
        secret = in.readString();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getFileName() {
        return new File(localUrl).getName();
    }

    public String getSecret() {
        return secret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localUrl);
        dest.writeString(remoteUrl);
        dest.writeString(secret);
    }

    public static final Parcelable.Creator<FileMessageBody> CREATOR = new Parcelable.Creator<FileMessageBody>() {
        @Override
        public FileMessageBody createFromParcel(Parcel in) {
            return new FileMessageBody(in);
        }

        @Override
        public FileMessageBody[] newArray(int size) {
            return new FileMessageBody[size];
        }
    };
}
