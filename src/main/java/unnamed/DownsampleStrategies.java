package unnamed;

public abstract class DownsampleStrategies {
   public static final VariantDownsampleStrategy atLeast = new VariantDownsampleStrategy(4);
   public static final VariantDownsampleStrategy atMost = new VariantDownsampleStrategy(2);
   public static final VariantDownsampleStrategy none = new VariantDownsampleStrategy(3);
   public static final VariantDownsampleStrategy quality = new VariantDownsampleStrategy(5);
   /**
    * This must be declared after none. Static fields initialise in textual order, so an earlier
    * position would read null.
    */
   public static final VariantDownsampleStrategy DEFAULT_STRATEGY = DownsampleStrategies.none;
   /**
    * Option key whose default value is DEFAULT_STRATEGY when no strategy is set.
    */
   public static final CacheOption STRATEGY_KEY = CacheOption.memory(DownsampleStrategies.DEFAULT_STRATEGY,
         "com.bumptech.glide.load.resource.bitmap.Downsampler.DownsampleStrategy");
   public static final boolean ENABLED_FLAG;

   static {
      // Always true, and nothing in this class changes it.
      ENABLED_FLAG = true;
   }

   public abstract SampleRounding getRounding(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight);

   public abstract float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight);
}
