/*
 * Shared Glide downsampling strategies, each a VariantDownsampleStrategy built with a different
 * int code. STRATEGY_KEY is the memory-only Option through which a load selects one of them; it
 * defaults to none. Subclasses supply the rounding mode and the scale factor for a given source
 * size and requested size.
 */
package unnamed;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.SampleSizeRounding;

public abstract class DownsampleStrategies {
   public static final VariantDownsampleStrategy atLeast = new VariantDownsampleStrategy(4);
   public static final VariantDownsampleStrategy atMost = new VariantDownsampleStrategy(2);
   public static final VariantDownsampleStrategy none = new VariantDownsampleStrategy(3);
   public static final VariantDownsampleStrategy quality = new VariantDownsampleStrategy(5);
   public static final VariantDownsampleStrategy DEFAULT_STRATEGY = DownsampleStrategies.none;
   public static final Option<VariantDownsampleStrategy> STRATEGY_KEY = Option.memory(
         "com.bumptech.glide.load.resource.bitmap.Downsampler.DownsampleStrategy", DownsampleStrategies.DEFAULT_STRATEGY);
   /**
    * Assigned only in the static initializer, where it is set to true.
    */
   public static final boolean ENABLED_FLAG;

   static {
      ENABLED_FLAG = true;
   }

   public abstract SampleSizeRounding getRounding(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight);

   public abstract float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight);
}
