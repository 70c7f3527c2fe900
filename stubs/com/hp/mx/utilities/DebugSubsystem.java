/*
 * Stand-in for the CMS's debug log; it hands on to java.util.logging.
 */
package com.hp.mx.utilities;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DebugSubsystem {
	private final Logger logger;

	public DebugSubsystem(Class owner) {
		logger = Logger.getLogger(owner.getName());
	}

	public DebugSubsystem(Class owner, String description) {
		this(owner);
	}

	public void enter(String method) {
		logger.finer("enter " + method);
	}

	public void exit(String method) {
		logger.finer("exit " + method);
	}

	public void fine(String message) {
		logger.fine(message);
	}

	public void fine(String message, Object[] args) {
		logger.log(Level.FINE, message, args);
	}

	public void finer(String message) {
		logger.finer(message);
	}

	public void finest(String message) {
		logger.finest(message);
	}

	public void exception(String message) {
		logger.fine(message);
	}

	public void exception(Throwable e) {
		logger.log(Level.FINE, e.toString(), e);
	}

	public void panic(String message) {
		logger.severe(message);
	}

	/**
	 * @return whether messages of the given debug level (15 is the most detailed) are logged
	 */
	public boolean check(int level) {
		return logger.isLoggable(level >= 15 ? Level.FINEST : Level.FINE);
	}
}
