package com.selnofen.message;

public class ByteUtils {

    /**
     * A copy of length bytes of src, starting at offset.
     */
    public static byte[] slice(byte[] src, int offset, int length) {
        byte[] out = new byte[length];
        System.arraycopy(src, offset, out, 0, length);
        return out;
    }
}
