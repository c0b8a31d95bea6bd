/*
 * Serializable holder for an APK download URL and an image drawable.
 */
package com.nx.main.utils;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class UpdateInfo implements Serializable {
    public String apkUrl;
    public Drawable img;
}
