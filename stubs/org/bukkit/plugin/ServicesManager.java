// Stand-in for Bukkit's ServicesManager: one provider a service.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
	private final Map<Class<?>, Object> providers = new HashMap<>();

	/**
	 * Replaces any earlier provider for the service, where Bukkit keeps several ranked by
	 * priority.
	 */
	public <T> void register(Class<T> service, T provider) {
		providers.put(service, provider);
	}

	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return providers.containsKey(service) ? new RegisteredServiceProvider<>((T) providers.get(service)) : null;
	}
}
