/*
 * Detects anchor and crystal combat macros by timing each player's charge-then-detonate cycle, and
 * gives admins inventory menus to tune detection, review flagged players and kick or ban them in
 * bulk. Interaction and damage events record load and explode actions into per-player tick and
 * millisecond maps. Each explode runs checkAutomationMacro, which flags near-instant cycles or
 * recent cycles that are too regular; executeViolationLogic then raises the violation level, adds
 * the player to the watchlist and may dispatch the ban command. Two repeating tasks share that
 * state: one expires watchlist entries, the other paints an action bar for admins spectating a
 * target. A menu step that needs text stores a context in chatInputExpecting, and the next chat
 * message from that player is consumed as the answer.
 */
package com.lanleria.anticheat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.StringUtil;

public final class NexAC extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {

    /**
     * Set in onEnable and cleared in onDisable, so getInstance returns null while the plugin is
     * disabled.
     */
    private static NexAC instance;
    /**
     * Prefix for chat messages, built from hex colors that shade from blue brackets through a
     * green gradient across each letter; hex colors need a ChatColor that supports ChatColor.of.
     */
    private final String formattedBrand = ChatColor.of("#00aeff") + "[" + ChatColor.of("#00ff40") + "N" + ChatColor.of("#14ef50") + "e" + ChatColor.of("#29de60") + "x" + ChatColor.of("#3dce70") + "A" + ChatColor.of("#51bd80") + "C" + ChatColor.of("#00aeff") + "]";
    // The system property nexac.updateUrl points the update check elsewhere.
    private final String updateUrl = System.getProperty("nexac.updateUrl", "https://updates.example/nexaclatestversion/version.txt");

    /**
     * The three titles are the only way onInventoryClick tells these menus apart, so any other
     * inventory with the same title text is treated as one of them.
     */
    private final String guiTitle = "NexAC Settings";
    private final String watchlistGuiTitle = "NexAC Watchlist";
    private final String disciplineGuiTitle = "Mass Discipline Protocol";

    /**
     * Detection settings edited live from the control panel; they are held in memory only and
     * return to these defaults on restart.
     */
    private int maximumTickSpeedGate = 3;
    /**
     * Largest average deviation in milliseconds across recent cycles that still counts as
     * machine-regular.
     */
    private int jitterToleranceMs = 12;
    private boolean excessiveDebugMode = true;
    private boolean autobanEnabled = true;
    private int maxViolationsBeforeBan = 3;
    /**
     * The %player% token is replaced with the flagged player's name before the command runs from
     * the console.
     */
    private String banCommandTemplate = "ban %player% [NexAC] Continuous Automation Macro Anomalies Verified.";

    /**
     * Per-player timing state for the macro check. Ticks gate which cycles are examined, and
     * wall-clock milliseconds measure how long each cycle took.
     */
    private final Map<UUID, Integer> lastLoadTick = new HashMap<>();
    private final Map<UUID, Integer> lastExplodeTick = new HashMap<>();
    private final Map<UUID, Long> lastLoadMs = new HashMap<>();
    /**
     * Holds at most the five most recent cycle durations, oldest first; it is emptied after every
     * flag.
     */
    private final Map<UUID, List<Long>> actionMsHistory = new HashMap<>();

    /**
     * Maps a flagged player to the time of their latest flag. Insertion order keeps watchlist
     * pages stable, and a repeat flag updates the time without moving the player.
     */
    private final Map<UUID, Long> watchlistSuspects = new LinkedHashMap<>();
    private final Set<UUID> selectedSuspects = new HashSet<>();
    /**
     * One minute without a new flag removes a suspect, along with their selection and violation
     * count.
     */
    private final long suspectDecayWindowMs = 60 * 1000L;
    private final Map<UUID, Integer> violationTrackers = new HashMap<>();
    /**
     * Concurrent because onPlayerChat reads and removes entries from the asynchronous chat thread,
     * while menu clicks write them on the main thread.
     */
    private final Map<UUID, String> chatInputExpecting = new ConcurrentHashMap<>();
    private final Map<UUID, String> disciplineActionChoice = new HashMap<>();
    private final Map<UUID, Integer> watchlistPageTracker = new HashMap<>();
    /**
     * Maps a spectating admin to the player they are watching; one target per admin.
     */
    private final Map<UUID, UUID> spectatingTargets = new HashMap<>();

