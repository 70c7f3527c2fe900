package com.hp.mx.portal.taskandjob.AgentRepair;

import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugSubsystem;

/**
* This class is the underlying class for the bean that ties together the 
* Agent Repair task user interface screens and the Agent Repair command 
* line tool execution.
* 
*/
public class AgentRepairBean {
	private static final DebugSubsystem myDebug = new DebugSubsystem(AgentRepairBean.class, "This debug level is for Agent Repair");


	private MxLoginBean myUser = null;
	private String userInfoMsg ="";
	private boolean firstTime = true;
	/**
	 * Set by initialize; every delegating getter and setter below needs initialize to have run
	 * first.
	 */
	AgentRepairCommandToolParameters ctp = null;

	/**
	 * constructor
	 */
	public AgentRepairBean() {
		final String METHOD_NAME = "AgentRepairBean";

		myDebug.enter(METHOD_NAME);
                
		myDebug.exit(METHOD_NAME);
	}
	
    /**
     * this method initializes the AgentRepairBean settings with the information
     * that is specific to the current task the user is creating
     */
    public void initialize(MxLoginBean loginBean, AgentRepairCommandToolParameters ctp){
	   final String METHOD_NAME = "initialize()";

	   myDebug.enter(METHOD_NAME );
	   myUser = loginBean;

	   try {
	       if (ctp == null) {
	    	   this.ctp = new AgentRepairCommandToolParameters();
	    	   this.ctp.getNonPublicCommunityString();
	       }
	       else{
	    	   /*
	    	    * use the given parameters
	    	    */
	    	   this.ctp = ctp;
	       }
	   }
	   catch(Throwable e) {
 	          // Any Throwable here is printed and initialization continues, so firstTime is still
 	          // cleared.
 	          System.out.println("Failed to get all Controllers/Clients: " + e);
	          e.printStackTrace();
        }
       
	   firstTime = false;
	   myDebug.exit(METHOD_NAME );
    }
    
    public boolean isFirstTime(){
    	return firstTime;
    }
    


	public void setSnmpCommunityString(String read_string) {
		ctp.setSnmpCommunityString(read_string);	
	}


    public String getUsername(){
    	return ctp.getUsername();
    }
    public void setUsername( String username ) {
    	ctp.setUsername(username);
    }

    /**
     * @return the password
     */
    public String getPassword() {
    	return ctp.getPassword();
    }

    /**
     * @param password the String to set password
     */
    public void setPassword(String password) {
    	ctp.setPassword(password);
    }


    /**
     * @return the domain
     */
    public String getDomain() {
    	return ctp.getDomain();
    }

    /**
     * @param domain the String to set domain
     */
    public void setDomain(String domain) {
    	ctp.setDomain(domain);
    }


    /**
     * We are considering this valid regardless of the domain value.
     * @return true if user entered a userName and password
     */
    public boolean isUserInfoValid(){
    	boolean retval = false;

    	// we are considering this valid regardless of the domain value
    	if (ctp.getUsername()!=null &&
    			ctp.getPassword()!=null &&
    			ctp.getUsername().equals("")==false &&
    			ctp.getPassword().equals("")==false ){
    		retval = true;
    	}

       // The message is cleared on every check, whether or not the info is valid.
       userInfoMsg="";
       return retval;
    }

    
    

    /**
     * value for user's choice of whether to fix SNMP trap destination 
     */
    public String getFixSnmpTrapDestination(){
    	return ctp.isFixingSnmpTrapDestination();
    }
    /**
     * set value for user's choice of whether to fix SNMP trap destination 
     */
    public void fixSnmpTrapDestination(String fixSnmpTrapDestination) {
    	ctp.setFixSnmpTrapDestination(fixSnmpTrapDestination);
    }


    /**
     * @return the legacyPassword
     */
    public String getLegacyPassword() {
    	return ctp.getLegacyPassword();
    }

    /**
     * @param legacyPassword the String to set legacyPassword
     */
    public void setLegacyPassword(String legacyPassword) {
    	ctp.setLegacyPassword(legacyPassword);
    }

    /**
     * @return the snmpCommunityString
     */
    public String getSnmpCommunityString() {
    	return ctp.getSnmpCommunityString();
    }



    /**
     * @return the trustMode
     */
    public String getTrustMode() {
    	return ctp.getTrustMode();
    }

    /**
     * @param trustMode the String to set trustMode
     */
    public void setTrustMode(String trustMode) {
    	ctp.setTrustMode(trustMode);
    }

    /**
     * @return the language
     */
    public String getLanguage() {
    	return ctp.getLanguage();
    }

    /**
     * @param language the String to set language 
     */
    public void setLanguage(String language) {
 	   ctp.setLanguage(language);	
    }



    /**
     * @return the ssh mode
     */
    public String getSshMode() {
    	return ctp.getSshMode();
    }

    /**
     * @param sshMode the String to set ssh mode 
     */
    public void setSshMode(String sshMode) {
 	   ctp.setSshMode(sshMode);	
    }



    /**
     * @return the wbem events setting
     */
    public String getWbemEvents() {
    	return ctp.getWbemEvents();
    }

    /**
     * @param wbemEvents the String to set wbem events 
     */
    public void setWbemEvents(String wbemEvents) {
 	   ctp.setWbemEvents(wbemEvents);	
    }


    /**
     * @return the wbem certificate setting
     */
    public String getWbemCert() {
    	return ctp.getWbemCert();
    }

    /**
     * @param wbemCert the String to set wbem certificate 
     */
    public void setWbemCert(String wbemCert) {
 	   ctp.setWbemCert(wbemCert);	
    }


    public String getUserInfoMsg() {
        return userInfoMsg;
    }

    public String getUpdateLegacyPassword() {
	    return ctp.getUpdateLegacyPassword();
    }

    /**
     * @param flag update selection for legacy password
     */
    public void setUpdateLegacyPassword(String flag) {
	    ctp.setUpdateLegacyPassword(flag);	
    }

    public String getUpdateReadCommunityString() {
	    return ctp.getUpdateReadCommunityString();
    }

    /**
     * @param flag update selection for snmp read
     */
    public void setUpdateReadCommunityString(String flag) {
	    ctp.setUpdateReadCommunityString(flag);	
    }

    /**
     * Returns the live parameter object, not a copy, so changes through it affect this bean.
     */
    public AgentRepairCommandToolParameters getTaskUserParameters() {
    	final String METHOD_NAME = "getTaskUserParameters()";

    	myDebug.enter(METHOD_NAME);

    	return ctp;
    }

    /**
     * The returned XML is discarded; the call is kept for its side effects of assigning unique ids
     * and storing the login and legacy credentials.
     */
    public void setArgumentValues() {
    	myDebug.enter("setArgumentValues()");
    	// Must run after the user fields are set, since it saves the current username and
    	// passwords.
    	ctp.writeXeXmlDataString();
   }
    
}
