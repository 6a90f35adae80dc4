/*
 * Checks that loading through plugin.yml schedules repeating tasks every 400 and 20 ticks, and how
 * /nex answers an op, a non-op and the console.
 */
package com.lanleria.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {

    @Test
    void enabledThroughPluginYml() {
        // Periods are compared in scheduling order.
        assertEquals(List.of(400L, 20L), console.server.tasks.stream().map(task -> task.period).toList());
        run("join alice op", "alice /nex");
        assertTrue(printed("[alice] [NexAC] Usage Options: /nex [gui | watchlist | watch <player> | unwatch]"));
    }

    @Test
    void commandGuards() {
        // None of these senders may open a panel, so nothing prints opened.
        run("join alice op", "join bob", "console /nex gui", "bob /nex gui", "alice /nex bogus");
        assertTrue(printed("[console] Only players can run this script."));
        assertTrue(printed("[bob] Insufficient privileges."));
        assertTrue(printed("[alice] [NexAC] Usage Options"));
        assertFalse(printed("opened"));
    }
}
