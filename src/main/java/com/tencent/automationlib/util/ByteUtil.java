/*
 * Byte packing helper; for example, 0x01020304 becomes {1, 2, 3, 4}.
 */
package com.tencent.automationlib.util;

public class ByteUtil {

    /**
     * int转为4字节，高位在前
     */
    public static byte[] intToBytes(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
