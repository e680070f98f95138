/*
 * Turns each timer HashMap into a row: the time as a two-digit hour and minute, on or off text, a
 * line joining the set weekdays with the once or repeat label, and a checkbox. Views are recycled
 * through a ViewHolder kept in the view's tag, so getView sets every field and a fresh click
 * listener on each bind. The click reads checktimerlistener at tap time, so setCheckTimerListener
 * also works when called after the rows are drawn.
 */
package com.cydeno.thomas.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cydeno.thomas.Interface.CheckTimerListener;
import com.cydeno.thomas.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Rows of a device's timers from BuildDeviceList.getOperationTimerList: time, operation (1 on,
 * 0 off), the weekdays set, once or repeated (circulate), and an enable box. Tapping the box calls
 * the CheckTimerListener with the row's enable state before the tap (true when enable is 1); the
 * caller stores the new state and redraws. getItem returns the row's HashMap.
 */
public class OperationTimerListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<HashMap<String, Object>> timerlist;
    private CheckTimerListener checktimerlistener;

    /**
     * WEEK_KEYS and WEEK_NAMES are parallel: index i pairs a row key with its label, Monday first,
     * so both arrays must keep the same order and length.
     */
    private static final String[] WEEK_KEYS = {"monday", "tuesday", "wednesday", "thursday", "friday",
            "saturday", "sunday"};
    private static final int[] WEEK_NAMES = {R.string.support_timer_week_monday,
            R.string.support_timer_week_tuesday, R.string.support_timer_week_wednesday,
            R.string.support_timer_week_thursday, R.string.support_timer_week_friday,
            R.string.support_timer_week_saturday, R.string.support_timer_week_sunday};

    public OperationTimerListAdapter(Context context, ArrayList<HashMap<String, Object>> list){
        mContext = context;
        timerlist = list;
    }

    public void setCheckTimerListener(CheckTimerListener listener){
        checktimerlistener = listener;
    }

    @Override
    public int getCount() {
        return timerlist.size();
    }

    @Override
    public Object getItem(int position) {
        return timerlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.item_operation_timer_list, null);
            holder = new ViewHolder(convertView);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, Object> timer = timerlist.get(position);
        // Locale.US keeps the digits ASCII; hour 7 and minute 5 give 07:05.
        holder.timertime.setText(String.format(Locale.US, "%02d:%02d", (Integer) timer.get("hour"),
                (Integer) timer.get("minute")));
        holder.timeroperation.setText((Integer) timer.get("operation") == 1
                ? R.string.support_timer_operation_on : R.string.support_timer_operation_off);

        // Example: monday and friday at 1 with circulate 1 gives the Monday label, a space, the
        // Friday label, two spaces, then the circulate label; with no day set the text is the
        // label alone.
        StringBuilder week = new StringBuilder();
        for(int i = 0; i < WEEK_KEYS.length; i++){
            // Each weekday key must hold an Integer; only the value 1 marks the day as set.
            if((Integer) timer.get(WEEK_KEYS[i]) == 1){
                if(week.length() > 0)
                    week.append(' ');
                week.append(mContext.getString(WEEK_NAMES[i]));
            }
        }
        week.append(week.length() > 0 ? "  " : "");
        week.append(mContext.getString((Integer) timer.get("circulate") == 1
                ? R.string.support_timer_circulate : R.string.support_timer_once));
        holder.timerweek.setText(week.toString());

        final boolean enable = (Integer) timer.get("enable") == 1;
        holder.timerenable.setChecked(enable);
        // A new listener replaces the one left from the view's previous row, so position and
        // enable always belong to the row bound last.
        holder.timerenable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set the tap still toggles the checkbox on screen, but nothing
                // is stored.
                if(checktimerlistener != null)
                    checktimerlistener.OnCheckTimerListener(position, view, parent, enable);
            }
        });

        return convertView;
    }

    class ViewHolder{
        TextView timertime;
        TextView timeroperation;
        TextView timerweek;
        CheckBox timerenable;
        public ViewHolder(View view){
            timertime = (TextView) view.findViewById(R.id.item_operation_timer_list_time);
            timeroperation = (TextView) view.findViewById(R.id.item_operation_timer_list_operation);
            timerweek = (TextView) view.findViewById(R.id.item_operation_timer_list_week);
            timerenable = (CheckBox) view.findViewById(R.id.item_operation_timer_list_enable);
            view.setTag(this);
        }
    }
}
