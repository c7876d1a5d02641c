/*
 * Shows mobile data usage on one screen: a total-usage label, a seven-bar weekly chart and a list
 * of per-app traffic records. onCreate creates the preferences helper, onCreateView binds the
 * views and starts DefaultLoadTask for the current date, and onActivityCreated converts today's
 * total to MB, saves it under the current weekday's preference key and charts all seven saved
 * values. Menu items reset selectedDate and start one of four AsyncTasks. Each task builds a
 * filtered record list and adapter in the background, then attaches the adapter on the UI thread.
 * The custom range path first saves the picked start and end dates to preferences.
 */
package com.elneren.calldatatracker.calllog;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.db.chart.Tools;
import com.db.chart.model.BarSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.BarChartView;
import com.db.chart.view.animation.Animation;
import com.elneren.calldatatracker.Activities.NetworkStatActivtiy;
import com.elneren.calldatatracker.MainActivity;
import com.elneren.calldatatracker.R;
import com.elneren.calldatatracker.adapter.AppsTrafficAdapter;
import com.elneren.calldatatracker.calllog.WifiFragment.DateMode;
import com.elneren.calldatatracker.calllog.WifiFragment.NetworkType;
import com.elneren.calldatatracker.classes.PrefsHelper;
import com.elneren.calldatatracker.classes.SnapshotScheduler;
import com.elneren.calldatatracker.classes.Utils;
import com.elneren.calldatatracker.data.TrafficDataSource;
import com.elneren.calldatatracker.model.StatsRecord;
import com.elneren.calldatatracker.widget.PercentProgressbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The view fields are bound in onCreateView and touched by every load task's onPreExecute, so no
 * task may start before onCreateView has bound them.
 */
public class MobileUsageFragment extends Fragment {

	LinearLayout progressLayout;
	LinearLayout emptyLayout;
	PercentProgressbar progressBar;
	/**
	 * The total strings come from TrafficDataSource as text with a unit. dailyTotal and
	 * monthlyTotal are set in onActivityCreated and reused by the menu handler, while weeklyTotal
	 * and rangeTotal are fetched each time their menu path runs.
	 */
	String allMobileData;
	TextView totalUsageText;
	String dailyTotal;
	String weeklyTotal;
	String monthlyTotal;
	String rangeTotal;
	/**
	 * selectedDate is the start date passed to every load task. It is the current date after
	 * onCreateView and the today item, a week or a month ago after the period items, and the start
	 * button's text after a range is confirmed. It also seeds both buttons of the range dialog.
	 */
	String selectedDate;
	/**
	 * Replaced by each load task in doInBackground and attached in onPostExecute. If a task fails
	 * before assigning it, onPostExecute uses whatever adapter an earlier task left, or meets
	 * null, throws inside its try and only prints the trace.
	 */
	AppsTrafficAdapter appUsageAdapter;
	ListView appUsageList;
	/**
	 * Recreated on each click of the matching range dialog button, and each picker opens on
	 * today's date.
	 */
	private DatePickerDialog startDialog;
	private DatePickerDialog endDialog;
	/**
	 * Recreated with the slash-separated year/month/day pattern on each date button click. The
	 * date-set listeners read this field when they fire, so both buttons show picked dates in that
	 * form.
	 */
	private SimpleDateFormat dateFormat;
	private PrefsHelper preferences;
	/**
	 * Stays null until onCreateView binds it. drawChart depends on that, which holds because
	 * onActivityCreated, the only caller, runs after onCreateView.
	 */
	private BarChartView usageChart = null;
	
	
	/**
	 * Each load task fills a new list and builds its adapter over it, so the list on screen is left
	 * as it is until onPostExecute sets the new adapter.
	 */
	ArrayList<StatsRecord> usageItems = new ArrayList<StatsRecord>();

	/**
	 * execute() runs onPreExecute at once on the calling thread, so the progress layout is shown
	 * before this returns, while the record query runs later in the background.
	 */
	private void loadDefaultUsage() {
		new DefaultLoadTask().execute();
	}
	
	private void loadTodayUsage(){
		new TodayLoadTask().execute();
	}
	
	/**
	 * Serves both the 7-day and 30-day items. The span depends only on selectedDate, because the
	 * task never sets usagePeriod.
	 */
	private void loadPeriodUsage(){
		new PeriodLoadTask().execute();
	}

	/**
	 * Only selectedDate reaches this task. The end date has already been saved to preferences by
	 * the confirm handler before this call.
	 */
	private void loadCustomUsage(){
		new CustomRangeLoadTask().execute();
	}
	
	/**
	 * One label per bar, Sunday first, so indexes 0 to 6 follow Calendar.SUNDAY to SATURDAY and
	 * the per-day arrays built in onActivityCreated().
	 */
	private final String[] dayLabels = { "S", "M", "T", "W", "T", "F", "S" };
	private final float[][] defaultChartValues = {{105.0f, 25.0f, 35.0f, 20.0f, 10.0f, 30.0f, 20.0f}};

