package unnamed;

/**
 * What SingletonConfigurationProvider provides; the first commit gives it no members.
 */
public final class Configuration {
}
