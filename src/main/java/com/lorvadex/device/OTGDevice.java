/*
 * connect picks the bulk endpoints, claims the interface and starts a daemon thread. That thread
 * reads frames until disconnect or a failed read, checks and answers each one, and broadcasts it
 * locally. disconnect can run on another thread, which is why running is volatile and read copies
 * the request and connection before using them.
 */
package com.lorvadex.device;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.support.v4.content.LocalBroadcastManager;

import java.nio.ByteBuffer;

/**
 * One meter on the USB port. Wire frames are STX LEN TYPE DATA... XOR (XOR over LEN..DATA); each
 * good frame is answered with ACK and broadcast without STX, a bad one is answered with NAK.
 */
public class OTGDevice {
	private Context context;
	private UsbManager usbManager;
	private UsbDevice device;
	private UsbDeviceConnection connection;
	private UsbInterface usbInterface;
	private UsbEndpoint in, out;
	private UsbRequest request;
	private volatile boolean running;

	OTGDevice(Context context, UsbManager usbManager, UsbDevice device) {
		this.context = context;
		this.usbManager = usbManager;
		this.device = device;
	}

	/** Opens the first interface with a bulk IN and a bulk OUT endpoint and starts the reader. */
	boolean connect() {
		// Stops at the first interface that has both directions; in and out are reset for each
		// interface so a half match does not carry over.
		for (int i = 0; i < device.getInterfaceCount() && usbInterface == null; i++) {
			UsbInterface intf = device.getInterface(i);
			in = out = null;
			for (int j = 0; j < intf.getEndpointCount(); j++) {
				UsbEndpoint ep = intf.getEndpoint(j);
				if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
				if (ep.getDirection() == UsbConstants.USB_DIR_IN) in = ep;
				else out = ep;
			}
			if (in != null && out != null) usbInterface = intf;
		}
		if (usbInterface == null) return false;
		connection = usbManager.openDevice(device);
		if (connection == null) return false;
		request = new UsbRequest();
		// The claim is forced, detaching any kernel driver; if it or the request setup fails, what
		// was opened is released.
		if (!connection.claimInterface(usbInterface, true) || !request.initialize(connection, in)) {
			disconnect();
			return false;
		}
		running = true;
		Thread reader = new Thread("otg-reader") {
			public void run() {
				readFrames();
			}
		};
		reader.setDaemon(true);
		reader.start();
		return true;
	}

	private void readFrames() {
		while (running) {
			byte[] stx = read(1);
			if (stx == null) break;
			// Bytes before the start marker are skipped one at a time, which lines the reader up
			// again after a partial frame.
			if (stx[0] != DataEngine.STX) continue;
			byte[] len = read(1);
			if (len == null) break;
			// Java bytes are signed, so a length byte of 0x80 or more reads as negative and is
			// skipped; usable lengths are 0 to 127.
			if (len[0] < 0) continue;
			// Reads the LEN data bytes plus the trailing checksum; for example, LEN 3 reads 4
			// bytes.
			byte[] rest = read(len[0] + 1);
			if (rest == null) break;
			byte[] frame = DataEngine.catArray(len, rest, 1, rest.length);
			if (DataEngine.checkSum(frame)) {
				write(new byte[] { DataEngine.ACK }, 1);
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.urit.action.message.recv")
						.putExtra("data", frame));
			} else {
				write(new byte[] { DataEngine.NAK }, 1);
			}
		}
		// Also cleared when a read fails, so running shows that the reader has stopped.
		running = false;
	}

	/** Reads exactly len bytes from the IN endpoint, or null when the link is gone. */
	private byte[] read(int len) {
		ByteBuffer buf = ByteBuffer.allocate(len);
		while (buf.hasRemaining()) {
			UsbRequest r = request;
			UsbDeviceConnection c = connection;
			// Queues one asynchronous read into the buffer and waits for it; any failure, or a
			// finished request other than this one, ends the read with null.
			if (!running || r == null || c == null || !r.queue(buf) || c.requestWait() != r) return null;
		}
		return buf.array();
	}

	public int write(byte[] data, int len) {
		UsbDeviceConnection c = connection;
		if (c == null) return -1;
		// A blocking bulk write with a one-second timeout that returns the byte count, or a
		// negative value on error.
		return c.bulkTransfer(out, data, len, 1000);
	}

	public void disconnect() {
		// Cleared first, so the reader loop stops instead of queueing on a closed request.
		running = false;
		if (request != null) {
			request.close();
			request = null;
		}
		if (connection != null) {
			connection.releaseInterface(usbInterface);
			connection.close();
			connection = null;
		}
	}
}
