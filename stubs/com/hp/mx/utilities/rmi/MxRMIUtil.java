/*
 * Stand-in for the CMS's RMI lookup: only the password server,
 * "MX_DTFServer", is bound.
 */
package com.hp.mx.utilities.rmi;

import com.hp.mx.dtf.MxDTFPasswordServer;

import java.rmi.NotBoundException;
import java.rmi.Remote;

public class MxRMIUtil {
	public static Remote getIfc(String name) throws NotBoundException {
		if (!name.equals("MX_DTFServer"))
			throw new NotBoundException(name);
		return MxDTFPasswordServer.getInstance();
	}

	public static Remote getIfc(String name, String host, int timeout) throws NotBoundException {
		return getIfc(name);
	}
}
