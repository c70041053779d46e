package com.gallador.rgb.util;

import java.util.Arrays;

/**
 * Reads the AD structures (length, type, data) of a raw BLE advertisement.
 */
public class ParseLeAdvData {

	/**
	 * The data of the first structure of the given AD type, e.g. 0x09 for the complete local
	 * name; an empty array when the advertisement has none.
	 */
	public static byte[] adv_report_parse(short adType, byte[] rawAdvert) {
		int i = 0;
		while (rawAdvert != null && i + 1 < rawAdvert.length) {
			int length = rawAdvert[i] & 0xff;
			if (length == 0) {
				break;
			}
			int end = Math.min(i + 1 + length, rawAdvert.length);
			if ((rawAdvert[i + 1] & 0xff) == adType) {
				return Arrays.copyOfRange(rawAdvert, i + 2, end);
			}
			i = end;
		}
		return new byte[0];
	}
}
