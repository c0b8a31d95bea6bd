/*
 * Describes the calls a grid view needs from its data source: views and items by position, change
 * observers and enabled state. Counts, ids and view types are returned as long.
 */
package com.nx.assist.lua;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface IGridAdapter {

    View getView(int position, View convertView, ViewGroup parent) ;

    Object getItem(int position);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    long getItemViewType(int position) ;

    long getViewTypeCount() ;

    long getItemId(int i) ;

    long getCount();

    boolean isEmpty() ;

    boolean hasStableIds() ;

    boolean areAllItemsEnabled();

    boolean isEnabled(int i);
}
