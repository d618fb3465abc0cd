/*
 * Title, description, link and image URL for sharing. The class is Parcelable so it can pass
 * between Android components inside a Bundle.
 */
package com.obvara.kechengbiao.yimilan.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享内容 (标题、描述、链接、图片)
 */
public class ShareInfo implements Parcelable {
    private String title;
    private String description;
    private String directUrl;
    private String imageUrl;

    public ShareInfo() {
    }

    /**
     * Reads the four strings in the same order that writeToParcel writes them, so adding a field
     * means changing both methods together.
     */
    private ShareInfo(Parcel in) {
        title = in.readString();
        description = in.readString();
        directUrl = in.readString();
        imageUrl = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDirectUrl() {
        return directUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(description);
        out.writeString(directUrl);
        out.writeString(imageUrl);
    }

    /**
     * Android finds this static field by its name and uses it to rebuild ShareInfo objects and
     * arrays from a Parcel.
     */
    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}
