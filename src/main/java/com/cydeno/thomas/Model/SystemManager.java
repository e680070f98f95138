/*
 * Wraps Android SharedPreferences for app settings. Two files are opened once in the constructor.
 * global_variable holds values such as tokens, the server address and domain, the LAN broadcast
 * address and Wi-Fi credentials, and user_personal holds values about the current account. The
 * generic setters and getters instead open whichever named file they are given on each call.
 * Writes use apply(), which updates the in-memory copy at once and writes to disk in the
 * background, and each getter returns a fixed default when its key has never been written.
 */
package com.cydeno.thomas.Model;

import android.content.Context;
import android.content.SharedPreferences;

public class SystemManager {

    private SharedPreferences sharedglobal;
    private SharedPreferences shareduser;

    private Context mcontext;

    /**
     * Both preference files are fetched here, so the Context must be usable at construction time.
     */
    public SystemManager(Context mcontext) {
        this.mcontext = mcontext;
        sharedglobal = this.mcontext.getSharedPreferences("global_variable", Context.MODE_PRIVATE);
        shareduser = this.mcontext.getSharedPreferences("user_personal", Context.MODE_PRIVATE);
    }


    /**
     * The three overloads differ only in value type; each opens the named file, writes one key and
     * applies it.
     */
    public void setSharedPreferences(String filename,String key, int value){
        SharedPreferences localsharedPreferences = mcontext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = localsharedPreferences.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public void setSharedPreferences(String filename,String key, String value){
        SharedPreferences localsharedPreferences = mcontext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = localsharedPreferences.edit();
        edit.putString(key, value);
        edit.apply();
    }

    public void setSharedPreferences(String filename,String key, boolean value){
        SharedPreferences localsharedPreferences = mcontext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = localsharedPreferences.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    /**
     * Missing keys read as -1 here, as null for strings and false for booleans, so a stored -1
     * cannot be told apart from an absent key.
     */
    public int getIntSharedPreferences(String filename, String key){
        SharedPreferences localsharedPreferences = mcontext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return localsharedPreferences.getInt(key, -1);
    }

    public String getStringSharedPreferences(String filename, String key){
        SharedPreferences localsharedPreferences = mcontext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return localsharedPreferences.getString(key, null);
    }

    public boolean getBooleanSharedPreferences(String filename, String key){
        SharedPreferences localsharedPreferences = mcontext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return localsharedPreferences.getBoolean(key, false);
    }

    /**
     * Stored under current_account in user_personal; getSharedCurrentAccount returns null until
     * this has been called.
     */
    public void setSharedCurrentAccount(String account){
        SharedPreferences.Editor edit = shareduser.edit();
        edit.putString("current_account", account);
        edit.apply();
    }

    public String getSharedCurrentAccount(){
        return shareduser.getString("current_account", null);
    }

    public void setSharedAccountType(int usertype){
        SharedPreferences.Editor edit = shareduser.edit();
        edit.putInt("account_type", usertype);
        edit.apply();
    }

    /**
     * -1 means no account type has been stored yet.
     */
    public int getSharedAccountType(){
        return shareduser.getInt("account_type", -1);
    }

    public void setSharedMasterAccount(String master_account){
        SharedPreferences.Editor edit = shareduser.edit();
        edit.putString("master_account", master_account);
        edit.apply();
    }

    public String getSharedMasterAccount(){
        return shareduser.getString("master_account", null);
    }

    public void setSharedSubAccountCount(int subordinate_number){
        SharedPreferences.Editor edit = shareduser.edit();
        edit.putInt("subordinate_number", subordinate_number);
        edit.apply();
    }

    public int getSharedSubAccountCount(){
        return shareduser.getInt("subordinate_number", 0);
    }

    public void setSharedSubAccountMax(int subordinate_max){
        SharedPreferences.Editor edit = shareduser.edit();
        edit.putInt("subordinate_max", subordinate_max);
        edit.apply();
    }

    /**
     * Defaults to 10 when never set, while the sub-account count above defaults to 0.
     */
    public int getSharedSubAccountMax(){
        return shareduser.getInt("subordinate_max", 10);
    }

    public void setSharedPlaceMaxType(int place_max_type){
        SharedPreferences.Editor edit = shareduser.edit();
        edit.putInt("place_max_type", place_max_type);
        edit.apply();
    }

    public int getSharedPlaceMaxType(){
        return shareduser.getInt("place_max_type", 0);
    }

    /**
     * The push flags are stored as ints rather than booleans and read back as 0 when unset.
     */
    public void setSharedUserDevicePush(int enable){
        SharedPreferences.Editor edit = shareduser.edit();
        edit.putInt("devicepush", enable);
        edit.apply();
    }

    public int getSharedUserDevicePush(){
        return shareduser.getInt("devicepush", 0);
    }

    public void setSharedUserSystemPush(int enable){
        SharedPreferences.Editor edit = shareduser.edit();
        edit.putInt("systempush", enable);
        edit.apply();
    }

    public int getSharedUserSystemPush(){
        return shareduser.getInt("systempush", 0);
    }

    public void setSharedDeviceToken(String device_token){
        SharedPreferences.Editor edit = sharedglobal.edit();
        edit.putString("device_token", device_token);
        edit.apply();
    }

    public String getSharedDeviceToken(){
        return sharedglobal.getString("device_token", null);
    }

    /**
     * The server ip and domain are kept under separate keys, and each reads back as null until
     * written.
     */
    public void setSharedCurrentServerIp(String server_ip){
        SharedPreferences.Editor edit = sharedglobal.edit();
        edit.putString("current_server_ip", server_ip);
        edit.apply();
    }

    public String getSharedCurrentServerIp(){
        return sharedglobal.getString("current_server_ip", null);
    }


    public void setSharedCurrentServerDomain(String server_domain){
        SharedPreferences.Editor edit = sharedglobal.edit();
        edit.putString("current_server_domain", server_domain);
        edit.apply();
    }

    public String getSharedCurrentServerDomain(){
        return sharedglobal.getString("current_server_domain", null);
    }


    /**
     * Where UDPRequest sends when no device ip is given (the LAN broadcast); tests point it at the
     * device stand-in.
     */
    public void setSharedLanBroadcastIp(String lan_broadcast_ip){
        SharedPreferences.Editor edit = sharedglobal.edit();
        edit.putString("lan_broadcast_ip", lan_broadcast_ip);
        edit.apply();
    }

    public String getSharedLanBroadcastIp(){
        return sharedglobal.getString("lan_broadcast_ip", "255.255.255.255");
    }


    public void setSharedPushToken(String push_token){
        SharedPreferences.Editor edit = sharedglobal.edit();
        edit.putString("push_token", push_token);
        edit.apply();
    }

    public String getSharedPushToken(){
        return sharedglobal.getString("push_token", null);
    }

    /**
     * SSID and password go through one editor and one apply(), so both changes land together; each
     * reads back as null if never set.
     */
    public void setWifiSSID_PASSWORD(String wifi_ssid, String wifi_Password){
        SharedPreferences.Editor edit = sharedglobal.edit();
        edit.putString("wifi_ssid", wifi_ssid);
        edit.putString("wifi_password", wifi_Password);
        edit.apply();
    }

    public String getWifiSSID(){
        return sharedglobal.getString("wifi_ssid", null);
    }

    public String getWifiPassword(){
        return sharedglobal.getString("wifi_password", null);
    }

}
