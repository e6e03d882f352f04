/* Stand-in for Bukkit: bad configuration. */
package org.bukkit.configuration;

/**
 * Lacks Bukkit's no-argument constructor.
 */
public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String msg) { super(msg); }
    public InvalidConfigurationException(Throwable cause) { super(cause); }
}
