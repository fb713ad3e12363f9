// Stand-in for Bukkit's FileConfiguration: nested sections read by dotted paths.
package org.bukkit.configuration.file;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FileConfiguration {
	protected Map<String, Object> root = new HashMap<>();

	public Object get(String path) {
		Object value = root;
		for (String key : path.split("\\."))
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		return value;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	/**
	 * Top-level keys only, even when deep is true, unlike Bukkit.
	 */
	public Set<String> getKeys(boolean deep) {
		return root.keySet();
	}
}
