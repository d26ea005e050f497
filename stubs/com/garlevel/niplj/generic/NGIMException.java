// Stand-in for the imaging SDK's NGIMException, which no registry serves: a file it can't read.
package com.garlevel.niplj.generic;

public class NGIMException extends Exception {

	public NGIMException(String message, Throwable cause) {
		super(message, cause);
	}
}
