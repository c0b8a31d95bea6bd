/*
 * Supplies the content of the floating log window and keeps its list current. inflateView builds
 * the view, creates a private Console, registers itself as that Console's listener, and starts a
 * 100 ms poll on the UI thread. Each poll copies the entries the Console gained into a local list
 * that the adapter reads, so the adapter's data only changes on the UI thread. println may be
 * called from any thread. Clearing goes through the Console, whose callback empties the local list
 * on the UI thread.
 */
package com.nx.assist.log;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xingchenguoji102622048.R;
import com.nx.assist.log.utils.ResizableFloaty;
import com.nx.assist.log.utils.ResizableFloatyWindow;
import com.nx.assist.log.utils.SparseArrayEntries;

import java.util.ArrayList;

public class LogWnd extends ResizableFloaty.AbstractResizableFloaty implements Console.LogListener{

    /**
     * Text color for each android.util.Log priority, VERBOSE through ASSERT; each window works on
     * its own clone.
     */
    static final SparseArray<Integer>
        COLORS = new SparseArrayEntries<Integer>().entry(Log.VERBOSE, 0xdfc0c0c0)
            .entry(Log.DEBUG, 0xdfffffff).entry(Log.INFO, 0xff64dd17).entry(Log.WARN, 0xff2962ff)
                .entry(Log.ERROR, 0xffd50000).entry(Log.ASSERT, 0xffff534e).sparseArray();

    private Toolbar toolbar = null;
    private TextView tvTitle = null;
    private SparseArray<Integer> mColors = COLORS.clone();
    private Handler mUiHandler = null;
    private boolean mShouldStopRefresh = false;
    private static final int REFRESH_INTERVAL = 100; //ms
    private RecyclerView mLogListRecyclerView = null;
    private Context mContext = null;
    /**
     * A UI-thread copy that the adapter reads; only refreshLog adds to it and only onLogClear
     * empties it.
     */
    private ArrayList<Console.LogEntry> mLogEntries = new ArrayList<>();
    private Console mConsole = null;

    @Override
    public View inflateView(Context context, final ResizableFloatyWindow window) {
        mContext = context;
        mConsole = new Console();
        mConsole.setLogListener(this);
        final Context themedContext = new ContextThemeWrapper(context, R.style.AppTheme);
        View view = View.inflate(themedContext, R.layout.floating_log, null);

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                window.close();
            }
        });

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        tvTitle = (TextView) view.findViewById(R.id.title);
        mLogListRecyclerView = (RecyclerView) view.findViewById(R.id.log_list);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        mLogListRecyclerView.setLayoutManager(manager);
        mLogListRecyclerView.setAdapter(new Adapter());
        mUiHandler = new Handler();
        // The poll reposts itself after each run until close sets mShouldStopRefresh. A poll that
        // is already queued still runs one last refreshLog.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLog();
                if (!mShouldStopRefresh) {
                    mUiHandler.postDelayed(this, REFRESH_INTERVAL);
                }
            }
        }, REFRESH_INTERVAL);
        return view;
    }

    private void refreshLog() {
        // Example: with 3 entries held locally and 5 in the Console, indices 3 and 4 are copied, 2
        // items from position 3 are reported as inserted, and the list scrolls to 4.
        int size = mLogEntries.size();
        final ArrayList<Console.LogEntry> entries = mConsole.getAllLogs();
        // The lock is held for the whole copy, so println cannot append while indices are being
        // read.
        synchronized (mConsole.getAllLogs()) {
            int consoleSize = entries.size();
            // Nothing is copied when the Console is empty or not ahead, for example right after
            // clear and before the reset posted by onLogClear runs. If the Console refills to 2
            // lines while 10 remain locally, polls wait until that reset runs and then copy both
            // lines.
            if (consoleSize == 0 || size >= consoleSize) {
                return;
            }
            if (size == 0) {
                mLogEntries.addAll(entries);
            } else {
                for (int i = size; i < consoleSize; ++i) {
                    mLogEntries.add(entries.get(i));
                }
            }
            mLogListRecyclerView.getAdapter().notifyItemRangeInserted(size, consoleSize - size);
            mLogListRecyclerView.scrollToPosition(consoleSize - 1);
        }
    }

    public void clearLog() {
        mConsole.clear();
    }

    public void close() {
        mShouldStopRefresh = true;
    }

    @Override
    public View getMoveCursorView(View rootView) {
        return toolbar;
    }

    public void println(int level, CharSequence charSequence) {
        // Lines written before inflateView has created the Console are dropped.
        if (mConsole != null) {
            mConsole.println(level, charSequence);
        }
    }

    @Override
    public void onNewLog(Console.LogEntry logEntry) {

    }

    @Override
    public void onLogClear() {
        // Console.clear may run on any thread, so the local list is reset on the UI thread, where
        // the adapter reads it.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mLogEntries.clear();
                mLogListRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    public void lockView(boolean lock) {

    }

    /**
     * This and the other view setters below use views created in inflateView, so they must not be
     * called before it.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTitleColor(int color) {
        tvTitle.setTextColor(color);
    }

    public void setBackColor(int color) {
        mLogListRecyclerView.setBackgroundColor(color);
    }

    public void showTitle(boolean show){
        if(!show){
            toolbar.setVisibility(View.GONE);
        }else{
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return mLogEntries.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Console.LogEntry entry = mLogEntries.get(position);
            holder.textView.setText(entry.content);
            holder.textView.setTextColor(mColors.get(entry.level));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated against the parent for its layout params but not attached,
            // because the RecyclerView adds it itself.
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.log_item, parent, false));
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole item view is cast to a TextView, so the root of log_item must be one.
            textView = (TextView) itemView;
        }

    }
}
