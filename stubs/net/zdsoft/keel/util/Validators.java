package net.zdsoft.keel.util;

import java.util.Collection;

/**
 * Stand-in for the maker's keel Validators, which no registry serves: only the members this
 * project calls.
 */
public class Validators {

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean isEmpty(Collection<?> values) {
		return values == null || values.isEmpty();
	}
}
