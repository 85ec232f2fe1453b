/*
 * Wraps the display manager system service in getters that never throw. Each getter forwards to
 * the binder interface and returns a fallback value when any exception occurs.
 */
package tv.player.display.service;

import android.os.IBinder;
import android.os.ServiceManager;

public class DisplayClient 
{
     private IDisplayManager manager;	
	
	public DisplayClient() {
		// Looked up once by name; a null binder makes manager null, and each getter then returns
		// its fallback because the resulting exception is caught.
		IBinder b = ServiceManager.getService("HiDisplay");		
		manager = IDisplayManager.Stub.asInterface(b);
	}
	
	public DisplayInfo getDisplayInfo() {
		// Null when the call fails or the service reports that no display info is present.
		DisplayInfo ret = null;

		try {
			ret = manager.getDisplayInfo();
		} catch (Exception e) {
		}

		return ret;
	}

	public int getMode() {
		// -1 is returned whenever the call throws, whatever the cause; the other int getters use
		// the same fallback.
		int ret = -1;
		
		try {
			ret = manager.getMode();
		} catch (Exception e) {
		}

		return ret;
	}

	public int getColorMode() {
		int ret = -1;
		
		try {
			ret = manager.getColorMode();
		} catch (Exception e) {
		}

		return ret;
	}

	public int getRefreshRate() {
		int ret = -1;
		
		try {
			ret = manager.getRefreshRate();
		} catch (Exception e) {
		}

		return ret;
	}

	
	public int getBacklight() {
		int ret = -1;
		
		try {
			ret = manager.getBacklight();
		} catch (Exception e) {
		}

		return ret;
	}

	public int getPanelType() {
		int ret = -1;
		
		try {
			ret = manager.getPanelType();
		} catch (Exception e) {
		}

		return ret;	
	}	
}
