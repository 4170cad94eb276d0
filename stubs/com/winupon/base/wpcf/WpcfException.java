package com.winupon.base.wpcf;

/**
 * Stand-in for the maker's WPCF client library: the app server could not be reached or refused
 * the login.
 */
public class WpcfException extends Exception {

	public WpcfException(String message) {
		super(message);
	}
}
