package com.cydeno.thomas.Model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.UDP.UDPPackageParse;

/**
 * Turns parsed UDP reports into row updates on the device tables, or into RemoteController objects
 * for remote controller reports.
 */
public class ReceiveDataManager {
	
	/**
	 * Opened and closed inside each update call. Each call leaves it closed again once its lookup
	 * is done.
	 */
	private Database mdatabase;
	
	/**
	 * Stores a one-byte motor control or cascading report. It also refreshes the stored ip and
	 * online state. Returns true only when the MAC has a row and the type bytes match a handled
	 * branch.
	 */
	public boolean updateMotorControlStateToDatabase(String destip, UDPPackageParse udpPackageObject)
	{
		boolean result = false;
		boolean isBadPackage;
		byte[] deviceType;
		byte[] sourceMac;
		int dataLength;
		byte[] data;
		Cursor cursor;
		String mac;
		
		/* 1. 检查数据格式是否完整 */
		isBadPackage = udpPackageObject.isBadPackage();
		// This return comes before open(), so there is no close() to pair with it.
		if(isBadPackage == true)
		{
			MainDefine.DEBUG_PRINTLN("->In updateMotorControlStateToDatabase Receive Bad UDP Package!");
			return false;
		}
		else
		{
			deviceType = udpPackageObject.getDeviceType();
			sourceMac = udpPackageObject.getSourceMac();
			// dataLength is checked against 1 before data[0] is read. The payload is not read at
			// any other index.
			dataLength = udpPackageObject.getDataLength();
			data = udpPackageObject.getPackageData();
			
			// This MAC string is the key for the union-table lookup and for the per-table update.
			mac = getStringMac(sourceMac);
		}
		
		/* 2. 检查数据类型 */
		if(dataLength == 1)
		{
			/* 获取数据库授权 */
			mdatabase.open();
			
			/* 从数据库中判断mac地址是否存在，如果存在，获取当前在线状态 */
	    	cursor = mdatabase.queryByMacUnionTable(mac);
	    	// A null cursor or an empty result means the MAC is not known. Nothing is written, the
	    	// method returns false, and the database is still closed.
	    	if(cursor != null)
	    	{
		    	if(cursor.moveToFirst() == true)
		    	{
		    		/* 1.1 获取在线字段 */
		    		int onlineValue;
		    		// Only the first matching row is read. Its online value is merged with the new
		    		// report rather than overwritten.
		    		int index = cursor.getColumnIndex("online");
			    	onlineValue = cursor.getInt(index);
			    	
			    	/* 1.2 设备上报数据包，需要更新数据库中IP地址字段，同时，设置其在线状态 */
		    		ContentValues values = new ContentValues();
		    		
			    	// Both type bytes must match for the door table. Any other combination, apart
			    	// from type 4 below, writes nothing.
			    	if(deviceType[1] == 2 && deviceType[0] == 8)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				// For values 0 to 3, online behaves like two flags: 1 for a report
			    				// with an ip and 2 for one without. A report with an ip adds flag
			    				// 1 and keeps flag 2. For example, stored 2 becomes 3, and stored
			    				// 0 becomes 1.
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				// A report without an ip adds flag 2 and keeps flag 1. For example,
		    				// stored 1 becomes 3, and stored 0 becomes 2. The ip column is left
		    				// untouched.
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新状态字段 */
			    		values.put("motor_control_state", data[0]);
			    		// Updates the row whose mac column equals this MAC, in the table picked by
			    		// the type bytes.
			    		mdatabase.updateData("door_control_device", values, "mac", mac);
				    	
					    // result only records that an update was issued. The outcome of updateData
					    // is not checked.
					    result = true;
			    	}
			    	else if(deviceType[1] == 4)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新级联字段 */
			    		values.put("cascading", data[0]);
			    		mdatabase.updateData("curtain_control_device", values, "mac", mac);
				    	
					    result = true;
			    	}

		    	}
	    	}
	    	
