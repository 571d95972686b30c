package unnamed;

import kotlin.reflect.KVariance;

/*
 * Switch table over the ordinals of KVariance.
 */
public abstract class VarianceMappings {
  /**
   * Indexed by KVariance ordinal: 1 to 3 for the known constants, 0 for any other.
   */
  public static final int[] CASE_BY_ORDINAL;

  static {
    int[] cases = new int[KVariance.values().length];
    try {
      // A missing constant leaves its slot 0 instead of failing class initialization.
      cases[KVariance.INVARIANT.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      cases[KVariance.IN.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      cases[KVariance.OUT.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    CASE_BY_ORDINAL = cases;
  }
}
