package com.cydeno.thomas.Interface;

import com.cydeno.thomas.Custom.CustomDialog;

/** Called when the Cancel button of a CustomDialog is pressed. The dialog stays open; the listener dismisses it. */
public interface OnCancelCustomDialogListener {
    void onClick(CustomDialog dialog);
}
