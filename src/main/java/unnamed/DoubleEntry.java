package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class DoubleEntry extends CpEntry
{
    /**
     * These are the raw bits as read, so every bit pattern is written back unchanged.
     */
    private long value;

    DoubleEntry(long value)
    {
        this.value = value;
    }

    public final void write(DataOutputStream dostream)
    {
        try
        {
            // Tag 6 is the Double tag; the value is written as its raw long bits and, like a Long,
            // takes two constant pool slots.
            dostream.write(6);
            dostream.writeLong(this.value);
        }
        catch(IOException ioe) { }
    }
}
