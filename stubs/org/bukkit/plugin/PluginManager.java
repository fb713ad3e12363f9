// Stand-in for Bukkit's PluginManager: it loads plug-ins, keeps them by name and calls events.
package org.bukkit.plugin;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
	private final Map<String, JavaPlugin> plugins = new HashMap<>();
	private final List<Listener> listeners = new ArrayList<>();

	public JavaPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	public boolean isPluginEnabled(String name) {
		return plugins.containsKey(name) && plugins.get(name).isEnabled();
	}

	/**
	 * The plug-in is ignored, so listeners stay after it is disabled, unlike Bukkit, which
	 * unregisters them then.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	public JavaPlugin addPlugin(String name, String version, JavaPlugin plugin) {
		plugin.setDescription(new PluginDescriptionFile(name, version));
		plugins.put(name, plugin);
		return plugin;
	}

	public JavaPlugin loadPlugin(InputStream pluginYml) throws ReflectiveOperationException {
		Map<String, Object> yml = new Yaml().load(pluginYml);
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).newInstance();
		for (Object command : ((Map<?, ?>) yml.get("commands")).keySet())
			Bukkit.commands.put((String) command, new PluginCommand());
		return addPlugin((String) yml.get("name"), String.valueOf(yml.get("version")), plugin);
	}

	public void callEvent(Object event) throws ReflectiveOperationException {
		// Priority and ignoreCancelled are ignored and order follows getMethods, unlike Bukkit's
		// priority order.
		for (Listener listener : listeners)
			for (Method method : listener.getClass().getMethods())
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event))
					method.invoke(listener, event);
	}
}
