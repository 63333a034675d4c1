package oblanex;

import java.util.concurrent.Executor;

import core.AppConfig;
import dagger.Lazy;

/**
 * The extraction dependencies that ExtractionTaskFactory gathers.
 */
public final class ExtractionComponents {

    public final ExtractionStorage storage;
    /**
     * client and executor are Lazy, so each is created on its first get(), not when this object is
     * built.
     */
    public final Lazy<ServiceClient> client;
    public final AccountModel account;
    public final Lazy<Executor> executor;
    public final ChunkStore store;
    public final AppConfig config;
    public final SettingsModel settings;

    public ExtractionComponents(ExtractionStorage storage, Lazy<ServiceClient> client, AccountModel account,
            Lazy<Executor> executor, ChunkStore store, AppConfig config, SettingsModel settings) {
        this.storage = storage;
        this.client = client;
        this.account = account;
        this.executor = executor;
        this.store = store;
        this.config = config;
        this.settings = settings;
    }
}
