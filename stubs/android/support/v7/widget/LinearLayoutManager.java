/*
 * STAND-IN for the support library's android.support.v7.widget.LinearLayoutManager (recyclerview-v7,
 * not served as a jar by the registries here): the vertical list layout of the RecyclerView stand-in.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
