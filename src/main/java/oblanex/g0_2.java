package oblanex;

import javax.inject.Provider;

/**
 * Provides one fixed instance.
 */
public final class g0_2 implements Provider<Object> {

    public final Object instance;

    public g0_2(Object instance) {
        this.instance = instance;
    }

    @Override
    public Object get() {
        return instance;
    }
}
