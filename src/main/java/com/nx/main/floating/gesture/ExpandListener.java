/*
 * Two-method callback contract for expand and collapse notifications, set on FloatingBubbleView.
 */
package com.nx.main.floating.gesture;

public interface ExpandListener {

	void onExpand();


	void onCollapse();

}
