/*
 * Stand-in for the Gprinter SDK (no registry serves it): the result codes of the printer calls.
 */
package com.gprinterio;

public class GpCom {

	public enum ERROR_CODE {
		SUCCESS, FAILED
	}
}
