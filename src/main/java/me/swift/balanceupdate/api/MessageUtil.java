package me.swift.balanceupdate.api;

import org.bukkit.ChatColor;

public class MessageUtil {
	// Turns the "&" colour codes into chat colours.
	public static String color(String message) {
		return ChatColor.translateAlternateColorCodes('&', message);
	}
}
