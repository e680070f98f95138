/*
 * Keeps the app's local state in one SQLite file: a nested SQLiteOpenHelper creates 26 tables,
 * among them one per kind of device, and the outer class wraps the open handle with upsert,
 * update, delete, query and count helpers. A caller builds it with a Context, calls open() to get
 * the writable handle kept in mSQLiteDatabase, which all data methods share, and calls close() at
 * the end. Each insert method first asks queryKeyColumn whether a row with its key exists, then
 * either updates that row or inserts a new one; the schema declares no UNIQUE constraint, so keys
 * stay unique only through this check-then-write path. WHERE clauses are built from column names
 * joined with "and" or "or", with values bound as strings or, in the int and byte overloads,
 * inlined as quoted literals. The union queries merge the per-kind device tables into one cursor
 * over their shared columns; returned cursors belong to the caller, while the existence and count
 * helpers close what they open.
 */
package com.cydeno.thomas.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * State is per instance: the context from the constructor, plus the helper and handle made by
 * open(). The table definitions, file name and version are static and are read by DatabaseHelper
 * when it creates or upgrades the file.
 */
public class Database
{
	/**
	 * Name of the INTEGER PRIMARY KEY column in every table. In SQLite such a column is an alias
	 * for the rowid, so the value insert() returns is this column's value for the new row.
	 */
	public static final String KEY_ID = "_id";
	
    /**
     * The same name goes to the helper and to Context.deleteDatabase, so delete() removes exactly
     * the file that open() creates.
     */
    private static final String DATABASE_NAME = "YETDB.db";
    private static final String TABLE_NUM = "num";
    /**
     * SQLiteOpenHelper stores this number in the file. Opening a file with a lower stored number
     * runs onUpgrade, which drops every table and its rows, so raising this value wipes local
     * data. A file with a higher stored number reaches the helper's default onDowngrade, which
     * throws.
     */
    private static final int DATABASE_VERSION = 2;
    
    /**
     * Used by open() to build the helper and by delete() to remove the file; if it is null, open()
     * does nothing.
     */
    private Context mContext = null;
    
    /**
     * Set only by open(). Every insert, update, delete, query and count goes through this handle,
     * so those methods throw NullPointerException until open() has run with a non-null context.
     */
    private SQLiteDatabase mSQLiteDatabase = null;
  
    /**
     * A new helper is created on each open(); closing it also closes the handle it returned.
     */
    private DatabaseHelper mDatabaseHelper = null;

    /**
     * Only stores the context; no file is opened or created until open().
     */
    public Database(Context context)
    {
    	mContext = context;
    }
    
    /**
     * getWritableDatabase creates the file and runs onCreate on first use, or runs onUpgrade when
     * the stored version is lower. Failures to open the file come out as an SQLException subtype.
     */
    public void open() throws SQLException
    {
    	// With a null context both fields keep their earlier values, which are null on a fresh
    	// instance, so later data calls fail on the null handle.
    	if (mContext != null)
    	{
	    	mDatabaseHelper = new DatabaseHelper(mContext);
	    	// The helper caches this handle and gives the same object to later callers until it is
	    	// closed.
	    	mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
    	}
    }

    /**
     * The helper only exists after open(), so calling this first throws NullPointerException.
     * mSQLiteDatabase still refers to the now-closed handle afterwards, and data calls on it fail
     * until open() runs again.
     */
    public void close()
    {
    	mDatabaseHelper.close();
    }

    /**
     * Context.deleteDatabase removes the file with its journal files and reports success as a
     * boolean, which is discarded here. The next open() starts from an empty file and runs
     * onCreate again.
     */
    public void delete()
    {
    	mContext.deleteDatabase(DATABASE_NAME);
    }
    
    /* user控制表 */
    private static final String CREATE_USER_TABLE = "CREATE TABLE " + "table_user" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "user_name TEXT NOT NULL, "  + "user_account TEXT NOT NULL, " + "user_password TEXT NOT NULL, " +
            "user_phone TEXT NOT NULL, " + "user_email TEXT NOT NULL, " + "server_domain TEXT NOT NULL, "+ "server_ip TEXT NOT NULL, "+ "login_method INTEGER, " +
            "device_push INTEGER, " + "system_push INTEGER, "  + "max_place_type INTEGER" + 
    		")";
    
    /**
     * Rows are looked up by sub_account in insertSubAccountData; every text column is NOT NULL, so
     * an insert with any null string fails.
     */
    private static final String CREATE_SUB_ACCOUNT_TABLE = "CREATE TABLE " + "subsite_account" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "sub_name TEXT NOT NULL, " + "sub_account TEXT NOT NULL, "  + "sub_password TEXT NOT NULL, " +
            "sub_phone TEXT NOT NULL, " + "sub_email TEXT NOT NULL, " + "devicetoken TEXT NOT NULL, "+ "valid_date TEXT NOT NULL"+
    		")";
    
    /**
     * Rows are keyed by message_index in insertSystemMessage. querySystemMessage sorts on
     * updated_at, which is TEXT, so newest-first order holds only when the stored strings sort as
     * text in time order, for example year first.
     */
    private static final String CREATE_SYSTEM_MESSAGE_TABLE = "CREATE TABLE " + "system_message" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "message_account TEXT NOT NULL, " + "message_index INTEGER, "  + "message_type INTEGER, " +
            "parameter1 TEXT NOT NULL, " + "parameter2 TEXT NOT NULL, " + "parameter3 TEXT NOT NULL, "+ "parameter4 TEXT NOT NULL, " + "parameter5 TEXT NOT NULL, " +
            "message_level INTEGER, " + "message_status INTEGER, "  + "validity_period TEXT NOT NULL, "  + "updated_at TEXT NOT NULL"+
    		")";
    
    /* 设备控制表 */
    private static final String CREATE_DEVICE_TYPE_TABLE = "CREATE TABLE " + "device_type" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "device_name TEXT NOT NULL, " + "device_type INTEGER, "  + "device_number INTEGER"  +
    		")";
    
    /**
     * insertPlaceTypeData keys this table on the integer place_type column, not on place_name.
     */
    private static final String CREATE_PLACE_TYPE_TABLE = "CREATE TABLE " + "place_type" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "place_name TEXT NOT NULL, " + "place_image TEXT NOT NULL, "  + "description TEXT NOT NULL, " + 
    		"place_type INTEGER, " + "device_number INTEGER" +
    		")";
    
    /**
     * Rows are keyed by the pair (mac, type). The seven weekday columns and circulate hold
     * whatever ints the caller passes; nothing here limits their range.
     */
    private static final String CREATE_OPERATION_TIMER_TABLE = "CREATE TABLE " + "operation_timer" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "mac TEXT NOT NULL, " + "type INTEGER, " + "enable INTEGER, "  + 
    		"operation INTEGER, " + "hour INTEGER, " + "minute INTEGER, "+ "monday INTEGER, " +
    		"tuesday INTEGER, " + "wednesday INTEGER, " + "thursday INTEGER, " + "friday INTEGER, " + "saturday INTEGER, " + 
    		"sunday INTEGER, "  + "circulate INTEGER" + 
    		")";
    
    /**
     * Rows are keyed by the pair (mac, r_order) in insertRemoteControllerData.
     */
    private static final String CREATE_REMOTE_CONTROLLER_TABLE = "CREATE TABLE " + "remote_controller" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "mac TEXT NOT NULL, " + "r_order INTEGER, " + "r_name TEXT NOT NULL, "  + 
    		"id INTEGER, " + "brand INTEGER, "  + "frequency INTEGER, "+ "speed INTEGER" + 
    		")";
    
    /**
     * Rows are keyed by (mac, r_order, k_order). They relate to remote_controller only through
     * equal mac and r_order values; no foreign key is declared, so deleting a controller row
     * leaves its key rows in place.
     */
    private static final String CREATE_REMOTE_CONTROLLER_KEY_TABLE = "CREATE TABLE " + "remote_controller_key" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "mac TEXT NOT NULL, " + "r_order INTEGER, " + "k_order INTEGER, "  + 
    		"k_name TEXT NOT NULL, " + "image INTEGER, "  + "type INTEGER, "+ "value INTEGER" +  
    		")";
    
    /**
     * Rows are keyed by (g_mac, l_order). The i_ and p_ columns form two parallel groups of name,
     * mac, type, project and action.
     */
    private static final String CREATE_DEVICE_LINKAGE_TABLE = "CREATE TABLE " + "device_linkage" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "g_mac TEXT NOT NULL, " + "l_order INTEGER, " + "i_name TEXT NOT NULL, "  + 
    		"i_mac TEXT NOT NULL, " + "i_type INTEGER, "  + "i_project INTEGER, "+ "i_action INTEGER, " +
    		"p_name TEXT NOT NULL, " + "p_mac TEXT NOT NULL, "  + "p_type INTEGER, "+ "p_project INTEGER, " +
    		"p_action INTEGER"  + 
    		")";
    
    /**
     * Here place is INTEGER, while the per-kind device tables declare place as TEXT, so the same
     * int is stored as a number here and as text there.
     */
    private static final String CREATE_DEVICE_TABLE = "CREATE TABLE " + "device_table" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "name TEXT NOT NULL, " + "type INTEGER, " + "project INTEGER, "  + "place INTEGER, " + 
    		"mac TEXT NOT NULL, " + "ip TEXT NOT NULL, "  + "status INTEGER, "+ "value1 TEXT NOT NULL, " +  
    		"value2 TEXT NOT NULL, " + "value3 TEXT NOT NULL, " + "open_push INTEGER, " + "close_push INTEGER"  + 
    		")";

    /* 设备版本控制表 */
    private static final String CREATE_DEVICE_VERSION_TABLE = "CREATE TABLE " + "device_version_table" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "user_account TEXT NOT NULL, " + "yet6950_version INTEGER, " + "yet6955_version INTEGER, "  + 
    		"yet6956_version INTEGER, " + "yet6956_2_version INTEGER, "  + "yet6955_2_version INTEGER, "+ "yet6956_3_version INTEGER, " +
    		"yet6956_3_s12_version INTEGER, " + "yet866_version INTEGER, " + "yet866_3_version INTEGER, " + "yet868_version INTEGER, " + "yet845_version INTEGER, " + 
    		"yet863_version INTEGER, "  + "yet6002_version INTEGER, "+ "yet6003_version INTEGER, "  + "yet6004_version INTEGER, "  + "yet6005_version INTEGER, " + 
    		"yet401_version INTEGER, " + "yet402_version INTEGER, " + "yet402t_version INTEGER, "+ "yetsc403_version INTEGER, " +  
    		"yet402jy_version INTEGER, " + "yet404_version INTEGER, " + "yet404_2_version INTEGER, " + "yet404_3_version INTEGER, " + 
    		"yet404_3_s36_version INTEGER, " + "yet402_3_version INTEGER, " + "yet846_version INTEGER, " + "yet847_version INTEGER, "  + 
    		"yet848_version INTEGER, " + "yet858_version INTEGER, " + "yet6200_version INTEGER, " + "yet6201_version INTEGER, " + 
    		"yet6202_version INTEGER, "+ "yet6203_version INTEGER, " + "yet6204_version INTEGER, "  + "yet6131_version INTEGER, " + "yet6006_version INTEGER" + 
    		")";
    
    /* 子站点控制表 */
    private static final String CREATE_SUBORDINATE_DEVICE_TABLE = "CREATE TABLE " + "subordinate_device_table" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "account TEXT NOT NULL, " + "mac1 TEXT NOT NULL, " + "mac2 TEXT NOT NULL, "  + "mac3 TEXT NOT NULL, " + 
    		"mac4 TEXT NOT NULL, " + "mac5 TEXT NOT NULL, "  + "mac6 TEXT NOT NULL, "+ "mac7 TEXT NOT NULL, " +  
    		"mac8 TEXT NOT NULL, " + "mac9 TEXT NOT NULL, " + "mac10 TEXT NOT NULL, " + "mac11 TEXT NOT NULL, " + "mac12 TEXT NOT NULL, " +
    		"mac13 TEXT NOT NULL, " + "mac14 TEXT NOT NULL, "  + "mac15 TEXT NOT NULL, "+ "mac16 TEXT NOT NULL, " +  
    		"mac17 TEXT NOT NULL, " + "mac18 TEXT NOT NULL, " + "mac19 TEXT NOT NULL, "+ "mac20 TEXT NOT NULL" + 
    		")";

