/*
 * Shows Wi-Fi usage as a list of apps with their traffic for a chosen period, a usage text and a
 * seven-bar chart of daily usage for the week. On view creation the fragment binds its views and
 * starts a background task for the default list. Once the activity is created it reads the total,
 * daily, week and month texts from TrafficDataSource and turns today's text into megabytes. It
 * stores that figure under today's weekday key in preferences and draws the chart from it and the
 * six other stored weekday values. Menu items and the custom range dialog start one of four
 * AsyncTasks, which share the currentDate field, the adapter field and three state layouts; each
 * task hides the list, builds a filtered record list off the main thread, then shows either the
 * list or the empty layout.
 */
package com.elneren.calldatatracker.calllog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.ViewGroup;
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
import com.elneren.calldatatracker.traffic.TrafficDataSource;
import com.elneren.calldatatracker.classes.PrefsHelper;
import com.elneren.calldatatracker.classes.SnapshotScheduler;
import com.elneren.calldatatracker.classes.Utils;
import com.elneren.calldatatracker.model.StatsRecord;
import com.elneren.calldatatracker.widget.PercentProgressbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Lifecycle order matters here: onCreate creates prefs and turns on the options menu, onCreateView
 * binds the views and starts the first task, and onActivityCreated then uses both prefs and
 * usageText, so neither may be used earlier than the callback that sets it.
 */
public class WifiFragment extends Fragment {
    /**
     * listView, progressLayout and emptyLayout are the three states of the app list. Each task's
     * onPreExecute shows only progressLayout, and its onPostExecute shows one of the other two, or
     * neither if the adapter is null.
     */
    ListView      listView;
    LinearLayout progressLayout;
    LinearLayout      emptyLayout;
    /**
     * adapter is written by whichever task's doInBackground last completed its query and read by
     * that task's onPostExecute; it is null until the first task assigns it.
     */
    AppsTrafficAdapter adapter;
    PercentProgressbar progressBar;
    TextView          usageText;
    /**
     * currentDate starts as Utils.currentDate() in onCreateView, is moved back by the 7- and
     * 30-day menu items, is reset by TodayTask on its worker thread, and is passed by every task
     * to TrafficDataSource. The usage texts are read in onActivityCreated, except customUsage,
     * which is read when a custom range is confirmed.
     */
    String currentDate, totalUsage, dailyUsage, weekUsage, monthUsage, customUsage;
    /**
     * Each of the four tasks fills a new list in the background and builds its adapter over it, so
     * the list on screen is left as it is until onPostExecute sets the new adapter.
     */
    ArrayList<StatsRecord> appItems = new ArrayList<StatsRecord>();

    /**
     * dateFormat is replaced on each start or end button click and read later inside onDateSet, so
     * a picker formats with whatever pattern the most recent click set; both clicks set the same
     * yyyy/MM/dd pattern.
     */
    private SimpleDateFormat dateFormat;
    /**
     * startDialog and endDialog hold the most recently created picker of each kind; a new picker
     * is made on every button click.
     */
    private DatePickerDialog startDialog;
    private DatePickerDialog endDialog;
    /**
     * prefs is created in onCreate and used to store each weekday's figure and the custom range
     * texts; it is null before onCreate has run.
     */
    private PrefsHelper      prefs;
    /**
     * usageChart stays null until onCreateView binds it, and drawChart dereferences it, so the
     * chart can only be drawn once the view exists.
     */
    private BarChartView     usageChart = null;

    //Chart Settings
    private final String[]     dayLabels        = new String[]{"S", "M", "T", "W", "T", "F", "S"};
    private final float[][]    defaultChartData = {{105f, 25f, 35f, 20f, 10f, 30f, 20f}};

    /**
     * Each load method creates a fresh task because an AsyncTask instance can be executed only
     * once; execute() runs onPreExecute on the calling main thread before it returns.
     */
    private void loadDefaultUsage() {
        DefaultTask defaultTask = new DefaultTask();
        defaultTask.execute();
    }


    /**
     * Used by the Today menu item; the task itself resets currentDate to today before it queries.
     */
    private void loadTodayUsage() {
        TodayTask todayTask = new TodayTask();
        todayTask.execute();
    }

    /**
     * Shared by the 7- and 30-day menu items: the caller first moves currentDate back, and the
     * task reads that field as its date argument.
     */
    private void loadPeriodUsage() {
        PeriodTask periodTask = new PeriodTask();
        periodTask.execute();
    }

    /**
     * Started when a custom range is confirmed; the task queries with currentDate, while the
     * chosen start and end texts are only written to preferences by the caller.
     */
    private void loadCustomUsage() {
        CustomRangeTask task = new CustomRangeTask();
        task.execute();
    }


    //Show chart
    private void drawChart(float[][] data) {

        // Bars are built from the first row of data, labelled with the day names.
        BarSet barSet = new BarSet(dayLabels,data[0]);
        // drawChart is called once from each onActivityCreated run, with a single row ordered
        // Sunday to Saturday so that each value lines up with its label in dayLabels.
        barSet.setColor(Color.parseColor("#ff0d0d"));


        //Adding bars to the chart
        usageChart.addData(barSet);

        //Styling the chart appearence
        //Bar spacing between bars
        usageChart.setBarSpacing(Tools.fromDpToPx(35f));
        //Bar rounded corners
        usageChart.setRoundCorners(Tools.fromDpToPx(2f));
        //Background Color of all the bars
        usageChart.setBarBackgroundColor(Color.parseColor("#253238"));
        //Axis Label and border
        usageChart
                .setXAxis(false)
                .setYAxis(false)
                .setXLabels(AxisController.LabelPosition.OUTSIDE)
                .setYLabels(AxisController.LabelPosition.NONE)
                .setLabelsColor(Color.parseColor("#86705c"));


        //Start chart animations
        usageChart.show(new Animation().setOverlap(0.7f, new int[]{0, 1, 2, 3, 4, 5, 6}));

    }