	/*
	 * Draw the weekly usage bar chart
	 */
	private void drawChart(float[][] chartValues){
		// Only row 0 of chartValues is read, and it is paired with dayLabels, so it needs one
		// value per label, seven in all, in Sunday-first order.
		BarSet barSet = new BarSet(dayLabels,
				chartValues[0]);
		barSet.setColor(Color.parseColor("#ff0d0d"));
		usageChart.addData(barSet);

		// Tools.fromDpToPx turns density-independent sizes into pixels, so bar spacing and corner
		// radius scale with screen density.
		usageChart.setBarSpacing(Tools.fromDpToPx(35));
		usageChart.setRoundCorners(Tools.fromDpToPx(2));
		usageChart.setBarBackgroundColor(Color.parseColor("#253238"));

		// The axis lines and y labels are hidden, so only the weekday letters appear, outside the
		// bar area.
		usageChart.setXAxis(false).setYAxis(false).setXLabels(AxisController.LabelPosition.OUTSIDE).setYLabels(AxisController.LabelPosition.NONE).setLabelsColor(Color.parseColor("#86705c"));

		// The index array passes bars 0 to 6 to the animation in order, Sunday first, with 0.7 as
		// the overlap factor.
		Animation anim = new Animation().setOverlap(0.7f, new
				int[]{0,1,2,3,4,5,6});

		usageChart.show(anim);
	}
	
