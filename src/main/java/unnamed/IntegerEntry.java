/*
 * Writes a constant-pool integer entry: tag byte 3, then the four-byte big-endian value; write
 * failures are caught and ignored.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class IntegerEntry extends CpEntry
{

    private int value;
    
    IntegerEntry(int value) 
    {
        this.value = value;
    }

    public final void write(DataOutputStream dostream)
    {
        try
        {
            dostream.write(3);
            dostream.writeInt(this.value);
        }
        catch(IOException ioe) { }
    }
}
