// Part of the stand-in for the Paper server: something that happens on the server.
package org.bukkit.event;

public abstract class Event {
}
