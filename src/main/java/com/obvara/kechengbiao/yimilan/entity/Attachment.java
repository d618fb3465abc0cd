/*
 * Holds one attachment record that can pass between Android components as a Parcelable, be copied,
 * and be sorted by display name. CREATOR calls the private Parcel constructor, which reads fields
 * in exactly the order writeToParcel writes them, so the two methods must always change together.
 * Gson fills id from the JSON key id, and no other field carries an annotation.
 */
package com.obvara.kechengbiao.yimilan.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 实体类
 */
public class Attachment implements Parcelable, Comparable<Attachment> {
    @SerializedName("id")
    long id;
    long sourceId;
    long userid;
    String sourceName;
    String displayName;
    String bucket;
    String key;
    String suffix;
    boolean isImage;
    String url;
    String thumbnailUrl;
    /**
     * Boxed Double so that a missing length can be null; writeToParcel turns a null into 0.0
     * before writing it.
     */
    Double voicelength;
    boolean isResource;//是否要显示删除标志
    String isApproval;
    /**
     * Starts at 0 for an instance made with the no-argument constructor.
     */
    int isAdd = 0;
    boolean isDeleted;

    public Attachment() {
    }

    /**
     * Parcel stores no field names, so each read must match the type and position of the matching
     * write in writeToParcel, or every later value shifts. Booleans come back from ints, where any
     * nonzero value means true. voicelength is never null after this constructor because a
     * primitive double is always read.
     */
    private Attachment(Parcel in) {
        isResource = in.readInt() != 0;
        id = in.readLong();
        sourceId = in.readLong();
        sourceName = in.readString();
        userid = in.readLong();
        displayName = in.readString();
        bucket = in.readString();
        key = in.readString();
        suffix = in.readString();
        isImage = in.readInt() != 0;
        url = in.readString();
        thumbnailUrl = in.readString();
        voicelength = in.readDouble();
        isApproval = in.readString();
        isAdd = in.readInt();
        isDeleted = in.readInt() != 0;
    }

    public boolean isResource() {
        return isResource;
    }

    public void setIsResource(boolean isResource) {
        this.isResource = isResource;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSourceId() {
        return sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public boolean isImage() {
        return isImage;
    }

    public void setIsImage(boolean isImage) {
        this.isImage = isImage;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Double getVoicelength() {
        return voicelength;
    }

    public void setVoicelength(Double voicelength) {
        this.voicelength = voicelength;
    }

    public String getIsApproval() {
        return isApproval;
    }

    public void setIsApproval(String isApproval) {
        this.isApproval = isApproval;
    }

    public int getIsAdd() {
        return isAdd;
    }

    public void setIsAdd(int isAdd) {
        this.isAdd = isAdd;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as 1 or 0 ints and read back the same way, in the same order the Parcel
     * constructor expects.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeInt(isResource ? 1 : 0);
        out.writeLong(id);
        out.writeLong(sourceId);
        out.writeString(sourceName);
        out.writeLong(userid);
        out.writeString(displayName);
        out.writeString(bucket);
        out.writeString(key);
        out.writeString(suffix);
        out.writeInt(isImage() ? 1 : 0);
        out.writeString(url);
        out.writeString(thumbnailUrl);
        // writeDouble takes a primitive, so unboxing a null Double here would throw
        // NullPointerException. The null is replaced first, which also leaves this object's own
        // voicelength at 0.0 after writing.
        if (voicelength == null) {
            voicelength = 0.0;
        }
        out.writeDouble(voicelength);
        out.writeString(isApproval);
        out.writeInt(isAdd);
        out.writeInt(isDeleted() ? 1 : 0);
    }

    /**
     * Overrides Object.clone without calling super.clone, so the class needs no Cloneable. A new
     * instance is filled through the setters and shares the same immutable String and Double
     * references.
     */
    public Attachment clone() {
        Attachment attachment = new Attachment();
        attachment.setBucket(getBucket());
        attachment.setDisplayName(getDisplayName());
        attachment.setId(getId());
        attachment.setIsApproval(getIsApproval());
        attachment.setIsImage(isImage());
        attachment.setIsResource(isResource());
        attachment.setKey(getKey());
        attachment.setSourceId(getSourceId());
        attachment.setSourceName(getSourceName());
        attachment.setSuffix(getSuffix());
        attachment.setIsResource(isResource());
        attachment.setThumbnailUrl(getThumbnailUrl());
        attachment.setUrl(getUrl());
        attachment.setUserid(getUserid());
        attachment.setVoicelength(getVoicelength());
        attachment.setIsAdd(getIsAdd());
        return attachment;
    }

    /**
     * Android finds this public static CREATOR field to rebuild single Attachment objects and
     * arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    /**
     * Orders attachments by displayName with String.compareTo, which compares UTF-16 code units
     * and is case-sensitive. For example, "B.png" sorts before "a.png" because 'B' (66) is less
     * than 'a' (97). Both display names must be non-null, or a NullPointerException is thrown.
     */
    @Override
    public int compareTo(Attachment another) {
        return getDisplayName().compareTo(another.getDisplayName());
    }
}
