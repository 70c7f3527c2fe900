/*
 * Stand-in for the interface of the CMS's password server.
 */
package com.hp.mx.dtf;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MxDTFIfc extends Remote {
	String encodePW(String clearText) throws RemoteException;

	void removePW(String encodedText) throws RemoteException;

	boolean serverRegister(String target, String username, String password, boolean host)
			throws RemoteException;
}
