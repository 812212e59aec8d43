/*
 * Holds a Methodref constant as its class and NameAndType pool indices and writes it back in
 * class-file form.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class MethodRefEntry extends CpEntry
{
    int nameAndTypeIndex;
    int classIndex;

    /**
     * The arguments come in the order ClassFile reads them, with the class index first.
     */
    MethodRefEntry(int classIndex, int nameAndTypeIndex)
    {
        this.nameAndTypeIndex   = nameAndTypeIndex;
        this.classIndex         = classIndex;
    }

    public final void write(DataOutputStream dostream)
    {
        try
        {
            // Tag 10 is the Methodref tag, followed by two u2 indices.
            dostream.write(10);
            dostream.writeShort(this.classIndex);
            dostream.writeShort(this.nameAndTypeIndex);
        }
        catch(IOException ioe) { }
    }
}
