/*
 * Decides whether any stored device has newer firmware available by comparing each row's installed
 * version_code with the latest version recorded for its model. The static method opens the
 * Database and walks every row of the union query. For each row it takes a fresh cursor on
 * device_version_table, reads that cursor's first row, and picks one column from it by the row's
 * type and project pair. A single match with a greater table version and an online state of 1 or 3
 * flips the result to true, and later rows never reset it. All cursors and the database are closed
 * before the yes/no answer is returned, and the answer does not say which row qualified.
 */
package com.cydeno.thomas.Model;

import android.database.Cursor;

import com.cydeno.thomas.Database.Database;

/**
 * Holds no state; the static check below does all its database work between its own open() and
 * close() calls.
 */
public class FirmwareUpdate {
    //判断设备固件是否需要更新
    public static boolean checkDeviceFirmwareUpdate(Database mdatabase){

        // Starts false and is only ever set to true, so the result is an OR over all rows: true if
        // at least one row qualifies, false when the rows are empty or none match.
        boolean deviceUpdate = false;

        //判断版本号
        mdatabase.open();
        // Each row of this cursor carries at least the type, project, mac, online and version_code
        // columns read below; the query runs only after open() above.
        Cursor cursorunion = mdatabase.queryUnionAllVersionDevice();

        // moveToFirst() doubles as the emptiness check: with a null cursor or zero rows the loop
        // is skipped and the method returns false.
        if (cursorunion!=null && cursorunion.moveToFirst()) {
            // Every row is visited even after deviceUpdate has become true, since nothing breaks
            // out early; moveToPosition(i) is what advances the cursor, so i stays within 0 to
            // getCount()-1.
            for(int i=0; i<cursorunion.getCount(); i++){
                cursorunion.moveToPosition(i);
                // Columns are looked up by name on every row, so these reads depend on the union
                // query exposing columns with exactly these names.
                int type = cursorunion.getInt(cursorunion.getColumnIndex("type"));
                int project = cursorunion.getInt(cursorunion.getColumnIndex("project"));
                String devicemac = cursorunion.getString(cursorunion.getColumnIndex("mac"));
                int online = cursorunion.getInt(cursorunion.getColumnIndex("online"));
                int versioncode = cursorunion.getInt(cursorunion.getColumnIndex("version_code"));

                // A new cursor on the version table is opened for every row of the outer cursor
                // and closed at the end of the same iteration. Only its first row is read, so the
                // table is used as a single row holding one latest-version column per model.
                Cursor version = mdatabase.queryData("device_version_table");
                // If the version query returns null or no rows, this row is skipped without
                // changing the result and the loop moves on.
                if(version!=null && version.moveToFirst()){
                    // online 状态 1 或 3 时才提示更新
                    switch (type){
                        // Type selects a device family and project selects the model column within
                        // it; only the listed project values map to a column, and any other
                        // project falls through every else-if with no effect.
                        case 0x21:
                            if(project == 1){
                                // Example: a row with type 0x21, project 1, version_code 5 and
                                // online 3, against a yet6200_version of 7, gives 7 > 5 with
                                // online 3, so deviceUpdate becomes true. With online 2, or with
                                // version_code 7, the flag is left as it was.
                                int gatewayversion = version.getInt(version.getColumnIndex("yet6200_version"));
                                // The comparison is strict, so equal versions never count as an
                                // update, and both the newer-version and the online conditions
                                // must hold together.
                                if(gatewayversion>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 2){
                                int gatewayversion = version.getInt(version.getColumnIndex("yet6201_version"));
                                if(gatewayversion>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 3){
                                int gatewayversion = version.getInt(version.getColumnIndex("yet6202_version"));
                                if(gatewayversion>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 4){
                                int gatewayversion = version.getInt(version.getColumnIndex("yet6203_version"));
                                if(gatewayversion>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 5){
                                int gatewayversion = version.getInt(version.getColumnIndex("yet6204_version"));
                                if(gatewayversion>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            break;
                        // For this family the project values are not contiguous: 1 and 5 through
                        // 10 have columns, while 2, 3 and 4 match nothing.
                        case 0x01:
                            if(project == 1){
                                int living_yet6950 = version.getInt(version.getColumnIndex("yet6950_version"));
                                if(living_yet6950>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 5){
                                int living_yet6955 = version.getInt(version.getColumnIndex("yet6955_version"));
                                if(living_yet6955>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 6){
                                int living_yet6956 = version.getInt(version.getColumnIndex("yet6956_version"));
                                if(living_yet6956>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 7){
                                int living_yet6956_2 = version.getInt(version.getColumnIndex("yet6956_2_version"));
                                if(living_yet6956_2>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 8){
                                int living_yet6955_2 = version.getInt(version.getColumnIndex("yet6955_2_version"));
                                if(living_yet6955_2>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 9){
                                int living_yet6956_3 = version.getInt(version.getColumnIndex("yet6956_3_version"));
                                if(living_yet6956_3>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 10){
                                int living_yet6956_3_s12 = version.getInt(version.getColumnIndex("yet6956_3_s12_version"));
                                if(living_yet6956_3_s12>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            break;
                        // Projects are tested in the order 1, 7, 4, 5, 6, 8. Each branch checks
                        // one exact value, so the order has no effect on the result, and projects
                        // 2 and 3 match nothing.
                        case 0x02:
                            if(project == 1){
                                int bing_yet866 = version.getInt(version.getColumnIndex("yet866_version"));
                                if(bing_yet866>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 7){
                                int bing_yet866_3 = version.getInt(version.getColumnIndex("yet866_3_version"));
                                if(bing_yet866_3>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 4){
                                int bing_yet868 = version.getInt(version.getColumnIndex("yet868_version"));
                                if(bing_yet868>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 5){
                                int bing_yet845 = version.getInt(version.getColumnIndex("yet845_version"));
                                if(bing_yet845>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 6){
                                int bing_yet863 = version.getInt(version.getColumnIndex("yet863_version"));
                                if(bing_yet863>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 8){
                                int bing_yet6006 = version.getInt(version.getColumnIndex("yet6006_version"));
                                if(bing_yet6006>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            break;
                        // Families 0x03 and 0x04 each map projects 1 and 2 to their own column,
                        // while family 0x05 maps only project 1.
                        case 0x03:
                            if(project == 1){
                                int wet1_yet846 = version.getInt(version.getColumnIndex("yet846_version"));
                                if(wet1_yet846>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 2){
                                int wet1_yet847 = version.getInt(version.getColumnIndex("yet847_version"));
                                if(wet1_yet847>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            break;
                        case 0x04:
                            if(project == 1){
                                int witch_yet848 = version.getInt(version.getColumnIndex("yet848_version"));
                                if(witch_yet848>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 2){
                                int witch_yet858 = version.getInt(version.getColumnIndex("yet858_version"));
                                if(witch_yet858>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            break;
                        case 0x05:
                            if(project == 1){
                                int situation_yet6131 = version.getInt(version.getColumnIndex("yet6131_version"));
                                if(situation_yet6131>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            break;
                        // Projects 1 to 4 of this family each map to their own column; any other
                        // project value is ignored.
                        case 0x06:
                            if(project == 1){
                                int relay_yet6002 = version.getInt(version.getColumnIndex("yet6002_version"));
                                if(relay_yet6002>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 2){
                                int relay_yet6003 = version.getInt(version.getColumnIndex("yet6003_version"));
                                if(relay_yet6003>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 3){
                                int relay_yet6004 = version.getInt(version.getColumnIndex("yet6004_version"));
                                if(relay_yet6004>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 4){
                                int relay_yet6005 = version.getInt(version.getColumnIndex("yet6005_version"));
                                if(relay_yet6005>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            break;
                        // This family has ten branches listed out of numeric order. Each compares
                        // project against one exact value, so another model needs one more else-if
                        // with its column name, placed anywhere in the chain.
                        case 0x07:
                            if(project == 3){
                                int sofa_yet401 = version.getInt(version.getColumnIndex("yet401_version"));
                                if(sofa_yet401>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 2){
                                int sofa_yet402 = version.getInt(version.getColumnIndex("yet402_version"));
                                if(sofa_yet402>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 6){
                                int sofa_yet402jy = version.getInt(version.getColumnIndex("yet402jy_version"));
                                if(sofa_yet402jy>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 4){
                                int sofa_yet402t = version.getInt(version.getColumnIndex("yet402t_version"));
                                if(sofa_yet402t>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 9){
                                int sofa_yet402_3 = version.getInt(version.getColumnIndex("yet402_3_version"));
                                if(sofa_yet402_3>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 5){
                                int sofa_yetsc403 = version.getInt(version.getColumnIndex("yetsc403_version"));
                                if(sofa_yetsc403>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 1){
                                int sofa_yet404 = version.getInt(version.getColumnIndex("yet404_version"));
                                if(sofa_yet404>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 7){
                                int sofa_yet404_2 = version.getInt(version.getColumnIndex("yet404_2_version"));
                                if(sofa_yet404_2>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 8){
                                int sofa_yet404_3 = version.getInt(version.getColumnIndex("yet404_3_version"));
                                if(sofa_yet404_3>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            else if(project == 10){
                                int sofa_yet404_3_s36 = version.getInt(version.getColumnIndex("yet404_3_s36_version"));
                                if(sofa_yet404_3_s36>versioncode && (online==1||online==3)) {
                                    deviceUpdate = true;
                                }
                            }
                            // A type value with no case here, such as 0x08, leaves the result
                            // unchanged because the switch has no default branch.
                            break;
                    }
                }
                // The version cursor is closed even when moveToFirst() failed, so each per-row
                // cursor is released before the next iteration opens another.
                if(version!=null){
                    version.close();
                }
            }
        }
        // The union cursor is closed only after the loop, because every iteration still reads from
        // it.
        if(cursorunion!=null){
            cursorunion.close();
        }
        // close() is called unconditionally, pairing with the open() at the start of the method.
        mdatabase.close();

        // true means at least one row with online 1 or 3 has a version_code below its model's
        // column in the version table.
        return deviceUpdate;
    }
}
