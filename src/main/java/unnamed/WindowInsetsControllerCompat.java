package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowInsetsControllerCompat {
   public final InsetsControllerImpl mImpl;

   public WindowInsetsControllerCompat(Window window, View view) {
      ReferenceHolder holder = new ReferenceHolder(view);
      int sdk = Build.VERSION.SDK_INT;
      InsetsControllerImpl impl;
      // Levels are checked newest first, so each device gets the implementation for the highest
      // level it meets. Below 23 it falls back to BaseInsetsController.
      if (sdk >= 30) {
         Api30InsetsController api30 = new Api30InsetsController(window.getInsetsController(), holder);
         // The API 30 implementation also keeps a reference to the window.
         api30.window = window;
         impl = api30;
      } else if (sdk >= 26) {
         impl = new Api26InsetsController(window, holder);
      } else if (sdk >= 23) {
         impl = new Api23InsetsController(window, holder);
      } else {
         impl = new BaseInsetsController(window, holder);
      }

      this.mImpl = impl;
   }

   /**
    * Wraps an existing platform controller. WindowInsetsController exists only from API 30.
    */
   public WindowInsetsControllerCompat(WindowInsetsController controller) {
      this.mImpl = new Api30InsetsController(controller, new ReferenceHolder(controller));
   }
}
