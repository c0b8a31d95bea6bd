package com.nx.main.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ProgressModel from a Parcel; newArray must return exactly size slots.
 */
class ProgressModelCreator implements Parcelable.Creator<ProgressModel> {
    @Override
    public ProgressModel createFromParcel(Parcel in) {
        return new ProgressModel(in);
    }

    @Override
    public ProgressModel[] newArray(int size) {
        return new ProgressModel[size];
    }
}
