/*
 * List adapter that shows stored notifications newest first, binding each item's message and time
 * into a row view. The list passed in is reversed in place and kept in a static field. That means
 * the caller's list changes too, and every instance reads whichever list was passed in last.
 */
package com.evtelin.mantra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtelin.mantra.model.Notification_Model;

import java.util.ArrayList;
import java.util.Collections;

public class NotificationListAdapter extends BaseAdapter {

	private Context context = null;
	public static ArrayList<Notification_Model> dataList = null;

	public NotificationListAdapter(Context context,
			ArrayList<Notification_Model> mod) {
		this.context = context;
		// Reversal works on the caller's own list, so [a, b, c] becomes [c, b, a] and position 0
		// shows what was the last element.
		dataList = mod;

		// newest notifications first
		Collections.reverse(dataList);

	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Notification_Model getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The position doubles as the id, so ids are not stable across data changes.
		return id;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		// A row view handed back by the list is reused and only new rows are inflated. Both text
		// views are set on every call, so a recycled row never keeps its old text.
		if (rowView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			rowView = layoutInflater.inflate(R.layout.notificaion_list_items,
					null);
		}

		final TextView messageText = (TextView) rowView
				.findViewById(R.id.textView1);
		final TextView currenttime = (TextView) rowView
				.findViewById(R.id.textView2);

		messageText.setText(dataList.get(position).getMessage());

		System.out.println("dataList.get(position).getMessage()"
				+ dataList.get(position).getMessage());
		currenttime.setText(dataList.get(position).getCurrenttime());

		return rowView;
	}

}
