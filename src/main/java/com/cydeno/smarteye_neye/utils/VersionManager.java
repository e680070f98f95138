package com.cydeno.smarteye_neye.utils;

/**
 * The channel number and data type with which this app version opens its goolink camera channels.
 */
public class VersionManager {

    private static VersionManager instance;

    private final int channelNo = 0;
    private final int dataType = 0;

    public static synchronized VersionManager getInstance() {
        if (instance == null) {
            instance = new VersionManager();
        }
        return instance;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public int getDataType() {
        return dataType;
    }
}
