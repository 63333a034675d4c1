package oblanex;

import javax.inject.Provider;

import internal.ExtractionService;

/**
 * Provides a client of the given extraction service.
 */
public final class ServiceClientProvider implements Provider<ServiceClient> {

    public final ExtractionService service;

    public ServiceClientProvider(ExtractionService service) {
        this.service = service;
    }

    @Override
    public ServiceClient get() {
        return new ServiceClient(service);
    }
}
