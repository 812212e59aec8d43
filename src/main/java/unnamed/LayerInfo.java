package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class LayerInfo {

    private int left;
    private int top;
    private int extra;
    AttributeInfo[] children;

    LayerInfo(int left, int top, int extra) {
        this.left = left;
        this.top = top;
        this.extra = extra;
    }

    /**
     * Layout is left, top, extra, child count, then the children, each as a 16-bit value where
     * shown.
     */
    final void write(DataOutputStream out) throws IOException {
        out.writeShort(left);
        out.writeShort(top);
        out.writeShort(extra);

        if (children != null) {
            int count = children.length;
            out.writeShort(count);
            for (int i = 0; i < count; i++) {
                children[i].write(out);
            }
        } else {
            // Null children and an empty array both produce count 0.
            out.writeShort(0);
        }
    }

}
