/*
 * Holds a progress count against a total, plus a finished flag, and can be passed between
 * components as a Parcelable.
 */
package com.nx.assist;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgressModel implements Parcelable {
    private long progress;
    private long total;
    private boolean finished;

    public ProgressModel(long progress, long total, boolean finished) {
        this.finished = false;
        this.progress = progress;
        this.total = total;
        this.finished = finished;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public long getTotal() {
        return this.total;
    }

    public long getProgress() {
        return this.progress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's reads: two longs, then one byte for
        // the flag.
        dest.writeLong(this.progress);
        dest.writeLong(this.total);
        dest.writeByte((byte)(this.finished ? 1 : 0));
    }

    protected ProgressModel(Parcel in) {
        this.finished = false;
        this.progress = in.readLong();
        this.total = in.readLong();
        // Any non-zero byte reads as finished, mirroring the 1 or 0 written above.
        this.finished = in.readByte() != 0;
    }

    public static final Creator<ProgressModel> CREATOR = new ProgressModelCreator();
}
