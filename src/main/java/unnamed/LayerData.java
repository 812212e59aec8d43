package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class LayerData {

    int left;
    int top;
    private int extra;
    AttributeInfo[] children;

    LayerData(int left, int top, int extra) {
        this.left = left;
        this.top = top;
        this.extra = extra;
    }

    /**
     * Writes left, top and extra as 16-bit values, then a child count, then each child in order.
     */
    final void write(DataOutputStream out) throws IOException {
        out.writeShort(this.left);
        out.writeShort(this.top);
        out.writeShort(this.extra);

        if (this.children != null) {
            int count = this.children.length;
            out.writeShort(count);
            for (int i = 0; i < count; i++) {
                this.children[i].write(out);
            }
        } else {
            // A null children array writes count 0, giving the same bytes as an empty array.
            out.writeShort(0);
        }
    }

}
