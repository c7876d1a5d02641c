/*
 * Lists the interfaces whose rows have ShowInList = 1 through InterfaceStatsAdapter, which reads
 * the PROJECTION columns by position, so their order must match the adapter. The query runs once
 * in onCreateView, and the cursor is kept for the adapter and closed in onDestroy. Row URIs are
 * built by appending a row id to the activity intent's URI, which defaults to the provider's
 * content URI. Each resume broadcasts a counter update request. The options menu opens
 * preferences, and the long-press menu offers edit or reset for a single row.
 */
package com.elneren.calldatatracker.networkstatdata.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.calldatatracker.R;
import com.elneren.calldatatracker.classes.PrefsHelper;
import com.elneren.calldatatracker.networkstatdata.backend.Bootstrapper;
import com.elneren.calldatatracker.networkstatdata.backend.InterfaceStatsProvider;
import com.elneren.calldatatracker.networkstatdata.backend.Resetter;

public class NetworkStatFragment extends Fragment {
    // Column projection for list view
    private static final String[] PROJECTION = {
            "_id",
            "InterfaceName",
            "InterfaceAlias",
            "BytesReceived",
            "BytesSent",
            "BytesTransmissionLimit",
            "LastUpdate",
            "LastReset"
    };
    View rootView;
    ListView listView;
    ViewGroup container;
    PrefsHelper prefsHelper=new PrefsHelper();

    private Cursor cursor;

    /**
     * Any activity that handles the edit action receives the row URI as its intent data.
     */
    private void openEditor(Uri uri) {
        Log.e("StartEditorActivity URI",uri.toString());
        Intent intent = new Intent(Intent.ACTION_EDIT, uri);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.networkstatmain, container, false);

        this.container=container;

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.network_stat));
        setHasOptionsMenu(true);
        listView = (ListView) rootView.findViewById(R.id.networkstatlist);
        // A long press on a row builds its menu in onCreateContextMenu.
        registerForContextMenu(listView);
        TextView textViewToNoDataNetwork=(TextView) rootView.findViewById(R.id.txtNoDataNetwork);


        // Check if URI isn't provided, set the default
        Intent intent = getActivity().getIntent();
        // The default is written into the activity's own intent, so the query below and every
        // later row URI use it.
        if(intent.getData() == null) {
            intent.setData(InterfaceStatsProvider.CONTENT_URI);
        }

        // Get data for list view
        ContentResolver contentResolver = getActivity().getContentResolver();
        // This cursor is held for the adapter's lifetime and closed in onDestroy().
        cursor = contentResolver.query(getActivity().getIntent().getData(), PROJECTION, "ShowInList = 1", null, "InterfaceName DESC");

        // Setup adapter
        InterfaceStatsAdapter adapter = new InterfaceStatsAdapter(
                rootView.getContext(),
                R.layout.interfacestats_list_item,
                cursor
        );
        listView.setAdapter(adapter);

        // Setup click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // l is the row's _id, which the cursor adapter takes from the _id column;
                // appending it to the base URI names one row, for example id 3 gives the base URI
                // followed by "/3".
                openEditor(ContentUris.withAppendedId(getActivity().getIntent().getData(), l));
            }
        });

        // Bootstrap backend
        Bootstrapper.initialize(rootView.getContext());

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * One id serves two purposes. In the options menu it opens preferences, and in the context
     * menu it resets counters. The two menus are handled in different callbacks, so the ids do not
     * clash.
     */
    private static final int MENU_ITEM_RESET_COUNTERS = 1;
    private static final int MENU_ITEM_EDIT = 2;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item has an empty title and shows only the overflow icon, always placed in the
        // action bar.
        menu.add(0, MENU_ITEM_RESET_COUNTERS, 0, "").setIcon(R.drawable.ic_overflow_menu).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case MENU_ITEM_RESET_COUNTERS:
                // Starts whatever activity answers this action string, with no extra data.
                Intent preferences = new Intent("com.antivirus.networkstat.ACTION_EDIT_PREFERENCESS");
                startActivity(preferences);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        AdapterContextMenuInfo itemInfo;
        try {
            // Only adapter-view context menus carry AdapterContextMenuInfo. For any other menu the
            // cast fails and the item is reported as unhandled.
            itemInfo = (AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return handled;
        }

        // itemInfo.id is the pressed row's _id, so data names that single row.
        Uri data = ContentUris.withAppendedId(getActivity().getIntent().getData(), itemInfo.id);

        switch (item.getItemId()) {
            case MENU_ITEM_RESET_COUNTERS:
                // The reset request goes out through the application context for that single row's
                // URI.
                Resetter.sendReset(rootView.getContext().getApplicationContext(), data);
                handled = true;
                break;

            case MENU_ITEM_EDIT:
                openEditor(data);
                handled = true;
                break;

            default:
                handled = false;
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        /*
         * Ask for the counters to be updated.
         */
        Intent intent = new Intent("com.antivirus.networkstat.ACTION_UPDATE_COUNTERS");
        // This only requests an update. The list changes when the provider's data changes, because
        // the adapter was created with automatic requery.
        getActivity().sendBroadcast(intent);
        Log.e("LIST VIEW SHOWN",""+listView.isShown());
        Log.e("LIST VIEW FOCUSABLE",""+listView.isFocusable());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the cursor opened in onCreateView.
        cursor.close();
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)  {
        AdapterContextMenuInfo itemInfo;
        try {
            itemInfo = (AdapterContextMenuInfo)menuInfo;
        } catch (ClassCastException e) {
            return;
        }

        // CursorAdapter returns its own cursor moved to the pressed position, so column 2 is that
        // row's alias. That cursor is the shared list cursor and is not closed here.
        Cursor cursor = (Cursor) listView.getAdapter().getItem(itemInfo.position);
        if(cursor == null) {
            return;
        }

        menu.setHeaderTitle(cursor.getString(2));
        menu.add(0, MENU_ITEM_EDIT, 0, getString(R.string.menu_item_edit));
        // Order values 0 and 1 put Edit above Reset.
        menu.add(0, MENU_ITEM_RESET_COUNTERS, 1, getString(R.string.menu_item_reset_counters));
    }


}
