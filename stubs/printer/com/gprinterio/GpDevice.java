/*
 * Stand-in for the Gprinter SDK's Bluetooth printer (no registry serves it, and there is no
 * printer here). A port opens only for the address of a paired Bluetooth device; while it is
 * open, the bytes sent to the printer are appended to the file printer.out in the working
 * directory.
 */
package com.gprinterio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class GpDevice {

	public static final String OUTPUT = "printer.out";

	private boolean open = false;
	private PrinterRecieveListener callback;

	public void registerCallback(PrinterRecieveListener listener) {
		callback = listener;
	}

	public boolean isDeviceOpen() {
		return open;
	}

	public GpCom.ERROR_CODE openBluetoothPort(Context context, String address) {
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			if (device.getAddress().equals(address)) {
				open = true;
			}
		}
		return open ? GpCom.ERROR_CODE.SUCCESS : GpCom.ERROR_CODE.FAILED;
	}

	public GpCom.ERROR_CODE sendDataImmediately(Vector<Byte> data) {
		if (!open) {
			return GpCom.ERROR_CODE.FAILED;
		}
		byte[] bytes = new byte[data.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = data.get(i);
		}
		try (FileOutputStream out = new FileOutputStream(OUTPUT, true)) {
			out.write(bytes);
			return GpCom.ERROR_CODE.SUCCESS;
		} catch (IOException e) {
			return GpCom.ERROR_CODE.FAILED;
		}
	}

	public GpCom.ERROR_CODE closePort() {
		open = false;
		return GpCom.ERROR_CODE.SUCCESS;
	}
}
