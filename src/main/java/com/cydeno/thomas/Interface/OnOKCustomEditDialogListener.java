package com.cydeno.thomas.Interface;

import com.cydeno.thomas.Custom.CustomEditDialog;

/** Called when the OK button of a CustomEditDialog is pressed, with the text of its edit field. */
public interface OnOKCustomEditDialogListener {
    void onClick(CustomEditDialog dialog, String input);
}
