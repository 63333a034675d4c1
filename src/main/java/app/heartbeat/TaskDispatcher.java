/*
 * One class carries several small behaviours, chosen by taskType, behind three interfaces: a
 * database/cursor function (apply), a version extractor (extract) and a component factory
 * (create). In apply, type 1 queries the transport contexts that have events and hands the cursor
 * to a new type-3 instance. Type 3 maps each row to a TransportContext, type 2 rethrows as a
 * SynchronizationException, and other types just advance a cursor. In extract, type 5 yields the
 * app's target SDK and other types a device form-factor string.
 */
package app.heartbeat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Base64;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.util.ArrayList;

public final class TaskDispatcher implements ComponentFactory<Object>, EventStoreCursor.Function, LibraryVersionComponent.VersionExtractor<Context> {
    /**
     * The same value picks a branch in apply, extract and create, and its meaning differs in each.
     */
    public final int taskType;

    public TaskDispatcher(int taskType) {
        this.taskType = taskType;
    }

    @Override
    public final Object apply(Object arg) {
        switch (this.taskType) {
            case 1 : {
                SQLiteDatabase database = (SQLiteDatabase)arg;
                // The join keeps only contexts with at least one event, and DISTINCT removes
                // repeats when a context has several events. The cursor goes to a type-3
                // dispatcher to be turned into a list.
                return EventStoreCursor.tryWithCursor(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), new TaskDispatcher(3));
            }
            case  2 : {
                Throwable ex = (Throwable)arg;
                // Type 2 never returns normally; it always throws, keeping the given throwable as
                // the cause.
                throw new SynchronizationException("Timed out while trying to open db.", ex);
            }
            case  3 : {
                Cursor cursor = (Cursor)arg;
                ArrayList list = new ArrayList();
                while (cursor.moveToNext()) {
                    TransportContext.Builder builder = TransportContext.builder();
                    // Column indices follow the SELECT order: 0 is _id (not read), 1 backend_name,
                    // 2 priority, 3 extras.
                    builder.setBackendName(cursor.getString(1));
                    builder.setPriority(PriorityMapping.valueOf(cursor.getInt(2)));
                    String extras = cursor.getString(3);
                    // Extras are stored as Base64 text; a null column stays null rather than being
                    // decoded.
                    builder.setExtras((extras == null) ? null : Base64.decode(extras, Base64.DEFAULT));
                    list.add(builder.build());
                }
                return list;
            }
            // Any other type only advances the cursor and returns whether a row was there, boxed
            // as a Boolean.
            default : return ((Cursor)arg).moveToNext();
        }
    }

    @Override
    public String extract(Context context) {
        int sdkInt = 0;
        String s = "";
        switch (this.taskType) {
            // Returns the target SDK as text, e.g. "33", or an empty string when ApplicationInfo
            // is null.
            case 5:
                String str = "";
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                if (applicationInfo != null) {
                    sdkInt = applicationInfo.targetSdkVersion;
                    str = String.valueOf(sdkInt);
                }
                return str;
            default:
                // The first matching feature wins, in the order tv, watch, auto, embedded, and
                // each later check is gated by API level. A phone with none of these features
                // returns an empty string.
                sdkInt = Build.VERSION.SDK_INT;
                PackageManager pm = context.getPackageManager();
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
    public Object create(ComponentContainer componentContainer) {
        // Type 0 builds a HeartBeatController from the container's Context. Every other type
        // takes the installations component from the container.
        switch(taskType){
            case 0:
                Context context = componentContainer.get(Context.class);
                componentContainer.setOf(HeartBeatConsumer.class);
                return new HeartBeatController(context);
            default:
                return componentContainer.get(FirebaseInstallationsApi.class);
        }
    }
}
