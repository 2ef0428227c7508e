// Stand-in for libMobClientSDK's UI interface hook (LibUIInterface.nativeInitUIInterface), as a
// Robolectric shadow: like the native library it keeps a reference to the instance, whose javaUI*
// methods it may call later.
package mobclientsdk;

import com.melsatra.MobileClientLib.LibUIInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(LibUIInterface.class)
public class ShadowLibUIInterface {

	public static LibUIInterface ui;

	@RealObject
	private LibUIInterface realUi;

	@Implementation
	public void nativeInitUIInterface() {
		ui = realUi;
	}
}
