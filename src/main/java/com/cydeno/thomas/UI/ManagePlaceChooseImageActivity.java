/*
 * Shows a list of nine place images and returns the user's choice to the calling screen with
 * result code 4. The first eight entries return their list index at once. The last entry opens the
 * system picker for an openable image, and on success returns index 8 together with the picked uri
 * as a string. Going back sets no result, so the caller keeps its previous choice.
 */
package com.cydeno.thomas.UI;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ManagePlaceChooseImageActivity extends BaseUI implements View.OnClickListener
{
    private ImageButton backbtn;
    private SystemManager sysManager;
    private ListView imagelistview;

    /**
     * Kept in the same order as mnames and as ManagePlaceActivity's arrays, because the list
     * position is the index returned.
     */
    private int[] mimages = {R.drawable.place_sitting_room,
                             R.drawable.place_bed_room,
                             R.drawable.place_kitchen,
                             R.drawable.place_bath_room,
                             R.drawable.place_study_room,
                             R.drawable.place_dining_room,
                             R.drawable.place_garage,
                             R.drawable.place_courtyard,
                             R.drawable.place_default_room
    };

    /**
     * The last name labels the custom entry, while its image slot shows the default-room drawable.
     */
    private int[] mnames = {R.string.manage_place_choose_image_sitting_room,
                            R.string.manage_place_choose_image_bed_room,
                            R.string.manage_place_choose_image_kitchen,
                            R.string.manage_place_choose_image_bath_room,
                            R.string.manage_place_choose_image_study_room,
                            R.string.manage_place_choose_image_dining_room,
                            R.string.manage_place_choose_image_garage,
                            R.string.manage_place_choose_image_courtyard,
                            R.string.manage_place_choose_image_custom
    };

    private AdapterView.OnItemClickListener chooseimageitemlistener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
            /* The last item picks a custom image */
            if(i == (mimages.length - 1))
            {
                selectImage();
            }
            else
            {
                Intent intent = new Intent();
                intent.putExtra("manage_place_choose_image", i);
                // ManagePlaceActivity only handles result code 4.
                ManagePlaceChooseImageActivity.this.setResult(4, intent);
                ManagePlaceChooseImageActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_place_choose_image);

        initSystemManager();
        initView();
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if(id == R.id.manage_place_choose_image_back)
        {
            // Finishing without setResult returns RESULT_CANCELED, which the caller ignores.
            ManagePlaceChooseImageActivity.this.finish();
        }
    }

    private void initSystemManager()
    {
        sysManager = new SystemManager(ManagePlaceChooseImageActivity.this);
    }

    private void initView()
    {
        backbtn = (ImageButton)findViewById(R.id.manage_place_choose_image_back);
        if(null != backbtn)
        {
            backbtn.setOnClickListener(this);
        }

        imagelistview = (ListView)findViewById(R.id.manage_place_choose_image_list_view);
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        // Builds one row per entry, with the drawable id and the resolved name under the keys that
        // the adapter maps.
        for(int i=0;i<mnames.length;i++)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", mimages[i]);
            map.put("ItemName", getResources().getString(mnames[i]));
            listItem.add(map);
        }
        // SimpleAdapter binds the int under "ItemImage" as an image resource and the string under
        // "ItemName" as text.
        SimpleAdapter adapter = new SimpleAdapter(this,
                                                  listItem,
                                                  R.layout.manage_place_choose_image_listview_item,
                                                  new String[]{"ItemImage","ItemName"},
                                                  new int[]{R.id.listview_placeimage,R.id.listview_placename});
        imagelistview.setAdapter(adapter);
        imagelistview.setOnItemClickListener(chooseimageitemlistener);

    }

    /**
     * Opens a chooser over apps that can supply an openable image; the answer arrives under
     * request code 0x7C.
     */
    private void selectImage()
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Choose Image"), 0x7C);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick does nothing, so the list stays open for another choice.
        if((RESULT_OK==resultCode) && (requestCode== 0x7C))
        {
            if(null != data)
            {
                Uri uri = data.getData();
                if(null != uri)
                {
                    MainDefine.DEBUG_PRINTLN("-->Place uri = " + uri);
                    Intent intent = new Intent();
                    // 8 equals mimages.length - 1, the custom index that ManagePlaceActivity
                    // checks for.
                    intent.putExtra("manage_place_choose_image", 8);
                    intent.putExtra("manage_place_choose_image_uri", uri.toString());
                    ManagePlaceChooseImageActivity.this.setResult(4, intent);
                    ManagePlaceChooseImageActivity.this.finish();
                }
            }
        }
    }

}
