/*
 * Covers /nex watch and unwatch, clicks made while watching, the repeating action-bar and decay
 * tasks, and tab completion. Bob is flagged once in setup, so he starts as a suspect with VL 1.
 * The repeating tasks are reached only by counting ticks.
 */
package com.lanleria.anticheat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SpectateTest extends ServerTest {

    @BeforeEach
    void players() {
        run("join alice op");
        flag("bob");
    }

    @Test
    void watchSelectTeleportAndUnwatch() {
        // A missing name gives usage, an unknown name gives offline, and watching bob moves alice
        // to his spot at 10, 64, 0.
        run("alice /nex watch", "alice /nex watch nobody", "alice /nex watch bob");
        assertTrue(printed("[alice] Usage: /nex watch <player>"));
        assertTrue(printed("[alice] Target player is offline."));
        assertTrue(printed("[alice] teleported to 10.0, 64.0, 0.0"));
        assertTrue(printed("Spectator Mode Activated. Tracking bob."));
        assertTrue(printed("» Type /nex unwatch to leave spectating mode."));

        // While watching, the first right click adds bob to the selections and a left click
        // teleports to him; the next right click is cancelled and removes him again.
        run("alice right RESPAWN_ANCHOR holding GLOWSTONE", "alice left");
        assertTrue(printed("[alice] [NexAC] Added bob to selections."));
        assertTrue(printed("[alice] [NexAC] Teleported to bob."));
        PlayerInteractEvent click = new PlayerInteractEvent(console.server.getPlayer("alice"), Action.RIGHT_CLICK_AIR, null, null);
        console.server.callEvent(click);
        assertTrue(click.isCancelled());
        assertTrue(printed("Removed bob from selections."));

        // Leaving sends an empty action bar; the second unwatch finds nothing to leave.
        run("alice /nex unwatch", "alice /nex unwatch");
        assertTrue(printed("Spectator Mode Deactivated."));
        assertTrue(out.contains("[alice actionbar] "));
        assertTrue(printed("You are not currently spectating anyone."));
    }

    @Test
    void actionBarEverySecondFromTick200() {
        run("alice /nex watch bob");
        // The first bar appears on tick 200, not 199; after bob quits, the next one, 20 ticks
        // later at tick 220, reads Target Offline.
        ticks(199);
        assertFalse(printed("actionbar"));
        ticks(1);
        assertTrue(printed("[alice actionbar] Watching: bob | VL: 1 | Last Viol: 0s ago | ✘ UNSELECTED"));
        run("quit bob");
        ticks(19);
        assertFalse(printed("Target Offline"));
        ticks(1);
        assertTrue(printed("[alice actionbar] Target Offline"));
    }

    @Test
    void decayDropsSuspectsAMinutePastTheirFlag() throws Exception {
        run("alice /nex watchlist", "alice click 0");
        // Back-dating every stored time by 60000 ms makes bob's flag a minute old. Carol is
        // flagged afterwards, so only bob decays at tick 400, and when he is flagged again he
        // starts over at 1 flag, unselected.
        Field field = NexAC.class.getDeclaredField("watchlistSuspects");
        field.setAccessible(true);
        ((Map<UUID, Long>) field.get(plugin)).replaceAll((id, at) -> at - 60_000);
        flag("carol");
        ticks(399);
        run("alice /nex watchlist");
        assertTrue(printed("  0 WITHER_SKELETON_SKULL ✔ bob"));
        out.clear();
        ticks(1);
        run("alice /nex watchlist");
        assertTrue(printed("  0 PLAYER_HEAD carol"));
        assertFalse(printed("bob"));
        flag("bob");
        run("alice /nex watchlist");
        assertTrue(printed("  1 PLAYER_HEAD bob [Selection Status: UNSELECTED, Active Flags: 1 / 3"));
    }

    @Test
    void tabCompletion() {
        // A non-op gets an empty completion list.
        run("alice tab /nex w", "alice tab /nex watch ", "bob tab /nex ");
        assertTrue(out.contains("[alice tab] watchlist, watch"));
        assertTrue(out.contains("[alice tab] alice, bob"));
        assertTrue(out.contains("[bob tab] "));
    }
}
