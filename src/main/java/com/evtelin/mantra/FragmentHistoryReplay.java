/*
 * Collects a vehicle, a date and a from/to time of day, then opens HistoryReplayMap with the
 * vehicle's numeric ID and a "yyyy-MM-dd HH:mm:ss" time window. Typing in the vehicle field
 * filters the vehicle list taken from Fragmentum.listResponsefrg by display name. Picking a row
 * fills the field and records DeviceId, and any later edit clears it again. The history button
 * checks connectivity and each field with Validation.validateUsername, then produce() parses and
 * compares the times before starting the map. Dates are chosen through showDatePicker, which is
 * limited to the last 90 days.
 */
package com.evtelin.mantra;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.evtelin.mantra.model.DeviceListResponseWrapper;
import com.evtelin.mantra.model.Result;
import com.evtelin.mantra.utills.Online;
import com.evtelin.mantra.utills.Validation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragmentHistoryReplay extends Fragment implements TextWatcher, AdapterView.OnItemClickListener{
	/**
	 * The date field holds "MMM-dd-yyyy" text and the time fields hold "H:m:ss" text, which
	 * produce() parses.
	 */
	EditText editfromdate,edittotime,editfromtime;
	EditText selectveh;
	Context context;
	int timecount=0;
	/**
	 * The last from-time picked; both time pickers open at this hour and minute.
	 */
	int hoursto = 0;
	int minutesto = 0;
	private int counterror=0;
	ListView lv;
	List<String> array_name = new ArrayList<String>();
	Button gotohistory;
	/**
	 * Set by isOnline to true for any active network connection, whatever its type.
	 */
	boolean m_haveConnectedWifi = false;
	/**
	 * Snapshots of the four fields, taken on each button press and read by produce().
	 */
	protected String gotodeviceid = null;
	protected String gotodate = null;
	protected String gotofromtime = null;
	protected String gotototime = null;
	String ampmto;
	SharedPreferences spf;
	String partnerid;
	String DeviceId;
	PersistenceManager pm;
	ArrayList<String> arrDeviceId;
	/**
	 * 0 until the vehicle field is first tapped; the keyboard is hidden only on that first tap.
	 */
	int cint=0;
	/**
	 * The full vehicle list, read once at create time; onTextChanged filters it on every edit.
	 */
	private DeviceListResponseWrapper listResponse;
    /**
     * Today's date in "MMM-dd-yyyy", the date field's starting value.
     */
    private String fDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is used for preferences, toasts, system services and the map
		// intent.
		context = getActivity().getApplicationContext();
		spf = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// May be null when no partner was saved; it is passed through unchanged as the "partnerid"
		// extra.
		partnerid=spf.getString("partnerPreference", null);
		System.out.println("partner ho = "+partnerid);
		listResponse = Fragmentum.listResponsefrg;

        Date cDate = new Date ();
        fDate = new SimpleDateFormat ("MMM-dd-yyyy", Locale.ENGLISH).format(cDate);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview=inflater.inflate(R.layout.histry_display, container, false);
		editfromdate=(EditText)rootview.findViewById(R.id.editText1);
		editfromtime=(EditText)rootview.findViewById(R.id.editText2);
		edittotime=(EditText)rootview.findViewById(R.id.editText3);
		selectveh=(EditText)rootview.findViewById(R.id.selectvehicle);
		gotohistory=(Button)rootview.findViewById(R.id.btn_hstry_dsply);
		arrDeviceId = new ArrayList<String>();
		lv = (ListView) rootview.findViewById(R.id.listvehiclename);
		lv.setVisibility(View.VISIBLE);
        // The defaults cover the whole current day. "0:0:00" still parses under "HH:mm:ss",
        // because numeric fields accept single digits.
        editfromdate.setText(fDate);
		editfromtime.setText("0:0:00");
		edittotime.setText("23:59:00");
		editfromdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					showDatePicker();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		editfromtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TimePickerDialog mTimePicker;
				// The from picker stores its hour and minute, so reopening either picker starts
				// there. The text is unpadded, so 9:05 becomes "9:5:00".
				mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
						hoursto = selectedHour;
						minutesto = selectedMinute;
						editfromtime.setText(selectedHour + ":" + selectedMinute+":"+"00");
					}
				}, hoursto, minutesto, true);//Yes 24 hour time
				mTimePicker.setTitle("Select Time");
				mTimePicker.show();
			}
		});
		edittotime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TimePickerDialog mTimePicker;
				// The to picker does not update hoursto or minutesto, so it also opens at the last
				// from-time.
				mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
						edittotime.setText(selectedHour + ":" + selectedMinute+":"+"00");
					}
				}, hoursto, minutesto, true);//Yes 24 hour time
				mTimePicker.setTitle("Select Time");
				mTimePicker.show();
			}
		});
		gotohistory.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				gotodeviceid=selectveh.getText().toString();
				gotodate=editfromdate.getText().toString();
				gotofromtime=editfromtime.getText().toString();	
				gotototime=edittotime.getText().toString();
				// Connectivity is checked first, then the fields in order: vehicle, date, from,
				// to. The first failing check shows its toast and stops.
				if(Online.isOnline(context)){

					if(!Validation.validateUsername(gotodeviceid)){
						Toast.makeText(context, "Please select your vehicle number", Toast.LENGTH_SHORT).show();
						return;
					}
					else if(!Validation.validateUsername(gotodate)){
						Toast.makeText(context, "Please select Date", Toast.LENGTH_SHORT).show();
						return;
					}
					else if(!Validation.validateUsername(gotofromtime)){
						Toast.makeText(context, "Select time from", Toast.LENGTH_SHORT).show();
						return;
					}
					else if(!Validation.validateUsername(gotototime)){
						Toast.makeText(context, "select time to", Toast.LENGTH_SHORT).show();
						return;
					}
					else{
						produce();
					}
				}
				else
				{
					Toast.makeText(context,"Please connect to the Internet",Toast.LENGTH_SHORT).show();
				}

			}

		});
		lv.setOnItemClickListener(this);
		// A tap always shows the list again; it stays empty until the text changes and refills it.
		selectveh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lv.setVisibility(View.VISIBLE);
				if(cint==0){
					InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(selectveh.getWindowToken(), 0);
					cint=1;
				}
			}
		});
		// Each edit of the vehicle field re-runs the filter in onTextChanged and clears DeviceId.
		selectveh.addTextChangedListener(this);
		return rootview;

	}


	@SuppressLint("SimpleDateFormat")
	void produce(){
		// This format parses only the times, so fromDate and toDate fall on the same base day. The
		// check at the before() test therefore compares time of day only; for example, 9:30:00
		// against 8:0:00 gives "Time selection is not correct".
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		Date toDate = new Date();
		Date fromDate = new Date();
		Date newdateto = new Date();
		// If a parse fails, the trace is printed and these construction-time values are used for
		// the rest of the method.
		Date newdatefrom = new Date();
		// The date is in English, as the date picker writes it.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
		try {
			fromDate = dateFormat.parse(gotofromtime);
			toDate = dateFormat.parse(gotototime);
			newdatefrom=sdf.parse(gotodate+" "+gotofromtime);
			newdateto=sdf.parse(gotodate+" "+gotototime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The same formatter is reused with the request pattern. A from-time of "9:5:00" on the
		// chosen date comes out as "yyyy-MM-dd 09:05:00".
		sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
		String from = sdf.format(newdatefrom);
		String to = sdf.format(newdateto);
		if (fromDate.before(toDate)) {
			// DeviceId is set only in onItemClick, and only for a row with a last location; editing
			// the text clears it. The literal text "null" is treated the same as a missing ID.
			if(DeviceId!=null && !DeviceId.equals("null")){
				Intent intent = new Intent(context,HistoryReplayMap.class);
				intent.putExtra("partnerid", partnerid);
				// DeviceId must be a decimal integer string; parseInt throws NumberFormatException
				// otherwise, and nothing here catches it.
				intent.putExtra("deviceEid",Integer.parseInt(DeviceId));
				intent.putExtra("from",from);
				intent.putExtra("to",to);
				startActivity(intent);
			}else{
				Toast.makeText(context, "Please refresh this page!", Toast.LENGTH_LONG).show();
			}
		} else if (fromDate.after(toDate)) {
			Toast.makeText(context, "Time selection is not correct",Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context,"Time selection should not be equal", Toast.LENGTH_SHORT).show();
		}

	}
	@SuppressLint("NewApi")
	public void showDatePicker() throws ParseException {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		final View customView = inflater.inflate(R.layout.datepicker_layout, null);
		dialogBuilder.setView(customView);
		final DatePicker datePicker = (DatePicker) customView.findViewById(R.id.dialog_datepicker);
		final TextView dateTextView = (TextView) customView.findViewById(R.id.dialog_dateview);
		final SimpleDateFormat formatter = new SimpleDateFormat("MMM-dd-yyyy",Locale.ENGLISH);
		final Calendar calendar = Calendar.getInstance();
		// The picker's range runs from exactly 90 days before now up to now.
		calendar.add(Calendar.DAY_OF_YEAR, -90);
		Log.i("MyApp", "90 days ago: "+ calendar.getTime().toString());
		final Calendar calendar1 = Calendar.getInstance();
		datePicker.setMinDate(calendar.getTimeInMillis());
		datePicker.setMaxDate(calendar1.getTimeInMillis());
		dialogBuilder.setTitle("Select Date");
		// Starts at today and is replaced by the field's date when the field parses as
		// "MMM-dd-yyyy"; otherwise today is kept.
		final Calendar choosenDate=Calendar.getInstance();
		int year = choosenDate.get(Calendar.YEAR);
		int month = choosenDate.get(Calendar.MONTH);
		int day = choosenDate.get(Calendar.DAY_OF_MONTH);
		System.out.println(" Month calender "+day+" moth "+month+" year "+year);
		try{
			Date choosenDateFromUI=formatter.parse(editfromdate.getText().toString());
			choosenDate.setTime(choosenDateFromUI);
			year=choosenDate.get(Calendar.YEAR);
			month=choosenDate.get(Calendar.MONTH);
			day=choosenDate.get(Calendar.DAY_OF_MONTH);
			System.out.println(" Month Calender 1 "+day+" moth "+month+" year "+year);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		Calendar dateToDisplay = Calendar.getInstance();
		// Only year, month and day are set; the time of day is left as it is and does not affect
		// the formatted preview.
		dateToDisplay.set(year, month, day);
		dateTextView.setText(formatter.format(dateToDisplay.getTime()));
		System.out.println( "datetextview " + dateTextView.getText().toString());
		dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// "Choose" writes the picker's date back to the date field in English "MMM-dd-yyyy", the
		// form that produce() and this dialog parse.
		dialogBuilder.setPositiveButton("Choose", new DialogInterface.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Calendar choosen = Calendar.getInstance();
				choosen.set(datePicker.getYear(), datePicker.getMonth(),datePicker.getDayOfMonth());
				editfromdate.setText(formatter.format(choosen.getTime()));
				SimpleDateFormat outputFormat=new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat formatter = new SimpleDateFormat("MMM-dd-yyyy");
				String dateInString = formatter.format(choosen.getTime());
				try {
					Date date = formatter.parse(dateInString);
					System.out.println(date);
					System.out.println(outputFormat.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		AlertDialog dialog = dialogBuilder.create();
		// init opens the picker at the field's date and keeps the preview text in step as the user
		// scrolls.
		datePicker.init(year, month, day,new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				Calendar choosenDate =Calendar.getInstance();
				choosenDate.set(year, monthOfYear, dayOfMonth);
				dateTextView.setText(formatter.format(choosenDate.getTime()));
			}
		});
		dialog.show();
	}

	/**
	 * Returns true when the active network is connected or connecting, and keeps the result in
	 * m_haveConnectedWifi.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			m_haveConnectedWifi = true; 
		} else {
			m_haveConnectedWifi = false;
		}
		return m_haveConnectedWifi; 
	}
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}


	@SuppressLint("DefaultLocale")
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Edited text names no picked vehicle until a row is picked again (onItemClick sets the
		// text before DeviceId).
		DeviceId = null;
		// A fresh list is built on each change, so earlier matches never carry over.
		ArrayList<Result> resultList=new ArrayList<Result>();
			try {
				Log.d("Text : ", s + " start = " + start + " before = "+ before + " count = " + count);
				// A cleared field: resultList is still empty here, so the list is emptied rather
				// than re-filtered.
				if (s.length() == 0) {

					for (Result result : listResponse.getResult()) {
						resultList.remove(result);
					}

					Adapter_LastLocation adapter = new Adapter_LastLocation(context, resultList);
					lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					return;
				}

				// Matching is a case-insensitive substring test; for example, "ab" matches "Cab
				// 12".
				for (Result result : listResponse.getResult()) {
					if (result.getDisplayName().toLowerCase().contains(s.toString().toLowerCase())) {
						resultList.add(result);
					}
				}
				Adapter_LastLocation adapter = new Adapter_LastLocation(context, resultList);
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}


	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(selectveh.getWindowToken(), 0);
		// The row view's tag carries the Result shown in that row.
		Result itemClickResult = (Result) view.getTag();
		// A row with no last location changes neither the text nor DeviceId, though the list is
		// still hidden and emptied.
		if(itemClickResult.getLastLocation() != null){
			String arr = itemClickResult.getDisplayName();
			String id2 = itemClickResult.getDeviceID();			
			// setText also re-runs the filter through onTextChanged; the empty adapter set below
			// then replaces that result.
			selectveh.setText(arr);
			DeviceId = id2;
			System.out.println("item = "+ arr + " ID  " +id2);

		}
		// Hiding the list and giving it an empty adapter leaves nothing selectable until the field
		// is tapped and edited again.
		lv.setVisibility(View.GONE);
		ArrayList<Result> resultList = new ArrayList<Result>();
		System.out.println("LENGTH RRRRRR"+ resultList.size());
		Adapter_LastLocation adapter = new Adapter_LastLocation(getActivity(), resultList);
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
}
