/*
 * Binds each place HashMap to a recycled item_place_list view through a ViewHolder kept in the
 * view's tag. setPlaceImage picks the picture: names holding ".jpg" are read from the account's
 * image folder, other names are looked up by reflection as static int fields of R.drawable, and
 * every miss ends at place_default_room. showtype is fixed at construction and decides for all
 * rows whether the count is shown.
 */
package com.cydeno.thomas.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.Util.PhoneBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the place list: image, name and, when showtype is 1, the device count (number).
 * image follows ManagePlaceActivity's rule: a name holding ".jpg" after its first character is a
 * file under PhoneBase.getSDCardPath()/yet/images/<current account>, any other name is a field of
 * R.drawable; both fall back to place_default_room. getItem returns the row's HashMap.
 */
public class PlaceListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<HashMap<String, Object>> placelist;
    private int showtype;
    private Class<R.drawable> imageclass = R.drawable.class;
    private SystemManager sysManager;

    public PlaceListAdapter(Context context, ArrayList<HashMap<String, Object>> list, int type){
        mContext = context;
        placelist = list;
        showtype = type;
        // SystemManager supplies the current account, which names the image folder on each image
        // lookup.
        sysManager = new SystemManager(context);
    }

    @Override
    public int getCount() {
        return placelist.size();
    }

    @Override
    public Object getItem(int position) {
        return placelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.item_place_list, null);
            holder = new ViewHolder(convertView);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, Object> place = placelist.get(position);
        setPlaceImage(holder.placeimage, (String) place.get("image"));
        holder.placename.setText((String) place.get("name"));
        // number must be a String in this mode; in any other mode the view is hidden and number is
        // never read.
        if(showtype == 1){
            holder.placenumber.setText((String) place.get("number"));
            holder.placenumber.setVisibility(View.VISIBLE);
        }else {
            holder.placenumber.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void setPlaceImage(ImageView imageview, String placeimage){
        int imageid = R.drawable.place_default_room;
        // indexOf greater than 0 needs at least one character before ".jpg": "kitchen.jpg" gives 7
        // and is read from storage, while ".jpg" gives 0 and goes to the drawable lookup, which
        // finds no such field and keeps the default.
        if(placeimage.indexOf(".jpg") > 0){
            Bitmap placebitm = PhoneBase.readBitmapFromSD(PhoneBase.getSDCardPath() + "/yet/images/"
                    + sysManager.getSharedCurrentAccount(), placeimage);
            // A file that reads as null falls through to the default drawable, since imageid was
            // not changed on this path.
            if(placebitm != null){
                imageview.setImageBitmap(placebitm);
                return;
            }
        }else {
            try {
                // getInt(null) reads the static field, whose value is the drawable's resource id;
                // a name resolves only if R.drawable declares a field of exactly that name.
                Field field = imageclass.getDeclaredField(placeimage);
                imageid = field.getInt(null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        imageview.setImageResource(imageid);
    }

    class ViewHolder{
        ImageView placeimage;
        TextView placename;
        TextView placenumber;
        public ViewHolder(View view){
            placeimage = (ImageView) view.findViewById(R.id.item_place_list_image);
            placename = (TextView) view.findViewById(R.id.item_place_list_name);
            placenumber = (TextView) view.findViewById(R.id.item_place_list_number);
            view.setTag(this);
        }
    }
}
