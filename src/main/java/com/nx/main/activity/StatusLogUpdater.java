/*
 * Runnable that adds one status line to SplashActivity's log list and redraws the whole list as
 * HTML in its log view. Each entry is wrapped in a font tag, red when highlighted and white
 * otherwise, and ends with a line break.
 */
package com.nx.main.activity;

import android.text.Html;

class StatusLogUpdater implements Runnable
{
    final SplashActivity activity;
    final boolean highlight;
    final String message;
    final boolean replaceLast;

    StatusLogUpdater(SplashActivity activity, boolean highlight, String message, boolean replaceLast)
    {
        this.activity = activity;
        this.highlight = highlight;
        this.message = message;
        this.replaceLast = replaceLast;
    }

    @Override
    public void run()
    {
        String message = highlight ? String.format("<font color=\"#d40000\">%s</font><br/>", this.message)
                : String.format("<font color=\"#ffffff\">%s</font><br/>", this.message);
        // With replaceLast the newest entry is replaced instead of kept; on an empty list the
        // message is simply added.
        if (replaceLast && activity.logs.size() > 0) {
            activity.logs.remove(activity.logs.size() - 1);
        }
        activity.logs.add(message);
        message = "";
        for (int i = 0; i < activity.logs.size(); i++) {
            message += activity.logs.get(i);
        }
        activity.logView.setText(Html.fromHtml(message));
    }
}