    /* 智能设备表 */
    private static final String CREATE_GATEWAY_CONTROL_TABLE = "CREATE TABLE " + "smart_gateway_device" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "name TEXT NOT NULL, " + "type INTEGER, " + "project INTEGER, "  + "place TEXT NOT NULL, " + 
    		"mac TEXT NOT NULL, " + "ip TEXT NOT NULL, "  + "status INTEGER, "+ "wan_status INTEGER, " +  
    		"lan1_status INTEGER, " + "wifi_status INTEGER, " + "wifi_ssid TEXT NOT NULL, " + "wifi_encrypt_type TEXT NOT NULL, " + "wifi_password TEXT NOT NULL, " +
    		"security_alarm INTEGER, " + "alarm_delay INTEGER, " + "wifi_bssid TEXT NOT NULL, "+ "wifi_channel INTEGER, " + "wifi_power TEXT NOT NULL, " +
    		"wan_protocol TEXT NOT NULL, " + "wan_ip TEXT NOT NULL, " + "wan_netmask TEXT NOT NULL, " + "wan_gateway TEXT NOT NULL, "  + "wan_dns TEXT, " + "wan_mac TEXT NOT NULL, " + 
    		"lan_protocol TEXT NOT NULL, " + "lan_ip TEXT NOT NULL, " + "lan_netmask TEXT NOT NULL, " + "memory_total INTEGER, " + "memory_used INTEGER, " + 
    		"memory_free INTEGER, " + "online INTEGER, "  + "active INTEGER, "+ "push INTEGER, " +  
    		"related_ipc TEXT NOT NULL, " + "rssi INTEGER, " + "rmac TEXT NOT NULL, " + "rssid TEXT NOT NULL, " + "software_version TEXT NOT NULL, " +
    		"version_code INTEGER, " + "updated_at TEXT NOT NULL" + 
    		")";
    
    /**
     * Shares the column set common to the per-kind device tables: name, type, project, place, mac,
     * ip, status, online, active, push, related_ipc, rssi, rmac, rssid, software_version,
     * version_code and updated_at. The union queries rely on these shared names.
     */
    private static final String CREATE_RF_CONVERTER_TABLE = "CREATE TABLE " + "rf_converter_device" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "name TEXT NOT NULL, " + "type INTEGER, " + "project INTEGER, "  + "place TEXT NOT NULL, " + 
    		"mac TEXT NOT NULL, " + "ip TEXT NOT NULL, "  + "status INTEGER, "+ "online INTEGER, " +  
    		"active INTEGER, " + "push INTEGER, " + "related_ipc TEXT NOT NULL, " + "rssi INTEGER, " + "rmac TEXT NOT NULL, " + 
    		"rssid TEXT NOT NULL, " + "software_version TEXT NOT NULL, " + "version_code INTEGER, " + "updated_at TEXT NOT NULL" + 
    		")";
    /* 节点设备表 */
    private static final String CREATE_DOOR_CONTROL_TABLE = "CREATE TABLE " + "door_control_device" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "name TEXT NOT NULL, " + "type INTEGER, " + "project INTEGER, "  + "place TEXT NOT NULL, " + 
    		"mac TEXT NOT NULL, " + "ip TEXT NOT NULL, "  + "status INTEGER, "+ "lock INTEGER, " +  
    		"current_journey INTEGER, " + "set_method INTEGER, " + "total_journey INTEGER, " + "delay_close INTEGER, " + "auto_close INTEGER, " +
    		"lock_set INTEGER, " + "motor_speed INTEGER, " + "motor_direction INTEGER, "+ "limit_switch INTEGER, " + "ir_switch INTEGER, " +
    		"soft_start_stop INTEGER, " + "soft_start_time INTEGER, " + "soft_stop_time INTEGER, " + "rf_key INTEGER, "  + "online INTEGER, " + 
    		"active INTEGER, " + "push INTEGER, " + "related_ipc TEXT NOT NULL, " + "rssi INTEGER, " + "rmac TEXT NOT NULL, "+ 
    		"rssid TEXT NOT NULL, " + "software_version TEXT NOT NULL, " + "version_code INTEGER, " + "updated_at TEXT NOT NULL, " + 
    		"current_journey_2 INTEGER, " + "total_journey_2 INTEGER, " + "motor_control_state INTEGER"  + 
    		")";
    
    /**
     * The window table adds lock, journey, mode, direction and cascading columns to the shared
     * device column set.
     */
    private static final String CREATE_WINDOW_CONTROL_TABLE = "CREATE TABLE " + "window_control_device" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "name TEXT NOT NULL, " + "type INTEGER, " + "project INTEGER, "  + "place TEXT NOT NULL, " + 
    		"mac TEXT NOT NULL, " + "ip TEXT NOT NULL, "  + "status INTEGER, "+ "lock INTEGER, " +  
    		"current_journey INTEGER, " + "total_journey INTEGER, " + "mode INTEGER, " + "direction INTEGER, " + "cascading INTEGER, " +
    		"online INTEGER, " + "active INTEGER, "+ "push INTEGER, " + "related_ipc TEXT NOT NULL, " + "rssi INTEGER, " + "rmac TEXT NOT NULL, "+ 
    		"rssid TEXT NOT NULL, " + "software_version TEXT NOT NULL, " + "version_code INTEGER, " + "updated_at TEXT NOT NULL" + 
    		")";
    
    /**
     * The curtain table adds lock, journey, speed, direction, touch and cascading columns to the
     * shared set.
     */
    private static final String CREATE_CURTAIN_CONTROL_TABLE = "CREATE TABLE " + "curtain_control_device" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "name TEXT NOT NULL, " + "type INTEGER, " + "project INTEGER, "  + "place TEXT NOT NULL, " + 
    		"mac TEXT NOT NULL, " + "ip TEXT NOT NULL, "  + "status INTEGER, "+ "lock INTEGER, " +  
    		"current_journey INTEGER, " + "total_journey INTEGER, " + "speed INTEGER, " + "direction INTEGER, "+ "touch INTEGER, " + 
    		"cascading INTEGER, " + "online INTEGER, " + "active INTEGER, "+ "push INTEGER, " + "related_ipc TEXT NOT NULL, " +
    		"rssi INTEGER, " + "rmac TEXT NOT NULL, "+ "rssid TEXT NOT NULL, " + "software_version TEXT NOT NULL, " + "version_code INTEGER, " + 
    		"updated_at TEXT NOT NULL" + 
    		")";
    
    /**
     * The light table adds brightness, color temperature, three rgb components and gradual to the
     * shared set; nothing here limits their ranges.
     */
    private static final String CREATE_LIGHT_CONTROL_TABLE = "CREATE TABLE " + "light_control_device" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "name TEXT NOT NULL, " + "type INTEGER, " + "project INTEGER, "  + "place TEXT NOT NULL, " + 
    		"mac TEXT NOT NULL, " + "ip TEXT NOT NULL, "  + "status INTEGER, "+ "brightness INTEGER, " +  
    		"color_temperature INTEGER, " + "rgb_r INTEGER, " + "rgb_g INTEGER, " + "rgb_b INTEGER, "+ "gradual INTEGER, " +
    		"online INTEGER, " + "active INTEGER, "+ "push INTEGER, " + "related_ipc TEXT NOT NULL, " + "rssi INTEGER, " + "rmac TEXT NOT NULL, " + 
    		"rssid TEXT NOT NULL, " + "software_version TEXT NOT NULL, " + "version_code INTEGER, " + "updated_at TEXT NOT NULL" + 
    		")";
    
    /**
     * The plug table adds usb_status, voltage, current and power as integer columns to the shared
     * set.
     */
    private static final String CREATE_PLUG_CONTROL_TABLE = "CREATE TABLE " + "plug_control_device" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "name TEXT NOT NULL, " + "type INTEGER, " + "project INTEGER, "  + "place TEXT NOT NULL, " + 
    		"mac TEXT NOT NULL, " + "ip TEXT NOT NULL, "  + "status INTEGER, "+ "usb_status INTEGER, " +  
    		"voltage INTEGER, " + "current INTEGER, " + "power INTEGER, " + "online INTEGER, " + "active INTEGER, "+
    		"push INTEGER, " + "related_ipc TEXT NOT NULL, " + "rssi INTEGER, " + "rmac TEXT NOT NULL, " + "rssid TEXT NOT NULL, " + 
    		"software_version TEXT NOT NULL, " + "version_code INTEGER, " + "updated_at TEXT NOT NULL" + 
    		")";
    
    /**
     * The switch table keeps status and adds status1 to status4, plus set_method and mode.
     */
    private static final String CREATE_SWITCH_CONTROL_TABLE = "CREATE TABLE " + "switch_control_device" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "name TEXT NOT NULL, " + "type INTEGER, " + "project INTEGER, "  + "place TEXT NOT NULL, " + 
    		"mac TEXT NOT NULL, " + "ip TEXT NOT NULL, " + "set_method INTEGER, " + "mode INTEGER, " +  
    		"status INTEGER, " + "status1 INTEGER, " + "status2 INTEGER, " + "status3 INTEGER, " + "status4 INTEGER, " + 
    		"online INTEGER, " + "active INTEGER, "+ "push INTEGER, " + "related_ipc TEXT NOT NULL, " + "rssi INTEGER, " + "rmac TEXT NOT NULL, "+ 
    		"rssid TEXT NOT NULL, " + "software_version TEXT NOT NULL, " + "version_code INTEGER, " + "updated_at TEXT NOT NULL" + 
    		")";
    
    /**
     * This table has no related_ipc column, so queries that select related_ipc leave it out. It
     * adds did, username and password, stored as given.
     */
    private static final String CREATE_IPCAMERA_CONTROL_TABLE = "CREATE TABLE " + "ipcamera_control_device" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "name TEXT NOT NULL, " + "type INTEGER, " + "project INTEGER, "  + "place TEXT NOT NULL, " + 
    		"mac TEXT NOT NULL, " + "ip TEXT NOT NULL, "  + "status INTEGER, "+ "did TEXT NOT NULL, " +  
    		"username TEXT NOT NULL, " + "password TEXT NOT NULL, " + "online INTEGER, " + "active INTEGER, " + "push INTEGER, " + 
    		"rssi INTEGER, " + "rmac TEXT NOT NULL, "+ "rssid TEXT NOT NULL, " + "software_version TEXT NOT NULL, " + 
    		"version_code INTEGER, " + "updated_at TEXT NOT NULL" + 
    		")";
    
    /**
     * The four sensor tables that follow all use this layout: the shared columns plus
     * battery_energy. queryUnionAllSensorDeviceTable reads them together with the water sensor
     * table.
     */
    private static final String CREATE_MOTION_SENSOR_TABLE = "CREATE TABLE " + "motion_sensor_device" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "name TEXT NOT NULL, " + "type INTEGER, " + "project INTEGER, "  + "place TEXT NOT NULL, " + 
    		"mac TEXT NOT NULL, " + "ip TEXT NOT NULL, "  + "status INTEGER, "+ "battery_energy INTEGER, " +  
    		"online INTEGER, " + "active INTEGER, "+ "push INTEGER, " + "related_ipc TEXT NOT NULL, " + "rssi INTEGER, " + "rmac TEXT NOT NULL, "+ 
    		"rssid TEXT NOT NULL, " + "software_version TEXT NOT NULL, " + "version_code INTEGER, " + "updated_at TEXT NOT NULL" + 
    		")";
    
    /**
     * Same columns as motion_sensor_device; only the table name differs.
     */
    private static final String CREATE_DOOR_SENSOR_TABLE = "CREATE TABLE " + "door_sensor_device" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "name TEXT NOT NULL, " + "type INTEGER, " + "project INTEGER, "  + "place TEXT NOT NULL, " + 
    		"mac TEXT NOT NULL, " + "ip TEXT NOT NULL, "  + "status INTEGER, "+ "battery_energy INTEGER, " +  
    		"online INTEGER, " + "active INTEGER, "+ "push INTEGER, " + "related_ipc TEXT NOT NULL, " + "rssi INTEGER, " + "rmac TEXT NOT NULL, "+ 
    		"rssid TEXT NOT NULL, " + "software_version TEXT NOT NULL, " + "version_code INTEGER, " + "updated_at TEXT NOT NULL" + 
    		")";
    
