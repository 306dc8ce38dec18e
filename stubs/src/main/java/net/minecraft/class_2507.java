// Stand-in for the host: NbtIo (gzip-compressed NBT files: an unnamed root compound)
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class class_2507 {
    private class_2507() {
    }

    /** readCompressed(path, tracker) */
    public static class_2487 method_30613(Path path, class_2505 tracker) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return readCompressed(in, tracker);
        }
    }

    public static class_2487 readCompressed(InputStream stream, class_2505 tracker) throws IOException {
        DataInputStream in = new DataInputStream(new Budget(new BufferedInputStream(new GZIPInputStream(stream)), tracker.maxBytes()));
        byte type = in.readByte();
        if (type != class_2520.COMPOUND) {
            throw new IOException("the file does not start with a compound");
        }
        in.readUTF();
        return (class_2487) class_2520.read(type, in, 0);
    }

    /** writeCompressed(nbt, path) */
    public static void method_30614(class_2487 nbt, Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) {
            writeCompressed(nbt, out);
        }
    }

    public static void writeCompressed(class_2487 nbt, OutputStream stream) throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)));
        out.writeByte(class_2520.COMPOUND);
        out.writeUTF("");
        nbt.write(out);
        out.close();
    }

    /** Fails once more bytes than the tracker allows have been read. */
    private static final class Budget extends FilterInputStream {
        /**
         * Counts decompressed bytes read and throws IOException; Minecraft's tracker instead adds
         * an estimate of memory per tag and throws an unchecked size validation exception.
         */
        private long left;

        Budget(InputStream in, long max) {
            super(in);
            this.left = max;
        }

        private void take(long n) throws IOException {
            left -= n;
            if (left < 0) {
                throw new IOException("NBT data over the size limit");
            }
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) {
                take(1);
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            if (n > 0) {
                take(n);
            }
            return n;
        }
    }
}
