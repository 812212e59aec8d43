/*
 * Base type for entries that serialize themselves to a DataOutputStream.
 */
package unnamed;

import java.io.DataOutputStream;

public abstract class CpEntry {
    public abstract void write(DataOutputStream out);
}
