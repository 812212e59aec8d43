package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResourceStoreTest {

    @Test
    public void textsArePlainAndIconsDecodeThroughTheBase64Table() {
        // Keys 'd' and 'i' are plain texts. Index 0 is skipped because the PNG signature's first
        // byte is not ASCII.
        assertEquals("Mở", ResourceStore.getString('d'));
        assertEquals("Có lỗi xảy ra! ", ResourceStore.getString('i'));
        // Any other key is base64, decoded through Midlet.base64Values: entry b is a PNG.
        assertEquals("PNG\r\n", ResourceStore.getString('b').substring(1, 6));
    }
}
