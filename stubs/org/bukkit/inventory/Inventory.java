// Part of the stand-in for the Paper server: the slots of a chest or a panel.
package org.bukkit.inventory;

public interface Inventory {

    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);
}
