/*
 * Holds one button of a remote controller: the device mac and remote order it belongs to, plus its
 * position, name, image, type and code value. It is Parcelable so lists of keys can be carried
 * inside RemoteController.
 */
package com.cydeno.thomas.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteControllerKey implements Parcelable {
    private String devicemac; //设备mac
    private int remoteorder; //遥控器顺序
    /**
     * RemoteController.removeRemoteKey identifies keys by this value alone, so it should be unique
     * within one controller's list.
     */
    private int keyorder; //按键顺序
    private String keyname; //按键名称
    private int keyimage; //按键图标
    private int keytype; //按键类型
    private int keyvalue; //按键码值


    /**
     * Builds a key from its code value alone, with every other field left at null or 0 for the
     * caller to fill in through the setters.
     */
    public RemoteControllerKey(int keyvalue) {
        this.devicemac = null;
        this.remoteorder = 0;
        this.keyorder = 0;
        this.keyname = null;
        this.keyimage = 0;
        this.keytype = 0;
        this.keyvalue = keyvalue;
    }

    public RemoteControllerKey(String devicemac, int remoteorder, int keyorder, String keyname, int keyimage, int keytype, int keyvalue) {
        this.devicemac = devicemac;
        this.remoteorder = remoteorder;
        this.keyorder = keyorder;
        this.keyname = keyname;
        this.keyimage = keyimage;
        this.keytype = keytype;
        this.keyvalue = keyvalue;
    }

    /**
     * Field order must match writeToParcel below: mac, remote order, key order, name, image, type,
     * value, with the two strings interleaved among five ints.
     */
    protected RemoteControllerKey(Parcel in) {
        devicemac = in.readString();
        remoteorder = in.readInt();
        keyorder = in.readInt();
        keyname = in.readString();
        keyimage = in.readInt();
        keytype = in.readInt();
        keyvalue = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(devicemac);
        dest.writeInt(remoteorder);
        dest.writeInt(keyorder);
        dest.writeString(keyname);
        dest.writeInt(keyimage);
        dest.writeInt(keytype);
        dest.writeInt(keyvalue);
    }

    public static final Creator<RemoteControllerKey> CREATOR = new Creator<RemoteControllerKey>() {
        @Override
        public RemoteControllerKey createFromParcel(Parcel in) {
            return new RemoteControllerKey(in);
        }

        @Override
        public RemoteControllerKey[] newArray(int size) {
            return new RemoteControllerKey[size];
        }
    };

    /**
     * 0 tells the framework that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setDeviceMac(String devicemac){
        this.devicemac = devicemac;
    }
    public void setRemoteOrder(int remoteorder){
        this.remoteorder = remoteorder;
    }
    public void setKeyOrder(int keyorder){
        this.keyorder = keyorder;
    }
    public void setKeyName(String keyname){
        this.keyname = keyname;
    }
    public void setKeyImage(int keyimage){
        this.keyimage = keyimage;
    }
    public void setKeyType(int keytype){
        this.keytype = keytype;
    }
    public void setKeyValue(int keyvalue){
        this.keyvalue = keyvalue;
    }

    public String getDeviceMac(){
        return devicemac;
    }
    public int getRemoteOrder(){ return remoteorder; }
    public int getKeyOrder(){
        return keyorder;
    }
    public String getKeyName(){
        return keyname;
    }
    public int getKeyImage(){
        return keyimage;
    }
    public int getKeyType(){
        return keytype;
    }
    public int getKeyValue(){
        return keyvalue;
    }

}
