/*
 * Parses a class file's bytes into a constant pool of entry objects plus member and attribute
 * records, lets moveTo rename suite classes into a package, and serializes the result with
 * toByteArray. The constructor marks which Utf8 slots serve as descriptors, and moveTo relies on
 * that marking: it rewrites those entries in place and gives each renamed class entry a fresh Utf8
 * appended to the pool. Attribute bodies are kept as raw bytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A class file read into its constant-pool entries, fields (LayerData), methods (LayerInfo) and
 * attributes, written back in the same order.
 */
public final class ClassFile {
    private int minorVersion;
    private int majorVersion;
    /**
     * Slot 0, and the slot after each Long or Double, hold null.
     */
    private Vector pool;
    /**
     * Marks the Utf8 slots read as field, method or NameAndType descriptors.
     */
    private boolean[] descriptors;
    private int accessFlags;
    private int thisClass;
    private int superClass;
    private int[] interfaces;
    private LayerData[] fields;
    private LayerInfo[] methods;
    private AttributeInfo[] attributes;

    public ClassFile(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        // 0xCAFEBABE is the class-file signature; anything else is rejected before any other field
        // is read.
        if (in.readInt() != 0xCAFEBABE) {
            throw new IOException("Not a class file");
        }
        minorVersion = in.readUnsignedShort();
        majorVersion = in.readUnsignedShort();
        // count is the class file's constant_pool_count, which is one more than the highest slot
        // index.
        int count = in.readUnsignedShort();
        pool = new Vector(count);
        pool.addElement(null);
        // descriptors is sized by the original count, so entries that moveTo appends later are
        // never treated as descriptors.
        descriptors = new boolean[count];
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            CpEntry entry;
            switch (tag) {
                case 1: entry = new Utf8Entry(in.readUTF()); break;
                case 3: entry = new IntegerEntry(in.readInt()); break;
                case 4: entry = new FloatEntry(in.readInt()); break;
                case 5: entry = new LongEntry(in.readLong()); break;
                case 6: entry = new DoubleEntry(in.readLong()); break;
                case 7: entry = new ClassEntry(in.readUnsignedShort()); break;
                case 8: entry = new StringEntry(in.readUnsignedShort()); break;
                case 9: entry = new FieldRefEntry(in.readUnsignedShort(), in.readUnsignedShort()); break;
                case 10: entry = new MethodRefEntry(in.readUnsignedShort(), in.readUnsignedShort()); break;
                case 11: entry = new InterfaceMethodRefEntry(in.readUnsignedShort(), in.readUnsignedShort()); break;
                // The second index of a NameAndType is its descriptor, so it is marked for moveTo.
                case 12: entry = new NameAndTypeEntry(in.readUnsignedShort(), descriptor(in.readUnsignedShort())); break;
                default: throw new IOException("Unknown constant tag " + tag);
            }
            pool.addElement(entry);
            // A Long or Double takes two slots: a null fills the second and i skips it, so Vector
            // positions stay equal to pool indices.
            if (tag == 5 || tag == 6) {
                pool.addElement(null);
                i++;
            }
        }
        accessFlags = in.readUnsignedShort();
        thisClass = in.readUnsignedShort();
        superClass = in.readUnsignedShort();
        interfaces = new int[in.readUnsignedShort()];
        for (int i = 0; i < interfaces.length; i++) {
            interfaces[i] = in.readUnsignedShort();
        }
        fields = new LayerData[in.readUnsignedShort()];
        for (int i = 0; i < fields.length; i++) {
            // Fields and methods read the access flags, the name index and the descriptor index in
            // that order, and the descriptor is marked.
            fields[i] = new LayerData(in.readUnsignedShort(), in.readUnsignedShort(), descriptor(in.readUnsignedShort()));
            fields[i].attributes = readAttributes(in);
        }
        methods = new LayerInfo[in.readUnsignedShort()];
        for (int i = 0; i < methods.length; i++) {
            methods[i] = new LayerInfo(in.readUnsignedShort(), in.readUnsignedShort(), descriptor(in.readUnsignedShort()));
            methods[i].attributes = readAttributes(in);
        }
        attributes = readAttributes(in);
    }

    private int descriptor(int index) {
        descriptors[index] = true;
        return index;
    }

    /**
     * Each attribute is kept as its name index, its length and its raw bytes, without parsing the
     * body.
     */
    private static AttributeInfo[] readAttributes(DataInputStream in) throws IOException {
        AttributeInfo[] result = new AttributeInfo[in.readUnsignedShort()];
        for (int i = 0; i < result.length; i++) {
            int nameIndex = in.readUnsignedShort();
            int length = in.readInt();
            byte[] info = new byte[length];
            in.readFully(info);
            result[i] = new AttributeInfo(nameIndex, length, info);
        }
        return result;
    }

    public final byte[] toByteArray() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0xCAFEBABE);
        out.writeShort(minorVersion);
        out.writeShort(majorVersion);
        // pool.size() counts slot 0, the null halves and any Utf8 entries that moveTo appended,
        // which is the count the format expects.
        out.writeShort(pool.size());
        for (int i = 1; i < pool.size(); i++) {
            CpEntry entry = (CpEntry)pool.elementAt(i);
            // A null slot writes nothing, because the entry before it already occupies both
            // indices.
            if (entry != null) {
                entry.write(out);
            }
        }
        out.writeShort(accessFlags);
        out.writeShort(thisClass);
        out.writeShort(superClass);
        out.writeShort(interfaces.length);
        for (int i = 0; i < interfaces.length; i++) {
            out.writeShort(interfaces[i]);
        }
        out.writeShort(fields.length);
        for (int i = 0; i < fields.length; i++) {
            fields[i].write(out);
        }
        out.writeShort(methods.length);
        for (int i = 0; i < methods.length; i++) {
            methods[i].write(out);
        }
        out.writeShort(attributes.length);
        for (int i = 0; i < attributes.length; i++) {
            attributes[i].write(out);
        }
        return bytes.toByteArray();
    }

    /**
     * Moves this class, and every class it names that is a key of suiteClasses (internal names
     * such as "a" or "com/x/B"), into package pkg. A ClassEntry gets a new Utf8 entry, since its
     * old one may also be a member name; descriptors are rewritten in place.
     */
    public final void moveTo(String pkg, Hashtable suiteClasses) {
        // Only the slots present when the class was read are scanned; the Utf8 entries appended
        // below are not revisited.
        int count = descriptors.length;
        for (int i = 1; i < count; i++) {
            Object entry = pool.elementAt(i);
            if (entry instanceof ClassEntry) {
                ClassEntry classEntry = (ClassEntry)entry;
                String name = ((Utf8Entry)pool.elementAt(classEntry.nameIndex)).value;
                // For example, with pkg "m1" and suite class "a", "a" becomes "m1/a", "[La;"
                // becomes "[Lm1/a;", and "java/lang/String" stays as it is.
                String moved = name.startsWith("[") ? moveDescriptor(name, pkg, suiteClasses)
                        : suiteClasses.containsKey(name) ? pkg + "/" + name : name;
                if (!moved.equals(name)) {
                    // The new Utf8 goes at the current end of the pool and the class entry is
                    // pointed at it; the old slot stays for whatever else uses it.
                    classEntry.nameIndex = pool.size();
                    pool.addElement(new Utf8Entry(moved));
                }
            }
        }
        // A second pass, so an array class name shared with a descriptor is read before it moves.
        for (int i = 1; i < count; i++) {
            // Each marked slot is rewritten in place, so "(La;I)V" becomes "(Lm1/a;I)V" for every
            // NameAndType, field and method that shares it.
            if (descriptors[i]) {
                Utf8Entry utf8 = (Utf8Entry)pool.elementAt(i);
                utf8.value = moveDescriptor(utf8.value, pkg, suiteClasses);
            }
        }
    }

    // Rewrites each L<name>; whose name is a suite class.
    private static String moveDescriptor(String descriptor, String pkg, Hashtable suiteClasses) {
        StringBuffer result = new StringBuffer();
        int start = 0;
        int l;
        // Each search starts at a type boundary, and no primitive code is 'L', so every 'L' found
        // opens a class name; an 'L' inside that name is passed over by jumping past its ';'.
        while ((l = descriptor.indexOf('L', start)) >= 0) {
            int end = descriptor.indexOf(';', l);
            String name = descriptor.substring(l + 1, end);
            // Everything from start through the 'L', such as "([" before an array element type, is
            // copied unchanged.
            result.append(descriptor.substring(start, l + 1));
            if (suiteClasses.containsKey(name)) {
                result.append(pkg).append('/');
            }
            result.append(name).append(';');
            start = end + 1;
        }
        // The tail after the last ';', such as "I)V", is appended as it is.
        return result.append(descriptor.substring(start)).toString();
    }
}
