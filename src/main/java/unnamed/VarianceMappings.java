package unnamed;

import kotlin.reflect.KVariance;

/*
 * Switch table over the ordinals of TypeVariance.
 */
public abstract class VarianceMappings {
  /**
   * Indexed by TypeVariance ordinal: 1 to 3 for the known constants, 0 for any other.
   */
  public static final int[] $SwitchMap$unnamed$TypeVariance;

  static {
    int[] is = new int[KVariance.values().length];
    try {
      // A missing constant leaves its slot 0 instead of failing class initialization.
      is[KVariance.INVARIANT.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      is[KVariance.IN.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      is[KVariance.OUT.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$unnamed$TypeVariance = is;
  }
}
