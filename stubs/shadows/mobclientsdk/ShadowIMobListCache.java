// Stand-in for libMobClientSDK's device-list cache (the native method of IMobListCache), as a
// Robolectric shadow: a cache handle belongs to one user session and shows its account's cameras,
// or the cameras its last LAN scan found.
package mobclientsdk;

import com.melsatra.MobileClientLib.IMobListCache;
import com.melsatra.MobileClientLib.InfoDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(IMobListCache.class)
public class ShadowIMobListCache {

	/** Every device in the cache; the library's filter arguments are not used by the app ((0, 0, false) = all). */
	@Implementation
	protected ArrayList<InfoDevice> nativeGetDeviceList(int lCacheHandle, int nParam1, int nParam2, boolean bParam3) {
		Platform.Session s = Platform.cacheOwner(lCacheHandle);
		return s == null ? null : ShadowIMobUser.list(s);
	}
}
