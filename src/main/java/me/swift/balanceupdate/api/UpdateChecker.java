/*
 * Fetches the newest published version of a resource on a scheduler task, so the caller is not
 * blocked, and passes it to a callback.
 */
package me.swift.balanceupdate.api;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class UpdateChecker {
	private JavaPlugin plugin;
	private int resourceId;

	public UpdateChecker(JavaPlugin plugin, int resourceId) {
		this.plugin = plugin;
		this.resourceId = resourceId;
	}

	// The property points the check elsewhere, e.g. "file:version#" reads the file "version".
	public void getVersion(Consumer<String> consumer) {
		Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
			String url = System.getProperty("balanceupdates.update-url", "https://api.spigotmc.org/legacy/update.php?resource=");
			// The id is appended to the base URL, and only the first whitespace-separated token is
			// passed on; an empty reply or an I/O error never calls the consumer.
			try (InputStream inputStream = new URL(url + resourceId).openStream(); Scanner scanner = new Scanner(inputStream)) {
				if (scanner.hasNext()) consumer.accept(scanner.next());
			} catch (IOException e) {
				plugin.getLogger().info("Cannot look for updates: " + e.getMessage());
			}
		});
	}
}
