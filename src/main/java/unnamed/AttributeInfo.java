/*
 * Holds one class-file attribute as a name index, a declared length and raw bytes, and writes them
 * to a stream in that order.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class AttributeInfo
{
    private int nameIndex;
    private int length;
    private byte[] info;
    
    AttributeInfo(int nameIndex, int length, byte[] info)
    {
        this.nameIndex  = nameIndex;
        this.length     = length;
        this.info       = info;
    }

    public final void write(DataOutputStream dostream) throws IOException
    {
        dostream.writeShort(this.nameIndex);
        // The length is written exactly as stored and is not checked against info.length, so
        // callers must keep the two equal.
        dostream.writeInt(this.length);
        dostream.write(this.info);
    }
}
