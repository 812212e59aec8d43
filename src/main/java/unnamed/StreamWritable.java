package unnamed;

import java.io.DataOutputStream;

public abstract class StreamWritable {
    /**
     * This method declares no checked exception, so implementations must handle IOException
     * themselves.
     */
    public abstract void writeTo(DataOutputStream out);
}
