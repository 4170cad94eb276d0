package com.winupon.base.wpcf.listener;

/**
 * Stand-in for the maker's WPCF client library: told when the connection is lost other than by
 * WpcfClient.close().
 */
public interface DisconnectedListener {

	void onDisconnected();
}
