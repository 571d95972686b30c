package unnamed;

/**
 * Stand-in for the measurement service's flag set-up before a flag is read; the stand-in's flags
 * (AppContext.Config) need none.
 */
public final class FeatureCheck {
    public static void prepare() {
    }
}
