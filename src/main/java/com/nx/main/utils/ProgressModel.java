/*
 * Progress snapshot with getters only (bytes read so far, total length, done flag) that can travel
 * through a Parcel or, as ProgressSource uses it, as a Message's obj.
 */
package com.nx.main.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 实体类，用于传递进度相关数据
 * 实现 Parcelable接口，用于传递和封装数据
 */
public class ProgressModel implements Parcelable {
    //当前进度
    private long bytesRead;
    //总响应体的大小
    private long contentLength;
    //完成标志
    private boolean done = false;

    public ProgressModel(long bytesRead, long contentLength, boolean done) {
        this.bytesRead = bytesRead;
        this.contentLength = contentLength;
        this.done = done;
    }

    public boolean isDone() {
        return done;
    }

    public long getContentLength() {
        return contentLength;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in the Parcel constructor; done is written as
        // a single byte, 1 or 0.
        dest.writeLong(this.bytesRead);
        dest.writeLong(this.contentLength);
        dest.writeByte(this.done ? (byte) 1 : (byte) 0);
    }

    protected ProgressModel(Parcel in) {
        this.bytesRead = in.readLong();
        this.contentLength = in.readLong();
        // Any nonzero byte reads back as true.
        this.done = in.readByte() != 0;
    }

    /**
     * Parcelable requires this public static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ProgressModel> CREATOR = new ProgressModelCreator();
}
