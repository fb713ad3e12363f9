// Stand-in for the Essentials plug-in; its user files are <data folder>/userdata/<uuid>.yml, with the player's money.
package com.earth2me.essentials;

import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Essentials extends JavaPlugin {
	public Collection<Player> getOnlinePlayers() {
		return Bukkit.players.values();
	}
}
