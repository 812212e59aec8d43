/*
 * Tests DeflateDecoder against raw output of java.util.zip.Deflater, and ZipArchiveWriter against
 * ZipInputStream. text and random make data seeded by its size, so every run sees the same bytes.
 * readAll drains a stream. inflate drives the decoder the way ZipArchiveReader.read does: it pads
 * the input and loops until the wanted size is out.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

public class CodecTest {

    static byte[] text(int size) {
        // Seeding with size makes the output repeatable for each size; words mixed with numbers
        // under 1000 compress well but not trivially.
        Random random = new Random(size);
        String[] words = {"midlet ", "suite ", "class ", "jar ", "phone ", "copy\n", "name "};
        StringBuilder text = new StringBuilder();
        while (text.length() < size) {
            text.append(words[random.nextInt(words.length)]).append(random.nextInt(1000));
        }
        // The substring cuts the last appended word so the result is exactly size characters, and
        // all of them are ASCII, so each becomes one byte.
        return text.substring(0, size).getBytes();
    }

    static byte[] random(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] inflate(byte[] compressed, int size) {
        DeflateDecoder decoder = new DeflateDecoder();
        // Same padding as ZipArchiveReader.read: an odd length gets one zero byte appended by
        // copyOf.
        decoder.input = Arrays.copyOf(compressed, compressed.length + (compressed.length & 1));
        decoder.inputEnd = decoder.input.length;
        byte[] out = new byte[size];
        int done = 0;
        while (done < size) {
            int n = decoder.inflate(out, done, size - done);
            // A return of zero or less means no progress, which would otherwise loop forever.
            assertTrue("inflate stalled at " + done, n > 0);
            done += n;
        }
        return out;
    }

    @Test
    public void inflatesStoredFixedAndDynamicBlocks() {
        byte[][] inputs = {text(5000), "short fixed text".getBytes(), text(200000)};
        // Each level is chosen so that the index equals the DEFLATE block type: NO_COMPRESSION
        // gives a stored block (0), a short text at best compression gives fixed codes (1), and
        // 200000 bytes of text give dynamic codes (2).
        int[] levels = {Deflater.NO_COMPRESSION, Deflater.BEST_COMPRESSION, Deflater.BEST_COMPRESSION};
        for (int type = 0; type < 3; type++) {
            // nowrap true gives raw deflate with no zlib header, as in ZIP entries, so byte 0
            // holds the first block header.
            Deflater deflater = new Deflater(levels[type], true);
            deflater.setInput(inputs[type]);
            deflater.finish();
            // The extra 1024 bytes leave room for block headers when the data does not shrink, so
            // one deflate call after finish takes all of it.
            byte[] buffer = new byte[inputs[type].length + 1024];
            byte[] compressed = Arrays.copyOf(buffer, deflater.deflate(buffer));
            // In the first header the low bit is BFINAL and the next two bits are BTYPE, so
            // shifting right by one and masking with 3 reads the type.
            assertEquals("block type", type, compressed[0] >> 1 & 3);
            assertArrayEquals(inputs[type], inflate(compressed, inputs[type].length));
        }
    }

    @Test
    public void writtenZipReadsBackThroughJavaUtilZip() throws Exception {
        // The random entry outgrows ZipOutputBuffer, so its sizes go into a data descriptor.
        String[] names = {"small.txt", "big.bin", "res\\repeat.txt"};
        // "repeated phrase N" is 17 characters long, so i % 17 walks it and N = i / 1000 % 5
        // changes every 1000 bytes; for example, i = 0 gives 'r' and i = 16 gives '0'.
        byte[] repeated = new byte[300000];
        for (int i = 0; i < repeated.length; i++) {
            repeated[i] = (byte)("repeated phrase " + i / 1000 % 5).charAt(i % 17);
        }
        byte[][] contents = {"hello".getBytes(), random(100000), repeated};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipArchiveWriter writer = new ZipArchiveWriter(new ZipOutputBuffer(bytes));
        for (int i = 0; i < names.length; i++) {
            writer.putNextEntry(names[i]);
            writer.write(contents[i]);
        }
        writer.finish();

        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        ZipEntry entry = null;
        for (int i = 0; i < names.length; i++) {
            entry = in.getNextEntry();
            // The writer turns backslashes into slashes, so "res\repeat.txt" reads back as
            // "res/repeat.txt".
            assertEquals(names[i].replace('\\', '/'), entry.getName());
            assertArrayEquals(names[i], contents[i], readAll(in));
        }
        assertEquals(null, in.getNextEntry());
        // entry is the last one read, the repeated data; 300000 / 20 = 15000, so it must shrink
        // below 15000 bytes, which a stored entry could not.
        assertTrue(entry.getCompressedSize() + " bytes", entry.getCompressedSize() < repeated.length / 20);
    }
}
