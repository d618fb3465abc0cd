/*
 * Carries one chat image, its id and its address, between screens as a Parcelable, so a list of
 * them can travel in an Intent or in fragment arguments and be rebuilt on the other side.
 */
package com.obvara.kechengbiao.yimilan.message.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 聊天中的一张图片：picId 是它所在消息的 id，url 是图片地址（网络地址或 file:// 本地地址）。
 * ShowBigImageActivity 按 picId 找到要先显示的那一张。
 */
public class Pic implements Parcelable {
    private String picId;
    private String url;

    public Pic(String picId, String url) {
        this.picId = picId;
        this.url = url;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; change both together or the
     * two values swap.
     */
    private Pic(Parcel in) {
        picId = in.readString();
        url = in.readString();
    }

    public String getPicId() {
        return picId;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picId);
        dest.writeString(url);
    }

    /**
     * Rebuilds instances when they are read back, for example with getParcelable.
     */
    public static final Creator<Pic> CREATOR = new Creator<Pic>() {
        @Override
        public Pic createFromParcel(Parcel in) {
            return new Pic(in);
        }

        @Override
        public Pic[] newArray(int size) {
            return new Pic[size];
        }
    };
}
