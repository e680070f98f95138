/*
 * Drives the three custom dialog classes on a resumed ManagePlaceChooseImageActivity and checks
 * what their buttons pass to the listeners. Each test sets title, message, input or rows and
 * listeners, calls show(), then clicks the dialog's own views with performClick. Each listener
 * appends a string to calls, so the list's final text shows both which listeners ran and in what
 * order. The tests also show that pressing OK or Cancel leaves these dialogs showing, so any
 * dismissing has to be done by the listener.
 */
package com.cydeno.thomas.Custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cydeno.thomas.Interface.OnCancelCustomDialogListener;
import com.cydeno.thomas.Interface.OnCancelCustomEditDialogListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Interface.OnOKCustomEditDialogListener;
import com.cydeno.thomas.Interface.OnOKCustomRadioDialogListener;
import com.cydeno.thomas.Interface.OnRadioGroupDialogListener;
import com.cydeno.thomas.R;
import com.cydeno.thomas.UI.ManagePlaceChooseImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The custom dialogs, shown over a screen built on BaseUI. */
@RunWith(RobolectricTestRunner.class)
public class CustomDialogsTest {
    /**
     * Host for every dialog; setUp rebuilds it before each test.
     */
    private Activity activity;
    /**
     * Click log. JUnit makes a new test instance for each test method, so the log starts empty
     * every time.
     */
    private final ArrayList<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so a dialog can be shown on
        // it at once.
        activity = Robolectric.buildActivity(ManagePlaceChooseImageActivity.class).setup().get();
    }

    @Test
    public void okAndCancelReachTheirListenersAndLeaveTheDialogOpen() {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.custom_dialog_warn_title_text);
        dialog.setMessage("message");
        dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
            // Logs whether the dialog handed to the listener is the one built here, which gives
            // "ok true".
            public void onClick(CustomDialog d) { calls.add("ok " + (d == dialog)); }
        });
        dialog.show();
        // Only the parts that were set show.
        assertEquals(View.GONE, dialog.findViewById(R.id.custom_dialog_cancel_btn).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.custom_dialog_progress_bar).getVisibility());
        assertEquals("Warn", ((TextView) dialog.findViewById(R.id.custom_dialog_title_text)).getText().toString());

        // This listener is set after show(), and the click below still reaches it.
        dialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text, new OnCancelCustomDialogListener() {
            public void onClick(CustomDialog d) { calls.add("cancel " + (d == dialog)); }
        });
        dialog.findViewById(R.id.custom_dialog_ok_btn).performClick();
        dialog.findViewById(R.id.custom_dialog_cancel_btn).performClick();

        // The entries appear in click order, OK first, each with the same dialog object.
        assertEquals("[ok true, cancel true]", calls.toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void editDialogHandsItsTextToOkAndShowsAnErrorMessage() {
        CustomEditDialog dialog = new CustomEditDialog(activity);
        dialog.setTitle(R.string.custom_dialog_warn_title_text);
        // Seeds the field with "15" and sets a numeric input type. The type is checked on the
        // EditText below.
        dialog.setEditText("15", R.string.custom_dialog_wait_title_text, InputType.TYPE_CLASS_NUMBER);
        dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomEditDialogListener() {
            public void onClick(CustomEditDialog d, String input) {
                calls.add("ok " + input);
                // Setting the message from inside the OK listener is what makes the message view
                // visible with the text "Select" (checked below).
                d.setMessage(R.string.custom_dialog_select_title_text);
            }
        });
        dialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text, new OnCancelCustomEditDialogListener() {
            public void onClick(CustomEditDialog d) { calls.add("cancel"); }
        });
        dialog.show();

        EditText edit = dialog.findViewById(R.id.custom_edit_dialog_edit);
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
        // Replacing the seeded "15" shows that OK passes the field's current text, "300", not the
        // starting value.
        edit.setText("300");
        dialog.findViewById(R.id.custom_edit_dialog_ok_btn).performClick();
        dialog.findViewById(R.id.custom_edit_dialog_cancel_btn).performClick();

        assertEquals("[ok 300, cancel]", calls.toString());
        TextView message = dialog.findViewById(R.id.custom_edit_dialog_message_text);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Select", message.getText().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void radioRowsComeFromTheSparseArraysAndAPickGivesItsIndex() {
        // Two device maps keyed 0, 1 and 2. Key 1 is a MAC ending in the loop index, so the second
        // row's text holds the MAC ending "01".
        ArrayList<SparseArray<Object>> devices = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            SparseArray<Object> device = new SparseArray<>();
            device.put(0, new byte[]{1, 6});
            device.put(1, "AA:BB:CC:DD:EE:0" + i);
            device.put(2, "127.0.0.2");
            devices.add(device);
        }
        CustomRadioGroupDialog dialog = new CustomRadioGroupDialog(activity);
        dialog.setOnRadioGroupListener(devices, 0, new OnRadioGroupDialogListener() {
            public void onClick(CustomRadioGroupDialog d, int which) { calls.add("pick " + which); }
        });
        dialog.setOnOKButtonListener(R.string.custom_dialog_cancel_btn_text, new OnOKCustomRadioDialogListener() {
            public void onClick(CustomRadioGroupDialog d) { calls.add("button"); }
        });
        dialog.show();

        RadioGroup group = dialog.findViewById(R.id.custom_radio_group_dialog_group);
        // One radio row per SparseArray in the list.
        assertEquals(2, group.getChildCount());
        assertTrue(((TextView) group.getChildAt(1)).getText().toString().contains("AA:BB:CC:DD:EE:01"));
        // Picking the second row reports which = 1 to the radio listener, before the button click
        // is logged.
        group.getChildAt(1).performClick();
        dialog.findViewById(R.id.custom_radio_group_dialog_ok_btn).performClick();

        assertEquals("[pick 1, button]", calls.toString());
    }
}