	    	// Reached on every path that called open(), including the unknown-MAC case.
	    	mdatabase.close();
		}
		else
		{
			// Payloads of any other length are logged, and the database is never opened.
			MainDefine.DEBUG_PRINTLN("->In updateMotorControlStateToDatabase format error!");
		}
		
		return result;
	}
	
	/**
	 * Stores a one-byte cascading report for window (type 3) or curtain (type 4) devices. The ip
	 * and online merge is the same as in the motor control update.
	 */
	public boolean updateDeviceCascadingToDatabase(String destip, UDPPackageParse udpPackageObject)
	{
		boolean result = false;
		boolean isBadPackage;
		byte[] deviceType;
		byte[] sourceMac;
		int dataLength;
		byte[] data;
		Cursor cursor;
		String mac;
		
		/* 1. 检查数据格式是否完整 */
		isBadPackage = udpPackageObject.isBadPackage();
		if(isBadPackage == true)
		{
			MainDefine.DEBUG_PRINTLN("->In updateDeviceCascadingToDatabase Receive Bad UDP Package!");
			return false;
		}
		else
		{
			deviceType = udpPackageObject.getDeviceType();
			sourceMac = udpPackageObject.getSourceMac();
			dataLength = udpPackageObject.getDataLength();
			data = udpPackageObject.getPackageData();
			
			mac = getStringMac(sourceMac);
		}
		
		/* 2. 检查数据类型 */
		if(dataLength == 1)
		{
			/* 获取数据库授权 */
			mdatabase.open();
			
			/* 从数据库中判断mac地址是否存在，如果存在，获取当前在线状态 */
	    	cursor = mdatabase.queryByMacUnionTable(mac);
	    	if(cursor != null)
	    	{
		    	if(cursor.moveToFirst() == true)
		    	{
		    		/* 1.1 获取在线字段 */
		    		int onlineValue;
		    		int index = cursor.getColumnIndex("online");
			    	onlineValue = cursor.getInt(index);
			    	
			    	/* 1.2 设备上报数据包，需要更新数据库中IP地址字段，同时，设置其在线状态 */
		    		ContentValues values = new ContentValues();
		    		
			    	// Type 2 reports are accepted but write nothing, so this call returns false
			    	// for them.
			    	if(deviceType[1] == 2)
			    	{
			    		/* 该类型不处理 */
			    	}
			    	else if(deviceType[1] == 3)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新级联字段 */
			    		values.put("cascading", data[0]);
			    		// Only window_control_device is touched here. The same cascading byte goes
			    		// to curtain_control_device for type 4.
			    		mdatabase.updateData("window_control_device", values, "mac", mac);
				    	
					    result = true;
			    	}
			    	else if(deviceType[1] == 4)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新级联字段 */
			    		values.put("cascading", data[0]);
			    		mdatabase.updateData("curtain_control_device", values, "mac", mac);
				    	
					    result = true;
			    	}

		    	}
	    	}
	    	
	    	mdatabase.close();
		}
		else
		{
			MainDefine.DEBUG_PRINTLN("->In updateDeviceCascadingToDatabase format error!");
		}
		
		return result;
	}
	
	/**
	 * Stores a one-byte rf_key report. Only type 2 is applied, to door_control_device. Every other
	 * type returns false.
	 */
	public boolean updateRfKeyMethodToDatabase(String destip, UDPPackageParse udpPackageObject)
	{
		boolean result = false;
		boolean isBadPackage;
		byte[] deviceType;
		byte[] sourceMac;
		int dataLength;
		byte[] data;
		Cursor cursor;
		String mac;
		
		/* 1. 检查数据格式是否完整 */
		isBadPackage = udpPackageObject.isBadPackage();
		if(isBadPackage == true)
		{
			MainDefine.DEBUG_PRINTLN("->In updateRfKeyMethodToDatabase Receive Bad UDP Package!");
			return false;
		}
		else
		{
			deviceType = udpPackageObject.getDeviceType();
			sourceMac = udpPackageObject.getSourceMac();
			dataLength = udpPackageObject.getDataLength();
			data = udpPackageObject.getPackageData();
			
			mac = getStringMac(sourceMac);
		}
		
		/* 2. 检查数据类型 */
		if(dataLength == 1)
		{
			/* 获取数据库授权 */
			mdatabase.open();
			
			/* 从数据库中判断mac地址是否存在，如果存在，获取当前在线状态 */
	    	cursor = mdatabase.queryByMacUnionTable(mac);
	    	if(cursor != null)
	    	{
		    	if(cursor.moveToFirst() == true)
		    	{
		    		/* 获取在线字段 */
		    		int onlineValue;
		    		int index = cursor.getColumnIndex("online");
			    	onlineValue = cursor.getInt(index);
			    	
			    	/* 设备上报数据包，需要更新数据库中IP地址字段，同时，设置其在线状态 */
		    		ContentValues values = new ContentValues();
		    		
			    	// Only deviceType[1] is compared here, unlike the motor control update, which
			    	// also requires deviceType[0] == 8.
			    	if(deviceType[1] == 2)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新RF开关信息 */
			    		values.put("rf_key", data[0]);
			    		mdatabase.updateData("door_control_device", values, "mac", mac);
				    	
					    result = true;
			    	}
			    	else if(deviceType[1] == 3)
			    	{
			    		/* 该类型不处理 */
			    	}

		    	}
	    	}
	    	
	    	mdatabase.close();
		}
		else
		{
			MainDefine.DEBUG_PRINTLN("->In updateRfKeyMethodToDatabase format error!");
		}
		
		return result;
	}
	
	/**
	 * Stores a one-byte security_alarm report for smart_gateway_device. Both type bytes must equal
	 * 1.
	 */
	public boolean updateSecurityAlarmToDatabase(String destip, UDPPackageParse udpPackageObject)
	{
		boolean result = false;
		boolean isBadPackage;
		byte[] deviceType;
		byte[] sourceMac;
		int dataLength;
		byte[] data;
		Cursor cursor;
		String mac;
		
		/* 1. 检查数据格式是否完整 */
		isBadPackage = udpPackageObject.isBadPackage();
		if(isBadPackage == true)
		{
			MainDefine.DEBUG_PRINTLN("->In updateSecurityAlarmToDatabase Receive Bad UDP Package!");
			return false;
		}
		else
		{
			deviceType = udpPackageObject.getDeviceType();
			sourceMac = udpPackageObject.getSourceMac();
			dataLength = udpPackageObject.getDataLength();
			data = udpPackageObject.getPackageData();
			
			mac = getStringMac(sourceMac);
		}
		
		/* 2. 检查数据类型 */
		if(dataLength == 1)
		{
			/* 获取数据库授权 */
			mdatabase.open();
			
			/* 从数据库中判断mac地址是否存在，如果存在，获取当前在线状态 */
	    	cursor = mdatabase.queryByMacUnionTable(mac);
	    	if(cursor != null)
	    	{
		    	if(cursor.moveToFirst() == true)
		    	{
		    		/* 获取在线字段 */
		    		int onlineValue;
		    		int index = cursor.getColumnIndex("online");
			    	onlineValue = cursor.getInt(index);
			    	
			    	/* 设备上报数据包，需要更新数据库中IP地址字段，同时，设置其在线状态 */
		    		ContentValues values = new ContentValues();
		    		
			    	if(deviceType[1] == 1 && deviceType[0] == 1)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新布撤防状态信息 */
			    		values.put("security_alarm", data[0]);
			    		// The stored value is the raw report byte. No mapping is applied.
			    		mdatabase.updateData("smart_gateway_device", values, "mac", mac);
			    		
					    result = true;
			    	}

		    	}
	    	}
	    	
	    	mdatabase.close();
		}
		else
		{
			MainDefine.DEBUG_PRINTLN("->In updateSecurityAlarmToDatabase format error!");
		}
		
		return result;
	}
	
	/**
	 * Stores a one-byte alarm_delay report for smart_gateway_device. It uses the same type check
	 * and online merge as the security alarm update.
	 */
	public boolean updateAlarmDelayToDatabase(String destip, UDPPackageParse udpPackageObject)
	{
		boolean result = false;
		boolean isBadPackage;
		byte[] deviceType;
		byte[] sourceMac;
		int dataLength;
		byte[] data;
		Cursor cursor;
		String mac;
		
		/* 1. 检查数据格式是否完整 */
		isBadPackage = udpPackageObject.isBadPackage();
		if(isBadPackage == true)
		{
			MainDefine.DEBUG_PRINTLN("->In updateAlarmDelayToDatabase Receive Bad UDP Package!");
			return false;
		}
		else
		{
			deviceType = udpPackageObject.getDeviceType();
			sourceMac = udpPackageObject.getSourceMac();
			dataLength = udpPackageObject.getDataLength();
			data = udpPackageObject.getPackageData();
			
			mac = getStringMac(sourceMac);
		}
		
		/* 2. 检查数据类型 */
		if(dataLength == 1)
		{
			/* 获取数据库授权 */
			mdatabase.open();
			
			/* 从数据库中判断mac地址是否存在，如果存在，获取当前在线状态 */
	    	cursor = mdatabase.queryByMacUnionTable(mac);
	    	if(cursor != null)
	    	{
		    	if(cursor.moveToFirst() == true)
		    	{
		    		/* 获取在线字段 */
		    		int onlineValue;
		    		int index = cursor.getColumnIndex("online");
			    	onlineValue = cursor.getInt(index);
			    	
			    	/* 设备上报数据包，需要更新数据库中IP地址字段，同时，设置其在线状态 */
		    		ContentValues values = new ContentValues();
		    		
			    	if(deviceType[1] == 1 && deviceType[0] == 1)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新布防延时信息 */
			    		values.put("alarm_delay", data[0]);
			    		mdatabase.updateData("smart_gateway_device", values, "mac", mac);
				    	
					    result = true;
			    	}

		    	}
	    	}
	    	
	    	mdatabase.close();
		}
		else
		{
			MainDefine.DEBUG_PRINTLN("->In updateAlarmDelayToDatabase format error!");
		}
		
		return result;
	}
	
	/**
	 * Builds a RemoteController from a 10-byte report. Returns null for a bad package, a type
	 * outside deviceType[1] == 1 with deviceType[0] 7 to 10, or any other length.
	 */
	public RemoteController getRemoteControllerData(String destip, UDPPackageParse udpPackageObject)
	{
		RemoteController activityRemoteContriller = null;
		boolean isBadPackage;
		byte[] deviceType;
		byte[] sourceMac;
		int dataLength;
		byte[] data;
		
		/* 1. 检查数据格式是否完整 */
		isBadPackage = udpPackageObject.isBadPackage();
		if(isBadPackage == true)
		{
			MainDefine.DEBUG_PRINTLN("->In getRemoteControllerData Receive Bad UDP Package!");
			return activityRemoteContriller;
		}
		else
		{
			/* 创建遥控器对象 */
			activityRemoteContriller = new RemoteController();
			
			deviceType = udpPackageObject.getDeviceType();
			sourceMac = udpPackageObject.getSourceMac();
			dataLength = udpPackageObject.getDataLength();
			data = udpPackageObject.getPackageData();
			
			getStringMac(sourceMac);
		}
		
		/* 2. 检查数据类型 */
		if(deviceType[1] == 1 && 
				(deviceType[0] == 7 ||
				deviceType[0] == 8 ||
				deviceType[0] == 9 ||
				deviceType[0] == 10))
		{
			// Layout is id (4 bytes, big-endian), brand (1), speed (1), frequency (4, big-endian).
			// Masking with 0xFF stops sign extension. For example, bytes 0x12 0x34 0x56 0x78 give
			// id 0x12345678. Byte 0x80 contributes 0x80 rather than 0xFFFFFF80.
			if(dataLength == 10)
			{
				/* 设置遥控器ID */
				activityRemoteContriller.setRemoteId(((data[0]&0xFF)<<24) | ((data[1]&0xFF)<<16) | ((data[2]&0xFF)<<8) | (data[3]&0xFF));

				/* 设置遥控器品牌 */
				activityRemoteContriller.setRemoteBrand(data[4]&0xFF);
		
				/* 设置遥控器速度 */
				activityRemoteContriller.setRemotespeed((byte)(data[5]));
		
				/* 设置遥控器频点 */
				activityRemoteContriller.setRemoteFrequency(((data[6]&0xFF)<<24) | ((data[7]&0xFF)<<16) | ((data[8]&0xFF)<<8) | (data[9]&0xFF));
			}
			else
			{
				// The object created above is dropped, so callers see null for a wrong length.
				activityRemoteContriller = null;
				MainDefine.DEBUG_PRINTLN("->In getRemoteControllerData format error!");
			}
		}
		else
		{
			// Other device types also yield null, even though the package was well formed.
			activityRemoteContriller = null;
		}
		
		return activityRemoteContriller;
	}
	
	/**
	 * Like getRemoteControllerData but with a trailing key byte. It also accepts a short 7-byte
	 * form from device types outside the remote controller range. Returns null on a bad package or
	 * a length that does not fit the type.
	 */
	public RemoteController getRemoteControllerKeyData(String destip, UDPPackageParse udpPackageObject)
	{
		RemoteController activityRemoteContriller = null;
		boolean isBadPackage;
		byte[] deviceType;
		byte[] sourceMac;
		int dataLength;
		byte[] data;
		
		/* 1. 检查数据格式是否完整 */
		isBadPackage = udpPackageObject.isBadPackage();
		if(isBadPackage == true)
		{
			MainDefine.DEBUG_PRINTLN("->In getRemoteControllerData Receive Bad UDP Package!");
			return activityRemoteContriller;
		}
		else
		{
			/* 创建遥控器对象 */
			activityRemoteContriller = new RemoteController();
			
			deviceType = udpPackageObject.getDeviceType();
			sourceMac = udpPackageObject.getSourceMac();
			dataLength = udpPackageObject.getDataLength();
			data = udpPackageObject.getPackageData();
			
			getStringMac(sourceMac);
		}
		
		/* 2. 检查数据类型 */
		if(deviceType[1] == 1 &&
			(deviceType[0] == 7 ||
			deviceType[0] == 8 ||
			deviceType[0] == 9 ||
			deviceType[0] == 10))
		{
			// Same 10-byte layout as getRemoteControllerData, followed by one key byte at index
			// 10, for 11 bytes in total.
			if(dataLength == 11)
			{
				/* 设置遥控器ID */
				activityRemoteContriller.setRemoteId(((data[0]&0xFF)<<24) | ((data[1]&0xFF)<<16) | ((data[2]&0xFF)<<8) | (data[3]&0xFF));

				/* 设置遥控器品牌 */
				activityRemoteContriller.setRemoteBrand(data[4]&0xFF);
		
				/* 设置遥控器速度 */
				activityRemoteContriller.setRemotespeed((byte)(data[5]));
		
				/* 设置遥控器频点 */
				activityRemoteContriller.setRemoteFrequency(((data[6]&0xFF)<<24) | ((data[7]&0xFF)<<16) | ((data[8]&0xFF)<<8) | (data[9]&0xFF));
		
				/* 设置遥控器按键 */
				RemoteControllerKey key = new RemoteControllerKey(data[10]);
				// The key object is built straight from the raw key byte.
				activityRemoteContriller.setRemoteKey(key);
			}
			else
			{
				activityRemoteContriller = null;
				MainDefine.DEBUG_PRINTLN("->In getRemoteControllerData format error!");
			}
		}
		else
		{
			// Short form: id (4 bytes, big-endian), then one byte each for brand, frequency and
			// key, for 7 bytes in total. Brand and frequency are passed without the 0xFF mask
			// here, so a byte of 0x80 arrives as -128.
			if(dataLength == 7)
			{
				/* 设置遥控器ID */
				activityRemoteContriller.setRemoteId(((data[0]&0xFF)<<24) | ((data[1]&0xFF)<<16) | ((data[2]&0xFF)<<8) | (data[3]&0xFF));
				
				/* 设置遥控器品牌 */
				activityRemoteContriller.setRemoteBrand(data[4]);
				
				/* 设置遥控器频点 */
				activityRemoteContriller.setRemoteFrequency(data[5]);
				
				/* 设置遥控器按键 */
				RemoteControllerKey key = new RemoteControllerKey(data[6]);
				// No speed is set in the short form.
				activityRemoteContriller.setRemoteKey(key);
			}
			else
			{
				activityRemoteContriller = null;
				MainDefine.DEBUG_PRINTLN("->In getRemoteControllerData format error!");
			}
		}
		
		return activityRemoteContriller;
	}
	
	/**
	 * Stores a one-byte Wi-Fi RSSI report and refreshes ip and online. Types 2 to 7 map to door,
	 * window, curtain, light, plug and switch tables. Type 1 and any other type write nothing and
	 * return false.
	 */
	public boolean updateWifiRssiToDatabase(String destip, UDPPackageParse udpPackageObject)
	{
		boolean result = false;
		boolean isBadPackage;
		byte[] deviceType;
		byte[] sourceMac;
		int dataLength;
		byte[] data;
		Cursor cursor;
		String mac;
		
		/* 1. 检查数据格式是否完整 */
		isBadPackage = udpPackageObject.isBadPackage();
		if(isBadPackage == true)
		{
			MainDefine.DEBUG_PRINTLN("->In updateWifiRssiToDatabase Receive Bad UDP Package!");
			return false;
		}
		else
		{
			deviceType = udpPackageObject.getDeviceType();
			sourceMac = udpPackageObject.getSourceMac();
			dataLength = udpPackageObject.getDataLength();
			data = udpPackageObject.getPackageData();
			
			mac = getStringMac(sourceMac);
		}
		
		/* 2. 检查数据类型 */
		if(dataLength == 1)
		{
			/* 获取数据库授权 */
			mdatabase.open();
			
			/* 从数据库中判断mac地址是否存在，如果存在，获取当前在线状态 */
	    	cursor = mdatabase.queryByMacUnionTable(mac);
	    	if(cursor != null)
	    	{
		    	if(cursor.moveToFirst() == true)
		    	{
		    		/* 1.1 获取在线字段 */
		    		int onlineValue;
		    		int index = cursor.getColumnIndex("online");
			    	onlineValue = cursor.getInt(index);
			    	
			    	/* 1.2 设备上报数据包，需要更新数据库中IP地址字段，同时，设置其在线状态 */
		    		ContentValues values = new ContentValues();
		    		
			    	// Type 1 reports have no table here. They return false even when the MAC is
			    	// found.
			    	if(deviceType[1] == 1)
			    	{
			    		/* 该类型不处理 */
			    	}
			    	else if(deviceType[1] == 2)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新RSSI字段 */
			    		values.put("rssi", data[0]);
			    		// The byte is stored as a signed value. For example, 0xC4 is stored as
			    		// -60.
			    		mdatabase.updateData("door_control_device", values, "mac", mac);
			    	
			    		result = true;
			    	}
			    	else if(deviceType[1] == 3)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新RSSI字段 */
			    		values.put("rssi", data[0]);
			    		mdatabase.updateData("window_control_device", values, "mac", mac);
			    	
			    		result = true;
			    	}
			    	else if(deviceType[1] == 4)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新RSSI字段 */
			    		values.put("rssi", data[0]);
			    		mdatabase.updateData("curtain_control_device", values, "mac", mac);
			    	
			    		result = true;
			    	}
			    	else if(deviceType[1] == 5)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新RSSI字段 */
			    		values.put("rssi", data[0]);
			    		mdatabase.updateData("light_control_device", values, "mac", mac);
			    	
			    		result = true;
			    	}
			    	else if(deviceType[1] == 6)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新RSSI字段 */
			    		values.put("rssi", data[0]);
			    		mdatabase.updateData("plug_control_device", values, "mac", mac);
			    	
			    		result = true;
			    	}
			    	else if(deviceType[1] == 7)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新RSSI字段 */
			    		values.put("rssi", data[0]);
			    		mdatabase.updateData("switch_control_device", values, "mac", mac);
			    	
			    		result = true;
			    	}

		    	}
	    	}
	    	
	    	// Closed once for all branches, whether or not a table was updated.
	    	mdatabase.close();
		}
		else
		{
			MainDefine.DEBUG_PRINTLN("->In updateWifiRssiToDatabase format error!");
		}
		
		return result;
	}
}
