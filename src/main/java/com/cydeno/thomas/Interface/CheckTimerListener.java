package com.cydeno.thomas.Interface;

import android.view.View;
import android.view.ViewGroup;

/**
 * Called by OperationTimerListAdapter when a row's enable toggle is tapped. flag is the row's state
 * before the tap (true when its enable is 1).
 */
public interface CheckTimerListener {
    void OnCheckTimerListener(int position, View view, ViewGroup parent, boolean flag);
}
