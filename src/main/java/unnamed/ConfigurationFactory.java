package unnamed;

import javax.inject.Provider;

/**
 * Builds the Configuration that SingletonConfigurationProvider's LazyHolder keeps.
 */
public final class ConfigurationFactory implements Provider<Configuration> {
   @Override
   public Configuration get() {
      // Returns a new instance on every call.
      return new Configuration();
   }
}
