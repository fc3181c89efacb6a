/*
 * Callback interface with one method for the network connecting and one for it disconnecting.
 */
package com.fentera.service;

public interface NetworkListener {

	void netConnected();
	
	void netUnConnected();
}
