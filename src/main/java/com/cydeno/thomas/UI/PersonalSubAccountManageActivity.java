/*
 * Reads every row of the subsite_account table once, in onCreate, and shows them as a read-only
 * list. Each row becomes a map with an account line and a formatted valid-date line, and a
 * SimpleAdapter binds both to the item layout. The database is opened and closed around the read,
 * and the list is not refreshed while the screen stays open.
 */
package com.cydeno.thomas.UI;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The master account's sub-accounts (subsite_account, written by HTTPGetAllSubordinate): name,
 * account and valid date. MainSettingFragment opens it for a master only.
 */
public class PersonalSubAccountManageActivity extends BaseUI implements View.OnClickListener
{
    /**
     * Used only inside initView, opened for the query and closed right after it.
     */
    private Database mdatabase;

    private ImageButton backbtn;
    private ListView subaccountlistview;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_sub_account_manage);

        mdatabase = new Database(PersonalSubAccountManageActivity.this);
        initView();
    }

    private void initView()
    {
        backbtn = (ImageButton)findViewById(R.id.personal_sub_account_manage_back);
        backbtn.setOnClickListener(this);
        subaccountlistview = (ListView)findViewById(R.id.personal_sub_account_manage_list_view);
        subaccountlistview.setEmptyView(findViewById(R.id.personal_sub_account_manage_empty_text));

        ArrayList<HashMap<String, Object>> subaccountlist = new ArrayList<HashMap<String, Object>>();
        mdatabase.open();
        // The cursor may be null or have no rows; either way the list stays empty and the empty
        // text shows.
        Cursor cursor = mdatabase.queryData("subsite_account");
        if((cursor != null) && cursor.moveToFirst())
        {
            do
            {
                HashMap<String, Object> subaccount = new HashMap<String, Object>();
                // Account and name are joined by two spaces, e.g. a1 and n1 give "a1  n1".
                subaccount.put("account", cursor.getString(cursor.getColumnIndex("sub_account"))
                        + "  " + cursor.getString(cursor.getColumnIndex("sub_name")));
                // The date goes into the valid-date format string, which must take one string
                // argument.
                subaccount.put("valid_date", getString(R.string.personal_sub_account_manage_valid_date,
                        cursor.getString(cursor.getColumnIndex("valid_date"))));
                subaccountlist.add(subaccount);
            } while(cursor.moveToNext());
        }
        // Closed after the loop and before the database, whether or not it had rows.
        if(cursor != null)
        {
            cursor.close();
        }
        mdatabase.close();

        subaccountlistview.setAdapter(new SimpleAdapter(this,
                                                        subaccountlist,
                                                        R.layout.item_personal_sub_account_list,
                                                        new String[]{"account", "valid_date"},
                                                        new int[]{R.id.item_personal_sub_account_account, R.id.item_personal_sub_account_valid_date}));
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.personal_sub_account_manage_back)
        {
            PersonalSubAccountManageActivity.this.finish();
        }
    }
}
