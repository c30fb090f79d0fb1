package com.torvelor;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapater for a list of CheckBoxifiedTextViews
 *
 */
public class CheckBoxifiedTextListAdapter extends BaseAdapter {
	//Instance of the adapater context
	private Context mContext;
	//List of all the views to inflate
	private List<CheckBoxifiedText> mItems = new ArrayList<CheckBoxifiedText>();
	
	/**
	 * Constructor takes a context instance
	 * @param context Context for the application
	 */
	public CheckBoxifiedTextListAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * Method to add a new item to the adapter
	 */
	public void addItem(CheckBoxifiedText item) {
		mItems.add(item);
	}
	
	/**
	 * Method to set list items
	 */

	public void setListItems(List<CheckBoxifiedText> list) {
		mItems = list;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return mItems.size();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return mItems.get(position);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}
	
	public void setChecked(boolean b,int position) {
		Log.d("Service Order","Set Checked");
		mItems.get(position).setChecked(b);
	}

	public void selectAll() {
		for (CheckBoxifiedText item : mItems)
			item.setChecked(true);
		notifyDataSetInvalidated();
	}

	public void deselectAll() {
		for (CheckBoxifiedText item : mItems)
			item.setChecked(false);
		notifyDataSetInvalidated();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			return new CheckBoxifiedTextView(mContext,
						mItems.get(position));
		((CheckBoxifiedTextView) convertView)
				.setItem(mItems.get(position));
		return convertView;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

}
