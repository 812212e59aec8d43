package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class LayerInfo {

    private int accessFlags;
    private int nameIndex;
    private int descriptorIndex;
    AttributeInfo[] attributes;

    LayerInfo(int accessFlags, int nameIndex, int descriptorIndex) {
        this.accessFlags = accessFlags;
        this.nameIndex = nameIndex;
        this.descriptorIndex = descriptorIndex;
    }

    /**
     * Layout is access flags, name index, descriptor index, attribute count, then the attributes,
     * each as a 16-bit value where shown.
     */
    final void write(DataOutputStream out) throws IOException {
        out.writeShort(accessFlags);
        out.writeShort(nameIndex);
        out.writeShort(descriptorIndex);

        if (attributes != null) {
            int count = attributes.length;
            out.writeShort(count);
            for (int i = 0; i < count; i++) {
                attributes[i].write(out);
            }
        } else {
            // Null attributes and an empty array both produce count 0.
            out.writeShort(0);
        }
    }

}
