// Stand-in for the SimplixStorage library's Config: a YAML file that starts as a byte-for-byte copy of its defaults.
package me.swift.balanceupdate.libs.storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import me.swift.balanceupdate.libs.storage.internal.settings.ConfigSettings;
import me.swift.balanceupdate.libs.storage.internal.settings.DataType;
import me.swift.balanceupdate.libs.storage.internal.settings.ReloadSettings;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config {
	private final File file;
	private FileConfiguration data;
	private long lastRead;

	public Config(String name, String path, InputStream defaults, ReloadSettings reloadSettings, ConfigSettings configSettings, DataType dataType) {
		file = new File(path, name + ".yml");
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try {
				Files.copy(defaults, file.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		forceReload();
	}

	// INTELLIGENT: a file changed on disk is read again first.
	@SuppressWarnings("unchecked")
	public <T> T getOrDefault(String key, T def) {
		if (file.lastModified() != lastRead) forceReload();
		Object value = data.get(key);
		return value == null ? def : (T) value;
	}

	public void forceReload() {
		lastRead = file.lastModified();
		data = YamlConfiguration.loadConfiguration(file);
	}
}
