/*
 * Drives the place screens end to end under Robolectric against a CloudHttpServer built from the
 * "stubs" folder and started anew for each test. Before every test, setUp stores that server and
 * account user1 in SystemManager and then fetches user data and places, so the local place_type
 * table and the shared max place type match the server. Each test opens ManagePlaceActivity either
 * from ManagePlaceTypeActivity or directly with extras. It carries activity results between the
 * editor and ManagePlaceChooseImageActivity through Robolectric shadows, saves or deletes, and
 * then re-fetches from the server to check what was stored. Listener callbacks add tags to the
 * shared calls list, and each waitFor condition succeeds only by removing the expected success
 * tag.
 */
package com.cydeno.thomas.UI;

import static com.cydeno.thomas.UI.DeviceRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPDefine;
import com.cydeno.thomas.HTTP.HTTPGetAllDevices;
import com.cydeno.thomas.HTTP.HTTPGetAllPlaces;
import com.cydeno.thomas.HTTP.HTTPGetUserData;
import com.cydeno.thomas.Interface.HTTPGetAllDevicesListener;
import com.cydeno.thomas.Interface.HTTPGetAllPlacesListener;
import com.cydeno.thomas.Interface.HTTPGetUserDataListener;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.Util.PhoneBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudHttpServer;

/**
 * Places: the place list, the place editor and its image chooser against the cloud stand-in,
 * with the account's data fetched first as MainActivity does (user data, places, devices).
 */
@RunWith(RobolectricTestRunner.class)
public class ManagePlaceTest {
    private CloudHttpServer cloud;
    private Database database;
    /**
     * Tag list shared by every listener in this class. Removing a tag once it has been seen leaves
     * the list ready for the next request of the same kind; failure tags are never removed, so a
     * wait on a failed request never sees its success tag.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        cloud = new CloudHttpServer(new File("stubs"));
        cloud.start(0);
        SystemManager sysManager = new SystemManager(RuntimeEnvironment.getApplication());
        // The domain and account are stored before any request starts, so every request that
        // follows goes to this test's server for user1.
        sysManager.setSharedCurrentServerDomain(cloud.getDomain());
        sysManager.setSharedCurrentAccount("user1");
        sysManager.setSharedAccountType(0);
        database = new Database(RuntimeEnvironment.getApplication());

        HTTPGetUserData user = new HTTPGetUserData(RuntimeEnvironment.getApplication());
        user.setHTTPGetUserDataListener(new HTTPGetUserDataListener() {
            public void onHttpGetUserDataSuccess() { calls.add("user"); }
            public void onHttpGetUserDataFailed() { calls.add("user failed"); }
        });
        user.startHTTPGetUserData();
        // Places are fetched only after user data has arrived, the same order in which
        // MainActivity fetches them.
        waitFor(() -> calls.remove("user"));
        fetchPlaces();
    }

    @After
    public void tearDown() {
        // Stopping the server here means each test gets its own instance, with the data it was
        // started with.
        cloud.stop();
    }

    /** Replaces the local place_type table with the server's places. */
    private void fetchPlaces() throws Exception {
        HTTPGetAllPlaces places = new HTTPGetAllPlaces(RuntimeEnvironment.getApplication());
        places.setHTTPGetAllPlacesListener(new HTTPGetAllPlacesListener() {
            public void onHttpGetAllPlacesSuccess() { calls.add("places"); }
            public void onHttpGetAllPlacesFailed() { calls.add("places failed"); }
        });
        places.startHTTPGetAllPlaces();
        waitFor(() -> calls.remove("places"));
    }

    /** Replaces the local device tables with the server's devices. */
    private void fetchDevices() throws Exception {
        HTTPGetAllDevices devices = new HTTPGetAllDevices(RuntimeEnvironment.getApplication());
        devices.setHTTPGetAllDevicesListener(new HTTPGetAllDevicesListener() {
            public void onHttpGetAllDevicesSuccess(ArrayList<HashMap<String, Object>> list) { calls.add("devices"); }
            public void onHttpGetAllDevicesNoDevice() { calls.add("devices"); }
            public void onHttpGetAllDevicesFailed() { calls.add("devices failed"); }
        });
        devices.startHTTPGetAllDevices(1);
        // The devices listener adds "devices" for both an empty list and a full one, so this wait
        // also ends when the server returns no device; the count in devicesIn then tells the two
        // cases apart.
        waitFor(() -> calls.remove("devices"));
    }

