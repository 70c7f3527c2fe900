/*
 * Stand-in for the CMS's record of a managed system: its name, its OS type,
 * and the address that the name resolves to.
 */
package com.hp.mx.core.nodemanager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class XeDevice {
	private final String name;
	private final String osType;
	private boolean deleted;

	public XeDevice(String name, String osType) {
		this.name = name;
		this.osType = osType;
	}

	/** The CMS's part: the system is deleted. */
	public void setDeviceDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isDeviceDeleted() {
		return deleted;
	}

	/**
	 * @return whether the system has an address
	 */
	public boolean canDeviceBePolled() {
		return getWorkingAddress() != null;
	}

	public String getOSType() {
		return osType;
	}

	public String getDeviceNameStandard() {
		return name;
	}

	/**
	 * @return the address that the name resolves to, or null where it resolves to none
	 */
	public String getWorkingAddress() {
		return getIPAddress(0);
	}

	public String getIPAddress(int index) {
		try {
			InetAddress[] addresses = InetAddress.getAllByName(name);
			return index < addresses.length ? addresses[index].getHostAddress() : null;
		} catch (UnknownHostException e) {
			return null;
		}
	}
}
