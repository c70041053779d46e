/*
 * Checks StringUtils' hex and binary text for bytes and ParseLeAdvData's lookup of advertising
 * structures by type, with plain JUnit and no Android runtime.
 */
package com.gallador.rgb.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The text forms of packets and the advert parsing that scanning and timers rest on. */
public class UtilTest {

    @Test
    public void hexTextRoundTripsAndBinaryTextIsHighBitFirst() {
        byte[] timer = {0x42, 0x01, 19, 30, 0, 0, 20, 0, (byte) 0xfa};
        // Two uppercase digits and a space per byte, trailing space included, so 19 reads 13 and
        // 0xfa reads FA; spaces are stripped before parsing back.
        String text = StringUtils.ByteArrToHex(timer);
        assertEquals("42 01 13 1E 00 00 14 00 FA ", text);
        assertArrayEquals(timer, StringUtils.HexToByteArr(text.replace(" ", "")));
        // Eight digits, high bit first, with leading zeros kept.
        assertEquals("11111010", StringUtils.binary2((byte) 0xfa));
        assertEquals("01000010", StringUtils.binary2((byte) 0x42));
    }

    @Test
    public void advertStructuresAreFoundByType() {
        // Structures of length, type, data: flags, an eight-byte name, maker data 11 31, then two
        // zero bytes; type 0x08 is absent and yields an empty array.
        byte[] advert = {0x02, 0x01, 0x06, 0x08, 0x09, 'S', 'K', 'L', 'i', 'g', 'h', 't', 0x03, (byte) 0xff, 0x11, 0x31, 0, 0};
        assertEquals("SKLight", new String(ParseLeAdvData.adv_report_parse((short) 0x09, advert)));
        assertArrayEquals(new byte[] {0x11, 0x31}, ParseLeAdvData.adv_report_parse((short) 0xff, advert));
        assertEquals("", new String(ParseLeAdvData.adv_report_parse((short) 0x08, advert)));
    }
}
