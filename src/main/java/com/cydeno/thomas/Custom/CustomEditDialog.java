package com.cydeno.thomas.Custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cydeno.thomas.Interface.OnCancelCustomEditDialogListener;
import com.cydeno.thomas.Interface.OnOKCustomEditDialogListener;
import com.cydeno.thomas.R;

/**
 * Dialog with a title, a message, one edit field with a label beside it, and OK / Cancel buttons.
 * OK hands the field's text to its listener and leaves the dialog open, so the listener can show an
 * error through setMessage or dismiss it.
 */
public class CustomEditDialog extends Dialog {
    private TextView titletext;
    private TextView messagetext;
    private TextView editmessagetext;
    private EditText edittext;
    private Button okbtn;
    private Button cancelbtn;

    public CustomEditDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
        setContentView(R.layout.custom_edit_dialog);
        titletext = (TextView) findViewById(R.id.custom_edit_dialog_title_text);
        messagetext = (TextView) findViewById(R.id.custom_edit_dialog_message_text);
        editmessagetext = (TextView) findViewById(R.id.custom_edit_dialog_edit_message_text);
        edittext = (EditText) findViewById(R.id.custom_edit_dialog_edit);
        okbtn = (Button) findViewById(R.id.custom_edit_dialog_ok_btn);
        cancelbtn = (Button) findViewById(R.id.custom_edit_dialog_cancel_btn);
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

    public void setMessage(int messageId) {
        messagetext.setText(messageId);
        messagetext.setVisibility(View.VISIBLE);
    }

    /** Fills the field with text, labels it with editMessageId and sets its InputType. */
    public void setEditText(String text, int editMessageId, int inputType) {
        edittext.setInputType(inputType);
        edittext.setText(text);
        edittext.setSelection(edittext.getText().length());
        editmessagetext.setText(editMessageId);
    }

    public void setOnOKButtonListener(int btnTextId, final OnOKCustomEditDialogListener listener) {
        okbtn.setText(btnTextId);
        okbtn.setVisibility(View.VISIBLE);
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(CustomEditDialog.this, edittext.getText().toString());
            }
        });
    }

    public void setOnCancelButtonListener(int btnTextId, final OnCancelCustomEditDialogListener listener) {
        cancelbtn.setText(btnTextId);
        cancelbtn.setVisibility(View.VISIBLE);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(CustomEditDialog.this);
            }
        });
    }
}
