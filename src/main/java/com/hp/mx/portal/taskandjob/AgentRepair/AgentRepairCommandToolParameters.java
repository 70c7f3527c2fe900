package com.hp.mx.portal.taskandjob.AgentRepair;

import com.hp.mx.core.taskmanager.CommandToolParameters;
import com.hp.mx.core.taskmanager.TaskObject;
import com.hp.mx.core.tools.discovery.DiscoverTheCMSLocalHost;
import com.hp.mx.core.utilities.xmlserialize.XeXmlException;
import com.hp.mx.core.utilities.xmlserialize.XeXmlHelper;
import com.hp.mx.dtf.MxDTFIfc;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.nodesecurity.MxCredential;
import com.hp.mx.nodesecurity.MxDefaultCredential;
import com.hp.mx.nodesecurity.MxNodeAccessController;
import com.hp.mx.nodesecurity.MxNodeAccessControllerFactory;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.rmi.MxRMIUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * This command tool class specializes the CommandToolParameters class
 * provided in the "core" and provides the means to execute the
 * task's command, as well as store and
 * retrieve it's arguments and other pertinent data information
 * from persistent memory.
 */

public class AgentRepairCommandToolParameters extends CommandToolParameters {
	private static final DebugSubsystem myDebug = new DebugSubsystem(AgentRepairCommandToolParameters.class, "This debug level is for Agent Repair");

	private String legacyUniqueId = "";
	private String loginUniqueId = "";
	private String username = "";
    private String password = "";
    private String encPass = "";
    private String domain = "";
    private String snmpCommunityString = "";
    private String fixSnmpTrapDestination = "";
    private String trustMode = "";
    private String legacyPassword = "";
    private String encElmPassword = "";
    private String language = "";
    private String updateReadCommunityString = "";
    private String updateLegacyPassword = "";
    private String sshMode = "";
    private String wbemEvents = "";
    private String wbemCert = "";
    

	/**
	 * constructor
	 */
	public AgentRepairCommandToolParameters() {	}
	
	
	/**
	 * Gets the first non-public read community string from the default node credential table on this
	 * root CMS
	 */
	public void getNonPublicCommunityString() {
	       // get the community string from the CMS
       try {
    	   // The local CMS device is looked up before the node access controller is used.
    	   DiscoverTheCMSLocalHost.getTheXeDevice();
           final MxNodeAccessController nodeAccess = MxNodeAccessControllerFactory.getNodeAccessController();				
		   final List credList = nodeAccess.getDefaultNodeCredentialList("snmp");			   
		   final Iterator iter=credList.iterator();
		   while(iter.hasNext()){
		       final MxDefaultCredential credential= (MxDefaultCredential)iter.next();
		       final String readString=credential.getUsername();
			   // Skips "public" in any case and empty strings; the first remaining entry wins, and
			   // if none is found the read string keeps its previous value.
			   if (!readString.equalsIgnoreCase("public") && (readString.length() != 0)) {
				  snmpCommunityString = readString;
		          break;
			   }
		   }
       }
       catch (MxException e) {
       	  myDebug.exception("in AgentRepairCommandToolParameters constructor - error getting the first non-public read community string" + e);
       	  myDebug.exception(e);
       }
	}

	/**
	 * set the unique ids of the stored login and legacy credentials
	 */
	public void setUniqueIds( String loginUniqueId, String legacyUniqueId ) {
		this.loginUniqueId = loginUniqueId;
		this.legacyUniqueId = legacyUniqueId;
	}

    /**
     * @param username the user name
     */
    public void setUsername(String username) {
    	this.username = username;
    }

    /**
     * @return the user name
     */
    public String getUsername() {
    	return username;
    } 

    /**
     * @param password the password
     */
    public void setPassword(String password) {
    	this.password = password;
    }

    /**
     * @return the password
     */
    public String getPassword() {
    	return password;
    } 
    
    /**
     * @param domain the domain
     */
    public void setDomain(String domain) {
    	this.domain = domain;
    }

    /**
     * @return the domain
     */
    public String getDomain() {
    	return domain;
    }  
 
    

	public String isFixingSnmpTrapDestination() {
		return fixSnmpTrapDestination;
	}


	public void setFixSnmpTrapDestination(String fixSnmpTrapDestination) {
		this.fixSnmpTrapDestination = fixSnmpTrapDestination;
		
	}
    

	public String getLegacyPassword() {
		return legacyPassword;
	}


	public void setLegacyPassword(String legacyPassword) {
		this.legacyPassword = legacyPassword;
		
	}


	public String getSnmpCommunityString() {
		return snmpCommunityString;
	}


	public void setSnmpCommunityString(String snmpCommunityString) {
		this.snmpCommunityString = snmpCommunityString;
		
	}


	public String getTrustMode() {
		return trustMode;
	}


