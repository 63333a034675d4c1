package app;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dagger.internal.InstanceFactory;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import app.heartbeat.HeartBeatController;
import app.heartbeat.TaskDispatcher;
import app.model.DependencyProvider;
import core.AppConfig;
import internal.ExtractionService;
import oblanex.AccountModel;
import oblanex.ChunkDescriptorCallback;
import oblanex.ChunkStore;
import oblanex.ExtractionComponents;
import oblanex.ServiceClientProvider;
import oblanex.ExtractionCoordinator;
import oblanex.ExtractionStorage;
import oblanex.ExtractionTaskFactory;
import oblanex.GetChunkFileDescriptorTask;
import oblanex.KeepAliveCallback;
import oblanex.KeepAliveTask;
import oblanex.ServiceClient;
import oblanex.SettingsModel;
import oblanex.e0_2;
import oblanex.k1_2;
import oblanex.p0_2;
import oblanex.r_2;
import oblanex.u_2;
import oblanex.x1_2;
import oblanex.y0_2;
import tasks.CompletionSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /**
     * The Robolectric application, whose preferences start empty in each test.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void heartBeatCodeTellsWhichHeartBeatsAreNewToday() {
        HeartBeatController controller = new HeartBeatController(context);
        // The first call gives 4; a repeat on the same day gives 1; another SDK name gives 2.
        assertEquals(4, controller.getHeartBeatCode("fire-app"));
        assertEquals(1, controller.getHeartBeatCode("fire-app"));
        assertEquals(2, controller.getHeartBeatCode("fire-other"));
        SharedPreferences prefs = context.getSharedPreferences("FirebaseAppHeartBeat", 0);
        // Moving the global time back three days (3 * 86400000 ms) makes the next code 3.
        prefs.edit().putLong("fire-global", System.currentTimeMillis() - 3 * 86400000L).commit();
        assertEquals(3, controller.getHeartBeatCode("fire-app"));
    }

    @Test
    public void taskDispatcherReadsTransportContextsAndComponents() {
        // An in-memory database, created fresh for this test.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT, priority INTEGER, extras TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER)");
        // Context 3 has no events. Extras are stored as Base64 text and come back decoded.
        db.execSQL("INSERT INTO transport_contexts VALUES (1, 'cct', 1, 'aGk='), (2, 'idle', 0, NULL), (3, 'unused', 2, NULL)");
        db.execSQL("INSERT INTO events (context_id) VALUES (1), (1), (2)");
        @SuppressWarnings("unchecked")
        List<TransportContext> contexts = (List<TransportContext>) new TaskDispatcher(1).apply(db);
        // Only contexts that have events are returned: 1 and 2, in that order.
        assertEquals(2, contexts.size());
        assertEquals("cct", contexts.get(0).getBackendName());
        // Stored priority 1 maps to VERY_LOW.
        assertEquals(Priority.VERY_LOW, contexts.get(0).getPriority());
        assertEquals("hi", new String(contexts.get(0).getExtras()));
        assertNull(contexts.get(1).getExtras());
        try {
            // Mode 2 turns a lock failure into a SynchronizationException with a fixed message.
            new TaskDispatcher(2).apply(new IllegalStateException("locked"));
            fail();
        } catch (SynchronizationException e) {
            assertEquals("Timed out while trying to open db.", e.getMessage());
        }

        // Mode 5 reports the target SDK version as text.
        assertEquals(String.valueOf(context.getApplicationInfo().targetSdkVersion), new TaskDispatcher(5).extract(context));
        // Mode 4 gives the device type: empty on a plain device, "watch" once the feature is set.
        assertEquals("", new TaskDispatcher(4).extract(context));
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.type.watch", true);
        assertEquals("watch", new TaskDispatcher(4).extract(context));

        // Only Context resolves in this container; every other lookup gives null or an empty set.
        ComponentContainer container = new ComponentContainer() {
            public <T> T get(Class<T> type) {
                return type == Context.class ? type.cast(context) : null;
            }
            public <T> Provider<T> getProvider(Class<T> type) {
                return null;
            }
            public <T> Deferred<T> getDeferred(Class<T> type) {
                return null;
            }
            public <T> Set<T> setOf(Class<T> type) {
                return Collections.emptySet();
            }
            public <T> Provider<Set<T>> setOfProvider(Class<T> type) {
                return null;
            }
        };
        // Mode 0 builds a controller over fresh storage, so its first code is 4.
        assertEquals(4, ((HeartBeatController) new TaskDispatcher(0).create(container)).getHeartBeatCode("fire-x"));
    }

    /** An extraction service that answers each call through its callback. */
    static final class Service implements ExtractionService {
        Bundle chunk;
        /**
         * When set, every call throws before the callback is touched.
         */
        boolean fail;

        public void getChunkFileDescriptor(String packName, Bundle chunk, Bundle extras, ChunkDescriptorCallback callback) throws RemoteException {
            if (fail) {
                throw new RemoteException("gone");
            }
            this.chunk = chunk;
            callback.onResult(chunk);
        }

        public void keepAlive(String packName, Bundle extras, KeepAliveCallback callback) throws RemoteException {
            if (fail) {
                throw new RemoteException("gone");
            }
            // Always answers with error -1, so the task's source ends with an exception.
            callback.onError(-1);
        }
    }

    @Test
    public void assetPackTasksCallTheServiceAndReport() {
        Service service = new Service();
        ServiceClient client = new ServiceClient(service);
        ExtractionCoordinator coordinator = new ExtractionCoordinator("maps", client, client);
        CompletionSource chunkResult = new CompletionSource();
        // The slice id and chunk number go into the bundle the service receives.
        new GetChunkFileDescriptorTask(coordinator, new CompletionSource(), 7, "base", "slice-1", 3, chunkResult).run();
        assertEquals("slice-1", service.chunk.getString("slice_id"));
        assertEquals(3, service.chunk.getInt("chunk_number"));
        // The service echoes the bundle, so the result is that same object.
        assertSame(service.chunk, chunkResult.result);

        CompletionSource keepAlive = new CompletionSource();
        new KeepAliveTask(coordinator, new CompletionSource(), keepAlive).run();
        // The error message carries the coordinator's pack name.
        assertEquals("maps: extraction error -1", keepAlive.exception.getMessage());

        service.fail = true;
        CompletionSource failed = new CompletionSource();
        new GetChunkFileDescriptorTask(coordinator, new CompletionSource(), 7, "base", "slice-1", 3, failed).run();
        // A RemoteException reaches the source wrapped as the cause.
        assertTrue(failed.exception.getCause() instanceof RemoteException);

        ExtractionStorage storage = new ExtractionStorage();
        // Runs tasks inline on the calling thread.
        Executor executor = Runnable::run;
        ExtractionComponents components = (ExtractionComponents) new ExtractionTaskFactory(() -> storage, new ServiceClientProvider(service),
                AccountModel::new, () -> executor, ChunkStore::new, AppConfig::new, SettingsModel::new).get();
        assertSame(storage, components.storage);
        assertSame(service, components.client.get().service);
        // The components keep one client, although the provider makes a new one on each call.
        assertSame(components.client.get(), components.client.get());
        assertSame(executor, components.executor.get());

        u_2 balance = new u_2();
        r_2 rate = new r_2();
        // Only the balance, price, rate and settings providers feed the built x1_2.
        DependencyProvider dependencies = new DependencyProvider(() -> balance, InstanceFactory.create("price"), InstanceFactory.create(rate), q4.a::new,
                y0_2::new, p0_2::new, e0_2::new, () -> "settings", l4.c_2::new, k1_2::new);
        x1_2 built = (x1_2) dependencies.get();
        assertSame(balance, built.balance);
        assertSame(rate, built.rate);
        // Lazy values resolve through their providers on get().
        assertEquals("price", built.price.get());
        assertEquals("settings", built.settings.get());
        // Each get() builds a new x1_2.
        assertNotSame(built, dependencies.get());
    }
}
