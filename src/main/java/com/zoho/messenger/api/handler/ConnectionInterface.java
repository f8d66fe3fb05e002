package com.zoho.messenger.api.handler;

import java.util.Hashtable;

/**
 * Callbacks for various connection state changes
 */
public interface ConnectionInterface {

	/**
	 * Is called when WebSockets connection is established
	 */
	void onOpen();

	/**
	 * Is called when WebSockets is connected and client is ready to chat
	 * 
	 * @param ltpacookie  	: Token 
	 * @param clientid		: Client Id
	 * @param isSignedIn	: Indicates signed in status.
	 * @param agentId		: Agent Id
	 * @param agentName		: Agent Name
	 * @param memberProfile : Custom user details.
	 */
	void onConnect(String ltpacookie, String clientid,String isSignedIn,String agentId,String agentName,Hashtable memberProfile);

	/**
	 * Is called when the network connectivity is returned 
	 */
	void onNetworkUp();
	
	/**
	 * Is called when WebSockets connection establishment is in progress
	 */
	void onBeforeconnect();

	/**
	 * Is called when WebSockets connection is going to abort
	 * 
	 * @param noErrorMessageShownFalg
	 */
	void onDisconnect(boolean noErrorMessageShownFalg);

	/**
	 * Is called when the WebSockets connection is re-established.
	 */
	void onReconnect();

	/**
	 * Logs of websockets activity 
	 * 
	 * @param message
	 */
	void onLog(String message);

	/**
	 * API end point subdomain
	 */
	String getSubDomain();  
	
	/**
	 * API end point domain
	 */
	String getDomain();


	/**
	 * @return if true ssl will be enabled else disabled
	 */
	boolean isSSL();


}
