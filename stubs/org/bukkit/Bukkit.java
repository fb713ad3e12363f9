// Stand-in for the Bukkit API's static server access; it keeps the joined players and the commands.
package org.bukkit;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	public static PluginManager pluginManager;
	public static ServicesManager servicesManager;
	public static BukkitScheduler scheduler;
	/**
	 * Nobody leaves this map before the next Server.start, unlike a real server, which drops
	 * players who quit.
	 */
	public static final Map<String, Player> players = new LinkedHashMap<>();
	public static final Map<String, PluginCommand> commands = new HashMap<>();
	private static final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			System.out.println(ChatColor.stripColor(message));
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};

	public static CommandSender getConsoleSender() {
		return console;
	}

	public static PluginManager getPluginManager() {
		return pluginManager;
	}

	public static ServicesManager getServicesManager() {
		return servicesManager;
	}

	public static BukkitScheduler getScheduler() {
		return scheduler;
	}

	public static PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}

	public static OfflinePlayer getOfflinePlayer(UUID id) {
		for (Player player : players.values())
			if (player.getUniqueId().equals(id)) return player;
		return new OfflinePlayer(id, null);
	}

	public static void broadcastMessage(String message) {
		for (Player player : players.values()) player.sendMessage(message);
		console.sendMessage(message);
	}
}
