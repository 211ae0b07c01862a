package mobilekeys;

/**
 * Stand-in for the lock vendor's mobile-key SDK, a device service that is not rebuilt here: it
 * only keeps the registration id that the app sets it up with.
 */
public class MobileKeys {
	public static String registrationId;

	public static void setup(String registrationId) {
		MobileKeys.registrationId = registrationId;
	}
}
