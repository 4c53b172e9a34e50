package com.example.arduinoremote;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
