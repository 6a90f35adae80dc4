// Part of the stand-in for the Paper server: an end crystal.
package org.bukkit.entity;

public interface EnderCrystal extends Entity {
}
