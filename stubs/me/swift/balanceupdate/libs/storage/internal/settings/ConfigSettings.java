// Stand-in for the SimplixStorage library's ConfigSettings.
package me.swift.balanceupdate.libs.storage.internal.settings;

public enum ConfigSettings {
	PRESERVE_COMMENTS
}