    /**
     * Opens a custom dialog whose start and end buttons both begin showing currentDate. Each
     * button opens a DatePickerDialog that writes the picked day into that button's own text, and
     * confirm saves both texts to preferences, starts CustomRangeTask and shows
     * TrafficDataSource's custom usage text.
     */
    public void showDateRangePicker() {

        // The buttons and the dialog are final locals so the anonymous listeners below can capture
        // them.
        final Button startButton;
        final Button endButton;
        final Button confirmButton;
        final Button cancelButton;

        final AppCompatDialog dialog;

        dialog = new AppCompatDialog(getActivity(),R.style.MyDialogTheme);
        dialog.setContentView(R.layout.custom_date_picker);
        dialog.setTitle("CHOOSE A DATE RANGE");
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();

        // findViewById returns null if the custom_date_picker layout lacks one of these ids, and
        // the setText or setOnClickListener calls below would then throw NullPointerException.
        startButton = (Button) dialog.findViewById(R.id.startbtn);
        endButton = (Button) dialog.findViewById(R.id.endbtn);

        confirmButton = (Button) dialog.findViewById(R.id.btnconfirm);
        cancelButton = (Button) dialog.findViewById(R.id.btncancel);

        // Both texts start as the field currentDate, which after a 7- or 30-day menu choice holds
        // that earlier date rather than today; if the user confirms without picking, these
        // unchanged texts are what gets saved.
        startButton.setText(currentDate);
        endButton.setText(currentDate);

        //Setup buttons (events)

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inside this listener currentDate is a local Calendar that hides the String field
                // of the same name; it only seeds the picker with today's year, month and day.
                dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                Calendar currentDate = Calendar.getInstance();
                // The listener fires only when the user accepts a date; cancelling the picker
                // leaves the button text as it was.
                startDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int yy, int mm, int dd) {
                        Calendar chosenDate = Calendar.getInstance();
                        // DatePicker months are zero-based like Calendar's, so mm passes straight
                        // to set; the time of day stays at the current time and does not appear in
                        // the yyyy/MM/dd text. Month index 2 and day 5 come out as MM 03 and dd
                        // 05.
                        chosenDate.set(yy, mm, dd);
                        //Perform action on click
                        startButton.setText(dateFormat.format(chosenDate.getTime()));
                    }
                }, currentDate.get(Calendar.YEAR),
                        currentDate.get(Calendar.MONTH),
                        currentDate.get(Calendar.DAY_OF_MONTH));
                // The picker opens on top of the range dialog, which stays open underneath until
                // confirm or cancel.
                startDialog.show();
            }
        });

        //AlertDialog with calendar
        //Show date range picker - END DATE
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as the start button, except that the picked date is written to
                // endButton.
                dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                Calendar currentDate = Calendar.getInstance();
                endDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int yy, int mm, int dd) {
                        Calendar chosenDate = Calendar.getInstance();
                        chosenDate.set(yy, mm, dd);
                        //Perform action on click
                        endButton.setText(dateFormat.format(chosenDate.getTime()));
                    }
                }, currentDate.get(Calendar.YEAR),
                        currentDate.get(Calendar.MONTH),
                        currentDate.get(Calendar.DAY_OF_MONTH));
                // endDialog is a new picker each click, seeded again with today's date rather than
                // the date already on the button.
                endDialog.show();
            }
        });


        // Handle button clicks of the custom layout
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first, but the captured button references stay valid, so
                // their texts can still be read after it closes.
                dialog.dismiss();
                String selectedStartDate = startButton.getText().toString();
                String selectedEndDate = endButton.getText().toString();

                // The start text goes under User_Selected_Wifistart_Date and the end text under
                // User_Selected_End_Date; CustomRangeTask's own query uses the field currentDate.
                prefs.saveString(getActivity(), "User_Selected_Wifistart_Date",
                        selectedStartDate);
                prefs.saveString(getActivity(), "User_Selected_End_Date",
                        selectedEndDate);

                // loadCustomUsage returns once onPreExecute has shown the progress layout; the
                // list is filled later in onPostExecute.
                loadCustomUsage();

                // Getting values to set to usage text and progress bar
                customUsage = TrafficDataSource.getCustomUsage();
                // getCustomUsage runs on the main thread right after the task is queued, not after
                // it finishes, so this text comes from TrafficDataSource independently of the list
                // the task builds.
                usageText.setText(customUsage);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancel only closes the dialog; no preferences are written and no task starts.
                dialog.dismiss();
            }
        });


    }


    /**
     * Binds the views, hides both state layouts, sets currentDate to today and starts DefaultTask.
     * Binding has to come before loadDefaultUsage because the task's onPreExecute runs immediately
     * and touches listView, progressLayout and emptyLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_wifi, container, false);

        progressBar = (PercentProgressbar) v.findViewById(R.id.progress);
        // Called on each view creation, ahead of the first list request.
        SnapshotScheduler.runSnapshot();
          /* listView, emptyLayout and progressLayout are to show
                     results, nothing found and progress states*/
        listView = (ListView) v.findViewById(R.id.lstAppsTraffic);
        progressLayout = (LinearLayout) v.findViewById(R.id.layoutProgress);
        emptyLayout = (LinearLayout) v.findViewById(R.id.layoutNothingFound);
        usageText = (TextView) v.findViewById(R.id.txtwifiusage);

        // chart3 is the bar chart that onActivityCreated later fills through drawChart.
        usageChart = (BarChartView) v.findViewById(R.id.chart3);

             /* Setting progress and nothing found layout to invisible
             intially */
        progressLayout.setVisibility(View.GONE);
        // With both state layouts hidden, only the list shows until DefaultTask's onPreExecute
        // switches to the progress layout.
        emptyLayout.setVisibility(View.GONE);


        // currentDate must be set before loadDefaultUsage, because DefaultTask passes it to
        // getDefaultList.
        currentDate = Utils.currentDate();
        loadDefaultUsage();

        return v;
    }

    /**
     * onAttach, onPause and onDetach only call the base class; nothing is set up or released in
     * them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    /**
     * The Wi-Fi menu is inflated here because onCreate called setHasOptionsMenu(true); without
     * that call this method is not invoked.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.wifi_menu, menu);
    }


    /**
     * Each handled item returns true to mark the selection consumed; unknown items go to the base
     * class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_today:
                // usageText shows dailyUsage as computed in onActivityCreated, not a value produced by
                // this TodayTask.
                Log.e("todays date", "" + currentDate);
                // TodayTask resets currentDate to today itself, which also clears any earlier 7-
                // or 30-day shift for the tasks that follow.
                loadTodayUsage();
                usageText.setText(dailyUsage);
                return true;
            case R.id.menu_7day:
                // currentDate is overwritten before the task starts so PeriodTask reads the
                // week-ago date; it stays that way until another menu item or TodayTask changes
                // it.
                currentDate = Utils.weekAgoDate();
                Log.e("7th days", "" + currentDate);
                loadPeriodUsage();
                // weekUsage and monthUsage are the texts read once in onActivityCreated; selecting
                // these items does not refresh them.
                usageText.setText(weekUsage);
                return true;
            case R.id.menu_30day:
                // Same as the 7-day path with a month-ago date; both items share PeriodTask and
                // differ only in currentDate and the text shown.
                currentDate = Utils.monthAgoDate();
                Log.e("30th days", "" + currentDate);
                loadPeriodUsage();
                usageText.setText(monthUsage);
                return true;
            case R.id.menu_customday:
                // The custom dialog starts its own task on confirm, so nothing is loaded here.
                showDateRangePicker();
                return true;
            case R.id.menu_setting:
                // Opens NetworkStatActivtiy; this fragment's fields and list are left unchanged.
                startActivity(new Intent(getActivity(), NetworkStatActivtiy.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }


    }


    /**
     * onCreate runs before onCreateView and onActivityCreated, so prefs exists by the time
     * onActivityCreated and the confirm click use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = new PrefsHelper();
        setHasOptionsMenu(true);
    }

    /**
     * Reads four usage texts, shows the total, turns today's text into a number, saves it under
     * today's weekday key and draws the week chart. Each run rewrites only today's key.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast throws ClassCastException if the result of getActivity() is not a MainActivity.
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setActionBarTitle("Wi-Fi Data");

        // usageText is bound in onCreateView. If that has not run, this line throws
        // NullPointerException.
        totalUsage = TrafficDataSource.getTotalUsage();
        usageText.setText(totalUsage);

        // dailyUsage is both shown by the Today menu item and parsed below into the chart value
        // for today.
        dailyUsage = TrafficDataSource.getDailyUsage();
        Log.e("Daily Total wifi data", "" + dailyUsage);

        weekUsage = TrafficDataSource.getWeekUsage();
        Log.e("Seven day wifi data", "" + weekUsage);

        // monthUsage is only displayed, by the 30-day menu item.
        monthUsage = TrafficDataSource.getMonthUsage();

        // currentTrafficData ends up in megabytes for KB, MB, GB and plain-byte texts, and is the
        // value stored for today and drawn in today's bar.
        Float currentTrafficData;

        // The unit is read only from the text: anything containing "KB" is stripped to digits and
        // dots and divided by 1024, so "512 KB" becomes 512 / 1024 = 0.5. Other texts are brought
        // to MB the same way: "1.5 MB" gives 1.5, "2 GB" 2048 and "512 B" 512 / 1048576.
        if (dailyUsage.contains("KB")) {
            // The digits and dots left after stripping must form one number; a text with no digits
            // leaves an empty string, and parseFloat then throws NumberFormatException, which this
            // method does not catch.
            String str = dailyUsage.replaceAll("[^\\d.]", "");
            Log.e("str", "" + str);
            Float strr = Float.parseFloat(str);
            currentTrafficData = strr / (1024);
            Log.e("Wifi data value KB", "" + currentTrafficData);
        } else {
            String str = dailyUsage.replaceAll("[^\\d.]", "");
            Log.e("str", "" + str);
            currentTrafficData = Float.parseFloat(str);
            // GB is checked before MB; 1024 * 1024 is evaluated as the int 1048576 and then
            // widened for the float division, which stays well inside int range.
            if (dailyUsage.contains("GB")) currentTrafficData *= 1024;
            else if (!dailyUsage.contains("MB")) currentTrafficData /= 1024 * 1024;
            Log.e("Wifi data value", "" + currentTrafficData);
        }


        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7); a day's bar index is that value minus
        // one, so Sunday fills index 0 and Saturday index 6, matching dayLabels.
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Every case follows one pattern: store today's value under its weekday key, read the
        // other six keys, put today's value in its own slot and draw. Keys are Sun_, Mon_, Tue_,
        // Wed_, Thurs_, Fri_ and Sat_traffic_Data; Thursday's key is spelled Thurs, so any new
        // read or write must match it.
        switch (day) {
            case Calendar.SUNDAY:
                try {

                    // Values are written with %f in Locale.US so the decimal separator is a dot,
                    // which the [^\\d.] filter keeps; 0.5 is stored as 0.500000 and reads back as
                    // 0.5.
                    prefs.saveString(getActivity(), "Sun_traffic_Data", String.format(Locale.US, "%f", currentTrafficData));

                    String MONTotalWifi = prefs.loadString(getActivity(), "Mon_traffic_Data", "");
                    // A missing key comes back as the default empty string and is replaced by 0,
                    // so a weekday with no stored value is drawn as 0.
                    if (MONTotalWifi.equalsIgnoreCase("")) MONTotalWifi = String.valueOf(0);
                    String monthwifi = MONTotalWifi;
                    // The filter drops every character except digits and dots, a minus sign
                    // included, before parsing.
                    String str = monthwifi.replaceAll("[^\\d.]", "");
                    Float MONTotalWifiValue = Float.parseFloat(str);

                    String TUETotalWifi = prefs.loadString(getActivity(), "Tue_traffic_Data", "");
                    if (TUETotalWifi.equalsIgnoreCase("")) TUETotalWifi = String.valueOf(0);
                    String Tuewifi = TUETotalWifi;
                    String tewifi = Tuewifi.replaceAll("[^\\d.]", "");
                    Float TUETotalWifiValue = Float.parseFloat(tewifi);


                    String WEDTotalWifi = prefs.loadString(getActivity(), "Wed_traffic_Data", "");
                    if (WEDTotalWifi.equalsIgnoreCase("")) WEDTotalWifi = String.valueOf(0);
                    String wedwifi = WEDTotalWifi;
                    String wwifi = wedwifi.replaceAll("[^\\d.]", "");
                    Float WEDTotalWifiValue = Float.parseFloat(wwifi);


                    String THUTotalWifi = prefs.loadString(getActivity(), "Thurs_traffic_Data", "");
                    if (THUTotalWifi.equalsIgnoreCase("")) THUTotalWifi = String.valueOf(0);
                    String thuwifi = THUTotalWifi;
                    String thwifi = thuwifi.replaceAll("[^\\d.]", "");
                    Float THUTotalWifiValue = Float.parseFloat(thwifi);


                    String FRITotalWifi = prefs.loadString(getActivity(), "Fri_traffic_Data", "");
                    if (FRITotalWifi.equalsIgnoreCase("")) FRITotalWifi = String.valueOf(0);
                    String friwifi = FRITotalWifi;
                    String frwifi = friwifi.replaceAll("[^\\d.]", "");
                    Float FRITotalWifiValue = Float.parseFloat(frwifi);


                    String SATTotalWifi = prefs.loadString(getActivity(), "Sat_traffic_Data", "");
                    if (SATTotalWifi.equalsIgnoreCase("")) SATTotalWifi = String.valueOf(0);
                    String satwifi = SATTotalWifi;
                    String swifi = satwifi.replaceAll("[^\\d.]", "");
                    Float SATTotalWifiValue = Float.parseFloat(swifi);

                    // Row order is Sunday to Saturday; today's computed value is used directly for
                    // Sunday instead of being read back from preferences.
                    float[][] finalValue = new float[][]{{currentTrafficData, MONTotalWifiValue, TUETotalWifiValue, WEDTotalWifiValue, THUTotalWifiValue, FRITotalWifiValue, SATTotalWifiValue}};

                    drawChart(finalValue);


                } catch (NumberFormatException i) {
                    i.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            // The Monday to Saturday cases have no try block, so a stored value that fails to
            // parse makes parseFloat throw out of onActivityCreated.
            case Calendar.MONDAY:

                // Only today's key is written on each run, so the other six bars show whatever was
                // saved the last time the fragment ran on those weekdays, which may be from an
                // earlier week.
                prefs.saveString(getActivity(), "Mon_traffic_Data", String.format(Locale.US, "%f", currentTrafficData));

                String MONTotalWifi = prefs.loadString(getActivity(), "Mon_traffic_Data", "");
                if (MONTotalWifi.equalsIgnoreCase("")) MONTotalWifi = String.valueOf(0);
                String monthwifi = MONTotalWifi;
                String str = monthwifi.replaceAll("[^\\d.]", "");
                Float MONTotalWifiValue = Float.parseFloat(str);

                String TUETotalWifi = prefs.loadString(getActivity(), "Tue_traffic_Data", "");
                if (TUETotalWifi.equalsIgnoreCase("")) TUETotalWifi = String.valueOf(0);
                String Tuewifi = TUETotalWifi;
                String tewifi = Tuewifi.replaceAll("[^\\d.]", "");
                Float TUETotalWifiValue = Float.parseFloat(tewifi);


                String WEDTotalWifi = prefs.loadString(getActivity(), "Wed_traffic_Data", "");
                if (WEDTotalWifi.equalsIgnoreCase("")) WEDTotalWifi = String.valueOf(0);
                String wedwifi = WEDTotalWifi;
                String wwifi = wedwifi.replaceAll("[^\\d.]", "");
                Float WEDTotalWifiValue = Float.parseFloat(wwifi);


                String THUTotalWifi = prefs.loadString(getActivity(), "Thurs_traffic_Data", "");
                if (THUTotalWifi.equalsIgnoreCase("")) THUTotalWifi = String.valueOf(0);
                String thuwifi = THUTotalWifi;
                String thwifi = thuwifi.replaceAll("[^\\d.]", "");
                Float THUTotalWifiValue = Float.parseFloat(thwifi);


                String FRITotalWifi = prefs.loadString(getActivity(), "Fri_traffic_Data", "");
                if (FRITotalWifi.equalsIgnoreCase("")) FRITotalWifi = String.valueOf(0);
                String friwifi = FRITotalWifi;
                String frwifi = friwifi.replaceAll("[^\\d.]", "");
                Float FRITotalWifiValue = Float.parseFloat(frwifi);


                String SATTotalWifi = prefs.loadString(getActivity(), "Sat_traffic_Data", "");
                if (SATTotalWifi.equalsIgnoreCase("")) SATTotalWifi = String.valueOf(0);
                String satwifi = SATTotalWifi;
                String swifi = satwifi.replaceAll("[^\\d.]", "");
                Float SATTotalWifiValue = Float.parseFloat(swifi);


                String SUNTotalWifi = prefs.loadString(getActivity(), "Sun_traffic_Data", "");
                if (SUNTotalWifi.equalsIgnoreCase("")) SUNTotalWifi = String.valueOf(0);
                String sunwifi = SUNTotalWifi;
                String swwifi = sunwifi.replaceAll("[^\\d.]", "");
                Float SUNTotalWifiValue = Float.parseFloat(swwifi);

                // Monday's slot is index 1; the other six values come from preferences.
                float[][] finalValue = new float[][]{{SUNTotalWifiValue, currentTrafficData, TUETotalWifiValue, WEDTotalWifiValue, THUTotalWifiValue, FRITotalWifiValue, SATTotalWifiValue}};

                drawChart(finalValue);


                break;

            // Tuesday, with today's value at index 2; locals here carry a 2 suffix because all
            // cases of a switch share one scope in Java, so names from the Monday case cannot be
            // declared again.
            case Calendar.TUESDAY:

                prefs.saveString(getActivity(), "Tue_traffic_Data", String.format(Locale.US, "%f", currentTrafficData));


                String MONTotalWifi2 = prefs.loadString(getActivity(), "Mon_traffic_Data", "");
                if (MONTotalWifi2.equalsIgnoreCase("")) MONTotalWifi2 = String.valueOf(0);
                String monthwifi2 = MONTotalWifi2;
                String str2 = monthwifi2.replaceAll("[^\\d.]", "");
                Float MONTotalWifiValue2 = Float.parseFloat(str2);


                String WEDTotalWifi2 = prefs.loadString(getActivity(), "Wed_traffic_Data", "");
                if (WEDTotalWifi2.equalsIgnoreCase("")) WEDTotalWifi2 = String.valueOf(0);
                String wedwifi2 = WEDTotalWifi2;
                String wwifi2 = wedwifi2.replaceAll("[^\\d.]", "");
                Float WEDTotalWifiValue2 = Float.parseFloat(wwifi2);


                String THUTotalWifi2 = prefs.loadString(getActivity(), "Thurs_traffic_Data", "");
                if (THUTotalWifi2.equalsIgnoreCase("")) THUTotalWifi2 = String.valueOf(0);
                String thuwifi2 = THUTotalWifi2;
                String thwifi2 = thuwifi2.replaceAll("[^\\d.]", "");
                Float THUTotalWifiValue2 = Float.parseFloat(thwifi2);


                String FRITotalWifi2 = prefs.loadString(getActivity(), "Fri_traffic_Data", "");
                if (FRITotalWifi2.equalsIgnoreCase("")) FRITotalWifi2 = String.valueOf(0);
                String friwifi2 = FRITotalWifi2;
                String frwifi2 = friwifi2.replaceAll("[^\\d.]", "");
                Float FRITotalWifiValue2 = Float.parseFloat(frwifi2);


                String SATTotalWifi2 = prefs.loadString(getActivity(), "Sat_traffic_Data", "");
                if (SATTotalWifi2.equalsIgnoreCase("")) SATTotalWifi2 = String.valueOf(0);
                String satwifi2 = SATTotalWifi2;
                String swifi2 = satwifi2.replaceAll("[^\\d.]", "");
                Float SATTotalWifiValue2 = Float.parseFloat(swifi2);


                String SUNTotalWifi2 = prefs.loadString(getActivity(), "Sun_traffic_Data", "");
                if (SUNTotalWifi2.equalsIgnoreCase("")) SUNTotalWifi2 = String.valueOf(0);
                String sunwifi2 = SUNTotalWifi2;
                String swwifi2 = sunwifi2.replaceAll("[^\\d.]", "");
                Float SUNTotalWifiValue2 = Float.parseFloat(swwifi2);

                // Tuesday's value sits at index 2, between Monday and Wednesday, as dayLabels
                // expects.
                float[][] finalValue2 = new float[][]{{SUNTotalWifiValue2, MONTotalWifiValue2, currentTrafficData, WEDTotalWifiValue2, THUTotalWifiValue2, FRITotalWifiValue2, SATTotalWifiValue2}};

                drawChart(finalValue2);


                break;


            // Wednesday, with today's value at index 3 and locals suffixed 3.
            case Calendar.WEDNESDAY:

                prefs.saveString(getActivity(), "Wed_traffic_Data", String.format(Locale.US, "%f", currentTrafficData));


                String MONTotalWifi3 = prefs.loadString(getActivity(), "Mon_traffic_Data", "");
                if (MONTotalWifi3.equalsIgnoreCase("")) MONTotalWifi3 = String.valueOf(0);
                String monthwifi3 = MONTotalWifi3;
                String str3 = monthwifi3.replaceAll("[^\\d.]", "");
                Float MONTotalWifiValue3 = Float.parseFloat(str3);

                String TUETotalWifi3 = prefs.loadString(getActivity(), "Tue_traffic_Data", "");
                if (TUETotalWifi3.equalsIgnoreCase("")) TUETotalWifi3 = String.valueOf(0);
                String Tuewifi3 = TUETotalWifi3;
                String tewifi3 = Tuewifi3.replaceAll("[^\\d.]", "");
                Float TUETotalWifiValue3 = Float.parseFloat(tewifi3);


                String THUTotalWifi3 = prefs.loadString(getActivity(), "Thurs_traffic_Data", "");
                if (THUTotalWifi3.equalsIgnoreCase("")) THUTotalWifi3 = String.valueOf(0);
                String thuwifi3 = THUTotalWifi3;
                String thwifi3 = thuwifi3.replaceAll("[^\\d.]", "");
                Float THUTotalWifiValue3 = Float.parseFloat(thwifi3);


                String FRITotalWifi3 = prefs.loadString(getActivity(), "Fri_traffic_Data", "");
                if (FRITotalWifi3.equalsIgnoreCase("")) FRITotalWifi3 = String.valueOf(0);
                String friwifi3 = FRITotalWifi3;
                String frwifi3 = friwifi3.replaceAll("[^\\d.]", "");
                Float FRITotalWifiValue3 = Float.parseFloat(frwifi3);


                String SATTotalWifi3 = prefs.loadString(getActivity(), "Sat_traffic_Data", "");
                if (SATTotalWifi3.equalsIgnoreCase("")) SATTotalWifi3 = String.valueOf(0);
                String satwifi3 = SATTotalWifi3;
                String swifi3 = satwifi3.replaceAll("[^\\d.]", "");
                Float SATTotalWifiValue3 = Float.parseFloat(swifi3);


                String SUNTotalWifi3 = prefs.loadString(getActivity(), "Sun_traffic_Data", "");
                if (SUNTotalWifi3.equalsIgnoreCase("")) SUNTotalWifi3 = String.valueOf(0);
                String sunwifi3 = SUNTotalWifi3;
                String swwifi3 = sunwifi3.replaceAll("[^\\d.]", "");
                Float SUNTotalWifiValue3 = Float.parseFloat(swwifi3);

                float[][] finalValue3 = new float[][]{{SUNTotalWifiValue3, MONTotalWifiValue3, TUETotalWifiValue3, currentTrafficData, THUTotalWifiValue3, FRITotalWifiValue3, SATTotalWifiValue3}};

                drawChart(finalValue3);


                break;

            // Thursday, with today's value at index 4, locals suffixed 4, and the key spelled
            // Thurs_traffic_Data.
            case Calendar.THURSDAY:

                prefs.saveString(getActivity(), "Thurs_traffic_Data", String.format(Locale.US, "%f", currentTrafficData));


                String MONTotalWifi4 = prefs.loadString(getActivity(), "Mon_traffic_Data", "");
                if (MONTotalWifi4.equalsIgnoreCase("")) MONTotalWifi4 = String.valueOf(0);
                String monthwifi4 = MONTotalWifi4;
                String str4 = monthwifi4.replaceAll("[^\\d.]", "");
                Float MONTotalWifiValue4 = Float.parseFloat(str4);

                String TUETotalWifi4 = prefs.loadString(getActivity(), "Tue_traffic_Data", "");
                if (TUETotalWifi4.equalsIgnoreCase("")) TUETotalWifi4 = String.valueOf(0);
                String Tuewifi4 = TUETotalWifi4;
                String tewifi4 = Tuewifi4.replaceAll("[^\\d.]", "");
                Float TUETotalWifiValue4 = Float.parseFloat(tewifi4);


                String WEDTotalWifi4 = prefs.loadString(getActivity(), "Wed_traffic_Data", "");
                if (WEDTotalWifi4.equalsIgnoreCase("")) WEDTotalWifi4 = String.valueOf(0);
                String wedwifi4 = WEDTotalWifi4;
                String wwifi4 = wedwifi4.replaceAll("[^\\d.]", "");
                Float WEDTotalWifiValue4 = Float.parseFloat(wwifi4);


                String THUTotalWifi4 = prefs.loadString(getActivity(), "Thurs_traffic_Data", "");
                if (THUTotalWifi4.equalsIgnoreCase("")) THUTotalWifi4 = String.valueOf(0);
                String thuwifi4 = THUTotalWifi4;
                String thwifi4 = thuwifi4.replaceAll("[^\\d.]", "");
                Float THUTotalWifiValue4 = Float.parseFloat(thwifi4);


                String FRITotalWifi4 = prefs.loadString(getActivity(), "Fri_traffic_Data", "");
                if (FRITotalWifi4.equalsIgnoreCase("")) FRITotalWifi4 = String.valueOf(0);
                String friwifi4 = FRITotalWifi4;
                String frwifi4 = friwifi4.replaceAll("[^\\d.]", "");
                Float FRITotalWifiValue4 = Float.parseFloat(frwifi4);


                String SATTotalWifi4 = prefs.loadString(getActivity(), "Sat_traffic_Data", "");
                if (SATTotalWifi4.equalsIgnoreCase("")) SATTotalWifi4 = String.valueOf(0);
                String satwifi4 = SATTotalWifi4;
                String swifi4 = satwifi4.replaceAll("[^\\d.]", "");
                Float SATTotalWifiValue4 = Float.parseFloat(swifi4);


                String SUNTotalWifi4 = prefs.loadString(getActivity(), "Sun_traffic_Data", "");
                if (SUNTotalWifi4.equalsIgnoreCase("")) SUNTotalWifi4 = String.valueOf(0);
                String sunwifi4 = SUNTotalWifi4;
                String swwifi4 = sunwifi4.replaceAll("[^\\d.]", "");
                Float SUNTotalWifiValue4 = Float.parseFloat(swwifi4);

                float[][] finalValue4 = new float[][]{{SUNTotalWifiValue4, MONTotalWifiValue4, TUETotalWifiValue4, WEDTotalWifiValue4, currentTrafficData, FRITotalWifiValue4, SATTotalWifiValue4}};

                drawChart(finalValue4);


                break;

            // Friday, with today's value at index 5 and locals suffixed 5.
            case Calendar.FRIDAY:

                prefs.saveString(getActivity(), "Fri_traffic_Data", String.format(Locale.US, "%f", currentTrafficData));


                String MONTotalWifi5 = prefs.loadString(getActivity(), "Mon_traffic_Data", "");
                if (MONTotalWifi5.equalsIgnoreCase("")) MONTotalWifi5 = String.valueOf(0);
                String monthwifi5 = MONTotalWifi5;
                String str5 = monthwifi5.replaceAll("[^\\d.]", "");
                Float MONTotalWifiValue5 = Float.parseFloat(str5);

                String TUETotalWifi5 = prefs.loadString(getActivity(), "Tue_traffic_Data", "");
                if (TUETotalWifi5.equalsIgnoreCase("")) TUETotalWifi5 = String.valueOf(0);
                String Tuewifi5 = TUETotalWifi5;
                String tewifi5 = Tuewifi5.replaceAll("[^\\d.]", "");
                Float TUETotalWifiValue5 = Float.parseFloat(tewifi5);


                String WEDTotalWifi5 = prefs.loadString(getActivity(), "Wed_traffic_Data", "");
                if (WEDTotalWifi5.equalsIgnoreCase("")) WEDTotalWifi5 = String.valueOf(0);
                String wedwifi5 = WEDTotalWifi5;
                String wwifi5 = wedwifi5.replaceAll("[^\\d.]", "");
                Float WEDTotalWifiValue5 = Float.parseFloat(wwifi5);


                String THUTotalWifi5 = prefs.loadString(getActivity(), "Thurs_traffic_Data", "");
                if (THUTotalWifi5.equalsIgnoreCase("")) THUTotalWifi5 = String.valueOf(0);
                String thuwifi5 = THUTotalWifi5;
                String thwifi5 = thuwifi5.replaceAll("[^\\d.]", "");
                Float THUTotalWifiValue5 = Float.parseFloat(thwifi5);


                String FRITotalWifi5 = prefs.loadString(getActivity(), "Fri_traffic_Data", "");
                if (FRITotalWifi5.equalsIgnoreCase("")) FRITotalWifi5 = String.valueOf(0);
                String friwifi5 = FRITotalWifi5;
                String frwifi5 = friwifi5.replaceAll("[^\\d.]", "");
                Float FRITotalWifiValue5 = Float.parseFloat(frwifi5);


                String SATTotalWifi5 = prefs.loadString(getActivity(), "Sat_traffic_Data", "");
                if (SATTotalWifi5.equalsIgnoreCase("")) SATTotalWifi5 = String.valueOf(0);
                String satwifi5 = SATTotalWifi5;
                String swifi5 = satwifi5.replaceAll("[^\\d.]", "");
                Float SATTotalWifiValue5 = Float.parseFloat(swifi5);


                String SUNTotalWifi5 = prefs.loadString(getActivity(), "Sun_traffic_Data", "");
                if (SUNTotalWifi5.equalsIgnoreCase("")) SUNTotalWifi5 = String.valueOf(0);
                String sunwifi5 = SUNTotalWifi5;
                String swwifi5 = sunwifi5.replaceAll("[^\\d.]", "");
                Float SUNTotalWifiValue5 = Float.parseFloat(swwifi5);

                float[][] finalValue5 = new float[][]{{SUNTotalWifiValue5, MONTotalWifiValue5, TUETotalWifiValue5, WEDTotalWifiValue5, THUTotalWifiValue5, currentTrafficData, SATTotalWifiValue5}};

                drawChart(finalValue5);


                break;


            // Saturday, with today's value at index 6, the last slot, and locals suffixed 6.
            case Calendar.SATURDAY:

                prefs.saveString(getActivity(), "Sat_traffic_Data", String.format(Locale.US, "%f", currentTrafficData));


                String MONTotalWifi6 = prefs.loadString(getActivity(), "Mon_traffic_Data", "");
                if (MONTotalWifi6.equalsIgnoreCase("")) MONTotalWifi6 = String.valueOf(0);
                String monthwifi6 = MONTotalWifi6;
                String str6 = monthwifi6.replaceAll("[^\\d.]", "");
                Float MONTotalWifiValue6 = Float.parseFloat(str6);

                String TUETotalWifi6 = prefs.loadString(getActivity(), "Tue_traffic_Data", "");
                if (TUETotalWifi6.equalsIgnoreCase("")) TUETotalWifi6 = String.valueOf(0);
                String Tuewifi6 = TUETotalWifi6;
                String tewifi6 = Tuewifi6.replaceAll("[^\\d.]", "");
                Float TUETotalWifiValue6 = Float.parseFloat(tewifi6);


                String WEDTotalWifi6 = prefs.loadString(getActivity(), "Wed_traffic_Data", "");
                if (WEDTotalWifi6.equalsIgnoreCase("")) WEDTotalWifi6 = String.valueOf(0);
                String wedwifi6 = WEDTotalWifi6;
                String wwifi6 = wedwifi6.replaceAll("[^\\d.]", "");
                Float WEDTotalWifiValue6 = Float.parseFloat(wwifi6);


                String THUTotalWifi6 = prefs.loadString(getActivity(), "Thurs_traffic_Data", "");
                if (THUTotalWifi6.equalsIgnoreCase("")) THUTotalWifi6 = String.valueOf(0);
                String thuwifi6 = THUTotalWifi6;
                String thwifi6 = thuwifi6.replaceAll("[^\\d.]", "");
                Float THUTotalWifiValue6 = Float.parseFloat(thwifi6);


                String FRITotalWifi6 = prefs.loadString(getActivity(), "Fri_traffic_Data", "");
                if (FRITotalWifi6.equalsIgnoreCase("")) FRITotalWifi6 = String.valueOf(0);
                String friwifi6 = FRITotalWifi6;
                String frwifi6 = friwifi6.replaceAll("[^\\d.]", "");
                Float FRITotalWifiValue6 = Float.parseFloat(frwifi6);


                String SATTotalWifi6 = prefs.loadString(getActivity(), "Sat_traffic_Data", "");
                if (SATTotalWifi6.equalsIgnoreCase("")) SATTotalWifi6 = String.valueOf(0);
                String satwifi6 = SATTotalWifi6;
                String swifi6 = satwifi6.replaceAll("[^\\d.]", "");
                Float SATTotalWifiValue6 = Float.parseFloat(swifi6);


                String SUNTotalWifi6 = prefs.loadString(getActivity(), "Sun_traffic_Data", "");
                if (SUNTotalWifi6.equalsIgnoreCase("")) SUNTotalWifi6 = String.valueOf(0);
                String sunwifi6 = SUNTotalWifi6;
                String swwifi6 = sunwifi6.replaceAll("[^\\d.]", "");
                Float SUNTotalWifiValue6 = Float.parseFloat(swwifi6);

                float[][] finalValue6 = new float[][]{{SUNTotalWifiValue6, MONTotalWifiValue6, TUETotalWifiValue6, WEDTotalWifiValue6, THUTotalWifiValue6, FRITotalWifiValue6, currentTrafficData}};

                drawChart(finalValue6);


                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    /**
     * DateMode is the type of each task's dateMode field; the tasks never assign that field, so
     * they pass null to TrafficDataSource.
     */
    public enum DateMode {
        ON,
        FROM
    }

    /**
     * Each task sets WIFI in onPreExecute and passes it both to TrafficDataSource and to the
     * adapter.
     */
    public enum NetworkType {
        WIFI,
        DATA,
        BOTH
    }



    /**
     * The four tasks differ only in which TrafficDataSource list they request. onPreExecute and
     * onPostExecute run on the main thread and doInBackground on a worker, and execute() uses
     * AsyncTask's serial executor, so a task started while another runs waits for it.
     */
    private class CustomRangeTask extends AsyncTask<Void, Integer, Void> {
        DateMode dateMode;
        NetworkType networkType;

        @Override
        protected void onPreExecute() {
            // networkType is set on the main thread before doInBackground reads it; AsyncTask runs
            // onPreExecute first.
            networkType = NetworkType.WIFI;
            // Only the progress layout is visible while the task runs.
            progressLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void[] args) {
            // A new list keeps entries from an earlier run out of this result.
            appItems = new ArrayList<StatsRecord>();
            try {

                // Records are copied into a local list first so the filter below can walk it by
                // index.
                ArrayList<StatsRecord> customUsages = new ArrayList<>();

                // currentDate and dateMode are read here on the worker thread; the custom range
                // texts saved from the dialog are not passed.
                customUsages.addAll(TrafficDataSource.getCustomList(networkType, currentDate,
                        dateMode));
                for (int i = 0; i < customUsages.size(); i++) {
                    // getPackagesForUid returns null for a uid with no installed package, so those
                    // records are left out. getActivity() returns null once the fragment is
                    // detached; the resulting NullPointerException is caught below and the adapter
                    // is not replaced.
                    if (getActivity().getPackageManager().getPackagesForUid(customUsages.get(i).getId()
                    ) != null)
                        appItems.add(customUsages.get(i));
                }
                // The adapter is built here over appItems but is only attached to the list in
                // onPostExecute, on the main thread.
                adapter = new AppsTrafficAdapter(appItems, networkType);
                adapter.notifyDataSetChanged();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // progressLayout is hidden before the try, so it goes away even if the adapter is
            // null.
            progressLayout.setVisibility(View.GONE);
            try {
                // With a null adapter getCount throws NullPointerException, the catch logs it, and
                // both the list and the empty layout stay hidden.
                if (adapter.getCount() > 0)
                    listView.setVisibility(View.VISIBLE);
                else
                    emptyLayout.setVisibility(View.VISIBLE);
                // The adapter is set even when it is empty, so the list holds the latest result
                // whichever layout is shown.
                listView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * TodayTask is the one task that writes currentDate, doing so from its worker thread, so tasks
     * started after it also query from today.
     */
    private class TodayTask extends AsyncTask<Void, Integer, Void> {
        DateMode dateMode;
        NetworkType networkType;

        @Override
        protected void onPreExecute() {
            networkType = NetworkType.WIFI;
            progressLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void[] args) {
            appItems = new ArrayList<StatsRecord>();
            try {
                // currentDate is reset before the query, so this list is for today's date
                // regardless of an earlier 7- or 30-day choice.
                currentDate = Utils.currentDate();
                ArrayList<StatsRecord> todayUsages = new ArrayList<>();
                todayUsages.addAll(
                        TrafficDataSource.getTodayList(networkType, currentDate,
                                dateMode));
                for (int i = 0; i < todayUsages.size(); i++) {
                    // Same installed-package filter as the other tasks; records whose uid maps to
                    // no package are dropped.
                    if (getActivity().getPackageManager().getPackagesForUid(todayUsages.get(i)
                            .getId()) != null)
                        appItems.add(todayUsages.get(i));
                }
                // Replaces the shared adapter only when the query and filter completed without an
                // exception.
                adapter = new AppsTrafficAdapter(appItems, networkType);

                adapter.notifyDataSetChanged();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressLayout.setVisibility(View.GONE);
            try {
                // Empty results show emptyLayout; a non-empty list makes the list visible.
                if (adapter.getCount() > 0)
                    listView.setVisibility(View.VISIBLE);
                else
                    emptyLayout.setVisibility(View.VISIBLE);
                listView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * PeriodTask queries with whatever date the 7- or 30-day menu item stored in currentDate just
     * before execute.
     */
    private class PeriodTask extends AsyncTask<Void, Integer, Void> {
        DateMode dateMode;
        NetworkType networkType;

        @Override
        protected void onPreExecute() {
            networkType = NetworkType.WIFI;
            progressLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void[] args) {
            appItems = new ArrayList<StatsRecord>();
            try {
                ArrayList<StatsRecord> periodUsages = new ArrayList<>();
                // getPeriodList receives that earlier date; the same task serves both menu items.
                periodUsages.addAll(TrafficDataSource.getPeriodList(networkType, currentDate,
                        dateMode));
                for (int i = 0; i < periodUsages.size(); i++) {
                    if (getActivity().getPackageManager().getPackagesForUid(periodUsages.get(i)
                            .getId()) != null)
                        appItems.add(periodUsages.get(i));
                }
                // The week and month lists end up in the same adapter field, so only the latest
                // period's result is kept.
                adapter = new AppsTrafficAdapter(appItems, networkType);
                adapter.notifyDataSetChanged();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressLayout.setVisibility(View.GONE);
            try {
                // As in the other tasks, a null adapter leaves both the list and empty layouts
                // hidden after the progress layout goes away.
                if (adapter.getCount() > 0)
                    listView.setVisibility(View.VISIBLE);
                else
                    emptyLayout.setVisibility(View.VISIBLE);
                listView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * DefaultTask is started from onCreateView with currentDate set to today, to fill the list
     * when the screen first appears.
     */
    private class DefaultTask extends AsyncTask<Void, Integer, Void> {
        DateMode dateMode;
        NetworkType networkType;

        @Override
        protected void onPreExecute() {
            networkType = NetworkType.WIFI;
            progressLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void[] args) {
            appItems = new ArrayList<StatsRecord>();
            try {
                ArrayList<StatsRecord> defaultUsages = new ArrayList<>();
                // getDefaultList is the query used on first display.
                defaultUsages.addAll(TrafficDataSource.getDefaultList(networkType, currentDate,
                        dateMode));
                for (int i = 0; i < defaultUsages.size(); i++) {
                    if (getActivity().getPackageManager().getPackagesForUid(defaultUsages.get(i)
                            .getId()) != null)
                        appItems.add(defaultUsages.get(i));
                }
                // As in the other tasks, the adapter field is replaced only if the query and
                // filter complete without an exception.
                adapter = new AppsTrafficAdapter(appItems,networkType);
                adapter.notifyDataSetChanged();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressLayout.setVisibility(View.GONE);
            try {
                if (adapter.getCount() > 0)
                    listView.setVisibility(View.VISIBLE);
                else
                    emptyLayout.setVisibility(View.VISIBLE);
                // Attaching the adapter here, on the main thread, is what replaces the list on
                // screen.
                listView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
