package com.cydeno.thomas.Model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.UDP.UDPPackageParse;

/**
 * Writes state reported by devices in UDP packets into per-type device tables. Each method finds
 * the device row by the MAC in the packet and merges the packet's reachability into the stored
 * "online" value. It then updates the row whose "mac" matches. It returns true only when an update
 * was issued for a handled device type. A bad package, an unknown MAC, a wrong data length or an
 * unhandled type gives false.
 */
public class ReceiveDataManager {
	private Database mdatabase;

	/**
	 * deviceType[1] selects the target table. Under type 1, deviceType[0] picks the gateway table
	 * (1) or the RF converter table (5 to 10), and any other subtype writes nothing. Types 2 to 7
	 * each have their own table.
	 */
	public boolean updateFirmwareVersionToDatabase(String strhostaddr,UDPPackageParse parse){
        if (parse.isBadPackage()){
		    MainDefine.DEBUG_PRINTLN("->In updateFirmwareVersionToDatabase Receive Bad UDP Package!");
		    return false;
        }

		byte[] deviceType = parse.getDeviceType();
		byte[] sourceMac = parse.getSourceMac();
		int dataLen = parse.getDataLength();
		byte[] data = parse.getPackageData();
		boolean updateSuccess = false;

        String mac = getStringMac(sourceMac);

		// firmware version is three bytes: major, minor, patch
		if (dataLen != 3){
		    MainDefine.DEBUG_PRINTLN("->In updateFirmwareVersionToDatabase format error!");
		    return false;
        }

        // The database is opened only after the length check, so a malformed version report
        // returns without touching it.
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(mac);
        // No row for this MAC in the union of device tables means the device is unknown. Nothing
        // is written, the database is closed again, and false is returned.
        if (cursor == null || cursor.moveToFirst() == false){
            mdatabase.close();
            return false;
        }

        // The stored "online" value works as two flags. 1 marks a packet that arrived with a
        // sender address, 2 one without, and 3 means both have been seen. The branches below keep
        // the other flag and add the current one. For example, stored 2 plus an addressed packet
        // gives 3, and stored 0 gives 1. A stored value outside 0..3 is replaced by 1 or 2.
        final int onlineType = cursor.getInt(cursor.getColumnIndex("online"));
        ContentValues values = new ContentValues();

        if (deviceType[1] == 1){

		    if (deviceType[0] == 1){

                // An empty address counts the same as null. No ip is written, so the row keeps its
                // previous ip.
                if (strhostaddr != null && !strhostaddr.equals("")){
                    values.put("ip",strhostaddr);
                    if (onlineType == 2 || onlineType == 3){
                        values.put("online",(byte) 3);
                    }else{
                        values.put("online",(byte) 1);
                    }

                }else{
                    if (onlineType == 1 || onlineType == 3){
                        values.put("online",(byte) 3);
                    }else{
                        values.put("online",(byte) 2);
                    }
                }
                // Masking with 0xff reads each byte as unsigned 0..255. Without it a byte such as
                // 0xC8 would give -56 instead of 200.
                int firstVersionNumber = (((int)data[0])&0xff);
                int secondVersionNumber = (((int)data[1])&0xff);
                int thirdVersionNumber = (((int)data[2])&0xff);

                // Example: data bytes 1, 2, 3 give "1.2.3".
                String strSoftwareVersion = firstVersionNumber+"."+secondVersionNumber+"."+thirdVersionNumber;
                values.put("software_version",strSoftwareVersion);
                // Example: 1.2.3 gives version code 123. Codes stay distinct and ordered like the
                // versions only while minor and patch stay within 0..9. For instance, 1.0.10 and
                // 1.1.0 both give 110.
                int versionCode = (firstVersionNumber*100+secondVersionNumber*10+thirdVersionNumber);
                values.put("version_code",versionCode);
                mdatabase.updateData("smart_gateway_device",values,"mac",mac);
                updateSuccess = true;

            }else if (deviceType[0] == 5 ||
			        	deviceType[0] == 6 ||
			        	deviceType[0] == 7 ||
			        	deviceType[0] == 8 ||
			        	deviceType[0] == 9 || 
			        	deviceType[0] == 10){

                if (strhostaddr != null && !strhostaddr.equals("")){
                    values.put("ip",strhostaddr);
                    if (onlineType == 2 || onlineType == 3){
                        values.put("online",(byte) 3);
                    }else{
                        values.put("online",(byte) 1);
                    }
                }else{
                    if (onlineType == 1 || onlineType == 3){
                        values.put("online",(byte) 3);
                    }else{
                        values.put("online",(byte) 2);
                    }
                }

                int firstVersionNumber = (((int)data[0])&0xff);
                int secondVersionNumber = (((int)data[1])&0xff);
                int thirdVersionNumber = (((int)data[2])&0xff);
                String strSoftwareVersion = firstVersionNumber+"."+secondVersionNumber+"."+thirdVersionNumber;
                values.put("software_version",strSoftwareVersion);
                int versionCode = (firstVersionNumber*100+secondVersionNumber*10+thirdVersionNumber);
                values.put("version_code",versionCode);
                mdatabase.updateData("rf_converter_device",values,"mac",mac);

                updateSuccess = true;

            }else{
            	// Other subtypes under type 1 store nothing. The database is still closed at the
            	// end of the method.
            	updateSuccess = false;
            }

        }else if (deviceType[1] == 2){

            // Types 2 to 7 repeat the online merge and version encoding used for type 1. Only the
            // target table differs.
            if (strhostaddr != null && !strhostaddr.equals("")){
                values.put("ip",strhostaddr);
                if (onlineType == 2 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 1);
                }
            }else{
                if (onlineType == 1 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 2);
                }
            }

