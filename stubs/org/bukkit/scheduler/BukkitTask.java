// Part of the stand-in for the Paper server: a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {
}
