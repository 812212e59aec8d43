package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class Utf8Entry extends CpEntry
{
    String value;

    Utf8Entry(String value)
    {
        this.value = value;
    }

    public final void write(DataOutputStream dostream)
    {
        // Any IOException is dropped here, including the one writeUTF raises for values longer
        // than 65535 encoded bytes.
        try
        {
            // Tag 1 is the Utf8 tag, followed by a u2 byte count and the modified UTF-8 bytes.
            dostream.write(1);
            dostream.writeUTF(this.value);
        }
        catch(IOException ioe) { }
    }
}
