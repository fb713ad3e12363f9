/*
 * Tracks the three highest balances on a Bukkit server and broadcasts a message when someone newly
 * takes rank 1, 2 or 3. onEnable checks that Vault and Essentials are enabled, loads the config,
 * takes a first top-3 snapshot, registers the command and listeners, then starts a repeating async
 * task. Each run of that task compares a fresh ranking from getTopPlayers against the snapshot in
 * oldTopPlayers, announces differences, and then replaces the snapshot. getTopPlayers merges live
 * Vault balances of online players with balances read from Essentials userdata files. The task
 * holds the plugin instance's monitor while it reads and replaces the snapshot.
 */
package me.swift.balanceupdate;

import com.earth2me.essentials.Essentials;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import lombok.NonNull;

import me.swift.balanceupdate.api.MessageUtil;
import me.swift.balanceupdate.api.Metrics;
import me.swift.balanceupdate.api.UpdateChecker;
import me.swift.balanceupdate.command.BalanceUpdatesCmd;
import me.swift.balanceupdate.command.UpdateTabCompletion;
import me.swift.balanceupdate.libs.storage.Config;
import me.swift.balanceupdate.libs.storage.internal.settings.ConfigSettings;
import me.swift.balanceupdate.libs.storage.internal.settings.DataType;
import me.swift.balanceupdate.libs.storage.internal.settings.ReloadSettings;
import me.swift.balanceupdate.listener.ForceHandler;
import me.swift.balanceupdate.listener.JoinHandler;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class BalanceUpdatePlugin extends JavaPlugin {
    private Config mainConfig;
    /**
     * Assigned only after both dependency checks pass and cleared in onDisable, so it stays null
     * whenever enabling stopped early.
     */
    public static BalanceUpdatePlugin plugin;
    private Essentials essentials;
    private Economy eco;
    /**
     * True until the timer first runs, so that run only records a snapshot and announces nothing.
     */
    private boolean onStart = true;
    /**
     * The previous top-3 ranking, best first; written by onEnable, the timer and setOldPlayers,
     * and read by getBalanceChanges as the baseline.
     */
    private List<UUID> oldTopPlayers;

    @Override
    public void onEnable() {
        int pluginId = 9033;
        Metrics metrics = new Metrics(this, pluginId);
        if (metrics.isEnabled())
            Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[" + this.getName() + "] " + ChatColor.GREEN + "bStats is enabled! Thank you for using " + ChatColor.LIGHT_PURPLE + this.getName() + ChatColor.GREEN + "! :)");
        UpdateChecker checker = new UpdateChecker(this, 84500);
        checker.getVersion(version -> {
            // Any case-insensitive mismatch with the plugin.yml version prints the notice, whether
            // the fetched version is newer or older.
            if (!this.getDescription().getVersion().equalsIgnoreCase(version))
                Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[" + this.getName() + "] " + ChatColor.GREEN + "There is a new update available for version " + ChatColor.AQUA + version + ChatColor.GREEN + "!");
        });
        // These early returns skip every step below, so no config, economy, command, listener or
        // timer is set up.
        if (!Bukkit.getPluginManager().isPluginEnabled("Vault")) {
            Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[" + this.getName() + "] " + ChatColor.RED + "Vault not found. Please install " + ChatColor.AQUA + "Vault (by Sleaker)" + ChatColor.RED + " in order to use " + this.getName() + ".");
            this.setEnabled(false);
            return;
        }
        else if (!Bukkit.getPluginManager().isPluginEnabled("Essentials")) {
            Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[" + this.getName() + "] " + ChatColor.RED + "Essentials not found. Please install " + ChatColor.AQUA + "Essentials (by drtshock)" + ChatColor.RED + " in order to use " + this.getName() + ".");
            this.setEnabled(false);
            return;
        }
        plugin = this;
        try {
            // Checked before Config is built on the next line, so the message prints only when no
            // config.yml existed beforehand.
            if (!new File(this.getDataFolder(), "config.yml").exists())
                Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[" + this.getName() + "] " + ChatColor.GREEN + "Created config.yml!");
        } catch (NullPointerException | SecurityException ignored) {}
        mainConfig = new Config("config", "plugins" + File.separator + this.getName(), this.getResource("config.yml"), ReloadSettings.INTELLIGENT, ConfigSettings.PRESERVE_COMMENTS, DataType.SORTED);
        // The boolean result is ignored; with no registered Economy provider, eco stays null.
        setupEconomy();
        essentials = (Essentials) Bukkit.getPluginManager().getPlugin("Essentials");
        // Baseline for the first comparison; the timer's first run overwrites it right away.
        oldTopPlayers = getTopPlayers(3);
        registerCommands();
        registerListeners();
        updateChanges();
    }

    @Override
    public void onDisable() {
        plugin = null;
        eco = null;
        essentials = null;
        // Stops the repeating task started by updateChanges.
        Bukkit.getScheduler().cancelTasks(this);
    }

    private void registerCommands() {
        Bukkit.getPluginCommand("balanceupdates").setExecutor(new BalanceUpdatesCmd());
        Bukkit.getPluginCommand("balanceupdates").setTabCompleter(new UpdateTabCompletion());
    }

    private void registerListeners() {
        PluginManager pm = Bukkit.getPluginManager();
        pm.registerEvents(new ForceHandler(), this);
        pm.registerEvents(new JoinHandler(), this);
    }

    private @NonNull Essentials getEssentials() {
        return essentials;
    }

    public void setOldPlayers(@NonNull List<UUID> oldPlayers) {
        oldTopPlayers = oldPlayers;
    }

    /**
     * Returns false when no provider is registered or the registration yields no provider.
     */
    private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (rsp == null) return false;
        eco = rsp.getProvider();
        return eco != null;
    }

    private @NonNull Economy getEconomy() {
        return eco;
    }

    /**
     * Builds the ranking on the common ForkJoin pool but blocks on get(), so the caller waits for
     * the whole scan. Online players with NPC metadata or a balance of zero or less are skipped,
     * and then userdata files are added. Results are sorted by balance, highest first, and cut to
     * max(amount, 0). For example, A=500, B=300 and D=100 with amount 3 gives [A, B, D], and a
     * negative amount gives an empty list. The order of equal balances follows HashMap iteration.
     */
    public @NonNull List<UUID> getTopPlayers(int amount) {
        CompletableFuture<List<UUID>> top = CompletableFuture.supplyAsync(() -> {
            Map<UUID, Double> topBalances = new HashMap<>(amount);
            for (Player player : getEssentials().getOnlinePlayers())
                if (player != null && !player.hasMetadata("NPC") && !(getEconomy().getBalance(Bukkit.getOfflinePlayer(player.getUniqueId())) <= 0) && !topBalances.containsKey(player.getUniqueId()))
                    topBalances.put(player.getUniqueId(), getEconomy().getBalance(Bukkit.getOfflinePlayer(player.getUniqueId())));
            // Offline balances from the Essentials user files, skipping NPC entries
            if (getEssentials().getDataFolder().exists() && new File(getEssentials().getDataFolder(), "userdata").exists())
                for (File file : (new File(getEssentials().getDataFolder(), "userdata")).listFiles()) {
                    // The name minus its last four characters must parse as a UUID, e.g.
                    // "<uuid>.yml" loses ".yml"; other files are skipped. Players already taken
                    // from the online pass keep their live balance.
                    if (!file.getName().matches("(?i)[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}.{4}")) continue;
                    if (!topBalances.containsKey(UUID.fromString(file.getName().substring(0, file.getName().length() - 4)))) {
                        FileConfiguration conf = YamlConfiguration.loadConfiguration(file);
                        // A file counts only when it has a "money" key, has no "npc" key, and its
                        // money parses above zero. A non-numeric money value makes parseDouble
                        // throw, and that surfaces below as an ExecutionException.
                        if ((!conf.getKeys(false).contains("money") || !conf.getKeys(false).contains("npc")) && conf.getKeys(false).contains("money") && !(Double.parseDouble(conf.getString("money")) <= 0))
                            topBalances.put(UUID.fromString(file.getName().substring(0, file.getName().length() - 4)), Double.parseDouble(conf.getString("money")));
                    }
                }
            // Keys are already unique, so the merge function never runs; LinkedHashMap keeps the
            // sorted order.
            LinkedHashMap<UUID, Double> sortedBalances = topBalances.entrySet().stream()
                    .sorted(Map.Entry.<UUID, Double>comparingByValue().reversed())
                    .limit(Math.max(amount, 0))
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
            return new LinkedList<>(sortedBalances.keySet());
        });
        try {
            // Any failure, including a bad userdata value, yields an empty list, which makes
            // getBalanceChanges skip every rank.
            return top.get();
        } catch (InterruptedException | ExecutionException | CancellationException ex) {
            Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[" + this.getName() + "]" + ChatColor.RED + " Failed to get the top #" + ChatColor.AQUA + amount + ChatColor.RED + " player balances!");
            ex.printStackTrace();
            return new ArrayList<>();
        }
    }

    public void updateChanges() {
        // The interval is in seconds and converted to ticks below: the default 60 becomes 1200
        // ticks. With a start delay of 0, the first run fires at once.
        int updateInterval = getMainConfig().getOrDefault("Data.update-changes", 60);
        Bukkit.getScheduler().runTaskTimerAsynchronously(this, new Runnable() {
            @Override
            public void run() {
                // ForceHandler takes the same lock on the main thread.
                synchronized (BalanceUpdatePlugin.this) {
                    // The comparison runs before the snapshot is replaced, so it sees the ranking
                    // from the previous run.
                    if (!onStart) getBalanceChanges();
                    onStart = false;
                    oldTopPlayers = getTopPlayers(3);
                }
            }
        }, 0L, updateInterval * 20L);
    }

    /**
     * Each rank is checked only when both lists hold at least that many entries. Rank 1 is
     * announced when the leader changed. Rank 2 is announced when the new #2 differs from both the
     * old #2 and the old #1. Rank 3 is announced only when the new #3 was nowhere in the old top
     * 3. For example, old [A,B,C] and new [B,A,C] announces only B at #1: A at #2 was the old #1,
     * and C was already in the old list.
     */
    public void getBalanceChanges() {
        boolean announceChanges = getMainConfig().getOrDefault("Data.announce-change", true);
        String prefix = getMainConfig().getOrDefault("Messages.prefix", "&7[&bBalance&dUpdates&7]");
        String announcement = getMainConfig().getOrDefault("Messages.change-in-top-3", "%prefix% &b%player% &ehas just taken baltop &6#%rank% &ewith a balance of &c$%balance%&e!").replaceAll("%prefix%", prefix);
        // Shows no decimals and rounds half-even: 1234567.89 prints as "1,234,568". Without comma
        // formatting, String.valueOf gives "1234567.89".
        DecimalFormat formatter = new DecimalFormat("#,###");
        boolean addCommas = getMainConfig().getOrDefault("Data.comma-formatting", true);
        if (announceChanges) {
            List<UUID> oldLeaderboardsFromLastRun = oldTopPlayers;
            List<UUID> newLeaderboards = getTopPlayers(3);
            if (newLeaderboards.size() >= 1 && oldLeaderboardsFromLastRun.size() >= 1 && !newLeaderboards.get(0).equals(oldLeaderboardsFromLastRun.get(0))) {
                // A player with no known name shows as "Unknown". The balance is fetched live from
                // the economy, not taken from the ranking scan.
                String finalAnnouncement = announcement.replace("%player%", Bukkit.getOfflinePlayer(newLeaderboards.get(0)).getName() != null ? Bukkit.getOfflinePlayer(newLeaderboards.get(0)).getName() : "Unknown")
                        .replace("%rank%", String.valueOf(1))
                        .replace("%balance%", (addCommas ? formatter.format(getEconomy().getBalance(Bukkit.getOfflinePlayer(newLeaderboards.get(0)))) : String.valueOf(getEconomy().getBalance(Bukkit.getOfflinePlayer(newLeaderboards.get(0))))));
                Bukkit.broadcastMessage(MessageUtil.color(finalAnnouncement));
            }
            // Excluding the old #1 stops a leader who slipped one place from being announced as
            // the new #2.
            if (newLeaderboards.size() >= 2 && oldLeaderboardsFromLastRun.size() >= 2 && !newLeaderboards.get(1).equals(oldLeaderboardsFromLastRun.get(1)) && !newLeaderboards.get(1).equals(oldLeaderboardsFromLastRun.get(0))) {
                String finalAnnouncement = announcement.replace("%player%", Bukkit.getOfflinePlayer(newLeaderboards.get(1)).getName() != null ? Bukkit.getOfflinePlayer(newLeaderboards.get(1)).getName() : "Unknown")
                        .replace("%rank%", String.valueOf(2))
                        .replace("%balance%", (addCommas ? formatter.format(getEconomy().getBalance(Bukkit.getOfflinePlayer(newLeaderboards.get(1)))) : String.valueOf(getEconomy().getBalance(Bukkit.getOfflinePlayer(newLeaderboards.get(1))))));
                Bukkit.broadcastMessage(MessageUtil.color(finalAnnouncement));
            }
            // Membership in the old list, rather than position, means a shuffle within the top 3
            // never announces #3.
            if (newLeaderboards.size() >= 3 && oldLeaderboardsFromLastRun.size() >= 3 && !oldLeaderboardsFromLastRun.contains(newLeaderboards.get(2))) {
                String finalAnnouncement = announcement.replace("%player%", Bukkit.getOfflinePlayer(newLeaderboards.get(2)).getName() != null ? Bukkit.getOfflinePlayer(newLeaderboards.get(2)).getName() : "Unknown")
                        .replace("%rank%", String.valueOf(3))
                        .replace("%balance%", (addCommas ? formatter.format(getEconomy().getBalance(Bukkit.getOfflinePlayer(newLeaderboards.get(2)))) : String.valueOf(getEconomy().getBalance(Bukkit.getOfflinePlayer(newLeaderboards.get(2))))));
                Bukkit.broadcastMessage(MessageUtil.color(finalAnnouncement));
            }
        }
    }

    public @NonNull Config getMainConfig() {
        return mainConfig;
    }

    /**
     * Rebuilds the Config with the same arguments onEnable uses, replacing the instance that
     * getMainConfig returns.
     */
    public void createMainConfig() {
        mainConfig = new Config("config", "plugins" + File.separator + this.getName(), this.getResource("config.yml"), ReloadSettings.INTELLIGENT, ConfigSettings.PRESERVE_COMMENTS, DataType.SORTED);
    }

    /**
     * Reloads the existing Config instance from disk without creating a new one.
     */
    public void loadMainConfig() {
        getMainConfig().forceReload();
    }
}
