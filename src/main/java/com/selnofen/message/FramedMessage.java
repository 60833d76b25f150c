package com.selnofen.message;

public class FramedMessage extends FramedBase {
    protected Payload payload;

    public FramedMessage(boolean dataMode, byte[] data) {
        super(dataMode);
        load(data);
    }

    public Payload getPayload() {
        return this.payload;
    }

    // First byte is the payload type, the rest is its content
    @Override
    protected void parse(byte[] framedBytes) {
        // The frame must hold at least one byte, since index 0 is read as the type; a one-byte
        // frame gives a payload with empty content.
        this.payload = new Payload(framedBytes[0], ByteUtils.slice(framedBytes, 1, framedBytes.length - 1));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!super.equals(o)) {
            return false;
        }
        // Exact class match, so a subclass instance never equals a plain FramedMessage.
        if (getClass() != o.getClass()) {
            return false;
        }
        FramedMessage other = (FramedMessage) o;
        if (this.payload == null) {
            if (other.payload != null) {
                return false;
            }
            return true;
        } else if (this.payload.equals(other.payload)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result;
        // Base hash times 31 plus the payload hash; a null payload adds 0, matching equals, where
        // two null payloads are equal.
        int hashCode = super.hashCode() * 31;
        if (this.payload == null) {
            result = 0;
        } else {
            result = this.payload.hashCode();
        }
        return hashCode + result;
    }
}
