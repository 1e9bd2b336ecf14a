/*
 * Gets the USB service and hands out an OTGDevice for the first attached device the app may use.
 * Connecting and disconnecting are passed on to that device, with null treated as no device.
 */
package com.lorvadex.device;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Finds the meter on the USB host port and connects to it. Frames it sends are broadcast by the
 * OTGDevice reader as "com.urit.action.message.recv".
 */
public class DeviceManager {
	private Context context;
	private UsbManager usbManager;

	public DeviceManager(Context context) {
		this.context = context.getApplicationContext();
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}

	/**
	 * The first attached device, or null. Without permission it is asked for and null is returned;
	 * the next onResume of the test screen (after the permission dialog) finds it again.
	 */
	public OTGDevice findDevice() {
		if (usbManager == null) return null;
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			if (!usbManager.hasPermission(device)) {
				try {
					// The permission answer comes back as a broadcast limited to this app's
					// package, with a mutable PendingIntent so the system can add the device and
					// the result to it.
					Intent intent = new Intent("com.lorvadex.USB_PERMISSION").setPackage(context.getPackageName());
					usbManager.requestPermission(device,
							PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				return null;
			}
			// Only the first device in the map is ever looked at, because the loop returns on it
			// either way.
			return new OTGDevice(context, usbManager, device);
		}
		return null;
	}

	public boolean connectDevice(OTGDevice device) {
		return device != null && device.connect();
	}

	public void disconnectDevice(OTGDevice device) {
		if (device != null) device.disconnect();
	}
}