	public void setTrustMode(String trustMode) {
		this.trustMode = trustMode;
	}
    

	public String getLanguage() {
		return language;
	}


	public void setLanguage(String language) {
		this.language = language;
		
	}


	public String getSshMode() {
		return sshMode;
	}


	public void setSshMode(String sshMode) {
		this.sshMode = sshMode;
		
	}


	public String getWbemEvents() {
		return wbemEvents;
	}


	public void setWbemEvents(String wbemEvents) {
		this.wbemEvents = wbemEvents;
		
	}


	public String getWbemCert() {
		return wbemCert;
	}


	public void setWbemCert(String wbemCert) {
		this.wbemCert = wbemCert;
	}

	/**
	 * Delete the AgentRepair cleartext username/password entries for this
	 * task
	 * 
	 * @param task
	 */
	public void cleanupForDeleteTask(TaskObject task) {
		// Deletes the credentials stored under both ids; the legacy one uses the fixed
		// "administrator" name it was saved with.
		deleteUsernamePassword(loginUniqueId, username, legacyPassword);
		deleteUsernamePassword(legacyUniqueId, "administrator", legacyPassword);
	}

	/**
	 * Obtain the AgentRepair cleartext username & password entry
	 * stored under the given unique id from CMS.
	 * 
	 * @param uniqueId
	 *            the unique id the credential is stored under
	 * 
	 * @return a 2-element String[] with the username in position 0 and the
	 *         password in position 1
	 */
	public String[] readUsernamePassword(String uniqueId) {

		// Both entries stay empty when no credential exists or the lookup fails.
		final String loginData[] = {"", ""};
		try {
			MxNodeAccessController nac = MxNodeAccessControllerFactory
					.getNodeAccessController();

			MxCredential cred = nac.getNodeCredential(uniqueId,
					"AgentRepair");
			if (cred != null) {
				loginData[0] = cred.getUsername();
				loginData[1] = cred.getPassword();
			}

		} catch (MxException e) {
			myDebug
					.exception("in AgentRepairCommandToolParameters.readXeXmlDataString - error "
							+ "retrieving credential: " + e);
			myDebug.exception(e);
		}

		return loginData;
	}

	/**
	 * Delete the AgentRepair cleartext username & password entry stored
	 * under the given unique id from CMS.
	 * 
	 * @param uniqueId
	 *            the unique id the credential is stored under
	 */
	public void deleteUsernamePassword(String uniqueId, String username, String password) {

		try {
			MxNodeAccessController nac = MxNodeAccessControllerFactory
					.getNodeAccessController();

			MxCredential cred = new MxCredential();
			cred.setTargetNode(uniqueId);
			// Credentials are matched by target id and the "AgentRepair" protocol, the same pair
			// used to save and read them.
			cred.setProtocol("AgentRepair");
			cred.setUsername( username );
			cred.setPassword( password );

			nac.deleteNodeCredential(cred);

		} catch (MxException e) {
			myDebug
					.exception("in AgentRepairCommandToolParameters.deleteUsernamePassword - "
							+ "error deleting credential: " + e);
			myDebug.exception(e);
		}
	}

	/**
	 * Store cleartext username & password entry in CMS under the given unique id
	 * 
	 * @param uniqueId
	 *            the unique id to store the credential under
	 * @param username
	 *            the AgentRepair username
	 * @param password
	 *            the AgentRepair cleartext password
	 * @return uniqueId, or an empty string on failure
	 */
	public String saveUsernamePasswordSecurely(String uniqueId, String username, String password) {

		try {
			MxNodeAccessController nac = MxNodeAccessControllerFactory
					.getNodeAccessController();

			MxCredential cred = new MxCredential();
			cred.setTargetNode(uniqueId);
			cred.setProtocol("AgentRepair");
			cred.setUsername( username );
			cred.setPassword( password );

			nac.setNodeCredential(cred);
			return uniqueId;

		} catch (MxException e) {
			myDebug
					.exception("in AgentRepairCommandToolParameters.saveUsernamePasswordSecurely() - "
							+ "error creating credential: " + e);
			myDebug.exception(e);
			// An empty id signals that the credential was not stored.
			return "";
		}
	} 
	
	/**
	 * Gets the encrypted password for passing on the command line
	 */
	 public String getEncodedPassword(String clearText) {
		MxDTFIfc passwordServer = null;
		try {
			passwordServer = (MxDTFIfc) MxRMIUtil.getIfc("MX_DTFServer");
			return  passwordServer.encodePW( clearText );
		} catch (NotBoundException e) {
			myDebug.exception(e);
		} catch (RemoteException e) {
			myDebug.exception(e);
		}
		// Returns an empty string when the password server is not bound or the remote call fails.
		return "";
	 }
	 
