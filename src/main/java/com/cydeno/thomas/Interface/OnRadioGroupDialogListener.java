package com.cydeno.thomas.Interface;

import com.cydeno.thomas.Custom.CustomRadioGroupDialog;

/** Called when a row of a CustomRadioGroupDialog is picked; which is the row's index in the list the dialog was given. */
public interface OnRadioGroupDialogListener {
    void onClick(CustomRadioGroupDialog dialog, int which);
}
