/*
 * Drives the plug-in end to end through the server in the server package: before each test the
 * plugins folder is emptied, a "version" file reading 2.0 is written for the update check, and
 * standard output is captured; tests then pass console lines and ticks to run and compare what was
 * printed.
 */
package me.swift.balanceupdate;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import server.Server;

class BalanceUpdatePluginTest {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final File config = new File("plugins/BalanceUpdates/config.yml");
	/**
	 * The top player in these tests never joined, so the server knows no name for it, and the
	 * default config formats the balance with commas.
	 */
	private final String announcement = "[BalanceUpdates] Unknown has just taken baltop #1 with a balance of $4,000,000!\n";

	@BeforeEach
	void clear() throws Exception {
		if (new File("plugins").exists())
			Files.walk(Paths.get("plugins")).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		Files.write(Paths.get("version"), "2.0".getBytes());
		// Set before start; the property is read on every check, so later changes to the file take
		// effect without a restart.
		System.setProperty("balanceupdates.update-url", "file:version#");
		System.setOut(new PrintStream(out, true));
	}

	@AfterEach
	void stop() throws Exception {
		Server.run("stop");
	}

	// Runs the console lines, then the ticks, and gives what was printed since the last call.
	private String run(int ticks, String... lines) throws Exception {
		for (String line : lines) Server.run(line);
		// Each tick runs the scheduler tasks due by then, so zero ticks only returns what the
		// lines print at once.
		for (int i = 0; i < ticks; i++) Bukkit.getScheduler().tick();
		String printed = out.toString();
		out.reset();
		return printed;
	}

	// Starts the server with the plug-in and drops its start-up lines.
	private BalanceUpdatePlugin start() throws Exception {
		Server.start();
		out.reset();
		return BalanceUpdatePlugin.plugin;
	}

	private void setConfig(String text, long lastModified) throws Exception {
		Files.write(config.toPath(), text.getBytes());
		// Changing the modification time is what makes the config notice the edit on its next
		// read.
		config.setLastModified(lastModified);
	}

	@Test
	void startWritesTheConfigAndTellsOfBStatsAndTheUpdate() throws Exception {
		Server.start();
		// One tick runs the update check queued at start; the output also holds the start-up
		// lines, since nothing reset it.
		String printed = run(1);
		assertTrue(printed.contains("[BalanceUpdates] Created config.yml!"));
		assertTrue(printed.contains("[BalanceUpdates] bStats is enabled!"));
		assertTrue(printed.contains("[BalanceUpdates] There is a new update available for version 2.0!"));
		assertArrayEquals(Files.readAllBytes(Paths.get(getClass().getResource("/config.yml").toURI())), Files.readAllBytes(config.toPath()));
	}

	@Test
	void startWithoutVaultOrEssentialsDisablesThePlugin() throws Exception {
		for (String missing : new String[] {"Vault", "Essentials"}) {
			assertFalse(Server.start(missing).isEnabled());
			assertTrue(run(1).contains("[BalanceUpdates] " + missing + " not found."));
			assertNull(BalanceUpdatePlugin.plugin);
		}
	}

	@Test
	void timerAnnouncesTheNewTopPlayersAsTheSettingsSay() throws Exception {
		start();
		run(1, "money A 300", "money B 200", "money C 100");
		// A falls to #2 and B to #3, still in the old top 3: only the new #1 is announced.
		assertEquals(announcement, run(1200, "money D 4000000"));
		String second = "[BalanceUpdates] E has just taken baltop #2 with a balance of $350!\n";
		// E is online, so the announcement prints once for E and once for the console; E's 350
		// beats A's 300 for #2, and A, now #3, was already in the top.
		assertEquals("[E] " + second + second, run(1200, "join E", "money E 350"));
		setConfig("Data:\n  comma-formatting: false\n", config.lastModified() + 1000);
		assertTrue(run(1200, "money F 5000000").contains("Unknown has just taken baltop #1 with a balance of $5000000.0!"));
		setConfig("Data:\n  announce-change: false\n", config.lastModified() + 1000);
		assertEquals("", run(1200, "money G 6000000"));
	}

	@Test
	void baltopForceAnnouncesAtOnceAndBecomesTheBaseline() throws Exception {
		start();
		run(1, "join Mod essentials.balancetop.force", "join Pat", "money A 300");
		// Pat lacks the force permission and "force now" has an extra word, so neither counts.
		assertFalse(run(0, "money D 4000000", "Pat /baltop force", "Mod /baltop force now").contains("has just taken"));
		// No tick is run, so the announcement comes from the command itself.
		assertTrue(run(0, "Mod /baltop force").contains(announcement));
		assertEquals("", run(1200));
	}

	@Test
	void adminsWhoJoinAreToldOfAnUpdate() throws Exception {
		start();
		run(1);
		String update = "[BalanceUpdates] There is a new update available for version 2.0!\n";
		assertEquals("[Op] " + update + "[Admin] " + update, run(1, "join Op op", "join Admin balanceupdates.admin", "join Pat"));
		Files.write(Paths.get("version"), "1.0".getBytes());
		assertEquals("", run(1, "join Op2 op"));
		Files.delete(Paths.get("version"));
		// With no file the check fails and is logged through java.util.logging, which writes to
		// standard error by default, so nothing is captured.
		assertEquals("", run(1, "join Op3 op"));
	}

	@Test
	void reloadCommandRereadsOrRewritesTheConfig() throws Exception {
		start();
		// The old time hides the edit from anything but a forced reload.
		setConfig("Messages:\n  prefix: '&6[New]'\n", config.lastModified());
		assertEquals("[New] Reloaded config.yml!\n", run(0, "balanceupdates reload"));
		config.delete();
		run(0, "balanceupdates reload");
		assertTrue(config.exists());
		assertEquals("[BalanceUpdates] Usage: /balanceupdates reload\n", run(0, "balanceupdates"));
		assertEquals("[Pat] [BalanceUpdates] You do not have permission to use this command.\n", run(0, "join Pat", "Pat /balanceupdates reload"));
	}

	@Test
	void tabCompletesReloadForAdminsOnly() throws Exception {
		start();
		assertEquals("[reload]\n[]\n[]\n", run(0, "join Op op", "join Pat", "tab Op /balanceupdates re", "tab Op /balanceupdates x", "tab Pat /balanceupdates "));
	}

	@Test
	void topPlayersCountOnlineAndOfflineBalancesWithoutNpcsOrEmptyAccounts() throws Exception {
		BalanceUpdatePlugin plugin = start();
		run(0, "join On", "join Npc NPC", "money On 500", "money X 300", "money Y 0", "money Z -5", "money W 100");
		Files.write(Paths.get("plugins/Essentials/userdata/" + id("Npc") + ".yml"), "money: 900\nnpc: true\n".getBytes());
		new File("plugins/Essentials/userdata/notes.txt").createNewFile();
		// Y at 0 and Z below 0 count as empty, Npc is left out despite the largest balance, and
		// notes.txt is skipped; the rest come highest first.
		assertEquals(Arrays.asList(id("On"), id("X"), id("W")), plugin.getTopPlayers(5));
		assertEquals(Arrays.asList(id("On"), id("X")), plugin.getTopPlayers(2));
	}

	private UUID id(String name) {
		return new Player(name).getUniqueId();
	}

	@Test
	void stopCancelsTheTimer() throws Exception {
		start();
		// Nothing prints after stop even with a new richest player, so the timer no longer runs.
		assertEquals("", run(1200, "money A 300", "stop", "money D 4000000"));
		assertNull(BalanceUpdatePlugin.plugin);
	}
}
