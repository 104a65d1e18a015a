/*
 * Fills navigation drawer rows from NavDrawerItem objects, each row showing an icon, a title and a
 * counter. getView inflates item_list_drawable only when no view is recycled, then rebinds all
 * three fields from the item at the given position.
 */
package com.welvotor.ielts.vocabulary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvotor.ielts.vocabulary.R;
import com.welvotor.ielts.vocabulary.model.NavDrawerItem;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;

	public NavDrawerListAdapter(Context context,
			ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		// The list is kept as given with no null check, so getCount and getItem need a non-null
		// list.
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_list_drawable, null);
		}

		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
		// The counter's text comes from the item's getCount value, which must be non-null because
		// equals is called on it below.
		TextView txtCount = (TextView) convertView.findViewById(R.id.counter);

		// getIcon is used as a drawable resource id.
		imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
		txtTitle.setText(navDrawerItems.get(position).getTitle());

		// displaying count; "0" is shown as "..."
		if (navDrawerItems.get(position).getCount().equals("0"))
			txtCount.setText("...");
		else
			txtCount.setText(navDrawerItems.get(position).getCount());

		return convertView;
	}

}
