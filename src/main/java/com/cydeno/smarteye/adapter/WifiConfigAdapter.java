/*
 * Binds a list of Wi-Fi search entries to list rows, showing only each entry's ssid field in the
 * item_wifi layout. The adapter keeps the caller's list object, not a copy of its contents.
 * Clearing or changing that list and then calling notifyDataSetChanged therefore updates the rows.
 * Rows are recycled through ViewHolder, which caches the name TextView and stores itself as the
 * row's tag.
 */
package com.cydeno.smarteye.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydeno.smarteye.model._TLV_V_WifiSearchResponse;
import com.cydeno.thomas.R;

import java.util.List;

public class WifiConfigAdapter extends BaseAdapter {
    private Context mContext;
    private List<_TLV_V_WifiSearchResponse._TLV_V_WifiInfo> WifiinfoList;

    public WifiConfigAdapter(Context context, List<_TLV_V_WifiSearchResponse._TLV_V_WifiInfo> wifiinfoList){
        mContext = context;
        WifiinfoList = wifiinfoList;
    }
    @Override
    public int getCount() {
        return WifiinfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return WifiinfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id only stays tied to an entry while the list
        // order stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row gets a new holder, whose constructor tags the view. A recycled row already
        // carries that tag, so the cast back to ViewHolder depends on the row having been built by
        // this branch earlier.
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.item_wifi, null);
            holder = new ViewHolder(convertView);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.wifiname.setText(WifiinfoList.get(position).ssid);

        return convertView;
    }
    class ViewHolder{
        TextView wifiname;
        public ViewHolder(View view){
            wifiname = (TextView) view.findViewById(R.id.text_wifiname);
            view.setTag(this);
        }
    }
}
