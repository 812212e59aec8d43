/*
 * Builds a MIDlet suite jar with ZipOutputStream and checks each step of turning it into a
 * ten-copy jar. ZipArchiveReader lists and reads the entries, MidletSuite parses the manifest into
 * names, icon and a class/resource split, and SuiteMerger writes the merged jar. The merged
 * classes are loaded and run with ClassFileTest's helpers. MANIFEST declares two MIDlets, and the
 * second names a class the jar does not hold.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class SuiteTest {

    static final String MANIFEST = "Manifest-Version: 1.0\r\nMIDlet-Name: Sample\r\nMIDlet-Vendor: Tests\r\n"
            + "MIDlet-1: Sample, /icon.png, unnamed.SampleGame\r\nMIDlet-2: Other, /icon.png, unnamed.Other\r\n"
            + "MicroEdition-Profile: MIDP-2.0\r\n";
    /**
     * Random bytes seeded by 300, so they stay the same between runs and barely compress.
     */
    static final byte[] ICON = CodecTest.random(300);

    /**
     * A suite as the jar tool writes it: the directory META-INF/ first, then the manifest; the
     * icon is stored, the rest deflated.
     */
    static byte[] sampleJar(String manifest) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // A directory entry, which ZipArchiveReader.entries leaves out, as the first test checks.
        zip.putNextEntry(new ZipEntry("META-INF/"));
        zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
        zip.write(manifest.getBytes("UTF-8"));
        ZipEntry icon = new ZipEntry("icon.png");
        // A STORED entry needs its size and CRC set before putNextEntry, because ZipOutputStream
        // writes them into the local header.
        icon.setMethod(ZipEntry.STORED);
        icon.setSize(ICON.length);
        CRC32 crc = new CRC32();
        crc.update(ICON);
        icon.setCrc(crc.getValue());
        zip.putNextEntry(icon);
        zip.write(ICON);
        for (String name : new String[] {"unnamed/SampleGame", "unnamed/SampleHelper"}) {
            zip.putNextEntry(new ZipEntry(name + ".class"));
            zip.write(ClassFileTest.classBytes(name));
        }
        zip.close();
        return bytes.toByteArray();
    }

    @Test
    public void readerListsManifestFirstWithoutDirectories() throws Exception {
        ZipArchiveReader reader = new ZipArchiveReader(sampleJar(MANIFEST));
        Vector entries = reader.entries();
        // The order is the write order with "META-INF/" dropped and the manifest first;
        // Vector.toString prints each FileEntry, which shows its name here.
        assertEquals("[META-INF/MANIFEST.MF, icon.png, unnamed/SampleGame.class, unnamed/SampleHelper.class]",
                entries.toString());
        // The manifest was deflated by default, so this read goes through DeflateDecoder, while
        // the icon at index 1 takes the stored copy path.
        assertEquals(MANIFEST, new String(reader.read((FileEntry)entries.get(0)), "UTF-8"));
        assertArrayEquals(ICON, reader.read((FileEntry)entries.get(1)));
        assertArrayEquals(ClassFileTest.classBytes("unnamed/SampleHelper"), reader.read((FileEntry)entries.get(3)));
        try {
            // The text is exactly 22 bytes, so the backward search for the end record checks only
            // offset 0, finds no signature and throws.
            new ZipArchiveReader("no zip here, only text".getBytes()).entries();
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void manifestGivesNamesIconAndEntrySplit() throws Exception {
        ZipArchiveReader reader = new ZipArchiveReader(sampleJar(MANIFEST));
        MidletSuite suite = new MidletSuite("sample.jar", reader.entries());
        assertTrue(suite.loadManifest(MANIFEST.getBytes("UTF-8")));
        // Entry 0 holds "10", entries 1 to 25 number the first MIDlet's name, and the second
        // MIDlet's name follows unchanged at 26.
        assertEquals("10", suite.midletNames[0]);
        assertEquals("Sample 1", suite.midletNames[1]);
        assertEquals("Sample 25", suite.midletNames[25]);
        assertEquals("Other", suite.midletNames[26]);
        // The leading slash of "/icon.png" is dropped, so the path matches the zip entry name.
        assertEquals("icon.png", suite.iconPath);
        // Class files and other files are split apart, and the manifest is in neither list.
        assertEquals("[unnamed/SampleGame.class, unnamed/SampleHelper.class]", suite.getClassEntries().toString());
        assertEquals("[icon.png]", suite.getResourceEntries().toString());

        // With no MIDlet-1 line, or with a MIDlet-1 value of only two comma fields, loadManifest
        // returns false.
        assertFalse(suite.loadManifest("MIDlet-Name: Sample\r\n".getBytes()));
        assertFalse(suite.loadManifest("MIDlet-1: Sample, unnamed.SampleGame\r\n".getBytes()));
    }

    @Test
    public void mergeWritesTenCopies() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SuiteMerger merger = new SuiteMerger();
        merger.merge("sample.jar", sampleJar(MANIFEST), out);
        // Both counts come to the four listed entries: the manifest, the icon and two classes.
        assertEquals(4, merger.done);
        assertEquals(4, merger.suite.entryCount);

        JarInputStream jar = new JarInputStream(new ByteArrayInputStream(out.toByteArray()));
        Manifest manifest = jar.getManifest();
        assertEquals("Sample", manifest.getMainAttributes().getValue("MIDlet-Name"));
        for (int i = 1; i <= 10; i++) {
            // Copy i takes the name "Sample i" and the class moved under package "m" + i, and the
            // icon path keeps its slash.
            assertEquals("Sample " + i + ", /icon.png, m" + i + ".unnamed.SampleGame",
                    manifest.getMainAttributes().getValue("MIDlet-" + i));
        }
        // The ten copies fill MIDlet-1 to MIDlet-10 and nothing follows, so the input's second
        // MIDlet does not reappear.
        assertEquals(null, manifest.getMainAttributes().getValue("MIDlet-11"));
        Map<String, byte[]> entries = new HashMap<>();
        // JarInputStream reads the manifest itself, so this loop sees only the other entries.
        for (ZipEntry entry; (entry = jar.getNextEntry()) != null;) {
            entries.put(entry.getName(), CodecTest.readAll(jar));
        }
        // One shared icon plus two classes for each of the ten packages.
        assertEquals(1 + 10 * 2, entries.size());
        assertArrayEquals(ICON, entries.get("icon.png"));
        // The m10 copy loads from the merged entries alone and gives the same output as the m3
        // classes in ClassFileTest.
        assertEquals("1234567890123 2.5 0.5 123456789 1 2 unnamed/SampleHelper",
                ClassFileTest.play(ClassFileTest.load(entries, "m10.unnamed.SampleGame")));

        // A value wrapped onto a continuation line that holds a colon, and an empty icon field.
        out.reset();
        new SuiteMerger().merge("sample.jar", sampleJar("MIDlet-1: Sample, , unnamed.SampleGame\r\n"
                + "MIDlet-Info-URL: http://example.com/info?at=10\r\n :30\r\n"), out);
        manifest = new JarInputStream(new ByteArrayInputStream(out.toByteArray())).getManifest();
        // The empty icon field stays empty between its two commas.
        assertEquals("Sample 1, , m1.unnamed.SampleGame", manifest.getMainAttributes().getValue("MIDlet-1"));
        // The continuation line starts with a space and is joined without it, so ":30" is read as
        // part of the value and not as a new attribute.
        assertEquals("http://example.com/info?at=10:30", manifest.getMainAttributes().getValue("MIDlet-Info-URL"));

        try {
            // Plain text has no end record, so merge fails with an IOException.
            new SuiteMerger().merge("notes.txt", "plain text".getBytes(), new ByteArrayOutputStream());
            fail();
        } catch (IOException expected) {
        }
    }
}
