/*
 * STAND-IN for Google's flexbox-layout constant holder com.google.android.flexbox.JustifyContent
 * (flexbox is not served by the registries here); the value the app uses.
 */
package com.google.android.flexbox;

/**
 * Only FLEX_START here; the library also has end, center and spacing values.
 */
public final class JustifyContent {
    /** Each line starts at the leading edge. */
    public static final int FLEX_START = 0;

    private JustifyContent() {
    }
}
