package oblanex;

import java.util.concurrent.Executor;

import core.AppConfig;
import internal.Providers;
import internal.ValueProvider;

/**
 * Builds the extraction components from the supplied providers; field names do not match the types
 * they hold, so go by the declared types.
 */
public final class ExtractionTaskFactory implements ValueProvider {
    public final ValueProvider<ExtractionStorage> coordinatorProvider;
    public final ValueProvider<ServiceClient> chunkProvider;
    public final ValueProvider<AccountModel> serviceProvider;
    public final ValueProvider<Executor> executorProvider;
    public final ValueProvider<ChunkStore> storeProvider;
    public final ValueProvider<AppConfig> clientProvider;
    public final ValueProvider<SettingsModel> taskFactoryProvider;

    public ExtractionTaskFactory(ValueProvider<ExtractionStorage> coordinatorProvider, ExtractionConfig config, ValueProvider<AccountModel> accountProvider, ValueProvider<Executor> executorProvider, ValueProvider<ChunkStore> storeProvider, ValueProvider<AppConfig> appClientProvider, ValueProvider<SettingsModel> settingsProvider) {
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
                Providers.lazy(chunkProvider),
                serviceProvider.get(),
                Providers.lazy(executorProvider),
                storeProvider.get(),
                clientProvider.get(),
                taskFactoryProvider.get());
    }
}
