package core;

/**
 * An extraction dependency handed over by its provider.
 */
public class AppConfig {
}
