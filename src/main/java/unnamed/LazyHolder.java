package unnamed;

import javax.inject.Provider;

/**
 * Keeps the one value its factory builds, read through the field.
 */
public final class LazyHolder {
   public final Object value;

   public LazyHolder(Provider<?> factory) {
      // The factory runs once, here in the constructor, not on first read.
      value = factory.get();
   }
}
