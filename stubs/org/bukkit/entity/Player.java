// Part of the stand-in for the Paper server: a player online.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {

    Location getLocation();

    boolean isSneaking();

    boolean teleport(Location location);

    void playSound(Location location, Sound sound, float volume, float pitch);

    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    Spigot spigot();

    /**
     * Abstract here; Bukkit's is concrete, and its methods throw UnsupportedOperationException
     * until overridden.
     */
    abstract class Spigot {

        public abstract void sendMessage(ChatMessageType position, BaseComponent... components);
    }
}
