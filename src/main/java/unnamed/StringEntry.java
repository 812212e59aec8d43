package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class StringEntry extends CpEntry
{
    /**
     * Written as a u2, so only the low 16 bits of the index reach the output.
     */
    private int valueIndex;

    StringEntry(int valueIndex)
    {
        this.valueIndex = valueIndex;
    }

    public final void write(DataOutputStream dostream)
    {
        try
        {
            // Tag 8 is the String tag followed by the u2 index of its Utf8 text.
            dostream.write(8);
            dostream.writeShort(this.valueIndex);
        }
        catch(IOException ioe) { }
    }
}
