// Stand-in for the host: net.minecraft.class_2540 (PacketByteBuf)
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/** A growable big-endian byte buffer with a read and a write position, and the packet field codings. */
public class class_2540 {
    private static final int MAX_STRING_CHARS = 32767;

    private byte[] bytes = new byte[64];
    private int readerIndex;
    private int writerIndex;

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    private void put(int b) {
        if (writerIndex == bytes.length) {
            bytes = Arrays.copyOf(bytes, bytes.length * 2);
        }
        bytes[writerIndex++] = (byte) b;
    }

    private int take() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("read past the end of the buffer (" + writerIndex + " bytes)");
        }
        return bytes[readerIndex++] & 0xFF;
    }

    // writeVarInt: 7 bits a byte, low bits first, high bit set while more follow.
    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            put(value & 0x7F | 0x80);
            value >>>= 7;
        }
        put(value);
        return this;
    }

    // readVarInt
    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("varint longer than 5 bytes");
            }
            int b = take();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    // writeInt
    public class_2540 method_53002(int value) {
        put(value >>> 24);
        put(value >>> 16);
        put(value >>> 8);
        put(value);
        return this;
    }

    public int readInt() {
        return take() << 24 | take() << 16 | take() << 8 | take();
    }

    private long readLong() {
        return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL;
    }

    // writeFloat
    public class_2540 method_52941(float value) {
        return method_53002(Float.floatToIntBits(value));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    // writeBoolean
    public class_2540 method_52964(boolean value) {
        put(value ? 1 : 0);
        return this;
    }

    public boolean readBoolean() {
        return take() != 0;
    }

    // writeUuid: most then least significant bits.
    public class_2540 method_10797(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        method_53002((int) (most >>> 32)).method_53002((int) most);
        method_53002((int) (least >>> 32)).method_53002((int) least);
        return this;
    }

    // readUuid
    public UUID method_10790() {
        return new UUID(readLong(), readLong());
    }

    // writeByteArray: varint length, then the bytes.
    public class_2540 method_10813(byte[] array) {
        method_10804(array.length);
        for (byte b : array) {
            put(b);
        }
        return this;
    }

    // readByteArray
    public byte[] method_10795() {
        int length = method_10816();
        if (length < 0 || length > readableBytes()) {
            throw new IllegalStateException("byte array of " + length + " bytes, only " + readableBytes() + " left");
        }
        byte[] out = Arrays.copyOfRange(bytes, readerIndex, readerIndex + length);
        readerIndex += length;
        return out;
    }

    // writeString
    public class_2540 method_10814(String string) {
        return method_10788(string, MAX_STRING_CHARS);
    }

    // writeString with a maximum length in characters: varint byte length, then UTF-8.
    public class_2540 method_10788(String string, int maxLength) {
        // Throws IllegalStateException here, where Minecraft's buffer throws Netty's
        // EncoderException for an over-long string.
        if (string.length() > maxLength) {
            throw new IllegalStateException("string of " + string.length() + " chars over the limit " + maxLength);
        }
        byte[] utf8 = string.getBytes(StandardCharsets.UTF_8);
        if (utf8.length > maxLength * 3) {
            throw new IllegalStateException("string of " + utf8.length + " UTF-8 bytes over the limit " + maxLength * 3);
        }
        return method_10813(utf8);
    }

    // readString
    public String method_19772() {
        return method_10800(MAX_STRING_CHARS);
    }

    // readString with a maximum length in characters
    public String method_10800(int maxLength) {
        int length = method_10816();
        // These checks throw IllegalStateException, where Minecraft's buffer throws Netty's
        // DecoderException, so code that catches only that type misses them here.
        if (length > maxLength * 3) {
            throw new IllegalStateException("incoming string of " + length + " bytes over the limit " + maxLength * 3);
        }
        if (length < 0 || length > readableBytes()) {
            throw new IllegalStateException("incoming string length " + length + " does not fit the buffer");
        }
        String string = new String(bytes, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        if (string.length() > maxLength) {
            throw new IllegalStateException("incoming string of " + string.length() + " chars over the limit " + maxLength);
        }
        return string;
    }
}
