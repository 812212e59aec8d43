/*
 * Writes a constant-pool float entry: tag byte 4, then four value bytes, which the constructor
 * takes already as raw int bits.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class FloatEntry extends CpEntry
{
    private int value;
    
    FloatEntry(int value)
    {
        this.value = value;
    }

    public final void write(DataOutputStream dostream)
    {
        try
        {
            dostream.write(4);
            dostream.writeInt(this.value);
        }
        catch(IOException ioe) { }
    }
}
