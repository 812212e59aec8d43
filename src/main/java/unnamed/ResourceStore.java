/*
 * Keeps a static table of interface texts and encoded image data under short keys, filled once
 * when the class loads. getString returns the stored text directly for some single-letter keys and
 * base64-decodes the entry as UTF-8 for others. getImage base64-decodes an entry and builds an
 * Image from the bytes. The decoder looks up each character's 6-bit value in Midlet.base64Values.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import nhquyet.Midlet;

public final class ResourceStore {

    /**
     * Entries are reached one character at a time through getString and getImage, so only
     * single-letter keys can be fetched by them.
     */
    private static final Hashtable strings;
    private static ResourceStore instance;

    static {
        strings = new Hashtable();
        strings.put("a", "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAMAAAAoLQ9TAAAAaVBMVEX//////5zGmhj///+lcgz/64T/85yceRj/54T/43vw5Hn/14T/12v91W//x1riwU/av2vnvlLvukL//6W/mSjAlhj/+/f7+Zb/95TOoiHPoiXJoCD/84z38InOvFudehnXuD/is0LeskJgRnPAAAAAAXRSTlMAQObYZgAAAGVJREFUeF6NzMUSAjEURNEnybgrbv//kaRDhhRVLObs+i6a/jg6P1sdiVuUHRXPh+QCCnJHsK1ExoVSOtVFIVOEWq4cNCvC8zwegv6GcHqwDQaDUyk4D16fwNVmQqA5SslLv2iXNzT1Bkn/ZlYxAAAAAElFTkSuQmCC");
        strings.put("b", "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAABWElEQVR42qSSu0rEQBSG/4lB1rUwbzBYe2MLGx9ARRTFW2thJVjYWNoJFtr5AJY+g4KPICJrIQgS62V3c1lJshv3OMlkQ2Z3IqIHBs5k5vvPf06G2TfTKAka2jPdJbMMnlrYgFXbF2kE5+kW7vMD6USMsvLW/DLg24Bnw5pZKrumFSC+dwn0PoHQE8sFuj745qGurZIWWE9Ub6N+dZFu504OgAnjVw6I755LAQoLX0XOIvD1tREXpr56C+gHBQGR+0KkYvzogPjOmRDoSpgC1UE/TMX56qLiQpVMYK8h4ayFsXFTwhRJZ8aXimQPifj2qThM7DckPBAZwCTEIc4nK0Ac4+PuJeULM0gqNBW4fn0v/8JRTcIUA50OUK0qMyC+dZxOeaRyHhmcUwb4ymzqXDoI2lrbSuViJC6KQ3TeHst7HoazcOxW/g6Y+/5KYuEPwRgR4T/xLcAAcgGzK7lP0fEAAAAASUVORK5CYII=");
        strings.put("c", "Chọn tệp tin");
        strings.put("d", "Mở");
        strings.put("e", "Quay lại");
        strings.put("f", "Thoát");
        strings.put("h", "Ghép thành công! ");
        strings.put("i", "Có lỗi xảy ra! ");
        strings.put("j", " Tập tin ");
        strings.put("k", " Xử lý ");
        strings.put("n", "(DemoMaker)");
        strings.put("o", "Xem tiến trình");
        strings.put("add", "Thêm vào d.sách");
        strings.put("delete", "Xóa");
        strings.put("icon", "file:///c/icon.png");
        strings.put("savedir", "file:///c/MultiMidlet/DemoMaker.jar");
        strings.put("selectall", "Chọn tất cả");
        strings.put("set", "Cài đặt");
        strings.put("start", "Bắt đầu ghép");
        strings.put("view", "D.sách ứng dụng");
    }

    /**
     * Created lazily on first call; all data and methods are static, so the instance holds nothing
     * of its own.
     */
    public static ResourceStore getInstance() {
        if (instance == null) {
            instance = new ResourceStore();
        }
        return instance;
    }

    /**
     * Any failure, in decoding or in building the image, gives null.
     */
    public static Image getImage(char c) {
        try {
            String key = String.valueOf(c);
            byte[] bytes = decodeBase64(key);
            return Image.createImage(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getString(char c) {
        String key = String.valueOf(c);
        // Keys in this list hold plain text and are returned as stored; any other key is treated
        // as base64 and decoded.
        String[] normal = {"c", "d", "e", "f", "h", "i", "j", "k", "n", "o"};
        for (int i = 0; i < normal.length; i++) {
            if (key.equals(normal[i])) {
                return strings.get(key).toString();
            }
        }
        try {
            byte[] bytes = decodeBase64(key);
            return new String(bytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "a";
        }
    }

    private static byte[] decodeBase64(String key) {
        byte[] bytes = strings.get(key).toString().getBytes();
        // Fewer than four characters form no full group, so the raw bytes are returned unchanged.
        if (bytes.length / 4 * 3 == 0) {
            return bytes;
        }
        // Example: 8 characters ending in two pads give 6 minus 2, so 4 bytes: 3 from the first
        // group and 1 from the second.
        int length = bytes.length / 4 * 3;
        // Up to two trailing pads are counted off.
        if (bytes[bytes.length - 1] == '=') {
            length--;
            if (bytes[bytes.length - 2] == '=') {
                length--;
            }
        }
        byte[] out = new byte[length];
        int pos = 0;
        int outIdx = 0;
        for (int charsLeft = bytes.length; charsLeft > 0; charsLeft -= 4) {
            int chunkLen = 3;
            // The four 6-bit values of a group are packed into 24 bits. A pad at the third
            // character leaves pos in place, so the fourth check sees the same pad and the group
            // yields 1 byte.
            int v = (Midlet.base64Values[bytes[pos++] & 255] << 6 | Midlet.base64Values[bytes[pos++] & 255]) << 6;
            if (bytes[pos] != '=') {
                v |= Midlet.base64Values[bytes[pos++] & 255];
            } else {
                chunkLen--;
            }
            v <<= 6;
            if (bytes[pos] != '=') {
                v |= Midlet.base64Values[bytes[pos++] & 255];
            } else {
                chunkLen--;
            }
            // Bytes are taken from the low end of v upward, and chunkLen limits how many are
            // written.
            if (chunkLen > 2) {
                out[outIdx + 2] = (byte)v;
            }
            v >>= 8;
            if (chunkLen > 1) {
                out[outIdx + 1] = (byte)v;
            }
            v >>= 8;
            out[outIdx] = (byte)v;
            outIdx += chunkLen;
        }
        return out;
    }

}
