/*
 * Declares lookups from a ServiceKey or a Class to a single ServiceProvider or instance, or to raw
 * Sets.
 */
package unnamed;

import java.util.Set;

/**
 * Service provider registry.
 */
public interface ServiceRegistry {
    ServiceProvider getProvider(ServiceKey key);

    Object getInstance(Class clazz);

    Object getInstanceForKey(ServiceKey key);

    Set getAllInstances(ServiceKey key);

    Set getAllProviders(Class clazz);

    ServiceProvider getProviderForClass(Class clazz);

    ServiceProvider getProviderForKey(ServiceKey key);
}
