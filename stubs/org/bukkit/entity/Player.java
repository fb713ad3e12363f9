// Stand-in for Bukkit's Player: an offline-mode id, and tags that are "op", permissions or metadata keys.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {
	private final List<String> tags;

	public Player(String name, String... tags) {
		super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
		this.tags = Arrays.asList(tags);
	}

	public boolean isOp() {
		return tags.contains("op");
	}

	public boolean hasPermission(String permission) {
		return isOp() || tags.contains(permission);
	}

	public boolean hasMetadata(String key) {
		return tags.contains(key);
	}

	public void sendMessage(String message) {
		// Printed with the name and without colours, instead of sent to a client.
		System.out.println("[" + getName() + "] " + ChatColor.stripColor(message));
	}
}
