/*
 * Stand-in for the CMS's MxProtocolException.
 */
package com.hp.mx.nodesecurity;

import com.hp.mx.exceptions.MxException;

public class MxProtocolException extends MxException {
	public MxProtocolException(String message) {
		super(message);
	}
}
