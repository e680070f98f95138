/*
 * Binds each notice HashMap to a recycled item_system_notice_list view through a ViewHolder kept
 * in the view's tag. Open or closed state lives in expandedlist, keyed by list position, not in
 * the views, so recycling cannot carry it between rows. A header tap flips that position's state,
 * asks the list to redraw so getView applies it, and then reports the tap.
 */
package com.cydeno.thomas.Adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydeno.thomas.Interface.ExpandableHeaderListener;
import com.cydeno.thomas.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the system_message list. Each row has a header (parameter1, updated_at and an unread
 * mark for message_status 0 or 2) and a body (parameter2 to parameter5) that a tap on the header
 * opens or closes. The tap also calls the ExpandableHeaderListener with the row's message_index and
 * message_status. getItem returns the row's HashMap.
 */
public class SystemNoticeListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<HashMap<String, Object>> noticelist;
    private ExpandableHeaderListener expandableheaderlistener;
    /**
     * Positions never toggled read as false, so every body starts closed; the state stays with the
     * index even if the list's rows change.
     */
    private SparseBooleanArray expandedlist = new SparseBooleanArray();

    public SystemNoticeListAdapter(Context context, ArrayList<HashMap<String, Object>> list){
        mContext = context;
        noticelist = list;
    }

    public void setExpandableHeaderListener(ExpandableHeaderListener listener){
        expandableheaderlistener = listener;
    }

    @Override
    public int getCount() {
        return noticelist.size();
    }

    @Override
    public Object getItem(int position) {
        return noticelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.item_system_notice_list, null);
            holder = new ViewHolder(convertView);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        final HashMap<String, Object> notice = noticelist.get(position);
        // Unboxing needs message_status present as an Integer, or the bind throws.
        int status = (Integer) notice.get("message_status");
        holder.noticetitle.setText((String) notice.get("parameter1"));
        holder.noticetime.setText((String) notice.get("updated_at"));
        holder.noticeunread.setVisibility(status == 0 || status == 2 ? View.VISIBLE : View.GONE);

        // Empty or missing parameters are skipped and the rest are joined by line breaks:
        // parameter2 "A", parameter3 "", parameter4 "B" and no parameter5 give A and B on two
        // lines.
        StringBuilder body = new StringBuilder();
        for(int i = 2; i <= 5; i++){
            String parameter = (String) notice.get("parameter" + i);
            if(parameter != null && parameter.length() > 0){
                if(body.length() > 0)
                    body.append('\n');
                body.append(parameter);
            }
        }
        holder.noticebody.setText(body.toString());
        // Visibility is set on every bind because a recycled view may still show another row's
        // open body.
        holder.noticebody.setVisibility(expandedlist.get(position) ? View.VISIBLE : View.GONE);

        holder.noticeheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flip is stored before notifyDataSetChanged, so the next bind of this
                // position draws the new state; the listener gets message_status as held in the
                // row, which this adapter never changes.
                expandedlist.put(position, !expandedlist.get(position));
                notifyDataSetChanged();
                if(expandableheaderlistener != null)
                    expandableheaderlistener.OnClickExpandableHeader(position, view, parent,
                            (Integer) notice.get("message_index"), (Integer) notice.get("message_status"));
            }
        });

        return convertView;
    }

    class ViewHolder{
        View noticeheader;
        TextView noticetitle;
        TextView noticetime;
        View noticeunread;
        TextView noticebody;
        public ViewHolder(View view){
            noticeheader = view.findViewById(R.id.item_system_notice_list_header);
            noticetitle = (TextView) view.findViewById(R.id.item_system_notice_list_title);
            noticetime = (TextView) view.findViewById(R.id.item_system_notice_list_time);
            noticeunread = view.findViewById(R.id.item_system_notice_list_unread);
            noticebody = (TextView) view.findViewById(R.id.item_system_notice_list_body);
            view.setTag(this);
        }
    }
}
