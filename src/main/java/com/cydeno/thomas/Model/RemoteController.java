/*
 * Describes one remote controller bound to a device and lets it travel between Android components
 * as a Parcelable. It holds the controller's order, name, id, brand, frequency and speed, plus a
 * list of RemoteControllerKey entries. The constructors either stamp a fresh id from the current
 * time or take a given id, and all of them start with an empty key list. Parcel writing and
 * reading follow the same field order, and the key list is carried through
 * RemoteControllerKey.CREATOR.
 */
package com.cydeno.thomas.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydeno.thomas.Util.PhoneBase;

import java.util.ArrayList;

public class RemoteController implements Parcelable {
    private String devicemac; //设备mac
    private int remoteorder; //遥控器顺序
    private String remotename; //遥控器名字
    private int remoteid; //遥控器id 10位时间戳
    private int remotebrand; //遥控器品牌
    private int remotefrequency; //遥控器发射频率
    private int remotespeed = 0; //遥控器速度 默认0
    private ArrayList<RemoteControllerKey> keylist; //遥控器按键列表

    public RemoteController() {
        this.devicemac = null;
        this.remoteorder = 0;
        this.remotename = null;
        // The id is the value from PhoneBase.dateToMs divided by 1000 and cast to int, e.g. 12,345
        // becomes 12. Two controllers built within the same second therefore get the same id.
        this.remoteid = (int)(PhoneBase.dateToMs(PhoneBase.getCurrentDate())/1000);
        this.remotebrand = 0;
        this.remotefrequency = 5;
        this.remotespeed = 0;
        this.keylist = new ArrayList<>();
    }

    public RemoteController(String devicemac, int remoteorder, String remotename,
                            int remotebrand, int remotefrequency, int remotespeed) {
        this.devicemac = devicemac;
        this.remoteorder = remoteorder;
        this.remotename = remotename;
        this.remoteid = (int)(PhoneBase.dateToMs(PhoneBase.getCurrentDate())/1000);
        this.remotebrand = remotebrand;
        this.remotefrequency = remotefrequency;
        this.remotespeed = remotespeed;
        this.keylist = new ArrayList<>();
    }

    /**
     * Keeps the given id instead of stamping a new one from the clock.
     */
    public RemoteController(String devicemac, int remoteorder, String remotename, int remoteid,
                            int remotebrand, int remotefrequency, int remotespeed) {
        this.devicemac = devicemac;
        this.remoteorder = remoteorder;
        this.remotename = remotename;
        this.remoteid = remoteid;
        this.remotebrand = remotebrand;
        this.remotefrequency = remotefrequency;
        this.remotespeed = remotespeed;
        this.keylist = new ArrayList<>();
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later field.
     */
    protected RemoteController(Parcel in) {
        devicemac = in.readString();
        remoteorder = in.readInt();
        remotename = in.readString();
        remoteid = in.readInt();
        remotebrand = in.readInt();
        remotefrequency = in.readInt();
        remotespeed = in.readInt();
        // Rebuilds each key through RemoteControllerKey.CREATOR, mirroring writeTypedList in
        // writeToParcel.
        keylist = in.createTypedArrayList(RemoteControllerKey.CREATOR);
    }

    public static final Creator<RemoteController> CREATOR = new Creator<RemoteController>() {
        @Override
        public RemoteController createFromParcel(Parcel in) {
            return new RemoteController(in);
        }

        @Override
        public RemoteController[] newArray(int size) {
            return new RemoteController[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(devicemac);
        dest.writeInt(remoteorder);
        dest.writeString(remotename);
        dest.writeInt(remoteid);
        dest.writeInt(remotebrand);
        dest.writeInt(remotefrequency);
        dest.writeInt(remotespeed);
        // writeTypedList writes each key through its own writeToParcel, and the list goes last so
        // the constructor can read it after the seven scalar fields.
        dest.writeTypedList(keylist);
    }

    public void setDeviceMac(String devicemac){
        this.devicemac = devicemac;
    }

    public void setRemoteOrder(int remoteorder){
        this.remoteorder = remoteorder;
    }

    public void setRemoteName(String remotename){
        this.remotename = remotename;
    }

    public void setRemoteId(int remoteid){
        this.remoteid = remoteid;
    }

    public void setRemoteBrand(int remotebrand){
        this.remotebrand = remotebrand;
    }

    public void setRemoteFrequency(int remotefrequency){
        this.remotefrequency = remotefrequency;
    }

    public void setRemotespeed(int remotespeed){
        this.remotespeed = remotespeed;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show up
     * here. keylist must be non-null for setRemoteKey and removeRemoteKey to work.
     */
    public void setRemoteKeyList(ArrayList<RemoteControllerKey> keylist){
        this.keylist = keylist;
    }

    /**
     * Appends without checking for an existing key with the same key order, so two keys can share
     * an order.
     */
    public void setRemoteKey(RemoteControllerKey key){
        keylist.add(key);
    }

    public String getDeviceMac(){
        return devicemac;
    }

    public int getRemoteOrder(){
        return remoteorder;
    }

    public String getRemoteName(){
        return remotename;
    }

    public int getRemoteId(){
        return remoteid;
    }

    public int getRemoteBrand(){
        return remotebrand;
    }

    public int getRemoteFrequency(){
        return remotefrequency;
    }

    public int getRemotespeed(){
        return remotespeed;
    }

    /**
     * Returns the internal list itself, so edits made through it change this controller.
     */
    public ArrayList<RemoteControllerKey> getRemoteKeyList(){
        return keylist;
    }

    /**
     * Matches by keyOrder alone, not by object identity, and removes only the first match. With
     * duplicate orders the later ones stay, and with no match nothing changes.
     */
    public void removeRemoteKey(RemoteControllerKey key){
        for(int i=0; i<keylist.size(); i++){
            if(keylist.get(i).getKeyOrder()==key.getKeyOrder()){
                keylist.remove(i);
                break;
            }
        }
    }


}
