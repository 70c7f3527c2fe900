/*
 * Stand-in for the CMS's management session to a target.
 */
package com.hp.mx.utilities.dtf;

import java.io.File;
import java.io.OutputStream;

public interface LoggedManagementSessionIfc {
	/**
	 * @return what the command wrote to its standard output
	 */
	String executeCommand(String command);

	/**
	 * @return the command's exit code
	 */
	int executeCommand(String command, OutputStream stdout, OutputStream stderr);

	void uploadFile(File source, int mode, String destination);

	void disconnect();
}