            int firstVersionNumber = ((int)data[0])&0xff;
            int secondVersionNumber = ((int)data[1])&0xff;
            int thirdVersionNumber = ((int)data[2])&0xff;
            String strSoftwareVersion = firstVersionNumber+"."+secondVersionNumber+"."+thirdVersionNumber;
            values.put("software_version",strSoftwareVersion);
            int versionCode = (firstVersionNumber*100+secondVersionNumber*10+thirdVersionNumber);
            values.put("version_code",versionCode);
            mdatabase.updateData("door_control_device",values,"mac",mac);

            updateSuccess = true;

        }else if (deviceType[1] == 3){

            if (strhostaddr != null && !strhostaddr.equals("")){
                values.put("ip",strhostaddr);
                if (onlineType == 2 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 1);
                }
            }else{
                if (onlineType == 1 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 2);
                }
            }
            int firstVersionNumber = ((int)data[0])&0xff;
            int secondVersionNumber = ((int)data[1])&0xff;
            int thirdVersionNumber = ((int)data[2])&0xff;
            String strSoftwareVersion = firstVersionNumber+"."+secondVersionNumber+"."+thirdVersionNumber;
            values.put("software_version",strSoftwareVersion);
            int versionCode = (firstVersionNumber*100+secondVersionNumber*10+thirdVersionNumber);
            values.put("version_code",versionCode);
            mdatabase.updateData("window_control_device",values,"mac",mac);

            updateSuccess = true;

        }else if (deviceType[1] == 4){

            if (strhostaddr != null && !strhostaddr.equals("")){
                values.put("ip",strhostaddr);
                if (onlineType == 2 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 1);
                }
            }else{
                if (onlineType == 1 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 2);
                }
            }
            int firstVersionNumber = ((int)data[0])&0xff;
            int secondVersionNumber = ((int)data[1])&0xff;
            int thirdVersionNumber =((int)data[2])&0xff;
            String strSoftwareVersion = firstVersionNumber+"."+secondVersionNumber+"."+thirdVersionNumber;
            values.put("software_version",strSoftwareVersion);
            int versionCode = (firstVersionNumber*100+secondVersionNumber*10+thirdVersionNumber);
            values.put("version_code",versionCode);
            mdatabase.updateData("curtain_control_device",values,"mac",mac);

            updateSuccess = true;

        }else if (deviceType[1] == 5){

            if (strhostaddr != null && !strhostaddr.equals("")){
                values.put("ip",strhostaddr);
                if (onlineType == 2 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 1);
                }
            }else{
                if (onlineType == 1 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 2);
                }
            }
            int firstVersionNumber = (((int)data[0])&0xff)&0xff;
            int secondVersionNumber = (((int)data[1])&0xff)&0xff;
            int thirdVersionNumber =((int)data[2])&0xff;
            String strSoftwareVersion = firstVersionNumber+"."+secondVersionNumber+"."+thirdVersionNumber;
            values.put("software_version",strSoftwareVersion);
            int versionCode = (firstVersionNumber*100+secondVersionNumber*10+thirdVersionNumber);
            values.put("version_code",versionCode);
            mdatabase.updateData("light_control_device",values,"mac",mac);

            updateSuccess = true;

        }else if (deviceType[1] == 6){

            if (strhostaddr != null && !strhostaddr.equals("")){
                values.put("ip",strhostaddr);
                if (onlineType == 2 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 1);
                }
            }else{
                if (onlineType == 1 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 2);
                }
            }
            int firstVersionNumber = (((int)data[0])&0xff);
            int secondVersionNumber = (((int)data[1])&0xff);
            int thirdVersionNumber = (((int)data[2])&0xff);
            String strSoftwareVersion = firstVersionNumber+"."+secondVersionNumber+"."+thirdVersionNumber;
            values.put("software_version",strSoftwareVersion);
            int versionCode = (firstVersionNumber*100+secondVersionNumber*10+thirdVersionNumber);
            values.put("version_code",versionCode);
            mdatabase.updateData("plug_control_device",values,"mac",mac);

            updateSuccess = true;

        }else if (deviceType[1] == 7){

            if (strhostaddr != null && !strhostaddr.equals("")){
                values.put("ip",strhostaddr);
                if (onlineType == 2 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 1);
                }
            }else{
                if (onlineType == 1 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 2);
                }
            }
            int firstVersionNumber = ((int)data[0])&0xff;
            int secondVersionNumber = ((int)data[1])&0xff;
            int thirdVersionNumber = ((int)data[2])&0xff;
            String strSoftwareVersion = firstVersionNumber+"."+secondVersionNumber+"."+thirdVersionNumber;
            values.put("software_version",strSoftwareVersion);
            int versionCode = (firstVersionNumber*100+secondVersionNumber*10+thirdVersionNumber);
            values.put("version_code",versionCode);
            mdatabase.updateData("switch_control_device",values,"mac",mac);

            updateSuccess = true;

        }else{
        	updateSuccess = false;
        }

        // In this method every path that got past the lookup ends here, including unhandled types,
        // so the database opened above is closed.
        mdatabase.close();
        return updateSuccess;
	}

	/**
	 * Colour reports are handled only for type 5 and written to light_control_device. All other
	 * types leave the row unchanged and return false.
	 */
	public boolean updateRGBColorToDatabase(String strhostaddr,UDPPackageParse parse){

		if (parse.isBadPackage()){
            MainDefine.DEBUG_PRINTLN("->In updateRGBColorToDatabase Receive Bad UDP Package!");
		    return false;
        }
		
		byte[] deviceType = parse.getDeviceType();
		byte[] sourceMac = parse.getSourceMac();
		int dataLen = parse.getDataLength();
		byte[] data = parse.getPackageData();
		boolean updateSuccess = false;

		String mac = getStringMac(sourceMac);

        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(mac);
        if (cursor == null || cursor.moveToFirst() == false){
            mdatabase.close();
            return false;
        }

        final int onlineType = cursor.getInt(cursor.getColumnIndex("online"));
        ContentValues values = new ContentValues();

        if (deviceType[1] == 1){

        }else if(deviceType[1] == 2){

        }else if(deviceType[1] == 3){

        }else if(deviceType[1] == 4){

        }else if(deviceType[1] == 5){

            if (strhostaddr != null && !strhostaddr.equals("")){
                values.put("ip",strhostaddr);
                if (onlineType == 2 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 1);
                }
            }else{
                if (onlineType == 1 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 2);
                }
            }
            // The length is checked after the online merge has been put into values but before
            // anything is written. A packet without exactly three data bytes therefore stores
            // nothing, not even the online state.
            if (dataLen != 3){
            	MainDefine.DEBUG_PRINTLN("->In updateRGBColorToDatabase format error!");
                return false;
            }
            // ContentValues keeps each channel as a signed Byte. A channel value of 200 (0xC8) is
            // stored as -56, so readers mask with 0xff to get 0..255.
            values.put("rgb_r",data[0]);
            values.put("rgb_g",data[1]);
            values.put("rgb_b",data[2]);

            mdatabase.updateData("light_control_device",values,"mac",mac);
            updateSuccess = true;

        }else if(deviceType[1] == 6){

        }else if(deviceType[1] == 7){

        }else{

        }
         mdatabase.close();
        return updateSuccess;
	}

	/**
	 * Brightness reports are handled only for type 5, with exactly one data byte, written to
	 * light_control_device. Other types return false.
	 */
	public boolean updateBrightnessToDatabase(String strhostaddr,UDPPackageParse parse){

        if (parse.isBadPackage()){
            MainDefine.DEBUG_PRINTLN("->In updateBrightnessToDatabase Receive Bad UDP Package!");
            return false;
        }
		
		byte[] deviceType = parse.getDeviceType();
		byte[] sourceMac = parse.getSourceMac();
		int dataLen = parse.getDataLength();
		byte[] data = parse.getPackageData();
		boolean updateSuccess = false;

		String mac = getStringMac(sourceMac);

        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(mac);
        if (cursor == null || cursor.moveToFirst() == false){
            mdatabase.close();
            return false;
        }

        final int onlineType = cursor.getInt(cursor.getColumnIndex("online"));
        ContentValues values = new ContentValues();

        if (deviceType[1] == 1){

        }else if(deviceType[1] == 2){

        }else if (deviceType[1] == 3){

        }else if (deviceType[1] == 4){

        }else if (deviceType[1] == 5){
        	
            if (strhostaddr != null && !strhostaddr.equals("")){
                values.put("ip",strhostaddr);
                if (onlineType == 2 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 1);
                }
            }else{
                if (onlineType == 1 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 2);
                }
            }
            // The check comes before any write, so a wrong length leaves the row unchanged, online
            // state included.
            if (dataLen != 1){
            	MainDefine.DEBUG_PRINTLN("->In updateBrightnessToDatabase format error!");
                return false;
            }
            // Stored as a signed Byte, so values above 127 come back negative.
            values.put("brightness",data[0]);
            mdatabase.updateData("light_control_device",values,"mac",mac);
            updateSuccess = true;

        }else if (deviceType[1] == 6){

        }else if (deviceType[1] == 7){

        }else {

        }

        mdatabase.close();
        return updateSuccess;
	}

	/**
	 * Colour temperature reports are handled only for type 5, with exactly one data byte, written
	 * to light_control_device. Other types return false.
	 */
	public boolean updateColorTemperatureToDatabase(String strhostaddr,UDPPackageParse parse){

        if (parse.isBadPackage()){
            MainDefine.DEBUG_PRINTLN("->In updateColorTemperatureToDatabase Receive Bad UDP Package!");
            return false;
        }
		
		byte[] deviceType = parse.getDeviceType();
		byte[] sourceMac = parse.getSourceMac();
		int dataLen = parse.getDataLength();
		byte[] data = parse.getPackageData();
		boolean updateSuccess = false;

		String mac = getStringMac(sourceMac);

        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(mac);
        if (cursor == null || cursor.moveToFirst() == false){
            mdatabase.close();
            return false;
        }

        final int onlineType = cursor.getInt(cursor.getColumnIndex("online"));
        ContentValues values = new ContentValues();

        if (deviceType[1] == 1){

        }else if(deviceType[1] == 2){

        }else if (deviceType[1] == 3){

        }else if (deviceType[1] == 4){

        }else if (deviceType[1] == 5){
        	
            if (strhostaddr != null && !strhostaddr.equals("")){
                values.put("ip",strhostaddr);
                if (onlineType == 2 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 1);
                }
            }else{
                if (onlineType == 1 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 2);
                }
            }
            // The check comes before any write, so a wrong length leaves the row unchanged, online
            // state included.
            if (dataLen != 1){
            	MainDefine.DEBUG_PRINTLN("->In updateColorTemperatureToDatabase format error!");
                return false;
            }
            // Stored as a signed Byte, so values above 127 come back negative.
            values.put("color_temperature",data[0]);
            mdatabase.updateData("light_control_device",values,"mac",mac);
            updateSuccess = true;

        }else if (deviceType[1] == 6){

        }else if (deviceType[1] == 7){

        }else {

        }

        mdatabase.close();
        return updateSuccess;
	}

	/**
	 * Gradual setting reports are handled only for type 5, with exactly one data byte, written to
	 * light_control_device. Other types return false.
	 */
	public boolean updateGradualToDatabase(String strhostaddr,UDPPackageParse parse){

        if (parse.isBadPackage()){
            MainDefine.DEBUG_PRINTLN("->In updateGradualToDatabase Receive Bad UDP Package!");
            return false;
        }
		
		byte[] deviceType = parse.getDeviceType();
		byte[] sourceMac = parse.getSourceMac();
		int dataLen = parse.getDataLength();
		byte[] data = parse.getPackageData();
		boolean updateSuccess = false;

		String mac = getStringMac(sourceMac);

        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(mac);
        if (cursor == null || cursor.moveToFirst() == false){
            mdatabase.close();
            return false;
        }

        final int onlineType = cursor.getInt(cursor.getColumnIndex("online"));
        ContentValues values = new ContentValues();

        if (deviceType[1] == 1){

        }else if(deviceType[1] == 2){

        }else if (deviceType[1] == 3){

        }else if (deviceType[1] == 4){

        }else if (deviceType[1] == 5){
        	
            if (strhostaddr != null && !strhostaddr.equals("")){
                values.put("ip",strhostaddr);
                if (onlineType == 2 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 1);
                }
            }else{
                if (onlineType == 1 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 2);
                }
            }
            // The check comes before any write, so a wrong length leaves the row unchanged, online
            // state included.
            if (dataLen != 1){
            	MainDefine.DEBUG_PRINTLN("->In updateGradualToDatabase format error!");
                return false;
            }
            // Stored as a signed Byte, so values above 127 come back negative.
            values.put("gradual",data[0]);
            mdatabase.updateData("light_control_device",values,"mac",mac);
            updateSuccess = true;

        }else if (deviceType[1] == 6){

        }else if (deviceType[1] == 7){

        }else {

        }

        mdatabase.close();
        return updateSuccess;
	}
	
	/**
	 * Alarm type reports are handled only for main type 33 with subtype 5, written to
	 * water_sensor_device. Types 1 to 7, other main types and other subtypes write nothing and
	 * return false.
	 */
	public boolean updateWaterSensorAlarmTypeToDatabase(String strhostaddr,UDPPackageParse parse){

		if (parse.isBadPackage()){
			MainDefine.DEBUG_PRINTLN("->In updateWaterSensorAlarmTypeToDatabase Receive Bad UDP Package!");
		    return false;
		}
		
		byte[] deviceType = parse.getDeviceType();
		byte[] sourceMac = parse.getSourceMac();
		int dataLen = parse.getDataLength();
		byte[] data = parse.getPackageData();
		boolean updateSuccess = false;
		
		String mac = getStringMac(sourceMac);
		
		mdatabase.open();
		Cursor cursor = mdatabase.queryByMacUnionTable(mac);
		if (cursor == null || cursor.moveToFirst() == false){
			mdatabase.close();
			return false;
		}
		
		final int onlineType = cursor.getInt(cursor.getColumnIndex("online"));
		ContentValues values = new ContentValues();
		
		if (deviceType[1] == 1){
			
		}else if(deviceType[1] == 2){
			
		}else if (deviceType[1] == 3){
			
		}else if (deviceType[1] == 4){
			
		}else if (deviceType[1] == 5){
			
		}else if (deviceType[1] == 6){
			
		}else if (deviceType[1] == 7){
			
		}else {
			
			// Type 33 lies outside the 1 to 7 chain, so it is reached only through the final else.
			if(deviceType[1] == 33){
				
				// 水浸报警器SubType为0x05
				if (deviceType[0] == 5){
					
					if (strhostaddr != null && !strhostaddr.equals("")){
		                values.put("ip",strhostaddr);
		                if (onlineType == 2 || onlineType == 3){
		                    values.put("online",(byte) 3);
		                }else{
		                    values.put("online",(byte) 1);
		                }
		            }else{
		                if (onlineType == 1 || onlineType == 3){
		                    values.put("online",(byte) 3);
		                }else{
		                    values.put("online",(byte) 2);
		                }
		            }
		            // Exactly one data byte is accepted. Any other length stores nothing, not even
		            // the online state.
		            if (dataLen != 0x01){
		            	MainDefine.DEBUG_PRINTLN("->In updateWaterSensorAlarmTypeToDatabase format error!");
		                return false;
		            }
		            // Stored as a signed Byte, so values above 127 come back negative.
		            values.put("alarm_type",data[0]);
		            mdatabase.updateData("water_sensor_device",values,"mac",mac);
		            updateSuccess = true;

				}
				
			}else{
				
			}
			
		}
		
		mdatabase.close();
		return updateSuccess;
	}
	
	/**
	 * Trigger mode reports follow the same routing as alarm type reports: only main type 33 with
	 * subtype 5 is written to water_sensor_device, and everything else returns false.
	 */
	public boolean updateWaterSensorTriggerModeToDatabase(String strhostaddr,UDPPackageParse parse){

		if (parse.isBadPackage()){
			MainDefine.DEBUG_PRINTLN("->In updateWaterSensorTriggerModeToDatabase Receive Bad UDP Package!");
		    return false;
		}
		
		byte[] deviceType = parse.getDeviceType();
		byte[] sourceMac = parse.getSourceMac();
		int dataLen = parse.getDataLength();
		byte[] data = parse.getPackageData();
		boolean updateSuccess = false;
		
		String mac = getStringMac(sourceMac);
		
		mdatabase.open();
		Cursor cursor = mdatabase.queryByMacUnionTable(mac);
		if (cursor == null || cursor.moveToFirst() == false){
			mdatabase.close();
			return false;
		}
		
		final int onlineType = cursor.getInt(cursor.getColumnIndex("online"));
		ContentValues values = new ContentValues();
		
		if (deviceType[1] == 1){
			
		}else if(deviceType[1] == 2){
			
		}else if (deviceType[1] == 3){
			
		}else if (deviceType[1] == 4){
			
		}else if (deviceType[1] == 5){
			
		}else if (deviceType[1] == 6){
			
		}else if (deviceType[1] == 7){
			
		}else {
			
			// Type 33 lies outside the 1 to 7 chain, so it is reached only through the final else.
			if(deviceType[1] == 33){
				
				// 水浸报警器SubType为0x05
				if (deviceType[0] == 5){
					
					if (strhostaddr != null && !strhostaddr.equals("")){
		                values.put("ip",strhostaddr);
		                if (onlineType == 2 || onlineType == 3){
		                    values.put("online",(byte) 3);
		                }else{
		                    values.put("online",(byte) 1);
		                }
		            }else{
		                if (onlineType == 1 || onlineType == 3){
		                    values.put("online",(byte) 3);
		                }else{
		                    values.put("online",(byte) 2);
		                }
		            }
		            // Exactly one data byte is accepted. Any other length stores nothing, not even
		            // the online state.
		            if (dataLen != 0x01){
		            	MainDefine.DEBUG_PRINTLN("->In updateWaterSensorTriggerModeToDatabase format error!");
		                return false;
		            }
		            // Stored as a signed Byte, so values above 127 come back negative.
		            values.put("trigger_mode",data[0]);
		            mdatabase.updateData("water_sensor_device",values,"mac",mac);
		            updateSuccess = true;

				}
				
			}else{
				
			}
			
		}
		
		mdatabase.close();
		return updateSuccess;
	}


	
}
