package unnamed;

import android.view.View;
import android.view.WindowInsetsAnimation;
import android.view.animation.PathInterpolator;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * What ShapeMorphListener takes from androidx.core's inset animations, whose own helpers are
 * private: the interpolator, insetting edges, and handing progress to the views' callbacks, here
 * through the platform's dispatch (API 30 and up), which reaches callbacks set with
 * ViewCompat.setWindowInsetsAnimationCallback.
 */
public final class ShapeAnimations {
   /**
    * The second control point's y of 1.1 lies above 1, so the output can briefly pass 1 before it
    * ends at exactly 1.
    */
   public static final PathInterpolator MORPH_INTERPOLATOR = new PathInterpolator(0f, 1.1f, 0f, 1f);

   /** The edges less the given amounts, none below 0. */
   public static Insets inset(Insets edges, int left, int top, int right, int bottom) {
      // Each edge is clamped separately. For example, a left of 10 less 16 gives 0, not -6, while
      // a top of 24 less 8 gives 16.
      return Insets.of(Math.max(0, edges.left - left), Math.max(0, edges.top - top),
            Math.max(0, edges.right - right), Math.max(0, edges.bottom - bottom));
   }

   /**
    * Uses platform classes from API 30, so it may only run there. Each compat animation is copied
    * into a platform one with the same fraction and alpha, because the platform dispatch takes
    * only platform animations.
    */
   public static void dispatchProgress(View target, WindowInsetsCompat insets, List<WindowInsetsAnimationCompat> running) {
      List<WindowInsetsAnimation> animations = new ArrayList<>();
      for (WindowInsetsAnimationCompat compat : running) {
         WindowInsetsAnimation animation = new WindowInsetsAnimation(compat.getTypeMask(), compat.getInterpolator(), compat.getDurationMillis());
         animation.setFraction(compat.getFraction());
         animation.setAlpha(compat.getAlpha());
         animations.add(animation);
      }
      target.dispatchWindowInsetsAnimationProgress(insets.toWindowInsets(), animations);
   }
}
