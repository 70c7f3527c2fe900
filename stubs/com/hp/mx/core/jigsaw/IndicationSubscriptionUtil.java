/*
 * Stand-in for the CMS's WBEM indication subscription on a target's CIM
 * server: plain, no subscription is made and the request is taken as done.
 */
package com.hp.mx.core.jigsaw;

import java.util.ArrayList;

public class IndicationSubscriptionUtil {
	public boolean create(int kind, String target, ArrayList credentials, String cmsHostName) {
		return true;
	}
}
