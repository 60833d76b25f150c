package com.dalnovan.player.event;

/**
 * Each send method tags its payload with the Target meant to receive it.
 */
public interface SettingsListener {
	void sendEvent(Target e);
	void sendFloat(Target t, float levels);
    void sendString(Target t, String s);
	void sendBoolean(Target t, boolean b);
	void sendIntArray(Target t, int[] array);
	void onConnect();
	void onDisconnect();
}