    /**
     * Same columns as motion_sensor_device.
     */
    private static final String CREATE_SMOKE_SENSOR_TABLE = "CREATE TABLE " + "smoke_sensor_device" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "name TEXT NOT NULL, " + "type INTEGER, " + "project INTEGER, "  + "place TEXT NOT NULL, " + 
    		"mac TEXT NOT NULL, " + "ip TEXT NOT NULL, "  + "status INTEGER, "+ "battery_energy INTEGER, " +  
    		"online INTEGER, " + "active INTEGER, "+ "push INTEGER, " + "related_ipc TEXT NOT NULL, " + "rssi INTEGER, " + "rmac TEXT NOT NULL, "+ 
    		"rssid TEXT NOT NULL, " + "software_version TEXT NOT NULL, " + "version_code INTEGER, " + "updated_at TEXT NOT NULL" + 
    		")";
    
    /**
     * Same columns as motion_sensor_device.
     */
    private static final String CREATE_COMBUSTIBLE_GAS_SENSOR_TABLE = "CREATE TABLE " + "combustible_gas_sensor_device" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "name TEXT NOT NULL, " + "type INTEGER, " + "project INTEGER, "  + "place TEXT NOT NULL, " + 
    		"mac TEXT NOT NULL, " + "ip TEXT NOT NULL, "  + "status INTEGER, "+ "battery_energy INTEGER, " +  
    		"online INTEGER, " + "active INTEGER, "+ "push INTEGER, " + "related_ipc TEXT NOT NULL, " + "rssi INTEGER, " + "rmac TEXT NOT NULL, "+ 
    		"rssid TEXT NOT NULL, " + "software_version TEXT NOT NULL, " + "version_code INTEGER, " + "updated_at TEXT NOT NULL" + 
    		")";
    
    /**
     * Same as the other sensor tables, plus alarm_type and trigger_mode, which the union queries
     * do not select.
     */
    private static final String CREATE_WATER_SENSOR_TABLE = "CREATE TABLE " + "water_sensor_device" +
    		" (" + 
    		KEY_ID + " INTEGER PRIMARY KEY, " + "name TEXT NOT NULL, " + "type INTEGER, " + "project INTEGER, "  + "place TEXT NOT NULL, " + 
    		"mac TEXT NOT NULL, " + "ip TEXT NOT NULL, "  + "status INTEGER, "+ "battery_energy INTEGER, " + "alarm_type INTEGER, " + "trigger_mode INTEGER, " + 
    		"online INTEGER, " + "active INTEGER, "+ "push INTEGER, " + "related_ipc TEXT NOT NULL, " + "rssi INTEGER, " + "rmac TEXT NOT NULL, "+ 
    		"rssid TEXT NOT NULL, " + "software_version TEXT NOT NULL, " + "version_code INTEGER, " + "updated_at TEXT NOT NULL" + 
    		")";

    /**
     * Upserts the user row keyed by user_account. queryKeyColumn runs "select user_account from
     * table_user where user_account=?"; when a row comes back, the other ten columns are
     * overwritten through updateData, and otherwise all eleven are inserted. The result means
     * different things per path: rows changed on update, the new _id on insert, and -1 for a null
     * account or a failed insert. For example, two calls with account "u1" on an empty table
     * return 1 (the new _id) and then 1 (one row updated).
     */
    public long insertUserData(String userName, String userAccount, String userPassword, String userPhone, 
    		String userEmail, String serverDomain, String serverIp, int loginMethod, int devicePush, int systemPush, int maxPlaceType)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	// This check runs before the lookup because the lookup binds the key through
    	// String.valueOf, which would turn null into the four-letter text "null".
    	if(userAccount == null)
    		return (-1);
    	
