/*
 * When an operator or admin-permission player joins, fetches the latest version from an update
 * checker and tells that player if it differs from the plugin's version.
 */
package me.swift.balanceupdate.listener;

import lombok.NonNull;

import me.swift.balanceupdate.BalanceUpdatePlugin;
import me.swift.balanceupdate.api.MessageUtil;
import me.swift.balanceupdate.api.UpdateChecker;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinHandler implements Listener {
	private BalanceUpdatePlugin plugin = BalanceUpdatePlugin.plugin;

	// Will send a message if admin's join and check for updates
	@EventHandler(priority = EventPriority.MONITOR)
	public void onJoin(PlayerJoinEvent e) {
		@NonNull
		Player player = e.getPlayer();
		if (!player.isOp() && !player.hasPermission("balanceupdates.admin")) return;
		// Any case-insensitive mismatch counts as an update, even if the remote version is older.
		new UpdateChecker(plugin, 84500).getVersion(version -> {
			if (!plugin.getDescription().getVersion().equalsIgnoreCase(version)) { // Old version is in use
				player.sendMessage(MessageUtil.color("&e[" + plugin.getName() + "] &aThere is a new update available for version &b" +
						version + "&a!"));
			}
		});
	}
	
}
