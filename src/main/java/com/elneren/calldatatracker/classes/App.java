package com.elneren.calldatatracker.classes;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;

/**
 * The application. It keeps the context and the layout inflater that adapters and data sources
 * read.
 */
public class App extends Application {
    public static Context context;
    public static LayoutInflater layoutInflater;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        layoutInflater = LayoutInflater.from(context);
    }
}
