/*
 * Stand-in for the CMS's base of a command tool's settings: it holds the
 * command line arguments of the tool.
 */
package com.hp.mx.core.taskmanager;

import java.util.List;

public class CommandToolParameters extends TaskUserParameters {
	private List argumentValues;

	public void setArgumentValues(List argumentValues) {
		this.argumentValues = argumentValues;
	}

	public void addArgumentValue(String argumentValue) {
		argumentValues.add(argumentValue);
	}

	/**
	 * The CMS's part: the arguments it passes to the command.
	 */
	public List getArgumentValues() {
		return argumentValues;
	}
}
