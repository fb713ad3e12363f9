// Stand-in for the SimplixStorage library's DataType.
package me.swift.balanceupdate.libs.storage.internal.settings;

public enum DataType {
	SORTED
}
