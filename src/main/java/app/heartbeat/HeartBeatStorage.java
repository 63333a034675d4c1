/*
 * Keeps, per key, the last heartbeat time in the private "FirebaseAppHeartBeat" preferences.
 * tryRecordHeartBeat answers whether this is the first record for the key on the current calendar
 * day, as rendered by DATE_FORMAT. It stores the new time whenever it answers true.
 */
package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class HeartBeatStorage {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy z");

    public static HeartBeatStorage instance;

    public final SharedPreferences prefs;

    public HeartBeatStorage(Context context) {
        this.prefs = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
        context.getSharedPreferences("FirebaseAppHeartBeatStorage", Context.MODE_PRIVATE);
    }

    public synchronized boolean tryRecordHeartBeat(String key, long timeInLong) {
        if (prefs.contains(key)) {
            long lastTime = prefs.getLong(key, -1);
            Date lastDate = new Date(lastTime);
            Date currDate = new Date(timeInLong);
            // Days are compared as "dd/MM/yyyy z" strings, so 23:59 one day and 00:01 the next
            // differ and return true. Two times within the same day match and return false,
            // leaving the old time stored.
            if (!DATE_FORMAT.format(lastDate).equals(DATE_FORMAT.format(currDate))) {
                prefs.edit().putLong(key, timeInLong).apply();
                return true;
            } else {
                return false;
            }
        } else {
            // A key never seen before is always recorded and counted as new.
            prefs.edit().putLong(key, timeInLong).apply();
            return true;
        }
    }

}
