/*
 * Copies a suite's manifest, resources and classes into a new jar: the manifest is rewritten with
 * one MIDlet line per copy, resources are copied once, and each class is written once per copy
 * with its suite references moved. current and done are updated along the way for the progress
 * screen.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes a suite in which the MIDlet of the given suite stands midletNames[0] times, copy i with
 * its classes moved into package m<i>/. It needs no screen; MainCanvas paints current and done
 * while it works.
 */
public final class SuiteMerger {
    public MidletSuite suite;
    public String current = "";
    public int done;

    public final void merge(String jarName, byte[] jar, OutputStream target) throws IOException {
        ZipArchiveReader reader = new ZipArchiveReader(jar);
        Vector entries = reader.entries();
        MidletSuite suite = new MidletSuite(jarName, entries);
        suite.entryCount = entries.size();
        // The suite is published before anything can fail, so the progress screen can show the
        // entry count early.
        this.suite = suite;
        // The first entry is read as the manifest.
        if (!suite.loadManifest(reader.read((FileEntry)entries.elementAt(0)))) {
            throw new IOException("Bad manifest");
        }
        // midletNames[0] must parse as a decimal count; otherwise Integer.parseInt throws and the
        // merge ends.
        int copies = Integer.parseInt(suite.midletNames[0]);
        ZipArchiveWriter writer = new ZipArchiveWriter(new ZipOutputBuffer(target));
        current = "META-INF/MANIFEST.MF";
        writer.putNextEntry(current);
        writer.write(manifest(suite, copies));
        done = 1;
        Vector resources = suite.getResourceEntries();
        for (int i = 0; i < resources.size(); i++) {
            FileEntry entry = (FileEntry)resources.elementAt(i);
            current = entry.name;
            writer.putNextEntry(entry.name);
            writer.write(reader.read(entry));
            done++;
        }
        Vector classes = suite.getClassEntries();
        Hashtable names = new Hashtable();
        for (int i = 0; i < classes.size(); i++) {
            String name = classes.elementAt(i).toString();
            // Each key drops the last six characters, so an entry "com/x/B.class" is known as
            // "com/x/B", the form that ClassFile names use.
            names.put(name.substring(0, name.length() - 6), name);
        }
        for (int i = 0; i < classes.size(); i++) {
            FileEntry entry = (FileEntry)classes.elementAt(i);
            current = entry.name;
            byte[] bytes = reader.read(entry);
            for (int copy = 1; copy <= copies; copy++) {
                // Each copy parses the bytes again because moveTo changes the parsed class in
                // place.
                ClassFile classFile = new ClassFile(bytes);
                classFile.moveTo("m" + copy, names);
                writer.putNextEntry("m" + copy + "/" + entry.name);
                writer.write(classFile.toByteArray());
            }
            done++;
        }
        writer.finish();
    }

    // Every attribute but the MIDlet-<number> ones, then one MIDlet-<i> line per copy.
    private static byte[] manifest(MidletSuite suite, int copies) throws IOException {
        StringBuffer text = new StringBuffer();
        // Hashtable order is unspecified, so the attributes may come out in a different order from
        // the one they were read in.
        for (Enumeration keys = suite.attributes.keys(); keys.hasMoreElements();) {
            String key = (String)keys.nextElement();
            if (!isMidletNumber(key)) {
                text.append(key).append(": ").append(suite.attributes.get(key)).append("\r\n");
            }
        }
        String midlet1 = suite.midlet1Value;
        // The class is the text after the second comma, trimmed: "Game, /i.png, a.Main" gives
        // "a.Main", which is written as "m1.a.Main" for copy 1.
        String className = midlet1.substring(midlet1.indexOf(',', midlet1.indexOf(',') + 1) + 1).trim();
        for (int i = 1; i <= copies; i++) {
            text.append("MIDlet-").append(i).append(": ").append(suite.midletNames[i])
                    .append(suite.iconPath.length() > 0 ? ", /" : ", ").append(suite.iconPath)
                    .append(", m").append(i).append('.').append(className).append("\r\n");
        }
        return text.toString().getBytes("utf-8");
    }

    private static boolean isMidletNumber(String key) {
        try {
            // "MIDlet-2" matches, while "MIDlet-Name" fails to parse and "MIDlet--1" parses below
            // zero, so both of those are kept.
            return key.startsWith("MIDlet-") && Integer.parseInt(key.substring(7)) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
