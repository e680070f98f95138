/*
 * Shows a list of place types read from the local "place_type" table, each paired with the number
 * of rows in the union device table whose "place" column equals that type, and opens a device list
 * when a place is tapped. The list is rebuilt by refreshListView in four cases: when the view is
 * created, when a "udp_monitor_receive_scan_information" broadcast arrives, when the device list
 * returns, and after a pull-to-refresh fetch of all places over HTTP succeeds. A successful fetch
 * also starts image downloads for custom place images and sends broadcast command 258. The
 * receiver registered in onCreateView is unregistered in onDestroy.
 */
package com.cydeno.thomas.UI;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cydeno.thomas.Adapter.PlaceListAdapter;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPDownloadImageFile;
import com.cydeno.thomas.HTTP.HTTPGetAllPlaces;
import com.cydeno.thomas.Interface.HTTPGetAllPlacesListener;
import com.cydeno.thomas.Model.SendControlCommand;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MainPlaceFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Control
     */
    private ListView placetypelist;
    /**
     * Pull-to-refresh container around the list; initView only configures it when the layout
     * provides it.
     */
    private SwipeRefreshLayout placelistlayout;
    /**
     * Data
     */
    private ArrayList<HashMap<String, Object>> placelist;
    /**
     * Resource
     */
    private Class<R.drawable> imageclass = R.drawable.class;

    /**
     * Each reader opens this helper before querying and closes it after its cursors are closed.
     */
    private Database mdatabase;
    private SystemManager sysManager;

    //----------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootview = inflater.inflate(R.layout.fragment_main_place, container, false);

        // The manager and database must exist before refreshListView queries them, and initView
        // must bind placetypelist before an adapter is set on it.
        initSystemManager();
        initGetDatabase();
        initView(rootview);
        refreshListView();

        initBroadcastReceiver();

        return rootview;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Pairs with the registration in initBroadcastReceiver; the receiver was registered on the
        // activity, so it is removed from the activity.
        getActivity().unregisterReceiver(placeFragmentReceiveBroadcastReceiver);
    }

    @Override//swipe refresh listener
    public void onRefresh()
    {
        // Clears the spinner after 5000 ms whatever the outcome; a successful fetch clears it
        // sooner, and a failed one does nothing, so this timer is what ends the spinner then.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                placelistlayout.setRefreshing(false);
            }
        },5000);

        refreshAllPlaces();
    }

    private void initSystemManager()
    {
        sysManager = new SystemManager(getActivity());
    }

    private void initGetDatabase()
    {
        mdatabase = new Database(getActivity());
    }

    private void initView(View view)
    {
        placetypelist = view.findViewById(R.id.main_place_type_list_view);

        // Configures the refresh gesture: this fragment handles onRefresh, and the pull must
        // travel 200 before a refresh fires.
        placelistlayout = view.findViewById(R.id.main_place_type_list_layout);
        if(placelistlayout != null)
        {
            placelistlayout.setOnRefreshListener(this);
            placelistlayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);
            placelistlayout.setDistanceToTriggerSync(200);
            placelistlayout.setProgressBackgroundColor(R.color.colorAccent);
            placelistlayout.setSize(SwipeRefreshLayout.DEFAULT);
        }
    }

    private void initBroadcastReceiver()
    {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("udp_monitor_receive_scan_information");
        // Registered on the host activity rather than the fragment, so it must be removed
        // explicitly in onDestroy.
        getActivity().registerReceiver(placeFragmentReceiveBroadcastReceiver, intentfilter);
    }

    /**
     * Reacts only to the scan action; on it the whole list is re-read from the database.
     */
    private BroadcastReceiver placeFragmentReceiveBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction() != null)
            {
                if(intent.getAction().equals("udp_monitor_receive_scan_information"))
                {
                    refreshListView();
                }
            }
        }
    };


    /**
     * Data initialize
     */
    private void refreshListView()
    {
        // Skips the rebuild when the fragment is detached, since a broadcast or HTTP callback can
        // arrive after it is removed.
        if(getActivity() != null)
        {
            // A new list and a new adapter are built each time instead of updating the old ones.
            placelist = new ArrayList<>();

            mdatabase.open();

            Cursor cursor = mdatabase.queryData("place_type");
            if (cursor != null)
            {
                // moveToFirst only checks that there is a row; the loop then moves by index from 0
                // to getCount() minus 1.
                if (cursor.moveToFirst())
                {
                    for (int i = 0; i < cursor.getCount(); i++)
                    {
                        HashMap<String, Object> place = new HashMap<String, Object>();
                        cursor.moveToPosition(i);

                        place.put("image", cursor.getString(cursor.getColumnIndex("place_image")));
                        place.put("name", cursor.getString(cursor.getColumnIndex("place_name")));

                        // Counting rescans the whole device cursor once per place type; e.g.
                        // devices with place 3, 3 and 5 give place type 3 a count of "2" and type
                        // 5 a count of "1".
                        int placetype = cursor.getInt(cursor.getColumnIndex("place_type"));
                        int number = 0;
                        Cursor cursordeivce = mdatabase.queryUnionAllDeviceTable();
                        if (cursordeivce.moveToFirst())
                        {
                            for (int j = 0; j < cursordeivce.getCount(); j++)
                            {
                                cursordeivce.moveToPosition(j);
                                if (cursordeivce.getInt(cursordeivce.getColumnIndex("place")) == placetype)
                                    number++;
                            }
                        }
                        // The device cursor is closed inside the outer loop because a new one is
                        // queried for every place.
                        cursordeivce.close();
                        // The count is stored as a String but the type as an Integer; the click
                        // listener casts "type" back to Integer.
                        place.put("number", String.valueOf(number));
                        place.put("type", placetype);

                        placelist.add(place);
                    }
                }
                cursor.close();
            }
            // Closed only after both the place cursor and each device cursor have been closed.
            mdatabase.close();

            PlaceListAdapter adapter = new PlaceListAdapter(getActivity(), placelist, 1);
            placetypelist.setAdapter(adapter);
            placetypelist.setOnItemClickListener(mainplaceitemlistener);
        }
    }

    //----------------------------------------------------------------------------------------------
    /**
     *  Place Item Click Listener
     */
    private AdapterView.OnItemClickListener mainplaceitemlistener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The item is the HashMap built in refreshListView, so "type" holds the place_type
            // column value, not the row's list position.
            HashMap<String, Object> hashmap = (HashMap<String, Object>) parent.getItemAtPosition(position);
            int placeindex = (Integer)hashmap.get("type");

            Intent place = new Intent();
            place.setClass(getActivity(), DeviceListActivity.class);
            place.putExtra("enter_list_way", 2);
            place.putExtra("place_type_position", placeindex);
            // Request code 105 is matched in onActivityResult to re-read the device counts when
            // the device list closes.
            startActivityForResult(place, 105);
        }
    };

    //----------------------------------------------------------------------
    //		Get Place List (HTTP Get All Places)
    //----------------------------------------------------------------------
    private HTTPGetAllPlacesListener getplacelistener = new HTTPGetAllPlacesListener()
    {
        @Override
        public void onHttpGetAllPlacesSuccess()
        {
            // The HTTP callback may fire after detach, so nothing is touched without an activity.
            if(getActivity() != null)
            {
                // Downloads are started from the freshly fetched table before the list is redrawn
                // from that same table.
                downloadCustomPlaceImages();

                refreshListView();

                // Ends the spinner early instead of waiting for the 5000 ms timer set in
                // onRefresh.
                placelistlayout.setRefreshing(false);

                SendControlCommand sendcontrol = new SendControlCommand(getActivity());
                sendcontrol.startSendBroadcastCommand(258);
            }
        }

        @Override
        public void onHttpGetAllPlacesFailed()
        {}
    };

    /**
     * Public so the host can trigger a fetch; it does nothing while the fragment is detached.
     */
    public void refreshAllPlaces()
    {
        if(getActivity() != null)
        {
            HTTPGetAllPlaces mgetallplace = new HTTPGetAllPlaces(getActivity());
            mgetallplace.setHTTPGetAllPlacesListener(getplacelistener);
            mgetallplace.startHTTPGetAllPlaces();
        }
    }

    // Non-master accounts use the images of their master account
    private String getImageAccount()
    {
        // Any account type other than 0 switches to the stored master account, but only when one
        // is stored; otherwise the current account is kept.
        String user = sysManager.getSharedCurrentAccount();
        if(sysManager.getSharedAccountType() != 0)
        {
            if (sysManager.getSharedMasterAccount() != null)
                user = sysManager.getSharedMasterAccount();
        }
        return user;
    }

    private void downloadCustomPlaceImages()
    {
        mdatabase.open();
        Cursor cursor = mdatabase.queryData("place_type");
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                for (int i = 0; i < cursor.getCount(); i++)
                {
                    cursor.moveToPosition(i);
                    String placeimage = cursor.getString(cursor.getColumnIndex("place_image"));
                    // indexOf > 0 needs ".jpg" after the first character: "living.jpg" gives 6 and
                    // is downloaded, while ".jpg" gives 0 and a name without it gives -1, so both
                    // are skipped.
                    if(placeimage.indexOf(".jpg") > 0)
                    {
                        // A new downloader is created per image, and the account is looked up
                        // again for each row.
                        new HTTPDownloadImageFile(getActivity()).startHTTPDownloadImageFile(getImageAccount(), placeimage);
                    }
                }
            }
            cursor.close();
        }
        mdatabase.close();
    }

    //----------------------------------------------------------------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // The list is reloaded for any result code, since devices may have been changed in the
            // device list.
            case 105:
                refreshListView();
                break;

            default:
                break;
        }
    }
}
