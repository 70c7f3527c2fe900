/*
 * Runs one agent configure-or-repair job against a single managed device, driven by the
 * AgentRepairCommandToolParameters passed to setDataModel. determineOutputState copies the
 * requested settings into instance fields and works out the target OS, asking the target over SSH
 * with uname when the device record doesn't know it. It then dispatches. Windows targets get the
 * repair executable, either run locally on a Windows CMS or copied with smbclient and started over
 * SSH. Linux and HPUX targets get SSH key setup, an uploaded repair script, WBEM indication
 * subscriptions and, on HPUX, WBEM certificate trust. Each step writes to the target status and
 * folds its code into one overall result that picks COMPLETE or FAILED; constructionCompleted
 * later asks the DTF server to drop the encoded passwords.
 */
package com.hp.mx.core.tools.configrepairagents;

import com.hp.mx.config.MxAgentConfig;
import com.hp.mx.core.automation.ConstructionStateEvent;
import com.hp.mx.core.controllers.DiscoveryController;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.jigsaw.IndicationSubscriptionUtil;
import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.nodemanager.MxOsNames_t;
import com.hp.mx.core.taskmanager.TaskUserParameters;
import com.hp.mx.core.taskmanager.components.DefaultDeviceAutomationTask;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.dtf.MxDTFIfc;
import com.hp.mx.dtf.MxTargetState_t;
import com.hp.mx.dtf.sshClient.MxReaderWriterConnector;
import com.hp.mx.dtf.sshClient.MxSshAuthenticationFailedException;
import com.hp.mx.dtf.sshClient.MxSshClient_t;
import com.hp.mx.dtf.sshClient.MxSshFailedException;
import com.hp.mx.dtf.sshClient.MxSshFailureReasons_t;
import com.hp.mx.dtf.sshClient.MxSshKnownHostsKeyVerification;
import com.hp.mx.dtf.sshClient.MxSshLicenseMgr;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.nodesecurity.MxCredential;
import com.hp.mx.nodesecurity.MxDefaultCredential;
import com.hp.mx.nodesecurity.MxNodeAccessController;
import com.hp.mx.nodesecurity.MxNodeAccessControllerFactory;
import com.hp.mx.nodesecurity.MxProtocolException;
import com.hp.mx.portal.taskandjob.AgentRepair.AgentRepairCommandToolParameters;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.MxCMS;
import com.hp.mx.utilities.MxGetHostName;
import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.MxServerProperty;
import com.hp.mx.utilities.dtf.LoggedManagementSessionIfc;
import com.hp.mx.utilities.dtf.ssh.SSHUtils;
import com.hp.mx.utilities.rmi.MxRMIUtil;
import com.maverick.ssh.PasswordAuthentication;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshConnector;
import com.maverick.ssh.SshException;
import com.maverick.ssh.SshSession;
import com.sshtools.net.SocketTransport;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * This task is used to configure several aspects of an agent on a target system.
 * Different items will be configured depending on the type of information set in AgentRepairCommandToolParameters
 * - a snmpcommunity string
 * - whether or not to enable snmp trap destinations
 * - default administrative username/password for a windows system
 * - trust mode, either certificate or None
 * - HP System Management Homepage pass phrase
 * - wbem credentials
 * - ssh mode, either null(no definition), host(host key), or user(user key)
 * 
 * This task depends upon the HPSim product components - primarily hprepair
 * and sshclient for windows.  It also uses functions from HPSim jigsaw and
 * mnsDTF.  This task is for windows and linux nodes using UX capable CMS clients.
 */

