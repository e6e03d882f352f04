/* Stand-in for Bukkit: the services manager. */
package org.bukkit.plugin;

import java.util.*;

public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
    Collection<Class<?>> getKnownServices();
    <T> T load(Class<T> service);
}
