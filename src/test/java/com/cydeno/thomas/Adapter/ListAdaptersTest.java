/*
 * Checks four list adapters by building their rows directly with getView against a plain ListView.
 * The device and timer tests write rows through Database and read them back through
 * BuildDeviceList, so they also check the keys those lists carry. The notice and place tests build
 * their maps by hand. Listener calls are recorded as text in calls, so one assertEquals checks
 * both their order and their arguments.
 */
package com.cydeno.thomas.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Interface.CheckTimerListener;
import com.cydeno.thomas.Interface.ExpandableHeaderListener;
import com.cydeno.thomas.Model.BuildDeviceList;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.Util.PhoneBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/** The list adapters, fed with the lists the app builds from its database. */
@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {
    private Application app;
    private ListView listview;
    /**
     * Collects listener calls as strings such as "0 true"; JUnit makes a new instance per test, so
     * it starts empty each time.
     */
    private final ArrayList<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Serves as the parent for getView and, in the device test, as the adapter's host; no
        // layout pass is run.
        listview = new ListView(app);
    }

    /**
     * Returns the text of the TextView with that id inside the row.
     */
    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceRowsDrawTheActiveDeviceListOfBuildDeviceList() {
        Database db = new Database(app);
        db.open();
        db.insertPlaceTypeData("Kitchen", "place_kitchen", "", 3, 0);
        // Two devices with different MACs; the assertions below expect the lamp to show as on with
        // the light icon, and the plug as disconnected with the offline plug icon.
        db.insertDeviceLightData("Lamp", 5, 1, 3, "AA:BB:CC:DD:EE:01", "127.0.0.2", 1,
                50, 0, 0, 0, 0, 0, 1, 1, 0, "", 0, "", "", "1.0", 1, "2024-01-01 00:00:00");
        db.insertDevicePlugData("Plug", 6, 1, 3, "AA:BB:CC:DD:EE:02", "127.0.0.2", 1, 0,
                0, 0, 0, 0, 1, 0, "", 0, "", "", "1.0", 1, "2024-01-01 00:00:00");
        db.close();

        ArrayList<HashMap<String, Object>> devices = new BuildDeviceList(app).getActiveDeviceList();
        DeviceListAdapter adapter = new DeviceListAdapter(app, devices);
        listview.setAdapter(adapter);
        // Both inserted devices come back from getActiveDeviceList, so neither is filtered out.
        assertEquals(2, adapter.getCount());

        for (int i = 0; i < devices.size(); i++) {
            HashMap<String, Object> device = devices.get(i);
            // The screens cast the list's item back to the row's HashMap.
            assertSame(device, listview.getItemAtPosition(i));
            View row = adapter.getView(i, null, listview);
            // Row order isn't assumed; each row is checked against its own map by name.
            boolean lamp = device.get("name").equals("Lamp");
            assertEquals(lamp ? "Lamp" : "Plug", text(row, R.id.item_device_list_name));
            assertEquals("Kitchen", text(row, R.id.item_device_list_place));
            assertEquals(app.getString(lamp ? R.string.device_list_device_status_on
                    : R.string.device_list_device_status_disconnected), text(row, R.id.item_device_list_status));
            // getCreatedFromResId tells which drawable resource the image was set from.
            ImageView image = row.findViewById(R.id.item_device_list_image);
            assertEquals(lamp ? R.drawable.device_icon_smartlight : R.drawable.device_icon_smartplug_offline,
                    shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void timerEnableTapReportsTheStateBeforeTheTap() {
        Database db = new Database(app);
        db.open();
        // Two timers for the plug's MAC; the first row is expected to read 07:05, On and "Mon Sun
        // Repeat".
        db.insertOperationTimerData("AA:BB:CC:DD:EE:02", 0, 1, 1, 7, 5, 1, 0, 0, 0, 0, 0, 1, 1);
        db.insertOperationTimerData("AA:BB:CC:DD:EE:02", 1, 0, 0, 22, 30, 0, 0, 1, 0, 0, 0, 0, 0);
        db.close();

        ArrayList<HashMap<String, Object>> timers = new BuildDeviceList(app).getOperationTimerList("AA:BB:CC:DD:EE:02");
        OperationTimerListAdapter adapter = new OperationTimerListAdapter(app, timers);
        adapter.setCheckTimerListener(new CheckTimerListener() {
            public void OnCheckTimerListener(int position, View view, ViewGroup parent, boolean flag) {
                calls.add(position + " " + flag);
            }
        });

        View row = adapter.getView(0, null, listview);
        assertEquals("07:05", text(row, R.id.item_operation_timer_list_time));
        assertEquals("On", text(row, R.id.item_operation_timer_list_operation));
        assertEquals("Mon Sun  Repeat", text(row, R.id.item_operation_timer_list_week));
        // Taps enable on both rows in turn; each report carries the state before the tap, true for
        // the first timer and false for the second.
        row.findViewById(R.id.item_operation_timer_list_enable).performClick();
        adapter.getView(1, null, listview).findViewById(R.id.item_operation_timer_list_enable).performClick();

        // Position and flag of each tap, in the order tapped.
        assertEquals("[0 true, 1 false]", calls.toString());
    }

    @Test
    public void noticeHeaderTapOpensTheBodyAndReportsIndexAndStatus() {
        ArrayList<HashMap<String, Object>> notices = new ArrayList<>();
        HashMap<String, Object> notice = new HashMap<>();
        notice.put("message_index", 7);
        notice.put("message_type", 201);
        notice.put("parameter1", "Firmware");
        notice.put("parameter2", "New version");
        notice.put("parameter3", "");
        notice.put("parameter4", "");
        notice.put("parameter5", "");
        // With message_status 2 the unread marker is expected to show, and 2 is also the status
        // the header tap reports.
        notice.put("message_level", 2);
        notice.put("message_status", 2);
        notice.put("updated_at", "2024-01-01");
        notices.add(notice);
        SystemNoticeListAdapter adapter = new SystemNoticeListAdapter(app, notices);
        adapter.setExpandableHeaderListener(new ExpandableHeaderListener() {
            public void OnClickExpandableHeader(int position, View view, ViewGroup parent, int index, int status) {
                calls.add(position + " " + index + " " + status);
            }
        });

        View row = adapter.getView(0, null, listview);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_system_notice_list_unread).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_system_notice_list_body).getVisibility());
        // The tap is expected to change the row's state; getView is called again with the same row
        // as convertView to redraw it.
        row.findViewById(R.id.item_system_notice_list_header).performClick();
        row = adapter.getView(0, row, listview);

        // Position 0, message_index 7 and message_status 2.
        assertEquals("[0 7 2]", calls.toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_system_notice_list_body).getVisibility());
        assertEquals("New version", text(row, R.id.item_system_notice_list_body));
    }

    @Test
    public void placeImageIsADrawableNameOrTheAccountsFileElseTheDefault() {
        // The current account selects the folder yet/images/user1 under the storage path, where
        // the adapter looks for file images.
        new SystemManager(app).setSharedCurrentAccount("user1");
        PhoneBase.saveBitmapToSD(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                PhoneBase.getSDCardPath() + "/yet/images/user1", "place_image_12.jpg");
        ArrayList<HashMap<String, Object>> places = new ArrayList<>();
        // A drawable name, a file saved above, and a file that was never saved.
        String[] images = {"place_kitchen", "place_image_12.jpg", "place_image_13.jpg"};
        for (int i = 0; i < images.length; i++) {
            HashMap<String, Object> place = new HashMap<>();
            place.put("image", images[i]);
            place.put("name", "P" + i);
            place.put("number", String.valueOf(i));
            place.put("type", 10 + i);
            places.add(place);
        }
        PlaceListAdapter adapter = new PlaceListAdapter(app, places, 1);

        ImageView kitchen = adapter.getView(0, null, listview).findViewById(R.id.item_place_list_image);
        assertEquals(R.drawable.place_kitchen, shadowOf(kitchen.getDrawable()).getCreatedFromResId());
        View custom = adapter.getView(1, null, listview);
        // The saved file is drawn as a bitmap rather than a resource.
        assertTrue(((ImageView) custom.findViewById(R.id.item_place_list_image)).getDrawable() instanceof BitmapDrawable);
        assertEquals("1", text(custom, R.id.item_place_list_number));
        // The missing file falls back to place_default_room.
        ImageView missing = adapter.getView(2, null, listview).findViewById(R.id.item_place_list_image);
        assertEquals(R.drawable.place_default_room, shadowOf(missing.getDrawable()).getCreatedFromResId());
    }
}