    /** place_name and place_image of a local place_type row, or null. */
    private String place(int placetype) {
        database.open();
        Cursor cursor = database.queryData("place_type", "place_type", placetype);
        // Joins name and image with one space, for example "Kitchen place_kitchen". It gives null
        // when no row matches, which lets tests assert that a place was deleted or never created.
        String place = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("place_name")) + " "
                + cursor.getString(cursor.getColumnIndex("place_image")) : null;
        // The cursor is closed before the database, and the database is reopened on every call, so
        // helper calls never leave a connection open between test steps.
        cursor.close();
        database.close();
        return place;
    }

    private int devicesIn(int placetype) {
        database.open();
        Cursor cursor = database.queryByPlaceUnionTable(placetype);
        // Counts the rows the union query returns for the place; after a delete this drops to 0
        // for that place.
        int n = cursor.getCount();
        cursor.close();
        database.close();
        return n;
    }

    /** The server's copy of an uploaded image, or null while it has none. */
    private byte[] serverImage(String name) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(HTTPDefine.GetPhpUrl(cloud.getDomain(), "images/user1/" + name)).openConnection();
        // Any status other than 200 counts as "not uploaded yet", so waitFor can poll this method
        // until the upload lands.
        if (conn.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static void writePicture(File file) throws Exception {
        // Creates the parent folders, because the crop output path may point into a directory that
        // does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file only has to be a decodable image: a blank 40x30 bitmap compressed as JPEG
            // at quality 90.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private ManagePlaceActivity openFromPlaceList(int row) {
        ManagePlaceTypeActivity list = Robolectric.buildActivity(ManagePlaceTypeActivity.class).setup().get();
        // Any negative row presses the add button; otherwise the row is clicked, with the row
        // index passed as both position and id.
        if (row < 0) {
            list.findViewById(R.id.manage_place_type_add_btn).performClick();
        } else {
            ListView listview = list.findViewById(R.id.manage_place_type_list_view);
            listview.performItemClick(null, row, row);
        }
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ManagePlaceActivity.class.getName(), intent.getComponent().getClassName());
        // The editor is built from the very intent the list started, so it receives whatever
        // extras the list put there.
        return Robolectric.buildActivity(ManagePlaceActivity.class, intent).setup().get();
    }

    /** Clicks the image button and opens the chooser it starts; returns the chooser's request. */
    private Intent clickImage(ManagePlaceActivity place) {
        place.findViewById(R.id.manage_place_image_image_btn).performClick();
        // The returned intent must later be passed back to receiveResult unchanged, so that the
        // result is matched to the request it answers.
        return shadowOf(place).getNextStartedActivityForResult().intent;
    }

    private static void chooseRow(Activity chooser, int row) {
        ListView images = chooser.findViewById(R.id.manage_place_choose_image_list_view);
        images.performItemClick(null, row, row);
    }

    private static void handBack(Activity place, Intent request, Activity chooser) {
        // Feeds the chooser's setResult code and data into the editor's onActivityResult.
        shadowOf(place).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    private static String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message_text)).getText().toString();
    }

    @Test
    public void placeAddedFromTheListWithAPresetImageReachesTheServer() throws Exception {
        ManagePlaceActivity place = openFromPlaceList(-1);
        ((EditText) place.findViewById(R.id.manage_place_name_edit)).setText("Kitchen");
        Intent request = clickImage(place);
        // The chooser is built from the request intent, so it sees the same extras the editor
        // sent.
        ManagePlaceChooseImageActivity chooser = Robolectric.buildActivity(ManagePlaceChooseImageActivity.class, request).setup().get();
        chooseRow(chooser, 2);
        handBack(place, request, chooser);

        place.findViewById(R.id.manage_place_save_btn).performClick();
        // Saving goes through the server without blocking, so the test waits until the editor
        // finishes itself.
        waitFor(place::isFinishing);

        // The new type is the account's max_place_type (2) plus one, kept for the next add.
        assertEquals(3, new SystemManager(place).getSharedPlaceMaxType());
        // Re-fetching replaces the local rows with the server's, so place(3) checks what the
        // server stored rather than the editor's own local write.
        fetchPlaces();
        assertEquals("Kitchen place_kitchen", place(3));
        // The existing place 1 must survive the add unchanged.
        assertEquals("Living room place_sitting_room", place(1));
    }

    @Test
    public void placeAddedWithAPickedAndCroppedPictureUploadsIt() throws Exception {
        ManagePlaceActivity place = openFromPlaceList(-1);
        ((EditText) place.findViewById(R.id.manage_place_name_edit)).setText("Attic");
        Intent request = clickImage(place);
        ManagePlaceChooseImageActivity chooser = Robolectric.buildActivity(ManagePlaceChooseImageActivity.class, request).setup().get();
        // Row 8 returns no result directly; instead it starts a picker, which is checked below.
        chooseRow(chooser, 8);
        Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
        // The picker is wrapped in a chooser intent, so its action is read from EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        writePicture(picture);
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Only once the chooser has passed the picked file back does the editor start the crop
        // request checked below.
        handBack(place, request, chooser);

        Intent crop = shadowOf(place).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picture), crop.getData());
        // Writes a picture to the crop request's "output" path, as a crop app would, and then
        // reports RESULT_OK with no data, because the result travels through that file.
        writePicture(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        shadowOf(place).receiveResult(crop, Activity.RESULT_OK, null);

        place.findViewById(R.id.manage_place_save_btn).performClick();
        waitFor(place::isFinishing);

        // The local file name carries the new place type, 3.
        File saved = new File(PhoneBase.getSDCardPath() + "/yet/images/user1/place_image_3.jpg");
        assertTrue(saved.exists());
        // The upload runs apart from the save, so the test polls the server for the file before
        // comparing its bytes with the local copy.
        waitFor(() -> serverImage("place_image_3.jpg") != null);
        assertArrayEquals(Files.readAllBytes(saved.toPath()), serverImage("place_image_3.jpg"));
        fetchPlaces();
        assertEquals("Attic place_image_3.jpg", place(3));
    }

    @Test
    public void placeRenamedWithANewImageFromTheList() throws Exception {
        ManagePlaceActivity place = openFromPlaceList(0);
        EditText name = place.findViewById(R.id.manage_place_name_edit);
        // Row 0 of the list is the place with type 1, whose name is shown in the editor.
        assertEquals("Living room", name.getText().toString());
        name.setText("Lounge");
        Intent request = clickImage(place);
        // The chooser is skipped here: result code 4 and extra 4 are delivered straight to the
        // editor, which is expected to store the image asserted below.
        shadowOf(place).receiveResult(request, 4, new Intent().putExtra("manage_place_choose_image", 4));

        place.findViewById(R.id.manage_place_save_btn).performClick();
        waitFor(place::isFinishing);

        fetchPlaces();
        assertEquals("Lounge place_study_room", place(1));
    }

    @Test
    public void deletedPlaceLeavesItsDevicesWithNoPlace() throws Exception {
        // Devices are fetched first, so that the local device tables hold rows in place 1 for the
        // delete to clear.
        fetchDevices();
        assertTrue(devicesIn(1) > 0);
        // Opens the editor directly with the extras that the place list would otherwise supply.
        Intent intent = new Intent().putExtra("manage_place_type", 1).putExtra("manage_place_name", "Living room");
        ManagePlaceActivity place = Robolectric.buildActivity(ManagePlaceActivity.class, intent).setup().get();

        place.findViewById(R.id.manage_place_delete_btn).performClick();
        // The delete only goes ahead after the OK button in the confirmation dialog is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_btn).performClick();
        waitFor(place::isFinishing);

        // This check runs before any re-fetch, so it shows the local tables were already updated
        // by the delete itself.
        assertEquals(0, devicesIn(1));
        // The server has dropped the place and moved its devices to no place as well.
        fetchPlaces();
        fetchDevices();
        assertEquals(null, place(1));
        assertEquals(0, devicesIn(1));
        // Place 2 must be untouched by the delete of place 1.
        assertEquals("Courtyard place_courtyard", place(2));
    }

    @Test
    public void emptyNameThenNoImageAreRefusedWithTheirWarnings() throws Exception {
        ManagePlaceActivity place = openFromPlaceList(-1);

        place.findViewById(R.id.manage_place_save_btn).performClick();
        // The name is checked before the image, so an empty form shows the name warning first.
        assertEquals(place.getString(R.string.manage_place_image_dialog_name_empty), latestDialogMessage());

        ((EditText) place.findViewById(R.id.manage_place_name_edit)).setText("Garage");
        place.findViewById(R.id.manage_place_save_btn).performClick();
        assertEquals(place.getString(R.string.manage_place_image_dialog_image_empty), latestDialogMessage());

        // Neither refusal finishes the editor, saves a place 3 or raises the max place type above
        // its starting value of 2.
        assertFalse(place.isFinishing());
        assertEquals(null, place(3));
        assertEquals(2, new SystemManager(place).getSharedPlaceMaxType());
    }
}
