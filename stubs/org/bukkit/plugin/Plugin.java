// Part of the stand-in for the Paper server: a plugin.
package org.bukkit.plugin;

public interface Plugin {
}
