package com.nx.assist.log.utils;

import android.content.Context;
import android.view.View;

/**
 * Content of a ResizableFloatyWindow: its view, and the part of it that moves the window (null for
 * none).
 */
public interface ResizableFloaty {

    View inflateView(Context context, ResizableFloatyWindow window);

    View getMoveCursorView(View rootView);

    /** Called when the window closes. */
    void close();

    /**
     * Base class with no drag handle and nothing to do on close; subclasses only need inflateView.
     */
    abstract class AbstractResizableFloaty implements ResizableFloaty {

        @Override
        public View getMoveCursorView(View rootView) {
            return null;
        }

        @Override
        public void close() {
        }
    }
}
