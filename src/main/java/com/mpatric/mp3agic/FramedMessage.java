package com.mpatric.mp3agic;

public class FramedMessage extends AbstractID3v2FrameData {
    protected EncodedText payload;

    public FramedMessage(boolean unsynchronisation, byte[] data) throws InvalidDataException {
        super(unsynchronisation);
        synchroniseAndUnpackFrameData(data);
    }

    public EncodedText getPayload() {
        return this.payload;
    }

    // First byte is the payload's text encoding, the rest is its content
    @Override
    protected void unpackFrameData(byte[] framedBytes) {
        // The frame must hold at least one byte, since index 0 is read as the encoding; a one-byte
        // frame gives a payload with empty content.
        this.payload = new EncodedText(framedBytes[0], BufferTools.copyBuffer(framedBytes, 1, framedBytes.length - 1));
    }

    // The encoding byte, then the content with its byte order mark and without a terminator
    @Override
    protected byte[] packFrameData() {
        byte[] bytes = new byte[getLength()];
        if (this.payload != null) {
            bytes[0] = this.payload.getTextEncoding();
            byte[] content = this.payload.toBytes(true, false);
            BufferTools.copyIntoByteBuffer(content, 0, content.length, bytes, 1);
        }
        return bytes;
    }

    @Override
    protected int getLength() {
        return this.payload == null ? 1 : 1 + this.payload.toBytes(true, false).length;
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
