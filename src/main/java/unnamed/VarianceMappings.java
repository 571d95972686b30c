package unnamed;

/*
 * Switch table over the ordinals of TypeVariance.
 */
public abstract class VarianceMappings {
  /**
   * Indexed by TypeVariance ordinal: 1 to 3 for the known constants, 0 for any other.
   */
  public static final int[] $SwitchMap$unnamed$TypeVariance;

  static {
    int[] is = new int[TypeVariance.values().length];
    try {
      // A missing constant leaves its slot 0 instead of failing class initialization.
      is[TypeVariance.INVARIANT.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      is[TypeVariance.IN.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      is[TypeVariance.OUT.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$unnamed$TypeVariance = is;
  }
}
