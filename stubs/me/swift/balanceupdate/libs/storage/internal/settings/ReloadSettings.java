// Stand-in for the SimplixStorage library's ReloadSettings.
package me.swift.balanceupdate.libs.storage.internal.settings;

public enum ReloadSettings {
	INTELLIGENT
}
