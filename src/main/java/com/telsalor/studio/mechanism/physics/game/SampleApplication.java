/*
 * An Application subclass whose onCreate does nothing beyond the base class behaviour.
 */
package com.telsalor.studio.mechanism.physics.game;

import android.app.Application;

public class SampleApplication extends Application {

	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String APP_NAMESPACE = "mechanismname";

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
}
