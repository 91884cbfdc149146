/*
 * Collects a vehicle and a date range and opens DistanceReport with them. Typing in the vehicle
 * field filters the device list taken from Fragmentum.listResponsefrg (onTextChanged), and tapping
 * a row stores that row's device id in DeviceId (onItemClick). The two date fields open picker
 * dialogs limited to the past 365 days and hold dates as MMM-dd-yyyy text. The report button
 * checks connectivity and that both dates are filled; produce() then converts them to yyyy-MM-dd,
 * checks their order and starts the activity.
 */
package com.evtelin.mantra;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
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

public class FragmentDistanceReport extends Fragment implements
		TextWatcher, AdapterView.OnItemClickListener {

	Context context;
	ArrayList<String> arrDeviceId;
	/**
	 * Device id of the picked vehicle. Any text change resets it to null, onItemClick sets it, and
	 * produce forces it to "-1" when the field is empty.
	 */
	String DeviceId = null;
	EditText selectveh;
	String partnerid;
	SharedPreferences spf;
	ListView lv;
	EditText editfromdate, edittodate;
	int timecount = 0;
	Button gotodistrep;
	PersistenceManager pm;
	int hoursto = 0;
	int minutesto = 0;
	private int counterror = 0;
	private DeviceListResponseWrapper listResponse;
	List<String> array_name = new ArrayList<String>();
	/**
	 * Last result of isOnline(); true for any connected or connecting network, not only Wi-Fi.
	 */
	boolean m_haveConnectedWifi = false;
	protected String gotodeviceid = null;
	protected String gotodate = null;
	protected String gotototime = null;
	String totaldate;
	private int cint = 0;
	/**
	 * Today's date in the picker form, used to prefill the to-date field.
	 */
	private String fDate;
	String ampmto;

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity().getApplicationContext();
		spf = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		partnerid = spf.getString("partnerPreference", null);
		System.out.println("partner ho = " + partnerid);
		// onTextChanged filters this list; if it is null, each change ends in that method's catch
		// and the list is not updated.
		listResponse = Fragmentum.listResponsefrg;

		Date cDate = new Date();
		// Uses the English pattern of the date pickers, which produce() parses back, so the
		// to-date starts at today in a form it accepts.
		fDate = new SimpleDateFormat("MMM-dd-yyyy", Locale.ENGLISH).format(cDate);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootview = inflater.inflate(R.layout.distance_report, container,
				false);
		editfromdate = (EditText) rootview.findViewById(R.id.fromdate);
		edittodate = (EditText) rootview.findViewById(R.id.todate);
		selectveh = (EditText) rootview.findViewById(R.id.selectvehiclehistry);
		gotodistrep = (Button) rootview.findViewById(R.id.btn_hstry_dsply);
		arrDeviceId = new ArrayList<String>();

		lv = (ListView) rootview.findViewById(R.id.listvehiclenamedist);
		// The list starts visible; onItemClick hides it, and a tap on the vehicle field shows it
		// again.
		lv.setVisibility(View.VISIBLE);

		edittodate.setText(fDate);

		editfromdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					showDatePicker();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		edittodate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					showToDatePicker();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		gotodistrep.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				gotodeviceid = selectveh.getText().toString();
				gotodate = editfromdate.getText().toString();
				gotototime = edittodate.getText().toString();
				// Joins the from and to texts with a dash on three lines for the report header.
				totaldate = gotodate + "\n" + "-\n" + gotototime;
				System.out.println(" sending dddd " + gotodate + " xxxxx "
						+ gotototime);

				if (Online.isOnline(context)) {
					// Each date text must pass Validation.validateUsername; the from-date is
					// checked first, so at most one toast shows per tap.
					if (!Validation.validateUsername(gotodate)) {
						Toast.makeText(context, "Please select From Date",
								Toast.LENGTH_SHORT).show();
					} else if (!Validation.validateUsername(gotototime)) {
						Toast.makeText(context, "Please select To Date",
								Toast.LENGTH_SHORT).show();
					} else {
						// produce reads the goto* fields assigned above, so they must be set
						// before this call.
						produce();
					}

				} else {
					Toast.makeText(context, "Please connect to the Internet",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		lv.setOnItemClickListener(this);

		selectveh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				lv.setVisibility(View.VISIBLE);
				// hide the keyboard only on the first tap
				if (cint == 0) {
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(selectveh.getWindowToken(), 0);
					cint = 1;
				}
			}
		});

		selectveh.addTextChangedListener(this);

		return rootview;
	}

	@SuppressLint("SimpleDateFormat")
	void produce() {
		Date newdatefrom, newdateto;
		// Both variables start as the same current-time Date, so a failed first parse leaves them
		// equal and ends in the "should not be equal" toast.
		newdatefrom = newdateto = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy", Locale.ENGLISH);
		try {
			newdatefrom = sdf.parse(gotodate);
			newdateto = sdf.parse(gotototime);
			System.out.println("sending pppp " + newdatefrom + " dddd "
					+ newdateto);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The same formatter is switched to the server form, so the month name becomes a two-digit
		// month and the year moves to the front.
		sdf.applyPattern("yyyy-MM-dd");

		String from = sdf.format(newdatefrom);
		String to = sdf.format(newdateto);

		// Parsed dates fall at midnight, so picking one day for both ends is equal and rejected;
		// the range must span at least one day.
		if (newdatefrom.before(newdateto)) {

			// no vehicle selected means all vehicles
			if (gotodeviceid.equals("")) {
				DeviceId = "-1";
			}
			// A typed name never picked from the list leaves DeviceId null, because onTextChanged
			// clears it, so the user is asked to refresh.
			if (DeviceId == null || DeviceId.equals("null")) {
				Toast.makeText(context, "Please refresh this page!",
						Toast.LENGTH_LONG).show();
			} else {
				System.out.println(" sending " + from + " xxxxx " + to);
				Intent intent = new Intent(context, DistanceReport.class);
				intent.putExtra("partnerid", partnerid);
				// parseInt needs a numeric id; DistanceReport reads it back with getIntExtra.
				intent.putExtra("deviceEid", Integer.parseInt(DeviceId));
				intent.putExtra("fromdate", from);
				intent.putExtra("todate", to);
				intent.putExtra("totaldate", totaldate);

				startActivity(intent);
			}
		} else if (newdatefrom.after(newdateto)) {
			Toast.makeText(context, "Time selection is not correct",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "Time selection should not be equal",
					Toast.LENGTH_SHORT).show();

		}
	}

	@SuppressLint("NewApi")
	public void showToDatePicker() throws ParseException {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity());
		final View customView = inflater.inflate(R.layout.datepicker_layout,
				null);
		dialogBuilder.setView(customView);
		final DatePicker datePicker = (DatePicker) customView
				.findViewById(R.id.dialog_datepicker);
		final TextView dateTextView = (TextView) customView
				.findViewById(R.id.dialog_dateview);
		final SimpleDateFormat formatter = new SimpleDateFormat("MMM-dd-yyyy",
				Locale.ENGLISH);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -365);
		Log.i("MyApp", "90 days ago: " + cal.getTime());

		Calendar cUTC = Calendar.getInstance();
		// selectable range: the last 365 days up to today
		datePicker.setMinDate(cal.getTimeInMillis());
		datePicker.setMaxDate(cUTC.getTimeInMillis());
		dialogBuilder.setTitle("Select Date");
		Calendar choosenDate = Calendar.getInstance();
		int year = choosenDate.get(Calendar.YEAR);
		int month = choosenDate.get(Calendar.MONTH);
		int day = choosenDate.get(Calendar.DAY_OF_MONTH);
		System.out.println(" Month calender " + day + " moth " + month
				+ " year " + year);
		// If the field text does not parse, year, month and day keep today's values read above.
		try {
			Date choosenDateFromUI = formatter.parse(edittodate.getText()
					.toString());
			choosenDate.setTime(choosenDateFromUI);
			year = choosenDate.get(Calendar.YEAR);
			month = choosenDate.get(Calendar.MONTH);
			day = choosenDate.get(Calendar.DAY_OF_MONTH);
			System.out.println(" Month Calender 1 " + day + " moth " + month
					+ " year " + year);
		} catch (Exception e) {
			e.printStackTrace();

		}
		Calendar dateToDisplay = Calendar.getInstance();
		// month is zero-based, as Calendar.MONTH returns it and DatePicker.init expects it.
		dateToDisplay.set(year, month, day);
		dateTextView.setText(formatter.format(dateToDisplay.getTime()));
		System.out.println("datetextview " + dateTextView.getText().toString());
		dialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dialogBuilder.setPositiveButton("Choose",
				new DialogInterface.OnClickListener() {
					@SuppressLint("SimpleDateFormat")
					public void onClick(DialogInterface dialog, int which) {

						Calendar choosen = Calendar.getInstance();
						// Only the date is set; the time of day stays at the moment of the tap,
						// and produce() drops it when it parses the text again.
						choosen.set(datePicker.getYear(),
								datePicker.getMonth(),
								datePicker.getDayOfMonth());
						edittodate.setText(formatter.format(choosen.getTime()));

						SimpleDateFormat outputFormat = new SimpleDateFormat(
								"yyyy-MM-dd");
						SimpleDateFormat formatter = new SimpleDateFormat(
								"MMM-dd-yyyy");
						String dateInString = formatter.format(choosen.getTime());
						Date date;
						try {
							date = formatter.parse(dateInString);
							System.out.println(date);
							System.out.println(outputFormat.format(date));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				});
		final AlertDialog dialog = dialogBuilder.create();

		// init sets the starting date and the change listener together; the listener mirrors each
		// change into the dialog's text view.
		datePicker.init(year, month, day,
				new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar choosenDate = Calendar.getInstance();
						choosenDate.set(year, monthOfYear, dayOfMonth);
						dateTextView.setText(formatter.format(choosenDate
								.getTime()));
					}
				});
		dialog.show();

	}

	@SuppressLint("NewApi")
	public void showDatePicker() throws ParseException {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity());
		final View customView = inflater.inflate(R.layout.datepicker_layout,
				null);
		dialogBuilder.setView(customView);
		final DatePicker datePicker = (DatePicker) customView
				.findViewById(R.id.dialog_datepicker);
		final TextView dateTextView = (TextView) customView
				.findViewById(R.id.dialog_dateview);
		final SimpleDateFormat formatter = new SimpleDateFormat("MMM-dd-yyyy",
				Locale.ENGLISH);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -365);
		Log.i("MyApp", "90 days ago: " + cal.getTime());

		Calendar cUTC = Calendar.getInstance();
		// selectable range: the last 365 days up to today
		datePicker.setMinDate(cal.getTimeInMillis());
		datePicker.setMaxDate(cUTC.getTimeInMillis());
		dialogBuilder.setTitle("Select Date");
		Calendar choosenDate = Calendar.getInstance();
		int year = choosenDate.get(Calendar.YEAR);
		int month = choosenDate.get(Calendar.MONTH);
		int day = choosenDate.get(Calendar.DAY_OF_MONTH);
		System.out.println(" Month calender " + day + " moth " + month
				+ " year " + year);
		try {
			Date choosenDateFromUI = formatter.parse(editfromdate.getText()
					.toString());
			choosenDate.setTime(choosenDateFromUI);
			year = choosenDate.get(Calendar.YEAR);
			month = choosenDate.get(Calendar.MONTH);
			day = choosenDate.get(Calendar.DAY_OF_MONTH);
			System.out.println(" Month Calender 1 " + day + " moth " + month
					+ " year " + year);
		} catch (Exception e) {
			e.printStackTrace();

		}
		Calendar dateToDisplay = Calendar.getInstance();
		dateToDisplay.set(year, month, day);
		dateTextView.setText(formatter.format(dateToDisplay.getTime()));
		System.out.println("datetextview " + dateTextView.getText().toString());
		dialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dialogBuilder.setPositiveButton("Choose",
				new DialogInterface.OnClickListener() {
					@SuppressLint("SimpleDateFormat")
					public void onClick(DialogInterface dialog, int which) {

						Calendar choosen = Calendar.getInstance();
						choosen.set(datePicker.getYear(),
								datePicker.getMonth(),
								datePicker.getDayOfMonth());
						editfromdate.setText(formatter.format(choosen.getTime()));

						SimpleDateFormat outputFormat = new SimpleDateFormat(
								"yyyy-MM-dd");
						SimpleDateFormat formatter = new SimpleDateFormat(
								"MMM-dd-yyyy");
						String dateInString = formatter.format(choosen.getTime());
						Date date;
						try {
							date = formatter.parse(dateInString);
							System.out.println(date);
							System.out.println(outputFormat.format(date));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				});
		final AlertDialog dialog = dialogBuilder.create();

		datePicker.init(year, month, day,
				new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar choosenDate = Calendar.getInstance();
						choosenDate.set(year, monthOfYear, dayOfMonth);
						dateTextView.setText(formatter.format(choosenDate
								.getTime()));
					}
				});
		dialog.show();

	}

	/**
	 * Returns true when the active network is connected or connecting and stores the result in
	 * m_haveConnectedWifi; with no active network it returns false.
	 */
	public boolean isOnline() {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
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
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Rebuilt on every change; the adapter is replaced rather than updated. Edited text names
		// no picked vehicle until a row is picked again (onItemClick sets the text first).
		DeviceId = null;
		ArrayList<Result> resultList = new ArrayList<Result>();
		// Any exception in this body, such as a null display name, is ignored; DeviceId is already
		// cleared, and the list keeps its earlier adapter.
		try {
			Log.d("Text : ", s + " start = " + start + " before = " + before
					+ " count = " + count);

			// A cleared field shows an empty list.
			if (s.length() == 0) {
				for (Result result : listResponse.getResult()) {
					resultList.remove(result);
				}
				Adapter_LastLocation adapter = new Adapter_LastLocation(context, resultList);
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				for (Result result : listResponse.getResult()) {
					// Case-insensitive substring match on the display name, so typing "ab" matches
					// both "Cab-12" and "AB 7".
					if (result.getDisplayName().toLowerCase().contains(s.toString().toLowerCase())) {
						resultList.add(result);
					}
				}
				Adapter_LastLocation adapter = new Adapter_LastLocation(context, resultList);
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			}

		} catch (Exception e) {

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(selectveh.getWindowToken(), 0);

		// The picked Result is read from the tapped row's tag.
		Result itemClickResult = (Result) view.getTag();
		String arr = "", id2 = "";
		// A row whose result has no last location sets neither the field text nor DeviceId, though
		// the list still closes.
		if (itemClickResult.getLastLocation() != null) {
			arr = itemClickResult.getDisplayName();
			id2 = itemClickResult.getDeviceID();

			selectveh.setText(arr);
			// Must come after setText, because the text change it triggers has just cleared
			// DeviceId.
			DeviceId = id2;
			System.out.println("item = " + arr + " ID  " + id2);
		}
		lv.setVisibility(View.GONE);

		ArrayList<Result> resultList = new ArrayList<Result>();
		System.out.println("LENGTH RRRRRR" + resultList.size());
		// The empty adapter clears the rows, so the list shows nothing until the user types again.
		Adapter_LastLocation adapter = new Adapter_LastLocation(getActivity(), resultList);
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}
}
