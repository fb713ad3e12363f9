// Stand-in for the bStats metrics client: it sends nothing, and tells whether bStats is enabled on this server.
package me.swift.balanceupdate.api;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {
	private final boolean enabled;

	public Metrics(JavaPlugin plugin, int serviceId) {
		File config = new File(plugin.getDataFolder().getParentFile(), "bStats/config.yml");
		enabled = !Boolean.FALSE.equals(YamlConfiguration.loadConfiguration(config).get("enabled"));
	}

	public boolean isEnabled() {
		return enabled;
	}
}
