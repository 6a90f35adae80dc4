/*
 * Feeds crystal and respawn-anchor actions to NexAC through console lines and checks the alert
 * text gathered in out, as the only op sees it. Slept milliseconds set the gap between a place and
 * a hit. Ticks pass only through ticks, so cycles always give 0t.
 */
package com.lanleria.anticheat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.EnderCrystal;
import org.bukkit.event.entity.EntityPlaceEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DetectionTest extends ServerTest {

    @BeforeEach
    void players() {
        run("join alice op", "join bob", "join carol");
    }

    /** Load and explosion this many milliseconds apart, on the same tick. */
    private void cycles(long... millis) throws InterruptedException {
        for (long ms : millis) {
            // No tick passes here, so each pair differs only in slept time and is always 0t.
            run("bob place crystal");
            Thread.sleep(ms);
            run("bob hit crystal");
        }
    }

    @Test
    void anchorLoadThenExplosion() {
        // A sneaking glowstone charge and a diamond click must not flag; the click after
        // unsneaking gives VL 1.
        run("bob sneak", "bob right RESPAWN_ANCHOR holding GLOWSTONE", "bob right RESPAWN_ANCHOR holding DIAMOND");
        assertFalse(printed("Flags"));
        run("bob unsneak", "bob right RESPAWN_ANCHOR");
        assertTrue(printed("[alice] [NexAC] Flags bob failed Anchor Packet Injection (Zero-Tick) (0t) [VL: 1/3]"));
    }

    @Test
    void crystalPlacedThenHit() {
        // A crystal placed by no player must not tie the following hit to bob.
        console.server.callEvent(new EntityPlaceEvent(new EnderCrystal() {
        }, null));
        run("bob hit crystal");
        assertFalse(printed("Flags"));
        run("bob place crystal", "bob hit crystal");
        assertTrue(printed("[alice] [NexAC] Flags bob failed Crystal Packet Injection (Zero-Tick) (0t) [VL: 1/3]"));
        assertFalse(printed("[carol]"));
        assertFalse(printed("[bob]"));
    }

    @Test
    void patternFlagsAndJitterOnlyReports() throws InterruptedException {
        // Three 100 ms cycles stay silent, and the fourth raises the pattern flag.
        cycles(100, 100, 100);
        assertFalse(printed("bob"));
        cycles(100);
        assertTrue(printed("Crystal Sequence Macro (Pattern Match) (0t) [VL: 1/3]"));

        // Gaps that switch between 10 and 150 ms are only reported as jitter, so VL stays at 1.
        cycles(10, 150, 10, 150);
        assertTrue(printed("[alice]  » Human Jitter Verified (Crystal): bob"));
        assertFalse(printed("[VL: 2/3]"));

        out.clear();
        run("alice /nex gui", "alice click 3");
        cycles(10);
        assertFalse(printed("Human Jitter"));
    }

    @Test
    void strictPresetFlagsMoreThanChiller() throws InterruptedException {
        // Pairs 90 and 110 ms apart count as a pattern after slot 18 but not after slot 19.
        run("alice /nex gui", "alice click 18");
        cycles(90, 110, 90, 110);
        assertTrue(printed("Pattern Match"));
        out.clear();
        run("alice click 19");
        cycles(90, 110, 90, 110);
        assertFalse(printed("Pattern Match"));
    }

    @Test
    void tickGate() {
        // A place and a hit 3 ticks apart still flag and show 3t; 4 ticks apart adds no second VL.
        run("bob place crystal");
        ticks(3);
        run("bob hit crystal");
        assertTrue(printed("Zero-Tick) (3t)"));
        run("bob place crystal");
        ticks(4);
        run("bob hit crystal");
        assertFalse(printed("[VL: 2/3]"));
    }

    @Test
    void autobanAtThreshold() {
        // The ban command runs a tick after the third flag; after slot 2 is clicked, a third flag
        // gives no ban.
        flag("bob");
        flag("bob");
        flag("bob");
        assertFalse(printed("[console] /ban"));
        ticks(1);
        assertTrue(printed("[console] /ban bob [NexAC] Continuous Automation Macro Anomalies Verified."));

        out.clear();
        run("alice /nex gui", "alice click 2");
        flag("dave");
        flag("dave");
        flag("dave");
        ticks(1);
        assertTrue(printed("dave failed Crystal Packet Injection (Zero-Tick) (0t) [VL: 3/3]"));
        assertFalse(printed("[console] /ban"));
    }
}
