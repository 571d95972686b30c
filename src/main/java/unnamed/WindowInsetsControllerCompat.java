/*
 * A thin wrapper around androidx.core's WindowInsetsControllerCompat. It is built either from a
 * window and a view, or from an existing platform controller.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowInsetsControllerCompat {
   public final androidx.core.view.WindowInsetsControllerCompat mImpl;

   public WindowInsetsControllerCompat(Window window, View view) {
      // androidx.core's controller picks the implementation for the device's API level.
      this.mImpl = new androidx.core.view.WindowInsetsControllerCompat(window, view);
   }

   public WindowInsetsControllerCompat(WindowInsetsController controller) {
      // The platform WindowInsetsController exists from API 30 on, so this constructor applies
      // only on those devices.
      this.mImpl = androidx.core.view.WindowInsetsControllerCompat.toWindowInsetsControllerCompat(controller);
   }
}
