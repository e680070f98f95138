package com.cydeno.thomas.Model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.UDP.UDPPackageParse;

//Receive from UDP and Update to Database Class
//接收UDP数据包并更新到数据库相关类
public class ReceiveDataManager {
    /**
     * Each update method opens this database only after the packet checks pass, and closes it
     * again before returning, so an early return never leaves it open.
     */
    private Database mdatabase;


    /**
     * Update the door lock set flag ("lock_set") of a door control device.
     * 更新门的闭门锁定标志
     *
     * @param ip               sender ip, empty when the packet did not come over the LAN
     * @param mUdpPackageParse UDP data packages already parsed
     * @return true if the database was updated
     */
    public boolean updateLockSetToDatabase(String ip, UDPPackageParse mUdpPackageParse) {
        boolean result = false;
        ContentValues contentValues = null;
        // A bad package is rejected before any field is read, so the device type, MAC and data
        // below are only used from packages the parser accepted.
        boolean error = mUdpPackageParse.isBadPackage();
        if (error == true) {
            MainDefine.DEBUG_PRINTLN("->In updateLockSetToDatabase Receive Bad UDP Package!");
            return false;
        }
        byte deviceType[] = mUdpPackageParse.getDeviceType();
        byte sourceMac[] = mUdpPackageParse.getSourceMac();
        int dataLength = mUdpPackageParse.getDataLength();
        byte data[] = mUdpPackageParse.getPackageData();
        // The MAC string is the only key used both for the lookup and for the row update below.
        String sourceMacStr = getStringMac(sourceMac);
        // the value is exactly one byte
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateLockSetToDatabase format error!");
            return false;
        }
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(sourceMacStr);
        // A null cursor or one with no rows means the MAC is unknown; nothing is written and false
        // is returned.
        if (cursor != null && cursor.moveToFirst()) {
            // The stored state is read from the union query's row, before any table is chosen, so
            // it is the same value whichever device table is updated.
            int getOnlineState = cursor.getInt(cursor.getColumnIndex("online"));
            contentValues = new ContentValues();
            // deviceType[1] alone picks the target table. Here only 2 is handled, writing to
            // door_control_device; any other type writes nothing and returns false.
            if (deviceType[1] == 2) {
                // online: 1 = seen with an ip, 2 = seen without one, 3 = both
                if (ip != null && !ip.equals("")) {
                    // "ip" is written only when the packet brought one, so an ip stored earlier is
                    // kept when a packet arrives without one.
                    contentValues.put("ip", ip);
                    // The new state merges with the old one. A stored 2 plus a packet with an ip
                    // gives 3; a stored 0 or 1 gives 1. Any stored value outside 1 to 3 is treated
                    // like "not seen this way yet".
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    // The same rule applies without an ip. A stored 1 or 3 gives 3, while a stored
                    // 0 or 2 gives 2. An existing 3 is never lowered by either branch.
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                // The byte goes in as a Java signed byte, so a wire value of 200 is stored as -56.
                contentValues.put("lock_set", data[0]);
                // The row is matched on the "mac" column. The online state, the ip and the value
                // go in one update, so they change together.
                mdatabase.updateData("door_control_device", contentValues, "mac", sourceMacStr);
                // true means the update was issued. The return of updateData is not read here.
                result = true;
            }
        }
        // Closing is shared by every path past the open, including the no-row and unknown-type
        // paths.
        mdatabase.close();
        return result;
    }


