/*
 * Turns a list of Result objects into list rows showing each device's display name, a vehicle icon
 * and its last report time. getView reads a Result's vehicle type and its LastLocation status, and
 * the two together choose one coloured drawable; the time text comes from that same LastLocation.
 * The constructor keeps the list it is given rather than a copy, and getCount, getItem and getView
 * read it on every call, so the rows follow whatever that list holds when the list view asks.
 */
package com.evtelin.mantra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelin.mantra.model.Result;
import com.evtelin.mantra.utills.Constants;

import java.util.ArrayList;

/**
 * Adapter for a ListView in which row N is always built from dataList.get(N).
 */
public class Adapter_LastLocation extends BaseAdapter{
	
	private Context context = null;
	private ArrayList<Result> dataList = null;
	/**
	 * Holds the vehicle type of the row being built. It is overwritten in each getView call before
	 * any branch reads it, so no value carries from one row to the next.
	 */
	private int m_vehicle_type;
	
	/**
	 * The list is stored by reference. Changes made to it later show up the next time the list
	 * view queries this adapter.
	 */
	public Adapter_LastLocation(Context context, ArrayList<Result> dataList){
		this.context = context;
		this.dataList = dataList;
	}
	
	@Override
	public int getCount() {
	    // One row per Result, so an empty list shows no rows.
	    return dataList.size();
	}

	@Override
	public Result getItem(int position) {
		// Returns the stored Result itself, typed so callers need no cast.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The id is the position itself, so position 3 reports id 3 and an id moves with its slot
		// if the list is reordered.
		return id;
	}

	/**
	 * The suppression covers the null-parent inflate calls below.
	 */
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
        
		// Both branches inflate a new row, so a recycled convertView is never written to. Every
		// row therefore starts from the layout's own defaults, and a row that returns early for
		// lack of a location cannot show an icon or time left over from another device.
		if (rowView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			// With a null parent the row comes back unattached, which is the form getView has to
			// return.
			rowView = inflater.inflate( R.layout.listitem_lastlocation, null);
		}
		else{
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate( R.layout.listitem_lastlocation, null);
		}

		/** Finding all the views */
        TextView deviceName	= (TextView) rowView.findViewById(R.id.device_name);
        // Looked up in the freshly inflated row, so these references belong only to this call's
        // view.
        ImageView vehicleImage = (ImageView) rowView.findViewById(R.id.vehicleimage);
        TextView dateTime = (TextView) rowView.findViewById(R.id.dateView);
        
        // The name is set before the location check, so a Result with no LastLocation still shows
        // its name.
        deviceName.setText(dataList.get(position).getDisplayName());
        // Stores the row's Result on the view, so code holding only the row can read it back with
        // getTag().
        rowView.setTag(dataList.get(position));
        
