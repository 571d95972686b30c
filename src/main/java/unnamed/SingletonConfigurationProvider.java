/*
 * An injection Provider whose one INSTANCE returns the Configuration held by a LazyHolder, which
 * is built around a ConfigurationFactory.
 */
package unnamed;

import javax.inject.Provider;

public final class SingletonConfigurationProvider implements Provider {
   public static final SingletonConfigurationProvider INSTANCE = new SingletonConfigurationProvider();
   public final LazyHolder holder;

   public SingletonConfigurationProvider() {
      ConfigurationFactory factory = new ConfigurationFactory();
      holder = new LazyHolder(factory);
   }

   @Override
   public final Object get() {
      return (Configuration) holder.value;
   }
}
