/*
 * Writes a constant-pool field reference: tag byte 9, the two-byte class index, then the two-byte
 * name-and-type index.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class FieldRefEntry extends CpEntry
{
    int nameAndTypeIndex;
    int classIndex;
    
    /**
     * The constructor takes the class index first, the same order write emits.
     */
    FieldRefEntry(int classIndex, int nameAndTypeIndex)
    {
        this.nameAndTypeIndex   = nameAndTypeIndex;
        this.classIndex         = classIndex;
    }

    public final void write(DataOutputStream dostream)
    {
        // An IOException from the stream is caught and dropped.
        try
        {
            dostream.write(9);
            dostream.writeShort(this.classIndex);
            dostream.writeShort(this.nameAndTypeIndex);
        }
        catch(IOException ioe) { }
    }
}
