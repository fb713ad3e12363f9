/*
 * Offers "reload" for the first argument to holders of the admin permission while the typed text,
 * in any case, is a prefix of it, empty included; otherwise the list is empty.
 */
package me.swift.balanceupdate.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class UpdateTabCompletion implements TabCompleter {

	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		List<String> completions = new ArrayList<>();
		if (args.length == 1 && "reload".startsWith(args[0].toLowerCase()) && sender.hasPermission("balanceupdates.admin"))
			completions.add("reload");
		return completions;
	}
}
