/*
 * Stand-in for the CMS's part in the Configure or Repair Agent Settings task:
 * the wizard bean takes the settings, the CMS stores the task as XML, then
 * loads it, runs it on one target and prints the result.
 * Arguments are name=value pairs: user, password, domain, snmpread, trap,
 * trust, legacy, ssh, wbem, wbemcert, target (the system's name) and os (its
 * OS type: LINUX, HPUX, WINNT, or empty to ask the system).
 */
package com.hp.mx.core.taskmanager;

import com.hp.mx.core.automation.ConstructionStateEvent;
import com.hp.mx.core.nodemanager.XeDevice;
import com.hp.mx.core.tools.configrepairagents.ConfigureOrRepairAgentSettings;
import com.hp.mx.portal.taskandjob.AgentRepair.AgentRepairBean;
import com.hp.mx.portal.taskandjob.AgentRepair.AgentRepairCommandToolParameters;
import com.hp.mx.portal.ui.MxLoginBean;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class RunAgentRepairTask {
	public static void main(String[] args) throws Exception {
		Map<String, String> settings = new HashMap<String, String>();
		for (String arg : args) {
			int equals = arg.indexOf('=');
			settings.put(arg.substring(0, equals), arg.substring(equals + 1));
		}
		AgentRepairBean bean = wizard(settings);
		if (!bean.isUserInfoValid()) {
			System.out.println("The user name and password are needed: nothing was run.");
			return;
		}
		bean.setArgumentValues();
		String storedTask = bean.getTaskUserParameters().writeXeXmlDataString();

		AgentRepairCommandToolParameters parameters = load(storedTask);
		ConfigureOrRepairAgentSettings task = new ConfigureOrRepairAgentSettings();
		run(task, parameters, new XeDevice(value(settings, "target"), value(settings, "os")));

		System.out.println("arguments: " + parameters.getArgumentValues());
		System.out.println("state: " + task.getTargetState());
		for (String line : task.getOutput())
			System.out.println(line);
		for (String line : task.getErrors())
			System.out.println("error: " + line);
	}

	/**
	 * The wizard: its read community defaults to the CMS's first non-public one.
	 */
	public static AgentRepairBean wizard(Map<String, String> settings) {
		AgentRepairBean bean = new AgentRepairBean();
		bean.initialize(new MxLoginBean(), null);
		bean.setUsername(value(settings, "user"));
		bean.setPassword(value(settings, "password"));
		bean.setDomain(value(settings, "domain"));
		if (settings.containsKey("snmpread"))
			bean.setSnmpCommunityString(settings.get("snmpread"));
		bean.fixSnmpTrapDestination(value(settings, "trap"));
		bean.setTrustMode(value(settings, "trust"));
		bean.setLegacyPassword(value(settings, "legacy"));
		bean.setSshMode(value(settings, "ssh"));
		bean.setWbemEvents(value(settings, "wbem"));
		bean.setWbemCert(value(settings, "wbemcert"));
		return bean;
	}

	/**
	 * Run time: the stored task is loaded and made ready to run.
	 */
	public static AgentRepairCommandToolParameters load(String storedTask) throws Exception {
		Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(storedTask))).getDocumentElement();
		AgentRepairCommandToolParameters parameters = new AgentRepairCommandToolParameters();
		parameters.readXeXmlData(element);
		parameters.prepareToRun();
		return parameters;
	}

	public static void run(ConfigureOrRepairAgentSettings task,
			AgentRepairCommandToolParameters parameters, XeDevice device) {
		task.setDataModel(parameters);
		task.setDevice(device);
		ConstructionStateEvent event = new ConstructionStateEvent();
		task.constructionStarting(event);
		task.determineOutputState(true);
		task.constructionCompleted(event);
	}

	private static String value(Map<String, String> settings, String name) {
		return settings.getOrDefault(name, "");
	}
}
