/* Stand-in for Bukkit: a task. */
package org.bukkit.scheduler;

import org.bukkit.plugin.*;

public interface BukkitTask {
    int getTaskId();
    Plugin getOwner();
    boolean isCancelled();
    void cancel();
}
