/*
 * Lists the messages stored in the local "system_message" table and marks a message as read when
 * its header is tapped. The list is loaded once in onCreate, and the adapter is built over it.
 * Tapping a message with status 0 or 2 sends an HTTP status update for that message index. On
 * success the local row and the in-memory map are set to status 1, updateflag is set, and the
 * stored new-message count goes down by one unless it is already zero.
 */
package com.cydeno.thomas.UI;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.cydeno.thomas.Adapter.SystemNoticeListAdapter;
import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPUpdateSystemMessage;
import com.cydeno.thomas.Interface.ExpandableHeaderListener;
import com.cydeno.thomas.Interface.HTTPUpdateSystemMessageListener;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MainSystemNoticeActivity extends BaseUI implements View.OnClickListener
{
    /**
     * Data
     */
    private int readindex;
    /**
     * Set to true after any successful status update.
     */
    private boolean updateflag = false;
    private Database mdatabase;
    private SystemManager sysManager;
    private ArrayList<HashMap<String, Object>> noticelist;
    /**
     * Control
     */
    private ImageButton backbtn;
    private ListView noticelistview;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_system_notice);

        initSystemManager();
        initDatabase();
        initView();

        // Must run before refreshSystemNotice, which builds the adapter over the list this fills.
        getLocalDatabase();

        refreshSystemNotice();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.main_system_notice_back:
                finish();
                break;

            default:
                break;
        }
    }

    private void initView()
    {
        backbtn = findViewById(R.id.main_system_notice_back);
        if(backbtn != null)
            backbtn.setOnClickListener(this);

        noticelistview = findViewById(R.id.main_system_notice_list);
    }

    private void initSystemManager()
    {
        sysManager = new SystemManager(this);
    }

    private void initDatabase()
    {
        mdatabase = new Database(this);
    }

    private void noticeTest()
    {
        mdatabase.open();
        mdatabase.insertSystemMessage(sysManager.getSharedCurrentAccount(), 1, 201, "", "", "", "", "",
                2, 0, "", "");
        mdatabase.insertSystemMessage(sysManager.getSharedCurrentAccount(), 2, 202, "", "", "", "", "",
                2, 0, "", "");
        mdatabase.close();
    }

    private void getLocalDatabase()
    {
        // Each row becomes a map keyed by column name; index, type, level and status are stored as
        // Integers, the other columns as Strings.
        noticelist = new ArrayList<HashMap<String, Object>>();
        mdatabase.open();
        Cursor cursor = mdatabase.queryData("system_message");
        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                for(int i=0; i<cursor.getCount(); i++)
                {
                    cursor.moveToPosition(i);
                    HashMap<String, Object> notice = new HashMap<String, Object>();
                    notice.put("message_index", cursor.getInt(cursor.getColumnIndex("message_index")));
                    notice.put("message_type", cursor.getInt(cursor.getColumnIndex("message_type")));
                    notice.put("parameter1", cursor.getString(cursor.getColumnIndex("parameter1")));
                    notice.put("parameter2", cursor.getString(cursor.getColumnIndex("parameter2")));
                    notice.put("parameter3", cursor.getString(cursor.getColumnIndex("parameter3")));
                    notice.put("parameter4", cursor.getString(cursor.getColumnIndex("parameter4")));
                    notice.put("parameter5", cursor.getString(cursor.getColumnIndex("parameter5")));
                    notice.put("message_level", cursor.getInt(cursor.getColumnIndex("message_level")));
                    notice.put("message_status", cursor.getInt(cursor.getColumnIndex("message_status")));
                    notice.put("updated_at", cursor.getString(cursor.getColumnIndex("updated_at")));
                    noticelist.add(notice);
                }
            }
            cursor.close();
        }
        mdatabase.close();
    }

    private void refreshSystemNotice()
    {
        // The adapter receives this same list object, so later edits to its maps change the data
        // it holds.
        SystemNoticeListAdapter adapter = new SystemNoticeListAdapter(this, noticelist);
        adapter.setExpandableHeaderListener(expandableheaderlistener);
        noticelistview.setAdapter(adapter);
    }

    //----------------------------------------------------------------------------------------------
    //
    //      Update The System Message Status (Click Message)
    //
    //----------------------------------------------------------------------------------------------
    private ExpandableHeaderListener expandableheaderlistener = new ExpandableHeaderListener()
    {
        @Override
        public void OnClickExpandableHeader(int groupposition, View view, ViewGroup parent, int messageindex, int messagestatus)
        {
            MainDefine.DEBUG_PRINTLN("->Click message = " + messageindex + " ;status = " + messagestatus);

            // Status 1 counts as read and sends no request; only 0 and 2 trigger an update.
            if(messagestatus == 0 || messagestatus == 2)
            {
                // Each request keeps its own index, so a response marks the message it was sent for.
                final int requestindex = messageindex;
                HTTPUpdateSystemMessage updatemessage = new HTTPUpdateSystemMessage(MainSystemNoticeActivity.this);
                updatemessage.setHTTPUpdateSystemMessageListener(new HTTPUpdateSystemMessageListener()
                {
                    @Override
                    public void onHttpUpdateSystemMessageSuccess()
                    {
                        // Stores the index before calling the shared listener, which reads
                        // readindex to know which message to mark.
                        readindex = requestindex;
                        updatesystemmessagelistener.onHttpUpdateSystemMessageSuccess();
                    }

                    @Override
                    public void onHttpUpdateSystemMessageFailed()
                    {
                        updatesystemmessagelistener.onHttpUpdateSystemMessageFailed();
                    }
                });
                updatemessage.startHTTPUpdateSystemMessage(messageindex);
            }
        }
    };

    private HTTPUpdateSystemMessageListener updatesystemmessagelistener = new HTTPUpdateSystemMessageListener()
    {
        @Override
        public void onHttpUpdateSystemMessageSuccess()
        {
            updateflag = true;
            updateLocalMessageStatus(readindex);

            // Update the new message count status
            int newmessage = sysManager.getIntSharedPreferences("user_personal", "new_message");
            // The count never drops below zero: 3 becomes 2, while 0 stays 0 and is not written
            // back.
            if(newmessage > 0)
            {
                newmessage--;
                sysManager.setSharedPreferences("user_personal", "new_message", newmessage);
            }
        }

        @Override
        public void onHttpUpdateSystemMessageFailed()
        {}
    };

    private void updateLocalMessageStatus(int messageindex)
    {
        mdatabase.open();
        // Sets message_status to 1 in the row whose message_index matches.
        mdatabase.updateData("system_message", "message_status", 1,
                "message_index", messageindex);
        mdatabase.close();
        for(HashMap<String, Object> notice : noticelist)
        {
            // Compares boxed values, so a stored Integer 201 matches an index of 201; an entry
            // with no index gives false and is left unchanged.
            if(Integer.valueOf(messageindex).equals(notice.get("message_index")))
                notice.put("message_status", 1);
        }
    }
}
