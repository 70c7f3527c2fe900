/*
 * Stand-in for the CMS's record of its own system.
 */
package com.hp.mx.core.tools.discovery;

import com.hp.mx.core.nodemanager.XeDevice;
import com.hp.mx.utilities.MxGetHostName;

public class DiscoverTheCMSLocalHost {
	public static XeDevice getTheXeDevice() {
		return new XeDevice(MxGetHostName.getHostname(), System.getProperty("os.name").toUpperCase());
	}
}