    	if(queryKeyColumn("table_user", "user_account", "user_account", userAccount) == true)
    	{
    		values.put("user_name", userName);
    		values.put("user_password", userPassword);
    		values.put("user_phone", userPhone);
    		values.put("user_email", userEmail);
    		values.put("server_domain", serverDomain);
    		values.put("server_ip", serverIp);
    		values.put("login_method", loginMethod);
    		values.put("device_push", devicePush);
    		values.put("system_push", systemPush);
    		values.put("max_place_type", maxPlaceType);
    		
    		// update() does not catch constraint errors, so a null passed for any NOT NULL text
    		// column comes out here as an exception, not as -1.
    		row = updateData("table_user", values, "user_account", userAccount);
    	}
    	else
    	{
    		values.put("user_name", userName);
    		values.put("user_account", userAccount);
    		values.put("user_password", userPassword);
    		values.put("user_phone", userPhone);
    		values.put("user_email", userEmail);
    		values.put("server_domain", serverDomain);
    		values.put("server_ip", serverIp);
    		values.put("login_method", loginMethod);
    		values.put("device_push", devicePush);
    		values.put("system_push", systemPush);
    		values.put("max_place_type", maxPlaceType);
    		
    		// insert() catches SQL errors and returns -1, so a null for a NOT NULL column ends
    		// here as -1. On success, the value is the new _id.
    		row = mSQLiteDatabase.insert("table_user", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Upserts a sub-account keyed by sub_account, with the same check-then-write flow and return
     * values as insertUserData. The deviceTien argument is written to the devicetoken column, and
     * validDate is stored as text exactly as passed.
     */
    public long insertSubAccountData(String subName, String subAccount, String subPassword, String subPhone, 
    		String subEmail, String deviceTien, String validDate)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(subAccount == null)
    		return (-1);
    	
    	// On a match, every column except sub_account is rewritten; the key is left out of values
    	// because it already equals the lookup value.
    	if(queryKeyColumn("subsite_account", "sub_account", "sub_account", subAccount) == true)
    	{
    		values.put("sub_name", subName);
    		values.put("sub_password", subPassword);
    		values.put("sub_phone", subPhone);
    		values.put("sub_email", subEmail);
    		values.put("devicetoken", deviceTien);
    		values.put("valid_date", validDate);
    		
    		row = updateData("subsite_account", values, "sub_account", subAccount);
    	}
    	else
    	{
    		values.put("sub_name", subName);
    		values.put("sub_account", subAccount);
    		values.put("sub_password", subPassword);
    		values.put("sub_phone", subPhone);
    		values.put("sub_email", subEmail);
    		values.put("devicetoken", deviceTien);
    		values.put("valid_date", validDate);
    		
    		row = mSQLiteDatabase.insert("subsite_account", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Upserts a message keyed by the integer message_index, while the null guard tests
     * messageAccount; a message found by index gets its account, type, five parameters, level,
     * status, validity and time replaced.
     */
    public long insertSystemMessage(String messageAccount, int messageIndex, int messageType, String parameter1, String parameter2, 
    		String parameter3, String parameter4, String parameter5, int messageLevel, int messageStatus, String validityPeriod, String time)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(messageAccount == null)
    		return (-1);
    	
    	// The int overload inlines the key, so index 7 gives the clause message_index='7'. Because
    	// the column has INTEGER affinity, SQLite converts the quoted literal and it matches a
    	// stored 7.
    	if(queryKeyColumn("system_message", "message_index", "message_index", messageIndex) == true)
    	{
    		values.put("message_account", messageAccount);
    		values.put("message_type", messageType);
    		values.put("parameter1", parameter1);
    		values.put("parameter2", parameter2);
    		values.put("parameter3", parameter3);
    		values.put("parameter4", parameter4);
    		values.put("parameter5", parameter5);
    		values.put("message_level", messageLevel);
    		values.put("message_status", messageStatus);
    		values.put("validity_period", validityPeriod);
    		values.put("updated_at", time);
    		
    		// The int updateData overload binds "7" as a string, which the column's affinity again
    		// compares as 7. Every row with that index receives the same values, and the result is
    		// how many matched.
    		row = updateData("system_message", values, "message_index", messageIndex);
    	}
    	else
    	{
    		values.put("message_account", messageAccount);
    		values.put("message_index", messageIndex);
    		values.put("message_type", messageType);
    		values.put("parameter1", parameter1);
    		values.put("parameter2", parameter2);
    		values.put("parameter3", parameter3);
    		values.put("parameter4", parameter4);
    		values.put("parameter5", parameter5);
    		values.put("message_level", messageLevel);
    		values.put("message_status", messageStatus);
    		values.put("validity_period", validityPeriod);
    		values.put("updated_at", time);
    		
    		// message_index is put only on this path, so an existing row's index never changes
    		// through this method.
    		row = mSQLiteDatabase.insert("system_message", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Upserts by device_name, and an existing row only gets a new device_number. The device_type
     * column is never written here, so rows this method inserts keep NULL in it.
     */
    public long insertDeviceTypeData(String deviceName, int deviceNumber)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(deviceName == null)
    		return (-1);
    	
    	if(queryKeyColumn("device_type", "device_name", "device_name", deviceName) == true)
    	{
    		values.put("device_number", deviceNumber);
    		
    		row = updateData("device_type", values, "device_name", deviceName);
    	}
    	else
    	{
    		values.put("device_name", deviceName);
    		values.put("device_number", deviceNumber);
    		
    		row = mSQLiteDatabase.insert("device_type", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Upserts keyed by the integer placeType, although the null guard tests placeName. A second
     * call with the same placeType but another name renames the row instead of adding one:
     * placeType 3 with "A", then 3 with "B", leaves one row named "B".
     */
    public long insertPlaceTypeData(String placeName, String placeImage, String description, int placeType, int deviceNumber)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(placeName == null)
    		return (-1);
    	
    	// The quoted-literal int lookup matches the INTEGER place_type column through affinity, as
    	// in insertSystemMessage.
    	if(queryKeyColumn("place_type", "place_type", "place_type", placeType) == true)
    	{
    		values.put("place_name", placeName);
    		values.put("place_image", placeImage);
    		values.put("description", description);
    		values.put("device_number", deviceNumber);
    		
    		row = updateData("place_type", values, "place_type", placeType);
    	}
    	else
    	{
    		values.put("place_name", placeName);
    		values.put("place_image", placeImage);
    		values.put("description", description);
    		values.put("place_type", placeType);
    		values.put("device_number", deviceNumber);
    		
    		row = mSQLiteDatabase.insert("place_type", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Upserts a timer keyed by the pair (mac, type). Both keys travel as strings, so mac "M" with
     * type 2 gives the clause "mac=? and type=?" with arguments ["M", "2"]; the INTEGER type
     * column compares "2" as 2.
     */
    public long insertOperationTimerData(String mac, int type, int enable, int operation, int hour, int minute, int monday, int tuesday, 
    		int wednesday, int thursday, int friday, int saturday, int sunday, int circulate)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(mac == null)
    		return (-1);
    	
    	// The same two arrays serve both the lookup and the update, so the update addresses
    	// exactly the rows the lookup found. Their order must match, column i pairing with value
    	// i.
    	String[] keyColumns = new String[2];
    	String[] keyValues = new String[2];

    	keyColumns[0] = "mac";
    	keyColumns[1] = "type";
    	keyValues[0] = mac;
    	keyValues[1] = String.valueOf(type);
    	    	
    	// The middle argument is the single column selected by the existence query; any column
    	// works, since only the presence of a row matters.
    	if(queryKeyColumn("operation_timer", "mac", keyColumns, keyValues) == true)
    	{
    		values.put("enable", enable);
    		values.put("operation", operation);
    		values.put("hour", hour);
    		values.put("minute", minute);
    		values.put("monday", monday);
    		values.put("tuesday", tuesday);
    		values.put("wednesday", wednesday);
    		values.put("thursday", thursday);
    		values.put("friday", friday);
    		values.put("saturday", saturday);
    		values.put("sunday", sunday);
    		values.put("circulate", circulate);
    		
    		// On a match, only the schedule columns change, and the mac and type keys stay as they
    		// are.
    		row = updateData("operation_timer", values, keyColumns, keyValues);
    	}
    	else
    	{
    		values.put("mac", mac);
    		values.put("type", type);
    		values.put("enable", enable);
    		values.put("operation", operation);
    		values.put("hour", hour);
    		values.put("minute", minute);
    		values.put("monday", monday);
    		values.put("tuesday", tuesday);
    		values.put("wednesday", wednesday);
    		values.put("thursday", thursday);
    		values.put("friday", friday);
    		values.put("saturday", saturday);
    		values.put("sunday", sunday);
    		values.put("circulate", circulate);
    		
    		row = mSQLiteDatabase.insert("operation_timer", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Upserts a controller keyed by (mac, r_order), with rOrder turned into text for binding. On a
     * match, the name, id, brand, frequency and speed are replaced.
     */
    public long insertRemoteControllerData(String mac, int rOrder, String rName, int id, int brand, int frequency, int speed)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(mac == null)
    		return (-1);
    	
    	String[] keyColumns = new String[2];
    	String[] keyValues = new String[2];

    	keyColumns[0] = "mac";
    	keyColumns[1] = "r_order";
    	keyValues[0] = mac;
    	keyValues[1] = String.valueOf(rOrder);
    	    	
    	// The composite lookup builds "mac=? and r_order=?" through the AND query overload and
    	// closes its cursor in hasRow.
    	if(queryKeyColumn("remote_controller", "mac", keyColumns, keyValues) == true)
    	{
    		values.put("r_name", rName);
    		values.put("id", id);
    		values.put("brand", brand);
    		values.put("frequency", frequency);
    		values.put("speed", speed);
    		
    		row = updateData("remote_controller", values, keyColumns, keyValues);
    	}
    	else
    	{
    		values.put("mac", mac);
    		values.put("r_order", rOrder);
    		values.put("r_name", rName);
    		values.put("id", id);
    		values.put("brand", brand);
    		values.put("frequency", frequency);
    		values.put("speed", speed);
    		
    		row = mSQLiteDatabase.insert("remote_controller", null, values);
    	}
    	
    	return (row);
    }

    /**
     * Upserts one key of a controller, identified by three values. For mac "M", controller 1 and
     * key 4, the clause is "mac=? and r_order=? and k_order=?" with arguments ["M", "1", "4"].
     */
    public long insertRemoteControllerKeyData(String mac, int rOrder, int kOrder, String kName, int image, int type, int value)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(mac == null)
    		return (-1);
    	
    	String[] keyColumns = new String[3];
    	String[] keyValues = new String[3];

    	keyColumns[0] = "mac";
    	keyColumns[1] = "r_order";
    	keyColumns[2] = "k_order";
    	keyValues[0] = mac;
    	keyValues[1] = String.valueOf(rOrder);
    	keyValues[2] = String.valueOf(kOrder);
    	    	
    	if(queryKeyColumn("remote_controller_key", "mac", keyColumns, keyValues) == true)
    	{
    		values.put("k_name", kName);
    		values.put("image", image);
    		values.put("type", type);
    		values.put("value", value);
    		
    		// On a match, only k_name, image, type and value change; the three key columns are
    		// left out of values.
    		row = updateData("remote_controller_key", values, keyColumns, keyValues);
    	}
    	else
    	{
    		values.put("mac", mac);
    		values.put("r_order", rOrder);
    		values.put("k_order", kOrder);
    		values.put("k_name", kName);
    		values.put("image", image);
    		values.put("type", type);
    		values.put("value", value);
    		
    		row = mSQLiteDatabase.insert("remote_controller_key", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Upserts a linkage keyed by (g_mac, lOrder). On a match, both the i_ group and the p_ group
     * are rewritten together. A null iName, iMac, pName or pMac fails the NOT NULL columns: insert
     * returns -1, while update throws.
     */
    public long insertDeviceLinkageData(String gMac, int lOrder, String iName, String iMac, int iType, int iProject, int iAction, 
    		String pName, String pMac, int pType, int pProject, int pAction)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(gMac == null)
    		return (-1);
    	
    	String[] keyColumns = new String[2];
    	String[] keyValues = new String[2];

    	keyColumns[0] = "g_mac";
    	keyColumns[1] = "l_order";
    	keyValues[0] = gMac;
    	keyValues[1] = String.valueOf(lOrder);
    	    	
    	if(queryKeyColumn("device_linkage", "g_mac", keyColumns, keyValues) == true)
    	{
    		values.put("i_name", iName);
    		values.put("i_mac", iMac);
    		values.put("i_type", iType);
    		values.put("i_project", iProject);
    		values.put("i_action", iAction);
    		values.put("p_name", pName);
    		values.put("p_mac", pMac);
    		values.put("p_type", pType);
    		values.put("p_project", pProject);
    		values.put("p_action", pAction);
    		
    		row = updateData("device_linkage", values, keyColumns, keyValues);
    	}
    	else
    	{
    		values.put("g_mac", gMac);
    		values.put("l_order", lOrder);
    		values.put("i_name", iName);
    		values.put("i_mac", iMac);
    		values.put("i_type", iType);
    		values.put("i_project", iProject);
    		values.put("i_action", iAction);
    		values.put("p_name", pName);
    		values.put("p_mac", pMac);
    		values.put("p_type", pType);
    		values.put("p_project", pProject);
    		values.put("p_action", pAction);
    		
    		row = mSQLiteDatabase.insert("device_linkage", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Upserts into device_table, keyed by mac, although the null guard tests name. The mac itself
     * is not checked: a null mac makes the lookup search for the text "null" through
     * String.valueOf, and the insert path then fails the NOT NULL mac column and returns -1.
     */
    public long insertDeviceData(String name, int type, int project, int place, String mac, String ip, int status, 
    		String value1, String value2, String value3, int openPush, int closePush)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(name == null)
    		return (-1);
    	
    	// place goes into an INTEGER column here, unlike the per-kind tables, so union queries
    	// over those tables never see these rows.
    	if(queryKeyColumn("device_table", "mac", "mac", mac) == true)
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("value1", value1);
    		values.put("value2", value2);
    		values.put("value3", value3);
    		values.put("open_push", openPush);
    		values.put("close_push", closePush);
    		
    		row = updateData("device_table", values, "mac", mac);
    	}
    	else
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("mac", mac);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("value1", value1);
    		values.put("value2", value2);
    		values.put("value3", value3);
    		values.put("open_push", openPush);
    		values.put("close_push", closePush);
    		
    		row = mSQLiteDatabase.insert("device_table", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Upserts the version record for one account. Each int parameter goes to the column whose name
     * shares its stem, for example yet6956_3S12Version to yet6956_3_s12_version. Parameter order
     * follows the column order of the table definition, so adding a column means adding both a
     * parameter and a put on each path.
     */
    public long insertDeviceNewVersion(String userAccount, int yet6950Version, int yet6955Version, int yet6956Version, 
    		int yet6956_2Version, int yet6955_2Version, int yet6956_3Version, int yet6956_3S12Version, int yet866Version, int yet866_3Version, 
    		int yet868Version, int yet845Version, int yet863Version, int yet6002Version, int yet6003Version, 
    		int yet6004Version, int yet6005Version, int yet401Version, int yet402Version, int yet402tVersion, 
    		int yetsc403Version, int yet402jyVersion, int yet404Version, int yet404_2Version, int yet404_3Version, 
    		int yet404_3S36Version, int yet402_3Version, int yet846Version, int yet847Version, int yet848Version , 
    		int yet858Version, int yet6200Version	, int yet6201Version	, int yet6202Version, int yet6203Version,
    		int yet6204Version, int yet6131Version, int yet6006Version)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(userAccount == null)
    		return (-1);
    	
    	// The lookup selects and matches user_account with a bound string; the null guard above
    	// has already ruled out a null account.
    	if(queryKeyColumn("device_version_table", "user_account", "user_account", userAccount) == true)
    	{
    		values.put("yet6950_version", yet6950Version);
    		values.put("yet6955_version", yet6955Version);
    		values.put("yet6956_version", yet6956Version);
    		values.put("yet6956_2_version", yet6956_2Version);
    		values.put("yet6955_2_version", yet6955_2Version);
    		values.put("yet6956_3_version", yet6956_3Version);
    		values.put("yet6956_3_s12_version", yet6956_3S12Version);
    		values.put("yet866_version", yet866Version);
    		values.put("yet866_3_version", yet866_3Version);
    		values.put("yet868_version", yet868Version);
    		values.put("yet845_version", yet845Version);
    		values.put("yet863_version", yet863Version);
    		values.put("yet6002_version", yet6002Version);
    		values.put("yet6003_version", yet6003Version);
    		values.put("yet6004_version", yet6004Version);
    		values.put("yet6005_version", yet6005Version);
    		values.put("yet401_version", yet401Version);
    		values.put("yet402_version", yet402Version);
    		values.put("yet402t_version", yet402tVersion);
    		values.put("yetsc403_version", yetsc403Version);
    		values.put("yet402jy_version", yet402jyVersion);
    		values.put("yet404_version", yet404Version);
    		values.put("yet404_2_version", yet404_2Version);
    		values.put("yet404_3_version", yet404_3Version);
    		values.put("yet404_3_s36_version", yet404_3S36Version);
    		values.put("yet402_3_version", yet402_3Version);
    		values.put("yet846_version", yet846Version);
    		values.put("yet847_version", yet847Version);
    		values.put("yet848_version", yet848Version);
    		values.put("yet858_version", yet858Version);
    		values.put("yet6200_version", yet6200Version);
    		values.put("yet6201_version", yet6201Version);
    		values.put("yet6202_version", yet6202Version);
    		values.put("yet6203_version", yet6203Version);
    		values.put("yet6204_version", yet6204Version);
    		values.put("yet6131_version", yet6131Version);
    		values.put("yet6006_version", yet6006Version);
    		
    		row = updateData("device_version_table", values, "user_account", userAccount);
    	}
    	else
    	{
    		values.put("user_account", userAccount);
    		values.put("yet6950_version", yet6950Version);
    		values.put("yet6955_version", yet6955Version);
    		values.put("yet6956_version", yet6956Version);
    		values.put("yet6956_2_version", yet6956_2Version);
    		values.put("yet6955_2_version", yet6955_2Version);
    		values.put("yet6956_3_version", yet6956_3Version);
    		values.put("yet6956_3_s12_version", yet6956_3S12Version);
    		values.put("yet866_version", yet866Version);
    		values.put("yet866_3_version", yet866_3Version);
    		values.put("yet868_version", yet868Version);
    		values.put("yet845_version", yet845Version);
    		values.put("yet863_version", yet863Version);
    		values.put("yet6002_version", yet6002Version);
    		values.put("yet6003_version", yet6003Version);
    		values.put("yet6004_version", yet6004Version);
    		values.put("yet6005_version", yet6005Version);
    		values.put("yet401_version", yet401Version);
    		values.put("yet402_version", yet402Version);
    		values.put("yet402t_version", yet402tVersion);
    		values.put("yetsc403_version", yetsc403Version);
    		values.put("yet402jy_version", yet402jyVersion);
    		values.put("yet404_version", yet404Version);
    		values.put("yet404_2_version", yet404_2Version);
    		values.put("yet404_3_version", yet404_3Version);
    		values.put("yet404_3_s36_version", yet404_3S36Version);
    		values.put("yet402_3_version", yet402_3Version);
    		values.put("yet846_version", yet846Version);
    		values.put("yet847_version", yet847Version);
    		values.put("yet848_version", yet848Version);
    		values.put("yet858_version", yet858Version);
    		values.put("yet6200_version", yet6200Version);
    		values.put("yet6201_version", yet6201Version);
    		values.put("yet6202_version", yet6202Version);
    		values.put("yet6203_version", yet6203Version);
    		values.put("yet6204_version", yet6204Version);
    		values.put("yet6131_version", yet6131Version);
    		values.put("yet6006_version", yet6006Version);
    		
    		row = mSQLiteDatabase.insert("device_version_table", null, values);
    	}
    	
    	return (row);
    }

    /**
     * Upserts the slot list for one account. All twenty mac columns are NOT NULL, so an unused
     * slot must still be a non-null string for the insert to succeed. On a match, all twenty slots
     * are replaced at once, so a slot left out by the caller is not kept from the earlier row.
     */
    public long insertSubordinateDevice(String account, String mac1, String mac2, String mac3, String mac4, String mac5,
    		String mac6, String mac7, String mac8, String mac9, String mac10, String mac11, String mac12, 
    		String mac13, String mac14, String mac15, String mac16, String mac17, String mac18, String mac19, 
    		String mac20)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(account == null)
    		return (-1);
    	
    	if(queryKeyColumn("subordinate_device_table", "account", "account", account) == true)
    	{
    		values.put("mac1", mac1);
    		values.put("mac2", mac2);
    		values.put("mac3", mac3);
    		values.put("mac4", mac4);
    		values.put("mac5", mac5);
    		values.put("mac6", mac6);
    		values.put("mac7", mac7);
    		values.put("mac8", mac8);
    		values.put("mac9", mac9);
    		values.put("mac10", mac10);
    		values.put("mac11", mac11);
    		values.put("mac12", mac12);
    		values.put("mac13", mac13);
    		values.put("mac14", mac14);
    		values.put("mac15", mac15);
    		values.put("mac16", mac16);
    		values.put("mac17", mac17);
    		values.put("mac18", mac18);
    		values.put("mac19", mac19);
    		values.put("mac20", mac20);
    		
    		row = updateData("subordinate_device_table", values, "account", account);
    	}
    	else
    	{
    		values.put("account", account);
    		values.put("mac1", mac1);
    		values.put("mac2", mac2);
    		values.put("mac3", mac3);
    		values.put("mac4", mac4);
    		values.put("mac5", mac5);
    		values.put("mac6", mac6);
    		values.put("mac7", mac7);
    		values.put("mac8", mac8);
    		values.put("mac9", mac9);
    		values.put("mac10", mac10);
    		values.put("mac11", mac11);
    		values.put("mac12", mac12);
    		values.put("mac13", mac13);
    		values.put("mac14", mac14);
    		values.put("mac15", mac15);
    		values.put("mac16", mac16);
    		values.put("mac17", mac17);
    		values.put("mac18", mac18);
    		values.put("mac19", mac19);
    		values.put("mac20", mac20);
    		
    		row = mSQLiteDatabase.insert("subordinate_device_table", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Upserts a gateway keyed by mac. The int place is written into a TEXT column, so SQLite
     * stores 3 as the text "3", which is the form queryByPlaceUnionTable(int) binds. wan_dns is
     * the one nullable text column and is never written here, so it stays NULL on inserted rows.
     */
    public long insertDeviceGatewayData(String name, int type, int project, int place, String mac, String ip, int status, int wan_status, 
    		int lan1_status, int wifi_status, String wifi_ssid, String wifi_encrypt_type, String wifi_password, int security_alarm, int alarm_delay, 
    		String wifi_bssid, int wifi_channel, String wifi_power, String wan_protocol, String wan_ip, String wan_netmask, String wan_gateway, 
    		String wan_mac, String lan_protocol, String lan_ip, String lan_netmask, int memory_total, int memory_used, int memory_free,
    		int online, int active, int push, String related_ipc, int rssi, String rmac, String rssid, String software_version, int version_code, String updated_at)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();

    	if(mac == null)
    		return (-1);
    	
    	if(queryKeyColumn("smart_gateway_device", "mac", "mac", mac) == true)
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("wan_status", wan_status);
    		values.put("lan1_status", lan1_status);
    		values.put("wifi_status", wifi_status);
    		values.put("wifi_ssid", wifi_ssid);
    		values.put("wifi_encrypt_type", wifi_encrypt_type);
    		values.put("wifi_password", wifi_password);
    		values.put("security_alarm", security_alarm);
    		values.put("alarm_delay", alarm_delay);
    		values.put("wifi_bssid", wifi_bssid);
    		values.put("wifi_channel", wifi_channel);
    		values.put("wifi_power", wifi_power);
    		values.put("wan_protocol", wan_protocol);
    		values.put("wan_ip", wan_ip);
    		values.put("wan_netmask", wan_netmask);
    		values.put("wan_gateway", wan_gateway);
    		values.put("wan_mac", wan_mac);
    		values.put("lan_protocol", lan_protocol);
    		values.put("lan_ip", lan_ip);
    		values.put("lan_netmask", lan_netmask);
    		values.put("memory_total", memory_total);
    		values.put("memory_used", memory_used);
    		values.put("memory_free", memory_free);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		// On a match, every column but mac is replaced, including the wifi and wan text
    		// fields; a null in any of those makes update() throw.
    		row = updateData("smart_gateway_device", values, "mac", mac);
    	}
    	else
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("mac", mac);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("wan_status", wan_status);
    		values.put("lan1_status", lan1_status);
    		values.put("wifi_status", wifi_status);
    		values.put("wifi_ssid", wifi_ssid);
    		values.put("wifi_encrypt_type", wifi_encrypt_type);
    		values.put("wifi_password", wifi_password);
    		values.put("security_alarm", security_alarm);
    		values.put("alarm_delay", alarm_delay);
    		values.put("wifi_bssid", wifi_bssid);
    		values.put("wifi_channel", wifi_channel);
    		values.put("wifi_power", wifi_power);
    		values.put("wan_protocol", wan_protocol);
    		values.put("wan_ip", wan_ip);
    		values.put("wan_netmask", wan_netmask);
    		values.put("wan_gateway", wan_gateway);
    		values.put("wan_mac", wan_mac);
    		values.put("lan_protocol", lan_protocol);
    		values.put("lan_ip", lan_ip);
    		values.put("lan_netmask", lan_netmask);
    		values.put("memory_total", memory_total);
    		values.put("memory_used", memory_used);
    		values.put("memory_free", memory_free);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = mSQLiteDatabase.insert("smart_gateway_device", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Upserts an RF converter keyed by mac, storing only the shared device columns. This table and
     * smart_gateway_device are the two that queryUnionAllGatewayDeviceTable reads.
     */
    public long insertDeviceRFConverterData(String name, int type, int project, int place, String mac, String ip, int status, 
    		int online, int active, int push, String related_ipc, int rssi, String rmac, String rssid, String software_version, 
    		int version_code, String updated_at)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(mac == null)
    		return (-1);
    	
    	if(queryKeyColumn("rf_converter_device", "mac", "mac", mac) == true)
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);

    		row = updateData("rf_converter_device", values, "mac", mac);
    	}
    	else
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("mac", mac);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = mSQLiteDatabase.insert("rf_converter_device", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Upserts a door controller keyed by mac. Besides the shared columns, it writes the lock,
     * journey, motor, limit, ir, soft start/stop and rf_key settings, plus the second journey pair
     * and motor_control_state. Both paths put the same columns except mac, so a new column must be
     * added to both.
     */
    public long insertDeviceDoorData(String name, int type, int project, int place, String mac, String ip, int status,
    		int lock, int current_journey, int set_method, int total_journey, int delay_close, int auto_close, 
    		int lock_set, int motor_speed, int motor_direction, int limit_switch, int ir_switch, int soft_start_stop, 
    		int soft_start_time, int soft_stop_time, int rf_key, int online, int active, int push, String related_ipc, 
    		int rssi, String rmac, String rssid, String software_version, int version_code, String updated_at, 
    		int current_journey_2, int total_journey_2, int motor_control_state)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();

    	if(mac == null)
    		return (-1);
    	
    	// The lookup and the update use the same mac string, so a row found by the lookup is the
    	// row rewritten.
    	if(queryKeyColumn("door_control_device", "mac", "mac", mac) == true)
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("lock", lock);
    		values.put("current_journey", current_journey);
    		values.put("set_method", set_method);
    		values.put("total_journey", total_journey);
    		values.put("delay_close", delay_close);
    		values.put("auto_close", auto_close);
    		values.put("lock_set", lock_set);
    		values.put("motor_speed", motor_speed);
    		values.put("motor_direction", motor_direction);
    		values.put("limit_switch", limit_switch);
    		values.put("ir_switch", ir_switch);
    		values.put("soft_start_stop", soft_start_stop);
    		values.put("soft_start_time", soft_start_time);
    		values.put("soft_stop_time", soft_stop_time);
    		values.put("rf_key", rf_key);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		values.put("current_journey_2", current_journey_2);
    		values.put("total_journey_2", total_journey_2);
    		values.put("motor_control_state", motor_control_state);
    		
    		row = updateData("door_control_device", values, "mac", mac);
    	}
    	else
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("mac", mac);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("lock", lock);
    		values.put("current_journey", current_journey);
    		values.put("set_method", set_method);
    		values.put("total_journey", total_journey);
    		values.put("delay_close", delay_close);
    		values.put("auto_close", auto_close);
    		values.put("lock_set", lock_set);
    		values.put("motor_speed", motor_speed);
    		values.put("motor_direction", motor_direction);  		
    		values.put("limit_switch", limit_switch);
    		values.put("ir_switch", ir_switch);
    		values.put("soft_start_stop", soft_start_stop);
    		values.put("soft_start_time", soft_start_time);
    		values.put("soft_stop_time", soft_stop_time);
    		values.put("rf_key", rf_key);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		values.put("current_journey_2", current_journey_2);
    		values.put("total_journey_2", total_journey_2);
    		values.put("motor_control_state", motor_control_state);
    		
    		row = mSQLiteDatabase.insert("door_control_device", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Upserts a window controller keyed by mac, while the null guard tests name. A null mac leads
     * the lookup to search for the text "null", and the insert then fails the NOT NULL mac column.
     */
    public long insertDeviceWindowData(String name, int type, int project, int place, String mac, String ip, int status,
    		int lock, int current_journey, int total_journey, int mode, int direction, int cascading, int online, int active, 
    		int push, String related_ipc, int rssi, String rmac, String rssid, String software_version, int version_code, String updated_at)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(name == null)
    		return (-1);

    	if(queryKeyColumn("window_control_device", "mac", "mac", mac) == true)
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("lock", lock);
    		values.put("current_journey", current_journey);
    		values.put("total_journey", total_journey);
    		values.put("mode", mode);
    		values.put("direction", direction);
    		values.put("cascading", cascading);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		// update returns the number of rows whose mac matched; with the check-then-write flow
    		// this is normally 1.
    		row = updateData("window_control_device", values, "mac", mac);
    	}
    	else
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("mac", mac);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("lock", lock);
    		values.put("current_journey", current_journey);
    		values.put("total_journey", total_journey);
    		values.put("mode", mode);
    		values.put("direction", direction);
    		values.put("cascading", cascading);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = mSQLiteDatabase.insert("window_control_device", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Upserts a curtain controller keyed by mac. The journey, speed, direction, touch and
     * cascading ints are stored as passed.
     */
    public long insertDeviceCurtainData(String name, int type, int project, int place, String mac, String ip, int status,
    		int lock, int current_journey, int total_journey, int speed, int direction, int touch, int cascading,  int online,
    		int active, int push, String related_ipc, int rssi, String rmac, String rssid, String software_version, int version_code, String updated_at)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(mac == null)
    		return (-1);
    	
    	if(queryKeyColumn("curtain_control_device", "mac", "mac", mac) == true)
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("lock", lock);
    		values.put("current_journey", current_journey);
    		values.put("total_journey", total_journey);
    		values.put("speed", speed);
    		values.put("direction", direction);
    		values.put("touch", touch);
    		values.put("cascading", cascading);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = updateData("curtain_control_device", values, "mac", mac);
    	}
    	else
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("mac", mac);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("lock", lock);
    		values.put("current_journey", current_journey);
    		values.put("total_journey", total_journey);
    		values.put("speed", speed);
    		values.put("direction", direction);
    		values.put("touch", touch);
    		values.put("cascading", cascading);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = mSQLiteDatabase.insert("curtain_control_device", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Upserts a light keyed by mac, with the null guard on name instead of mac. The colour values
     * are plain ints with no range check here.
     */
    public long insertDeviceLightData(String name, int type, int project, int place, String mac, String ip, int status,
    		int brightness, int color_temperature, int rgb_r, int rgb_g, int rgb_b, int gradual, int online, int active,int push, 
    		String related_ipc, int rssi, String rmac, String rssid, String software_version, int version_code, String updated_at)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(name == null)
    		return (-1);
       	
    	if(queryKeyColumn("light_control_device", "mac", "mac", mac) == true)
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("brightness", brightness);
    		values.put("color_temperature", color_temperature);
    		values.put("rgb_r", rgb_r);
    		values.put("rgb_g", rgb_g);
    		values.put("rgb_b", rgb_b);
    		values.put("gradual", gradual);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = updateData("light_control_device", values, "mac", mac);
    	}
    	else
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("mac", mac);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("brightness", brightness);
    		values.put("color_temperature", color_temperature);
    		values.put("rgb_r", rgb_r);
    		values.put("rgb_g", rgb_g);
    		values.put("rgb_b", rgb_b);
    		values.put("gradual", gradual);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = mSQLiteDatabase.insert("light_control_device", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Upserts a plug keyed by mac. usb_status, voltage, current and power are stored as passed.
     */
    public long insertDevicePlugData(String name, int type, int project, int place, String mac, String ip, int status, int usb_status,
    		int voltage, int current, int power, int online, int active,int push, String related_ipc, int rssi, String rmac, 
    		String rssid, String software_version, int version_code, String updated_at)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(mac == null)
    		return (-1);
    	
    	if(queryKeyColumn("plug_control_device", "mac", "mac", mac) == true)
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("usb_status", usb_status);
    		values.put("voltage", voltage);
    		values.put("current", current);
    		values.put("power", power);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = updateData("plug_control_device", values, "mac", mac);
    	}
    	else
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("mac", mac);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("usb_status", usb_status);
    		values.put("voltage", voltage);
    		values.put("current", current);
    		values.put("power", power);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = mSQLiteDatabase.insert("plug_control_device", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Upserts a switch keyed by mac. status and status1 to status4 are separate columns, all
     * rewritten on each call.
     */
    public long insertDeviceSwitchData(String name, int type, int project, int place, String mac, String ip, int set_method,
    		int mode, int status, int status1, int status2, int status3, int status4, int online, int active,int push, 
    		String related_ipc, int rssi, String rmac, String rssid, String software_version, int version_code, String updated_at)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(mac == null)
    		return (-1);
    	
    	if(queryKeyColumn("switch_control_device", "mac", "mac", mac) == true)
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("ip", ip);
    		values.put("set_method", set_method);
    		values.put("mode", mode);
    		values.put("status", status);
    		values.put("status1", status1);
    		values.put("status2", status2);
    		values.put("status3", status3);
    		values.put("status4", status4);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = updateData("switch_control_device", values, "mac", mac);
    	}
    	else
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("mac", mac);
    		values.put("ip", ip);
    		values.put("set_method", set_method);
    		values.put("mode", mode);
    		values.put("status", status);
    		values.put("status1", status1);
    		values.put("status2", status2);
    		values.put("status3", status3);
    		values.put("status4", status4);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = mSQLiteDatabase.insert("switch_control_device", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Upserts a camera keyed by mac. There is no related_ipc parameter, matching the table, which
     * lacks that column. did, username and password are NOT NULL text, so null values fail the
     * write.
     */
    public long insertDeviceIPCameraData(String name, int type, int project, int place, String mac, String ip, int status,
    		String did, String username, String password, int online, int active, int push, int rssi, String rmac, String rssid, String software_version, 
    		int version_code, String updated_at)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(mac == null)
    		return (-1);
    	
    	if(queryKeyColumn("ipcamera_control_device", "mac", "mac", mac) == true)
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("did", did);
    		values.put("username", username);
    		values.put("password", password);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = updateData("ipcamera_control_device", values, "mac", mac);
    	}
    	else
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("mac", mac);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("did", did);
    		values.put("username", username);
    		values.put("password", password);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = mSQLiteDatabase.insert("ipcamera_control_device", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Upserts a motion sensor keyed by mac. The next three methods differ from this one only in
     * table name, so a change here usually applies to all four.
     */
    public long insertMotionSensorData(String name, int type, int project, int place, String mac, String ip, int status, int battery_energy, int online, int active, int push, String related_ipc, int rssi, String rmac, String rssid, String software_version, int version_code, String updated_at)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(mac == null)
    		return (-1);
    	
    	if(queryKeyColumn("motion_sensor_device", "mac", "mac", mac) == true)
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("battery_energy", battery_energy);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = updateData("motion_sensor_device", values, "mac", mac);
    	}
    	else
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("mac", mac);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("battery_energy", battery_energy);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = mSQLiteDatabase.insert("motion_sensor_device", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Same flow and columns as insertMotionSensorData, aimed at door_sensor_device.
     */
    public long insertDoorSensorData(String name, int type, int project, int place, String mac, String ip, int status, int battery_energy, int online, int active, int push, String related_ipc, int rssi, String rmac, String rssid, String software_version, int version_code, String updated_at)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(mac == null)
    		return (-1);
    	
    	if(queryKeyColumn("door_sensor_device", "mac", "mac", mac) == true)
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("battery_energy", battery_energy);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = updateData("door_sensor_device", values, "mac", mac);
    	}
    	else
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("mac", mac);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("battery_energy", battery_energy);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = mSQLiteDatabase.insert("door_sensor_device", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Same flow and columns as insertMotionSensorData, aimed at smoke_sensor_device.
     */
    public long insertSmokeSensorData(String name, int type, int project, int place, String mac, String ip, int status, int battery_energy, int online, int active, int push, String related_ipc, int rssi, String rmac, String rssid, String software_version, int version_code, String updated_at)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(mac == null)
    		return (-1);
    	
    	if(queryKeyColumn("smoke_sensor_device", "mac", "mac", mac) == true)
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("battery_energy", battery_energy);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = updateData("smoke_sensor_device", values, "mac", mac);
    	}
    	else
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("mac", mac);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("battery_energy", battery_energy);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = mSQLiteDatabase.insert("smoke_sensor_device", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Same flow and columns as insertMotionSensorData, aimed at combustible_gas_sensor_device.
     */
    public long insertCombustibleGasSensorData(String name, int type, int project, int place, String mac, String ip, int status, int battery_energy, int online, int active, int push, String related_ipc, int rssi, String rmac, String rssid, String software_version, int version_code, String updated_at)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(mac == null)
    		return (-1);
    	
    	if(queryKeyColumn("combustible_gas_sensor_device", "mac", "mac", mac) == true)
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("battery_energy", battery_energy);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = updateData("combustible_gas_sensor_device", values, "mac", mac);
    	}
    	else
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("mac", mac);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("battery_energy", battery_energy);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = mSQLiteDatabase.insert("combustible_gas_sensor_device", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Same flow as the other sensors, plus alarm_type and trigger_mode, which are written on both
     * paths.
     */
    public long insertWaterSensorData(String name, int type, int project, int place, String mac, String ip, int status, int battery_energy, int alarm_type, int trigger_mode, int online, int active, int push, String related_ipc, int rssi, String rmac, String rssid, String software_version, int version_code, String updated_at)
    {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	
    	if(mac == null)
    		return (-1);
    	
    	if(queryKeyColumn("water_sensor_device", "mac", "mac", mac) == true)
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("battery_energy", battery_energy);
    		values.put("alarm_type", alarm_type);
    		values.put("trigger_mode", trigger_mode);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = updateData("water_sensor_device", values, "mac", mac);
    	}
    	else
    	{
    		values.put("name", name);
    		values.put("type", type);
    		values.put("project", project);
    		values.put("place", place);
    		values.put("mac", mac);
    		values.put("ip", ip);
    		values.put("status", status);
    		values.put("battery_energy", battery_energy);
    		values.put("alarm_type", alarm_type);
    		values.put("trigger_mode", trigger_mode);
    		values.put("online", online);
    		values.put("active", active);
    		values.put("push", push);
    		values.put("related_ipc", related_ipc);
    		values.put("rssi", rssi);
    		values.put("rmac", rmac);
    		values.put("rssid", rssid);
    		values.put("software_version", software_version);
    		values.put("version_code", version_code);
    		values.put("updated_at", updated_at);
    		
    		row = mSQLiteDatabase.insert("water_sensor_device", null, values);
    	}
    	
    	return (row);
    }
    
    /**
     * Removes every row of the table, leaving the table itself in place. The result is true only
     * when delete() reports a positive count.
     */
    public boolean deleteData(String table)
    {
    	return mSQLiteDatabase.delete(table, null, null) > 0;
    }
    
    /**
     * Deletes rows whose single key column equals any of the given values. With n values, the
     * clause holds n placeholders joined by "or", bound in array order: ["a", "b", "c"] gives
     * "col=? or col=? or col=?".
     */
    public boolean deleteData(String table,String keyColumn, String[] keyValue)
    {
    	String whereValue = "";
    	int i;
    	
    	// The loop starts at 1, so it adds one "or" term fewer than there are values; the final
    	// term is appended after it.
    	for (i=1;i<keyValue.length;i++)
    	{
        	whereValue = whereValue + keyColumn + "=? " + "or ";
    	}
    	whereValue = whereValue + keyColumn + "=?";
    	    	
    	return mSQLiteDatabase.delete(table, whereValue, keyValue) > 0;
    }
    
    /**
     * Deletes rows matching all column/value pairs, joined by "and". keyColumn needs at least
     * keyValue.length entries, because the last index used is keyValue.length-1; extra columns are
     * ignored.
     */
    public boolean deleteData(String table,String[] keyColumn, String[] keyValue)
    {
    	String whereValue = "";
    	int i;
    	
    	for (i=0;i<keyValue.length-1;i++)
    	{
        	whereValue = whereValue + keyColumn[i] + "=? " + "and ";
    	}
    	// After the loop, i equals keyValue.length-1, so this appends the last column without a
    	// trailing "and".
    	whereValue = whereValue + keyColumn[i] + "=?";
    	    	
    	return mSQLiteDatabase.delete(table, whereValue, keyValue) > 0;
    }
    
    /**
     * String.valueOf turns a null keyValue into the text "null", so such a call deletes only rows
     * holding that literal text.
     */
    public boolean deleteData(String table,String keyColumn, String keyValue)
    {
    	String whereValue = keyColumn + "=?";
    	String[] keyValues = new String[] {String.valueOf(keyValue)};
    	    	
    	return mSQLiteDatabase.delete(table, whereValue, keyValues) > 0;
    }
    
    /**
     * The int is inlined as a quoted literal, so 5 gives "col='5'". An INTEGER column compares it
     * as 5 through affinity, and a TEXT column matches the text "5".
     */
    public boolean deleteData(String table,String keyColumn, int keyValue)
    {
    	String whereValue = keyColumn + "=" + "\'" + keyValue + "\'";
    	    	
    	return mSQLiteDatabase.delete(table, whereValue, null) > 0;
    }
    
    /**
     * Sets one column to a string value on every row whose keyColumn equals any of keyValue, using
     * the same "or" clause as the matching deleteData. The result is true when at least one row
     * changed.
     */
    public boolean updateData(String table, String updateColumn, String udpateValue, String keyColumn, String[] keyValue)
    {
    	ContentValues values = new ContentValues();
    	String whereValue = "";
    	int i;
    	
    	for (i=1;i<keyValue.length;i++)
    	{
        	whereValue = whereValue + keyColumn + "=? " + "or ";
    	}
    	whereValue = whereValue + keyColumn + "=?";
    	    	
    	values.put(updateColumn, udpateValue);
    	    	   	    	
    	return mSQLiteDatabase.update(table, values, whereValue, keyValue) > 0;
    }

    /**
     * Updates rows matching all column/value pairs joined by "and", and returns the changed-row
     * count rather than a boolean. The composite-key upserts use this. The same array-length rule
     * holds as in the AND delete.
     */
    public long updateData(String table, ContentValues values, String[] keyColumn, String[] keyValue)
    {      	
    	String whereValue = "";
    	int i;
    	
    	for (i=0;i<keyValue.length-1;i++)
    	{
        	whereValue = whereValue + keyColumn[i] + "=? " + "and ";
    	}
    	whereValue = whereValue + keyColumn[i] + "=?";
    	    	   	    	
    	return mSQLiteDatabase.update(table, values, whereValue, keyValue);
    }
    
    /**
     * Single-key update used by the string-keyed upserts. A null keyValue reaches the bind as
     * null, which the binding rejects with IllegalArgumentException; the upserts guard their key
     * before getting here, except where they guard the name instead.
     */
    public long updateData(String table, ContentValues values, String keyColumn, String keyValue)
    {      	
    	String whereValue = keyColumn + "=?";
    	String[] keyValues = new String[] {keyValue};
    	
    	return mSQLiteDatabase.update(table, values, whereValue, keyValues);
    }
    
    /**
     * Binds the int as its decimal text, which an INTEGER column compares numerically; used by the
     * int-keyed upserts.
     */
    public long updateData(String table, ContentValues values, String keyColumn, int keyValue)
    {      	
    	String whereValue = keyColumn + "=?";
    	String[] keyValues = new String[] {Integer.toString(keyValue)};
    	
    	return mSQLiteDatabase.update(table, values, whereValue, keyValues);
    }
    
    /**
     * Sets one column to a string on rows where keyColumn equals keyValue, and returns true when
     * any row changed.
     */
    public boolean updateData(String table, String updateColumn, String udpateValue, String keyColumn, String keyValue)
    {
    	ContentValues values = new ContentValues();
    	String whereValue = keyColumn + "=?";
    	String[] keyValues = new String[] {keyValue};
    	    	
    	values.put(updateColumn, udpateValue);
    	    	   	    	
    	return mSQLiteDatabase.update(table, values, whereValue, keyValues) > 0;
    }
  
    /**
     * As above, with an int value, which ContentValues stores as an integer.
     */
    public boolean updateData(String table, String updateColumn, int udpateValue, String keyColumn, String keyValue)
    {
    	ContentValues values = new ContentValues();
    	String whereValue = keyColumn + "=?";
    	String[] keyValues = new String[] {keyValue};
    	    	
    	values.put(updateColumn, udpateValue);
    	    	   	    	
    	return mSQLiteDatabase.update(table, values, whereValue, keyValues) > 0;
    }
    
    /**
     * Both the new value and the key are ints; the key is bound as text and matched through column
     * affinity.
     */
    public boolean updateData(String table, String updateColumn, int udpateValue, String keyColumn, int keyValue)
    {
    	ContentValues values = new ContentValues();
    	String whereValue = keyColumn + "=?";
    	String[] keyValues = new String[] {Integer.toString(keyValue)};
    	    	
    	values.put(updateColumn, udpateValue);
    	    	   	    	
    	return mSQLiteDatabase.update(table, values, whereValue, keyValues) > 0;
    }

    /**
     * Returns every column and row of the table in storage order; the caller must close the
     * cursor.
     */
    public Cursor queryData(String table)
    {
    	return mSQLiteDatabase.query(table, null, null, null, null, null, null);
    }
    
    /**
     * Same as the full-table query, limited to one column.
     */
    public Cursor queryData(String table, String queryColumn)
    {
    	String[] columns = new String[] {queryColumn};
    	
    	return mSQLiteDatabase.query(table, columns, null, null, null, null, null);
    }
    
    /**
     * A null array selects all columns, as in the single-argument form.
     */
    public Cursor queryData(String table, String[] queryColumn)
    {    	
    	return mSQLiteDatabase.query(table, queryColumn, null, null, null, null, null);
    }
    
    /**
     * String.valueOf maps a null keyValue to the text "null" before binding.
     */
    public Cursor queryData(String table, String keyColumn, String keyValue)
    {     	
    	String whereValue = keyColumn + "=?";
    	String[] keyValues = new String[] {String.valueOf(keyValue)};
    	
    	return mSQLiteDatabase.query(table, null, whereValue, keyValues, null, null, null);
    }
    
    /**
     * Inlines the int as a quoted literal, so 4 gives "col='4'", which matches integer 4 in an
     * INTEGER column and text "4" in a TEXT column.
     */
    public Cursor queryData(String table, String keyColumn, int keyValue)
    {     	
    	String whereValue = keyColumn + "=" + "\'" + keyValue + "\'";
    	
    	return mSQLiteDatabase.query(table, null, whereValue, null, null, null, null);
    }
    
    /**
     * All pairs must match; with keys ["M", "2"] on columns ["mac", "type"], the clause is "mac=?
     * and type=?".
     */
    public Cursor queryData(String table, String[] keyColumn, String[] keyValue)
    {     	
    	String whereValue = "";
    	int i;
    	
    	for (i=0;i<keyValue.length-1;i++)
    	{
    		whereValue = whereValue + keyColumn[i] + "=? " + "and " ;
    	}
    	whereValue = whereValue + keyColumn[i] + "=?";
    	
    	return mSQLiteDatabase.query(table, null, whereValue, keyValue, null, null, null);
    }
    
    /**
     * orderString goes in as the ORDER BY clause without that keyword, for example "r_order asc";
     * null leaves the order unspecified.
     */
    public Cursor queryData(String table, String[] keyColumn, String[] keyValue, String orderString)
    {     	
    	String whereValue = "";
    	int i;
    	
    	for (i=0;i<keyValue.length-1;i++)
    	{
    		whereValue = whereValue + keyColumn[i] + "=? " + "and " ;
    	}
    	whereValue = whereValue + keyColumn[i] + "=?";
    	
    	return mSQLiteDatabase.query(table, null, whereValue, keyValue, null, null, orderString);
    }
    
    /**
     * Projection version of the single-key string query; columns not in queryColumn are absent
     * from the cursor.
     */
    public Cursor queryData(String table, String[] queryColumn, String keyColumn, String keyValue)
    {     	
    	String whereValue = keyColumn + "=?";
    	String[] keyValues = new String[] {String.valueOf(keyValue)};
    	
    	return mSQLiteDatabase.query(table, queryColumn, whereValue, keyValues, null, null, null);
    }
    
    /**
     * A byte is inlined in signed decimal form, so a byte of -1 gives "col='-1'", not 255.
     */
    public Cursor queryData(String table, String[] queryColumn, String keyColumn, byte keyValue)
    {     	
    	String whereValue = keyColumn + "=" + "\'" + keyValue + "\'";
    	
    	return mSQLiteDatabase.query(table, queryColumn, whereValue, null, null, null, null);
    }
    
    /**
     * Same as the byte form, for an int key.
     */
    public Cursor queryData(String table, String[] queryColumn, String keyColumn, int keyValue)
    {     	
    	String whereValue = keyColumn + "=" + "\'" + keyValue + "\'";
    	
    	return mSQLiteDatabase.query(table, queryColumn, whereValue, null, null, null, null);
    }
    
    /**
     * Used by the string queryKeyColumn; it selects just one column, because the caller only
     * checks whether a row exists.
     */
    public Cursor queryData(String table, String queryColumn, String keyColumn, String keyValue)
    {     	
    	String whereValue = keyColumn + "=?";
    	String[] keyValues = new String[] {String.valueOf(keyValue)};
    	String[] columns = new String[] {queryColumn};
    	
    	return mSQLiteDatabase.query(table, columns, whereValue, keyValues, null, null, null);
    }
    
    /**
     * Byte key inlined as a signed decimal literal, with a one-column projection.
     */
    public Cursor queryData(String table, String queryColumn, String keyColumn, byte keyValue)
    {     	
    	String whereValue = keyColumn + "=" + "\'" + keyValue + "\'";
    	String[] columns = new String[] {queryColumn};
    	
    	return mSQLiteDatabase.query(table, columns, whereValue, null, null, null, null);
    }
    
    /**
     * Used by the int queryKeyColumn; it inlines the key as a quoted literal.
     */
    public Cursor queryData(String table, String queryColumn, String keyColumn, int keyValue)
    {     	
    	String whereValue = keyColumn + "=" + "\'" + keyValue + "\'";
    	String[] columns = new String[] {queryColumn};
    	
    	return mSQLiteDatabase.query(table, columns, whereValue, null, null, null, null);
    }
    
    /**
     * Projection query over one key column with "or" terms, one per value; n values give n
     * placeholders.
     */
    public Cursor queryData(String table, String[] queryColumn, String keyColumn, String[] keyValue)
    {     	
    	String whereValue = "";
    	int i;
    	
    	for (i=1;i<keyValue.length;i++)
    	{
        	whereValue = whereValue + keyColumn + "=? " + "or ";
    	}
    	whereValue = whereValue + keyColumn + "=?";
    	
    	return mSQLiteDatabase.query(table, queryColumn, whereValue, keyValue, null, null, null);
    }
    
    /**
     * Projection query over several key columns joined by "and"; keyColumn needs at least
     * keyValue.length entries.
     */
    public Cursor queryData(String table, String[] queryColumn, String[] keyColumn, String[] keyValue)
    {     	
    	String whereValue = "";
    	int i;
    	
    	for (i=0;i<keyValue.length-1;i++)
    	{
    		whereValue = whereValue + keyColumn[i] + "=? " + "and " ;
    	}
    	whereValue = whereValue + keyColumn[i] + "=?";
    	
    	return mSQLiteDatabase.query(table, queryColumn, whereValue, keyValue, null, null, null);
    }
    
    /**
     * Single-column projection with the "or" clause on one key column.
     */
    public Cursor queryData(String table, String queryColumn, String keyColumn, String[] keyValue)
    {     	
    	final String[] columns = new String[] {queryColumn};
    	String whereValue = "";
    	int i;
    	
    	for (i=1;i<keyValue.length;i++)
    	{
        	whereValue = whereValue + keyColumn + "=? " + "or ";
    	}
    	whereValue = whereValue + keyColumn + "=?";
    	
    	return mSQLiteDatabase.query(table, columns, whereValue, keyValue, null, null, null);
    }
    
    /**
     * Used by the composite queryKeyColumn: one selected column, with all key pairs joined by
     * "and".
     */
    public Cursor queryData(String table, String queryColumn, String[] keyColumn, String[] keyValue)
    {     	
    	final String[] columns = new String[] {queryColumn};
    	String whereValue = "";
    	int i;
    	
    	for (i=0;i<keyValue.length-1;i++)
    	{
    		whereValue = whereValue + keyColumn[i] + "=? " + "and " ;
    	}
    	whereValue = whereValue + keyColumn[i] + "=?";
    	
    	return mSQLiteDatabase.query(table, columns, whereValue, keyValue, null, null, null);
    }

    /**
     * True when some row has keyColumn equal to keyValue. The cursor is closed inside hasRow, so
     * the check holds no database resources afterwards.
     */
    public boolean queryKeyColumn(String table, String queryColumn, String keyColumn, String keyValue)
    { 	
    	Cursor cursor = queryData(table, queryColumn, keyColumn, keyValue);

		return hasRow(cursor);
    }
    
    /**
     * Int-key existence check. The key is inlined as a quoted literal and matched through column
     * affinity.
     */
    public boolean queryKeyColumn(String table, String queryColumn, String keyColumn, int keyValue)
    { 	
    	Cursor cursor = queryData(table, queryColumn, keyColumn, keyValue);

		return hasRow(cursor);
    }
    
    /**
     * Composite-key existence check used by the timer, remote controller, key and linkage upserts.
     */
    public boolean queryKeyColumn(String table, String queryColumn, String[] keyColumn, String[] keyValue)
    { 	
    	Cursor cursor = queryData(table, queryColumn, keyColumn, keyValue);

		return hasRow(cursor);
    }
       
    /**
     * count(*) always returns exactly one row, so simpleQueryForLong has a value to read, and an
     * empty table gives 0. The table name is concatenated into the SQL, so it must name an
     * existing table.
     */
    public long queryTableRows(String tableName)
    {
    	String sql = "select count(*) from " + tableName;
    	SQLiteStatement statement = mSQLiteDatabase.compileStatement(sql);  
    	
    	return countOf(statement);
    }
    
    /**
     * Counts rows whose rmac equals the given text. The named table needs an rmac column, which
     * the per-kind device tables have. A null rmac is bound as the text "null".
     */
    public long queryTableRows(String tableName, String rmac)
    {
    	String sql = "select count(*) from " + tableName + " where rmac=?;" ;
    	SQLiteStatement statement = mSQLiteDatabase.compileStatement(sql);  
    	statement.bindString(1, String.valueOf(rmac));
    	
    	return countOf(statement);
    }
    
    /**
     * Both the table and column names are concatenated into the SQL; only the value is bound.
     */
    public long queryTableRows(String tableName, String column, String columnValue)
    {
    	String sql = "select count(*) from " + tableName + " where " + column +  "=?;";
    	SQLiteStatement statement = mSQLiteDatabase.compileStatement(sql);  
    	statement.bindString(1, String.valueOf(columnValue));
    	
    	return countOf(statement);
    }
    
    /**
     * Lists devices in one place from the seven control tables (door, window, curtain, light,
     * plug, switch and camera), reading only name through online. UNION drops rows that are
     * identical in all eight selected columns, so two such devices in different tables appear
     * once. The bound text matches the TEXT place columns, and the caller closes the cursor.
     */
    public Cursor queryByPlaceUnionTable(String place)
	{
		final String[] keyValue = new String[] {place};
		String sql = "select * from " + "(" 	
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "door_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "window_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "curtain_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "light_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "plug_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "switch_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "ipcamera_control_device" 
				+ ") where " + "place=?";
    	
		return mSQLiteDatabase.rawQuery(sql, keyValue);
	}
    
    /**
     * Covers all fourteen per-kind device tables and also returns updated_at. Integer.toString(3)
     * binds "3", the same text the insert methods store when they write int place 3 into the TEXT
     * place columns, so those rows match.
     */
    public Cursor queryByPlaceUnionTable(int place)
	{
		final String[] keyValue = new String[] {Integer.toString(place)};
		String sql = "select * from " + "(" 	
				+ "select name,type,project,place,mac,ip,status,online,updated_at " + "from " + "smart_gateway_device union " 
				+ "select name,type,project,place,mac,ip,status,online,updated_at " + "from " + "rf_converter_device union " 
				+ "select name,type,project,place,mac,ip,status,online,updated_at " + "from " + "door_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,updated_at " + "from " + "window_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,updated_at " + "from " + "curtain_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,updated_at " + "from " + "light_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,updated_at " + "from " + "plug_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,updated_at " + "from " + "switch_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,updated_at " + "from " + "ipcamera_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,updated_at " + "from " + "motion_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,updated_at " + "from " + "door_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,updated_at " + "from " + "smoke_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,updated_at " + "from " + "combustible_gas_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,updated_at " + "from " + "water_sensor_device" 
				+ ") where " + "place=?";
    	
		return mSQLiteDatabase.rawQuery(sql, keyValue);
	}
    
    /**
     * Counts devices whose rmac equals the value across the twelve node tables, without the
     * gateway and RF converter tables. Rows identical in all ten selected columns count once, and
     * this count equals the row count of queryGatewayNodeUnionTable for the same rmac, since both
     * use the same tables and columns.
     */
    public long queryRowsByRmacUnionTable(String rmac)
	{
		String sql = "select count(*) from " + "(" 	
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "door_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "window_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "curtain_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "light_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "plug_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "switch_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "ipcamera_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "motion_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "door_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "smoke_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "combustible_gas_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "water_sensor_device" 
				+ ") where " + "rmac=?";
        	
		SQLiteStatement statement = mSQLiteDatabase.compileStatement(sql);  
		statement.bindString(1, String.valueOf(rmac));
    	
    	return countOf(statement);
	}

    /** The statement's single count; the statement is closed either way. */
    private static long countOf(SQLiteStatement statement)
    {
    	try
    	{
    		// simpleQueryForLong reads the first column of the first row, which count(*) always
    		// supplies.
    		return statement.simpleQueryForLong();
    	}
    	finally
    	{
    		// The finally block releases the compiled statement even when the query throws.
    		statement.close();
    	}
    }
    
    /**
     * Returns the node devices under one rmac, with the same twelve tables and ten columns as
     * queryRowsByRmacUnionTable. The caller closes the cursor.
     */
    public Cursor queryGatewayNodeUnionTable(String rmac)
    {
    	final String[] keyValue = new String[] {rmac};
		String sql = "select * from " + "(" 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "door_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "window_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "curtain_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "light_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "plug_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "switch_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "ipcamera_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "motion_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "door_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "smoke_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "combustible_gas_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,rmac,updated_at " + "from " + "water_sensor_device" 
				+ ") where " + "rmac=?";
    	
		return mSQLiteDatabase.rawQuery(sql, keyValue);
    }
    
    /**
     * Looks a mac up across all fourteen device tables. If the same mac is stored in two tables
     * with different values, both rows come back.
     */
    public Cursor queryByMacUnionTable(String mac)
    {
		final String[] keyValue = new String[] {mac};
		String sql = "select * from " + "(" 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "smart_gateway_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "rf_converter_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "door_control_device union " 	
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "window_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "curtain_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "light_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "plug_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "switch_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "ipcamera_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "motion_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "door_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "smoke_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "combustible_gas_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "water_sensor_device" 
				+ ") where " + "mac=?";
    	
		return mSQLiteDatabase.rawQuery(sql, keyValue);
	}
    
    /**
     * Merges the gateway and RF converter tables and keeps rows whose type equals the bound text
     * form of the int, which the INTEGER type columns compare numerically.
     */
    public Cursor queryUnionAllGatewayDeviceTable(int type)
   	{
		final String[] keyValue = new String[] {Integer.toString(type)};
		String sql = "select * from " + "(" 	
				+ "select name,type,project,place,mac,ip,status,online,active,updated_at " + "from " + "smart_gateway_device union " 
				+ "select name,type,project,place,mac,ip,status,online,active,updated_at " + "from " + "rf_converter_device" 
				+ ") where " + "type=?";
    	
		return mSQLiteDatabase.rawQuery(sql, keyValue);
   	}
    
    /**
     * Merges the five sensor tables and filters by type the same way; alarm_type and trigger_mode
     * of the water table are not selected.
     */
    public Cursor queryUnionAllSensorDeviceTable(int type)
   	{
		final String[] keyValue = new String[] {Integer.toString(type)};
		String sql = "select * from " + "(" 	
				+ "select name,type,project,place,mac,ip,status,online,active,updated_at " + "from " + "motion_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,active,updated_at " + "from " + "door_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,active,updated_at " + "from " + "smoke_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,active,updated_at " + "from " + "combustible_gas_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,active,updated_at " + "from " + "water_sensor_device" 
				+ ") where " + "type=?";
    	
		return mSQLiteDatabase.rawQuery(sql, keyValue);
   	}
    
    /**
     * Returns every device row from all fourteen tables with eight shared columns and no filter.
     * UNION still drops rows that are identical in those columns.
     */
    public Cursor queryUnionAllDeviceTable()
	{
		String sql = "select * from " + "(" 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "smart_gateway_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "rf_converter_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "door_control_device union " 	
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "window_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "curtain_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "light_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "plug_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "switch_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "ipcamera_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "motion_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "door_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "smoke_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "combustible_gas_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online " + "from " + "water_sensor_device" 
				+ ")";
    	
		return mSQLiteDatabase.rawQuery(sql, null);
	}
    
    /**
     * Keeps rows whose active column equals 1; any other value, including NULL, is left out.
     */
    public Cursor queryUnionAllActiveDevice()
    {
		String sql = "select * from " + "(" 
				+ "select name,type,project,place,mac,ip,status,online,active,updated_at " + "from " + "smart_gateway_device union " 
				+ "select name,type,project,place,mac,ip,status,online,active,updated_at " + "from " + "rf_converter_device union " 
				+ "select name,type,project,place,mac,ip,status,online,active,updated_at " + "from " + "door_control_device union " 	
				+ "select name,type,project,place,mac,ip,status,online,active,updated_at " + "from " + "window_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,active,updated_at " + "from " + "curtain_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,active,updated_at " + "from " + "light_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,active,updated_at " + "from " + "plug_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,active,updated_at " + "from " + "switch_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,active,updated_at " + "from " + "ipcamera_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,active,updated_at " + "from " + "motion_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,active,updated_at " + "from " + "door_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,active,updated_at " + "from " + "smoke_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,active,updated_at " + "from " + "combustible_gas_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,active,updated_at " + "from " + "water_sensor_device" 
				+ ") where " + "active=1"; 
    	
		return mSQLiteDatabase.rawQuery(sql, null);
    }
    
    /**
     * Reports whether any device names the given value in related_ipc. The camera table has no
     * such column, so it is not part of this union. The bound value must be non-null.
     */
    public boolean queryUnionAllDeviceForIPC(String ipcamera)
    {
    	final String[] keyValue = new String[] {ipcamera};
		String sql = "select * from " + "(" 
				+ "select name,type,project,place,mac,ip,status,online,related_ipc " + "from " + "smart_gateway_device union " 
				+ "select name,type,project,place,mac,ip,status,online,related_ipc " + "from " + "rf_converter_device union " 
				+ "select name,type,project,place,mac,ip,status,online,related_ipc " + "from " + "door_control_device union " 	
				+ "select name,type,project,place,mac,ip,status,online,related_ipc " + "from " + "window_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,related_ipc " + "from " + "curtain_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,related_ipc " + "from " + "light_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,related_ipc " + "from " + "plug_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,related_ipc " + "from " + "switch_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,related_ipc " + "from " + "motion_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,related_ipc " + "from " + "door_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,related_ipc " + "from " + "smoke_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,related_ipc " + "from " + "combustible_gas_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,related_ipc " + "from " + "water_sensor_device" 
				+ ") where " + "related_ipc=?";
    	
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, keyValue);
		// hasRow closes the cursor, so nothing has to be released by the caller.
		return hasRow(cursor);
    }

    /** True when the cursor holds a row; the cursor is closed either way. */
    private static boolean hasRow(Cursor cursor)
    {
		try
		{
			// moveToFirst returns false on an empty cursor, which gives the "no row" answer.
			return (cursor != null) && cursor.moveToFirst();
		}
		finally
		{
			// The null guard lets the finally block run even when no cursor was produced.
			if(cursor != null)
				cursor.close();
		}
    }
    
    /**
     * Merges thirteen device tables, all but the camera table, with their version_code column, and
     * applies no filter.
     */
    public Cursor queryUnionAllVersionDevice()
	{
		String sql = "select * from " + "(" 
				+ "select name,type,project,place,mac,ip,status,online,version_code " + "from " + "smart_gateway_device union " 
				+ "select name,type,project,place,mac,ip,status,online,version_code " + "from " + "rf_converter_device union " 
				+ "select name,type,project,place,mac,ip,status,online,version_code " + "from " + "door_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,version_code " + "from " + "window_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,version_code " + "from " + "curtain_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,version_code " + "from " + "light_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,version_code " + "from " + "plug_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,version_code " + "from " + "switch_control_device union " 
				+ "select name,type,project,place,mac,ip,status,online,version_code " + "from " + "motion_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,version_code " + "from " + "door_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,version_code " + "from " + "smoke_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,version_code " + "from " + "combustible_gas_sensor_device union " 
				+ "select name,type,project,place,mac,ip,status,online,version_code " + "from " + "water_sensor_device" 
				+ ")";
    	
		return mSQLiteDatabase.rawQuery(sql, null);
	}
    
    /**
     * Returns all message columns, newest first by the text value of updated_at.
     */
    public Cursor querySystemMessage()
	{
		final String sql = "select * from " + "system_message " + "order by " + "updated_at desc";
			    	
		return mSQLiteDatabase.rawQuery(sql, null);
	}
    
    /**
     * Static, so it holds no reference to the outer instance. It reads only the static table
     * definitions, name and version.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
    	  public DatabaseHelper(Context context)
    	  {
    		  // A null cursor factory makes queries return the platform's default cursors.
    		  super(context, DATABASE_NAME, null, DATABASE_VERSION);
    	  }

    	  /**
    	   * The helper runs this only for a file with no stored version, inside its own
    	   * transaction, so a failing statement leaves no partial set of tables.
    	   */
    	  @Override
    	  public void onCreate(SQLiteDatabase db)
    	  {
    		  // The account, message, timer, controller, linkage, version and slot tables come
    		  // first; creation order does not matter, since no table refers to another.
    		  db.execSQL(CREATE_USER_TABLE);
    		  db.execSQL(CREATE_SUB_ACCOUNT_TABLE);
    		  db.execSQL(CREATE_SYSTEM_MESSAGE_TABLE);
    		  db.execSQL(CREATE_DEVICE_TYPE_TABLE);
    		  db.execSQL(CREATE_PLACE_TYPE_TABLE);
    		  db.execSQL(CREATE_OPERATION_TIMER_TABLE);
    		  db.execSQL(CREATE_REMOTE_CONTROLLER_TABLE);
    		  db.execSQL(CREATE_REMOTE_CONTROLLER_KEY_TABLE);
    		  db.execSQL(CREATE_DEVICE_LINKAGE_TABLE);
    		  db.execSQL(CREATE_DEVICE_TABLE);
    		  db.execSQL(CREATE_DEVICE_VERSION_TABLE);
    		  db.execSQL(CREATE_SUBORDINATE_DEVICE_TABLE);
    		  db.execSQL(CREATE_GATEWAY_CONTROL_TABLE);
    		  db.execSQL(CREATE_RF_CONVERTER_TABLE);
    		  
    		  // Each per-kind table created from here on must also be added to the union queries
    		  // if it is to appear in their results.
    		  db.execSQL(CREATE_DOOR_CONTROL_TABLE);
    		  db.execSQL(CREATE_WINDOW_CONTROL_TABLE);
    		  db.execSQL(CREATE_CURTAIN_CONTROL_TABLE);
    		  db.execSQL(CREATE_LIGHT_CONTROL_TABLE);
    		  db.execSQL(CREATE_PLUG_CONTROL_TABLE);
    		  db.execSQL(CREATE_SWITCH_CONTROL_TABLE);
    		  db.execSQL(CREATE_IPCAMERA_CONTROL_TABLE);
    		  db.execSQL(CREATE_MOTION_SENSOR_TABLE);
    		  db.execSQL(CREATE_DOOR_SENSOR_TABLE);
    		  db.execSQL(CREATE_SMOKE_SENSOR_TABLE);
    		  db.execSQL(CREATE_COMBUSTIBLE_GAS_SENSOR_TABLE);
    		  db.execSQL(CREATE_WATER_SENSOR_TABLE);
    	  }

    	  /**
    	   * Runs only when DATABASE_VERSION is higher than the version stored in the file. It drops
    	   * every table of the file (Android's android_metadata and SQLite's own aside) and then runs
    	   * onCreate on the same database, so the tables are made anew with their current columns
    	   * and the rows they held are gone.
    	   */
    	  @Override
    	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    	  {
    		  // Reads the table names from the schema table, so tables from any earlier layout are
    		  // found too, not only the 26 defined now.
    		  Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
    				  + " AND name <> 'android_metadata' AND name NOT LIKE 'sqlite_%'", null);
    		  while (tables.moveToNext())
    			  db.execSQL("DROP TABLE IF EXISTS " + tables.getString(0));
    		  tables.close();
    		  // onCreate runs on the same handle within the helper's upgrade transaction, so the
    		  // drops and the new tables are committed together.
    		  onCreate(db);
    	  }
    }
}
