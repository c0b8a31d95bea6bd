/*
 * Pager adapter over a list of pre-built page layouts with parallel titles. instantiateItem
 * attaches the stored page and destroyItem detaches it, so pages are kept rather than rebuilt.
 * Pages are found by their view tag when adding rows and views, and rows given a group id are
 * tracked so their visibility can be switched together.
 */
package com.nx.baseui;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.xingchenguoji102622048.R;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends PagerAdapter {

	private List<LinearLayout> pages;
	private List<String> titles;
	private List<LinearLayout> groupRows ;

	public TabPagerAdapter(List<LinearLayout> pages, List<String> titles) {
		this.pages = pages;
		this.titles = titles;
		groupRows = new ArrayList<LinearLayout>();
	}

	/**
	 * Returns null only when there are no pages; otherwise n must be a valid index.
	 */
	public View getPageView(int n) {
    	        
        if(pages.size() > 0){
                return pages.get(n);        
        }else{
                return null;
        }
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// An identity check works because instantiateItem returns the page view itself as the key.
		return arg0 == arg1;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pages.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pages.get(position);
		container.addView(view);

		return view;
	}

	/**
	 * pages and titles must stay the same length, since getPageTitle indexes titles by page
	 * position.
	 */
	public void addPage(LinearLayout layout, String title) {
		pages.add(layout);
		titles.add(title);

		this.notifyDataSetChanged();
	}

	/**
	 * Every page whose tag equals tabName gets the view, placed in its row tagged rowTag; each
	 * page needs a non-null tag, and each matching page must contain that row.
	 */
	public void addViewToRow(View view, String tabName, String rowTag) {
	
		for (LinearLayout layout : pages) {
		
			Object name = layout.getTag();

			if (name.equals(tabName)) {
				LinearLayout row = (LinearLayout) layout.findViewWithTag(rowTag);
				row.addView(view);
			}
		}

	}

	/**
	 * groupRows spans every page of this adapter, so rows with a matching id change on any page.
	 */
	public void setRowVisibility(String id, int visible) {
	
		for (LinearLayout layout : this.groupRows) {
		
		        String tag = (String) layout.getTag(R.id.tagGroupId);
		        if (!TextUtils.isEmpty(tag)) {
		                if (tag.compareTo(id) == 0) {
		                        layout.setVisibility(visible);
		                        
		                }
		        }

		}
	}

	/**
	 * Appends a row to each page tagged pageTag, recording it in groupRows when groupId is
	 * non-empty.
	 */
	public void addRowItem(String rowTag, String pageTag, int width, int height,String groupId) {

		for (LinearLayout layout : pages) {
			Object name = layout.getTag();
			if (name.equals(pageTag)) {
				ItemLayoutFactory rowFactory = ItemLayoutFactory.from(layout.getContext());

				// Tab rows are always created with id 1, whatever id was passed for the main
				// page.
				LinearLayout itemLayout = rowFactory.createRow(1, rowTag, width,
						height);
				
				if (!TextUtils.isEmpty(groupId)) {
		                        itemLayout.setTag(R.id.tagGroupId, groupId);
		                        groupRows.add(itemLayout);
		                }
				
				layout.addView(itemLayout);


			}
		}
	}

	/**
	 * Returns the first match in page order, or null.
	 */
	public View findViewByTag(String tag) {

		for (LinearLayout layout : pages) {
			
			View v = layout.findViewWithTag(tag);
			
			if(v != null){
				return v;
			}
		}
		
		return null;
	}

}
