package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class NameAndTypeEntry extends CpEntry
{
    /**
     * The descriptor slot is rewritten in place by moveTo, so this index never changes.
     */
    int nameIndex;
    int descriptorIndex;

    NameAndTypeEntry(int nameIndex, int descriptorIndex)
    {
        this.nameIndex          = nameIndex;
        this.descriptorIndex    = descriptorIndex;
    }

    public final void write(DataOutputStream dostream)
    {
        try
        {
            // Tag 12 is the NameAndType tag: the u2 index of a member name, then of its descriptor.
            dostream.write(12);
            dostream.writeShort(this.nameIndex);
            dostream.writeShort(this.descriptorIndex);
        }
        catch(IOException ioe) { }
    }
}
