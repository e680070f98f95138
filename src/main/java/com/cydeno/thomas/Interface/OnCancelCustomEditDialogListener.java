package com.cydeno.thomas.Interface;

import com.cydeno.thomas.Custom.CustomEditDialog;

/** Called when the Cancel button of a CustomEditDialog is pressed. */
public interface OnCancelCustomEditDialogListener {
    void onClick(CustomEditDialog dialog);
}