    @Override
    public void onEnable() {
        instance = this;
        // The plugin registers itself as the listener and, below, as the executor for /nex.
        // getCommand returns null unless nex is declared in the plugin description.
        getServer().getPluginManager().registerEvents(this, this);

        getCommand("nex").setExecutor(this);
        getCommand("nex").setTabCompleter(this);

        // Runs the decay sweep every 400 ticks, which is 20 seconds at a full 20 ticks per second,
        // so a suspect can outlast the 60 second window by up to one interval.
        Bukkit.getScheduler().runTaskTimer(this, this::runWatchlistDecayCycle, 400L, 400L);

        // Refreshes spectator action bars once per second after a 10 second start delay.
        Bukkit.getScheduler().runTaskTimer(this, this::runSpectatorActionbarCycle, 200L, 20L);

        getLogger().info("NexAC Anti-Automation Core Engine Online.");
    }

    @Override
    public void onDisable() {
        instance = null;
    }

    public static NexAC getInstance() {
        return instance;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        if (spectatingTargets.containsKey(player.getUniqueId())) {
            UUID targetUid = spectatingTargets.get(player.getUniqueId());
            Player target = Bukkit.getPlayer(targetUid);

            if (target != null && target.isOnline()) {
                // Right-click toggles the target in the bulk-punish selection, and left-click
                // teleports the admin back to the target.
                if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                    if (selectedSuspects.contains(targetUid)) {
                        selectedSuspects.remove(targetUid);
                        player.sendMessage(formattedBrand + ChatColor.YELLOW + " Removed " + target.getName() + " from selections.");
                    } else {
                        selectedSuspects.add(targetUid);
                        player.sendMessage(formattedBrand + ChatColor.GREEN + " Added " + target.getName() + " to selections.");
                    }
                    player.playSound(player.getLocation(), Sound.valueOf("ENTITY_ITEM_FRAME_ROTATE_ITEM"), 1.0f, 1.0f);
                } else if (event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK) {
                    player.teleport(target.getLocation());
                    player.sendMessage(formattedBrand + ChatColor.of("#00aeff") + " Teleported to " + target.getName() + ".");
                    player.playSound(player.getLocation(), Sound.valueOf("ENTITY_ENDERMAN_TELEPORT"), 1.0f, 1.0f);
                }
            }
            event.setCancelled(true);
            return;
        }

