// Part of the stand-in for the Paper server: what owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
}
