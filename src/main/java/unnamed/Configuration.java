package unnamed;

/**
 * What SingletonConfigurationProvider provides; it has no members.
 */
public final class Configuration {
}
