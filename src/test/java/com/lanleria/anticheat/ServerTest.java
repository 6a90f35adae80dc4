package com.lanleria.anticheat;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.Console;

/** Starts the stand-in server with NexAC loaded through plugin.yml, and keeps what it prints. */
abstract class ServerTest {

    final List<String> out = new CopyOnWriteArrayList<>();
    Console console;
    NexAC plugin;

    @BeforeEach
    void start() throws Exception {
        console = new Console(out::add);
        plugin = (NexAC) console.server.enable(new File("target/classes"));
    }

    @AfterEach
    void stop() {
        console.server.disable();
    }

    void run(String... lines) {
        for (String line : lines) {
            console.handle(line);
        }
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            console.server.tick();
        }
    }

    /** name is flagged once more for Zero-Tick; a try the clock makes slower than 5 ms is made again, ten at most. */
    void flag(String name) {
        if (console.server.getPlayer(name) == null) {
            run("join " + name);
        }
        long flags = count("Flags " + name + " failed");
        for (int i = 0; i < 10 && count("Flags " + name + " failed") == flags; i++) {
            run(name + " place crystal", name + " hit crystal");
        }
    }

    long count(String text) {
        return out.stream().filter(line -> line.contains(text)).count();
    }

    boolean printed(String text) {
        return count(text) > 0;
    }
}
