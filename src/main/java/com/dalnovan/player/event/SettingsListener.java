/*
 * Receives events aimed at a Target, with an optional float, string, boolean or int array, plus
 * connection notices.
 */
package com.dalnovan.player.event;

public interface SettingsListener {
	void sendEvent(Target target);
	void sendFloat(Target target, float value);
    void sendString(Target target, String value);
	void sendBoolean(Target target, boolean value);
	void sendIntArray(Target target, int[] value);
	void onConnect();
	void onDisconnect();
}
