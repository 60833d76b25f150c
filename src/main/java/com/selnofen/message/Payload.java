package com.selnofen.message;

import java.util.Arrays;

/**
 * A frame's content: its type byte and the bytes that follow it.
 */
public class Payload {
    private final byte type;
    private final byte[] content;

    public Payload(byte type, byte[] content) {
        this.type = type;
        this.content = content;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Payload other = (Payload) o;
        return type == other.type && Arrays.equals(content, other.content);
    }

    @Override
    public int hashCode() {
        return 31 * type + Arrays.hashCode(content);
    }
}
