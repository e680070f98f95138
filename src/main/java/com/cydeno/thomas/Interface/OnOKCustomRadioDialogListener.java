package com.cydeno.thomas.Interface;

import com.cydeno.thomas.Custom.CustomRadioGroupDialog;

/** Called when the button of a CustomRadioGroupDialog is pressed. */
public interface OnOKCustomRadioDialogListener {
    void onClick(CustomRadioGroupDialog dialog);
}
