package com.cydeno.thomas.Model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.UDP.UDPPackageParse;

/**
 * Writes received device data (battery energy, settings, total journey, close delay and auto close)
 * into the database.
 */
public class ReceiveDataManager {

    /**
     * Shared by every update method below. Each one opens it before looking up the MAC and closes
     * it once the row update has been decided.
     */
    private Database mdatabase;

    //把接收到的电池电量数据存入数据库
    public boolean updateBatteryEnergyToDatabase(String receiveIP, UDPPackageParse packageParse) {

        // Returns true only when the sender's MAC is found in the union table and deviceType maps
        // to a battery sensor table. A bad package, an unknown MAC, an unknown type or a wrong
        // data length all return false. Throughout this class deviceType[1] selects the device
        // class and deviceType[0] the model within it.
        if (packageParse.isBadPackage()) {
            MainDefine.DEBUG_PRINTLN("->In updateBatteryEnergyToDatabase Receive Bad UDP Package!");
            return false;
        }

        final byte[] deviceType = packageParse.getDeviceType();
        final byte[] sourceMAC = packageParse.getSourceMac();
        final int dataLength = packageParse.getDataLength();
        final byte[] packageData = packageParse.getPackageData();

        String macString = getStringMac(sourceMAC);

        mdatabase.open();

        //得到该MAC地址设备的信息
        Cursor cursor = mdatabase.queryByMacUnionTable(macString);

        boolean isSuccess = false;

        // An unknown MAC yields no row, so nothing is written and false is returned.
        if (cursor != null && cursor.moveToFirst()) {
            //得到设备的联网状态
            int isOnline = cursor.getInt(cursor.getColumnIndex("online"));

            ContentValues contentValues = new ContentValues();

            //带电池的传感器
            if (deviceType[1] == 0x21) {
                //人体红外
                if (deviceType[0] == 0x01) {
                    // online is merged as two flags. A packet carrying an IP sets 1, a packet
                    // without one sets 2, and 3 means both have been seen. Stored 2 plus a packet
                    // with an IP gives 3, and stored 0 plus a packet with an IP gives 1. Any
                    // stored value other than 1, 2 or 3 is replaced by the new flag alone, not
                    // merged.
                    if (receiveIP != null && !receiveIP.equals("")) {
                        contentValues.put("ip", receiveIP);
                        if (isOnline == 2 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 1);
                        }
                    } else {
                        // Without an IP the existing ip column is left as it is; only the online
                        // flags change.
                        if (isOnline == 1 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 2);
                        }
                    }

                    // The length check runs after the online flags are computed but before
                    // anything is written. A payload of the wrong size therefore updates neither
                    // ip nor online.
                    if (dataLength != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateBatteryEnergyToDatabase format error!");
                        return false;
                    }
                    // The battery level is the single payload byte, stored as a signed Java byte,
                    // so raw values 0x80 to 0xFF land as -128 to -1.
                    contentValues.put("battery_energy", packageData[0]);
                    //把电池电量写入数据库
                    mdatabase.updateData("motion_sensor_device", contentValues,
                            "mac", macString);
                    isSuccess = true;
                }
                //门磁
                else if (deviceType[0] == 0x02) {
                    // The door, smoke, gas and water sensor branches repeat the motion sensor
                    // rules exactly and differ only in the target table. A change to one branch
                    // belongs in all five.
                    if (receiveIP != null && !receiveIP.equals("")) {
                        contentValues.put("ip", receiveIP);
                        if (isOnline == 2 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 1);
                        }
                    } else {
                        if (isOnline == 1 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 2);
                        }
                    }

