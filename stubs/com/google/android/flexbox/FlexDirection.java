/*
 * STAND-IN for Google's flexbox-layout constant holder com.google.android.flexbox.FlexDirection
 * (flexbox is not served by the registries here); the value the app uses.
 */
package com.google.android.flexbox;

/**
 * Only ROW here; the library also defines column and reversed directions.
 */
public final class FlexDirection {
    /** Children in rows, left to right. */
    public static final int ROW = 0;

    private FlexDirection() {
    }
}
