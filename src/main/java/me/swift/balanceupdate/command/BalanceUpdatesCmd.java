/*
 * Answers the admin command with one prefixed reply: a permission error, a usage hint unless the
 * only argument is "reload" in any case, or a reload that calls createMainConfig when config.yml
 * is missing from the data folder and loadMainConfig otherwise.
 */
package me.swift.balanceupdate.command;

import java.io.File;

import me.swift.balanceupdate.BalanceUpdatePlugin;
import me.swift.balanceupdate.api.MessageUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class BalanceUpdatesCmd implements CommandExecutor {
	/**
	 * Taken when the executor is built, so it must be built after the static plugin field is set.
	 */
	private BalanceUpdatePlugin plugin = BalanceUpdatePlugin.plugin;

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		String message;
		if (!sender.hasPermission("balanceupdates.admin")) message = "&cYou do not have permission to use this command.";
		else if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) message = "&cUsage: /" + label + " reload";
		else {
			if (!new File(plugin.getDataFolder(), "config.yml").exists()) plugin.createMainConfig();
			else plugin.loadMainConfig();
			message = "&aReloaded config.yml!";
		}
		// The prefix is read after a reload, so an edited one shows at once.
		sender.sendMessage(MessageUtil.color(plugin.getMainConfig().getOrDefault("Messages.prefix", "&7[&bBalance&dUpdates&7]") + " " + message));
		return true;
	}
}