                    if (dataLength != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateBatteryEnergyToDatabase format error!");
                        return false;
                    }
                    contentValues.put("battery_energy", packageData[0]);
                    mdatabase.updateData("door_sensor_device", contentValues,
                            "mac", macString);
                    isSuccess = true;
                }
                //烟感
                else if (deviceType[0] == 0x03) {
                    if (receiveIP != null && !receiveIP.equals("")) {
                        contentValues.put("ip", receiveIP);
                        if (isOnline == 2 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 1);
                        }
                    } else {
                        if (isOnline == 1 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 2);
                        }
                    }

                    if (dataLength != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateBatteryEnergyToDatabase format error!");
                        return false;
                    }
                    contentValues.put("battery_energy", packageData[0]);
                    mdatabase.updateData("smoke_sensor_device", contentValues,
                            "mac", macString);
                    isSuccess = true;
                }
                //可燃气体
                else if (deviceType[0] == 0x04) {
                    if (receiveIP != null && !receiveIP.equals("")) {
                        contentValues.put("ip", receiveIP);
                        if (isOnline == 2 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 1);
                        }
                    } else {
                        if (isOnline == 1 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 2);
                        }
                    }

                    if (dataLength != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateBatteryEnergyToDatabase format error!");
                        return false;
                    }
                    contentValues.put("battery_energy", packageData[0]);
                    mdatabase.updateData("combustible_gas_sensor_device", contentValues,
                            "mac", macString);
                    isSuccess = true;
                }
                //水浸
                else if (deviceType[0] == 0x05) {
                    if (receiveIP != null && !receiveIP.equals("")) {
                        contentValues.put("ip", receiveIP);
                        if (isOnline == 2 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 1);
                        }
                    } else {
                        if (isOnline == 1 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 2);
                        }
                    }

                    if (dataLength != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateBatteryEnergyToDatabase format error!");
                        return false;
                    }
                    contentValues.put("battery_energy", packageData[0]);
                    mdatabase.updateData("water_sensor_device", contentValues,
                            "mac", macString);
                    isSuccess = true;
                }
                //未与已知设备匹配
                else {
                    isSuccess = false;
                }
            }
            //未与已知设备匹配
            else {
                isSuccess = false;
            }
        } else {
            isSuccess = false;
        }

        mdatabase.close();

        return isSuccess;

    }

    //把接收到的设置数据存入数据库
    public boolean updateSettingToDatabase(String receiveIP, UDPPackageParse packageParse) {

        // Same return contract as the battery update, covering the gateway, door, window, curtain,
        // light, plug and switch tables. The expected payload length depends on both deviceType
        // bytes.
        if (packageParse.isBadPackage()) {
            MainDefine.DEBUG_PRINTLN("->In updateSettingToDatabase Receive Bad UDP Package!");
            return false;
        }

        final byte[] deviceType = packageParse.getDeviceType();
        final byte[] sourceMAC = packageParse.getSourceMac();
        final int dataLength = packageParse.getDataLength();
        final byte[] packageData = packageParse.getPackageData();

        String macString = getStringMac(sourceMAC);

        mdatabase.open();

        //得到该MAC地址设备的信息
        Cursor cursor = mdatabase.queryByMacUnionTable(macString);

        boolean isSuccess = false;

        // online is read from the union-table row, but the table written to is chosen from
        // deviceType alone.
        if (cursor != null && cursor.moveToFirst()) {
            //得到设备的联网状态
            int isOnline = cursor.getInt(cursor.getColumnIndex("online"));

            ContentValues contentValues = new ContentValues();

            // Within class 0x01 only model 0x01 is handled; every other model returns false.
            if (deviceType[1] == 0x01) {
                //智能网关
                if (deviceType[0] == 0x01) {
                    if (receiveIP != null && !receiveIP.equals("")) {
                        contentValues.put("ip", receiveIP);
                        if (isOnline == 2 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 1);
                        }
                    } else {
                        if (isOnline == 1 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 2);
                        }
                    }

                    // The gateway payload is exactly two bytes: security_alarm at index 0, then
                    // alarm_delay at index 1.
                    if (dataLength != 2) {
                        MainDefine.DEBUG_PRINTLN("->In updateSettingToDatabase format error!");
                        return false;
                    }
                    //安防报警
                    contentValues.put("security_alarm",
                            packageData[0]);
                    contentValues.put("alarm_delay",
                            packageData[1]);

                    mdatabase.updateData("smart_gateway_device", contentValues,
                            "mac", macString);
                    isSuccess = true;
                }
                //不与已知的设备类型匹配
                else {
                    isSuccess = false;
                }
            }
            //门控
            else if (deviceType[1] == 0x02) {
                if (receiveIP != null && !receiveIP.equals("")) {
                    contentValues.put("ip", receiveIP);
                    if (isOnline == 2 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (isOnline == 1 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }

                // The door payload layout depends on the model byte. Models 0x01 and 0x05 send 3
                // bytes, 0x07 sends 7, and 0x04 sends 14. Model 0x08 sends 4 bytes, with a second
                // journey byte placed before the delay.
                if (deviceType[0] == 0x01 || deviceType[0] == 0x05) {
                    if (dataLength != 3) {
                        MainDefine.DEBUG_PRINTLN("->In updateSettingToDatabase format error!");
                        return false;
                    }

                    contentValues.put("total_journey",
                            packageData[0]);
                    // delay_close is a big-endian 16-bit value. Masking each byte with 0xFF keeps
                    // a high byte such as 0xFF from sign-extending. Bytes 0x01 0x2C give 300, and
                    // 0xFF 0xFF give 65535 rather than -1.
                    contentValues.put("delay_close",
                            ((packageData[1] & 0xFF) << 8) | (packageData[2] & 0xFF));
                } else if (deviceType[0] == 0x07) {
                    if (dataLength != 7) {
                        MainDefine.DEBUG_PRINTLN("->In updateSettingToDatabase format error!");
                        return false;
                    }

                    // Model 0x07 keeps the 3-byte prefix and adds set_method, motor_direction,
                    // auto_close and rf_key at indices 3 to 6.
                    contentValues.put("total_journey",
                            packageData[0]);
                    contentValues.put("delay_close",
                            ((packageData[1] & 0xFF) << 8) | (packageData[2] & 0xFF));
                    contentValues.put("set_method",
                            packageData[3]);
                    contentValues.put("motor_direction",
                            packageData[4]);
                    contentValues.put("auto_close",
                            packageData[5]);
                    contentValues.put("rf_key",
                            packageData[6]);
                } else if (deviceType[0] == 0x04) {
                    if (dataLength != 14) {
                        MainDefine.DEBUG_PRINTLN("->In updateSettingToDatabase format error!");
                        return false;
                    }

                    // For model 0x04, rf_key sits at index 11 rather than 6 as for model 0x07,
                    // because the soft start/stop, speed and lock fields come first.
                    contentValues.put("total_journey",
                            packageData[0]);
                    contentValues.put("delay_close",
                            ((packageData[1] & 0xFF) << 8) | (packageData[2] & 0xFF));
                    contentValues.put("set_method",
                            packageData[3]);
                    contentValues.put("motor_direction",
                            packageData[4]);
                    contentValues.put("auto_close",
                            packageData[5]);
                    contentValues.put("soft_start_stop",
                            packageData[6]);
                    contentValues.put("soft_start_time",
                            packageData[7]);
                    contentValues.put("soft_stop_time",
                            packageData[8]);
                    contentValues.put("motor_speed",
                            packageData[9]);
                    contentValues.put("lock_set",
                            packageData[10]);
                    contentValues.put("rf_key",
                            packageData[11]);
                    contentValues.put("limit_switch",
                            packageData[12]);
                    contentValues.put("ir_switch",
                            packageData[13]);
                } else if (deviceType[0] == 0x08) {
                    if (dataLength != 4) {
                        MainDefine.DEBUG_PRINTLN("->In updateSettingToDatabase format error!");
                        return false;
                    }

                    contentValues.put("total_journey",
                            packageData[0]);
                    contentValues.put("total_journey_2",
                            packageData[1]);
                    // For model 0x08 the delay bytes move to indices 2 and 3, because
                    // total_journey_2 takes index 1.
                    contentValues.put("delay_close",
                            ((packageData[2] & 0xFF) << 8) | (packageData[3] & 0xFF));
                }

                // Any other door model reaches this line with only ip and online set, and still
                // reports success.
                mdatabase.updateData("door_control_device", contentValues,
                        "mac", macString);
                isSuccess = true;
            }
            //窗控
            else if (deviceType[1] == 0x03) {
                if (receiveIP != null && !receiveIP.equals("")) {
                    contentValues.put("ip", receiveIP);
                    if (isOnline == 2 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (isOnline == 1 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }

                // Every window model must send four bytes. Byte 3 is stored as cascading only for
                // model 0x02 and is ignored for the others.
                if (dataLength != 4) {
                    MainDefine.DEBUG_PRINTLN("->In updateSettingToDatabase format error!");
                    return false;
                }

                contentValues.put("mode",
                        packageData[0]);
                contentValues.put("direction",
                        packageData[1]);
                contentValues.put("total_journey",
                        packageData[2]);

                if (deviceType[0] == 0x02) {
                    contentValues.put("cascading",
                            packageData[3]);
                }

                mdatabase.updateData("window_control_device", contentValues,
                        "mac", macString);
                isSuccess = true;
            }
            //窗帘
            else if (deviceType[1] == 0x04) {
                if (receiveIP != null && !receiveIP.equals("")) {
                    contentValues.put("ip", receiveIP);
                    if (isOnline == 2 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (isOnline == 1 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }

                if (dataLength != 5) {
                    MainDefine.DEBUG_PRINTLN("->In updateSettingToDatabase format error!");
                    return false;
                }

                contentValues.put("speed",
                        packageData[0]);
                contentValues.put("direction",
                        packageData[1]);
                contentValues.put("touch",
                        packageData[2]);
                // Index order differs from put order here: cascading is byte 4 and total_journey
                // is byte 3.
                contentValues.put("cascading",
                        packageData[4]);
                contentValues.put("total_journey",
                        packageData[3]);


                mdatabase.updateData("curtain_control_device", contentValues,
                        "mac", macString);

                isSuccess = true;
            }
            //灯光
            else if (deviceType[1] == 0x05) {
                if (receiveIP != null && !receiveIP.equals("")) {
                    contentValues.put("ip", receiveIP);
                    if (isOnline == 2 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (isOnline == 1 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }

                // This branch reads bytes 0 to 5 without consulting dataLength, so the payload
                // must hold at least six bytes.
                contentValues.put("brightness",
                        packageData[0]);
                contentValues.put("color_temperature",
                        packageData[1]);
                contentValues.put("rgb_r",
                        packageData[2]);
                contentValues.put("rgb_g",
                        packageData[3]);
                contentValues.put("rgb_b",
                        packageData[4]);
                contentValues.put("gradual",
                        packageData[5]);


                mdatabase.updateData("light_control_device", contentValues,
                        "mac", macString);

                isSuccess = true;
            }
            //插座
            else if (deviceType[1] == 0x06) {
                if (receiveIP != null && !receiveIP.equals("")) {
                    contentValues.put("ip", receiveIP);
                    if (isOnline == 2 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (isOnline == 1 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }

                // Plug settings contribute no payload fields; only ip and online are refreshed.
                mdatabase.updateData("plug_control_device", contentValues,
                        "mac", macString);

                isSuccess = true;

            }
            //开关
            else if (deviceType[1] == 0x07) {
                if (receiveIP != null && !receiveIP.equals("")) {
                    contentValues.put("ip", receiveIP);
                    if (isOnline == 2 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (isOnline == 1 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }

                // As with the light branch, dataLength is not consulted, so the payload must hold
                // at least two bytes.
                contentValues.put("set_method",
                        packageData[0]);
                contentValues.put("mode",
                        packageData[1]);

                mdatabase.updateData("switch_control_device", contentValues,
                        "mac", macString);
                isSuccess = true;
            }
            //未与已知设备匹配
            else {
                // An unknown device class writes nothing and returns false.
                isSuccess = false;
            }
        } else {
            isSuccess = false;
        }

        mdatabase.close();

        return isSuccess;

    }

    //把接收到的总行程数据存入数据库
    public boolean updateTotalJourneyToDatabase(String receiveIP, UDPPackageParse packageParse) {
        // This method updates only door, window and curtain controllers; every other class returns
        // false after the lookup.
        if (packageParse.isBadPackage()) {
            MainDefine.DEBUG_PRINTLN("->In updateTotalJourneyToDatabase Receive Bad UDP Package!");
            return false;
        }

        final byte[] deviceType = packageParse.getDeviceType();
        final byte[] sourceMAC = packageParse.getSourceMac();
        final int dataLength = packageParse.getDataLength();
        final byte[] packageData = packageParse.getPackageData();

        String deviceMAC = getStringMac(sourceMAC);

        //数据区域长度不合法
        if (deviceType[0] == 0x08) {
            if (dataLength != 2) {
                MainDefine.DEBUG_PRINTLN("->In updateTotalJourneyToDatabase format error!");
                return false;
            }
        } else if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateTotalJourneyToDatabase format error!");
            return false;
        }

        mdatabase.open();

        //得到该MAC地址设备的信息
        Cursor cursor = mdatabase.queryByMacUnionTable(deviceMAC);

        boolean isSuccess = false;

        if (cursor != null && cursor.moveToFirst()) {
            int isOnline = cursor.getInt(cursor.getColumnIndex("online"));

            ContentValues contentValues = new ContentValues();

            //门控
            if (deviceType[1] == 0x02) {
                if (receiveIP != null && !receiveIP.equals("")) {
                    contentValues.put("ip", receiveIP);
                    if (isOnline == 2 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (isOnline == 1 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }

                // Model 0x08 door controllers report two journeys, and the second goes to
                // total_journey_2.
                if (deviceType[0] != 0x08) {
                    contentValues.put("total_journey",
                            packageData[0]);
                } else {
                    contentValues.put("total_journey",
                            packageData[0]);
                    contentValues.put("total_journey_2",
                            packageData[1]);
                }

                mdatabase.updateData("door_control_device", contentValues,
                        "mac", deviceMAC);
                isSuccess = true;
            }
            //窗控
            else if (deviceType[1] == 0x03) {
                if (receiveIP != null && !receiveIP.equals("")) {
                    contentValues.put("ip", receiveIP);
                    if (isOnline == 2 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (isOnline == 1 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }

                // Window and curtain controllers always take byte 0 only. A second byte admitted
                // by the 0x08 length rule is ignored.
                contentValues.put("total_journey",
                        packageData[0]);

                mdatabase.updateData("window_control_device", contentValues,
                        "mac", deviceMAC);
                isSuccess = true;
            }
            //窗帘
            else if (deviceType[1] == 0x04) {
                if (receiveIP != null && !receiveIP.equals("")) {
                    contentValues.put("ip", receiveIP);
                    if (isOnline == 2 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (isOnline == 1 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }

                contentValues.put("total_journey",
                        packageData[0]);

                mdatabase.updateData("curtain_control_device", contentValues,
                        "mac", deviceMAC);
                isSuccess = true;
            }
            //未与已知设备匹配
            else {
                isSuccess = false;
            }
        } else {
            isSuccess = false;
        }

        mdatabase.close();

        return isSuccess;
    }

    //把接收到的关门延时存入数据库
    public boolean updateCloseDelayToDatabase(String receiveIP, UDPPackageParse packageParse) {
        // Only door controllers (class 0x02) are updated; every other class returns false after
        // the lookup.
        if (packageParse.isBadPackage()) {
            MainDefine.DEBUG_PRINTLN("->In updateCloseDelayToDatabase Receive Bad UDP Package!");
            return false;
        }

        final byte[] deviceType = packageParse.getDeviceType();
        final byte[] sourceMAC = packageParse.getSourceMac();
        final int dataLength = packageParse.getDataLength();
        final byte[] packageData = packageParse.getPackageData();

        String deviceMAC = getStringMac(sourceMAC);

        //数据区域长度不合法
        if (dataLength != 2) {
            MainDefine.DEBUG_PRINTLN("->In updateCloseDelayToDatabase format error!");
            return false;
        }

        mdatabase.open();

        //得到该MAC地址设备的信息
        Cursor cursor = mdatabase.queryByMacUnionTable(deviceMAC);

        boolean isSuccess = false;

        if (cursor != null && cursor.moveToFirst()) {
            int isOnline = cursor.getInt(cursor.getColumnIndex("online"));

            ContentValues contentValues = new ContentValues();

            //门控
            if (deviceType[1] == 0x02) {
                if (receiveIP != null && !receiveIP.equals("")) {
                    contentValues.put("ip", receiveIP);
                    if (isOnline == 2 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (isOnline == 1 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }

                // Same big-endian decoding as in the settings update, here from bytes 0 and 1. For
                // example, 0x00 0x3C gives 60, and 0x02 0x58 gives 600.
                contentValues.put("delay_close",
                        ((packageData[0] & 0xFF) << 8) | (packageData[1] & 0xFF)
                );

                mdatabase.updateData("door_control_device", contentValues,
                        "mac", deviceMAC);
                isSuccess = true;
            }
            //其他设备不更新
            else {
                isSuccess = false;
            }
        } else {
            isSuccess = false;
        }

        mdatabase.close();

        return isSuccess;
    }

    //把接收到的自动关闭更新数据库
    public boolean updateAutoCloseToDatabase(String receiveIP, UDPPackageParse packageParse) {
        // Mirrors the close-delay update: a one-byte payload, applied to door controllers only,
        // with the length checked before the database is opened.
        if (packageParse.isBadPackage()) {
            MainDefine.DEBUG_PRINTLN("->In updateAutoCloseToDatabase Receive Bad UDP Package!");
            return false;
        }

        final byte[] deviceType = packageParse.getDeviceType();
        final byte[] sourceMAC = packageParse.getSourceMac();
        final int dataLength = packageParse.getDataLength();
        final byte[] packageData = packageParse.getPackageData();

        String deviceMAC = getStringMac(sourceMAC);

        //数据区域长度不合法
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateAutoCloseToDatabase format error!");
            return false;
        }

        mdatabase.open();

        //得到该MAC地址设备的信息
        Cursor cursor = mdatabase.queryByMacUnionTable(deviceMAC);

        boolean isSuccess = false;

        if (cursor != null && cursor.moveToFirst()) {
            int isOnline = cursor.getInt(cursor.getColumnIndex("online"));

            ContentValues contentValues = new ContentValues();

            //门控
            if (deviceType[1] == 0x02) {
                if (receiveIP != null && !receiveIP.equals("")) {
                    contentValues.put("ip", receiveIP);
                    if (isOnline == 2 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (isOnline == 1 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }

                // auto_close is stored as the raw signed byte, so raw values 0x80 to 0xFF appear
                // as negative numbers in the column.
                contentValues.put("auto_close",
                        packageData[0]
                );

                mdatabase.updateData("door_control_device", contentValues,
                        "mac", deviceMAC);
                isSuccess = true;
            }
            //其他设备不更新
            else {
                isSuccess = false;
            }
        } else {
            isSuccess = false;
        }

        mdatabase.close();

        return isSuccess;
    }


}
