package com.gallador.rgb.Interface;

import com.gallador.rgb.view.Led_New;

/**
 * What a lamp page (Led_Fragment_1) asks of its host screen.
 */
public interface Fragment_listener {
	void setAlarm(int id, String address);

	void sendOnOffOneLight(int id, String mac);

	void sendOnOffAllLight(int id, String mac);

	void onLongClick(int ID, String address, String name, byte[] back);

	void txt_changeName(int id, String address, Led_New ln);

	void show_menu(int id, String address, Led_New ln);

	void sendPsw(String address, Led_New ln);
}
