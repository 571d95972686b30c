/*
 * Drives a window-insets animation one tick at a time. Each animator update stores the raw
 * fraction on the WindowInsetsAnimationCompat and reads back its interpolated fraction. It then
 * builds insets between startState and endState for the types selected in flags. The result and
 * the animation are passed to ShapeAnimations.dispatchProgress for the target view.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Collections;
import java.util.List;

public final class ShapeMorphListener implements ValueAnimator.AnimatorUpdateListener {
   public final WindowInsetsAnimationCompat holder;
   public final WindowInsetsCompat startState;
   public final WindowInsetsCompat endState;
   public final int flags;
   public final View target;

   public ShapeMorphListener(WindowInsetsAnimationCompat holder, WindowInsetsCompat startState, WindowInsetsCompat endState, int flags, View target) {
      this.holder = holder;
      this.startState = startState;
      this.endState = endState;
      this.flags = flags;
      this.target = target;
   }

   @Override
   public final void onAnimationUpdate(ValueAnimator animator) {
      float animatedFraction = animator.getAnimatedFraction();
      WindowInsetsAnimationCompat holder = this.holder;
      holder.setFraction(animatedFraction);
      float fraction = holder.getInterpolatedFraction();
      PathInterpolator interpolator = ShapeAnimations.MORPH_INTERPOLATOR;
      WindowInsetsCompat start;
      // The builder starts as a copy of startState, and each type's insets are then set again in
      // the loop.
      WindowInsetsCompat.Builder builder = new WindowInsetsCompat.Builder(start = this.startState);
      // Edge types are single bits; only the ones selected in flags are interpolated
      for (int type = 1; type <= 256; type <<= 1) {
         Insets edges;
         if ((flags & type) == 0) {
            // Types not selected in flags keep their start insets.
            edges = start.getInsets(type);
         } else {
            Insets startEdges = start.getInsets(type);
            Insets endEdges = endState.getInsets(type);
            // Each side passes (start − end) × (1 − fraction), rounded by adding 0.5 and
            // truncating. For example, a start left of 10, an end of 0 and a fraction of 0.25 give
            // 7.5 + 0.5, which truncates to 8.
            float leftDelta = startEdges.left - endEdges.left;
            float remaining = 1.0F - fraction;
            edges = ShapeAnimations.inset(startEdges, (int) (leftDelta * remaining + 0.5),
                  (int) ((startEdges.top - endEdges.top) * remaining + 0.5),
                  (int) ((startEdges.right - endEdges.right) * remaining + 0.5),
                  (int) ((startEdges.bottom - endEdges.bottom) * remaining + 0.5));
         }
         builder.setInsets(type, edges);
      }
      WindowInsetsCompat result = builder.build();
      // dispatchProgress receives this single animation as a one-element list.
      List list = Collections.singletonList(holder);
      ShapeAnimations.dispatchProgress(this.target, result, list);
   }
}
