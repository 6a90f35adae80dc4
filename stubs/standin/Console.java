// Part of the stand-in for the Paper server: the console program. It starts the server with the plugin jar named
// on its command line, ticks 20 times a second on the main thread and turns each line on standard input into what
// a player does, on the main thread as the line arrives, as a server handles packets between ticks.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class Console {

    public final StandInServer server;

    public Console(Consumer<String> out) {
        server = new StandInServer(out);
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(System.out::println);
        console.server.enable(new File(args[0]));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        long nextTick = System.nanoTime();
        while (true) {
            String line = lines.poll(nextTick - System.nanoTime(), TimeUnit.NANOSECONDS);
            if (line == null) {
                console.server.tick();
                nextTick += 50_000_000L;
            } else if (line.trim().equals("stop")) {
                break;
            } else {
                console.handle(line);
            }
        }
        console.server.disable();
        System.exit(0);
    }

    /** Runs one console line; a line it cannot read or run prints one line saying so. */
    public void handle(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "join" -> server.join(words[1], words.length > 2 && words[2].equals("op"));
                case "quit" -> server.quit(player(words[1]));
                case "console" -> server.dispatchCommand(server.getConsoleSender(), command(words[1], line));
                default -> act(player(words[0]), words, line);
            }
        } catch (RuntimeException e) {
            server.print("Cannot run '" + line.trim() + "': " + e);
        }
    }

    private void act(StandInPlayer player, String[] words, String line) {
        switch (words[1]) {
            case "tab" -> server.print("[" + player.getName() + " tab] "
                    + String.join(", ", server.tabComplete(player, command(words[2], line))));
            case "say" -> server.chat(player, line.substring(line.indexOf(" say ") + 5));
            case "click" -> click(player, Integer.parseInt(words[2]), words.length > 3 ? ClickType.valueOf(words[3].toUpperCase()) : ClickType.LEFT);
            case "right", "left" -> interact(player, words);
            case "sneak", "unsneak" -> player.sneaking = words[1].equals("sneak");
            case "place", "hit" -> {
                if (!words[2].equals("crystal")) {
                    throw new IllegalArgumentException("only a crystal can be placed or hit");
                }
                EnderCrystal crystal = new EnderCrystal() {
                };
                server.callEvent(words[1].equals("place") ? new EntityPlaceEvent(crystal, player) : new EntityDamageByEntityEvent(player, crystal));
            }
            default -> server.dispatchCommand(player, command(words[1], line));
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = (StandInPlayer) server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " is online");
        }
        return player;
    }

    /** The text of the line from its word starting with /, without the slash. */
    private static String command(String word, String line) {
        if (!word.startsWith("/")) {
            throw new IllegalArgumentException("a command starts with /");
        }
        return line.substring(line.indexOf(word) + 1);
    }

    private void click(StandInPlayer player, int slot, ClickType click) {
        StandInInventory open = player.open;
        if (open == null) {
            throw new IllegalStateException(player.getName() + " has no inventory open");
        }
        ItemStack item = slot < open.getSize() ? open.getItem(slot) : null;
        InventoryClickEvent event = new InventoryClickEvent(open, player, slot, click, item);
        server.callEvent(event);
        // An uncancelled click simply empties the slot and reports it; no item goes to the cursor
        // or the player's inventory, as it would on a real server.
        if (!event.isCancelled() && item != null) {
            open.setItem(slot, null);
            player.sendMessage("took " + item.getType() + " from slot " + slot);
        }
    }

    /** right|left [BLOCK] [holding ITEM]: a click in the air, or on a block of that material. */
    private void interact(StandInPlayer player, String[] words) {
        int at = 2;
        Material block = words.length > at && !words[at].equals("holding") ? Material.valueOf(words[at++].toUpperCase()) : null;
        ItemStack item = null;
        if (words.length > at) {
            if (!words[at].equals("holding")) {
                throw new IllegalArgumentException("expected holding ITEM");
            }
            item = new ItemStack(Material.valueOf(words[at + 1].toUpperCase()));
        }
        Action action = Action.valueOf(words[1].toUpperCase() + "_CLICK_" + (block == null ? "AIR" : "BLOCK"));
        // The clicked block has only a material here, with no location or world behind it.
        Block clicked = block == null ? null : () -> block;
        server.callEvent(new PlayerInteractEvent(player, action, item, clicked));
    }
}
