/*
 * Reads the sticky battery-changed broadcast to get charge percent and plug type, and packs them
 * into one number string. It keeps a short history of such strings that can be joined for
 * reporting. The singleton keeps the context from its first getInstance call; later contexts are
 * ignored.
 */
package com.welvarix.sys.ces.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.List;

public class BatteryStatus {
    private static volatile BatteryStatus instance = null;
    private Context context = null;
    private List<String> records = new ArrayList<String>();


    private BatteryStatus(Context context) {
        this.context = context;
    }

    public static BatteryStatus getInstance(Context context) {
        if (instance == null) {
            synchronized (BatteryStatus.class) {
                if (instance == null) {
                    instance = new BatteryStatus(context);
                }
            }
        }
        return instance;
    }

    public int getBatteryLevel() {
        // 注册BroadcastReceiver
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            return -1;
        }
        // 通过level和scale计算百分比
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        float batteryPct = 100 * (level / (float) scale);
        // Scaling by ten, rounding, then integer division leaves a whole percent. For example,
        // level 1 of scale 3 gives 33.33, which rounds to 333 and divides to 33.
        return (Math.round(batteryPct * 10) / 10);
    }

    public int getPlugType() {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            return -1;
        }
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
    }

    public String getBatteryInfo() {
        int plugType = -1;
        int level = -1;
        synchronized (this){
            try {
                plugType = getPlugType();
                level = getBatteryLevel();
            } catch (Exception e) {
                return Integer.toString(-10001);
            }
            // Plug type fills the ten-thousands place and the level the rest, so plug 2 at 57
            // percent gives "20057". A missing intent gives -1 for both values, which also encodes
            // to -10001, the same string a caught exception returns.
            return Integer.toString(plugType * 10000 + level);
        }
    }

    public synchronized void recordBatteryInfo() {
        String currentBattery = getBatteryInfo();
        if (currentBattery == null) return;
        records.add(currentBattery);

        // 防止records过大，记录20条，取后10条
        try {
            int sz = records.size();
            // Once a 21st record is added, only the newest 10 are kept, so the list holds at most
            // 20 after this step.
            if (sz > 20) {
                List<String> newRecords = new ArrayList<String>(records.subList(sz-10, sz));
                records.clear();
                records = newRecords;
            }
        } catch (Throwable throwable) {}
    }

    public synchronized String getRecordString() {
        String strRecords = "";
        int recordSize = records.size();
        if (recordSize <= 0) {
            return "";
        }

        if (recordSize == 1) {
            return records.get(0);
        }

        try {
            // At most the newest ten records are joined with commas and the trailing comma is cut
            // off; for example, records a, b, c give "a,b,c".
            List<String> lastRecords = records.subList(recordSize-10 <= 0 ? 0:recordSize-10, recordSize);
            for (int i = 0; i < lastRecords.size(); i++) {
                strRecords += lastRecords.get(i) + ",";
            }
            strRecords = strRecords.substring(0, strRecords.length()-1);
        } catch (Throwable throwable) {}
        return strRecords;
    }


}
