package com.selnofen.message;

/**
 * Base of a frame whose bytes may be unsynchronised: a 0x00 written after each 0xFF byte. load
 * removes those bytes before handing the frame to parse.
 */
public abstract class FramedBase {
    protected boolean unsynchronised;

    public FramedBase(boolean unsynchronised) {
        this.unsynchronised = unsynchronised;
    }

    protected final void load(byte[] bytes) {
        parse(unsynchronised ? resynchronise(bytes) : bytes);
    }

    protected abstract void parse(byte[] bytes);

    private static byte[] resynchronise(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        int n = 0;
        for (int i = 0; i < bytes.length; i++) {
            out[n++] = bytes[i];
            if (bytes[i] == (byte) 0xFF && i + 1 < bytes.length && bytes[i + 1] == 0) {
                i++;
            }
        }
        return ByteUtils.slice(out, 0, n);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return unsynchronised == ((FramedBase) o).unsynchronised;
    }

    @Override
    public int hashCode() {
        return unsynchronised ? 1231 : 1237;
    }
}
