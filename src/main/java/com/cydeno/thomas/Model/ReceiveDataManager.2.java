package com.cydeno.thomas.Model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.UDP.UDPPackageParse;

/**
 * Writes parsed device status reports into the per-device-type tables.
 */
public class ReceiveDataManager {
    private Database mdatabase;

    /**
     * Merges one parsed status report into the stored row for the sending device. ip is the sender
     * address; null or empty counts as a report without an IP. Returns true only when the device
     * exists, its type is known and the payload length matches.
     */
    public boolean updateAllStatusToDatabase(String ip, UDPPackageParse package_parsed) {
        // A package flagged as bad is rejected before the database is opened, so nothing is read
        // or written for it.
        if (package_parsed.isBadPackage()) {
            MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase Receive Bad UDP Package!");
            return false;
        }

        boolean res = true;
        byte[] device_type = package_parsed.getDeviceType();
        byte[] mac = package_parsed.getSourceMac();
        int data_length = package_parsed.getDataLength();
        byte[] package_data = package_parsed.getPackageData();
        String string_mac = getStringMac(mac);
        mdatabase.open();
        // The MAC as text is the only key. It finds the existing row here, and every per-table
        // update below also matches on the "mac" column.
        Cursor mcursor = mdatabase.queryByMacUnionTable(string_mac);
        if (mcursor != null && mcursor.moveToFirst()) { //有数据表示存在该设备
            // The previous online value must be read before it is overwritten, because the new
            // value depends on it.
            int online = mcursor.getInt(mcursor.getColumnIndex("online"));
            ContentValues values = new ContentValues();

            //智能网关盒子设备
            if (device_type[1] == (byte) 0x01) {
                // Only gateway subtype 0x01 is handled. Its two payload bytes are the WAN and LAN1
                // states.
                if (device_type[0] == (byte) 0x01) {
                    if (ip != null && !ip.equals("")) {//上线
                        values.put("ip", ip);
                        // The online column merges two flags: 1 means reported with an IP, 2 means
                        // reported without one, and 3 means both. A report with an IP turns a
                        // stored 2 or 3 into 3 and anything else into 1. So a device stored as 2
                        // that now arrives with an IP becomes 3, and 3 never drops back. Every
                        // category below repeats this rule, so change them together.
                        if (online == 2 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 1);
                        }
                    } else {
                        // This is the no-IP half of the same merge: a stored 1 or 3 becomes 3,
                        // anything else becomes 2. The ip column is left out, so the last known
                        // address stays in the row.
                        if (online == 1 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 2);
                        }
                    }
                    // The expected payload length is fixed per device kind. A mismatch returns
                    // false before any update is made.
                    if (data_length != 2) {
                        MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                        return false;
                    } else {
                        values.put("wan_status", package_data[0]);
                        values.put("lan1_status", package_data[1]);
                        mdatabase.updateData("smart_gateway_device", values, "mac", string_mac);
                    }
                } else {
                    res = false;
                }
            } else if (device_type[1] == (byte) 0x02) { //门控器设备
                if (ip != null && !ip.equals("")) {//上线
                    values.put("ip", ip);
                    if (online == 2 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 1);
                    }
                } else {
                    if (online == 1 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 2);
                    }
                }
                // Both 5- and 8-byte payloads are accepted, but only bytes 2 to 4 are read. Extra
                // bytes in the longer form are ignored.
                if ((data_length != 5) && (data_length != 8)) {
                    MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                    return false;
                } else {
                    values.put("status", package_data[2]);
                    values.put("current_journey", package_data[3]);
                    // Subtype 0x08 reuses byte 4 as a second travel position, so it fills
                    // current_journey_2 and leaves lock untouched.
                    if (device_type[0] == (byte) 0x08) {
                        values.put("current_journey_2", package_data[4]);
                    } else {
                        values.put("lock", package_data[4]);
                    }
                    mdatabase.updateData("door_control_device", values, "mac", string_mac);
                }
            } else if (device_type[1] == (byte) 0x03) { //窗户控制器设备
                if (ip != null && !ip.equals("")) {//上线
                    values.put("ip", ip);
                    if (online == 2 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 1);
                    }
                } else {
                    if (online == 1 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 2);
                    }
                }
                // Bytes 0 and 1 are not read for window controllers. The stored fields start at
                // byte 2.
                if (data_length != 6) {
                    MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                    return false;
                } else {
                    values.put("status", package_data[2]);
                    values.put("current_journey", package_data[3]);
                    values.put("lock", package_data[4]);
                    values.put("mode", package_data[5]);
                    mdatabase.updateData("window_control_device", values, "mac", string_mac);
                }
            } else if (device_type[1] == (byte) 0x04) { //窗帘控制器设备
                if (ip != null && !ip.equals("")) {//上线
                    values.put("ip", ip);
                    if (online == 2 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 1);
                    }
                } else {
                    if (online == 1 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 2);
                    }
                }
                if (data_length != 5) {
                    MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                    return false;
                } else {
                    values.put("status", package_data[2]);
                    values.put("current_journey", package_data[3]);
                    values.put("lock", package_data[4]);
                    mdatabase.updateData("curtain_control_device", values, "mac", string_mac);
                }
            } else if (device_type[1] == (byte) 0x05) { //灯光控制器设备
                if (ip != null && !ip.equals("")) {//上线
                    values.put("ip", ip);
                    if (online == 2 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 1);
                    }
                } else {
                    if (online == 1 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 2);
                    }
                }
                // Light controllers carry a single status byte.
                if (data_length != 1) {
                    MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                    return false;
                } else {
                    values.put("status", package_data[0]);
                    mdatabase.updateData("light_control_device", values, "mac", string_mac);
                }
            } else if (device_type[1] == (byte) 0x06) { //智能插座控制器设备
                if (ip != null && !ip.equals("")) {//上线
                    values.put("ip", ip);
                    if (online == 2 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 1);
                    }
                } else {
                    if (online == 1 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 2);
                    }
                }
                if (device_type[0] == (byte) 0x02) {
                    if (data_length != 10) {
                        MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                        return false;
                    } else {
                        values.put("status", package_data[0]);
                        values.put("usb_status", package_data[1]);
                        // Voltage and current are 16-bit big-endian values. Masking with 0xFF
                        // stops sign extension, so bytes 0x01 0x2C give 300 rather than a negative
                        // number.
                        values.put("voltage", ((package_data[2] & 0xFF) << 8) | (package_data[3] & 0xFF));
                        values.put("current", ((package_data[4] & 0xFF) << 8) | (package_data[5] & 0xFF));
                        // Power is packed from four big-endian bytes into an int and then widened
                        // to double. Bytes 00 00 01 F4 store 500.0.
                        values.put("power", (double) (((package_data[6] & 0xFF) << 24) | ((package_data[7] & 0xFF) << 16) |
                                ((package_data[8] & 0xFF) << 8) | (package_data[9] & 0xFF)));
                    }
                } else if (device_type[0] == (byte) 0x04) {
                    if (data_length != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                        return false;
                    } else {
                        values.put("status", package_data[0]);
                    }
                } else {
                    // Plugs with any other subtype send no USB byte, so every field after status
                    // sits one byte earlier than in subtype 0x02. usb_status is filled with 0xFF
                    // to mark it as absent.
                    if (data_length != 9) {
                        MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                        return false;
                    } else {
                        values.put("status", package_data[0]);
                        values.put("usb_status", (byte) 0xFF);
                        values.put("voltage", ((package_data[1] & 0xFF) << 8) | (package_data[2] & 0xFF));
                        values.put("current", ((package_data[3] & 0xFF) << 8) | (package_data[4] & 0xFF));
                        values.put("power", (double) (((package_data[5] & 0xFF) << 24) | ((package_data[6] & 0xFF) << 16) |
                                ((package_data[7] & 0xFF) << 8) | (package_data[8] & 0xFF)));
                    }
                }
                // Unlike the other categories, the plug update runs after all three subtype
                // branches. A length mismatch returns before it, so a partly filled row is never
                // written.
                mdatabase.updateData("plug_control_device", values, "mac", string_mac);
            } else if (device_type[1] == (byte) 0x07) { //智能开关控制器设备
                if (ip != null && !ip.equals("")) {//上线
                    values.put("ip", ip);
                    if (online == 2 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 1);
                    }
                } else {
                    if (online == 1 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 2);
                    }
                }
                if (data_length != 7) {
                    MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                    return false;
                } else {
                    values.put("mode", package_data[2]);
                    // The single status column is set to 0xFF because this device reports each
                    // channel separately, in status1 to status4, taken from bytes 3 to 6.
                    values.put("status", (byte) 0xFF);
                    values.put("status1", package_data[3]);
                    values.put("status2", package_data[4]);
                    values.put("status3", package_data[5]);
                    values.put("status4", package_data[6]);
                    mdatabase.updateData("switch_control_device", values, "mac", string_mac);
                }
            } else if (device_type[1] == (byte) 0x21) { //传感器设备
                // All sensor subtypes share one 2-byte layout, status followed by battery level.
                // Each writes to its own table.
                if (device_type[0] == (byte) 0x01) {// 人体感应传感器
                    if (ip != null && !ip.equals("")) {//上线
                        values.put("ip", ip);
                        if (online == 2 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 1);
                        }
                    } else {
                        if (online == 1 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 2);
                        }
                    }
                    if (data_length != 2) {
                        MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                        return false;
                    } else {
                        values.put("status", package_data[0]);
                        values.put("battery_energy", package_data[1]);
                        mdatabase.updateData("motion_sensor_device", values, "mac", string_mac);
                    }
                } else if (device_type[0] == (byte) 0x02) {// 门磁传感器
                    if (ip != null && !ip.equals("")) {//上线
                        values.put("ip", ip);
                        if (online == 2 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 1);
                        }
                    } else {
                        if (online == 1 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 2);
                        }
                    }
                    if (data_length != 2) {
                        MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                        return false;
                    } else {
                        values.put("status", package_data[0]);
                        values.put("battery_energy", package_data[1]);
                        mdatabase.updateData("door_sensor_device", values, "mac", string_mac);
                    }
                } else if (device_type[0] == (byte) 0x03) {// 烟雾传感器
                    if (ip != null && !ip.equals("")) {//上线
                        values.put("ip", ip);
                        if (online == 2 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 1);
                        }
                    } else {
                        if (online == 1 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 2);
                        }
                    }
                    if (data_length != 2) {
                        MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                        return false;
                    } else {
                        values.put("status", package_data[0]);
                        values.put("battery_energy", package_data[1]);
                        mdatabase.updateData("smoke_sensor_device", values, "mac", string_mac);
                    }
                } else if (device_type[0] == (byte) 0x04) {// 燃气传感器
                    if (ip != null && !ip.equals("")) {//上线
                        values.put("ip", ip);
                        if (online == 2 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 1);
                        }
                    } else {
                        if (online == 1 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 2);
                        }
                    }
                    if (data_length != 2) {
                        MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                        return false;
                    } else {
                        values.put("status", package_data[0]);
                        values.put("battery_energy", package_data[1]);
                        mdatabase.updateData("combustible_gas_sensor_device", values, "mac", string_mac);
                    }
                } else if (device_type[0] == (byte) 0x05) {// 水浸传感器
                    if (ip != null && !ip.equals("")) {//上线
                        values.put("ip", ip);
                        if (online == 2 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 1);
                        }
                    } else {
                        if (online == 1 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 2);
                        }
                    }
                    if (data_length != 2) {
                        MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                        return false;
                    } else {
                        values.put("status", package_data[0]);
                        values.put("battery_energy", package_data[1]);
                        mdatabase.updateData("water_sensor_device", values, "mac", string_mac);
                    }
                } else {
                    res = false;
                }
            } else {
                res = false;
            }
        } else {
            // A MAC with no stored row is treated as a failure. The method only updates known
            // devices and never inserts new ones.
            res = false;
        }

        // Reached after a successful update or a false result from an unknown type or an unknown
        // device. In those cases the database is closed here.
        mdatabase.close();
        return res;
    }
}
