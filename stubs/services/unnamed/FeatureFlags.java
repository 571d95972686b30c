package unnamed;

/**
 * Stand-in for the measurement service's feature flags: a name and its default.
 */
public final class FeatureFlags {
    public static final FeatureFlags BUNDLE_ARRAY_SUPPORT = new FeatureFlags("bundle_array_support", true);

    public final String name;
    public final boolean defaultValue;

    public FeatureFlags(String name, boolean defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }
}
