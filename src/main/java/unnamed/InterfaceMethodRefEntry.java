/*
 * Holds a class index and a name-and-type index for a constant-pool entry, and writes them as tag
 * byte 11 followed by two big-endian shorts.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class InterfaceMethodRefEntry
  extends CpEntry
{
  private int classIndex;
  int nameAndTypeIndex;
  
  InterfaceMethodRefEntry(int classIndex, int nameAndTypeIndex)
  {
    this.classIndex = classIndex;
    this.nameAndTypeIndex = nameAndTypeIndex;
  }
  
  public final void write(DataOutputStream stream)
  {
    try
    {
      stream.write(11);
      stream.writeShort(this.classIndex);
      stream.writeShort(this.nameAndTypeIndex);
    }
    catch (IOException e) {}
  }
}
