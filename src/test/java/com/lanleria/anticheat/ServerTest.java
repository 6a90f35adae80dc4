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

    boolean printed(String text) {
        return out.stream().anyMatch(line -> line.contains(text));
    }
}
