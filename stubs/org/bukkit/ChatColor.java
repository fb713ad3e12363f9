// Stand-in for Bukkit's chat colours: "§" and a code.
package org.bukkit;

/**
 * Only five colours, unlike Bukkit's full set of codes.
 */
public enum ChatColor {
	AQUA('b'), GREEN('a'), LIGHT_PURPLE('d'), RED('c'), YELLOW('e');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + code;
	}

	public static String translateAlternateColorCodes(char altColorChar, String text) {
		return text.replaceAll("\\Q" + altColorChar + "\\E(?=[0-9a-fk-orA-FK-OR])", "§");
	}

	public static String stripColor(String text) {
		return text.replaceAll("§.", "");
	}
}
