/*
 * Stand-in for the CMS's discovery: plain, identifying a system finds out nothing.
 */
package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.nodemanager.XeDevice;

public class DiscoveryController {
	private static final DiscoveryController CONTROLLER = new DiscoveryController();

	public static DiscoveryController getDefaultController() {
		return CONTROLLER;
	}

	public void identifyASystem(Object transaction, XeDevice device, boolean full)
			throws MxInvalidTransactionException, MxInvalidNodeNameException {
	}
}
