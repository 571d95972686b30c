package unnamed;

/**
 * Told by ChipFontCallback when a FontHolder's font has arrived.
 */
public interface FontListener {
   /**
    * ChipFontCallback reaches this only through the holder's weak reference.
    */
   void onFontReady();
}
