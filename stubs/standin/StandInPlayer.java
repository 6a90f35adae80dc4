// Part of the stand-in for the Paper server: a player, printing a line for each thing it is sent.
package standin;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID id;
    private Location location;
    boolean op;
    boolean sneaking;
    StandInInventory open;

    StandInPlayer(StandInServer server, String name, UUID id, Location location) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(id) == this;
    }

    /** An op has every permission, the others none. */
    @Override
    public boolean hasPermission(String permission) {
        // Here op alone decides; Bukkit also grants non-ops permissions whose default is true and
        // can deny ops permissions set to false.
        return op;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    @Override
    public boolean teleport(Location to) {
        // Always succeeds and fires no PlayerTeleportEvent, unlike a server, where a listener can
        // cancel the teleport.
        location = to;
        sendMessage("teleported to " + to);
        return true;
    }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        sendMessage("sound " + sound);
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // A view already open is replaced without InventoryCloseEvent or InventoryOpenEvent, which
        // a server would fire.
        open = (StandInInventory) inventory;
        sendMessage("opened " + open.getTitle());
        for (int slot = 0; slot < open.getSize(); slot++) {
            ItemStack item = open.getItem(slot);
            if (item != null) {
                ItemMeta meta = item.getItemMeta();
                sendMessage("  " + slot + " " + item.getType() + " " + meta.getDisplayName() + " " + meta.getLore());
            }
        }
        return open;
    }

    @Override
    public void closeInventory() {
        if (open != null) {
            sendMessage("closed " + open.getTitle());
            open = null;
        }
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                String where = position == ChatMessageType.ACTION_BAR ? " actionbar] " : "] ";
                server.print("[" + name + where + BaseComponent.toPlainText(components));
            }
        };
    }
}
