package com.cydeno.thomas.Interface;

import android.view.View;
import android.view.ViewGroup;

/** Called by SystemNoticeListAdapter when a message row's header is tapped. */
public interface ExpandableHeaderListener {
    void OnClickExpandableHeader(int groupposition, View view, ViewGroup parent, int messageindex, int messagestatus);
}
