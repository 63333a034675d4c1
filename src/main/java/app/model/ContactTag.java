package app.model;

/**
 * Contact row data kept in a view's tag.
 */
public final class ContactTag {
    /**
     * Both fields are null until set, so readers must allow for that.
     */
    public String id;
    public String name;
}
