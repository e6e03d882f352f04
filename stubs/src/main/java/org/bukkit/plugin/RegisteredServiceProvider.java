/* Stand-in for Bukkit: a service registration. */
package org.bukkit.plugin;

/**
 * Not Comparable, unlike Bukkit's, so providers have no priority order.
 */
public class RegisteredServiceProvider<T> {
    private Class<T> service;
    private T provider;
    private ServicePriority priority;
    private Plugin plugin;
    public RegisteredServiceProvider(Class<T> service, T provider, ServicePriority priority, Plugin plugin) { this.service = service; this.provider = provider; this.priority = priority; this.plugin = plugin; }
    public Class<T> getService() { return service; }
    public T getProvider() { return provider; }
    public Plugin getPlugin() { return plugin; }
    public ServicePriority getPriority() { return priority; }
}
