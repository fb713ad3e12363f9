/*
 * Snapshots balance data when a permitted player forces a balance-top refresh: it fetches balance
 * changes and stores the current top three players as the old ranking.
 */
package me.swift.balanceupdate.listener;

import me.swift.balanceupdate.BalanceUpdatePlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class ForceHandler implements Listener {
	private BalanceUpdatePlugin plugin = BalanceUpdatePlugin.plugin;
	
	/**
	 * LOWEST priority runs this before other listeners, and already-cancelled commands are
	 * skipped.
	 */
	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void onCommand(PlayerCommandPreprocessEvent e) {
		String command = e.getMessage().toLowerCase();
		Player player = e.getPlayer();
		if (!player.hasPermission("essentials.balancetop.force")) return;
		// Only these exact messages match, so any extra argument or space returns.
		if (!command.equalsIgnoreCase("/baltop force") && !command.equalsIgnoreCase("/balancetop force") &&
				!command.equalsIgnoreCase("/ebalancetop force") && !command.equalsIgnoreCase("/ebaltop force")) {
			return;
		}
		
		// Both calls happen as one step for other code locking the plugin.
		synchronized (plugin) {
			plugin.getBalanceChanges(); // Get changes before the /baltop force command has processed
			plugin.setOldPlayers(plugin.getTopPlayers(3));
		}
	}

}