	/**
	 * Builds the range dialog from custom_date_picker. Both buttons start out showing
	 * selectedDate, so confirming without picking saves selectedDate as both the start and the end
	 * date.
	 */
	public void showDateRangeDialog() {
		final AppCompatDialog dialog = new AppCompatDialog(
				getActivity(), R.style.MyDialogTheme);

		dialog.setContentView(R.layout.custom_date_picker);
		dialog.setTitle("CHOOSE A DATE RANGE");
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.windowAnimations = R.style.PauseDialogAnimation;
		dialog.show();
		// Both buttons are final because the date-set listeners below write the chosen date back
		// into them.
		final Button startButton = (Button) dialog.findViewById(R.id.startbtn);
		final Button endButton = (Button) dialog.findViewById(R.id.endbtn);
		Button confirmButton = (Button) dialog.findViewById(R.id.btnconfirm);
		Button cancelButton = (Button) dialog.findViewById(R.id.btncancel);
		startButton.setText(selectedDate);
		endButton.setText(selectedDate);

		// To show current date in the datepicker
		startButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// The formatter is assigned at click time, so the listener always finds one set,
				// whichever button is pressed first.
				dateFormat = new SimpleDateFormat("yyyy/MM/dd",
						Locale.getDefault());
				Calendar calendar = Calendar.getInstance();
				// The picker opens on today's year, month and day, not on the date the button
				// currently shows.
				startDialog = new DatePickerDialog(getActivity(),
						new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view,
							int year, int monthOfYear,
							int dayOfMonth) {
						// getInstance keeps the current time of day. Only year, zero-based month
						// and day are replaced, and the format drops the time anyway.
						Calendar newDate = Calendar
								.getInstance();
						newDate.set(year, monthOfYear,
								dayOfMonth);
						startButton.setText(dateFormat
								.format(newDate.getTime()));
					}
				}, calendar.get(Calendar.YEAR), calendar
				.get(Calendar.MONTH), calendar
				.get(Calendar.DAY_OF_MONTH));
				startDialog.show();
			}
		});

		endButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				dateFormat = new SimpleDateFormat("yyyy/MM/dd",
						Locale.getDefault());
				Calendar calendar = Calendar.getInstance();
				// Mirrors the start picker, but writes the chosen date into endButton.
				endDialog = new DatePickerDialog(getActivity(),
						new OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view,
									int year, int monthOfYear,
									int dayOfMonth) {
								Calendar newDate = Calendar
										.getInstance();
								newDate.set(year, monthOfYear,
										dayOfMonth);
								endButton.setText(dateFormat.format(newDate.getTime()));
							}
						}, calendar.get(Calendar.YEAR), calendar
						.get(Calendar.MONTH), calendar
						.get(Calendar.DAY_OF_MONTH));
				endDialog.show();
			}
		});

		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The start text becomes selectedDate, the only date handed to
				// CustomRangeLoadTask. It also seeds both buttons the next time the dialog opens.
				selectedDate = startButton.getText().toString();
				String startDate = startButton.getText().toString();
				String endDate = endButton.getText().toString();
				// Both dates are saved before the load starts. A picked date is in the slash
				// pattern; a button left alone keeps whatever form selectedDate has.
				preferences.saveString(
						getActivity(),
						"User_Selected_Mob_End_Date",
						endDate);
				preferences.saveString(
						getActivity(),
						"User_Selected_Mob_Start_Date",
						startDate);
				loadCustomUsage();
				// execute() returns right after onPreExecute, so getRangeUsage runs at once on the
				// UI thread and does not wait for the app list to finish loading.
				rangeTotal = TrafficDataSource.getRangeUsage();
				totalUsageText.setText(rangeTotal);
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog. selectedDate and the saved range keys stay as
				// they were.
				dialog.dismiss();

			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_mobile, container,
				false);

		progressBar = (PercentProgressbar) view.findViewById(R.id.progress);
		// runSnapshot is called each time the view is created, before any load starts.
		SnapshotScheduler.runSnapshot();

		appUsageList = (ListView) view.findViewById(R.id.lstAppsTraffic);

		progressLayout = (LinearLayout) view.findViewById(R.id.layoutProgress);
		emptyLayout = (LinearLayout) view.findViewById(R.id.layoutNothingFound);
		totalUsageText = (TextView) view.findViewById(R.id.txtMobileusage);
		usageChart = (BarChartView) view.findViewById(R.id.chartmobile);
		// Both overlays start hidden, and the default task's onPreExecute shows the progress
		// layout straight away.
		progressLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);

		// selectedDate must be set before loadDefaultUsage, because doInBackground reads it.
		selectedDate = Utils.currentDate();
		// This call comes after the lookups above, because onPreExecute runs inside execute() and
		// changes progressLayout, emptyLayout and appUsageList.
		loadDefaultUsage();

		return view;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
	}

	// Add menu
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The ids in wifi_menu are the ones handled in onOptionsItemSelected.
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.wifi_menu, menu);

	}

	// Handles the selected menu item
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		// Case id for show todays mobile data usage details
		case R.id.menu_today:
			// The load task reads selectedDate in the background, so it is set before the task
			// starts.
			selectedDate = Utils.currentDate();
			Log.e("todays date", selectedDate+"");
			loadTodayUsage();
			// dailyTotal was read once in onActivityCreated and is not refreshed here. The label
			// is also set right after the task starts, not when the task ends.
			totalUsageText.setText(dailyTotal);
			break;

			// Case id for show 7 days mobile data usage details
		case R.id.menu_7day:
			selectedDate = Utils.weekAgoDate();
			Log.e("7th days",  selectedDate+"");
			loadPeriodUsage();
			// Unlike the daily and monthly totals, the weekly total is fetched again each time
			// this item is picked.
			weeklyTotal = TrafficDataSource.getWeeklyUsage();
			totalUsageText.setText(weeklyTotal);
			break;

			// Case id for show 30 days mobile data usage details
		case R.id.menu_30day:
			// Uses the same task as the 7-day item; only selectedDate differs.
			selectedDate = Utils.monthAgoDate();
			Log.e("30th days", selectedDate+"");
			loadPeriodUsage();
			// monthlyTotal comes from onActivityCreated and is not fetched again here.
			totalUsageText.setText(monthlyTotal);
			break;

			// Case id for show date range of mobile data usage details
		case R.id.menu_customday:
			// Nothing loads here; the dialog's confirm handler starts the load.
			showDateRangeDialog();
			break;

			// Case id for Open Settings menu activity
		case R.id.menu_setting:
			Intent intent = new Intent(getActivity(),
					NetworkStatActivtiy.class);
			startActivity(intent);
			break;
		default:
			// Ids not listed fall through to the superclass, which decides the return value.
			return super.onOptionsItemSelected(item);
		}
		// Returning true marks the item as handled here.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// preferences must exist before onActivityCreated() and the range dialog's confirm handler use it; nothing
		// else assigns it.
		preferences = new PrefsHelper();
		// Without this call, onCreateOptionsMenu would not be invoked for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The cast below requires getActivity() to return a MainActivity. totalUsageText must already be
		// bound by onCreateView.
		super.onActivityCreated(savedInstanceState);
		((MainActivity) getActivity()).setActionBarTitle("Mobile Data");

		// The label first shows the overall total, and later menu choices replace it.
		allMobileData = TrafficDataSource.getTotalUsage();
		Log.e("All Mobile data", allMobileData+"");
		totalUsageText.setText(allMobileData);
		
		
		monthlyTotal=TrafficDataSource.getMonthlyUsage();
		dailyTotal=TrafficDataSource.getDailyUsage();
		// Both branches below leave data in MB. If the stripped text is not a number, parseFloat
		// throws NumberFormatException, and nothing in this method catches it.
		Float data=null;
		Log.e("Daily Total wifi data", dailyTotal+"");
		// Totals are brought to MB so every weekday slot uses one scale. For example, "512 KB"
		// becomes "512", then 0.5; "3.2 MB" gives 3.2, "2 GB" 2048 and "512 B" 512 / 1048576.
		if (dailyTotal.contains("KB")) {
			// The regex keeps only digits and dots, so thousands separators vanish as well. For
			// example, "1,024 KB" becomes "1024", and dividing by 1024 gives 1.0 MB.
			String str = dailyTotal.replaceAll("[^\\d.]", "");
			Log.e("str", str+"");
			data = (Float.parseFloat(str)) / 1024;
			Log.e("mobile data in value KB", data+"");
		} else {
			String str = dailyTotal.replaceAll("[^\\d.]", "");
			Log.e("str", str+"");
			data = Float.parseFloat(str);
			if (dailyTotal.contains("GB")) data *= 1024;
			else if (!dailyTotal.contains("MB")) data /= 1024 * 1024;
			Log.e("mobile data value", data+"");
		}
		Calendar cal = Calendar.getInstance();
		// DAY_OF_WEEK runs from Calendar.SUNDAY to SATURDAY, so the matching case chooses the slot
		// that gets today's fresh value. On a Wednesday, data lands in slot 3 under the label W.
		int day = cal.get(Calendar.DAY_OF_WEEK);
		// Store today's usage under its weekday and chart the stored week
		switch (day) {
		// Only this case wraps its work in a try block. A parse failure from a saved value is
		// printed, drawChart is skipped and the chart shows no bars.
		case Calendar.SUNDAY:

			try {
				// Each case first overwrites its own weekday key. A slot therefore keeps the last
				// value saved on that weekday, even one from an earlier week, until the fragment
				// is opened again on that weekday.
				preferences.saveString(getActivity(), "Mob_Sun_traffic_Data",
						String.format(Locale.US, "%f", data));
				String mondaydata = preferences.loadString(getActivity(), "Mob_Mon_traffic_Data",
						"");
				// A weekday that has never been saved loads the default given here. The check
				// turns it into "0", so its bar has zero height instead of failing the parse.
				if(mondaydata.equalsIgnoreCase("")){
					mondaydata=0+"";
				}
				// Values saved by this method are plain decimals such as 0.500000, which the regex
				// leaves unchanged.
				Float CMonday = Float.parseFloat(mondaydata.replaceAll("[^\\d.]", ""));
				
				String tuesdaydata = preferences.loadString(getActivity(),
						"Mob_Tue_traffic_Data", "");
				if(tuesdaydata.equalsIgnoreCase("")){
					tuesdaydata=0+"";
				}
				Float CTuesday = Float.parseFloat(tuesdaydata.replaceAll("[^\\d.]", ""));
				String weddata = preferences.loadString(getActivity(), "Mob_Wed_traffic_Data",
						"");
				if(weddata.equalsIgnoreCase("")){
					weddata=0+"";
				}
				Float CWed = Float.parseFloat(weddata.replaceAll("[^\\d.]", ""));
				
				
				String thrusdaydata = preferences.loadString(getActivity(),
						"Mob_Thurs_traffic_Data", "");
				if(thrusdaydata.equalsIgnoreCase("")){
					thrusdaydata=0+"";
				}
				Float CThursday = Float.parseFloat(thrusdaydata.replaceAll("[^\\d.]", ""));
				
				String fridaydata = preferences.loadString(getActivity(),
						"Mob_Fri_traffic_Data", "");
				if(fridaydata.equalsIgnoreCase("")){
					fridaydata=0+"";
				}
				Float CFriday = Float.parseFloat(fridaydata.replaceAll("[^\\d.]", ""));
				
				String satdaydata = preferences.loadString(getActivity(),
						"Mob_Sat_traffic_Data", "");
				if(satdaydata.equalsIgnoreCase("")){
					satdaydata=0+"";
				}
				Float CSaturday = Float
						.parseFloat(satdaydata.replaceAll("[^\\d.]", ""));
				// Slot 0 takes data directly rather than the saved string, so today's bar keeps
				// full float precision.
				float[][] defaultChartValues = {{data,CMonday,CTuesday,CWed,CThursday,CFriday,CSaturday}};
				drawChart(defaultChartValues);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case Calendar.MONDAY:

			// The value is stored in plain decimal form, so 0.5 is saved as "0.500000", which the
			// other cases parse back the same way.
			preferences.saveString(getActivity(), "Mob_Mon_traffic_Data",
					String.format(Locale.US, "%f", data));
			String mondaydata = preferences.loadString(getActivity(),
					"Mob_Mon_traffic_Data", "");
			if(mondaydata.equalsIgnoreCase("")){
				mondaydata=0+"";
			}
			Float CMonday = Float.parseFloat(mondaydata.replaceAll("[^\\d.]", ""));
			
			String tuesdaydata = preferences.loadString(getActivity(),
					"Mob_Tue_traffic_Data", "");
			if(tuesdaydata.equalsIgnoreCase("")){
				tuesdaydata=0+"";
			}
			Float CTuesday = Float.parseFloat(tuesdaydata.replaceAll("[^\\d.]", ""));
			String weddata = preferences.loadString(getActivity(), "Mob_Wed_traffic_Data",
					"");
			if(weddata.equalsIgnoreCase("")){
				weddata=0+"";
			}
			Float CWed = Float.parseFloat(weddata.replaceAll("[^\\d.]", ""));
			
			
			String thrusdaydata = preferences.loadString(getActivity(),
					"Mob_Thurs_traffic_Data", "");
			if(thrusdaydata.equalsIgnoreCase("")){
				thrusdaydata=0+"";
			}
			Float CThursday = Float.parseFloat(thrusdaydata.replaceAll("[^\\d.]", ""));
			
			String fridaydata = preferences.loadString(getActivity(),
					"Mob_Fri_traffic_Data", "");
			if(fridaydata.equalsIgnoreCase("")){
				fridaydata=0+"";
			}
			Float CFriday = Float.parseFloat(fridaydata.replaceAll("[^\\d.]", ""));
			
			String satdaydata = preferences.loadString(getActivity(),
					"Mob_Sat_traffic_Data", "");
			if(satdaydata.equalsIgnoreCase("")){
				satdaydata=0+"";
			}
			Float CSaturday = Float
					.parseFloat(satdaydata.replaceAll("[^\\d.]", ""));
			
			String sundaydata = preferences.loadString(getActivity(),
					"Mob_Sun_traffic_Data", "");
			if(sundaydata.equalsIgnoreCase("")){
				sundaydata=0+"";
			}
			Float CSunday = Float
					.parseFloat(sundaydata.replaceAll("[^\\d.]", ""));
			
			// Sunday's saved value fills slot 0, and today's data fills slot 1.
			float[][] defaultChartValues2 = {{CSunday,data,CTuesday,CWed,CThursday,CFriday,CSaturday}};
			drawChart(defaultChartValues2);
			break;

		// Saves today's value under the Tuesday key, then reads the other six days as in the cases
		// above.
		case Calendar.TUESDAY: {
			preferences.saveString(getActivity(), "Mob_Tue_traffic_Data",
					String.format(Locale.US, "%f", data));
			String mondaydata2 = preferences.loadString(getActivity(),
					"Mob_Mon_traffic_Data", "");
			if(mondaydata2.equalsIgnoreCase("")){
				mondaydata2=0+"";
			}
			Float CMonday2 = Float.parseFloat(mondaydata2.replaceAll("[^\\d.]", ""));
			String weddata2 = preferences.loadString(getActivity(), "Mob_Wed_traffic_Data",
					"");
			if(weddata2.equalsIgnoreCase("")){
				weddata2=0+"";
			}
			Float CWed2 = Float.parseFloat(weddata2.replaceAll("[^\\d.]", ""));
			
			
			String thrusdaydata2 = preferences.loadString(getActivity(),
					"Mob_Thurs_traffic_Data", "");
			if(thrusdaydata2.equalsIgnoreCase("")){
				thrusdaydata2=0+"";
			}
			Float CThursday2 = Float.parseFloat(thrusdaydata2.replaceAll("[^\\d.]", ""));
			
			String fridaydata2 = preferences.loadString(getActivity(),
					"Mob_Fri_traffic_Data", "");
			if(fridaydata2.equalsIgnoreCase("")){
				fridaydata2=0+"";
			}
			Float CFriday2 = Float.parseFloat(fridaydata2.replaceAll("[^\\d.]", ""));
			
			String satdaydata2 = preferences.loadString(getActivity(),
					"Mob_Sat_traffic_Data", "");
			if(satdaydata2.equalsIgnoreCase("")){
				satdaydata2=0+"";
			}
			Float CSaturday2 = Float
					.parseFloat(satdaydata2.replaceAll("[^\\d.]", ""));
			
			String sundaydata2 = preferences.loadString(getActivity(),
					"Mob_Sun_traffic_Data", "");
			if(sundaydata2.equalsIgnoreCase("")){
				sundaydata2=0+"";
			}
			Float CSunday2 = Float
					.parseFloat(sundaydata2.replaceAll("[^\\d.]", ""));
			
			// Today's data fills slot 2; the other six slots come from preferences.
			float[][] defaultChartValues3 = {{CSunday2,CMonday2,data,CWed2,CThursday2,CFriday2,CSaturday2}};
			drawChart(defaultChartValues3);
			break;

		}
		case Calendar.WEDNESDAY:
			preferences.saveString(getActivity(), "Mob_Wed_traffic_Data",
					String.format(Locale.US, "%f", data));
			String mondaydata3 = preferences.loadString(getActivity(),
					"Mob_Mon_traffic_Data", "");
			if(mondaydata3.equalsIgnoreCase("")){
				mondaydata3=0+"";
			}
			Float CMonday3 = Float.parseFloat(mondaydata3.replaceAll("[^\\d.]", ""));
			String tuesdaydata3 = preferences.loadString(getActivity(),
					"Mob_Tue_traffic_Data", "");
			if(tuesdaydata3.equalsIgnoreCase("")){
				tuesdaydata3=0+"";
			}
			Float CTuesday3 = Float.parseFloat(tuesdaydata3.replaceAll("[^\\d.]", ""));
			
			
			String thrusdaydata3 = preferences.loadString(getActivity(),
					"Mob_Thurs_traffic_Data", "");
			if(thrusdaydata3.equalsIgnoreCase("")){
				thrusdaydata3=0+"";
			}
			Float CThursday3 = Float.parseFloat(thrusdaydata3.replaceAll("[^\\d.]", ""));
			
			String fridaydata3 = preferences.loadString(getActivity(),
					"Mob_Fri_traffic_Data", "");
			if(fridaydata3.equalsIgnoreCase("")){
				fridaydata3=0+"";
			}
			Float CFriday3 = Float.parseFloat(fridaydata3.replaceAll("[^\\d.]", ""));
			
			String satdaydata3 = preferences.loadString(getActivity(),
					"Mob_Sat_traffic_Data", "");
			if(satdaydata3.equalsIgnoreCase("")){
				satdaydata3=0+"";
			}
			Float CSaturday3 = Float
					.parseFloat(satdaydata3.replaceAll("[^\\d.]", ""));
			
			String sundaydata3 = preferences.loadString(getActivity(),
					"Mob_Sun_traffic_Data", "");
			if(sundaydata3.equalsIgnoreCase("")){
				sundaydata3=0+"";
			}
			Float CSunday3 = Float
					.parseFloat(sundaydata3.replaceAll("[^\\d.]", ""));
			
			// Today's data fills slot 3, Wednesday.
			float[][] defaultChartValues4 = {{CSunday3,CMonday3,CTuesday3,data,CThursday3,CFriday3,CSaturday3}};
			drawChart(defaultChartValues4);
			break;

		case Calendar.THURSDAY:

			preferences.saveString(getActivity(), "Mob_Thurs_traffic_Data",
					String.format(Locale.US, "%f", data));
			String mondaydata4 = preferences.loadString(getActivity(),
					"Mob_Mon_traffic_Data", "");
			if(mondaydata4.equalsIgnoreCase("")){
				mondaydata4=0+"";
			}
			Float CMonday4 = Float.parseFloat(mondaydata4.replaceAll("[^\\d.]", ""));
			String tuesdaydata4 = preferences.loadString(getActivity(),
					"Mob_Tue_traffic_Data", "");
			if(tuesdaydata4.equalsIgnoreCase("")){
				tuesdaydata4=0+"";
			}
			Float CTuesday4 = Float.parseFloat(tuesdaydata4.replaceAll("[^\\d.]", ""));
			String weddata4 = preferences.loadString(getActivity(), "Mob_Wed_traffic_Data",
					"");
			if(weddata4.equalsIgnoreCase("")){
				weddata4=0+"";
			}
			Float CWed4 = Float.parseFloat(weddata4.replaceAll("[^\\d.]", ""));
			
			
			String thrusdaydata4 = preferences.loadString(getActivity(),
					"Mob_Thurs_traffic_Data", "");
			if(thrusdaydata4.equalsIgnoreCase("")){
				thrusdaydata4=0+"";
			}
			Float CThursday4 = Float.parseFloat(thrusdaydata4.replaceAll("[^\\d.]", ""));
			
			String fridaydata4 = preferences.loadString(getActivity(),
					"Mob_Fri_traffic_Data", "");
			if(fridaydata4.equalsIgnoreCase("")){
				fridaydata4=0+"";
			}
			Float CFriday4 = Float.parseFloat(fridaydata4.replaceAll("[^\\d.]", ""));
			
			String satdaydata4 = preferences.loadString(getActivity(),
					"Mob_Sat_traffic_Data", "");
			if(satdaydata4.equalsIgnoreCase("")){
				satdaydata4=0+"";
			}
			Float CSaturday4 = Float
					.parseFloat(satdaydata4.replaceAll("[^\\d.]", ""));
			
			String sundaydata4 = preferences.loadString(getActivity(),
					"Mob_Sun_traffic_Data", "");
			if(sundaydata4.equalsIgnoreCase("")){
				sundaydata4=0+"";
			}
			Float CSunday4 = Float
					.parseFloat(sundaydata4.replaceAll("[^\\d.]", ""));
			
			// Today's data fills slot 4, Thursday.
			float[][] defaultChartValues5 = {{CSunday4,CMonday4,CTuesday4,CWed4,data,CFriday4,CSaturday4}};
			drawChart(defaultChartValues5);
			break;

		case Calendar.FRIDAY:

			preferences.saveString(getActivity(), "Mob_Fri_traffic_Data",
					String.format(Locale.US, "%f", data));
			String mondaydata5 = preferences.loadString(getActivity(),
					"Mob_Mon_traffic_Data", "");
			if(mondaydata5.equalsIgnoreCase("")){
				mondaydata5=0+"";
			}
			Float CMonday5 = Float.parseFloat(mondaydata5.replaceAll("[^\\d.]", ""));
			String tuesdaydata5 = preferences.loadString(getActivity(),
					"Mob_Tue_traffic_Data", "");
			if(tuesdaydata5.equalsIgnoreCase("")){
				tuesdaydata5=0+"";
			}
			Float CTuesday5 = Float.parseFloat(tuesdaydata5.replaceAll("[^\\d.]", ""));
			String weddata5 = preferences.loadString(getActivity(), "Mob_Wed_traffic_Data",
					"");
			if(weddata5.equalsIgnoreCase("")){
				weddata5=0+"";
			}
			Float CWed5 = Float.parseFloat(weddata5.replaceAll("[^\\d.]", ""));
			
			
			String thrusdaydata5 = preferences.loadString(getActivity(),
					"Mob_Thurs_traffic_Data", "");
			if(thrusdaydata5.equalsIgnoreCase("")){
				thrusdaydata5=0+"";
			}
			Float CThursday5 = Float.parseFloat(thrusdaydata5.replaceAll("[^\\d.]", ""));
			
			String fridaydata5 = preferences.loadString(getActivity(),
					"Mob_Fri_traffic_Data", "");
			if(fridaydata5.equalsIgnoreCase("")){
				fridaydata5=0+"";
			}
			Float CFriday5= Float.parseFloat(fridaydata5.replaceAll("[^\\d.]", ""));
			
			String satdaydata5 = preferences.loadString(getActivity(),
					"Mob_Sat_traffic_Data", "");
			if(satdaydata5.equalsIgnoreCase("")){
				satdaydata5=0+"";
			}
			Float CSaturday5 = Float
					.parseFloat(satdaydata5.replaceAll("[^\\d.]", ""));
			

			String sundaydata5 = preferences.loadString(getActivity(),
					"Mob_Sun_traffic_Data", "");
			if(sundaydata5.equalsIgnoreCase("")){
				sundaydata5=0+"";
			}
			Float CSunday5 = Float
					.parseFloat(sundaydata5.replaceAll("[^\\d.]", ""));
			
			// Today's data fills slot 5, Friday.
			float[][] defaultChartValues6 = {{CSunday5,CMonday5,CTuesday5,CWed5,CThursday5,data,CSaturday5}};
			drawChart(defaultChartValues6);
			break;

		case Calendar.SATURDAY:

			preferences.saveString(getActivity(), "Mob_Sat_traffic_Data",
					String.format(Locale.US, "%f", data));
			String mondaydata6 = preferences.loadString(getActivity(),
					"Mob_Mon_traffic_Data", "");
			if(mondaydata6.equalsIgnoreCase("")){
				mondaydata6=0+"";
			}
			Float CMonday6 = Float.parseFloat(mondaydata6.replaceAll("[^\\d.]", ""));
			String tuesdaydata6 = preferences.loadString(getActivity(),
					"Mob_Tue_traffic_Data", "");
			if(tuesdaydata6.equalsIgnoreCase("")){
				tuesdaydata6=0+"";
			}
			Float CTuesday6 = Float.parseFloat(tuesdaydata6.replaceAll("[^\\d.]", ""));
			String weddata6 = preferences.loadString(getActivity(), "Mob_Wed_traffic_Data",
					"");
			if(weddata6.equalsIgnoreCase("")){
				weddata6=0+"";
			}
			Float CWed6 = Float.parseFloat(weddata6.replaceAll("[^\\d.]", ""));
			
			
			String thrusdaydata6 = preferences.loadString(getActivity(),
					"Mob_Thurs_traffic_Data", "");
			if(thrusdaydata6.equalsIgnoreCase("")){
				thrusdaydata6=0+"";
			}
			Float CThursday6 = Float.parseFloat(thrusdaydata6.replaceAll("[^\\d.]", ""));
			
			String fridaydata6 = preferences.loadString(getActivity(),
					"Mob_Fri_traffic_Data", "");
			if(fridaydata6.equalsIgnoreCase("")){
				fridaydata6=0+"";
			}
			Float CFriday6 = Float.parseFloat(fridaydata6.replaceAll("[^\\d.]", ""));
			
			String satdaydata6 = preferences.loadString(getActivity(),
					"Mob_Sat_traffic_Data", "");
			if(satdaydata6.equalsIgnoreCase("")){
				satdaydata6=0+"";
			}
			Float CSaturday6 = Float
					.parseFloat(satdaydata6.replaceAll("[^\\d.]", ""));
			
			String sundaydata6 = preferences.loadString(getActivity(),
					"Mob_Sun_traffic_Data", "");
			if(sundaydata6.equalsIgnoreCase("")){
				sundaydata6=0+"";
			}
			Float CSunday6 = Float
					.parseFloat(sundaydata6.replaceAll("[^\\d.]", ""));
			
			// Today's data fills slot 6, the last label.
			float[][] defaultChartValues7 = {{CSunday6,CMonday6,CTuesday6,CWed6,CThursday6,CFriday6,data}};
			drawChart(defaultChartValues7);
			break;
		}

	}

	/*
	 * Show usage of application by todays date
	 */
	
	private class TodayLoadTask
	extends
	AsyncTask<Void, Void, Void> {

/**
 * onPreExecute sets usageType to DATA. usagePeriod is never assigned, so it is still null when
 * passed to TrafficDataSource.
 */
NetworkType usageType;
DateMode usagePeriod;

@Override
protected void onPreExecute() {
	// This is set on the UI thread before doInBackground reads it.
	usageType = NetworkType.DATA;
	// The progress layout shows while the list and empty layout are hidden, so neither old rows
	// nor the empty message stay on screen during the load.
	progressLayout.setVisibility(View.VISIBLE);
	emptyLayout.setVisibility(View.GONE);
	appUsageList.setVisibility(View.GONE);
}

@Override
protected Void doInBackground(Void... params) {	
	// This method runs off the UI thread and touches only data; the views change in onPostExecute.
	// A new list keeps records from an earlier run out of this one.
	usageItems = new ArrayList<StatsRecord>();
	try {
		ArrayList<StatsRecord> array = new ArrayList<StatsRecord>();
		// selectedDate is read on the background thread when the task runs, not when it was
		// started.
		array.addAll(TrafficDataSource.getTodayAppsUsage(usageType,
				selectedDate, usagePeriod));
		// Keeps only records whose id maps to at least one package. getPackagesForUid returns null
		// for a uid with no package.
		for (int j = 0; j < array.size(); j++) {
			// getActivity() is read on each pass. If the fragment is detached it returns null, and
			// the NullPointerException is caught below; usageItems is then left partly filled, and
			// no new adapter is built.
			PackageManager pm = getActivity()
					.getPackageManager();

			String[] packages = pm.getPackagesForUid(array
					.get(j).getId());

			if (packages != null) {
				usageItems
				.add(array.get(j));
			}
		}
		appUsageAdapter = new AppsTrafficAdapter(
				usageItems, usageType);
		appUsageAdapter.notifyDataSetChanged();
	} catch (NullPointerException e) {
		e.printStackTrace();
	} catch (Exception e) {
		e.printStackTrace();
	}
	return null;
}

@Override
protected void onPostExecute(Void result) {
	super.onPostExecute(result);
	progressLayout.setVisibility(View.GONE);
	try {
		// When the adapter has rows the list is shown; with zero rows the empty layout is shown. A
		// null adapter makes getCount throw, the catch prints it, and both views stay hidden.
		if (appUsageAdapter.getCount() > 0) {
			appUsageList.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
		}
		// The adapter is attached in both branches, so an empty result also clears the rows from
		// the previous load.
		appUsageList.setAdapter(appUsageAdapter);
	} catch (Exception e) {
		e.printStackTrace();
	}
}
}

	/*
	 * Show usage of application since a past date (7 or 30 days)
	 */
	private class PeriodLoadTask
	extends
	AsyncTask<Void, Void, Void> {

NetworkType usageType;
DateMode usagePeriod;

@Override
protected void onPreExecute() {
	usageType = NetworkType.DATA;
	progressLayout.setVisibility(View.VISIBLE);
	emptyLayout.setVisibility(View.GONE);
	appUsageList.setVisibility(View.GONE);
}

@Override
protected Void doInBackground(Void... params) {	
	usageItems = new ArrayList<StatsRecord>();
	try {
		ArrayList<StatsRecord> array = new ArrayList<StatsRecord>();
		// Serves both the 7-day and 30-day items; selectedDate, a week or a month ago, is the only
		// input that differs.
		array.addAll(TrafficDataSource.getPeriodAppsUsage(usageType,
				selectedDate, usagePeriod));
		for (int j = 0; j < array.size(); j++) {
			PackageManager pm = getActivity()
					.getPackageManager();

			String[] packages = pm.getPackagesForUid(array
					.get(j).getId());

			// The same package filter as in TodayLoadTask drops records whose uid has no package.
			if (packages != null) {
				usageItems
				.add(array.get(j));
			}
		}
		appUsageAdapter = new AppsTrafficAdapter(
				usageItems, usageType);
		appUsageAdapter.notifyDataSetChanged();
	} catch (NullPointerException e) {
		e.printStackTrace();
	} catch (Exception e) {
		e.printStackTrace();
	}
	return null;
}

@Override
protected void onPostExecute(Void result) {
	super.onPostExecute(result);
	// The progress layout is hidden before the try, so it goes away even when getCount fails.
	progressLayout.setVisibility(View.GONE);
	try {
		if (appUsageAdapter.getCount() > 0) {
			appUsageList.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
		}
		appUsageList.setAdapter(appUsageAdapter);
	} catch (Exception e) {
		e.printStackTrace();
	}
}

	}
	/*
	 * Show mobile usage of application by date
	 */
	private class DefaultLoadTask
	extends
	AsyncTask<Void, Void, Void> {

/**
 * Same flow as TodayLoadTask, using getAppsUsage. It runs once from onCreateView with
 * today's date.
 */
NetworkType usageType;
DateMode usagePeriod;

@Override
protected void onPreExecute() {
	usageType = NetworkType.DATA;
	progressLayout.setVisibility(View.VISIBLE);
	emptyLayout.setVisibility(View.GONE);
	appUsageList.setVisibility(View.GONE);
}

@Override
protected Void doInBackground(Void... params) {
	try {
		// Here the new list is made inside the try, but as in the other tasks it is made before
		// anything is queried.
		usageItems = new ArrayList<StatsRecord>();
		ArrayList<StatsRecord> array = new ArrayList<StatsRecord>();
		// getAppsUsage receives the current date set in onCreateView, since only onCreateView
		// starts this task.
		array.addAll(TrafficDataSource.getAppsUsage(usageType,
				selectedDate, usagePeriod));
		for (int j = 0; j < array.size(); j++) {
			PackageManager pm = getActivity()
					.getPackageManager();

			String[] packages = pm.getPackagesForUid(array.get(j)
					.getId());

			if (packages != null) {
				usageItems
				.add(array.get(j));
			}
		}
		appUsageAdapter = new AppsTrafficAdapter(usageItems, usageType);
		appUsageAdapter.notifyDataSetChanged();
	} catch (NullPointerException e) {
		e.printStackTrace();	
	} catch (Exception e) {
		e.printStackTrace();
	}
	return null;
}


@Override
protected void onPostExecute(Void result) {
	super.onPostExecute(result);			
	try {
		// progressLayout is hidden inside the try but before getCount, so a null adapter still
		// leaves it hidden.
		progressLayout.setVisibility(View.GONE);
		if (appUsageAdapter.getCount() > 0) {
			appUsageList.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
		}
		appUsageList.setAdapter(appUsageAdapter);
	} catch (Exception e) {
		e.printStackTrace();
	}

}
	}
	/*
	 * Show usage of application by custom selected date
	 */
	private class CustomRangeLoadTask
	extends
	AsyncTask<Void, Void, Void> {

NetworkType usageType;
DateMode usagePeriod;

@Override
protected void onPreExecute() {
	usageType = NetworkType.DATA;
	progressLayout.setVisibility(View.VISIBLE);
	emptyLayout.setVisibility(View.GONE);
	appUsageList.setVisibility(View.GONE);
}

@Override
protected Void doInBackground(Void... params) {	
	usageItems = new ArrayList<StatsRecord>();
	try {
		ArrayList<StatsRecord> array = new ArrayList<StatsRecord>();
		// getRangeAppsUsage receives only the start date; the end date is not an argument and
		// exists only in preferences.
		array.addAll(TrafficDataSource.getRangeAppsUsage(usageType,
				selectedDate, usagePeriod));
		for (int j = 0; j < array.size(); j++) {
			PackageManager pm = getActivity()
					.getPackageManager();

			String[] packages = pm.getPackagesForUid(array
					.get(j).getId());

			if (packages != null) {
				usageItems
				.add(array.get(j));
			}
		}
		appUsageAdapter = new AppsTrafficAdapter(
				usageItems, usageType);
		appUsageAdapter.notifyDataSetChanged();
	} catch (NullPointerException e) {
		e.printStackTrace();
	} catch (Exception e) {
		e.printStackTrace();
	}
	return null;
}

@Override
protected void onPostExecute(Void result) {
	super.onPostExecute(result);
	// The progress layout is hidden before the try, so a failed load never leaves it spinning.
	progressLayout.setVisibility(View.GONE);
	try {
		if (appUsageAdapter.getCount() > 0) {
			appUsageList.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
		}
		// Attaching in either case replaces the rows of whatever period was shown before the range
		// was picked.
		appUsageList.setAdapter(appUsageAdapter);
	} catch (Exception e) {
		e.printStackTrace();
	}
}
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
}
