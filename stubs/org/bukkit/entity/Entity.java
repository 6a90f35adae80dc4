// Part of the stand-in for the Paper server: a thing in the world.
package org.bukkit.entity;

public interface Entity {
}
