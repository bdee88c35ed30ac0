/*
 * Checks BatteryStatus, which reads the sticky battery-changed broadcast, encodes plug type and
 * level as one string, and keeps a bounded list of recorded readings. The singleton is cleared
 * before each test so getInstance binds to this test's Application.
 */
package com.welvarix.sys.ces.battery;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryStatusTest {
    private Application app;

    @Before
    public void resetSingleton() throws Exception {
        Field instance = BatteryStatus.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Sticky, so a later read of battery state finds it even though it was sent before the read.
     */
    private void battery(int plugged, int level, int scale) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
        app.sendStickyBroadcast(intent);
    }

    @Test
    public void encodesPlugTypeAndLevelFromTheStickyBroadcast() {
        BatteryStatus status = BatteryStatus.getInstance(app);
        // The value expected before any battery broadcast exists.
        assertEquals("-10001", status.getBatteryInfo());

        battery(BatteryManager.BATTERY_PLUGGED_USB, 57, 100);
        // USB is plug type 2 and 57 of 100 is 57 percent, giving 2*10000+57 = 20057.
        assertEquals("20057", status.getBatteryInfo());

        battery(0, 1, 3);
        // Level is scaled to a percentage, so 1 of 3 gives 33; unplugged (0) leaves only the
        // percentage in the string.
        assertEquals(33, status.getBatteryLevel());
        assertEquals("33", status.getBatteryInfo());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void keepsTheNewestTenRecordsOncePastTwenty() throws Exception {
        BatteryStatus status = BatteryStatus.getInstance(app);
        battery(1, 5, 100);
        status.recordBatteryInfo();
        assertEquals("10005", status.getRecordString());

        StringBuilder newest = new StringBuilder();
        // Twenty more records make 21 in all; the expected string holds only levels 11 to 20, each
        // as 10000+level, comma-joined.
        for (int level = 1; level <= 20; level++) {
            battery(1, level, 100);
            status.recordBatteryInfo();
            if (level > 10) {
                newest.append(newest.length() == 0 ? "" : ",").append(10000 + level);
            }
        }
        Field field = BatteryStatus.class.getDeclaredField("records");
        field.setAccessible(true);
        assertEquals(10, ((List<String>) field.get(status)).size());
        assertEquals(newest.toString(), status.getRecordString());
    }
}
