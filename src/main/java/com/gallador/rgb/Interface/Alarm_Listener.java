package com.gallador.rgb.Interface;

/**
 * Receives the 9-byte timer that Alarm_Popup builds, for one lamp ("one") or all ("all").
 */
public interface Alarm_Listener {
	void setAlarm(int id, String address, String type, byte[] back);
}
