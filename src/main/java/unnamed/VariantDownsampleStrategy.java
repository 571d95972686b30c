package unnamed;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.SampleSizeRounding;

/**
 * The strategies DownsampleStrategies holds, told apart by kind. Each answers through Glide's own
 * strategy of that kind: 2 at most, 3 none, 4 at least, 5 fit-centre (a guess: the quality one).
 */
public final class VariantDownsampleStrategy extends DownsampleStrategies {
   /**
    * Fixed at construction; both methods below only delegate to it.
    */
   public final DownsampleStrategy strategy;

   public VariantDownsampleStrategy(int kind) {
      // Any kind other than 2, 3 or 4 falls through to fit-centre.
      strategy = kind == 2 ? DownsampleStrategy.AT_MOST : kind == 3 ? DownsampleStrategy.NONE
            : kind == 4 ? DownsampleStrategy.AT_LEAST : DownsampleStrategy.FIT_CENTER;
   }

   @Override
   public SampleSizeRounding getRounding(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
      return strategy.getSampleSizeRounding(sourceWidth, sourceHeight, requestedWidth, requestedHeight);
   }

   @Override
   public float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
      return strategy.getScaleFactor(sourceWidth, sourceHeight, requestedWidth, requestedHeight);
   }
}
