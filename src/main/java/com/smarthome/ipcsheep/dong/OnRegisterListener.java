/*
 * Registration results from RegistApi; each Boolean is true when the SDK status was 0.
 */
package com.smarthome.ipcsheep.dong;

public interface OnRegisterListener
{
	void OnQueryUser(Boolean bQuery);
	void OnSmsAuth(Boolean bAuth);
	void OnSetSecret(Boolean bSet);
	void OnRegisterError(int errorCode);
}
