package oblanex;

import java.util.concurrent.Executor;

import core.AppConfig;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

/**
 * Builds the extraction components from the supplied providers; field names do not match the types
 * they hold, so go by the declared types.
 */
public final class ExtractionTaskFactory implements Provider<Object> {
    public final Provider<ExtractionStorage> coordinatorProvider;
    public final Provider<ServiceClient> chunkProvider;
    public final Provider<AccountModel> serviceProvider;
    public final Provider<Executor> executorProvider;
    public final Provider<ChunkStore> storeProvider;
    public final Provider<AppConfig> clientProvider;
    public final Provider<SettingsModel> taskFactoryProvider;

    public ExtractionTaskFactory(Provider<ExtractionStorage> coordinatorProvider, ExtractionConfig config, Provider<AccountModel> accountProvider, Provider<Executor> executorProvider, Provider<ChunkStore> storeProvider, Provider<AppConfig> appClientProvider, Provider<SettingsModel> settingsProvider) {
        this.coordinatorProvider = coordinatorProvider;
        this.chunkProvider = config;
        this.serviceProvider = accountProvider;
        this.executorProvider = executorProvider;
        this.storeProvider = storeProvider;
        this.clientProvider = appClientProvider;
        this.taskFactoryProvider = settingsProvider;
    }

    // The service client and the executor are handed over as lazy providers, the rest is resolved now.
    @Override
    public final Object get() {
        return new ExtractionComponents(coordinatorProvider.get(),
                DoubleCheck.lazy(chunkProvider),
                serviceProvider.get(),
                DoubleCheck.lazy(executorProvider),
                storeProvider.get(),
                clientProvider.get(),
                taskFactoryProvider.get());
    }
}
