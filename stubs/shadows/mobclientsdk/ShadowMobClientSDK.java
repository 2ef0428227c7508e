// Stand-in for libMobClientSDK's start-up entry points (the native methods of MobClientSDK), as a
// Robolectric shadow. The real library connects to the cloud platform; this one only keeps the state
// the app's calls set, so the rest of the stand-in can read it.
package mobclientsdk;

import com.melsatra.MobileClientLib.MobClientSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MobClientSDK.class)
public class ShadowMobClientSDK {

	public static String domain;
	public static int vendorId;
	public static int platform;
	public static String auxiliaryParam;
	public static boolean initialised;

	@Implementation
	protected static boolean nativeMobClientSDKInit(String strDomain, int nVendorID) {
		domain = strDomain;
		vendorId = nVendorID;
		initialised = strDomain != null && !strDomain.isEmpty();
		return initialised;
	}

	@Implementation
	protected static boolean nativeMobClientSDKReInit() {
		initialised = domain != null && !domain.isEmpty();
		return initialised;
	}

	@Implementation
	protected static void nativeMobClientSDKFinish() {
		initialised = false;
	}

	@Implementation
	protected static void nativeMobClientSDKSetPlatform(int nClientSDKType) {
		platform = nClientSDKType;
	}

	@Implementation
	protected static void nativeMobClientSDKSetAuxiliaryParam(String strAuxiliaryParam) {
		auxiliaryParam = strAuxiliaryParam;
	}
}