    /**
     * Update the control mode ("mode") of a window or switch control device.
     * 更新设备的控制模式标志
     *
     * @param ip               sender ip, empty when the packet did not come over the LAN
     * @param mUdpPackageParse UDP data packages already parsed
     * @return true if the database was updated
     */
    public boolean updateDeviceModeToDatabase(String ip, UDPPackageParse mUdpPackageParse) {
        boolean result = false;
        ContentValues contentValues = null;
        boolean error = mUdpPackageParse.isBadPackage();
        if (error == true) {
            MainDefine.DEBUG_PRINTLN("->In updateDeviceModeToDatabase Receive Bad UDP Package!");
            return false;
        }
        byte deviceType[] = mUdpPackageParse.getDeviceType();
        byte sourceMac[] = mUdpPackageParse.getSourceMac();
        int dataLength = mUdpPackageParse.getDataLength();
        byte data[] = mUdpPackageParse.getPackageData();
        String sourceMacStr = getStringMac(sourceMac);
        // the value is exactly one byte
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateDeviceModeToDatabase format error!");
            return false;
        }
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(sourceMacStr);
        if (cursor != null && cursor.moveToFirst()) {
            int getOnlineState = cursor.getInt(cursor.getColumnIndex("online"));
            contentValues = new ContentValues();
            // Type 3 writes to window_control_device and type 7 to switch_control_device. Both use
            // the column "mode". Any other type writes nothing.
            if (deviceType[1] == 3) {
                // online: 1 = seen with an ip, 2 = seen without one, 3 = both
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                // The value is stored as a signed Java byte, so 255 on the wire becomes -1.
                contentValues.put("mode", data[0]);
                mdatabase.updateData("window_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            } else if (deviceType[1] == 7) {
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                // The column name matches the window branch, so both tables need a "mode" column.
                contentValues.put("mode", data[0]);
                mdatabase.updateData("switch_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            }
        }
        // Reached on every path after the open, so the database is closed whether or not a row was
        // written.
        mdatabase.close();
        return result;
    }


    /**
     * Update the set method ("set_method") of a door or switch control device.
     * 更新设置方式
     *
     * @param ip               sender ip, empty when the packet did not come over the LAN
     * @param mUdpPackageParse UDP data packages already parsed
     * @return true if the database was updated
     */
    public boolean updateSetMethodToDatabase(String ip, UDPPackageParse mUdpPackageParse) {
        boolean result = false;
        ContentValues contentValues = null;
        boolean error = mUdpPackageParse.isBadPackage();
        if (error == true) {
            MainDefine.DEBUG_PRINTLN("->In updateSetMethodToDatabase Receive Bad UDP Package!");
            return false;
        }
        byte deviceType[] = mUdpPackageParse.getDeviceType();
        byte sourceMac[] = mUdpPackageParse.getSourceMac();
        int dataLength = mUdpPackageParse.getDataLength();
        byte data[] = mUdpPackageParse.getPackageData();
        String sourceMacStr = getStringMac(sourceMac);
        // the value is exactly one byte
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateSetMethodToDatabase format error!");
            return false;
        }
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(sourceMacStr);
        if (cursor != null && cursor.moveToFirst()) {
            int getOnlineState = cursor.getInt(cursor.getColumnIndex("online"));
            contentValues = new ContentValues();
            // Type 2 writes to door_control_device and type 7 to switch_control_device. Both use
            // "set_method"; any other type returns false.
            if (deviceType[1] == 2) {
                // online: 1 = seen with an ip, 2 = seen without one, 3 = both
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                // The value is stored as a signed Java byte, so values above 127 come out
                // negative.
                contentValues.put("set_method", data[0]);
                mdatabase.updateData("door_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            } else if (deviceType[1] == 7) {
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                contentValues.put("set_method", data[0]);
                mdatabase.updateData("switch_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            }
        }

        // Closed on every path that opened it.
        mdatabase.close();
        return result;
    }


    /**
     * Update the motor speed of a door ("motor_speed") or curtain ("speed") control device.
     * 更新电机速度
     *
     * @param ip               sender ip, empty when the packet did not come over the LAN
     * @param mUdpPackageParse UDP data packages already parsed
     * @return true if the database was updated
     */
    public boolean updateMotorSpeedToDatabase(String ip, UDPPackageParse mUdpPackageParse) {
        boolean result = false;
        ContentValues contentValues = null;
        boolean error = mUdpPackageParse.isBadPackage();
        if (error == true) {
            MainDefine.DEBUG_PRINTLN("->In updateMotorSpeedToDatabase Receive Bad UDP Package!");
            return false;
        }
        byte deviceType[] = mUdpPackageParse.getDeviceType();
        byte sourceMac[] = mUdpPackageParse.getSourceMac();
        int dataLength = mUdpPackageParse.getDataLength();
        byte data[] = mUdpPackageParse.getPackageData();
        String sourceMacStr = getStringMac(sourceMac);
        // the value is exactly one byte
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateMotorSpeedToDatabase format error!");
            return false;
        }
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(sourceMacStr);
        if (cursor != null && cursor.moveToFirst()) {
            int getOnlineState = cursor.getInt(cursor.getColumnIndex("online"));
            contentValues = new ContentValues();
            // Type 2 writes "motor_speed" to door_control_device. Type 4 writes "speed" to
            // curtain_control_device, so the column name depends on the type.
            if (deviceType[1] == 2) {
                // online: 1 = seen with an ip, 2 = seen without one, 3 = both
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                // Stored as a signed byte; a speed byte of 128 is stored as -128.
                contentValues.put("motor_speed", data[0]);
                mdatabase.updateData("door_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            } else if (deviceType[1] == 4) {
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                // The curtain table uses "speed", not "motor_speed".
                contentValues.put("speed", data[0]);
                mdatabase.updateData("curtain_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            }
        }

        mdatabase.close();
        return result;
    }


    /**
     * Update the motor direction of a door ("motor_direction"), window or curtain ("direction")
     * control device.
     * 更新电机方向
     *
     * @param ip               sender ip, empty when the packet did not come over the LAN
     * @param mUdpPackageParse UDP data packages already parsed
     * @return true if the database was updated
     */
    public boolean updateMotorDirectionToDatabase(String ip, UDPPackageParse mUdpPackageParse) {
        boolean result = false;
        ContentValues contentValues = null;
        boolean error = mUdpPackageParse.isBadPackage();
        if (error == true) {
            MainDefine.DEBUG_PRINTLN("->In updateMotorDirectionToDatabase Receive Bad UDP Package!");
            return false;
        }
        byte deviceType[] = mUdpPackageParse.getDeviceType();
        byte sourceMac[] = mUdpPackageParse.getSourceMac();
        int dataLength = mUdpPackageParse.getDataLength();
        byte data[] = mUdpPackageParse.getPackageData();
        String sourceMacStr = getStringMac(sourceMac);
        // the value is exactly one byte
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateMotorDirectionToDatabase format error!");
            return false;
        }
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(sourceMacStr);
        if (cursor != null && cursor.moveToFirst()) {
            int getOnlineState = cursor.getInt(cursor.getColumnIndex("online"));
            contentValues = new ContentValues();
            // Type 2 writes "motor_direction" to door_control_device. Types 3 and 4 write
            // "direction" to the window and curtain tables. Any other type writes nothing.
            if (deviceType[1] == 2) {
                // online: 1 = seen with an ip, 2 = seen without one, 3 = both
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                // The value is stored as a signed Java byte.
                contentValues.put("motor_direction", data[0]);
                mdatabase.updateData("door_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            } else if (deviceType[1] == 3) {
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                // The window and curtain tables share the column name "direction".
                contentValues.put("direction", data[0]);
                mdatabase.updateData("window_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            } else if (deviceType[1] == 4) {
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                contentValues.put("direction", data[0]);
                mdatabase.updateData("curtain_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            }
        }

        // Closed on every path that reached the open.
        mdatabase.close();
        return result;
    }


    /**
     * Update the touch mode ("touch") of a curtain control device.
     * 更新窗帘的触摸模式
     *
     * @param ip               sender ip, empty when the packet did not come over the LAN
     * @param mUdpPackageParse UDP data packages already parsed
     * @return true if the database was updated
     */
    public boolean updateMotorTouchModeToDatabase(String ip, UDPPackageParse mUdpPackageParse) {
        boolean result = false;
        ContentValues contentValues = null;
        boolean error = mUdpPackageParse.isBadPackage();
        if (error == true) {
            MainDefine.DEBUG_PRINTLN("->In updateMotorTouchModeToDatabase Receive Bad UDP Package!");
            return false;
        }
        byte deviceType[] = mUdpPackageParse.getDeviceType();
        byte sourceMac[] = mUdpPackageParse.getSourceMac();
        int dataLength = mUdpPackageParse.getDataLength();
        byte data[] = mUdpPackageParse.getPackageData();
        String sourceMacStr = getStringMac(sourceMac);
        // the value is exactly one byte
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateMotorTouchModeToDatabase format error!");
            return false;
        }
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(sourceMacStr);
        if (cursor != null && cursor.moveToFirst()) {
            int getOnlineState = cursor.getInt(cursor.getColumnIndex("online"));
            contentValues = new ContentValues();
            // Only type 4 is handled here, writing "touch" to curtain_control_device. Every other
            // type returns false with no write.
            if (deviceType[1] == 4) {
                // online: 1 = seen with an ip, 2 = seen without one, 3 = both
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                // The value is stored as a signed byte; 0x80 becomes -128.
                contentValues.put("touch", data[0]);
                mdatabase.updateData("curtain_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            }
        }

        // Closed whether or not the type matched.
        mdatabase.close();
        return result;
    }


    /**
     * Update the limit switch flag ("limit_switch") of a door control device.
     * 更新门的限位开关状态
     *
     * @param ip               sender ip, empty when the packet did not come over the LAN
     * @param mUdpPackageParse UDP data packages already parsed
     * @return true if the database was updated
     */
    public boolean updateLimitSwitchToDatabase(String ip, UDPPackageParse mUdpPackageParse) {
        boolean result = false;
        ContentValues contentValues = null;
        boolean error = mUdpPackageParse.isBadPackage();
        if (error == true) {
            MainDefine.DEBUG_PRINTLN("->In updateLimitSwitchToDatabase Receive Bad UDP Package!");
            return false;
        }
        byte deviceType[] = mUdpPackageParse.getDeviceType();
        byte sourceMac[] = mUdpPackageParse.getSourceMac();
        int dataLength = mUdpPackageParse.getDataLength();
        byte data[] = mUdpPackageParse.getPackageData();
        String sourceMacStr = getStringMac(sourceMac);
        // the value is exactly one byte
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateLimitSwitchToDatabase format error!");
            return false;
        }
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(sourceMacStr);
        if (cursor != null && cursor.moveToFirst()) {
            int getOnlineState = cursor.getInt(cursor.getColumnIndex("online"));
            contentValues = new ContentValues();
            // Only type 2 is handled, writing "limit_switch" to door_control_device.
            if (deviceType[1] == 2) {
                // online: 1 = seen with an ip, 2 = seen without one, 3 = both
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                // The value is stored as a signed byte. With no ip, only "online" and this column
                // change.
                contentValues.put("limit_switch", data[0]);
                mdatabase.updateData("door_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            }
        }

        mdatabase.close();
        return result;
    }


    /**
     * Update the infrared switch flag ("ir_switch") of a door control device.
     * 更新门的红外线开关位
     *
     * @param ip               sender ip, empty when the packet did not come over the LAN
     * @param mUdpPackageParse UDP data packages already parsed
     * @return true if the database was updated
     */
    public boolean updateIrSwitchToDatabase(String ip, UDPPackageParse mUdpPackageParse) {
        boolean result = false;
        ContentValues contentValues = null;
        boolean error = mUdpPackageParse.isBadPackage();
        if (error == true) {
            MainDefine.DEBUG_PRINTLN("->In updateIrSwitchToDatabase Receive Bad UDP Package!");
            return false;
        }
        byte deviceType[] = mUdpPackageParse.getDeviceType();
        byte sourceMac[] = mUdpPackageParse.getSourceMac();
        int dataLength = mUdpPackageParse.getDataLength();
        byte data[] = mUdpPackageParse.getPackageData();
        String sourceMacStr = getStringMac(sourceMac);
        // the value is exactly one byte
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateIrSwitchToDatabase format error!");
            return false;
        }
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(sourceMacStr);
        if (cursor != null && cursor.moveToFirst()) {
            int getOnlineState = cursor.getInt(cursor.getColumnIndex("online"));
            contentValues = new ContentValues();
            // Only type 2 is handled, writing "ir_switch" to door_control_device.
            if (deviceType[1] == 2) {
                // online: 1 = seen with an ip, 2 = seen without one, 3 = both
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                // The value is stored as a signed byte. A stored 0 plus a packet with an ip gives
                // an online state of 1.
                contentValues.put("ir_switch", data[0]);
                mdatabase.updateData("door_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            }
        }

        mdatabase.close();
        return result;
    }


    /**
     * Update the soft start/stop flag ("soft_start_stop") of a door control device.
     * 更新门的软启停功能标志
     *
     * @param ip               sender ip, empty when the packet did not come over the LAN
     * @param mUdpPackageParse UDP data packages already parsed
     * @return true if the database was updated
     */
    public boolean updateSoftStartStopToDatabase(String ip, UDPPackageParse mUdpPackageParse) {
        boolean result = false;
        ContentValues contentValues = null;
        boolean error = mUdpPackageParse.isBadPackage();
        if (error == true) {
            MainDefine.DEBUG_PRINTLN("->In updateSoftStartStopToDatabase Receive Bad UDP Package!");
            return false;
        }
        byte deviceType[] = mUdpPackageParse.getDeviceType();
        byte sourceMac[] = mUdpPackageParse.getSourceMac();
        int dataLength = mUdpPackageParse.getDataLength();
        byte data[] = mUdpPackageParse.getPackageData();
        String sourceMacStr = getStringMac(sourceMac);
        // the value is exactly one byte
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateSoftStartStopToDatabase format error!");
            return false;
        }
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(sourceMacStr);
        if (cursor != null && cursor.moveToFirst()) {
            int getOnlineState = cursor.getInt(cursor.getColumnIndex("online"));
            contentValues = new ContentValues();
            // Only type 2 is handled, writing "soft_start_stop" to door_control_device.
            if (deviceType[1] == 2) {
                // online: 1 = seen with an ip, 2 = seen without one, 3 = both
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                // The value is stored as a signed byte, so any value above 127 reads back
                // negative.
                contentValues.put("soft_start_stop", data[0]);
                mdatabase.updateData("door_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            }
        }

        mdatabase.close();
        return result;
    }


    /**
     * Update the soft start time ("soft_start_time") of a door control device.
     * 更新门的软启时间
     *
     * @param ip               sender ip, empty when the packet did not come over the LAN
     * @param mUdpPackageParse UDP data packages already parsed
     * @return true if the database was updated
     */
    public boolean updateSoftStartTimeToDatabase(String ip, UDPPackageParse mUdpPackageParse) {
        boolean result = false;
        ContentValues contentValues = null;
        boolean error = mUdpPackageParse.isBadPackage();
        if (error == true) {
            MainDefine.DEBUG_PRINTLN("->In updateSoftStartTimeToDatabase Receive Bad UDP Package!");
            return false;
        }
        byte deviceType[] = mUdpPackageParse.getDeviceType();
        byte sourceMac[] = mUdpPackageParse.getSourceMac();
        int dataLength = mUdpPackageParse.getDataLength();
        byte data[] = mUdpPackageParse.getPackageData();
        String sourceMacStr = getStringMac(sourceMac);
        // the value is exactly one byte
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateSoftStartTimeToDatabase format error!");
            return false;
        }
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(sourceMacStr);
        if (cursor != null && cursor.moveToFirst()) {
            int getOnlineState = cursor.getInt(cursor.getColumnIndex("online"));
            contentValues = new ContentValues();
            // Only type 2 is handled, writing "soft_start_time" to door_control_device.
            if (deviceType[1] == 2) {
                // online: 1 = seen with an ip, 2 = seen without one, 3 = both
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                // The time is one byte, stored signed, so a wire time of 150 is put as -106.
                contentValues.put("soft_start_time", data[0]);
                mdatabase.updateData("door_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            }
        }

        mdatabase.close();
        return result;
    }


    /**
     * Update the soft stop time ("soft_stop_time") of a door control device.
     * 更新门的软停时间
     *
     * @param ip               sender ip, empty when the packet did not come over the LAN
     * @param mUdpPackageParse UDP data packages already parsed
     * @return true if the database was updated
     */
    public boolean updateSoftStopTimeToDatabase(String ip, UDPPackageParse mUdpPackageParse) {
        boolean result = false;
        ContentValues contentValues = null;
        boolean error = mUdpPackageParse.isBadPackage();
        if (error == true) {
            MainDefine.DEBUG_PRINTLN("->In updateSoftStopTimeToDatabase Receive Bad UDP Package!");
            return false;
        }
        byte deviceType[] = mUdpPackageParse.getDeviceType();
        byte sourceMac[] = mUdpPackageParse.getSourceMac();
        int dataLength = mUdpPackageParse.getDataLength();
        byte data[] = mUdpPackageParse.getPackageData();
        String sourceMacStr = getStringMac(sourceMac);
        // the value is exactly one byte
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateSoftStopTimeToDatabase format error!");
            return false;
        }
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(sourceMacStr);
        if (cursor != null && cursor.moveToFirst()) {
            int getOnlineState = cursor.getInt(cursor.getColumnIndex("online"));
            contentValues = new ContentValues();
            // Only type 2 is handled, writing "soft_stop_time" to door_control_device.
            if (deviceType[1] == 2) {
                // online: 1 = seen with an ip, 2 = seen without one, 3 = both
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                // The time is one byte, stored signed, so a wire time of 150 is put as -106.
                contentValues.put("soft_stop_time", data[0]);
                mdatabase.updateData("door_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            }
        }

        // Closed on every path after the open, matching the other update methods.
        mdatabase.close();
        return result;
    }

}
