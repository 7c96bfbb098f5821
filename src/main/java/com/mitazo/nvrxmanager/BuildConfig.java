package com.mitazo.nvrxmanager;

public final class BuildConfig {
	public static final boolean DEBUG = Boolean.parseBoolean("false");
}
