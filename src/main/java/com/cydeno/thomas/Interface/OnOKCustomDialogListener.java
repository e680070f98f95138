package com.cydeno.thomas.Interface;

import com.cydeno.thomas.Custom.CustomDialog;

/** Called when the OK button of a CustomDialog is pressed. The dialog stays open; the listener dismisses it. */
public interface OnOKCustomDialogListener {
    void onClick(CustomDialog dialog);
}