        // A right-click on a respawn anchor holding glowstone counts as a load. Any other
        // right-click on it while not sneaking counts as a detonation. Sneaking with another item
        // records nothing.
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            if (event.getClickedBlock() != null && event.getClickedBlock().getType() == Material.RESPAWN_ANCHOR) {
                ItemStack handItem = event.getItem();
                if (handItem != null && handItem.getType() == Material.GLOWSTONE) {
                    recordLoadAction(player);
                } else if (!player.isSneaking()) {
                    recordExplodeAction(player, "Anchor");
                }
            }
        }
    }

    /**
     * Monitor priority runs after the other handlers. Placements without a player behind them are
     * skipped.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onCrystalPlace(EntityPlaceEvent event) {
        if (event.getEntity() instanceof EnderCrystal && event.getPlayer() != null) {
            recordLoadAction(event.getPlayer());
        }
    }

    /**
     * Any player hit on an end crystal is treated as detonating it.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onCrystalExplode(EntityDamageByEntityEvent event) {
        if (event.getEntity() instanceof EnderCrystal && event.getDamager() instanceof Player) {
            recordExplodeAction((Player) event.getDamager(), "Crystal");
        }
    }

    /**
     * Both the tick and the wall-clock time are stored. A later explode compares ticks to pick
     * eligible cycles and milliseconds to measure them.
     */
    public void recordLoadAction(Player player) {
        lastLoadTick.put(player.getUniqueId(), Bukkit.getCurrentTick());
        lastLoadMs.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * Recording the explode tick before the check matters, because checkAutomationMacro compares
     * it with the last load tick.
     */
    public void recordExplodeAction(Player player, String typeLabel) {
        lastExplodeTick.put(player.getUniqueId(), Bukkit.getCurrentTick());
        checkAutomationMacro(player, typeLabel);
    }

    private void checkAutomationMacro(Player player, String checkType) {
        UUID uuid = player.getUniqueId();
        long currentTimeMillis = System.currentTimeMillis();

        // No verdict until the player has both loaded and exploded at least once.
        if (!lastExplodeTick.containsKey(uuid) || !lastLoadTick.containsKey(uuid)) return;

        // For example, a load on tick 1000 and an explode on tick 1002 give 2, which passes the
        // default gate of 3. A gap of 10 ticks is ignored as ordinary human play.
        int cycleDeltaTicks = Math.abs(lastExplodeTick.get(uuid) - lastLoadTick.get(uuid));
        if (cycleDeltaTicks < 0 || cycleDeltaTicks > maximumTickSpeedGate) return;

        // A value of 0 means no load time was ever stored.
        long loadMs = lastLoadMs.getOrDefault(uuid, 0L);
        if (loadMs == 0L) return;

        // Time from the last load to this explode. Repeated explodes without a new load keep
        // measuring from that same load.
        long cycleDurationMs = currentTimeMillis - loadMs;

        // A cycle of 5 ms or less flags at once and adds nothing to the history.
        if (cycleDurationMs <= 5) {
            executeViolationLogic(player, checkType + " Packet Injection (Zero-Tick)", cycleDeltaTicks);
            return;
        }

        List<Long> history = actionMsHistory.computeIfAbsent(uuid, k -> new ArrayList<>());
        history.add(cycleDurationMs);

        // Drops the oldest entry so the window slides over the last five cycles.
        if (history.size() > 5) {
            history.remove(0);
        }

        // The pattern test starts at four samples. For 100, 110, 105 and 108 ms the integer
        // average is 105 and the deviations 5, 5, 0 and 3 average to 3. The spread is 10, so with
        // the default tolerance of 12 the cycle is flagged.
        if (history.size() >= 4) {
            long total = 0;
            long min = Long.MAX_VALUE;
            long max = Long.MIN_VALUE;

            for (long ms : history) {
                total += ms;
                if (ms < min) min = ms;
                if (ms > max) max = ms;
            }

            long average = total / history.size();
            long totalDeviation = 0;
            for (long ms : history) {
                totalDeviation += Math.abs(ms - average);
            }

            long averageDeviation = totalDeviation / history.size();
            long macroSpread = max - min;

            // Both conditions must hold: low average deviation from the mean, and a total range
            // under 40 ms. A human-looking sample only produces debug output when verbose mode is
            // on.
            if (averageDeviation <= jitterToleranceMs && macroSpread < 40) {
                executeViolationLogic(player, checkType + " Sequence Macro (Pattern Match)", cycleDeltaTicks);
            } else {
                if (excessiveDebugMode) {
                    sendAdminDebug(player.getName(), averageDeviation, macroSpread, checkType);
                }
            }
        }
    }

    private void executeViolationLogic(Player player, String checkName, int ticks) {
        UUID uuid = player.getUniqueId();
        // Clearing the history means another pattern flag needs four fresh cycles after this one.
        actionMsHistory.remove(uuid);

        // Refreshing the timestamp restarts the decay window, so a player flagged often stays on
        // the watchlist.
        watchlistSuspects.put(uuid, System.currentTimeMillis());
        int currentVL = violationTrackers.getOrDefault(uuid, 0) + 1;
        violationTrackers.put(uuid, currentVL);

        String alertMessage = formattedBrand + ChatColor.of("#00aeff") + " Flags " + ChatColor.GRAY + player.getName() +
                " failed " + ChatColor.RED + checkName + ChatColor.DARK_GRAY + " (" + ChatColor.GRAY + ticks + "t" + ChatColor.DARK_GRAY + ")" +
                ChatColor.of("#ffaa00") + " [VL: " + currentVL + "/" + maxViolationsBeforeBan + "]";

        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            if (onlinePlayer.hasPermission("nex.admin")) {
                onlinePlayer.sendMessage(alertMessage);
            }
        }

        // Once the count reaches the threshold, every further flag before decay dispatches the
        // command again. It runs on the next main-thread tick as the console.
        if (autobanEnabled && currentVL >= maxViolationsBeforeBan) {
            String executedCommand = banCommandTemplate.replace("%player%", player.getName());
            Bukkit.getScheduler().runTask(this, () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), executedCommand));
        }
    }

    private void sendAdminDebug(String playerName, long avgDeviation, long macroSpread, String type) {
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            if (onlinePlayer.hasPermission("nex.admin")) {
                onlinePlayer.sendMessage(ChatColor.DARK_GRAY + " » " + ChatColor.of("#00ff40") + "Human Jitter Verified (" + type + "): " +
                        ChatColor.WHITE + playerName + ChatColor.DARK_GRAY + " (" + ChatColor.of("#00aeff") + avgDeviation + "ms dev / " + macroSpread + "ms spread" + ChatColor.DARK_GRAY + ")");
            }
        }
    }

    /**
     * Removes each suspect whose last flag is at least one minute old, together with their
     * selection and violation count. The entry iterator's remove is used so the map can shrink
     * during the loop.
     */
    private void runWatchlistDecayCycle() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<UUID, Long>> iterator = watchlistSuspects.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> entry = iterator.next();
            if (now - entry.getValue() >= suspectDecayWindowMs) {
                // Stale selections go too, so a mass punishment cannot reach a player who has left
                // the watchlist.
                selectedSuspects.remove(entry.getKey());
                violationTrackers.remove(entry.getKey());
                iterator.remove();
            }
        }
    }

    private void runSpectatorActionbarCycle() {
        long now = System.currentTimeMillis();
        // Viewers who went offline are skipped but stay in spectatingTargets.
        for (UUID viewerUuid : spectatingTargets.keySet()) {
            Player viewer = Bukkit.getPlayer(viewerUuid);
            if (viewer == null || !viewer.isOnline()) continue;

            UUID targetUuid = spectatingTargets.get(viewerUuid);
            Player target = Bukkit.getPlayer(targetUuid);

            if (target == null || !target.isOnline()) {
                viewer.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                        new TextComponent(ChatColor.RED + "Target Offline"));
                continue;
            }

            int vl = violationTrackers.getOrDefault(targetUuid, 0);
            // Shows 0 when the target has never been flagged or has already decayed off the
            // watchlist.
            long lastViol = watchlistSuspects.containsKey(targetUuid) ? (now - watchlistSuspects.get(targetUuid)) / 1000L : 0L;
            boolean selected = selectedSuspects.contains(targetUuid);

            String barMessage = ChatColor.of("#00ff40") + "Watching: " + ChatColor.WHITE + target.getName() + ChatColor.DARK_GRAY + " | " +
                    ChatColor.of("#ffaa00") + "VL: " + vl + ChatColor.DARK_GRAY + " | " +
                    ChatColor.of("#00aeff") + "Last Viol: " + lastViol + "s ago" + ChatColor.DARK_GRAY + " | " +
                    (selected ? ChatColor.GREEN + "✔ SELECTED" : ChatColor.RED + "✘ UNSELECTED");

            viewer.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                    new TextComponent(barMessage));
        }
    }

    /**
     * Lowest priority sees the message before other chat handlers, so an answer to a menu prompt
     * is cancelled before it reaches anyone. Players with no pending prompt pass through
     * untouched.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        if (!chatInputExpecting.containsKey(player.getUniqueId())) return;

        event.setCancelled(true);
        // Removing the entry makes each prompt one-shot, so even a cancelled prompt must be
        // reopened from the menu.
        String contextType = chatInputExpecting.remove(player.getUniqueId());
        String input = event.getMessage();

        if (input.equalsIgnoreCase("cancel")) {
            player.sendMessage(ChatColor.RED + "Data entry process aborted.");
            return;
        }

        // The answer is applied on the main thread, because this handler runs asynchronously and
        // the work below edits settings, dispatches commands and opens inventories.
        Bukkit.getScheduler().runTask(this, () -> {
            if (contextType.equals("BAN_CMD")) {
                banCommandTemplate = input;
                player.sendMessage(formattedBrand + ChatColor.GREEN + " Master ban command template re-mapped successfully.");
                openControlPanel(player);
            } else if (contextType.equals("PUNISH_REASON")) {
                String action = disciplineActionChoice.remove(player.getUniqueId());
                player.sendMessage(formattedBrand + ChatColor.RED + " Executing mass purge: " + action);

                // Only selected players currently online are kicked or banned. The clear below
                // also drops offline selections without acting on them.
                for (UUID targetUuid : selectedSuspects) {
                    Player target = Bukkit.getPlayer(targetUuid);
                    if (target != null) {
                        // The typed text is appended as the reason, and a choice other than BAN
                        // falls back to kick.
                        String cmd = action.equals("BAN") ? "ban " + target.getName() + " " + input : "kick " + target.getName() + " " + input;
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
                    }
                }
                selectedSuspects.clear();
                openWatchlistPanel(player);
            }
        });
    }

    /**
     * Builds a 27-slot menu whose slot numbers must match the cases in handleControlPanelClick;
     * item text shows the current values.
     */
    private void openControlPanel(Player player) {
        Inventory gui = Bukkit.createInventory(null, 27, guiTitle);
        gui.setItem(0, createGuiItem(Material.REPEATER, ChatColor.of("#00ff40") + "Maximum Macro Speed Gate", "Value: " + maximumTickSpeedGate + " ticks", "§7[Left-Click] Decrease | [Right-Click] Increase"));
        gui.setItem(1, createGuiItem(Material.COMPARATOR, ChatColor.of("#14ef50") + "Jitter Tolerance Profile", "Value: " + jitterToleranceMs + " ms", "§7[Left-Click] Decrease | [Right-Click] Increase"));
        gui.setItem(2, createGuiItem(Material.REDSTONE_TORCH, ChatColor.of("#29de60") + "Automated Security Mitigation (Autoban)", "Status: " + (autobanEnabled ? "ENABLED" : "DISABLED"), "§7[Click] Toggle State"));
        gui.setItem(3, createGuiItem(Material.ENDER_EYE, ChatColor.of("#3dce70") + "Realtime Telemetry Logs", "Status: " + (excessiveDebugMode ? "VERBOSE" : "SILENT"), "§7[Click] Toggle State"));
        gui.setItem(4, createGuiItem(Material.REDSTONE, ChatColor.of("#ff5555") + "Max Violation Threshold Gate", "Value: " + maxViolationsBeforeBan + " Flags", "§7[Left-Click] Decrease | [Right-Click] Increase"));
        gui.setItem(8, createGuiItem(Material.COMMAND_BLOCK, ChatColor.of("#e1b3ff") + "Active Ban Configuration Command", "Template: /" + banCommandTemplate, "§d[Click] To retype configuration in chat"));

        gui.setItem(18, createGuiItem(Material.NETHERITE_SWORD, ChatColor.RED + "⚡ Core Calibration: STRICTER MODE", "Configures lightning fast detection parameters.", "§c[Click] Activates high sensitivity security gates"));
        gui.setItem(19, createGuiItem(Material.FEATHER, ChatColor.of("#00aeff") + "🍃 Core Calibration: CHILLER MODE", "Relaxes constraints to accommodate high-ping variables.", "§b[Click] Activates casual/lenient performance profiles"));

        player.openInventory(gui);
    }

    /**
     * Uses a 54-slot layout: slots 0 to 44 hold up to 45 suspects for the current page, and the
     * bottom row holds controls. For example, page 1 starts at list index 45.
     */
    private void openWatchlistPanel(Player player) {
        Inventory watchlistGui = Bukkit.createInventory(null, 54, watchlistGuiTitle);
        int page = watchlistPageTracker.getOrDefault(player.getUniqueId(), 0);
        List<UUID> suspectsList = new ArrayList<>(watchlistSuspects.keySet());
        int startIndex = page * 45;
        int slotIndex = 0;
        long now = System.currentTimeMillis();

        for (int i = startIndex; i < startIndex + 45 && i < suspectsList.size(); i++) {
            UUID targetUuid = suspectsList.get(i);
            // Offline suspects are still listed, with their cached name or a placeholder when none
            // is known.
            String suspectName = Bukkit.getOfflinePlayer(targetUuid).getName() != null ? Bukkit.getOfflinePlayer(targetUuid).getName() : "Unknown Entity";
            boolean isSelected = selectedSuspects.contains(targetUuid);
            // Selected suspects show a wither skeleton skull instead of a player head, so
            // selection is visible at a glance.
            Material profileMaterial = isSelected ? Material.WITHER_SKELETON_SKULL : Material.PLAYER_HEAD;

            ItemStack skullItem = new ItemStack(profileMaterial);
            ItemMeta skullMeta = skullItem.getItemMeta();
            skullMeta.setDisplayName((isSelected ? ChatColor.GREEN + "✔ " : ChatColor.RED) + suspectName);
            skullMeta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Selection Status: " + (isSelected ? ChatColor.GREEN + "SELECTED" : ChatColor.DARK_GRAY + "UNSELECTED"),
                    ChatColor.GRAY + "Active Flags: " + ChatColor.of("#ffaa00") + violationTrackers.getOrDefault(targetUuid, 0) + " / " + maxViolationsBeforeBan,
                    ChatColor.GRAY + "Last Violation: " + ChatColor.of("#00aeff") + ((now - watchlistSuspects.get(targetUuid)) / 1000L) + "s ago",
                    "",
                    ChatColor.YELLOW + "Left-Click » Select Target",
                    ChatColor.AQUA + "Right-Click » Teleport to Target"
            ));
            skullItem.setItemMeta(skullMeta);
            watchlistGui.setItem(slotIndex++, skullItem);
        }

        // Filler for an empty watchlist covers slots 0 to 44.
        if (suspectsList.isEmpty()) {
            ItemStack safeItem = createGuiItem(Material.GREEN_STAINED_GLASS_PANE, ChatColor.GREEN + "Sector Secure", "No threat signatures detected.");
            for (int i = 0; i < 45; i++) {
                watchlistGui.setItem(i, safeItem);
            }
        }

        // Slots 45 and 52 both clear the selection, and the click handler treats them the same.
        watchlistGui.setItem(45, createGuiItem(Material.REDSTONE_BLOCK, ChatColor.RED + "Clear Selection", "Remove selection"));
        watchlistGui.setItem(46, createGuiItem(Material.ANVIL, ChatColor.of("#14ef50") + "Refresh", "Refresh watchlist"));

        watchlistGui.setItem(48, createGuiItem(Material.ARROW, ChatColor.YELLOW + "Previous Page", "Go one page back"));
        watchlistGui.setItem(49, createGuiItem(Material.DIAMOND, ChatColor.GREEN + "Select All", "Select all suspects"));
        watchlistGui.setItem(50, createGuiItem(Material.ARROW, ChatColor.YELLOW + "Next Page", "Go one page further"));

        watchlistGui.setItem(52, createGuiItem(Material.GLASS, ChatColor.GRAY + "Clear Selection", "Remove selection from watchlist"));
        watchlistGui.setItem(53, createGuiItem(Material.BARRIER, ChatColor.DARK_RED + "Punish", "Punish selection"));
        player.openInventory(watchlistGui);
    }

    /**
     * Slots 2 and 6 here must match handleDisciplinePanelClick.
     */
    private void openDisciplinePanel(Player player) {
        Inventory dispGui = Bukkit.createInventory(null, 9, disciplineGuiTitle);
        dispGui.setItem(2, createGuiItem(Material.IRON_BOOTS, ChatColor.YELLOW + "Remove (Kick)", "Disconnects all selected targets."));
        dispGui.setItem(6, createGuiItem(Material.NETHERITE_AXE, ChatColor.RED + "Terminate (Ban)", "Performs a global ban against selected configurations."));
        player.openInventory(dispGui);
    }

    /**
     * Each lore string becomes one lore line, and an empty varargs list gives no lore.
     */
    private ItemStack createGuiItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(Arrays.asList(lore));
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        String title = event.getView().getTitle();
        // Unrelated inventories return before cancelling, so only these three menus lock their
        // items.
        if (!title.equals(guiTitle) && !title.equals(watchlistGuiTitle) && !title.equals(disciplineGuiTitle)) return;

        // Cancelling every click keeps items from being taken out of the menus. Empty slots then
        // return without any action.
        event.setCancelled(true);
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;

        Player player = (Player) event.getWhoClicked();
        ClickType click = event.getClick();
        int rawSlot = event.getRawSlot();

        if (title.equals(guiTitle)) {
            handleControlPanelClick(player, rawSlot, click);
        } else if (title.equals(watchlistGuiTitle)) {
            handleWatchlistPanelClick(player, rawSlot, click);
        } else if (title.equals(disciplineGuiTitle)) {
            handleDisciplinePanelClick(player, rawSlot);
        }
    }

    private void handleControlPanelClick(Player player, int slot, ClickType click) {
        // Only a plain left-click decreases a value. Right, shift and other click types all
        // increase it.
        int adjustment = click == ClickType.LEFT ? -1 : 1;
        boolean settingsModified = true;

        switch (slot) {
            // Numeric settings never go below 1, so the gate, tolerance and threshold stay
            // positive.
            case 0 -> maximumTickSpeedGate = Math.max(1, maximumTickSpeedGate + adjustment);
            case 1 -> jitterToleranceMs = Math.max(1, jitterToleranceMs + adjustment);
            case 2 -> autobanEnabled = !autobanEnabled;
            case 3 -> excessiveDebugMode = !excessiveDebugMode;
            case 4 -> maxViolationsBeforeBan = Math.max(1, maxViolationsBeforeBan + adjustment);
            // Returns early without the chime or reopening, because the menu is closed while the
            // player types the template.
            case 8 -> {
                player.closeInventory();
                chatInputExpecting.put(player.getUniqueId(), "BAN_CMD");
                player.sendMessage(formattedBrand + ChatColor.YELLOW + " Please type your new master ban command template string in chat (or type 'cancel' to revert):");
                return;
            }
            // Presets overwrite the gate and tolerance together and leave the other settings
            // alone.
            case 18 -> {
                maximumTickSpeedGate = 3;
                jitterToleranceMs = 25;
                player.sendMessage(formattedBrand + ChatColor.RED + " Target calibration systems pushed to MAXIMUM enforcement levels.");
            }
            case 19 -> {
                maximumTickSpeedGate = 2;
                jitterToleranceMs = 6;
                player.sendMessage(formattedBrand + ChatColor.of("#00aeff") + " Core configuration altered to relaxed latency parameters.");
            }
            // Any other slot, including the player's own inventory, changes nothing and does not
            // refresh the menu.
            default -> {
                settingsModified = false;
            }
        }

        if (settingsModified) {
            player.playSound(player.getLocation(), Sound.valueOf("BLOCK_NOTE_BLOCK_CHIME"), 1.0f, 1.2f);
            openControlPanel(player);
        }
    }

    private void handleWatchlistPanelClick(Player player, int slot, ClickType click) {
        int page = watchlistPageTracker.getOrDefault(player.getUniqueId(), 0);
        // The list is rebuilt in the same order as when the menu was drawn, so a slot plus the
        // page offset finds the clicked suspect. For example, slot 3 on page 1 is index 48.
        List<UUID> suspectsList = new ArrayList<>(watchlistSuspects.keySet());
        int startIndex = page * 45;

        if (slot >= 0 && slot < 45) {
            int targetIndex = startIndex + slot;
            if (targetIndex < suspectsList.size()) {
                UUID targetUuid = suspectsList.get(targetIndex);
                Player target = Bukkit.getPlayer(targetUuid);

                if (click.isLeftClick()) {
                    // A set remove returns whether the UUID was present, so removing it or else
                    // adding it toggles the selection.
                    if (selectedSuspects.remove(targetUuid)) {
                        // deselected
                    } else {
                        selectedSuspects.add(targetUuid);
                    }
                    player.playSound(player.getLocation(), Sound.valueOf("ENTITY_ITEM_FRAME_ROTATE_ITEM"), 1.0f, 1.0f);
                    openWatchlistPanel(player);
                } else if (click.isRightClick()) {
                    if (target != null && target.isOnline()) {
                        player.teleport(target.getLocation());
                        player.sendMessage(formattedBrand + ChatColor.GREEN + " Teleported to suspect: " + target.getName());
                        player.playSound(player.getLocation(), Sound.valueOf("ENTITY_ENDERMAN_TELEPORT"), 1.0f, 1.0f);
                    } else {
                        player.sendMessage(ChatColor.RED + "Cannot teleport; suspect is offline.");
                    }
                }
            }
        } else if (slot == 45 || slot == 52) {
            selectedSuspects.clear();
            player.sendMessage(formattedBrand + ChatColor.YELLOW + " Watchlist target selections wiped.");
            openWatchlistPanel(player);
        } else if (slot == 46) {
            player.playSound(player.getLocation(), Sound.valueOf("BLOCK_CONDUIT_ACTIVATE"), 0.8f, 1.5f);
            openWatchlistPanel(player);
        } else if (slot == 48) {
            // Page bounds are checked here: previous stops at 0, and next only advances when the
            // next page would hold at least one suspect.
            if (page > 0) {
                watchlistPageTracker.put(player.getUniqueId(), page - 1);
            }
            openWatchlistPanel(player);
        } else if (slot == 49) {
            // Selects every current watchlist entry, across all pages.
            selectedSuspects.addAll(watchlistSuspects.keySet());
            openWatchlistPanel(player);
        } else if (slot == 50) {
            if ((page + 1) * 45 < suspectsList.size()) {
                watchlistPageTracker.put(player.getUniqueId(), page + 1);
            }
            openWatchlistPanel(player);
        } else if (slot == 53) {
            // Stops here without opening the discipline menu, so a punishment always has at least
            // one selected target when chosen.
            if (selectedSuspects.isEmpty()) {
                player.sendMessage(ChatColor.RED + "No targets selected for multi-disciplinary correction.");
                return;
            }
            openDisciplinePanel(player);
        }
    }

    private void handleDisciplinePanelClick(Player player, int slot) {
        if (slot == 2) {
            // The chosen action is kept until the reason arrives in chat, where onPlayerChat reads
            // and removes it.
            disciplineActionChoice.put(player.getUniqueId(), "KICK");
        } else if (slot == 6) {
            disciplineActionChoice.put(player.getUniqueId(), "BAN");
        } else return;

        player.closeInventory();
        chatInputExpecting.put(player.getUniqueId(), "PUNISH_REASON");
        player.sendMessage(formattedBrand + ChatColor.RED + " System online. Please type the formal operational reason into game chat:");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Pattern matching binds player here. The console and other non-player senders are
        // refused, since every subcommand opens a menu or teleports.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can run this script.");
            return true;
        }

        if (!player.hasPermission("nex.admin")) {
            player.sendMessage(ChatColor.RED + "Insufficient privileges.");
            return true;
        }

        if (args.length > 0) {
            String choice = args[0].toLowerCase();

            if (choice.equals("gui") || choice.equals("settings") || choice.equals("config")) {
                openControlPanel(player);
                return true;
            } else if (choice.equals("watchlist")) {
                // Opening the watchlist by command always starts at the first page.
                watchlistPageTracker.put(player.getUniqueId(), 0);
                openWatchlistPanel(player);
                return true;
            } else if (choice.equals("watch")) {
                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Usage: /nex watch <player>");
                    return true;
                }

                Player target = Bukkit.getPlayer(args[1]);
                if (target == null || !target.isOnline()) {
                    player.sendMessage(ChatColor.RED + "Target player is offline.");
                    return true;
                }

                // Replaces any previous target, so an admin watches only one player at a time.
                spectatingTargets.put(player.getUniqueId(), target.getUniqueId());

                player.teleport(target.getLocation());
                player.sendMessage(formattedBrand + ChatColor.GREEN + " Spectator Mode Activated. Tracking " + target.getName() + ".");
                player.sendMessage(ChatColor.GRAY + "» Left-Click to Teleport | Right-Click to Toggle Selection");
                player.sendMessage(ChatColor.GRAY + "» Type /nex unwatch to leave spectating mode.");
                return true;
            } else if (choice.equals("unwatch")) {
                if (spectatingTargets.remove(player.getUniqueId()) != null) {
                    player.sendMessage(formattedBrand + ChatColor.YELLOW + " Spectator Mode Deactivated.");
                    // Sending an empty action bar clears the last status line at once, instead of
                    // waiting for it to fade.
                    player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                            new TextComponent(""));
                } else {
                    player.sendMessage(ChatColor.RED + "You are not currently spectating anyone.");
                }
                return true;
            }
        }

        // Unknown or missing subcommands fall through to this usage line.
        player.sendMessage(formattedBrand + ChatColor.GRAY + " Usage Options: /nex [gui | watchlist | watch <player> | unwatch]");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        // Players without nex.admin get no suggestions at all.
        if (!sender.hasPermission("nex.admin")) return Collections.emptyList();

        List<String> sug = new ArrayList<>();
        if (args.length == 1) {
            // Keeps only the options that begin with what has been typed so far.
            StringUtil.copyPartialMatches(args[0], Arrays.asList("gui", "settings", "config", "watchlist", "watch", "unwatch"), sug);
        } else if (args.length == 2 && args[0].equalsIgnoreCase("watch")) {
            List<String> names = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                names.add(p.getName());
            }
            StringUtil.copyPartialMatches(args[1], names, sug);
        }
        return sug;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Only admins trigger the version check, once per join.
        if (event.getPlayer().hasPermission("nex.admin")) {
            checkForUpdates(event.getPlayer());
        }
    }

    private void checkForUpdates(Player admin) {
        // The HTTP request runs off the main thread so a slow or unreachable server cannot stall
        // ticks; the connect attempt gives up after 3 seconds.
        Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
            try {
                URL url = new URL(updateUrl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setConnectTimeout(3000);

                try (BufferedReader r = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                    // Only the first line of the response is compared, case-insensitively, with
                    // the version in the plugin description; any difference counts as an update.
                    String latest = r.readLine();
                    if (latest != null && !latest.equalsIgnoreCase(getDescription().getVersion())) {
                        // The notice is sent back on the main thread.
                        Bukkit.getScheduler().runTask(this, () ->
                                admin.sendMessage(formattedBrand + ChatColor.YELLOW + " Update tracking available! Engine build out of sync.")
                        );
                    }
                }
            } catch (Exception ignored) {
            }
        });
    }
}
