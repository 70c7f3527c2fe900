/*
 * Stand-in for the CMS's set-up of its SSH key on a target: plain, no key is
 * put on the target.
 */
package com.hp.mx.config;

public class MxAgentConfig {
	public void add(String target, String username, String password, boolean hostKey) {
	}
}
