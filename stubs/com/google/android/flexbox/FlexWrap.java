/*
 * STAND-IN for Google's flexbox-layout constant holder com.google.android.flexbox.FlexWrap (flexbox
 * is not served by the registries here); the values the layout tells apart.
 */
package com.google.android.flexbox;

/**
 * No WRAP_REVERSE here, unlike the library.
 */
public final class FlexWrap {
    /** One line. */
    public static final int NOWRAP = 0;
    /** A new line when a child no longer fits. */
    public static final int WRAP = 1;

    private FlexWrap() {
    }
}
