// Part of the stand-in for the Paper server: a human in the world.
package org.bukkit.entity;

public interface HumanEntity extends Entity {
}
