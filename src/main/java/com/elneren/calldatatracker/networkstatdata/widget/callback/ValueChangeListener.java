package com.elneren.calldatatracker.networkstatdata.widget.callback;

/**
 * Told of a value that the user changed.
 */
public interface ValueChangeListener<T> {
    void onValueChanged(T oldValue, T newValue);
}
