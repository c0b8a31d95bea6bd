/*
 * STAND-IN for the support library's android.support.v7.widget.RecyclerView (recyclerview-v7, not
 * served as a jar by the registries here). Only the members the app calls: Adapter, ViewHolder,
 * LayoutManager, setLayoutManager, setAdapter, getAdapter, notify..., scrollToPosition. It shows its
 * adapter's items in a vertical list: a platform ListView inside, fed by a bridge that creates and
 * binds the adapter's view holders and reuses their views.
 */
package android.support.v7.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

public class RecyclerView extends FrameLayout {

    public abstract static class LayoutManager {
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final DataSetObservable observable = new DataSetObservable();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        /**
         * Refreshes the whole list in this stub, unlike RecyclerView, which inserts just that
         * range.
         */
        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            observable.notifyChanged();
        }
    }

    private final ListView listView;
    private LayoutManager layoutManager;
    private Adapter adapter;
    private Bridge bridge;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        addView(listView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLayoutManager(LayoutManager layout) {
        // Kept but never used; items always form a vertical list, unlike RecyclerView, which lays
        // out through its manager.
        layoutManager = layout;
    }

    public void setAdapter(Adapter adapter) {
        if (bridge != null) {
            this.adapter.observable.unregisterObserver(bridge.observer);
        }
        this.adapter = adapter;
        bridge = adapter == null ? null : new Bridge(adapter);
        if (bridge != null) {
            adapter.observable.registerObserver(bridge.observer);
        }
        listView.setAdapter(bridge);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void scrollToPosition(int position) {
        listView.setSelection(position);
    }

    /** Feeds the inner ListView from the RecyclerView adapter. */
    private class Bridge extends BaseAdapter {
        final Adapter source;
        final Map<View, ViewHolder> holders = new HashMap<>();
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        Bridge(Adapter source) {
            this.source = source;
        }

        @Override
        public int getCount() {
            return source.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = convertView == null ? null : holders.get(convertView);
            if (holder == null) {
                // viewType is always 0 here, unlike RecyclerView, which passes getItemViewType for
                // the position.
                holder = source.onCreateViewHolder(parent, 0);
                holders.put(holder.itemView, holder);
            }
            source.onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }
}