        m_vehicle_type = dataList.get(position).getVehicletype(); 
        // Types 1, 2, 4, 5, 8 and 9 pick the bus4, truck4, byke4, bigman, jcb and ambul drawables.
        // Any other type falls through to the car4 set. Each status picks a colour: IN_MOTION
        // green, IDLING yellow, STOP red, NOTWORKING blue.
        // No location, so no status or time either: the row keeps the layout's image.
        if (dataList.get(position).getLastLocation() == null) return rowView;
        // Worked cases: type 2 with STOP gives red_truck4; type 3 with IN_MOTION matches no listed
        // type and gets green_car4.
        if (m_vehicle_type == 1) {

			// Each inner chain compares the status against four constants. A status matching none
			// of them sets no image, leaving the layout's default in place.
			if (dataList.get(position).getLastLocation().getStatus() == Constants.IN_MOTION) {
				vehicleImage.setImageResource(R.drawable.green_bus4);
			} else if (dataList.get(position).getLastLocation().getStatus() == Constants.IDLING) {
				vehicleImage.setImageResource(R.drawable.yellow_bus4);
			} else if (dataList.get(position).getLastLocation().getStatus() == Constants.STOP) {
				vehicleImage.setImageResource(R.drawable.red_bus4);
			} else if (dataList.get(position).getLastLocation().getStatus() == Constants.NOTWORKING) {
				vehicleImage.setImageResource(R.drawable.blue_bus4);
			}

		} else if (m_vehicle_type == 2) {

			if (dataList.get(position).getLastLocation().getStatus() == Constants.IN_MOTION) {
				vehicleImage.setImageResource(R.drawable.green_truck4);
			} else if (dataList.get(position).getLastLocation().getStatus() == Constants.IDLING) {
				vehicleImage.setImageResource(R.drawable.yellow_truck4);
			} else if (dataList.get(position).getLastLocation().getStatus() == Constants.STOP) {
				vehicleImage.setImageResource(R.drawable.red_truck4);
			} else if (dataList.get(position).getLastLocation().getStatus() == Constants.NOTWORKING) {
				vehicleImage.setImageResource(R.drawable.blue_truck4);
			}
		}
        else if (m_vehicle_type == 4) {
			
			if (dataList.get(position).getLastLocation().getStatus() == Constants.IN_MOTION) {
				vehicleImage.setImageResource(R.drawable.green_byke4);
			} else if (dataList.get(position).getLastLocation().getStatus() == Constants.IDLING) {
				vehicleImage.setImageResource(R.drawable.yellow_byke4);
			} else if (dataList.get(position).getLastLocation().getStatus() == Constants.STOP) {
				vehicleImage.setImageResource(R.drawable.red_byke4);
			} else if (dataList.get(position).getLastLocation().getStatus() == Constants.NOTWORKING) {
				vehicleImage.setImageResource(R.drawable.blue_byke4);
			} 
		}
        else if (m_vehicle_type == 5) {
			
			if (dataList.get(position).getLastLocation().getStatus() == Constants.IN_MOTION) {
				vehicleImage.setImageResource(R.drawable.greenbigman);
			} else if (dataList.get(position).getLastLocation().getStatus() == Constants.IDLING) {
				vehicleImage.setImageResource(R.drawable.yellowbigman);
			} else if (dataList.get(position).getLastLocation().getStatus() == Constants.STOP) {
				vehicleImage.setImageResource(R.drawable.redbigman);
			} else if (dataList.get(position).getLastLocation().getStatus() == Constants.NOTWORKING) {
				vehicleImage.setImageResource(R.drawable.bluebigman);
			} 
		}
        else if (m_vehicle_type == 8) {
			if (dataList.get(position).getLastLocation().getStatus() == Constants.IN_MOTION) {
				vehicleImage.setImageResource(R.drawable.jcb_green);
			} else if (dataList.get(position).getLastLocation().getStatus() == Constants.IDLING) {
				vehicleImage.setImageResource(R.drawable.jcb_yellow);
			} else if (dataList.get(position).getLastLocation().getStatus() == Constants.STOP) {
				vehicleImage.setImageResource(R.drawable.jcb_red);
			} else if (dataList.get(position).getLastLocation().getStatus() == Constants.NOTWORKING) {
				vehicleImage.setImageResource(R.drawable.jcb_blue);
			} 
		}
        else if (m_vehicle_type == 9) {
        	if (dataList.get(position).getLastLocation().getStatus() == Constants.IN_MOTION) {
        		vehicleImage.setImageResource(R.drawable.ambul_green);
        	} else if (dataList.get(position).getLastLocation().getStatus() == Constants.IDLING) {
        		vehicleImage.setImageResource(R.drawable.ambul_yellow);
        	} else if (dataList.get(position).getLastLocation().getStatus() == Constants.STOP) {
        		vehicleImage.setImageResource(R.drawable.ambul_red);
        	} else if (dataList.get(position).getLastLocation().getStatus() == Constants.NOTWORKING) {
        		vehicleImage.setImageResource(R.drawable.ambul_blue);
        	} 
        }
        else {

			// This branch catches every type not tested above, including 0, 3, 6, 7 and negative
			// values.
			if (dataList.get(position).getLastLocation().getStatus() == Constants.IN_MOTION) {
				vehicleImage.setImageResource(R.drawable.green_car4);
			} else if (dataList.get(position).getLastLocation().getStatus() == Constants.IDLING ) {
				vehicleImage.setImageResource(R.drawable.yellow_car4);
			} else if (dataList.get(position).getLastLocation().getStatus() == Constants.STOP) {
				vehicleImage.setImageResource(R.drawable.red_car4);
			} else if (dataList.get(position).getLastLocation().getStatus() == Constants.NOTWORKING) {
				vehicleImage.setImageResource(R.drawable.blue_car4);
			} 
		}
        // The time string is shown as stored, without any formatting here.
        if (null != dataList.get(position).getLastLocation())
        dateTime.setText(dataList.get(position).getLastLocation().getDateTime());
        
        // Returns the newly inflated row, never the convertView passed in.
        return rowView;
	}
}
