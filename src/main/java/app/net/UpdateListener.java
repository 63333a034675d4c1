package app.net;

public interface UpdateListener {
    /**
     * Called with one new value; no format is fixed here.
     */
    void onUpdate(String value);
}
