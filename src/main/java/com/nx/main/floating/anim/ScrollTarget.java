package com.nx.main.floating.anim;

import android.content.Context;

/**
 * Usually a View: post and removeCallbacks match View's methods, which run the runner on the UI
 * thread.
 */
public interface ScrollTarget {
    void onScrollFinished();

    void onScrollChanged(int lastX, int lastY, int newX, int newY);

    Context getContext();

    boolean post(Runnable scrollRunner);

    boolean removeCallbacks(Runnable scrollRunner);
}
