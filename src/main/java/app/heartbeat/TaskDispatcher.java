package app.heartbeat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Base64;

import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import java.util.ArrayList;
import java.util.List;

import l2.k_2;

import m5.g_2;

import q2.m_2;

import v4.v_2;

/**
 * One class serves several callback interfaces, and taskType picks which branch each method runs.
 */
public final class TaskDispatcher implements v4.f_2, m_2.a, g_2.a {
    public final int taskType;

    public TaskDispatcher(int taskType) {
        this.taskType = taskType;
    }

    @Override
    public final Object apply(Object arg) {
        // Type 1 lists transport contexts that have events, 2 turns a database-open timeout into
        // an exception, and 3 maps cursor rows. Any other type only advances the cursor.
        switch (this.taskType) {
            case 1 : {
                SQLiteDatabase database = (SQLiteDatabase)arg;
                i2.b_2 interaction = m_2.f;
                // Rows are mapped by a dispatcher of type 3, so the SELECT's column order must
                // match the indexes 1 to 3 read there. DISTINCT keeps a context with many events
                // to one row.
                return (List) m_2.p(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), new TaskDispatcher(3));
            }
            case  2 : {
                Throwable ex = (Throwable)arg;
                i2.b_2 interaction = m_2.f;
                throw (new r2.a("Timed out while trying to open db.", ex));
            }
            case  3 : {
                Cursor cursor = (Cursor)arg;
                i2.b_2 interaction = m_2.f;
                ArrayList list = new ArrayList();
                while (cursor.moveToNext()) {
                    l2.c_2.a builder = k_2.a();
                    builder.b(cursor.getString(1));
                    builder.c(t2.a.b(cursor.getInt(2)));
                    String extras = cursor.getString(3);
                    // Extras are stored as Base64 text. A null column leaves the extras null
                    // instead of failing to decode.
                    builder.b = (extras == null) ? null : Base64.decode(extras, 0);
                    list.add(builder.a());
                }
                return list;
            }
            default : return ((Cursor)arg).moveToNext();
        }
    }

    @Override
    public String a(Context context) {
        int sdkInt = 0;
        String s = "";
        // Type 5 returns the app's target SDK as text, or "" when ApplicationInfo is null. Other
        // types return a device kind, or "" when no feature matches.
        switch (this.taskType) {
            case 5:
                String str = "";
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                if (applicationInfo != null) {
                    sdkInt = applicationInfo.targetSdkVersion;
                    str = String.valueOf(sdkInt);
                }
                return str;
            default:
                sdkInt = Build.VERSION.SDK_INT;
                PackageManager pm = context.getPackageManager();
                // The first match wins, so a device reporting several features gets the earliest
                // in this order. Each later feature is checked only from the SDK level given.
                if (pm.hasSystemFeature("android.hardware.type.television"))
                    s = "tv";
                else if (sdkInt >= 20 && pm.hasSystemFeature("android.hardware.type.watch"))
                    s =  "watch";
                else if (sdkInt >= 23 && pm.hasSystemFeature("android.hardware.type.automotive"))
                    s = "auto";
                else if (sdkInt >= 26 && pm.hasSystemFeature("android.hardware.type.embedded"))
                    s = "embedded";

        }
        return s;
    }

    @Override
    public Object d(v_2 componentContainer) {
        // Type 0 builds a HeartBeatController from the container's Context. Every other type
        // delegates to FirebaseInstallationsRegistrar.
        switch(taskType){
            case 0:
                Context context = componentContainer.a(Context.class);
                componentContainer.e(c5.d_2.class);
                return new HeartBeatController(context);
            default:
                return FirebaseInstallationsRegistrar.a(componentContainer);
        }
    }
}
