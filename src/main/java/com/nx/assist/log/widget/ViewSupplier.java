/*
 * A serializable callback that builds a View for a given Context.
 */
package com.nx.assist.log.widget;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface ViewSupplier extends Serializable {

    View inflateView(Context context);

}