	/**
	 * Finds the value for the task argument with the given name
	 */
	public String getXeXmlDataProperty(Node parent, String name) {
		String val = "";
		try {
			// Task properties are stored with an "argument_" prefix, matching
			// setXeXmlDataProperty.
			val = XeXmlHelper
					.getSimplePropertyByName("argument_" + name, parent);
		} catch (XeXmlException e) {
		}
		return val;
	}

	public void setXeXmlDataProperty(StringBuffer sb, String name, String value) {
			sb.append(XeXmlHelper.simpleStringProperty("argument_" + name, value));
	}

	
	public void addCommandLineArgument( String name, String value ) {
 		StringBuffer argumentValueBuffer = new StringBuffer();		

 		
		argumentValueBuffer.append(name).append("=");
		// An empty value is sent as a single space, e.g. "dom= ", so the argument still has a
		// value after the equals sign.
		if (value.length() == 0) {
		   myDebug.fine("command line argument, {0}, was added with a space because its value is empty", new Object[]{name});
		   argumentValueBuffer.append(" ");
		}
		else {
   		   myDebug.fine("command line argument, {0}, was added with a value.", new Object[]{name});
		   argumentValueBuffer.append(value);
		}
		addArgumentValue(argumentValueBuffer.toString());
	}
	
	
	public String SpecialUrlEncode( String str ) {
		String urlEncoded = URLEncoder.encode( str );
		// Percent escapes become dollar escapes, e.g. "a b%" encodes to "a+b%25" and is sent as
		// "a+b$25".
		urlEncoded = urlEncoded.replace( '%', '$' );
		return urlEncoded;
	}

	public String SpecialUrlDecode( String str ) {
		String urlDecoded = str;
		urlDecoded = urlDecoded.replace( '$', '%' );
		urlDecoded = URLDecoder.decode( urlDecoded );
		return urlDecoded;
	}
	
	
	
	/**
	 * Sets the argument list that is attached to the
	 * command that will be executed, based upon the values of the XeXmlDataObject properties
	 */

	public void addCommandLineArguments() {
		myDebug.enter("addCommandLineArguments()");
		// Starts a new argument list so repeated runs do not accumulate arguments.
		setArgumentValues(new ArrayList(1));
		
		// send the arguments to the command tool
		addCommandLineArgument( "user", username );
		// The clear password is encoded by the password server before going on the command line;
		// the encoded form is kept for getEncPass.
		encPass = getEncodedPassword( password );
		addCommandLineArgument( "pass", encPass );
		addCommandLineArgument( "dom", domain );
		addCommandLineArgument( "read", SpecialUrlEncode(snmpCommunityString) );
		addCommandLineArgument( "trap", fixSnmpTrapDestination );
		addCommandLineArgument( "trust", trustMode );

		// A blank or single-space legacy password is passed through unencoded; anything else is
		// encoded.
		if ((legacyPassword.equalsIgnoreCase( " " ))  || (legacyPassword.equalsIgnoreCase( "" )) ) {
			addCommandLineArgument( "admin", legacyPassword );
		} else {
			encElmPassword = getEncodedPassword( legacyPassword );
			addCommandLineArgument( "admin", encElmPassword );
		}
		
		addCommandLineArgument( "ssh", sshMode );
		addCommandLineArgument( "wbem", wbemEvents);
		addCommandLineArgument( "wbemcert", wbemCert);
		
		myDebug.exit("addCommandLineArguments()");
	}


	/**
	 * get the task user setting values from the given XML data
	 */
	public void readXeXmlData(Node parent) throws XeXmlException {
		myDebug.enter("readXeXmlData()");
		loginUniqueId = getXeXmlDataProperty(parent, "login");
		// The username and password are read from the credential store under the saved id, not
		// from the task XML.
		String loginData[] = readUsernamePassword( loginUniqueId );
		username = loginData[0];
		password = loginData[1];
		domain = getXeXmlDataProperty(parent, "d");
		snmpCommunityString = SpecialUrlDecode(getXeXmlDataProperty(parent, "snmpread"));
		fixSnmpTrapDestination = getXeXmlDataProperty(parent, "snmptrap");
		trustMode = getXeXmlDataProperty(parent, "trust");
		
		language = getXeXmlDataProperty(parent, "lang");
		sshMode = getXeXmlDataProperty(parent, "ssh");
		wbemEvents = getXeXmlDataProperty(parent, "wbem");
		wbemCert = getXeXmlDataProperty(parent, "wbemcert");
			
		legacyUniqueId = getXeXmlDataProperty(parent, "admin");
		// Only the password of the legacy credential is used; its username is always
		// "administrator".
		loginData = readUsernamePassword( legacyUniqueId );
		legacyPassword = loginData[1];

		updateReadCommunityString = getXeXmlDataProperty(parent, "updateRead");
		updateLegacyPassword = getXeXmlDataProperty(parent, "updateLegacy");
		myDebug.exit("readXeXmlData()");
	}


