/*
 * Declares one method answering true or false for any object.
 */
package com.ralnoro.testutil;

public interface UnaryPredicate {
	public boolean execute( Object obj );

}
