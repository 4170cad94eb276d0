package com.winupon.base.wpcf.exception;

/**
 * Stand-in for the maker's WPCF client library: the entry server's answer named no app server.
 */
public class EntryServerException extends Exception {

	public EntryServerException(String message) {
		super(message);
	}
}
