/*
 * Keeps log lines in memory for one window. println stamps each line with the next id, appends it
 * under a lock on the list, then tells a weakly held listener. clear empties the list and tells
 * the listener too. Readers take the live list from getAllLogs and lock on it while they read.
 */
package com.nx.assist.log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Console {
    /**
     * One log line. println always uses the four-argument constructor with newLine true.
     */
    public static class LogEntry implements Comparable<LogEntry> {
        public int id;
        public int level;
        public CharSequence content;
        public boolean newLine = false;
        public LogEntry(int id, int level, CharSequence content){
            this.id = id;
            this.level = level;
            this.content = content;
        }
        public LogEntry(int id, int level, CharSequence content, boolean newLine){
            this.id = id;
            this.level = level;
            this.content = content;
            this.newLine = newLine;
        }

        @Override
        public int compareTo(LogEntry logEntry) {
            return 0;
        }
    }

    /**
     * Starts at 0 and clear does not reset it, so ids stay unique across clears.
     */
    private AtomicInteger mIdCounter;
    public interface LogListener {
        void onNewLog(LogEntry entry);
        void onLogClear();
    }

    private final ArrayList<LogEntry> mLogEntries;
    /**
     * Held weakly, so the listener stops being called once nothing else keeps it alive.
     */
    private WeakReference<LogListener> mLogListener;

    public Console() {
        mLogEntries = new ArrayList<>();
        mIdCounter = new AtomicInteger(0);
    }

    public void clear() {
        synchronized (mLogEntries) {
            mLogEntries.clear();
        }
        // The listener is called outside the lock, on whichever thread called clear.
        LogListener listener = mLogListener == null ? null : mLogListener.get();
        if (listener != null) {
            listener.onLogClear();
        }
    }

    public ArrayList<LogEntry> getAllLogs() {
        // This is the live list, not a copy, so callers must synchronize on it while reading.
        return mLogEntries;
    }

    public String println(int level, CharSequence log) {
        // The id is drawn before the lock is taken, so two threads can append in a different order
        // from their ids.
        LogEntry item = new LogEntry(mIdCounter.getAndIncrement(), level, log, true);
        synchronized (mLogEntries) {
            mLogEntries.add(item);
        }
        LogListener listener = mLogListener == null ? null : mLogListener.get();
        if (listener != null) {
            listener.onNewLog(item);
            return null;
        }
        return null;
    }

    public void setLogListener(LogListener logListener) {
        mLogListener = new WeakReference<>(logListener);
    }
}
