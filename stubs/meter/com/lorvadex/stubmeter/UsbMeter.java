// Stand-in for the glucose meter on USB OTG: a USB device with a bulk IN and a bulk OUT endpoint, attached through Robolectric's USB shadows, that writes its frames (55 LEN TYPE DATA.. XOR) into the connection the app opened.
package com.lorvadex.stubmeter;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import static org.robolectric.Shadows.shadowOf;

public class UsbMeter {
	private final UsbDevice device;
	private UsbDeviceConnection cable;

	public UsbMeter() {
		UsbInterface serial = new UsbInterface(0, 0, "serial", 0xFF, 0, 0);
		serial.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x02, 2, 64, 0)});
		UsbConfiguration config = new UsbConfiguration(1, "meter", 0x80, 50);
		config.setInterfaces(new UsbInterface[] {serial});
		device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Meter", "Glucose meter", "1.0",
				new UsbConfiguration[] {config}, "0001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "0001";
					}
				});
	}

	/** Plugs the meter in, permission granted. */
	public void attach(Context context) {
		shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
		context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
	}

	public void detach(Context context) {
		shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
		context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
	}

	/** The app's end of the cable: the connection it opened to this meter. */
	public void wire(UsbDeviceConnection connection) {
		cable = connection;
	}

	/** Init, drop blood, measuring, then the value (tenths of mmol/L, exponent 1). */
	public void measure(int tenths) {
		send(12, 0);
		send(13);
		send(14);
		send(33, 1, tenths >> 8, tenths & 0xFF);
	}

	public void error(int code) {
		send(48, code);
	}

	private void send(int... payload) {
		byte[] frame = new byte[payload.length + 3];
		frame[0] = 0x55;
		frame[1] = (byte) payload.length;
		byte xor = frame[1];
		for (int i = 0; i < payload.length; i++) {
			frame[i + 2] = (byte) payload[i];
			xor ^= frame[i + 2];
		}
		frame[frame.length - 1] = xor;
		shadowOf(cable).writeIncomingData(frame);
	}
}
