package unnamed;

import java.lang.ref.WeakReference;

/**
 * Text whose font may arrive later: ChipFontCallback (kind 1) marks it loaded and tells its
 * listener, if that is still there.
 */
public final class FontHolder {
   public boolean loaded;
   /**
    * Weak, so the holder never keeps its listener alive; once collected, nobody is told.
    */
   public final WeakReference<FontListener> listenerRef;

   public FontHolder(FontListener listener) {
      listenerRef = new WeakReference<>(listener);
   }
}
