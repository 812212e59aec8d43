/*
 * Wraps a JAR's FileEntry list and its manifest. loadManifest parses the manifest bytes through
 * parseAttributes and readLine, then derives an icon path, time-stamped .png and .ini names and a
 * 27-slot midletNames array from MIDlet-1 and MIDlet-2. getClassEntries and getResourceEntries
 * split the entries after index 0 into .class members and copies of the rest. readLine fills one
 * static 4096-byte buffer, so manifests must not be parsed on two threads at once.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class MidletSuite {

	public Vector entries;
	public String jarName;
	
	public MidletSuite(String jarName, Vector vec) {
		this.entries = vec;
		this.jarName = jarName;
	}

	/**
	 * Returns false if any step throws, for example when MIDlet-1 is missing or has fewer than two
	 * commas; fields set before the failure keep their values.
	 */
	public final boolean loadManifest(byte[] manifestData) {
		try {
			attributes = parseAttributes(manifestData);
			// Slot 0 holds "10", slots 1 to 25 hold the MIDlet-1 name plus a space and the index,
			// and slot 26 is replaced by the MIDlet-2 name when that attribute exists.
			midletNames = new String[27];
			midletNames[0] = "10";
			String midlet1 = (String)attributes.get("MIDlet-1");
			midlet1Value = midlet1;
			// Takes the text between the first and second commas of MIDlet-1, trimmed, without its
			// leading '/'. The icon field may be empty.
			String iconPathStart = midlet1.substring(
					1 + midlet1.indexOf(','),
					midlet1.indexOf(',', 1 + midlet1.indexOf(','))
			);
			// For "Game, /icon.png, Main" this yields "icon.png", and midletNames[3] becomes "Game
			// 3".
			this.iconPath = iconPathStart.trim();
			if (iconPath.startsWith("/"))
				iconPath = iconPath.substring(1);
			long timeNow = System.currentTimeMillis();
			// Both names share one millisecond timestamp, so they differ only in extension.
			this.pngName = timeNow + ".png";
			this.iniName = timeNow + ".ini";
			String midlet1Base = midlet1
			.substring(0, midlet1.indexOf(',')).trim();
			for (int i = 1; i < midletNames.length; i++) {
				midletNames[i] = midlet1Base + " " + i;
			}
			String midlet2 = (String)attributes.get("MIDlet-2");
			midlet2Value = midlet2;

			if (midlet2 != null) {
				String midlet2Base = midlet2.substring(0, midlet2.indexOf(',')).trim();
				midletNames[26] = midlet2Base;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	// Parses "Key: value" lines; lines that begin with a space or hold no colon continue the
	// previous value
	private static Hashtable parseAttributes(byte[] attrs) {
		Hashtable myAttributes = new Hashtable();
		ByteArrayInputStream bais = new ByteArrayInputStream(attrs);
		String previous = "";
		try {
			String line;
			while ((line = readLine(bais)) != null) {
				int colonIndex;
				// colonIndex must be above 0, so a line starting with ':' counts as a
				// continuation.
				if (!line.startsWith(" ") && (colonIndex = line.indexOf(':')) > 0) {
					previous = line.substring(0, colonIndex);
					String value = line.substring(colonIndex + 1).trim();
					myAttributes.put(previous, value);
					continue;
				}
				String continuation = line.trim();
				if (continuation.length() > 0) {
					String value = (String)myAttributes.get(previous);
					// Both parts are trimmed before joining, so no space is kept between them.
					myAttributes.put(previous, value + continuation);
				}
			}
			bais.close();
		} catch (IOException e) {
		}
		return myAttributes;
	}
	
	// Reads one line, ended by '\n', '\r' or "\r\n"
	private static String readLine(InputStream is) throws IOException {
		int offset;
		int readByte;
		for (offset = 0; (readByte = is.read()) != -1
				&& readByte != '\n'; lineBuffer[offset++] = (byte)readByte) {
			if (readByte != '\r') {
				continue;
			}
			// After '\r' one byte is peeked with mark and reset, so "\r\n" is consumed as a single
			// break.
			is.mark(1);
			if (is.read() != '\n')
				is.reset();
			break;
		}
		// null means end of stream with nothing read; a blank line returns an empty string.
		if (readByte == -1 && offset == 0)
			return null;
		return new String(lineBuffer, 0, offset, "utf-8");
	}

    public final Vector getClassEntries()
    {
        // An empty entries vector makes this capacity -1, and the Vector constructor then throws.
        Vector vecNew = new Vector(entries.size() - 1);
        FileEntry fileEnt;

        // Index 0 is skipped, so the first entry is never returned.
        for(int i = 1; i < entries.size(); i++)
        {
            fileEnt = (FileEntry)entries.elementAt(i);

            if(fileEnt.toString().endsWith(".class"))
            {
                vecNew.addElement(fileEnt);
            }
        }

        return vecNew;
    }

    public final Vector getResourceEntries()
    {
        Vector vecNew = new Vector(entries.size() - 1);
        FileEntry fileEnt;
        FileEntry fileNew;

        for(int i = 1; i < entries.size(); i++)
        {
            fileEnt = (FileEntry)entries.elementAt(i);
            
            if(!fileEnt.toString().endsWith(".class"))
            {
                // The copy is built from the name, so its name bytes are re-derived, and the
                // header values are then copied across.
                fileNew = new FileEntry(fileEnt.toString());

                fileNew.method          = fileEnt.method;
                fileNew.flags           = fileEnt.flags;
                fileNew.compressedSize  = fileEnt.compressedSize;
                fileNew.uncompressedSize= fileEnt.uncompressedSize;
                fileNew.crc             = fileEnt.crc;
                fileNew.dosTime         = fileEnt.dosTime;
                fileNew.headerOffset    = fileEnt.headerOffset;

                vecNew.addElement(fileNew);
            }
        }

        return vecNew;
    }

	public Hashtable attributes;
	public String[] midletNames;
	public String iconPath;
	public String pngName;
	public String iniName;
	public String midlet1Value;
	public String midlet2Value;
	public int entryCount;
	
    private static final byte[] lineBuffer  = new byte[4096];
}
