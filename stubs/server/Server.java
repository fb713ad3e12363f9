// Stand-in for a Bukkit server: it starts the plug-in beside Vault and Essentials, runs the ticks and takes console lines.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;

import com.earth2me.essentials.Essentials;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private static JavaPlugin plugin;

	public static JavaPlugin start(String... without) throws ReflectiveOperationException {
		Bukkit.pluginManager = new PluginManager();
		Bukkit.servicesManager = new ServicesManager();
		Bukkit.scheduler = new BukkitScheduler();
		Bukkit.players.clear();
		JavaPlugin vault = Bukkit.pluginManager.addPlugin("Vault", "1.7", new JavaPlugin());
		JavaPlugin essentials = Bukkit.pluginManager.addPlugin("Essentials", "2.20", new Essentials());
		// Vault's hook into Essentials: the money in the player's user file.
		Bukkit.servicesManager.register(Economy.class, player -> {
			String money = YamlConfiguration.loadConfiguration(userFile(player.getUniqueId().toString())).getString("money");
			return money == null ? 0 : Double.parseDouble(money);
		});
		plugin = Bukkit.pluginManager.loadPlugin(Server.class.getResourceAsStream("/plugin.yml"));
		// Enabled in this fixed order, where Bukkit follows the declared dependencies.
		for (JavaPlugin each : new JavaPlugin[] {vault, essentials, plugin})
			if (!Arrays.asList(without).contains(each.getName())) each.setEnabled(true);
		return plugin;
	}

	private static File userFile(String id) {
		return new File(Bukkit.pluginManager.getPlugin("Essentials").getDataFolder(), "userdata/" + id + ".yml");
	}

	public static void main(String[] args) throws Exception {
		start(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		while (true) {
			Bukkit.getScheduler().tick();
			while (in.ready()) {
				try {
					if (!run(in.readLine())) return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Thread.sleep(50);
		}
	}

	// Runs one console line; false after "stop".
	public static boolean run(String line) throws Exception {
		String[] words = line.trim().split(" +");
		Player player = Bukkit.players.get(words[0]);
		if (words[0].equals("stop")) {
			// Disables only this plug-in, where a real server disables every plug-in on stop.
			plugin.setEnabled(false);
			return false;
		} else if (words[0].equals("join")) {
			player = new Player(words[1], Arrays.copyOfRange(words, 2, words.length));
			Bukkit.players.put(words[1], player);
			Bukkit.pluginManager.callEvent(new PlayerJoinEvent(player));
		} else if (words[0].equals("money")) {
			File file = userFile(new Player(words[1]).getUniqueId().toString());
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), ("money: " + words[2] + "\n").getBytes());
		} else if (words[0].equals("tab")) {
			// The last argument may be empty, as in "tab Steve /balanceupdates ".
			String[] typed = line.substring(line.indexOf('/') + 1).split(" ", -1);
			PluginCommand command = Bukkit.getPluginCommand(typed[0]);
			System.out.println(command.tabComplete(Bukkit.players.get(words[1]), typed[0], Arrays.copyOfRange(typed, 1, typed.length)));
		} else if (player != null && words[1].startsWith("/")) {
			String message = line.trim().substring(words[0].length()).trim();
			Bukkit.pluginManager.callEvent(new PlayerCommandPreprocessEvent(player, message));
			// Runs whatever the handlers did, unlike Bukkit, which skips a command whose event was
			// cancelled.
			command(player, message.substring(1));
		} else command(Bukkit.getConsoleSender(), line.trim());
		return true;
	}

	private static void command(CommandSender sender, String line) {
		String[] words = line.split(" ");
		PluginCommand command = Bukkit.getPluginCommand(words[0]);
		if (command == null) sender.sendMessage("Unknown command. Type \"/help\" for help.");
		else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}
}
