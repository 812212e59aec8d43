/*
 * Writes a constant-pool long entry: tag byte 5, then the eight-byte big-endian value; an
 * IOException is caught and ignored.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class LongEntry extends CpEntry
{
    private long value;
    
    LongEntry(long value)
    {
        this.value = value;
    }

    public final void write(DataOutputStream dostream)
    {
        try
        {
            dostream.write(5);
            dostream.writeLong(this.value);
        }
        catch(IOException ioe) { }
    }
}
