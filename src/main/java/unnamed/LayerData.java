package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class LayerData {

    int accessFlags;
    int nameIndex;
    private int descriptorIndex;
    AttributeInfo[] attributes;

    LayerData(int accessFlags, int nameIndex, int descriptorIndex) {
        this.accessFlags = accessFlags;
        this.nameIndex = nameIndex;
        this.descriptorIndex = descriptorIndex;
    }

    /**
     * Writes the access flags, name index and descriptor index as 16-bit values, then an attribute
     * count, then each attribute in order.
     */
    final void write(DataOutputStream out) throws IOException {
        out.writeShort(this.accessFlags);
        out.writeShort(this.nameIndex);
        out.writeShort(this.descriptorIndex);

        if (this.attributes != null) {
            int count = this.attributes.length;
            out.writeShort(count);
            for (int i = 0; i < count; i++) {
                this.attributes[i].write(out);
            }
        } else {
            // A null attributes array writes count 0, giving the same bytes as an empty array.
            out.writeShort(0);
        }
    }

}
