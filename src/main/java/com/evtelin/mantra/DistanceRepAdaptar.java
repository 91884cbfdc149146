/*
 * Shows one row per DistanceGetWrapper with the vehicle number, the duration text and the
 * whole-number distance followed by " kms".
 */
package com.evtelin.mantra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtelin.mantra.model.DistanceGetWrapper;

import java.util.ArrayList;

public class DistanceRepAdaptar extends BaseAdapter{
	
	private Context context = null;
	private ArrayList<DistanceGetWrapper> dataList = null;
	
	public DistanceRepAdaptar(Context context, ArrayList<DistanceGetWrapper> dataList){
		this.context = context;
		// The caller's list is kept as is, and getCount and getView read it on every call.
		this.dataList = dataList;
	}
	
	@Override
	public int getCount() {
	    return dataList.size();
	}

	@Override
	public DistanceGetWrapper getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The row id is simply the position.
		return id;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
        
		// Both paths inflate a new row, so values from a recycled view never carry over.
		if (rowView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate( R.layout.distance_report_listitem, null);
		}
		else{
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate( R.layout.distance_report_listitem, null);
		}

        TextView deviceName	= (TextView) rowView.findViewById(R.id.veh);
        TextView date	= (TextView) rowView.findViewById(R.id.date);
        TextView kilo	= (TextView) rowView.findViewById(R.id.kmsas);
     
        int distance=  dataList.get(position).getDistance();
        
        deviceName.setText(dataList.get(position).getVehicleNo());
        // The duration string is placed in the view with id date, unchanged.
        date.setText(dataList.get(position).getDuration());
        // Appending the text first makes it a String; passing a bare int to setText would be taken
        // as a resource id. For example, 42 shows as "42 kms".
        kilo.setText(distance +" kms");
        // The wrapper is stored on the row so that getTag() can recover it.
        rowView.setTag(dataList.get(position));

        return rowView;
	}
}
