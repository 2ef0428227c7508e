// Stand-in for libMobClientSDK's registration client (the native methods of IMobRegister), as a
// Robolectric shadow: it asks the Platform whether a phone has an account, "sends" the SMS code the
// app chose (kept by the Platform as the phone's last SMS) and creates an account or sets its new
// password. Answers come as the IMobRegister's On* callbacks on the library's thread.
package mobclientsdk;

import com.melsatra.MobileClientLib.IMobRegister;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(IMobRegister.class)
public class ShadowIMobRegister {

	/** QueryUser answers. */
	static final int NOT_REGISTERED = 0;
	static final int REGISTERED = 1;

	@RealObject
	private IMobRegister realRegister;

	@Implementation
	protected int nativeCreateRegister() {
		return Platform.newRegister(realRegister);
	}

	@Implementation
	protected int nativeDestroyRegister(int lHandle) {
		Platform.endRegister(lHandle);
		return 0;
	}

	@Implementation
	protected int nativeQueryUser(int lHandle, String strPhoneNO) {
		IMobRegister reg = Platform.register(lHandle);
		if (reg == null || !Platform.networkUp()) {
			return -1;
		}
		Platform.post(() -> reg.OnQueryUser(reg,
				Platform.account(strPhoneNO) == null ? NOT_REGISTERED : REGISTERED));
		return 0;
	}

	/** The code is made and checked by the app; the platform only sends it to the phone. */
	@Implementation
	protected int nativeSmsAuth(int lHandle, String strRandNO, String strPhoneNO) {
		IMobRegister reg = Platform.register(lHandle);
		if (reg == null || !Platform.networkUp()) {
			return -1;
		}
		boolean sendable = strPhoneNO != null && !strPhoneNO.isEmpty() && strRandNO != null && !strRandNO.isEmpty();
		if (sendable) {
			Platform.sendSms(strPhoneNO, strRandNO);
		}
		Platform.post(() -> reg.OnSmsAuth(reg, sendable ? 0 : 1));
		return 0;
	}

	@Implementation
	protected int nativeSetSecret(int lHandle, String strUser, String strPwd, String strPhoneNO) {
		IMobRegister reg = Platform.register(lHandle);
		if (reg == null || !Platform.networkUp()) {
			return -1;
		}
		boolean valid = strUser != null && !strUser.isEmpty() && strPwd != null && !strPwd.isEmpty();
		if (valid) {
			Platform.setSecret(strUser, strPwd);
		}
		Platform.post(() -> reg.OnSetSecret(reg, valid ? 0 : 1));
		return 0;
	}
}
