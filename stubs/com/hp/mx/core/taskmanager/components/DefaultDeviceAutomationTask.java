/*
 * Stand-in for the CMS's base of a task that runs on one target device: it
 * records the target's state and its output and error lines. A line that is a
 * key of the task's message bundle (named as the task's class) is replaced by
 * its text, formatted with the argument; other text is kept as it is.
 */
package com.hp.mx.core.taskmanager.components;

import com.hp.mx.core.automation.ConstructionStateEvent;
import com.hp.mx.core.nodemanager.XeDevice;
import com.hp.mx.core.taskmanager.RunnableTask;
import com.hp.mx.core.taskmanager.TaskUserParameters;
import com.hp.mx.dtf.MxTargetState_t;
import com.hp.mx.utilities.MxCMS;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DefaultDeviceAutomationTask {
	private XeDevice device;
	private boolean taskCancelled;
	private final RunnableTask runnableTask = new RunnableTask();
	private MxTargetState_t targetState;
	private final List<String> output = new ArrayList<String>();
	private final List<String> errors = new ArrayList<String>();

	public void setDataModel(TaskUserParameters dataModel) {
	}

	public boolean determineOutputState(boolean comingFromPath) {
		return true;
	}

	public void constructionStarting(ConstructionStateEvent event) {
	}

	public void constructionCompleted(ConstructionStateEvent event) {
	}

	public void updateCurrentTargetStatus(MxTargetState_t state) {
		targetState = state;
	}

	public boolean getIsTaskCancelled() {
		return taskCancelled;
	}

	public XeDevice getDevice() {
		return device;
	}

	public RunnableTask getRunnableTask() {
		return runnableTask;
	}

	public void appendMxTargetStatusOutput(String key) {
		appendMxTargetStatusOutput(key, null);
	}

	public void appendMxTargetStatusOutput(String key, String argument) {
		output.add(message(key, argument));
	}

	public void appendMxTargetStatusError(String key) {
		errors.add(message(key, null));
	}

	private String message(String key, String argument) {
		try {
			String text = ResourceBundle.getBundle(getClass().getName(), MxCMS.getCMSLocale())
					.getString(key);
			return MessageFormat.format(text, argument == null ? "" : argument);
		} catch (MissingResourceException | NullPointerException e) {
			return key;
		}
	}

	/** The CMS's part: the device the task runs on. */
	public void setDevice(XeDevice device) {
		this.device = device;
	}

	/** The CMS's part: the user cancels the task. */
	public void setTaskCancelled(boolean taskCancelled) {
		this.taskCancelled = taskCancelled;
	}

	/** The CMS's part: what the run recorded. */
	public MxTargetState_t getTargetState() {
		return targetState;
	}

	public List<String> getOutput() {
		return output;
	}

	public List<String> getErrors() {
		return errors;
	}
}
