// Part of the stand-in for the Paper server: a class with event handlers.
package org.bukkit.event;

public interface Listener {
}
