package com.cydeno.thomas.Custom;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cydeno.thomas.Interface.OnOKCustomRadioDialogListener;
import com.cydeno.thomas.Interface.OnRadioGroupDialogListener;
import com.cydeno.thomas.R;

import java.util.ArrayList;

/**
 * Dialog that lists devices found on the LAN as radio rows, one per SparseArray in the list
 * (keyed by LanSearchWaitingActivity's SPARSE_DEVICE_* constants), and one button. Tapping a row
 * calls the radio listener with the row's index; neither the rows nor the button dismiss the
 * dialog.
 */
public class CustomRadioGroupDialog extends Dialog {
    // The keys of SPARSE_DEVICE_MAC and SPARSE_DEVICE_IP.
    private static final int SPARSE_DEVICE_MAC = 1;
    private static final int SPARSE_DEVICE_IP = 2;

    private TextView titletext;
    private RadioGroup radiogroup;
    private Button okbtn;

    public CustomRadioGroupDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
        setContentView(R.layout.custom_radio_group_dialog);
        titletext = (TextView) findViewById(R.id.custom_radio_group_dialog_title_text);
        radiogroup = (RadioGroup) findViewById(R.id.custom_radio_group_dialog_group);
        okbtn = (Button) findViewById(R.id.custom_radio_group_dialog_ok_btn);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        titletext.setText(title);
        titletext.setVisibility(View.VISIBLE);
    }

    /** One radio row per item, labelled with its MAC and IP; the row at checkedIndex starts checked. */
    public void setOnRadioGroupListener(ArrayList<SparseArray<Object>> items, int checkedIndex,
                                        final OnRadioGroupDialogListener listener) {
        radiogroup.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            SparseArray<Object> item = items.get(i);
            RadioButton radiobtn = new RadioButton(getContext());
            radiobtn.setId(View.generateViewId());
            radiobtn.setText(item.get(SPARSE_DEVICE_MAC) + "  "
                    + item.get(SPARSE_DEVICE_IP));
            final int which = i;
            radiobtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(CustomRadioGroupDialog.this, which);
                }
            });
            radiogroup.addView(radiobtn);
            if (i == checkedIndex)
                radiogroup.check(radiobtn.getId());
        }
    }

    public void setOnOKButtonListener(int btnTextId, final OnOKCustomRadioDialogListener listener) {
        okbtn.setText(btnTextId);
        okbtn.setVisibility(View.VISIBLE);
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(CustomRadioGroupDialog.this);
            }
        });
    }
}
