package com.MT;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

import standin.StandInServer;

/**
 * Starts the stand-in server with the plug-in from plugin.yml, as the start does, in a fresh
 * folder for each test class; tests then act as the player through console lines.
 */
public abstract class ServerTest {

	protected static File dir;
	protected static StandInServer server;

	@BeforeAll
	static void startServer() throws IOException {
		// A fresh folder per class keeps one class's saved world and plugin data from reaching
		// another.
		dir = Files.createTempDirectory("mt-test").toFile();
		server = start();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@AfterEach
	void noErrors() {
		// Any error the server logged fails the test, even when its assertions passed.
		assertTrue(server.getErrors().isEmpty(), () -> "server errors: " + server.getErrors());
	}

	private static StandInServer start() {
		// Console output is discarded; run returns each line's own output.
		return StandInServer.start(dir, new PrintStream(OutputStream.nullOutputStream()));
	}

	/** Runs the lines as typed at the console; returns what they printed. */
	protected static String run(String... lines) {
		StringBuilder out = new StringBuilder();
		// Each line's output ends with a newline, so contains checks can match text from any line.
		for (String line : lines) out.append(server.line(line)).append('\n');
		return out.toString();
	}

	/** Stops the server (saving) and starts it again on the same folder. */
	protected static void restart() {
		server.stop();
		// The field now holds the new server. Devices and grids must be fetched again after this.
		server = start();
	}
}
