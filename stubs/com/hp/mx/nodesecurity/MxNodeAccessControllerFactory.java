/*
 * Stand-in for the CMS's factory of its credential store: one store is shared.
 */
package com.hp.mx.nodesecurity;

public class MxNodeAccessControllerFactory {
	private static final MxNodeAccessController CONTROLLER = new MxNodeAccessController();

	public static MxNodeAccessController getNodeAccessController() {
		return CONTROLLER;
	}
}
