package com.rennolix;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
