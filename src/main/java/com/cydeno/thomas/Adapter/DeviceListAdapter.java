/*
 * Binds each HashMap row to a recycled item_device_list view. The first use of a view inflates it
 * and builds a ViewHolder, which stores itself as the view's tag, and later uses read the holder
 * back from that tag. getView then copies the four row values into the holder's views, so every
 * value must be present with its cast type: image an Integer, the rest Strings.
 */
package com.cydeno.thomas.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydeno.thomas.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the active device list that BuildDeviceList.getActiveDeviceList builds: the device icon
 * (image, a drawable id), name, place name and status text. getItem returns the row's HashMap.
 */
public class DeviceListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<HashMap<String, Object>> devicelist;

    public DeviceListAdapter(Context context, ArrayList<HashMap<String, Object>> list){
        mContext = context;
        devicelist = list;
    }

    @Override
    public int getCount() {
        return devicelist.size();
    }

    @Override
    public Object getItem(int position) {
        return devicelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.item_device_list, null);
            holder = new ViewHolder(convertView);
        }else {
            // Only views built by this getView carry a ViewHolder tag, so convertView must come
            // from this adapter.
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, Object> device = devicelist.get(position);
        // The Integer cast unboxes to a drawable id; a missing image key has no value to unbox and
        // throws.
        holder.deviceimage.setImageResource((Integer) device.get("image"));
        holder.devicename.setText((String) device.get("name"));
        holder.deviceplace.setText((String) device.get("place"));
        holder.devicestatus.setText((String) device.get("status"));

        return convertView;
    }

    class ViewHolder{
        ImageView deviceimage;
        TextView devicename;
        TextView deviceplace;
        TextView devicestatus;
        public ViewHolder(View view){
            deviceimage = (ImageView) view.findViewById(R.id.item_device_list_image);
            devicename = (TextView) view.findViewById(R.id.item_device_list_name);
            deviceplace = (TextView) view.findViewById(R.id.item_device_list_place);
            devicestatus = (TextView) view.findViewById(R.id.item_device_list_status);
            // Setting the tag here is what lets getView reuse the holder instead of calling
            // findViewById on every bind.
            view.setTag(this);
        }
    }
}
