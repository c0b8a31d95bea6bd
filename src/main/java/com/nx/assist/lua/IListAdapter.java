/*
 * A smaller adapter contract giving views, items, ids and a long count.
 */
package com.nx.assist.lua;

import android.view.View;
import android.view.ViewGroup;

public interface IListAdapter {

    View getView(int position, View convertView, ViewGroup parent);

    Object getItem(int position);

    long getItemId(int i);

    long getCount();

}
