/*
 * Returns the app key or sender ID that PushPlanetController reads from manifest metadata; any
 * other channel type, or metadata that was never set, yields null.
 */
package com.syrenor.sdk.sample.app.unity;

import com.skp.pushplanet.sdk.ApplicationKey;

public class ApplicationKeyManager implements ApplicationKey {

	@Override
	public String getKey(ApplicationChannelType key) {

		String extraKey = null;

		switch(key) {
			case APP_KEY:
				extraKey = PushPlanetController.PP_APP_KEY;
				break;
			case GCM_SENDER_ID:
				extraKey = PushPlanetController.PP_GCM_SENDER_ID;
				break;
		}

		return extraKey;
	}

}
