package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Reads a ZIP archive held in memory: its central directory as FileEntry objects, and the bytes of
 * an entry, stored ones copied and deflated ones inflated through a DeflateDecoder.
 */
public final class ZipArchiveReader {
    private byte[] data;

    public ZipArchiveReader(byte[] data) {
        this.data = data;
    }

    /**
     * Lists the files of the central directory, directories left out. META-INF/MANIFEST.MF comes
     * first, because MidletSuite takes entry 0 as the manifest. Throws when no end record is found.
     */
    public final Vector entries() throws IOException {
        // The end record is 22 bytes long and may be followed by a comment.
        int end = data.length - 22;
        // Scans backwards, so an end record followed by a comment is still found. At most
        // data.length - 21 positions are tried.
        while (end >= 0 && readInt(end) != 0x06054b50) {
            end--;
        }
        if (end < 0) {
            throw new IOException("Not a ZIP file");
        }
        // Offset 10 of the end record holds the total entry count, and offset 16 the start of the
        // central directory.
        int count = readShort(end + 10);
        int pos = readInt(end + 16);
        Vector entries = new Vector(count);
        for (int i = 0; i < count; i++) {
            if (readInt(pos) != 0x02014b50) {
                throw new IOException("Bad central directory");
            }
            // Central header fields: method at 10, time 12, CRC 16, sizes 20 and 24, name length
            // 28, extra 30, comment 32, local header offset 42, name at 46.
            int nameLength = readShort(pos + 28);
            byte[] name = new byte[nameLength];
            System.arraycopy(data, pos + 46, name, 0, nameLength);
            FileEntry entry = new FileEntry(null);
            entry.setName(name);
            entry.method = (short)readShort(pos + 10);
            entry.dosTime = readInt(pos + 12);
            entry.crc = readInt(pos + 16);
            entry.compressedSize = readInt(pos + 20);
            entry.uncompressedSize = readInt(pos + 24);
            entry.headerOffset = readInt(pos + 42);
            if (entry.name.equals("META-INF/MANIFEST.MF")) {
                entries.insertElementAt(entry, 0);
            } else if (!entry.name.endsWith("/")) {
                entries.addElement(entry);
            }
            // Each central header is 46 fixed bytes plus its name, extra field and comment.
            pos += 46 + nameLength + readShort(pos + 30) + readShort(pos + 32);
        }
        return entries;
    }

    /**
     * Returns exactly uncompressedSize bytes. Throws for methods other than 0 (stored) and 8
     * (deflated), or when inflating stops early.
     */
    public final byte[] read(FileEntry entry) throws IOException {
        byte[] out = new byte[entry.uncompressedSize];
        // The local header has its own name and extra lengths before the data.
        int dataOffset = entry.headerOffset + 30 + readShort(entry.headerOffset + 26)
                + readShort(entry.headerOffset + 28);
        if (entry.method == 0) {
            System.arraycopy(data, dataOffset, out, 0, out.length);
            return out;
        }
        if (entry.method != 8) {
            throw new IOException("Unsupported method " + entry.method);
        }
        // DeflateDecoder reads two bytes at a time, so an odd span gets one padding byte.
        int size = entry.compressedSize;
        // Example: a size of 7 gives an 8-byte array whose last byte stays zero.
        byte[] input = new byte[size + (size & 1)];
        System.arraycopy(data, dataOffset, input, 0, size);
        DeflateDecoder decoder = new DeflateDecoder();
        decoder.input = input;
        decoder.inputEnd = input.length;
        int done = 0;
        // inflate may return fewer bytes than asked for, so it is called until out is full. A
        // count of zero or less means no progress.
        while (done < out.length) {
            int n = decoder.inflate(out, done, out.length - done);
            if (n <= 0) {
                throw new IOException("Truncated entry " + entry);
            }
            done += n;
        }
        return out;
    }

    /**
     * ZIP fields are little-endian: bytes 0x34 0x12 give 0x1234.
     */
    private int readShort(int pos) {
        return data[pos] & 255 | (data[pos + 1] & 255) << 8;
    }

    private int readInt(int pos) {
        // A high short of 0x8000 or more makes the result negative.
        return readShort(pos) | readShort(pos + 2) << 16;
    }
}
