/*
 * Lets the user add a new place or edit or delete an existing one, keeping the local database and
 * the server in step. The place type from the intent sets the mode: the value 0xFFFFFF means
 * "add", and any other value means "edit" and loads that row's image name and description.
 * Choosing an image goes through ManagePlaceChooseImageActivity (request 0x6F). A custom pick then
 * goes through a crop activity (request 0x7D), which leaves an index in placeposition and, for a
 * custom image, a bitmap in placebitmap. Saving writes the database first, stores any custom
 * bitmap as a JPEG under the current account's folder, sends the place data to the server and then
 * uploads that image file. Deleting detaches the place's devices, removes the row and asks the
 * server to delete it.
 */
package com.cydeno.thomas.UI;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPDeletePlaceData;
import com.cydeno.thomas.HTTP.HTTPUpdatePlaceData;
import com.cydeno.thomas.HTTP.HTTPUploadImageFile;
import com.cydeno.thomas.HTTP.JSONParser;
import com.cydeno.thomas.Interface.HTTPDeletePlaceListener;
import com.cydeno.thomas.Interface.HTTPUpdatePlaceListener;
import com.cydeno.thomas.Interface.OnCancelCustomDialogListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.Util.PhoneBase;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class ManagePlaceActivity extends BaseUI implements View.OnClickListener
{
    private SystemManager sysManager;
    private Database mdatabase;

    private ImageButton backbtn;
    private TextView titletext;
    private ImageButton deletebtn;
    private EditText nameedit;
    private EditText descriptionedit;
    private ImageView imageview;
    private TextView imagetext;
    private Button savebtn;

    /**
     * placetype holds 0xFFFFFF while adding; addNewPlace replaces it with the newly allocated
     * type, so any later save on this screen takes the edit path.
     */
    private String placename;
    private int placetype;
    private String placeimage;
    private String placedescription;
    /**
     * Index into mimages/mimagenames for the image chosen on this screen; -1 means no new image
     * was picked, 0 to 7 are built-in images and 8 is the custom slot.
     */
    private int placeposition = -1;
    /**
     * Cropped custom image; it is null whenever a built-in image is chosen, and it is recycled in
     * onDestroy and when a built-in image replaces it.
     */
    private Bitmap placebitmap = null;
    /**
     * Set only when a custom bitmap is written to storage on save; it is reset to null when a
     * built-in image is chosen, so httpUpdatePlace can tell the two cases apart.
     */
    private String placebitmapname = null;

    private Uri cropuri;
    /**
     * Kept in the same order as mimagenames and as the chooser screen's list, because one index
     * selects from all three.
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
     * Drawable names stored in the place_image column for built-in images; initView turns them
     * back into resource ids by reflection.
     */
    private String[] mimagenames = {"place_sitting_room",
                                    "place_bed_room",
                                    "place_kitchen",
                                    "place_bath_room",
                                    "place_study_room",
                                    "place_dining_room",
                                    "place_garage",
                                    "place_courtyard",
                                    "place_default_room"
    };

    private JSONParser jsonparser = new JSONParser();

    /* Using R.drawable class image fields */
    private Class<R.drawable> imageclass = R.drawable.class;

    private CustomDialog progressdialog;

    /**
     * Closes the screen once the server confirms the update; on failure the screen stays open.
     */
    private HTTPUpdatePlaceListener updateplacelstener = new HTTPUpdatePlaceListener()
    {
        @Override
        public void onHttpUpdatePlaceDataSuccess()
        {
            ManagePlaceActivity.this.finish();
        }

        @Override
        public void onHttpUpdatePlaceDataFailed()
        {

        }
    };

    /**
     * Closes the screen once the server confirms the delete; the local row has already been
     * removed by then.
     */
    private HTTPDeletePlaceListener deleteplacelistener = new HTTPDeletePlaceListener()
    {
        @Override
        public void onHttpDeletePlaceDataSuccess()
        {
            ManagePlaceActivity.this.finish();
        }

        @Override
        public void onHttpDeletePlaceDataFailed()
        {

        }
    };

    /**
     * The order matters: placetype must be read before the database query that uses it, and
     * initView needs the loaded placeimage/placedescription and sysManager (used by
     * checkCustomPlaceImage).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_place);

        getIntentExtra();
        initDatebase();
        initSystemManager();
        initView();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Frees the custom bitmap's pixel memory, which is held until the screen goes away.
        if(null != placebitmap)
        {
            placebitmap.recycle();
        }
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if(id == R.id.manage_place_back)
        {
            ManagePlaceActivity.this.finish();
        }
        else if(id == R.id.manage_place_delete_btn)
        {
            /* Show message dialog */
            CustomDialog messagedialog = new CustomDialog(ManagePlaceActivity.this);
            messagedialog.setTitle(R.string.custom_dialog_warn_title_text);
            String deletctip1 = ManagePlaceActivity.this.getString(R.string.manage_place_delete_place_dialog_message1);
            String deletctip2 = ManagePlaceActivity.this.getString(R.string.manage_place_delete_place_dialog_message2);
            // The place name is placed between the two resource strings; in add mode placename is
            // null, but the delete button is hidden there.
            String deletctip = deletctip1 + ManagePlaceActivity.this.placename + deletctip2;
            messagedialog.setMessage(deletctip);
            messagedialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener()
            {
                @Override
                public void onClick(CustomDialog dialog)
                {
                    // The local delete happens right away, whatever the server later answers.
                    httpDeletePlace();
                    dialog.dismiss();
                }
            });
            messagedialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text, new OnCancelCustomDialogListener()
            {
                @Override
                public void onClick(CustomDialog dialog)
                {
                    dialog.dismiss();
                }
            });
            messagedialog.setCanceledOnTouchOutside(false);
            messagedialog.show();
        }
        else if(id == R.id.manage_place_save_btn)
        {
            // Only a fully empty name is rejected; a name of spaces passes.
            if(nameedit.getText().toString().equals(""))
            {
                /* Place name text is empty */
                CustomDialog namemessagedialog = new CustomDialog(ManagePlaceActivity.this);
                namemessagedialog.setTitle(R.string.custom_dialog_warn_title_text);
                namemessagedialog.setMessage(R.string.manage_place_image_dialog_name_empty);
                namemessagedialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener()
                {
                    @Override
                    public void onClick(CustomDialog dialog)
                    {
                        dialog.dismiss();
                    }
                });
                namemessagedialog.setCanceledOnTouchOutside(false);
                namemessagedialog.show();
            }
            else
            {
                // 0xFFFFFF is the default from getIntentExtra, so no type extra means "add".
                if(placetype == 0xFFFFFF)
                {
                    /* Add new place to database and server */
                    if(placeposition == -1)
                    {
                        /* The new add place must be choose a image */
                        CustomDialog imagemessagedialog = new CustomDialog(ManagePlaceActivity.this);
                        imagemessagedialog.setTitle(R.string.custom_dialog_warn_title_text);
                        imagemessagedialog.setMessage(R.string.manage_place_image_dialog_image_empty);
                        imagemessagedialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
                            @Override
                            public void onClick(CustomDialog dialog)
                            {
                                dialog.dismiss();
                            }
                        });
                        imagemessagedialog.setCanceledOnTouchOutside(false);
                        imagemessagedialog.show();
                    }
                    else
                    {
                        addNewPlace();
                    }
                }
                else
                {
                    /* Edit place */
                    editPlace();
                }
            }
        }
        else if(id == R.id.manage_place_image_image_btn)
        {
            /* Start choose image activity */
            Intent chooseintent = new Intent();
            chooseintent.setClass(ManagePlaceActivity.this, ManagePlaceChooseImageActivity.class);
            // Answered in onActivityResult under request code 0x6F.
            ManagePlaceActivity.this.startActivityForResult(chooseintent, 0x6F);
        }
    }

    private void getIntentExtra()
    {
        Intent intent = this.getIntent();
        // A missing extra falls back to 0xFFFFFF, which selects add mode.
        placetype = intent.getIntExtra("manage_place_type", 0xFFFFFF);
        placename = intent.getStringExtra("manage_place_name");
        MainDefine.DEBUG_PRINTLN("->Place placename = " + placename + "; placetype =" + placetype);
    }

    /**
     * Loads the image name and description of the row whose place_type equals placetype. If no row
     * matches, both stay null, which is harmless only because initView reads them just in edit
     * mode. The database is opened and closed here, and later methods reopen the same instance.
     */
    private void initDatebase()
    {
        mdatabase = new Database(ManagePlaceActivity.this);
        mdatabase.open();
        String[] placeregisterargs = {"place_image", "description"};
        Cursor cursor = mdatabase.queryData("place_type", placeregisterargs, "place_type", placetype);
        if(cursor.moveToFirst() == true)
        {
            placeimage = cursor.getString(cursor.getColumnIndex("place_image"));
            placedescription = cursor.getString(cursor.getColumnIndex("description"));
        }
        cursor.close();
        mdatabase.close();
    }

    private void initSystemManager()
    {
        sysManager = new SystemManager(ManagePlaceActivity.this);
    }

    private void initView()
    {
        backbtn = (ImageButton)findViewById(R.id.manage_place_back);
        if(null != backbtn)
        {
            backbtn.setOnClickListener(this);
        }

        titletext = (TextView)findViewById(R.id.manage_place_title);

        deletebtn = (ImageButton)findViewById(R.id.manage_place_delete_btn);
        if(null != deletebtn)
        {
            deletebtn.setOnClickListener(this);
        }

        nameedit = (EditText)findViewById(R.id.manage_place_name_edit);
        descriptionedit = (EditText)findViewById(R.id.manage_place_description_edit);

        imageview = (ImageView)findViewById(R.id.manage_place_image_image_btn);
        if(null != imageview)
        {
            imageview.setOnClickListener(this);
        }
        imagetext = (TextView)findViewById(R.id.manage_place_image_image_text);

        savebtn = (Button)findViewById(R.id.manage_place_save_btn);
        if(null != savebtn)
        {
            savebtn.setOnClickListener(this);
        }

        // Edit mode: fill the fields from the loaded row and show its current image.
        if(placetype != 0xFFFFFF)
        {
            titletext.setText(R.string.manage_edit_place_navigation_bar_title);
            nameedit.setText(placename);
            descriptionedit.setText(placedescription);
            int imageid = R.drawable.place_default_room;
            Bitmap placebitm = null;

            // A name containing ".jpg" (after at least one character) marks a custom image file;
            // any other name is treated as a drawable field name.
            int index = placeimage.indexOf(".jpg");
            if(index > 0)
            {
                // The file is found from placetype, not from the stored name: for type 12 it reads
                // place_image_12.jpg in the account's image folder.
                placebitm = checkCustomPlaceImage();
                if(placebitm != null)
                {
                    imageview.setImageBitmap(placebitm);
                }
                else
                {
                    imageid = R.drawable.place_default_room;
                    imageview.setImageResource(imageid);
                }
            }
            else
            {
                try
                {
                    // If the name is not a field of R.drawable, the exception is caught and
                    // imageid keeps the default-room image.
                    Field field = imageclass.getDeclaredField(placeimage);
                    imageid = field.getInt(null);
                } catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                } catch (NoSuchFieldException e)
                {
                    e.printStackTrace();
                }
                imageview.setImageResource(imageid);
            }
        }
        else
        {
            titletext.setText(R.string.manage_add_place_navigation_bar_title);
            // There is no stored row to delete while adding.
            deletebtn.setVisibility(View.GONE);
        }
    }

    /**
     * Allocates a new place type, inserts the row locally, then sends the data to the server and
     * finally uploads any custom image. Example: a stored maximum of 11 gives type 12 and the file
     * name place_image_12.jpg.
     */
    private void addNewPlace()
    {
        String cachepath = PhoneBase.getSDCardPath() + "/yet/images";
        String useraccount = sysManager.getSharedCurrentAccount();
        String pathname = cachepath + "/" + useraccount;

        mdatabase.open();

        /* Insert new place type data to place type table */
        int currentplacemaxtype = sysManager.getSharedPlaceMaxType() + 1;
        placetype = currentplacemaxtype;
        sysManager.setSharedPlaceMaxType(placetype);
        if(null != placebitmap)
        {
            placebitmapname = "place_image_" + currentplacemaxtype + ".jpg";
            PhoneBase.saveBitmapToSD(placebitmap, pathname, placebitmapname);
            mdatabase.insertPlaceTypeData(nameedit.getText().toString(),
                                          placebitmapname,
                                          descriptionedit.getText().toString(),
                                          placetype,
                                          0);
        }
        else
        {
            // For placeposition 8 with no bitmap (the crop produced nothing), this stores
            // "place_default_room".
            mdatabase.insertPlaceTypeData(nameedit.getText().toString(),
                                          mimagenames[placeposition],
                                          descriptionedit.getText().toString(),
                                          placetype,
                                          0);
        }

        mdatabase.close();

        /* Update user place data to server */
        httpUpdatePlace();

        if(null != placebitmap)
        {
            String filename = pathname + "/" + placebitmapname;
            uploadImageFile(filename);
        }
    }

    /**
     * Always updates name and description. The image column is written only when an image was
     * picked on this screen. A custom image reuses the file name place_image_<placetype>.jpg, so
     * it overwrites the place's earlier custom file.
     */
    private void editPlace()
    {
        String cachepath = PhoneBase.getSDCardPath() + "/yet/images";
        String useraccount = sysManager.getSharedCurrentAccount();
        String pathname = cachepath + "/" + useraccount;

        mdatabase.open();

        /*  Update user data to database */
        ContentValues placevalues = new ContentValues();
        placevalues.put("place_name", nameedit.getText().toString());
        placevalues.put("description", descriptionedit.getText().toString());
        if(-1 != placeposition)
        {
            if(null != placebitmap)
            {
                placebitmapname = "place_image_" + placetype + ".jpg";
                PhoneBase.saveBitmapToSD(placebitmap, pathname, placebitmapname);
                placevalues.put("place_image", placebitmapname);
            }
            else
            {
                placevalues.put("place_image", mimagenames[placeposition]);
            }
        }
        mdatabase.updateData("place_type", placevalues, "place_type", placetype);

        mdatabase.close();

        /* Update user place data to server */
        httpUpdatePlace();

        // placebitmapname was just set above whenever placebitmap is not null, so the path points
        // to the file that was written.
        if(null != placebitmap)
        {
            String filename = pathname + "/" + placebitmapname;
            uploadImageFile(filename);
        }
    }

    /**
     * Copies the edited text into the fields sent to the server. placeimage keeps the value loaded
     * from the database unless an image was picked here; in that case it becomes the saved custom
     * file name, or else the built-in drawable name.
     */
    private void httpUpdatePlace()
    {
        /* Real time update user data */
        placename = nameedit.getText().toString();
        placedescription = descriptionedit.getText().toString();
        if(-1 != placeposition)
        {
            if(null != placebitmapname)
            {
                placeimage = placebitmapname;
            }
            else
            {
                placeimage = mimagenames[placeposition];
            }
        }

        HTTPUpdatePlaceData http = new HTTPUpdatePlaceData(ManagePlaceActivity.this);
        http.setHTTPUpdatePlaceDataListener(updateplacelstener);
        http.startHTTPUpdatePlaceData(sysManager.getSharedCurrentAccount(),
                                      null,
                                      placetype,
                                      placename,
                                      placeimage,
                                      placedescription);
    }

    private void uploadImageFile(String filename)
    {
        HTTPUploadImageFile http = new HTTPUploadImageFile(ManagePlaceActivity.this);
        http.startHTTPUploadImageFile(filename);
    }

    /**
     * The local deletion is done before the server request is started.
     */
    private void httpDeletePlace()
    {
        /* Detach devices from the place and delete the place from database */
         deletePlaceFromDatabase();

        /* Request delete place data from http */
        HTTPDeletePlaceData http = new HTTPDeletePlaceData(ManagePlaceActivity.this);
        http.setHTTPDeletePlaceDataListener(deleteplacelistener);
        http.startHTTPDeletePlaceData(placetype);
    }

    /**
     * Each row from queryByPlaceUnionTable is a device in this place. Its type, and for some types
     * its project, selects the device table, and that table's place column is set to 0 by mac.
     * Example: type 33 with project 3 updates smoke_sensor_device. Combinations that match no
     * branch, such as type 1 with project 2, are left unchanged. The place row is then deleted.
     */
    private void deletePlaceFromDatabase()
    {
        mdatabase.open();

         Cursor cursor = mdatabase.queryByPlaceUnionTable(placetype);
        // A null or empty cursor skips the loop, but the place row is still deleted below.
        if((null != cursor) && (cursor.moveToFirst() == true))
        {
            for(int i=0; i<cursor.getCount(); i++)
            {
                cursor.moveToPosition(i);
                int devicetype = cursor.getInt(cursor.getColumnIndex("type"));
                int deviceproject = cursor.getInt(cursor.getColumnIndex("project"));
                String devicemac = cursor.getString(cursor.getColumnIndex("mac"));

                switch(devicetype)
                {
                    /* Smart gateway */
                    case 1:

                        // For type 1, project 1 uses the gateway table and projects 5 to 10 use
                        // the RF converter table.
                        if(deviceproject == 1)
                        {
                            ContentValues values = new ContentValues();
                            values.put("place", 0);
                            mdatabase.updateData("smart_gateway_device", values, "mac", devicemac);
                        }
                        else if((deviceproject == 5) ||
                                (deviceproject == 6) ||
                                (deviceproject == 7) ||
                                (deviceproject == 8) ||
                                (deviceproject == 9) ||
                                (deviceproject == 10))
                        {
                            ContentValues values = new ContentValues();
                            values.put("place", 0);
                            mdatabase.updateData("rf_converter_device", values, "mac", devicemac);
                        }
                        break;

                    /* Door control */
                    case 2:

                        // This declaration's scope is the whole switch, which is why cases 3 to 8
                        // only reassign values.
                        ContentValues values = new ContentValues();
                        values.put("place", 0);
                        mdatabase.updateData("door_control_device", values, "mac", devicemac);

                        break;

                    /* Window control */
                    case 3:

                        values = new ContentValues();
                        values.put("place", 0);
                        mdatabase.updateData("window_control_device", values, "mac", devicemac);

                        break;

                    /* Curtain control */
                    case 4:

                        values = new ContentValues();
                        values.put("place", 0);
                        mdatabase.updateData("curtain_control_device", values, "mac", devicemac);

                        break;

                    /* Light control */
                    case 5:

                        values = new ContentValues();
                        values.put("place", 0);
                        mdatabase.updateData("light_control_device", values, "mac", devicemac);

                        break;

                    /* Plug control */
                    case 6:

                        values = new ContentValues();
                        values.put("place", 0);
                        mdatabase.updateData("plug_control_device", values, "mac", devicemac);

                        break;

                    /* Switch control */
                    case 7:

                        values = new ContentValues();
                        values.put("place", 0);
                        mdatabase.updateData("switch_control_device", values, "mac", devicemac);

                        break;

                    /* IP camera control */
                    case 8:

                        values = new ContentValues();
                        values.put("place", 0);
                        mdatabase.updateData("ipcamera_control_device", values, "mac", devicemac);

                        break;

                    /* Sensors, told apart by project */
                    case 33:

                        if(deviceproject == 1)
                        {
                            ContentValues motionvalues = new ContentValues();
                            motionvalues.put("place", 0);
                            mdatabase.updateData("motion_sensor_device", motionvalues, "mac", devicemac);
                        }
                        else if(deviceproject == 2)
                        {
                            ContentValues doorvalues = new ContentValues();
                            doorvalues.put("place", 0);
                            mdatabase.updateData("door_sensor_device", doorvalues, "mac", devicemac);
                        }
                        else if(deviceproject == 3)
                        {
                            ContentValues smokevalues = new ContentValues();
                            smokevalues.put("place", 0);
                            mdatabase.updateData("smoke_sensor_device", smokevalues, "mac", devicemac);
                        }
                        else if(deviceproject == 4)
                        {
                            ContentValues combustgasvalues = new ContentValues();
                            combustgasvalues.put("place", 0);
                            mdatabase.updateData("combustible_gas_sensor_device", combustgasvalues, "mac", devicemac);
                        }
                        else if(deviceproject == 5)
                        {
                            ContentValues watervalues = new ContentValues();
                            watervalues.put("place", 0);
                            mdatabase.updateData("water_sensor_device", watervalues, "mac", devicemac);
                        }
                        break;

                    default:

                        break;

                }
            }
        }

        if(null != cursor)
        {
            cursor.close();
        }

        /* Delete place data from database */
        mdatabase.deleteData("place_type", "place_type", placetype);

        mdatabase.close();
    }

    /**
     * Builds the same path that addNewPlace and editPlace write to (the SD path,
     * /yet/images/<account>/place_image_<placetype>.jpg) and returns what PhoneBase reads from it.
     * initView shows the default image if the result is null.
     */
    private Bitmap checkCustomPlaceImage()
    {
        Bitmap placebitm = null;

        String cachepath = PhoneBase.getSDCardPath() + "/yet/images";
        String useraccount = sysManager.getSharedCurrentAccount();
        String filename = "place_image_" + placetype + ".jpg";
        String pathname = cachepath + "/" + useraccount;

        placebitm = PhoneBase.readBitmapFromSD(pathname, filename);

        return placebitm;
    }

    /**
     * Asks a crop activity for a 1:1, 300×300 JPEG written to cropuri rather than returned in the
     * intent. The result is read back from that file under request code 0x7D.
     */
    private void cropImage(Uri uri)
    {
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // On API 24 and above the crop app must be granted read access to the source uri.
        if(Build.VERSION.SDK_INT >= 24)
        {
            //增加读权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.putExtra("crop", "true");            //可裁剪
        intent.putExtra("aspectX", 1);              //裁剪框宽比例
        intent.putExtra("aspectY", 1);              //裁剪框高比例
        intent.putExtra("outputX", 300);            //裁剪图片的宽
        intent.putExtra("outputY", 300);            //裁剪图片的高

        // Kept in a field because onActivityResult reads the cropped file from it; each crop
        // reuses the same crop.jpg.
        cropuri = Uri.parse("file:///" + getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/crop.jpg");
        intent.putExtra("output", cropuri);    //输出的文件
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        intent.putExtra("noFaceDetection", true);   //发现人脸取消
        intent.putExtra("return-data", false);      //返回数据false
        ManagePlaceActivity.this.startActivityForResult(intent, 0x7D);
    }

    /**
     * The chooser returns result code 4 with an index. Index 8 means a custom image, which goes on
     * to cropping; any other index selects a built-in drawable. Any other result code, such as the
     * chooser's back button, leaves the current choice as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 0x6F)
        {
            if(resultCode == 4)
            {
                // The chooser always sets this extra with result code 4, so the default 0 is not
                // expected.
                placeposition = data.getIntExtra("manage_place_choose_image", 0);

                // Index 8 is the custom entry, which also carries the picked image's uri string.
                if(placeposition == 8)
                {
                    String getimage = data.getStringExtra("manage_place_choose_image_uri");
                    Uri uri = Uri.parse(getimage);
                    cropImage(uri);
                }
                else
                {
                    // Dropping the custom bitmap and its file name makes a later save store the
                    // built-in name instead of a custom file.
                    if(null != placebitmap)
                    {
                        placebitmap.recycle();
                        placebitmap = null;
                    }
                    placebitmapname = null;
                    imageview.setImageResource(mimages[placeposition]);
                }
            }
        }
        else if(requestCode == 0x7D)
        {
            try
            {
                ContentResolver contentResolver = ManagePlaceActivity.this.getContentResolver();
                InputStream cropstream = contentResolver.openInputStream(cropuri);
                placebitmap = BitmapFactory.decodeStream(cropstream);
                if(null != placebitmap)
                {
                    imageview.setImageBitmap(placebitmap);
                }
                if(null != cropstream)
                {
                    cropstream.close();
                }
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

}