public class ConfigureOrRepairAgentSettings extends DefaultDeviceAutomationTask implements
		MxSshClient_t {

	/**
	 * Set by setDataModel; determineOutputState and constructionCompleted both dereference it, so
	 * setDataModel must run before either of them.
	 */
	AgentRepairCommandToolParameters repDataModel;
	private static final DebugSubsystem dbgLogger = new DebugSubsystem(
			ConfigureOrRepairAgentSettings.class);

	/**
	 * Scratch directory on Linux and HPUX targets where scripts and certificates are uploaded and
	 * later removed.
	 */
	private static final String SIMTMPDIR = "/var/opt/mx/tmp";
	/**
	 * mkdir -p leaves an existing directory alone, so the chmod after it sets mode 755 in both
	 * cases; the ';' lets chmod run even if mkdir reports an error.
	 */
	private static final String MKDirCmdLine = "mkdir -p -m 0755 " + SIMTMPDIR
			+ "; chmod 755 " + SIMTMPDIR;
	/**
	 * Local public key copied to Windows targets as .dtfSshKey.pub when an ssh mode is requested
	 * on the smbclient path.
	 */
	private static final String SSHKEYPATH = "/etc/opt/mx/config/sshtools/.dtfSshKey.pub";

	/**
	 * Working directory given to the smbclient processes started by execUxKG.
	 */
	private static final String SIMPATH = MxPathProperty.getExpandedPath(
			"MX_BASE_DIR").toString();

	// File name for the certificate in an HP-UX environment
	private static final String WBEMCERT_FN = "hpsimwbem.cert";
	// File names for the scripts to run on the target system.
	private static final String srcRepairHPScript = MxPathProperty
			.getExpandedFilePath("LBIN", "repairhpux").toString();
	private static final String srcRepairLinuxScript = MxPathProperty
			.getExpandedFilePath("LBIN", "repairlinux").toString();
	private static final String srcHPWebSetupScript = MxPathProperty
			.getExpandedFilePath("LBIN", "hpwebsetup").toString();
	/**
	 * Target-side paths of the uploaded scripts; execLinux and execHPUX run the repair script from
	 * here and delete it afterwards.
	 */
	private static final String destRepairHPScript = "/var/opt/mx/tmp/repairhpux";
	private static final String destRepairLinuxScript = "/var/opt/mx/tmp/repairlinux";
	private static final String destHPWebSetupScript = "/var/opt/mx/tmp/hpwebsetup";
	/**
	 * Octal mode (rwxr-xr-x) passed to uploadFile for each script and certificate that execLinux
	 * and execHPUX send.
	 */
	private static final int FTPFileMode = 0755;

	/**
	 * CMS certificate sent to Linux and HPUX targets when trust mode is "certificate", and to
	 * Windows targets as cert.pem when a certificate CN is set in the XML.
	 */
	private static final String srcCertFileName = MxPathProperty
			.getExpandedFilePath("BIN", "server_cert.pem").toString();
	private static String cmsName = MxGetHostName.getHostname();
	/**
	 * Dots become underscores, so "a.b.c.d" is stored as "a_b_c_d".
	 */
	private static String cmsIP = MxGetHostName.getIP().replace(".", "_");
	/**
	 * Uploaded certificate is named after the CMS host name, e.g. "/var/opt/mx/tmp/<cmsName>.pem".
	 */
	private static String destCertFileName = "/var/opt/mx/tmp/"
			+ ConfigureOrRepairAgentSettings.cmsName + ".pem";

	/**
	 * Local temporary file that execUxKG uses twice: first for the XML, then overwritten with the
	 * batch file, so the XML upload must finish before the batch file is written.
	 */
	private static String KGXmlTmpFileName = "/var/tmp/kginput.xml";
	private static String KGLogFileName = "/var/tmp/kgrepair.log";

	/**
	 * Directory created under the target's admin$ share for the repair files and removed again
	 * after the run.
	 */
	private final String HPRepairDir = "hprepair";
	private static String SAMBAMountDir = "/admin\\$";
	// values to hold the relevant data for hprepair on the commandline
	String readVal = "";
	/**
	 * These fields are rewritten on every determineOutputState run and read afterwards by
	 * execLinux and execHPUX, which normalise readVal, pcmsName, certFile and elmVal in place, so
	 * they carry state between those calls.
	 */
	String trapVal = "";
	String pcmsName = "";
	String elmVal = "";
	String encElmVal = "";
	String trustVal = "";
	String certFile = "";
	String defaultAdminUser = "";
	String sshVal = "";
	String wbemVal = "";
	String wbemCert = "";
	/**
	 * Both are read once in the static block; PORT is the SSH port myOpenSshConnection connects
	 * to.
	 */
	private static final int TIMEOUT;
	private static final int PORT;
	static {
		// Runs once when the class loads, so MxSshLicenseMgr.addSshLicense has been called before
		// any SshConnector in this class is used.
		MxServerProperty props = new MxServerProperty();
		TIMEOUT = props.getIntProperty("MX_SSH_TIMEOUT");
		PORT = props.getIntProperty("MX_SSH_PORT");
		MxSshLicenseMgr.addSshLicense();
	}

	/**
	 * Component name this task reports for itself.
	 */
	public String ComponentName() {
		return "ConfigureOrRepairAgentSettings";
	}

	public DebugSubsystem getDebugLogger() {
		return dbgLogger;
	}

	@Override
	public void constructionStarting(ConstructionStateEvent cse) {
		super.constructionStarting(cse);
		// nothing to do at construction time
	}

	@Override
	public void constructionCompleted(ConstructionStateEvent cse) {
		// After construction the encoded task password is removed from the DTF server; the encoded
		// ELM password is removed only when it is longer than 3 characters, so empty or very short
		// values are skipped.
		super.constructionCompleted(cse);
		removeEncodedPassword(repDataModel.getEncPass());
		if ((repDataModel.getEncElmPassword() != null)
				&& (repDataModel.getEncElmPassword()).length() > 3)
			removeEncodedPassword(repDataModel.getEncElmPassword());
	}

	/**
	 * Looks up the DTF server over RMI under MX_DTFServer and asks it to remove the encoded text;
	 * lookup and remote failures are only logged, so construction never fails here.
	 */
	private void removeEncodedPassword(String encodedText) {
		MxDTFIfc passwordServer = null;
		try {
			passwordServer = (MxDTFIfc) MxRMIUtil.getIfc("MX_DTFServer");
			passwordServer.removePW(encodedText);
		} catch (NotBoundException e) {
			dbgLogger.exception(e);
		} catch (RemoteException e) {
			dbgLogger.exception(e);
		}
	}

	@Override
	public void setDataModel(TaskUserParameters theDataModel) {
		super.setDataModel(theDataModel);
		// Keeps a typed view of the same data model; a data model of any other type fails here
		// with ClassCastException.
		repDataModel = (AgentRepairCommandToolParameters) theDataModel;
	}

	/**
	 * Entry point for one target. It returns false only for the early exits (cancelled, no device,
	 * device not pollable) and true otherwise, with success carried by the target status instead.
	 * overallresult keeps the first error code in most steps, while the SSH and WBEM subscription
	 * steps raise it to at least 2. ident records whether any step succeeded and so whether the
	 * device is re-identified at the end.
	 */
	@Override
	public boolean determineOutputState(boolean comingFromPath) {

		int overallresult;
		int myresult;

		final String METHOD_NAME = "ConfigureOrRepairSettings::determineOutputState()";
		String userName = null;
		String password = null;
		String domainName = "";
		dbgLogger.enter(METHOD_NAME);
		super.determineOutputState(comingFromPath);

		// update the target status to RUNNING
		updateCurrentTargetStatus(MxTargetState_t.RUNNING);

		// make sure we are allowed to run
		if (!comingFromPath || getIsTaskCancelled()) {
			// we've been cancelled so state that.
			updateCurrentTargetStatus(MxTargetState_t.CANCELLED);
			// A false comingFromPath is handled exactly like a cancellation.
			dbgLogger
					.fine("configure / repair agent settings task was cancelled ..");
			appendMxTargetStatusOutput("taskCancelled", null);
			dbgLogger.exit(METHOD_NAME);
			return false;
		}

		// make sure we have a device to work against
		if ((getDevice() == null) || getDevice().isDeviceDeleted()) {
			// we don't have a target to deal with.
			updateCurrentTargetStatus(MxTargetState_t.FAILED);
			dbgLogger.exit(METHOD_NAME);
			return false;
		}
		// make sure we have a working TCP/IP address
		if (!getDevice().canDeviceBePolled()) {
			appendMxTargetStatusOutput("taskNoNodeAddress", null);
			updateCurrentTargetStatus(MxTargetState_t.SKIPPED);
			dbgLogger.exit(METHOD_NAME);
			return false;
		}

		boolean boolLinHpux = false;
		boolean ident = false;
		String[] paramsKG;

		userName = repDataModel.getUsername();
		password = repDataModel.getPassword();
		String cmsHostName = cmsName;
		// back off from cms domain name to just host name
		if ((cmsName != null) && (!cmsName.equals(""))
				&& (!Character.isDigit(cmsName.charAt(0)))) {
			// For a CMS name such as alpha.beta.gamma firstdot is 5 and cmsHostName becomes alpha;
			// a name starting with a digit is taken as an IP and kept whole, and a leading dot
			// (firstdot 0) also leaves it unchanged.
			int firstdot = cmsName.indexOf('.');
			if (firstdot > 0)
				cmsHostName = cmsName.substring(0, firstdot); // removes
																// everything
																// after the
																// first dot
		}

		// Single WBEM credential from the task's user and password, used only by createwbemsub for
		// the indication subscription.
		MxCredential mnsCred = new MxCredential("mxnodesetup", "wbem",
				userName, password);
		ArrayList mnsCreds = new ArrayList();
		mnsCreds.add(mnsCred);
		// check the data model data to see what to do
		if (repDataModel.getDomain() != null
				&& repDataModel.getDomain().length() > 0) {
			domainName = repDataModel.getDomain();
		}

		if (repDataModel.getSnmpCommunityString() != null
				&& repDataModel.getSnmpCommunityString().length() > 0) {
			readVal = repDataModel.getSnmpCommunityString();
			// A single space means "send no read string": readVal becomes empty and nothing is
			// saved. Any other value is stored as a default SNMP credential, where errors are only
			// reported, and marks the Linux/HPUX script as needed.
			if (readVal.equalsIgnoreCase(" ")) {
				readVal = "";
			} else {
				try {
					addSnmpReadString(readVal);
				} catch (Exception e) {
					appendMxTargetStatusOutput("error.saveSnmpRead",
							e.getMessage());
				}

				// boolLinHpux records whether any option handled by the Linux/HPUX repair scripts
				// was requested: a read string, trap destination "yes", trust "certificate", or
				// either ELM password.
				boolLinHpux = true;
			}
		} else {
			readVal = "";
		}
		trapVal = "";
		pcmsName = "";
		if (repDataModel.isFixingSnmpTrapDestination() != null
				&& repDataModel.isFixingSnmpTrapDestination().length() > 0) {
			trapVal = repDataModel.isFixingSnmpTrapDestination();
			// Only "yes" (any case) makes the CMS full host name the trap destination handed to
			// the scripts; any other value clears it.
			if (trapVal.equalsIgnoreCase("yes")) {
				pcmsName = cmsName;
				boolLinHpux = true;
			} else {
				pcmsName = "";
			}
		}

		trustVal = "";
		certFile = "";
		if (repDataModel.getTrustMode() != null
				&& repDataModel.getTrustMode().length() > 0) { // certificate
																// | none
			trustVal = repDataModel.getTrustMode();
			// Any trust value other than "certificate" leaves certFile empty, so no certificate
			// path reaches the scripts.
			if (trustVal.equalsIgnoreCase("certificate")) {
				certFile = srcCertFileName;
				boolLinHpux = true;
			} else {
				certFile = "";
			}
		}

		if (repDataModel.getEncElmPassword() != null
				&& repDataModel.getEncElmPassword().length() > 0) {
			encElmVal = repDataModel.getEncElmPassword();
			boolLinHpux = true;
		} else {
			encElmVal = "";
		}
		if (repDataModel.getLegacyPassword() != null
				&& repDataModel.getLegacyPassword().length() > 0) {
			elmVal = repDataModel.getLegacyPassword();
			boolLinHpux = true;
		} else {
			elmVal = "";
		}

		sshVal = "";
		defaultAdminUser = "";
		if (repDataModel.getSshMode() != null
				&& repDataModel.getSshMode().length() > 0) {
			sshVal = repDataModel.getSshMode();
			// For the "host" or "user" modes the configured Windows admin name (default
			// Administrator) is added as a second SSH user. It is dropped when it equals the task
			// user ignoring case, so the same name is never listed twice.
			if (sshVal.equalsIgnoreCase("host")
					|| sshVal.equalsIgnoreCase("user")) {
				// also add the default admin user, unless it is the given
				// user already
				defaultAdminUser = GlobalSettings.getProperty(
						"WindowsAdminUserName", "Administrator");
				if (defaultAdminUser.equalsIgnoreCase(userName))
					defaultAdminUser = "";
			}
		}

		if (repDataModel.getWbemEvents() != null
				&& repDataModel.getWbemEvents().length() > 0) {
			wbemVal = repDataModel.getWbemEvents();
		} else {
			wbemVal = "";
		}
		if (repDataModel.getWbemCert() != null
				&& repDataModel.getWbemCert().length() > 0) {
			wbemCert = repDataModel.getWbemCert();
		} else {
			wbemCert = "";
		}

		overallresult = 0;
		myresult = 0;
		// check if we have the target os type
		String curTargetOsType = getDevice().getOSType();
		// When the device record's OS is blank or unknown, the OS is probed over SSH; any failure
		// there falls back to "Unknown", which is then handled as a Windows target below.
		if ((curTargetOsType.trim().length() == 0)
				|| (curTargetOsType.equals(MxOsNames_t.HT_OS_NAME_STRING_UNKNOWN
						.toString()))) {
			try {
				curTargetOsType = getOSName(getDevice().getWorkingAddress(),
						curTargetOsType, userName, password);
			} catch (Exception ex) {
				curTargetOsType = "Unknown";
			}
		}
		dbgLogger.finest("target os is " + curTargetOsType);
		// Try windows KG
		if (curTargetOsType.equalsIgnoreCase("WINNT")
				|| curTargetOsType.equalsIgnoreCase("Unknown")
				|| curTargetOsType.equalsIgnoreCase("")) {
			// Unknown and blank OS types take this Windows path too. On a Windows CMS the repair
			// program runs locally with every option as an argument; otherwise the options go into
			// an XML file sent with smbclient.
			if (MxCMS.isWindows()) {
				dbgLogger.finest("run windows KG....");
				paramsKG = new String[] { "hprepsim.exe", "-n:"
						+ getDevice().getDeviceNameStandard(), "-u:" + userName,
						"-c:" + repDataModel.getPassword(), "-d:" + domainName,
						"-snmpread:" + readVal, "-snmptrap:" + trapVal,
						"-trust:" + trustVal, "-adminc:" + elmVal,
						"-ssh:" + sshVal, "-defAdmin:" + defaultAdminUser };
				// Codes above 1 (execKG maps negative codes to 2 and exceptions to 4) set
				// overallresult to -1 only if nothing failed before.
				myresult = execKG(getDevice().getDeviceNameStandard(), paramsKG);

				// 0: everything is fine;
				// 1: everything is fine, but we had to fix something
				// >1: error
				if (myresult == 0 || myresult == 1) {
					ident = true;
				} else {
					// failure so return the first failure result
					if (overallresult == 0)
						overallresult = -1;
				}
			} else {
				dbgLogger.finest("run UX KG....");
				// The XML carries the same options as the local command line: read string, trap
				// list, certificate CN, ssh type and users, and the ELM hashes.
				HPRepairXml xmlfile = new HPRepairXml();
				// snmpread
				xmlfile.snmpread = readVal;
				// traps
				if (trapVal.trim().equalsIgnoreCase("yes")) {
					xmlfile.set_traps = true;
					// Traps go to the CMS short name, full name and IP, comma-separated, e.g.
					// "alpha,alpha.beta.gamma,<ip>".
					xmlfile.snmptraps = cmsHostName + "," + cmsName + ","
							+ MxGetHostName.getIP();
				}

				// cert
				if (!isEmpty(trustVal)) {
					xmlfile.cert_cn = cmsHostName;
				}
				// ssh host/user should be only one

				xmlfile.ssh_type = sshVal;
				if (isEmpty(domainName)) {
					xmlfile.ssh_usernames = userName.trim();
				} else {
					xmlfile.ssh_usernames = domainName.trim() + "\\" + userName.trim();
				}
				xmlfile.ssh_hostnames = cmsHostName + "," + cmsName + ","
						+ MxGetHostName.getIP();
				if (!isEmpty(defaultAdminUser)) {
					xmlfile.ssh_usernames += ",";
					xmlfile.ssh_usernames += defaultAdminUser;
				}

				// elm
				if (!isEmpty(elmVal)) {
					// admin_hash is derived from the ELM password and verify_hash from admin_hash,
					// not from the password itself.
					ElmPassword elm = new ElmPassword();
					xmlfile.admin_hash = elm.password_hash(elmVal);
					xmlfile.verify_hash = elm
							.password_vhash(xmlfile.admin_hash);
				}
				dbgLogger.finest("hprepair.xml is created.");

				// Any nonzero result from execUxKG, whether -1, 2 or an smbclient exit code, sets
				// overallresult to 2 if nothing failed before.
				myresult = execUxKG(userName, domainName, repDataModel
						.getPassword(), xmlfile, getDevice()
						.getDeviceNameStandard());
				if (myresult == 0) {
					ident = true;
				} else {
					if (overallresult == 0) {
						overallresult = 2;
					}
				}
			}
			appendMxTargetStatusOutput("separatorString");
		}
		dbgLogger.finest("finished KG...");

		// ssh setup and repair scripts on Linux and hpux
		if (curTargetOsType.equalsIgnoreCase("HPUX")
				|| curTargetOsType.equalsIgnoreCase("LINUX")) {
			// On Linux and HPUX the ssh mode is applied with MxAgentConfig.add, passing true for
			// "host" and false for "user"; a failure raises overallresult to at least 2 but does
			// not stop the later steps.
			MxAgentConfig config = new MxAgentConfig();
			if (sshVal.equalsIgnoreCase("host")) {
				try {

					config.add(getDevice().getDeviceNameStandard(), userName,
							password, true);
					appendMxTargetStatusOutput("out.sshHostPass", null);
					ident = true;

				} catch (Exception e) {
					appendMxTargetStatusOutput("out.sshHostFail", e
							.getLocalizedMessage());
					if (overallresult < 2) {
						overallresult = 2;
					}
				}

				appendMxTargetStatusOutput("separatorString");
			}

			if (sshVal.equalsIgnoreCase("user")) {
				try {

					config.add(getDevice().getDeviceNameStandard(), userName,
							password, false);
					appendMxTargetStatusOutput("out.sshUserPass", null);
					ident = true;

				} catch (Exception e) {
					appendMxTargetStatusOutput("out.sshUserFail", e
							.getLocalizedMessage());
					if (overallresult < 2) {
						overallresult = 2;
					}
				}
				appendMxTargetStatusOutput("separatorString");
			}

			// The repair script needs a management session; one session serves the script and is
			// closed afterwards. If none opens, the SSH log goes to the debug output and
			// overallresult is forced to 2.
			if (boolLinHpux) {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				// try to get an ssh session on the node
				LoggedManagementSessionIfc mySshSession = SSHUtils
						.getManagementSession(userName, password,
								getDevice().getDeviceNameStandard(),
								new PrintStream(outputStream));
				if (mySshSession != null) {
					if (curTargetOsType.equalsIgnoreCase("HPUX")) {

						myresult = execHPUX(curTargetOsType, mySshSession);

					} else {
						// must be no other options LINUX

						myresult = execLinux(curTargetOsType, mySshSession);
					}
					mySshSession.disconnect();

					// execHPUX and execLinux return 0 on success; the first nonzero value is kept
					// as the overall result.
					if (myresult != 0) {
						if (overallresult == 0)
							overallresult = myresult;
					}

				} else {
					dbgLogger.fine("can't create ssh session:"
							+ outputStream.toString());
					appendMxTargetStatusError("error.uname");
					overallresult = 2;

				}

			}

			// WBEM indication subscription for Linux and HPUX; a nonzero result raises
			// overallresult to at least 2.
			if (wbemVal.equalsIgnoreCase("yes")
					&& !curTargetOsType.equalsIgnoreCase("exception")) {
				myresult = createwbemsub(getDevice().getDeviceNameStandard(),
						mnsCreds, cmsHostName);
				if (myresult == 0) {
					ident = true;
				} else {
					if (overallresult < 2) {
						overallresult = 2;
					}
				}
				appendMxTargetStatusOutput("separatorString");
			} else if (wbemVal.equalsIgnoreCase("yes")) {
				appendMxTargetStatusOutput("description.wbem");
				appendMxTargetStatusOutput("out.featureNotSupport");
				appendMxTargetStatusOutput("separatorString");
			}
		} else {
			// Windows targets only get an "unsupported" message for WBEM subscriptions; an Unknown
			// OS gets no message at all.
			if (wbemVal.equalsIgnoreCase("yes")
					&& curTargetOsType.equalsIgnoreCase("WINNT")) {
				appendMxTargetStatusOutput("description.wbem");
				appendMxTargetStatusOutput("out.featureNotSupport");
				appendMxTargetStatusOutput("separatorString");
			}

		}

		// Certificate trust is set up only when the OS type is hpux in any case; other types
		// report it as unsupported. A failure sets overallresult to 1 only if nothing failed
		// earlier.
		if (wbemCert.equalsIgnoreCase("yes")
				&& curTargetOsType.equalsIgnoreCase("hpux")) {
			myresult = configWbemCert(userName, repDataModel.getPassword(),
					getDevice().getDeviceNameStandard());
			if (myresult == 0) {
				ident = true;
			} else {
				if (overallresult == 0) {
					overallresult = 1;
				}
			}
		} else if (wbemCert.equalsIgnoreCase("yes")) {
			appendMxTargetStatusOutput("description.wbemcert");
			appendMxTargetStatusOutput("out.featureNotSupport");
			appendMxTargetStatusOutput("separatorString");
		}

		// Re-identification runs whenever at least one step succeeded, even if others failed; its
		// errors are only logged and do not change the status.
		if (ident) {
			// since we told the agent to get device information, we should
			// request
			// it here by having our system reidentify itself.
			try {
				DiscoveryController
						.getDefaultController()
						.identifyASystem(
								getRunnableTask().getTransaction(),
								getDevice(),
								false);
				appendMxTargetStatusOutput("out.reranID", null);
			} catch (MxInvalidTransactionException ex) {
				dbgLogger.exception(ex);
			} catch (MxInvalidNodeNameException ex) {
				dbgLogger.exception(ex);
			}
		}
		// The final state depends only on overallresult; the method still returns true when the
		// state is FAILED.
		if (overallresult == 0) {
			updateCurrentTargetStatus(MxTargetState_t.COMPLETE);
		} else {
			updateCurrentTargetStatus(MxTargetState_t.FAILED);
		}
		dbgLogger.exit(METHOD_NAME);
		return true;
	}

	// this function is to run an external program KG on Windows CMS
	int execKG(String targetName, String[] parameters) {
		dbgLogger.fine("MNS running KG on " + targetName);
		// The array is used as-is: first element is the program, the rest its arguments, with no
		// shell in between.
		ProcessBuilder pb = new ProcessBuilder(parameters);
		int retcode = 0;
		try {
			dbgLogger.finer("KG parameters are " + parameters);
			retcode = runLocalCmd(pb, true);

			// Negative exit codes become 2 so the caller sees a failure; output is copied to the
			// target status because logging is on. An exception while starting or waiting returns
			// 4.
			if (retcode < 0)
				retcode = 2;
			if (retcode != 0) {
				appendMxTargetStatusOutput("error.runKG");

			} else {
				appendMxTargetStatusOutput("success.execKG");
			}
			dbgLogger.fine("MNS ran KG on " + targetName + " return code is "
					+ retcode);
			return retcode;

		} catch (Exception e) {

			appendMxTargetStatusError("error.execKG");
			appendMxTargetStatusError(e.getLocalizedMessage());
			return 4;
		}
	}

	// this function is to run KG for Windows targets from a UX CMS:
	// the hprepair files are copied to the admin$ share with smbclient,
	// then hprepair is started on the target through ssh.
	private int execUxKG(String userName, String domainName, String password,
			HPRepairXml xmlfile, String targetname) {

		int result = 0;
		// smbclient reaches the share through the device's first IP address, while the SSH login
		// later uses targetname.
		String deviceIP = getDevice().getIPAddress(0);
		/* the smbclient path depends on the CMS platform */
		ArrayList<String> basecmd = new ArrayList<String>();
		if (MxCMS.isHPUX())
			basecmd.add("/opt/samba/bin/smbclient");
		else
			basecmd.add("/usr/bin/smbclient");

		basecmd.add("//" + deviceIP + "/admin$");
		basecmd.add("-I");
		basecmd.add(deviceIP);
		basecmd.add("-U");
		
		// domain
		if (!isEmpty(domainName)) {
			// A domain "CORP" and user "admin" give "CORP\admin", used for smbclient -U and for
			// the first SSH login attempt.
			userName = domainName.trim() + "\\" + userName;
		}
				
		basecmd.add(userName);
		ProcessBuilder pb = new ProcessBuilder(basecmd);
		// ignore exit code from deleting as other error checks should cause
		// those to appear in the return code,
		// the delete failure should not prove fatal
		int exitcode = 0;
		dbgLogger.finest("Env variables");
		logMapValue(pb.environment());
		// smbclient reads the password from PASSWD, kept off its command line
		pb.environment().put("PASSWD", password);

		// set the pb working dir
		pb.directory(new File(SIMPATH));
		dbgLogger.finest("Currentworking dir:" + pb.directory().getPath());

		// create a hprepair dir on the remote system.
		ArrayList<String> cmd = new ArrayList<String>(basecmd);
		cmd.add("-c");
		cmd.add("mkdir " + HPRepairDir);
		// The directory is created with smbclient -c; runLocalCmd copies output to the target
		// status only when debug level 15 is enabled. A nonzero exit code is returned as-is, an
		// IOException as -1.
		pb.command(cmd);
		try {
			if (dbgLogger.check(15))
				exitcode = runLocalCmd(pb, true);
			else
				exitcode = runLocalCmd(pb, false);
		} catch (IOException e) {

			dbgLogger.exception(e);
			dbgLogger.fine("can't create hprepair dir on:" + targetname
					+ "\n" + e.getLocalizedMessage());
			appendMxTargetStatusOutput("error.creatingRepairDir");
			appendMxTargetStatusError("error.creatingRepairDir");
			appendMxTargetStatusError(e.getLocalizedMessage());
			return -1;
		}
		if (exitcode != 0) {
			dbgLogger.fine("can't create hprepair dir. exitcode is:" + exitcode);
			appendMxTargetStatusOutput("error.creatingRepairDir");
			return exitcode;
		}

		// copy all the files to the remote system
		try {
			String tmpCmdStr = "";
			// The XML goes to the local temporary file first; then one smbclient call puts every
			// file, using ';'-separated commands.
			FileWriter kgxmlfile = new FileWriter(KGXmlTmpFileName);
			if (!xmlfile.write(kgxmlfile))
				throw new IOException("could not write " + KGXmlTmpFileName);
			kgxmlfile.flush();
			kgxmlfile.close();
			cmd = new ArrayList<String>(basecmd);
			cmd.add("-c");
			tmpCmdStr = "put "
					+ MxPathProperty.getExpandedFilePath("BIN",
							"hprepair.exe").toString() + " " + HPRepairDir
					+ "\\hprepair.exe; ";
			tmpCmdStr += "put " + KGXmlTmpFileName + " " + HPRepairDir
					+ "\\hprepair.xml; ";
			// windows local
			tmpCmdStr += "put "
					+ MxPathProperty.getExpandedFilePath("BIN", "en.dll")
							.toString() + " " + HPRepairDir + "\\en.dll; ";
			// add sshuser.exe and the ssh key if needed
			if (!isEmpty(xmlfile.ssh_type)) {
				tmpCmdStr += "put "
						+ MxPathProperty.getExpandedFilePath("LBIN",
								"sshuser.exe ").toString() + " " + HPRepairDir
						+ "\\sshuser.exe; ";
				tmpCmdStr += "put " + SSHKEYPATH + " "
						+ HPRepairDir + "\\.dtfSshKey.pub" + " ;";
			}
			// cert file if wanted
			if (!isEmpty(xmlfile.cert_cn)) {
				tmpCmdStr += "put " + srcCertFileName + " " + HPRepairDir
						+ "\\cert.pem ";
			}
			cmd.add(tmpCmdStr);
			dbgLogger.finest("copy files to the remote system:" + tmpCmdStr);
			pb.command(cmd);
			if (dbgLogger.check(15))
				exitcode = runLocalCmd(pb, true);
			else
				exitcode = runLocalCmd(pb, false);
		} catch (IOException e) {
			dbgLogger.finest("can't copy files." + e.getLocalizedMessage());
			appendMxTargetStatusOutput("error.copyingRepairFiles");
			appendMxTargetStatusError("error.copyingRepairFiles");
			appendMxTargetStatusError(e.getLocalizedMessage());
			return -1;
		}
		if (exitcode != 0) {
			dbgLogger.finest("can't copy files. exitcode is:" + exitcode);
			appendMxTargetStatusOutput("error.copyingRepairFiles");
			return exitcode;
		}

		// get a ssh session
		ByteArrayOutputStream sshlogstream = new ByteArrayOutputStream();
		LoggedManagementSessionIfc mySshSession = SSHUtils.getManagementSession(
				userName, password, targetname, new PrintStream(sshlogstream));
		// retry without the domain part of the username
		if (mySshSession == null) {
			// If the first login fails it is retried with the text after the last backslash, e.g.
			// "CORP\admin" becomes "admin"; without a backslash lastIndexOf is -1 and the same
			// name is retried.
			mySshSession = SSHUtils.getManagementSession(userName.substring(userName.lastIndexOf('\\') + 1),
					password, targetname, new PrintStream(sshlogstream));
		}
		String winDir = "";
		dbgLogger.finest("starting hprepair on the target...");
		if (mySshSession != null) {
			// we got the ssh session
			String sshcmd = "";

			// use %windir% to find the admin$ share on the target
			winDir = mySshSession.executeCommand("cmd /c echo %windir%");
			dbgLogger.finest("SSH errorLog:" + sshlogstream.toString());
			// if windir has a carriage return in it, let's assume that the
			// first string before that is ok.
			String tmpStr = winDir.trim();
			if (!isEmpty(winDir)) {
				// When the output has several lines only the first is kept; the cut ends one
				// character before '\n' to drop the '\r' of a CRLF line end.
				if (tmpStr.indexOf('\n') > 0) {
					winDir = tmpStr.substring(0, tmpStr.indexOf('\n') - 1);
				} else {
					winDir = tmpStr;
				}
			}
			dbgLogger.finest("Windir is:" + winDir);
			// hprepair is started through an intermediate windows batch file.
			try {
				// The batch file changes into the repair directory and calls hprepair.exe;
				// failures writing or uploading it are only logged and the run is still attempted.
				FileWriter repairtmpfile = new FileWriter(KGXmlTmpFileName);
				repairtmpfile.write("@echo off \r\n");
				repairtmpfile.write("cd " + winDir + "\\" + HPRepairDir + " \n");
				repairtmpfile.write("call .\\hprepair.exe");
				repairtmpfile.flush();
				repairtmpfile.close();
				cmd = new ArrayList<String>(basecmd);
				cmd.add("-c");
				cmd.add("put " + KGXmlTmpFileName + " " + HPRepairDir
						+ "\\hprepair.bat");
				pb.command(cmd);
				if (dbgLogger.check(15))
					exitcode = runLocalCmd(pb, true);
				else
					exitcode = runLocalCmd(pb, false);
			} catch (IOException e) {

				dbgLogger.exception(e);
			}

			// exec sshcmd with %windir%/hprepair/hprepair.bat as absolute
			// path
			sshcmd = "cmd /c ";
			// Backslashes become slashes: "C:\WINDOWS" gives index 2, then "cmd /c C:/" with
			// winDir "WINDOWS", and finally "cmd /c C:/WINDOWS/hprepair/hprepair.bat".
			int index = winDir.indexOf('\\');
			while (index > 0) {
				sshcmd = sshcmd + winDir.substring(0, index) + "/";
				winDir = winDir.substring(index + 1, winDir.length());
				index = winDir.indexOf('\\');
			}
			sshcmd = sshcmd + winDir + "/" + HPRepairDir + "/hprepair.bat";
			dbgLogger.finest("ssh command:" + sshcmd);
			sshlogstream.reset(); // reset the ssh log output

			ByteArrayOutputStream stdoutStream = new ByteArrayOutputStream();
			ByteArrayOutputStream stderrStream = new ByteArrayOutputStream();

			// The batch file's exit code becomes the method's result, returned after the cleanup
			// below.
			result = mySshSession.executeCommand(sshcmd, stdoutStream,
					stderrStream);

			tmpStr = stdoutStream.toString();
			if ((tmpStr != null) && (tmpStr.trim().length() > 0)) {
				appendMxTargetStatusOutput(tmpStr);
			}

			tmpStr = stderrStream.toString();
			if ((tmpStr != null) && (tmpStr.trim().length() > 0)) {
				appendMxTargetStatusError(tmpStr);
			}

			try {
				// Cleanup deletes every file in the repair directory with -D, then removes the
				// directory; both exit codes are ignored.
				String tmpcmd = "rm *.*";
				cmd = new ArrayList<String>(basecmd);
				cmd.add("-D");
				cmd.add(HPRepairDir);
				cmd.add("-c");
				cmd.add(tmpcmd);
				pb.command(cmd);
				exitcode = runLocalCmd(pb, false);

				cmd = new ArrayList<String>(basecmd);
				cmd.add("-c");
				cmd.add("rmdir " + HPRepairDir);
				pb.command(cmd);
				exitcode = runLocalCmd(pb, false);
			} catch (IOException e) {
				appendMxTargetStatusError("could not delete files on the target system: "+targetname);
				appendMxTargetStatusError(e.getLocalizedMessage());
			}

			mySshSession.disconnect();
			dbgLogger.finest("finishing UX CRA");
			return result;

		}

		else {
			dbgLogger.finest("Could not log into target system:"
					+ sshlogstream.toString());
			// Both login attempts failed, so nothing was started on the target and 2 is returned.
			appendMxTargetStatusError("error.uname");
			return 2;
		}

	}

	/**
	 * Returns 1 when the local script is missing or fails on the target, 2 for login or local
	 * certificate problems, and otherwise the cimtrust add exit code. Steps run in this order:
	 * upload and run sslclivermode, remove any old trust entry matching the local certificate,
	 * upload the certificate and add it with cimtrust, then remove the uploaded files.
	 */
	private int configWbemCert(String userName, String password,
			String targetname) {

		// The short story as to how the sslclivermode auto
		// script installs this certificate:
		// build a name that reflects the DN of the CN attribute of the
		// subject line of the certificate.

		int result = 0;
		String deviceIP = getDevice().getIPAddress(0);

		// get a ssh session
		ByteArrayOutputStream sshlogstream = new ByteArrayOutputStream();
		LoggedManagementSessionIfc mySshSession = SSHUtils.getManagementSession(
				userName, password, targetname, new PrintStream(sshlogstream));
		// retry without the domain part of the username
		if (mySshSession == null) {
			mySshSession = SSHUtils.getManagementSession(userName.substring(userName.lastIndexOf('\\') + 1),
					password, targetname, new PrintStream(sshlogstream));
		}
		File sslclivermode = MxPathProperty.getExpandedFilePath("BIN",
				"sslclivermode");
		// A missing local script returns 1 before anything is sent to the target.
		if (!sslclivermode.canRead()) {
			dbgLogger
					.panic("script file:sslclivermode is unreadable, unable to configure WBEM certificate authentication!");
			appendMxTargetStatusOutput("error.wbemcert");
			appendMxTargetStatusError("error.wbemcertFileMissing");
			appendMxTargetStatusError("The missing file is "
					+ sslclivermode.getAbsolutePath());
			return 1;

		}

		if (mySshSession != null) {
			// Need to upload all of the files for this script to work.

			// First make sure that the dir /var/opt/mx/tmp exists
			mySshSession.executeCommand(MKDirCmdLine);
			// Next upload the file.
			dbgLogger.finest("uploading script to the target...");
			String tmpFn = SIMTMPDIR + "/sslclivermode";
			// 0700 gives only the owner read, write and execute rights.
			mySshSession.uploadFile(sslclivermode, 0700, tmpFn);
			// Convert dos script to ux script and remove the dos script.
			mySshSession.executeCommand("dos2ux " + tmpFn + " > " + tmpFn
					+ ".sh");
			mySshSession.executeCommand("rm " + tmpFn + "; chmod a+x " + tmpFn
					+ ".sh");

			// /opt/wbem/sbin is appended to PATH so the script can find its tools; the script gets
			// the single argument "optional".
			String sshcmd = "export PATH=$PATH:/opt/wbem/sbin;" + tmpFn
					+ ".sh optional";
			dbgLogger.finest("ssh command:" + sshcmd);

			ByteArrayOutputStream cmdStdout = new ByteArrayOutputStream();
			ByteArrayOutputStream cmdStdErr = new ByteArrayOutputStream();
			result = mySshSession
					.executeCommand(sshcmd, cmdStdout, cmdStdErr);
			if (result != 0) {

				appendMxTargetStatusOutput("error.wbemcert");
				appendMxTargetStatusOutput(cmdStdout.toString());

				String tmpStr = cmdStdErr.toString();
				if ((tmpStr != null) && (tmpStr.trim().length() > 0)) {
					appendMxTargetStatusError(tmpStr);
				}

				return 1;

			}

			// check if the certificate is on the local system. If it's not
			// then fail.
			File wbemCert = MxPathProperty.getExpandedFilePath("CERTSTOR",
					WBEMCERT_FN);
			// The certificate to trust is read locally from CERTSTOR; if it can't be read the
			// method returns 2.
			if (!wbemCert.canRead()) {
				appendMxTargetStatusOutput("error.wbemcert");
				appendMxTargetStatusError("error.wbemcertFileMissing");
				appendMxTargetStatusError("The missing file is "
						+ wbemCert.getAbsolutePath());
				return 2;
			}

			// build a script that deletes a previously installed certificate
			// with the same issuer and subject, in both DN orders
			File tmpcimcmd = null;
			try {
				String delMsg = "\n Delete the old certificate....\n";
				String tmpStr1 = null;
				String tmpStr = null;

				String issuer[] = null;
				String subject[] = null;
				if (!MxPathProperty.getExpandedFilePath("TEMP", "").exists()) {
					MxPathProperty.getExpandedFilePath("TEMP", "").mkdir();
				}

				// The temporary script lives in the TEMP directory, which is created first if it
				// does not exist.
				tmpcimcmd = File.createTempFile("delcimcert", "",
						MxPathProperty.getExpandedFilePath("TEMP", ""));
				InputStream fio = new FileInputStream(wbemCert);
				X509Certificate hpwbemcert = (X509Certificate) CertificateFactory
						.getInstance("X.509").generateCertificate(fio);
				fio.close();

				// DNs are split on commas into their attributes so they can be rewritten as
				// slash-separated paths below.
				issuer = hpwbemcert.getIssuerDN().getName().split(",");

				subject = hpwbemcert.getSubjectDN().getName().split(",");

				// At debug level 15 a marker is written to the stderr buffer so it appears
				// alongside the later cimtrust errors.
				if (dbgLogger.check(15)) {
					cmdStdErr.write(delMsg.getBytes());
				}
				FileWriter writefile = new FileWriter(tmpcimcmd);
				tmpStr = "/opt/wbem/sbin/cimtrust -r -i \"";
				tmpStr1 = "/opt/wbem/sbin/cimtrust -r -i \"";
				int tmpLen = issuer.length;
				// For issuer "CN=a, O=b" the parts are "CN=a" and " O=b"; tmpStr builds
				// "/O=b/CN=a" in reverse, tmpStr1 builds "/CN=a/O=b" in order. The script
				// therefore holds two cimtrust -r commands, one per DN order.
				for (int i = issuer.length; i > 0; i--) {
					tmpStr = tmpStr + "/" + issuer[i - 1].trim();
					tmpStr1 = tmpStr1 + "/" + issuer[tmpLen - i].trim();
				}
				tmpStr = tmpStr + "\" -S \"";
				tmpStr1 = tmpStr1 + "\" -S \"";
				tmpLen = subject.length;
				for (int i = subject.length; i > 0; i--) {
					tmpStr = tmpStr + "/" + subject[i - 1].trim();
					tmpStr1 = tmpStr1 + "/" + subject[tmpLen - i].trim();
				}
				tmpStr = tmpStr + "\"\n";
				tmpStr1 = tmpStr1 + "\"\n";
				writefile.write(tmpStr);
				writefile.write(tmpStr1);
				writefile.close();
				dbgLogger.finest("delete cert command:");
				dbgLogger.finest(tmpStr);
				dbgLogger.finest(tmpStr1);
			} catch (FileNotFoundException e) {
				tmpcimcmd.delete();
				appendMxTargetStatusOutput("error.wbemcert");
				appendMxTargetStatusError(e.getLocalizedMessage());
				return 2;
			} catch (CertificateException e) {
				tmpcimcmd.delete();
				appendMxTargetStatusOutput("error.wbemcert");
				appendMxTargetStatusError(e.getLocalizedMessage());
				return 2;
			} catch (IOException e) {
				if (tmpcimcmd != null)
					tmpcimcmd.delete();
				appendMxTargetStatusOutput("error.wbemcert");
				appendMxTargetStatusError(e.getLocalizedMessage());
				return 2;
			}

			tmpFn = SIMTMPDIR + "/delcimcert";
			// The delete script is uploaded and run without checking its result; the local
			// temporary copy is removed right after the upload.
			mySshSession.uploadFile(tmpcimcmd, 0700, tmpFn);
			tmpcimcmd.delete();
			sshcmd = "export PATH=$PATH:/opt/wbem/sbin;" + tmpFn;
			mySshSession.executeCommand(sshcmd);

			// Now install the certificate; copy it over to the target system.
			dbgLogger.finest("uploading wbemcert script to the target...");
			tmpFn = SIMTMPDIR + "/" + WBEMCERT_FN;

			// 0600 gives only the owner read and write rights.
			mySshSession.uploadFile(wbemCert, 0600, tmpFn);

			// The user name is single-quoted with shellQuote so it reaches cimtrust as one
			// argument.
			sshcmd = "/opt/wbem/sbin/cimtrust -a -U " + shellQuote(userName)
					+ " -f " + tmpFn + " -T s";

			result = mySshSession
					.executeCommand(sshcmd, cmdStdout, cmdStdErr);

			if (result != 0) {

				appendMxTargetStatusOutput("error.wbemcert");
			} else {
				appendMxTargetStatusOutput("out.wbemCertSuccess");

			}

			// The buffers still hold output from the earlier sslclivermode run, so output from
			// both runs is reported together here.
			String tmpStr = cmdStdErr.toString();
			if ((tmpStr != null) && (tmpStr.trim().length() > 0)) {
				appendMxTargetStatusError(tmpStr);
			}

			tmpStr = cmdStdout.toString();
			if ((tmpStr != null) && (tmpStr.trim().length() > 0)) {
				appendMxTargetStatusOutput(tmpStr);
			}

			appendMxTargetStatusOutput("separatorString");

			// cleanup the upload stuff from the target system
			sshcmd = "rm " + SIMTMPDIR + "/" + WBEMCERT_FN + "; rm " +

			SIMTMPDIR + "/sslclivermode.sh; rm " + SIMTMPDIR + "/delcimcert";
			// Removes the certificate, the converted script and the delete script; the returned
			// value is still cimtrust's exit code.
			mySshSession.executeCommand(sshcmd);
			mySshSession.disconnect();
			dbgLogger.finest("finishing configure wbem cert");
			return result;

		}

		else {
			dbgLogger.finest("Could not log into target system:"
					+ sshlogstream.toString());
			appendMxTargetStatusError("error.uname");
			return 2;
		}

	}

	private void logMapValue(Map logmap) {

		// Logs each key and value at finest level; values are cast to String, as they are in a
		// ProcessBuilder environment.
		Iterator keyset = logmap.keySet().iterator();
		String key = "";
		String value = "";
		while (keyset.hasNext()) {
			key = (String) keyset.next();
			value = (String) logmap.get(key);
			dbgLogger.finest(key + ":" + value);
		}

	}

	/**
	 * Starts the process, and two MxReaderWriterConnector instances copy its stderr and stdout
	 * into memory buffers. The method waits for the process and both connectors, then returns the
	 * exit value. With bLogoutput set, nonblank stdout goes to the status output and nonblank
	 * stderr to the status error. IOException from start propagates to the caller.
	 */
	private int runLocalCmd(ProcessBuilder pb, boolean bLogoutput)
			throws IOException {

		final String MethodName = "runLocalCmd()";
		dbgLogger.enter(MethodName);
		dbgLogger.finest(printCmdString(pb.command()));
		Process session = pb.start();
		BufferedReader stderr, stdout;
		MxReaderWriterConnector stderrConn, stdoutConn;
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		ByteArrayOutputStream errstream = new ByteArrayOutputStream();
		stderr = new BufferedReader(new InputStreamReader(session
				.getErrorStream()));
		stdout = new BufferedReader(new InputStreamReader(session
				.getInputStream()));

		stderrConn = new MxReaderWriterConnector(stderr, new PrintStream(
				errstream));

		// set up new connector thread that will handle the stdout output.
		stdoutConn = new MxReaderWriterConnector(stdout, new PrintStream(
				outstream));

		try {
			// An interruption while waiting is only logged; the method still goes on to read the
			// buffers and the exit value.
			session.waitFor();
			// wait for the two connector loops complete their job
			stderrConn.getState().waitForState(3);
			stdoutConn.getState().waitForState(3);
		} catch (InterruptedException e) {
			dbgLogger.exception(e);
		}

		if (bLogoutput) {
			String tmpString = outstream.toString();
			if ((tmpString != null) && (tmpString.trim().length() > 0)) {
				appendMxTargetStatusOutput(tmpString);
			}
			tmpString = errstream.toString();
			if ((tmpString != null) && (tmpString.trim().length() > 0)) {
				appendMxTargetStatusError(tmpString);
			}

		}

		dbgLogger.exit(MethodName);

		return session.exitValue();

	}

	private String printCmdString(List<String> cmd) {
		// Joins the arguments for logging, each followed by one space, e.g. "smbclient -c mkdir
		// hprepair ".
		String result = "";
		Iterator it = cmd.iterator();
		while (it.hasNext()) {
			result += it.next() + " ";
		}
		return result;
	}

	// TODO these should be better coded. too bad we can't rely on installed
	// functions
	int execLinux(String osName, LoggedManagementSessionIfc myMgmtSession) {
		// Returns 0 straight away for names other than Linux. It uploads the certificate, the web
		// setup script and the repair script, then runs the repair script with four quoted
		// arguments. Any exception makes the result 1.
		int retVal = 0;
		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		ByteArrayOutputStream stderr = new ByteArrayOutputStream();

		try {
			if (!osName.equalsIgnoreCase("Linux")) {
				return 0;
			}
			// TODO also need to check for xinetd changes

			// First make sure that the dir /var/opt/mx/tmp exists
			myMgmtSession.executeCommand(MKDirCmdLine);
			// Copy the files over
			myMgmtSession.uploadFile(new File(srcCertFileName),
					FTPFileMode, destCertFileName);
			myMgmtSession.uploadFile(new File(srcHPWebSetupScript),
					FTPFileMode, destHPWebSetupScript);
			myMgmtSession.uploadFile(new File(srcRepairLinuxScript),
					FTPFileMode, destRepairLinuxScript);

			String command = "";

			if (certFile != null && certFile.trim() != "") {
				certFile = destCertFileName;
			} else {
				certFile = "";
			}
			if (readVal == null || readVal.trim() == "") {
				readVal = "";
			}
			if (pcmsName == null || pcmsName.trim() == "") {
				pcmsName = "";
			}
			if ((elmVal == null || elmVal.trim() == "")) {
				elmVal = "";
			}
			// Each value is single-quoted so empty values keep their position; with only read
			// string abc this is "/var/opt/mx/tmp/repairlinux 'abc' '' '' ''".
			command = destRepairLinuxScript + " " + shellQuote(readVal) + " "
					+ shellQuote(pcmsName) + " " + shellQuote(certFile) + " "
					+ shellQuote(elmVal);
			dbgLogger.finest("MNS ran Linux commandline:" + command);
			retVal = myMgmtSession.executeCommand(command, stdout, stderr);
			dbgLogger.fine("MNS ran Linux return code is " + retVal);

			// Clean out the files that were used / created by the commands
			// executed
			command = "rm " + destRepairLinuxScript + ";rm " + destCertFileName;
			// Removes the uploaded repair script and certificate; the return code of this cleanup
			// is not checked.
			myMgmtSession.executeCommand(command);

		} catch (Exception e) {
			appendMxTargetStatusError("error.copyingRepairFiles");
			appendMxTargetStatusError(e.getLocalizedMessage());
			dbgLogger.exception(e);

			retVal = 1;
		}

		// The stdout and stderr buffers are reported even after an exception, followed by a
		// separator.
		if (retVal == 0) {
			appendMxTargetStatusOutput("success.execLinux");
		} else {
			appendMxTargetStatusOutput("error.execLinux");
		}

		String tmpStr = stdout.toString();
		if ((tmpStr != null) && (tmpStr.trim().length() > 0)) {
			appendMxTargetStatusOutput(tmpStr);
		}
		tmpStr = stderr.toString();
		if ((tmpStr != null) && (tmpStr.trim().length() > 0)) {
			appendMxTargetStatusError(tmpStr);
		}
		appendMxTargetStatusOutput("separatorString");

		return retVal;
	}

	private int execHPUX(String osName, LoggedManagementSessionIfc myMgmtSession) {

		// Same flow as execLinux for names equal to HPUX, but it uploads only the certificate and
		// the repair script and passes three arguments, with no ELM password.
		int retVal = 0;
		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		ByteArrayOutputStream stderr = new ByteArrayOutputStream();

		try {
			if (!osName.equalsIgnoreCase("HPUX")) {
				return 0;
			}
			appendMxTargetStatusOutput("");
			String command = "";
			// The mkdir output lands in the same buffers as the script output and is reported with
			// it.
			retVal = myMgmtSession.executeCommand(MKDirCmdLine, stdout,
					stderr);
			if (retVal >= 0) {
				dbgLogger.finest("tmpDirectoty created");
			}
			// Copy the files over
			myMgmtSession.uploadFile(new File(srcCertFileName),
					FTPFileMode, destCertFileName);
			myMgmtSession.uploadFile(new File(srcRepairHPScript),
					FTPFileMode, destRepairHPScript);
			if (certFile != null && certFile.trim() != "") {
				certFile = destCertFileName;
			} else {
				certFile = "";
			}

			if (readVal == null || readVal.trim() == "") {
				readVal = "";
			}
			if (pcmsName == null || pcmsName.trim() == "") {
				pcmsName = "";
			}

			// With only trap destination alpha this is "/var/opt/mx/tmp/repairhpux '' 'alpha' ''".
			command = destRepairHPScript + " " + shellQuote(readVal) + " "
					+ shellQuote(pcmsName) + " " + shellQuote(certFile);

			dbgLogger.finest("MNS ran HPUX commandline is " + command);
			retVal = myMgmtSession.executeCommand(command, stdout, stderr);

			dbgLogger.fine("MNS ran HPUX Scriptreturn code is " + retVal);
			// Clean out the files that were used / created by the commands
			// executed
			command = "rm " + destRepairHPScript + ";rm " + destCertFileName;
			myMgmtSession.executeCommand(command);

		} catch (Exception e) {
			appendMxTargetStatusError("error.copyingRepairFiles");
			appendMxTargetStatusError(e.getLocalizedMessage());
			dbgLogger.exception(e);
			retVal = 1;
		}
		if (retVal == 0) {
			appendMxTargetStatusOutput("success.execHPUX");
		} else {
			appendMxTargetStatusOutput("error.execHPUX");
		}
		String tmpStr = stdout.toString();
		if ((tmpStr != null) && (tmpStr.trim().length() > 0)) {
			appendMxTargetStatusOutput(tmpStr);
		}
		tmpStr = stderr.toString();
		if ((tmpStr != null) && (tmpStr.trim().length() > 0)) {
			appendMxTargetStatusError(tmpStr);
		}

		appendMxTargetStatusOutput("separatorString");
		return retVal;
	}

	private String getOSName(String nodeName, String osName, String unVal,
			String pwdVal) throws Exception {

		// Opens its own connection, authenticates with the password and runs uname. The output is
		// mapped to LINUX or HPUX by a case-insensitive substring match; otherwise osName is
		// returned unchanged. Connection or login failures are thrown, and the caller maps them to
		// "Unknown".
		final String METHOD_NAME = "getOSName";
		dbgLogger.enter(METHOD_NAME + ": " + nodeName + " " + osName);
		// A null client from myOpenSshConnection fails on the authenticate call below, which the
		// caller also maps to "Unknown".
		SshClient ssh = myOpenSshConnection(nodeName, unVal);
		PasswordAuthentication pwd = new PasswordAuthentication();
		pwd.setUsername(unVal);
		pwd.setPassword(pwdVal);
		int result = 0;
		try {
			result = ssh.authenticate(pwd);
		} catch (SshException e) {

			MxSshFailedException ex = new MxSshFailedException(nodeName, e);
			ssh.disconnect();

			throw ex;
		}
		// 1 == COMPLETE
		if (1 != result) {

			MxSshAuthenticationFailedException e = new MxSshAuthenticationFailedException(
					MxSshAuthenticationFailedException.PASSWORD_FAILED,
					nodeName, result);
			ssh.disconnect();
			dbgLogger.exit(METHOD_NAME);
			throw e;
		}
		String osString = myExecuteSshCommand(ssh, "uname");
		ssh.disconnect();

		if (osString != null) {
			dbgLogger.fine("Output from uname command: " + osString);
			// uname output "Linux" lowercases to "linux" and gives LINUX; "HP-UX" lowercases to
			// "hp-ux" and gives HPUX.
			if (osString.toLowerCase().matches(".*linux.*")) {
				osName = "LINUX";
			} else if (osString.toLowerCase().matches(".*hp-ux.*")) {
				osName = "HPUX";
			}

		}
		dbgLogger.exit(METHOD_NAME);
		return osName;
	}

	private static String myExecuteSshCommand(SshClient ssh, String cmd) {
		// Opens a session channel on an authenticated client, runs cmd and joins every output line
		// with no separator. It returns null when the command fails, prints nothing or throws; the
		// exit code is only logged.
		final String METHOD_NAME = "myExecuteSshCommand";
		dbgLogger.enter(METHOD_NAME + ":" + cmd);
		SshSession session;
		boolean success = false;
		String result = null;
		int retVal;
		try {
			session = ssh.openSessionChannel();
			dbgLogger.finest("opened an sshsession to execute the command:"
					+ cmd);
			// synchronized around session access in case parallel
			// connections share the session
			synchronized (session) {
				success = session.executeCommand(cmd);
				retVal = -1;
				if (success) {
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(session.getInputStream()));
					String tmpStr;
					while ((tmpStr = rd.readLine()) != null) {
						result = (result == null) ? tmpStr : result + tmpStr;
					}
					if (result != null) {
						dbgLogger.finer("got String:" + result);
					}
					retVal = session.exitCode();
					dbgLogger.finer("Command execution successful, "
							+ "return value=" + retVal);
					if (result != null) {
						dbgLogger.finest("Command execution output:" + result);
					}
				} else {
					dbgLogger.finer("ERROR:  Command execution failed.");
				}
				if (!session.isClosed()) {
					dbgLogger.finest("close ssh session");
					session.close();
				}
			}
		} catch (Exception e) {
			dbgLogger.exception(e);
			retVal = -1;
		}
		dbgLogger.exit(METHOD_NAME + ": " + result);
		return result;
	}

	private SshClient myOpenSshConnection(String nodeHostname, String username)
			throws MxSshFailedException {

		// Connects to PORT with host keys checked through MxSshKnownHostsKeyVerification,
		// returning an unauthenticated client. SshException becomes MxSshFailedException,
		// IOException becomes MxSshFailedException with code 9, and a NullPointerException leaves
		// the result null.
		final String METHOD_NAME = "openSshConnection(String)";
		dbgLogger.enter(METHOD_NAME);
		SshClient ssh = null;
		assert nodeHostname != null;
		try {

			SshConnector con = SshConnector.getInstance();

			con.setSoftwareVersionComments("3SP_J2SSH_Example_Company");
			MxSshKnownHostsKeyVerification hkv = MxSshKnownHostsKeyVerification
					.getInstance();

			con.setKnownHosts(hkv);

			dbgLogger.finer("Creating ssh connection...");
			// Connect to the host
			ssh = con.connect(new SocketTransport(nodeHostname, PORT), username);
			dbgLogger.finer("Connection created.");

		} catch (SshException e) {
			dbgLogger
					.fine("Connection FAILED due to a SshException:"
							+ MxSshFailureReasons_t.getSshExpString(e));
			dbgLogger.exception(e);
			dbgLogger.exit(METHOD_NAME);
			throw new MxSshFailedException(nodeHostname, e);

		} catch (NullPointerException e) {
			// the ssh library may throw an NPE while connecting; it is
			// ignored and no client is returned.
			dbgLogger.fine("Ignoring NullPointerException");

		}

		catch (IOException e) {
			dbgLogger
					.fine("Connection FAILED due to a socket IO Exception.");
			dbgLogger.exception(e);
			dbgLogger.exit(METHOD_NAME);
			// 9 == IO error
			throw new MxSshFailedException(9, nodeHostname, e);

		}

		dbgLogger.exit(METHOD_NAME);
		return ssh;
	}

	private String printAuthenticationProtocolState(int i) {
		// Turns an authentication state code into its name for logging, e.g. 3 gives
		// FURTHER_AUTHENTICATION_REQUIRED; unlisted codes give "unknown".
		String retVal = null;

		switch (i) {
		case 1:
			retVal = "COMPLETE";
			break;
		case 2:
			retVal = "FAILED";
			break;
		case 3:
			retVal = "FURTHER_AUTHENTICATION_REQUIRED";
			break;
		case 4:
			retVal = "CANCELLED";
			break;

		case 5:
			retVal = "PUBLIC_KEY_ACCEPTABLE";
			break;
		default:
			retVal = "unknown";
			break;
		}

		return retVal;
	}

	private int addSsh(String targetName, String userName, String password,
			boolean bHost) {

		// Asks the DTF server found over RMI to register a key for the target, as host key when
		// bHost is true. It returns 0 on success and 1 when the registration is refused, the user
		// name is null or any exception occurs.
		final String METHOD_NAME = "addSsh()";
		dbgLogger.enter(METHOD_NAME);

		dbgLogger.fine("node setup   : " + targetName);

		try {
			boolean regOK = false; // register the public key
			MxDTFIfc sshClient = (MxDTFIfc) MxRMIUtil.getIfc(
					"MX_DTFServer", null, 20);
			if (null != userName) {
				regOK = sshClient.serverRegister(targetName, userName,
						password, bHost);
			}
			if (!regOK) {
				dbgLogger.fine("Failed to register: " + targetName);
				appendMxTargetStatusOutput("error.sshKey");
				return 1;
			}
		} catch (Exception e) {
			appendMxTargetStatusOutput("error.sshKey", e.getLocalizedMessage());
			return 1;
		}

		dbgLogger.exit(METHOD_NAME);
		return 0;
	}

	private int createwbemsub(String targetName, ArrayList mnsCreds,
			String cmsHostName) {

		// Returns 0 when the subscription is created, 1 when create reports false and 2 on an
		// exception, each with a status message.
		int retcode = 0;
		IndicationSubscriptionUtil isu = new IndicationSubscriptionUtil();

		try {
			MxCMS.getCMSLocale();
			if (isu.create(1, targetName, mnsCreds, cmsHostName)) {
				appendMxTargetStatusOutput("out.wbemPass");
			} else {
				appendMxTargetStatusOutput("out.wbemFail");
				retcode = 1;
			}
		} catch (Exception e) {
			appendMxTargetStatusOutput("error.wbem", e.getLocalizedMessage());
			dbgLogger.exception(e);
			return 2;
		}

		return retcode;

	}

	/**
	 * This method adds an SNMP read string to the set of snmp credentials
	 * in the existing records.
	 * @param snmpRead
	 * @throws com.hp.mx.exceptions.MxException
	 */
	@SuppressWarnings("unchecked")
	private void addSnmpReadString(String snmpRead) throws MxException {
		List snmpCredentials = null;
		MxNodeAccessControllerFactory myNACFactory = new MxNodeAccessControllerFactory();
		MxNodeAccessController myMxNAC = MxNodeAccessControllerFactory
				.getNodeAccessController();

		final String METHOD_NAME = "addSnmpReadString()";
		dbgLogger.enter(METHOD_NAME);

		// retrieve the current snmp credentials
		try {
			// If the list can't be read it stays null and the method ends without changing
			// anything.
			snmpCredentials = myMxNAC.getDefaultNodeCredentialList("snmp");
		} catch (MxProtocolException e) {
			dbgLogger
					.fine(" -- no snmp credential defined in the nodesecurity.xml file --\n"
							+ e);
			dbgLogger.exception(e);
		} catch (Exception e) {
			dbgLogger.fine(" -- exception --\n" + e);
			dbgLogger.exception(e);
		}

		
		if (snmpCredentials != null) {
			try {
				Iterator iter = snmpCredentials.iterator();
				boolean foundMatch = false;
				while ( iter.hasNext() ) {
					MxDefaultCredential cred = (MxDefaultCredential) iter.next();
					// The community string is compared with each credential's user name, exactly
					// and case-sensitively, so an existing entry is never added twice.
					if (cred.getUsername().equals(snmpRead)) {
						// do nothing, the entry already exists
						foundMatch = true;
						break;
					}
				}
				if (foundMatch == false) {
					int numCredentials = snmpCredentials.size();
					// With 3 entries the new one gets id "4" and is appended; with 8 or more it
					// gets id "8" and goes in at index 8, e.g. appended as the ninth entry when
					// there are exactly 8.
					if (numCredentials > 7) {
						MxDefaultCredential mycred = new MxDefaultCredential(
								"8", "snmp", snmpRead, "");
						snmpCredentials.add(8, mycred);
					} else {
						MxDefaultCredential mycred = new MxDefaultCredential(
								(numCredentials + 1) + "", "snmp", snmpRead, "");
						snmpCredentials.add(mycred);
					}
					myMxNAC.setDefaultNodeCredentialList(snmpCredentials, "snmp");
				}
			} catch (Exception e) {
				dbgLogger.exception(e);
			}
		}
		dbgLogger.exit(METHOD_NAME);
	}

	private boolean isEmpty(String s) {
		// Null and whitespace-only strings both count as empty.
		if (s == null || s.trim().length()==0)
			return true;
		return false;
	}

	// quotes a value as a single argument for a POSIX shell command line
	private static String shellQuote(String s) {
		// Each single quote closes the quoting, adds an escaped quote and reopens it: it's becomes
		// 'it'\''s'.
		return "'" + s.replace("'", "'\\''") + "'";
	}
}
