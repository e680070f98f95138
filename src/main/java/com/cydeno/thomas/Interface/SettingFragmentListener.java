package com.cydeno.thomas.Interface;

/** Called by MainSettingFragment when the screens that show the account's data should refresh. */
public interface SettingFragmentListener {
    void onSettingFragmentRefresh();
}
