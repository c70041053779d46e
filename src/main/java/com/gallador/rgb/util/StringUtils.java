package com.gallador.rgb.util;

/**
 * Hex and binary text of bytes, as the lamp packets are logged and stored.
 */
public class StringUtils {

	/**
	 * Two upper-case hex digits and a space for each byte, e.g. {0x0A, (byte) 0xFF} gives "0A FF ".
	 * Readers strip the spaces before HexToByteArr.
	 */
	public static String ByteArrToHex(byte[] inBytArr) {
		StringBuilder strBuilder = new StringBuilder();
		for (byte b : inBytArr) {
			strBuilder.append(String.format("%02X ", b & 0xff));
		}
		return strBuilder.toString();
	}

	/**
	 * Two hex digits a byte, e.g. "0AFF" gives {0x0A, (byte) 0xFF}; an odd length counts a leading 0.
	 */
	public static byte[] HexToByteArr(String inHex) {
		if (inHex.length() % 2 == 1) {
			inHex = "0" + inHex;
		}
		byte[] result = new byte[inHex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(inHex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}

	/**
	 * The 8 bits of a byte, high bit first, e.g. 0x42 gives "01000010".
	 */
	public static String binary2(byte b) {
		String bits = Integer.toBinaryString((b & 0xff) | 0x100);
		return bits.substring(1);
	}
}
