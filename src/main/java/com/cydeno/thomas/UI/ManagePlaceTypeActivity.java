/*
 * Lists each row of place_type and passes the chosen place's type and name to ManagePlaceActivity.
 * onCreate only looks up the views; the table is read and the adapter set in onResume, which also
 * runs on first start.
 */
package com.cydeno.thomas.UI;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.cydeno.thomas.Adapter.PlaceListAdapter;
import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The places of the place_type table, opened from the home screen's place button. A row opens
 * ManagePlaceActivity on that place (manage_place_type, manage_place_name); the add button opens
 * it without extras, which is its add mode. The list is read again in onResume, so an added,
 * renamed or deleted place shows on return.
 */
public class ManagePlaceTypeActivity extends BaseUI implements View.OnClickListener
{
    private Database mdatabase;

    private ImageButton backbtn;
    private Button addbtn;
    private ListView placelistview;

    /**
     * Replaced by a new list on each refresh. The click listener indexes into it, so a position
     * matches the adapter that was set from the same list.
     */
    private ArrayList<HashMap<String, Object>> placelist;

    private AdapterView.OnItemClickListener placeitemlistener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            HashMap<String, Object> place = placelist.get(position);
            MainDefine.DEBUG_PRINTLN("->Manage place type = " + place.get("type"));
            Intent intent = new Intent();
            intent.setClass(ManagePlaceTypeActivity.this, ManagePlaceActivity.class);
            // The cast holds because refreshListView stores the type as an Integer from getInt.
            intent.putExtra("manage_place_type", (Integer) place.get("type"));
            intent.putExtra("manage_place_name", (String) place.get("name"));
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_place_type);

        mdatabase = new Database(ManagePlaceTypeActivity.this);
        initView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs after onCreate's initView, so the list view already exists.
        refreshListView();
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if(id == R.id.manage_place_type_back)
        {
            ManagePlaceTypeActivity.this.finish();
        }
        else if(id == R.id.manage_place_type_add_btn)
        {
            Intent intent = new Intent();
            intent.setClass(ManagePlaceTypeActivity.this, ManagePlaceActivity.class);
            startActivity(intent);
        }
    }

    private void initView()
    {
        backbtn = (ImageButton)findViewById(R.id.manage_place_type_back);
        backbtn.setOnClickListener(this);
        addbtn = (Button)findViewById(R.id.manage_place_type_add_btn);
        addbtn.setOnClickListener(this);
        placelistview = (ListView)findViewById(R.id.manage_place_type_list_view);
        placelistview.setOnItemClickListener(placeitemlistener);
    }

    private void refreshListView()
    {
        // A new list is built instead of clearing the old one, so the previous adapter's data is
        // left untouched.
        placelist = new ArrayList<HashMap<String, Object>>();

        mdatabase.open();
        Cursor cursor = mdatabase.queryData("place_type");
        // A null cursor or an empty table leaves the list empty, and an empty adapter is still
        // set.
        if((null != cursor) && cursor.moveToFirst())
        {
            do
            {
                HashMap<String, Object> place = new HashMap<String, Object>();
                place.put("image", cursor.getString(cursor.getColumnIndex("place_image")));
                place.put("name", cursor.getString(cursor.getColumnIndex("place_name")));
                place.put("type", cursor.getInt(cursor.getColumnIndex("place_type")));
                placelist.add(place);
            } while(cursor.moveToNext());
        }
        // The cursor is closed before the database so the query's results are released first.
        if(null != cursor)
        {
            cursor.close();
        }
        mdatabase.close();

        // Show type 0: image and name, no device count.
        placelistview.setAdapter(new PlaceListAdapter(ManagePlaceTypeActivity.this, placelist, 0));
    }
}
