package com.cydeno.thomas.Model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.UDP.UDPPackageParse;

/**
 * Writes what devices report in UDP replies into the device table that matches their type, looking
 * rows up by the source MAC. Nothing is inserted here: a MAC with no existing row is only logged.
 */
public class ReceiveDataManager {
    private Database mdatabase;

    /**
     * Applies a full information reply. type[1] picks the device family and table, and type[0]
     * narrows it within families 1 and 33. Returns true only when one of the updateData calls
     * below ran. A bad package, an unknown MAC, a length mismatch or an unhandled type gives
     * false.
     */
    public boolean updateAllInformationToDatabase(String entersIp, UDPPackageParse parse) {

        // Checked before the database is opened, so this return leaves no open handle behind.
        if (parse.isBadPackage()) {
            MainDefine.DEBUG_PRINTLN("->In updateAllInformationToDatabase Receive Bad UDP Package!");
            return false;
        }

        boolean result = false;
        byte[] type = parse.getDeviceType();
        byte[] deviceMac = parse.getSourceMac();
        int receiveLength = parse.getDataLength();
        byte[] receiveRealData = parse.getPackageData();
        String deviceStringMac = getStringMac(deviceMac);

        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(deviceStringMac);

        // The device must already be stored. The "online" value read from its row is merged with
        // how it was reached this time, not replaced.
        if (cursor != null && cursor.moveToFirst()) {
            int oldOnline = cursor.getInt(cursor.getColumnIndex("online"));
            ContentValues values = new ContentValues();

            if (type[1] == 1) {
                if (type[0] == 1) {
                    // online: 1 = reached with a local ip, 2 = reached without one, 3 = both
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);
                        // The online flags combine like bits: reached with an IP adds 1, reached
                        // without one adds 2. With an IP, an old value of 2 or 3 becomes 3, and
                        // any other old value (0 included) becomes 1. Nothing here ever lowers the
                        // value, so once it is 3 it stays 3.
                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else if (oldOnline != 1 && oldOnline != 3) {
                        values.put("online", (byte) 2);
                    } else {
                        values.put("online", (byte) 3);
                    }

                    // The gateway payload is exactly 50 bytes: 0–2 version, 3 rssi, 4–35 SSID, 36
                    // channel, 37 power, 38–41 WAN IP, 42–45 gateway, 46–49 DNS. Index 49 is the
                    // last one read, so this check keeps every read below in range. It comes after
                    // the online merge, but returning here skips updateData, so neither the IP nor
                    // the online value is written for a bad length.
                    if (receiveLength != 50) {
                        MainDefine.DEBUG_PRINTLN("->In updateAllInformationToDatabase format error!");
                        return false;
                    }

                    // Bytes are signed in Java, so each part is masked to 0–255. Without the mask,
                    // 200 would read as -56.
                    int software_version_major = receiveRealData[0] & 0xff;
                    int software_version_minor = receiveRealData[1] & 0xff;
                    int software_version_build = receiveRealData[2] & 0xff;
                    values.put("software_version",software_version_major + "." + software_version_minor + "." + software_version_build);
                    // For version 1.2.3, version_code is 1*100 + 2*10 + 3 = 123. Different
                    // versions give different codes only while minor and build stay within 0–9.
                    // For example, 1.10.0 and 2.0.0 both give 200.
                    values.put("version_code", software_version_major * 100 + software_version_minor * 10 + software_version_build);

                    byte rssi = receiveRealData[3];
                    byte[] rs_ssid = new byte[32];
                    // The SSID is a fixed 32-byte field starting at offset 4. bytesToString
                    // receives the whole field, padding included.
                    System.arraycopy(receiveRealData, 4, rs_ssid, 0, 32);
                    values.put("wifi_ssid", DataManager.bytesToString(rs_ssid));
                    values.put("rssid", DataManager.bytesToString(rs_ssid));
                    // Channel and power are stored as raw signed bytes, unlike the masked address
                    // octets. A byte of 200 would be stored as -56.
                    values.put("wifi_channel", receiveRealData[36]);
                    values.put("wifi_power", receiveRealData[37]);

                    int wan_ip1 = receiveRealData[38] & 0xff;
                    int wan_ip2 = receiveRealData[39] & 0xff;
                    int wan_ip3 = receiveRealData[40] & 0xff;
                    int wan_ip4 = receiveRealData[41] & 0xff;
                    values.put("wan_ip",wan_ip1 + "." + wan_ip2 + "." + wan_ip3 + "." + wan_ip4);

                    int wan_gateway1 = receiveRealData[42] & 0xff;
                    int wan_gateway2 = receiveRealData[43] & 0xff;
                    int wan_gateway3 = receiveRealData[44] & 0xff;
                    int wan_gateway4 = receiveRealData[45] & 0xff;
                    values.put("wan_gateway",wan_gateway1 + "." + wan_gateway2 + "." + wan_gateway3 + "." + wan_gateway4);

                    int wan_dns1 = receiveRealData[46] & 0xff;
                    int wan_dns2 = receiveRealData[47] & 0xff;
                    int wan_dns3 = receiveRealData[48] & 0xff;
                    int wan_dns4 = receiveRealData[49] & 0xff;
                    values.put("wan_ip",wan_dns1 + "." + wan_dns2 + "." + wan_dns3 + "." + wan_dns4);
                    // Gateway rows are matched on the "mac" column, using the same string form
                    // that was used for the lookup above.
                    mdatabase.updateData("smart_gateway_device", values, "mac", deviceStringMac);
                    result = true;
                } else if (type[0] == 5
                        || type[0] == 6
                        || type[0] == 7
                        || type[0] == 8
                        || type[0] == 9
                        || type[0] == 10) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }

                    // The 49-byte layout: 13–44 SSID, 45 rssi, 46–48 version. Bytes 0–12 are not
                    // read here. Index 48 is the last one read, so an exact length of 49 keeps
                    // every read in range.
                    if (receiveLength != 49) {
                        MainDefine.DEBUG_PRINTLN("->In updateAllInformationToDatabase format error!");
                        return false;
                    }

                    byte[] rs_ssid = new byte[32];
                    System.arraycopy(receiveRealData, 13, rs_ssid, 0, 32);
                    values.put("rssid", DataManager.bytesToString(rs_ssid));
                    // rssi is kept as a signed byte, unmasked.
                    values.put("rssi", receiveRealData[45]);

                    // Version bytes sit at the end of this layout, at 46–48, not at the start as
                    // in the gateway payload. version_code uses the same 100/10/1 weights.
                    int software_version_major = receiveRealData[46] & 0xff;
                    int software_version_minor = receiveRealData[47] & 0xff;
                    int software_version_build = receiveRealData[48] & 0xff;
                    values.put("software_version",software_version_major + "." + software_version_minor + "." + software_version_build);
                    values.put("version_code", software_version_major * 100 + software_version_minor * 10 + software_version_build);

                    mdatabase.updateData("rf_converter_device", values, "mac", deviceStringMac);
                    result = true;
                }
            } else if (type[1] == 2) {
                if (entersIp != null && !entersIp.equals("")) {
                    values.put("ip", entersIp);

                    if (oldOnline != 2 && oldOnline != 3) {
                        values.put("online", (byte) 1);
                    } else {
                        values.put("online", (byte) 3);
                    }
                } else {
                    if (oldOnline != 1 && oldOnline != 3) {
                        values.put("online", (byte) 2);
                    } else {
                        values.put("online", (byte) 3);
                    }
                }

                // Door controllers accept three payload sizes. With 8 bytes, only ip/online is
                // updated. With 49, SSID, rssi and version are added. With 55, rmac is added as
                // well.
                if (receiveLength != 49 && receiveLength != 8 && receiveLength != 55) {
                    MainDefine.DEBUG_PRINTLN("->In updateAllInformationToDatabase format error!");
                    return false;
                }

                // Covers both 49 and 55, since only those two pass the check above with a length
                // of at least 49. The 8-byte form never reaches index 13.
                if (receiveLength >= 49) {
                    byte[] rs_ssid = new byte[32];
                    System.arraycopy(receiveRealData, 13, rs_ssid, 0, 32);
                    values.put("rssid", DataManager.bytesToString(rs_ssid));
                    values.put("rssi", receiveRealData[45]);

                    int software_version_major = receiveRealData[46] & 0xff;
                    int software_version_minor = receiveRealData[47] & 0xff;
                    int software_version_build = receiveRealData[48] & 0xff;
                    values.put("software_version",software_version_major + "." + software_version_minor + "." + software_version_build);
                    values.put("version_code", software_version_major * 100 + software_version_minor * 10 + software_version_build);
                }

                // The extra six bytes, 49–54, hold a second MAC. It is formatted with the same
                // getStringMac as the row key.
                if (receiveLength == 55) {
                    byte[] upper_mac = new byte[6];
                    System.arraycopy(receiveRealData, 49, upper_mac, 0, 6);
                    values.put("rmac", getStringMac(upper_mac));
                }
                mdatabase.updateData("door_control_device", values, "mac", deviceStringMac);
                result = true;
            } else if (type[1] == 3) {
                if (entersIp != null && !entersIp.equals("")) {
                    values.put("ip", entersIp);

                    if (oldOnline != 2 && oldOnline != 3) {
                        values.put("online", (byte) 1);
                    } else {
                        values.put("online", (byte) 3);
                    }
                } else {
                    if (oldOnline != 1 && oldOnline != 3) {
                        values.put("online", (byte) 2);
                    } else {
                        values.put("online", (byte) 3);
                    }
                }

                // Window controllers accept only 49 or 55 bytes, so the SSID, rssi and version
                // reads below always have data up to index 48. The 55-byte form adds rmac from
                // bytes 49–54.
                if (receiveLength != 49 && receiveLength != 55) {
                    MainDefine.DEBUG_PRINTLN("->In updateAllInformationToDatabase format error!");
                    return false;
                }

                byte[] rs_ssid = new byte[32];
                System.arraycopy(receiveRealData, 13, rs_ssid, 0, 32);
                values.put("rssid", DataManager.bytesToString(rs_ssid));
                values.put("rssi", receiveRealData[45]);

                int software_version_major = receiveRealData[46] & 0xff;
                int software_version_minor = receiveRealData[47] & 0xff;
                int software_version_build = receiveRealData[48] & 0xff;
                values.put("software_version",software_version_major + "." + software_version_minor + "." + software_version_build);
                values.put("version_code", software_version_major * 100 + software_version_minor * 10 + software_version_build);

                if (receiveLength == 55) {
                    byte[] upper_mac = new byte[6];
                    System.arraycopy(receiveRealData, 49, upper_mac, 0, 6);
                    values.put("rmac", getStringMac(upper_mac));
                }

                mdatabase.updateData("window_control_device", values, "mac", deviceStringMac);
                result = true;
            } else if (type[1] == 4) {
                if (entersIp != null && !entersIp.equals("")) {
                    values.put("ip", entersIp);

                    if (oldOnline != 2 && oldOnline != 3) {
                        values.put("online", (byte) 1);
                    } else {
                        values.put("online", (byte) 3);
                    }
                } else {
                    if (oldOnline != 1 && oldOnline != 3) {
                        values.put("online", (byte) 2);
                    } else {
                        values.put("online", (byte) 3);
                    }
                }

                // Same layout and accepted lengths as the window branch; only the target table
                // differs.
                if (receiveLength != 49 && receiveLength != 55) {
                    MainDefine.DEBUG_PRINTLN("->In updateAllInformationToDatabase format error!");
                    return false;
                }

                byte[] rs_ssid = new byte[32];
                System.arraycopy(receiveRealData, 13, rs_ssid, 0, 32);
                values.put("rssid", DataManager.bytesToString(rs_ssid));
                values.put("rssi", receiveRealData[45]);

                int software_version_major = receiveRealData[46] & 0xff;
                int software_version_minor = receiveRealData[47] & 0xff;
                int software_version_build = receiveRealData[48] & 0xff;
                values.put("software_version",software_version_major + "." + software_version_minor + "." + software_version_build);
                values.put("version_code", software_version_major * 100 + software_version_minor * 10 + software_version_build);

                if (receiveLength == 55) {
                    byte[] upper_mac = new byte[6];
                    System.arraycopy(receiveRealData, 49, upper_mac, 0, 6);
                    values.put("rmac", getStringMac(upper_mac));
                }

                mdatabase.updateData("curtain_control_device", values, "mac", deviceStringMac);
                result = true;
            } else if (type[1] == 5) {
                if (entersIp != null && !entersIp.equals("")) {
                    values.put("ip", entersIp);

                    if (oldOnline != 2 && oldOnline != 3) {
                        values.put("online", (byte) 1);
                    } else {
                        values.put("online", (byte) 3);
                    }
                } else {
                    if (oldOnline != 1 && oldOnline != 3) {
                        values.put("online", (byte) 2);
                    } else {
                        values.put("online", (byte) 3);
                    }
                }

                // Same layout and accepted lengths as the window branch; only the target table
                // differs.
                if (receiveLength != 49 && receiveLength != 55) {
                    MainDefine.DEBUG_PRINTLN("->In updateAllInformationToDatabase format error!");
                    return false;
                }

                byte[] rs_ssid = new byte[32];
                System.arraycopy(receiveRealData, 13, rs_ssid, 0, 32);
                values.put("rssid", DataManager.bytesToString(rs_ssid));
                values.put("rssi", receiveRealData[45]);

                int software_version_major = receiveRealData[46] & 0xff;
                int software_version_minor = receiveRealData[47] & 0xff;
                int software_version_build = receiveRealData[48] & 0xff;
                values.put("software_version",software_version_major + "." + software_version_minor + "." + software_version_build);
                values.put("version_code", software_version_major * 100 + software_version_minor * 10 + software_version_build);

                if (receiveLength == 55) {
                    byte[] upper_mac = new byte[6];
                    System.arraycopy(receiveRealData, 49, upper_mac, 0, 6);
                    values.put("rmac", getStringMac(upper_mac));
                }

                mdatabase.updateData("light_control_device", values, "mac", deviceStringMac);
                result = true;
            } else if (type[1] == 6) {
                if (entersIp != null && !entersIp.equals("")) {
                    values.put("ip", entersIp);

                    if (oldOnline != 2 && oldOnline != 3) {
                        values.put("online", (byte) 1);
                    } else {
                        values.put("online", (byte) 3);
                    }
                } else {
                    if (oldOnline != 1 && oldOnline != 3) {
                        values.put("online", (byte) 2);
                    } else {
                        values.put("online", (byte) 3);
                    }
                }

                // Same layout and accepted lengths as the window branch; only the target table
                // differs.
                if (receiveLength != 49 && receiveLength != 55) {
                    MainDefine.DEBUG_PRINTLN("->In updateAllInformationToDatabase format error!");
                    return false;
                }

                byte[] rs_ssid = new byte[32];
                System.arraycopy(receiveRealData, 13, rs_ssid, 0, 32);
                values.put("rssid", DataManager.bytesToString(rs_ssid));
                values.put("rssi", receiveRealData[45]);

                int software_version_major = receiveRealData[46] & 0xff;
                int software_version_minor = receiveRealData[47] & 0xff;
                int software_version_build = receiveRealData[48] & 0xff;
                values.put("software_version",software_version_major + "." + software_version_minor + "." + software_version_build);
                values.put("version_code", software_version_major * 100 + software_version_minor * 10 + software_version_build);

                if (receiveLength == 55) {
                    byte[] upper_mac = new byte[6];
                    System.arraycopy(receiveRealData, 49, upper_mac, 0, 6);
                    values.put("rmac", getStringMac(upper_mac));
                }

                mdatabase.updateData("plug_control_device", values, "mac", deviceStringMac);
                result = true;
            } else if (type[1] == 7) {
                if (entersIp != null && !entersIp.equals("")) {
                    values.put("ip", entersIp);

                    if (oldOnline != 2 && oldOnline != 3) {
                        values.put("online", (byte) 1);
                    } else {
                        values.put("online", (byte) 3);
                    }
                } else {
                    if (oldOnline != 1 && oldOnline != 3) {
                        values.put("online", (byte) 2);
                    } else {
                        values.put("online", (byte) 3);
                    }
                }

                // Same layout and accepted lengths as the window branch; only the target table
                // differs.
                if (receiveLength != 49 && receiveLength != 55) {
                    MainDefine.DEBUG_PRINTLN("->In updateAllInformationToDatabase format error!");
                    return false;
                }

                byte[] rs_ssid = new byte[32];
                System.arraycopy(receiveRealData, 13, rs_ssid, 0, 32);
                values.put("rssid", DataManager.bytesToString(rs_ssid));
                values.put("rssi", receiveRealData[45]);

                int software_version_major = receiveRealData[46] & 0xff;
                int software_version_minor = receiveRealData[47] & 0xff;
                int software_version_build = receiveRealData[48] & 0xff;
                values.put("software_version",software_version_major + "." + software_version_minor + "." + software_version_build);
                values.put("version_code", software_version_major * 100 + software_version_minor * 10 + software_version_build);

                if (receiveLength == 55) {
                    byte[] upper_mac = new byte[6];
                    System.arraycopy(receiveRealData, 49, upper_mac, 0, 6);
                    values.put("rmac", getStringMac(upper_mac));
                }

                mdatabase.updateData("switch_control_device", values, "mac", deviceStringMac);
                result = true;
            } else if (type[1] == 33) {
                if (type[0] == 1) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }
                } else if (type[0] == 2) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }
                } else if (type[0] == 3) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }
                } else if (type[0] == 4) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }
                } else if (type[0] == 5) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }
                }
            }
        } else {
            // An unknown MAC reaches the close below with result still false.
            MainDefine.DEBUG_PRINTLN("->In ReceiveDataManager updateAllInformationToDatabase not find device mac=" + deviceStringMac);
        }

        // Only paths that reach the end of the method close the database here.
        mdatabase.close();
        return result;
    }

    /**
     * Applies a status reply, which is a single status byte plus ip/online. Handles family 1
     * subtypes 5–10, family 5 subtype 1, and family 33 subtypes 1–5. result starts true and turns
     * false for a bad package, an unknown MAC, an unhandled type or a bad length. It does not
     * reflect whether updateData changed any row.
     */
    public boolean updateStatusToDatabase(String entersIp, UDPPackageParse parse) {

        // Checked before the database is opened, as in updateAllInformationToDatabase.
        if (parse.isBadPackage()) {
            MainDefine.DEBUG_PRINTLN("->In updateStatusToDatabase Receive Bad UDP Package!");
            return false;
        }

        byte[] type = parse.getDeviceType();
        byte[] deviceMac = parse.getSourceMac();
        int receiveLength = parse.getDataLength();
        byte[] receiveRealData = parse.getPackageData();
        String deviceStringMac = getStringMac(deviceMac);

        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(deviceStringMac);
        boolean result = true;

        // As in the full update, the stored online value is merged with this reply, never replaced
        // outright.
        if (cursor != null && cursor.moveToFirst()) {
            int oldOnline = cursor.getInt(cursor.getColumnIndex("online"));

            ContentValues values = new ContentValues();
            if (type[1] == 1) {
                if (type[0] == 5
                        || type[0] == 6
                        || type[0] == 7
                        || type[0] == 8
                        || type[0] == 9
                        || type[0] == 10) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        // Same online merge as the full update: 1 with an IP, 2 without one, 3
                        // once both paths have been seen.
                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }

                    // RF converter status must be exactly one byte. Longer or empty payloads are
                    // rejected before anything is written.
                    if (receiveLength != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateStatusToDatabase format error!");
                        return false;
                    }

                    // The status byte is stored raw and signed. Its meaning is left to the device
                    // table's readers.
                    values.put("status", receiveRealData[0]);
                    mdatabase.updateData("rf_converter_device", values, "mac", deviceStringMac);
                } else {
                    // Other family 1 subtypes, the gateway among them, have no status handling
                    // here. Nothing is written and the result is false.
                    result = false;
                }
            } else if (type[1] == 5) {
                if (type[0] == 1) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }

                    // Light controllers accept any length of at least 1. Only the first byte is
                    // stored and any extra bytes are ignored, unlike the exact-length checks of
                    // the other branches.
                    if (receiveLength < 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateStatusToDatabase format error!");
                        return false;
                    }

                    values.put("status", receiveRealData[0]);
                    mdatabase.updateData("light_control_device", values, "mac", deviceStringMac);
                } else {
                    // Only subtype 1 of family 5 carries status. Others write nothing.
                    result = false;
                }
            } else if (type[1] == 33) {
                // Family 33 subtypes 1–5 each map to their own table. All of them take an exactly
                // one-byte status.
                if (type[0] == 1) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }

                    // Exactly one byte is required. Otherwise the method returns before the
                    // update, so ip/online are not written either.
                    if (receiveLength != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateStatusToDatabase format error!");
                        return false;
                    }

                    values.put("status", receiveRealData[0]);
                    mdatabase.updateData("motion_sensor_device", values, "mac", deviceStringMac);
                } else if (type[0] == 2) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }

                    if (receiveLength != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateStatusToDatabase format error!");
                        return false;
                    }

                    values.put("status", receiveRealData[0]);
                    mdatabase.updateData("door_sensor_device", values, "mac", deviceStringMac);
                } else if (type[0] == 3) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }

                    if (receiveLength != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateStatusToDatabase format error!");
                        return false;
                    }

                    values.put("status", receiveRealData[0]);
                    mdatabase.updateData("smoke_sensor_device", values, "mac", deviceStringMac);
                } else if (type[0] == 4) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }

                    if (receiveLength != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateStatusToDatabase format error!");
                        return false;
                    }

                    values.put("status", receiveRealData[0]);
                    mdatabase.updateData("combustible_gas_sensor_device", values, "mac", deviceStringMac);
                } else if (type[0] == 5) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }

                    if (receiveLength != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateStatusToDatabase format error!");
                        return false;
                    }

                    values.put("status", receiveRealData[0]);
                    mdatabase.updateData("water_sensor_device", values, "mac", deviceStringMac);
                } else {
                    // Family 33 subtypes outside 1–5 write nothing and report false.
                    result = false;
                }
            } else {
                // Families other than 1, 5 and 33 have no status handling.
                result = false;
            }
        } else {
            // A MAC with no stored row is not logged here, unlike the full update. The caller only
            // sees false.
            result = false;
        }

        // Reached on every path that got past the bad-package check without a length error.
        mdatabase.close();

        return result;
    }
}
