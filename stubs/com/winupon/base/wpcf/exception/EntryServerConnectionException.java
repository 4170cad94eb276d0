package com.winupon.base.wpcf.exception;

/**
 * Stand-in for the maker's WPCF client library: no entry server of the list could be reached.
 */
public class EntryServerConnectionException extends Exception {

	public EntryServerConnectionException(String message) {
		super(message);
	}
}
