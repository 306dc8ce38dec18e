// Stand-in for the host: NbtElement (the tag ids and binary layout of the NBT format), with one class for the
// scalar, string and array tags
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public interface class_2520 {
    byte BYTE = 1, SHORT = 2, INT = 3, LONG = 4, FLOAT = 5, DOUBLE = 6, BYTE_ARRAY = 7,
            STRING = 8, LIST = 9, COMPOUND = 10, INT_ARRAY = 11, LONG_ARRAY = 12;

    byte method_10711();

    class_2520 method_10707();

    void write(DataOutput out) throws IOException;

    static class_2520 read(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) {
            throw new IOException("NBT tree too deep");
        }
        switch (type) {
            case COMPOUND:
                return class_2487.readPayload(in, depth);
            case LIST:
                return class_2499.readPayload(in, depth);
            case BYTE:
                return new Value(type, in.readByte());
            case SHORT:
                return new Value(type, in.readShort());
            case INT:
                return new Value(type, in.readInt());
            case LONG:
                return new Value(type, in.readLong());
            case FLOAT:
                return new Value(type, in.readFloat());
            case DOUBLE:
                return new Value(type, in.readDouble());
            case STRING:
                return new Value(type, in.readUTF());
            case BYTE_ARRAY: {
                byte[] a = new byte[in.readInt()];
                in.readFully(a);
                return new Value(type, a);
            }
            case INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = in.readInt();
                }
                return new Value(type, a);
            }
            case LONG_ARRAY: {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = in.readLong();
                }
                return new Value(type, a);
            }
            default:
                throw new IOException("Unknown NBT tag type " + type);
        }
    }

    /** A scalar, string or array tag. */
    final class Value implements class_2520 {
        final byte type;
        final Object value;

        Value(byte type, Object value) {
            this.type = type;
            this.value = value;
        }

        @Override
        public byte method_10711() {
            return type;
        }

        /**
         * Returns the same object, so array tags share their array with the copy; Minecraft's
         * array tags copy the array.
         */
        @Override
        public class_2520 method_10707() {
            return this;
        }

        @Override
        public void write(DataOutput out) throws IOException {
            switch (type) {
                case BYTE -> out.writeByte((Byte) value);
                case SHORT -> out.writeShort((Short) value);
                case INT -> out.writeInt((Integer) value);
                case LONG -> out.writeLong((Long) value);
                case FLOAT -> out.writeFloat((Float) value);
                case DOUBLE -> out.writeDouble((Double) value);
                case STRING -> out.writeUTF((String) value);
                case BYTE_ARRAY -> {
                    out.writeInt(((byte[]) value).length);
                    out.write((byte[]) value);
                }
                case INT_ARRAY -> {
                    out.writeInt(((int[]) value).length);
                    for (int v : (int[]) value) {
                        out.writeInt(v);
                    }
                }
                default -> {
                    out.writeInt(((long[]) value).length);
                    for (long v : (long[]) value) {
                        out.writeLong(v);
                    }
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Value v && v.type == type && Arrays.deepEquals(new Object[] {value}, new Object[] {v.value});
        }

        @Override
        public int hashCode() {
            return Arrays.deepHashCode(new Object[] {value}) + type;
        }

        @Override
        public String toString() {
            return switch (type) {
                case STRING -> "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
                case BYTE -> value + "b";
                case SHORT -> value + "s";
                case LONG -> value + "L";
                case FLOAT -> value + "f";
                case DOUBLE -> value + "d";
                // Arrays print as [1, 2] here; Minecraft's SNBT prints them with a type prefix and
                // element suffixes, as [B;1B,2B].
                case BYTE_ARRAY -> Arrays.toString((byte[]) value);
                case INT_ARRAY -> Arrays.toString((int[]) value);
                case LONG_ARRAY -> Arrays.toString((long[]) value);
                default -> String.valueOf(value);
            };
        }
    }
}
