/*
 * Stand-in for the Gprinter SDK (no registry serves it): what the printer sends back.
 */
package com.gprinterio;

import java.util.Vector;

public interface PrinterRecieveListener {

	GpCom.ERROR_CODE ReceiveData(Vector<Byte> receiveBuffer);
}
