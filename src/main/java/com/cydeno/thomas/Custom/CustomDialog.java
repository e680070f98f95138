/*
 * Builds its views once in the constructor from custom_dialog and keeps them in fields; each
 * setter fills one part and makes it visible. Button setters replace any earlier text and
 * listener, and the dialog passes itself to the listener, which decides whether to dismiss it.
 */
package com.cydeno.thomas.Custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydeno.thomas.Interface.OnCancelCustomDialogListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.R;

/**
 * Dialog with a title, an optional wait spinner, a message and up to two buttons. Each part stays
 * hidden until it is set. The buttons only call their listener: the caller dismisses the dialog.
 */
public class CustomDialog extends Dialog {
    private TextView titletext;
    private TextView messagetext;
    private ProgressBar waitprogressbar;
    private Button okbtn;
    private Button cancelbtn;

    public CustomDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
        setContentView(R.layout.custom_dialog);
        titletext = (TextView) findViewById(R.id.custom_dialog_title_text);
        messagetext = (TextView) findViewById(R.id.custom_dialog_message_text);
        waitprogressbar = (ProgressBar) findViewById(R.id.custom_dialog_progress_bar);
        okbtn = (Button) findViewById(R.id.custom_dialog_ok_btn);
        cancelbtn = (Button) findViewById(R.id.custom_dialog_cancel_btn);
    }

    /**
     * Overriding the int form sends resource titles into titletext instead of the window title;
     * getText keeps any styling in the string.
     */
    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        titletext.setText(title);
        titletext.setVisibility(View.VISIBLE);
    }

    /**
     * getString drops styling, unlike setTitle's getText, so messages always show as plain text.
     */
    public void setMessage(int messageId) {
        setMessage(getContext().getString(messageId));
    }

    public void setMessage(String message) {
        messagetext.setText(message);
        messagetext.setVisibility(View.VISIBLE);
    }

    public void setWaitProgressBar() {
        waitprogressbar.setVisibility(View.VISIBLE);
    }

    public void setOnOKButtonListener(int btnTextId, final OnOKCustomDialogListener listener) {
        okbtn.setText(btnTextId);
        okbtn.setVisibility(View.VISIBLE);
        // The listener is captured as given and is called on each click for as long as the dialog
        // lives, receiving this dialog so it can dismiss or update it.
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(CustomDialog.this);
            }
        });
    }

    public void setOnCancelButtonListener(int btnTextId, final OnCancelCustomDialogListener listener) {
        cancelbtn.setText(btnTextId);
        cancelbtn.setVisibility(View.VISIBLE);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(CustomDialog.this);
            }
        });
    }
}
