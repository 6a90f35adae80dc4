/*
 * Opens NexAC's panels with /nex subcommands and clicks their slots, judging each step by the
 * panel lines and messages in out. Values typed in chat are expected to stay out of chat and take
 * effect a tick later, so these tests call ticks(1) before checking.
 */
package com.lanleria.anticheat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PanelsTest extends ServerTest {

    @BeforeEach
    void admin() {
        run("join alice op");
    }

    @Test
    void settingsClicksChangeAndReopen() {
        // Each of these clicks changes a shown value or status; slot 19 afterwards brings values
        // of 6 ms and 2 ticks.
        run("alice /nex config", "alice click 1", "alice click 4 RIGHT", "alice click 2", "alice click 3 SHIFT_LEFT", "alice click 18");
        assertTrue(printed("Value: 11 ms"));
        assertTrue(printed("Value: 4 Flags"));
        assertTrue(printed("Status: DISABLED"));
        assertTrue(printed("Status: SILENT"));
        assertTrue(printed("Value: 25 ms"));
        run("alice click 19");
        assertTrue(printed("Value: 6 ms"));
        assertTrue(printed("Value: 2 ticks"));
        assertFalse(printed("took"));
    }

    @Test
    void numbersStayAtOneOrAbove() {
        // Repeated plain clicks on slot 0 stop the tick value at 1, never 0; a middle click then
        // raises it to 2.
        run("alice /nex settings", "alice click 0", "alice click 0", "alice click 0");
        assertTrue(printed("Value: 1 ticks"));
        assertFalse(printed("Value: 0 ticks"));
        run("alice click 0 MIDDLE");
        assertTrue(printed("Value: 2 ticks"));
    }

    @Test
    void banTemplateTypedInChat() {
        // Slot 8 closes the panel to wait for a chat line; cancel ends the wait, so hello goes out
        // as normal chat.
        run("join bob", "alice /nex gui", "alice click 8");
        assertTrue(printed("[alice] closed NexAC Settings"));
        run("alice say cancel", "alice say hello");
        assertTrue(printed("[alice] Data entry process aborted."));
        assertTrue(printed("<alice> hello"));

        // The typed template is not shown as chat and is stored a tick later; at the third flag
        // %player% becomes bob, giving /kick bob macro.
        run("alice /nex gui", "alice click 8", "alice say kick %player% macro");
        assertFalse(printed("<alice> kick"));
        ticks(1);
        assertTrue(printed("Master ban command template re-mapped successfully."));
        assertTrue(printed("Template: /kick %player% macro"));
        flag("bob");
        flag("bob");
        flag("bob");
        ticks(1);
        assertTrue(printed("[console] /kick bob macro"));
    }

    @Test
    void watchlistSelectAndTeleport() {
        // Clicking slot 0 marks the first suspect with a check and a wither skull; a right click
        // teleports to a suspect unless they are offline.
        flag("bob");
        flag("carol");
        run("alice /nex watchlist", "alice click 0");
        assertTrue(printed("  0 WITHER_SKELETON_SKULL ✔ bob [Selection Status: SELECTED, Active Flags: 1 / 3, Last Violation: 0s ago"));
        assertTrue(printed("  1 PLAYER_HEAD carol [Selection Status: UNSELECTED"));
        run("alice click 1 RIGHT");
        assertTrue(printed("[alice] teleported to 20.0, 64.0, 0.0"));
        assertTrue(printed("Teleported to suspect: carol"));
        run("quit carol", "alice click 1 RIGHT");
        assertTrue(printed("Cannot teleport; suspect is offline."));
    }

    @Test
    void watchlistControls() {
        // Slot 53 warns when nothing is selected, and an empty list shows a green pane at slot 44.
        // With 46 suspects and list slots 0 to 44, p45 sits alone at slot 0 of page two, and slot
        // 50 moves no further. Slot 49 marks p44 selected. After slots 52, 46 and 45, slot 53
        // opens no discipline panel.
        run("alice /nex watchlist", "alice click 53");
        assertTrue(printed("  44 GREEN_STAINED_GLASS_PANE Sector Secure"));
        assertTrue(printed("No targets selected for multi-disciplinary correction."));
        for (int i = 0; i < 46; i++) {
            flag("p" + i);
        }
        run("alice click 48", "alice click 50");
        assertTrue(printed("  0 PLAYER_HEAD p45"));
        out.clear();
        run("alice click 50");
        assertTrue(printed("  0 PLAYER_HEAD p45"));
        run("alice click 48", "alice click 49");
        assertTrue(printed("  44 WITHER_SKELETON_SKULL ✔ p44"));
        out.clear();
        run("alice click 52", "alice click 46");
        assertTrue(printed("  0 PLAYER_HEAD p0"));
        assertTrue(printed("[alice] sound BLOCK_CONDUIT_ACTIVATE"));
        run("alice click 45", "alice click 53");
        assertFalse(printed("Mass Discipline Protocol"));
    }

    @Test
    void disciplineBansSelectionWithTypedReason() {
        // Select all, open discipline and pick slot 6; the typed reason stays out of chat, and a
        // tick later each selected suspect is banned with it and shown unselected.
        flag("bob");
        flag("carol");
        run("alice /nex watchlist", "alice click 49", "alice click 53", "alice click 6", "alice say macro use");
        assertTrue(printed("[alice] opened Mass Discipline Protocol"));
        assertFalse(printed("<alice>"));
        out.clear();
        ticks(1);
        assertTrue(printed("[console] /ban bob macro use"));
        assertTrue(printed("[console] /ban carol macro use"));
        assertTrue(printed("  0 PLAYER_HEAD bob"));
    }

    @Test
    void disciplineKickSkipsOfflineAndCancels() {
        // The selection survives the cancel, so the second try kicks without selecting again, and
        // it skips carol once she is offline.
        flag("bob");
        flag("carol");
        run("alice /nex watchlist", "alice click 49", "alice click 53", "alice click 2", "alice say cancel");
        ticks(1);
        assertTrue(printed("[alice] Data entry process aborted."));
        run("quit carol", "alice /nex watchlist", "alice click 53", "alice click 2", "alice say afk");
        ticks(1);
        assertTrue(printed("[console] /kick bob afk"));
        assertFalse(printed("kick carol"));
    }
}
