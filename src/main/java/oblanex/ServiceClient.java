package oblanex;

import internal.ExtractionService;

/**
 * A connection to the extraction service, which the Play Store provides.
 */
public final class ServiceClient {

    /**
     * Every call made through this client goes to this service.
     */
    public final ExtractionService service;

    public ServiceClient(ExtractionService service) {
        this.service = service;
    }
}