	/**
	 * Get the tool's parameter values as an XML string for storage in a directory
	 * 
	 * @return the information as an XML string
	 */
	public String writeXeXmlDataString() {
		myDebug.enter("writeXeXmlDataString()");
		StringBuffer sb = new StringBuffer(250);
		sb.append(XeXmlHelper.classHeader(this.getClass().getName(), "1.0"));
		long loginId = 0;
		long legacyId = 0;
		// New ids come from the current time in milliseconds and are reused once assigned.
		if( loginUniqueId.length() == 0) {
			loginId = System.currentTimeMillis();
			loginUniqueId = Long.toString(loginId);
		}
		if( legacyUniqueId.length() == 0) {
			// wait so the legacy id differs from the login id
			try
			{
			  // A short pause so the legacy id's timestamp normally differs from the login id.
			  Thread.sleep(2);
			}
			
			catch(InterruptedException e)
			{
			  myDebug.exception("writeXeXmlDataString() sleep exception " + e.toString() );
			}
			legacyId = System.currentTimeMillis();
			// If both ids still came out equal, the legacy id is moved ahead by 10 ms so the two
			// credentials never share an id.
			if( loginId == legacyId )
				legacyId = legacyId + 10;
			legacyUniqueId = Long.toString(legacyId);
		}

		// Credentials are stored under the ids before the XML references those ids.
		saveUsernamePasswordSecurely( loginUniqueId, username, password );

		setXeXmlDataProperty(sb, "login", loginUniqueId);
		setXeXmlDataProperty(sb, "d", domain);
		setXeXmlDataProperty(sb, "snmpread", SpecialUrlEncode(snmpCommunityString));
		setXeXmlDataProperty(sb, "snmptrap", fixSnmpTrapDestination);
		setXeXmlDataProperty(sb, "trust", trustMode);
		setXeXmlDataProperty(sb, "lang", language);
		setXeXmlDataProperty(sb, "ssh", sshMode);
		setXeXmlDataProperty(sb, "wbem", wbemEvents);
		setXeXmlDataProperty(sb, "wbemcert", wbemCert);
		
		// The legacy password is stored under the fixed name "administrator", which
		// deleteUsernamePassword must match.
		saveUsernamePasswordSecurely( legacyUniqueId, "administrator", legacyPassword );
		setXeXmlDataProperty(sb, "admin", legacyUniqueId);
		
		setXeXmlDataProperty(sb, "updateRead", updateReadCommunityString );
		setXeXmlDataProperty(sb, "updateLegacy", updateLegacyPassword);

		sb.append(XeXmlHelper.classTrailer());
		myDebug.exit("writeXeXmlDataString()");
		return sb.toString();
	}

	
	/**
	 * overridden clone method will create and initialize a copy.
	 */
	@Override
	public Object clone() {
		   // The copy shares the credential ids, so it refers to the same stored credentials as
		   // this object.
		   AgentRepairCommandToolParameters copy = new AgentRepairCommandToolParameters();
		   copy.setDomain( domain );
		   copy.setPassword( password );
		   copy.setUniqueIds( loginUniqueId, legacyUniqueId );
		   copy.setUsername( username );
		   copy.setSnmpCommunityString( snmpCommunityString );
		   copy.setFixSnmpTrapDestination( fixSnmpTrapDestination );
		   copy.setTrustMode( trustMode );
		   copy.setLegacyPassword( legacyPassword );
		   copy.setUpdateLegacyPassword( updateLegacyPassword );
		   copy.setUpdateReadCommunityString(updateReadCommunityString);
		   copy.setSshMode(sshMode);
		   copy.setWbemEvents(wbemEvents);
		   copy.setWbemCert(wbemCert);
		   copy.setLanguage(language);

		   return copy;

	}


	/**
	 * get the arguments ready to run the command
	 */
	public void prepareToRun() {
		// Rebuilds the command line arguments from the current field values.
		addCommandLineArguments();
	}
	
	  /**
     * @return the update selection for the legacy password.
     */
    public String getUpdateLegacyPassword() {
		return updateLegacyPassword;
    }

    /**
     * @param flag update selection for legacy password
     */
    public void setUpdateLegacyPassword(String flag) {
    	updateLegacyPassword = flag;	
    }
    
    /**
     * @return the update selection for the SNMP read community string.
     */
    public String getUpdateReadCommunityString() {
	        return updateReadCommunityString;
    }
    
    public String getEncPass() {
    	return encPass;
    }
    
    public String getEncElmPassword() {
    	return encElmPassword;
    }


    /**
     * @param flag update selection for snmp read
     */
    public void setUpdateReadCommunityString(String flag) {
	        updateReadCommunityString = flag;	
    }

}
