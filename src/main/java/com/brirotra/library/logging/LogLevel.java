/*
 * Values are distinct powers of two, rising with severity.
 */
package com.brirotra.library.logging;

/**
 * Logging levels.
 */
public enum LogLevel {
	Verbose (1),
	Debug (2),
	Info (4),
	Warn (8),
	Error (16);
	
	final int value;
	
	private LogLevel(int value) {
		this.value = value;
	}
}
