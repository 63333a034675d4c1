/*
 * Provider that assembles an ExtractionComponents from seven injected providers. The constructor
 * only stores them, and nothing is created until get is called. Each get call builds a new
 * ExtractionComponents and calls get again on the five eagerly resolved providers. The client and
 * executor providers are wrapped with DoubleCheck.lazy, so each is obtained on first use and then
 * reused by that components instance.
 */
package oblanex;

import java.util.concurrent.Executor;

import core.AppConfig;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

/**
 * Builds the extraction components from the supplied providers.
 */
public final class ExtractionTaskFactory implements Provider<Object> {
    public final Provider<ExtractionStorage> storageProvider;
    public final Provider<ServiceClient> clientProvider;
    public final Provider<AccountModel> accountProvider;
    public final Provider<Executor> executorProvider;
    public final Provider<ChunkStore> storeProvider;
    public final Provider<AppConfig> configProvider;
    public final Provider<SettingsModel> settingsProvider;

    /**
     * clientProvider is typed as ServiceClientProvider here but stored as a Provider of
     * ServiceClient.
     */
    public ExtractionTaskFactory(Provider<ExtractionStorage> storageProvider, ServiceClientProvider clientProvider, Provider<AccountModel> accountProvider, Provider<Executor> executorProvider, Provider<ChunkStore> storeProvider, Provider<AppConfig> configProvider, Provider<SettingsModel> settingsProvider) {
        this.storageProvider = storageProvider;
        this.clientProvider = clientProvider;
        this.accountProvider = accountProvider;
        this.executorProvider = executorProvider;
        this.storeProvider = storeProvider;
        this.configProvider = configProvider;
        this.settingsProvider = settingsProvider;
    }

    // The service client and the executor are handed over as lazy providers, the rest is resolved now.
    @Override
    public final Object get() {
        // The result is returned as Object, so callers must cast it to ExtractionComponents.
        return new ExtractionComponents(storageProvider.get(),
                DoubleCheck.lazy(clientProvider),
                accountProvider.get(),
                DoubleCheck.lazy(executorProvider),
                storeProvider.get(),
                configProvider.get(),
                settingsProvider.get());
    }
}
