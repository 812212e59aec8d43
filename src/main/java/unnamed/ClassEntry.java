/*
 * Writes a constant-pool class entry: tag byte 7, then the two-byte index of its name entry.
 */
package unnamed;

import java.io.DataOutputStream;

public final class ClassEntry extends CpEntry
{

    int nameIndex;
    
    ClassEntry(int nameIndex) 
    {
        this.nameIndex = nameIndex;
    }
    
    public final void write(DataOutputStream dostream)
    {
        // Any Throwable raised while writing is caught and dropped, so write never throws.
        try
        {
            dostream.write(7);
            dostream.writeShort(this.nameIndex);
        }
        catch(Throwable e) { }
    }
}
