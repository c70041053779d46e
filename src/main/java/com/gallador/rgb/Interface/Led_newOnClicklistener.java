package com.gallador.rgb.Interface;

/**
 * Taps on the parts of one lamp row (Led_New), with the row's lamp id and address.
 */
public interface Led_newOnClicklistener {
	void LockonClick(int ledId, String address);

	void AlarmonClick(int ledId, String address);

	void logoonClick(int ledId, String address);

	void logoonLongClick(int ledId, String address, String name, byte[] rgb);

	void txt_onClick(int ledId, String address);
}
