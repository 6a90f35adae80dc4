// Part of the stand-in for the Paper server: an inventory as a player sees it open.
package org.bukkit.inventory;

public interface InventoryView {

    String getTitle();
}
