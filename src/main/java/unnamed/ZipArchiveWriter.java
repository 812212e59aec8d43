/*
 * Writes a ZIP archive through a ZipOutputBuffer. Each entry gets a local header and then its
 * data, deflated at level 9 by DeflateEngine unless the method is 0, while a running CRC-32 and a
 * byte count are kept. Call putNextEntry or startEntry, then write, then closeEntry or the next
 * startEntry, and finish last. closeEntry patches the buffered local header with the real CRC and
 * sizes, or appends a data descriptor if the header has already left the buffer. finish builds the
 * central directory from the remembered entries.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public final class ZipArchiveWriter extends OutputStream {
    /**
     * Every started entry, in order; finish walks this list for the central directory and then
     * sets it to null.
     */
    private Vector entries = new Vector();
    /**
     * Running CRC-32 of the current entry's uncompressed bytes, kept uninverted; startEntry resets
     * it to 0.
     */
    private int crc;
    public FileEntry currentEntry = null;
    private int method;
    /**
     * Uncompressed bytes written to the current entry; used as both sizes when storing.
     */
    private int entryBytes;
    private static int[] crcTable;
    private byte[] buffer;
    private int bufferSize;
    private DeflateEngine deflater;
    private ZipOutputBuffer out;
    
    //CRC-32 lookup table
    static {
        int[] t = new int[256];
        for(int n = 0 ; n < 256 ; n++) {
                int c = n;
                int k = 8;
                // Eight rounds, one per bit: shift right, and XOR with the polynomial when the bit
                // shifted out was 1.
                while (--k >= 0) {
                        if ((c & 1) != 0) {
                            c = 0xedb88320 ^ (c >>> 1);
                        } else {
                            c = c >>> 1;
                        }
                }
                t[n] = c;
        }
        crcTable = t;
    }

    
    public ZipArchiveWriter(ZipOutputBuffer out) {
        this.out = out;
        // Scratch array that receives each chunk of deflated output before it is passed to out.
        buffer = new byte[10240];
        bufferSize = 10240;
        deflater = new DeflateEngine();
        crc = 0;
        // Method 8 is deflate in the ZIP format; with 0, entries are stored and write bypasses the
        // deflater.
        method = 8;
        deflater.setLevel(9);
    }
    

    //Starts a new entry with the given name, stamped with the current time
    public final void putNextEntry(String name) throws IOException {
        FileEntry entry = new FileEntry(name);
        // Flag 8 says the CRC and sizes follow the data; closeEntry clears it when it can patch
        // the header instead.
        entry.flags = 8;
        entry.method = (short) method;
        long millis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        if (millis > 0L) calendar.setTime(new Date(millis)); 
        
        // DOS format packs years since 1980, month, day, hour, minute and halved seconds into one
        // int, so 37 seconds are stored as 18.
        entry.dosTime = (((calendar.get(Calendar.YEAR) - 1980) << 25) |
                ((calendar.get(Calendar.MONTH) + 1) << 21) | ((calendar.get(Calendar.DAY_OF_MONTH)) << 16) |
                ((calendar.get(Calendar.HOUR_OF_DAY)) << 11) | ((calendar.get(Calendar.MINUTE)) << 5) |
                ((calendar.get(Calendar.SECOND)) >> 1));
        startEntry(entry);
    }

        
    
    //Closes the previous entry and writes the local header of the new one
    public final void startEntry(FileEntry entry) throws IOException {
        if (currentEntry != null)
        closeEntry();
        currentEntry = entry;
        entries.addElement(entry);
        // Offset of this local header, needed by closeEntry and by the central directory.
        entry.headerOffset = out.written;
        out.writeInt(67324752);
        // Version needed is 10 for stored entries and 20 for deflated ones; the CRC and sizes
        // written here are still 0.
        out.writeShort(entry.method == 0 ? 10 : 20);
        writeEntryHeader(entry);
        out.write(currentEntry.nameBytes);
        crc = 0;
        deflater.reset();
        entryBytes = 0;
    }
    
    public final void write(byte[] buf) throws IOException {
        write(buf, 0, buf.length);
    }
    
    public final void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
    }
    
    //Flushes the deflater and records the entry's CRC and sizes
    public final void closeEntry() throws IOException {
        if(currentEntry == null) {
            return;
        } else {
            if(method == 8){
                deflater.finish();
                // Drain what the deflater still holds until it reports finished or yields nothing.
                while(!deflater.finished()){
                    int n = deflater.deflate(buffer, 0, bufferSize);
                    if(n <= 0) break;
                        out.write(buffer, 0, n);
                }
            }

            FileEntry entry = currentEntry;
            entry.uncompressedSize = entryBytes;
            entry.compressedSize = method == 8 ? deflater.totalOut : entryBytes;
            entry.crc = crc;
            int lastWrittenPos = out.written;
            // headerOffset + 6 skips the 4-byte signature and the 2-byte version to land on the
            // flags; truncateTo rewinds there only if those bytes are still buffered.
            if(!out.truncateTo(entry.headerOffset + 6)) {
                out.writeInt(134695760);
                out.writeInt(entry.crc);
                out.writeInt(entry.compressedSize);
                out.writeInt(entry.uncompressedSize);
            } else {
                //Local header is still buffered: rewrite it in place instead of a data descriptor
                entry.flags = 0;
                writeEntryHeader(entry);
                // Return to the end of the entry data so later output follows it.
                out.seekTo(lastWrittenPos);
            }
        out.flush();
        currentEntry = null;
        }
    }
    
    //Actually writes the entry
    public final void write(byte[] buf, int off, int len) throws IOException{
        if(method == 0) {
            out.write(buf, off, len);
        }
        else {
            deflater.input = buf;
            deflater.inputOffset = off;
            deflater.inputEnd = off + len;
            // Feed the deflater until all input is consumed, passing each output chunk straight to
            // out.
            while(deflater.inputEnd != deflater.inputOffset) {
                int n = deflater.deflate(buffer, 0, bufferSize);
                if(n <= 0) break;
                out.write(buffer, 0, n);
            }
        }
        
        int size = len;
        int i = off;
        // Table-driven CRC-32: invert, fold in each byte, then invert back, so several write calls
        // chain; len 0 leaves crc unchanged.
        int crc = ~this.crc;
        
        while(--size >= 0) crc = (crc >>> 8) ^ crcTable[(crc ^ buf[i++]) & 0xff];
        this.crc = ~crc;
        entryBytes += len;
    }
    
    private void writeEntryHeader(FileEntry entry) throws IOException {
        out.writeShort(entry.flags);
        out.writeShort(entry.method);
        out.writeInt(entry.dosTime);
        out.writeInt(entry.crc);
        out.writeInt(entry.compressedSize);
        out.writeInt(entry.uncompressedSize);
        out.writeShort(entry.nameLength);
        out.writeShort(0);
    }
    
    public final void finish() throws IOException {
        // entries is null after the first finish, so later calls do nothing.
        if(entries == null) {
            return;
        } else {
            if(currentEntry != null) closeEntry();
            int centralDirOffset = out.written, centralDirSize = 0, entryCount = 0;
            for(Enumeration entryList = entries.elements() ; entryList.hasMoreElements() ; ) {
                FileEntry entry = (FileEntry) entryList.nextElement();
                out.writeInt(33639248);
                out.writeShort(entry.method == 0 ? 10 : 20);
                out.writeShort(0);
                writeEntryHeader(entry);
                out.writeShort(0);
                out.writeInt(0);
                out.writeInt(0);
                out.writeInt(entry.headerOffset);
                out.write(entry.nameBytes);
                entryCount++;
                // 46 fixed bytes per record: signature, two shorts, the 24-byte shared header,
                // then 14 more bytes, plus the name.
                centralDirSize += 46 + entry.nameLength;
            }
            
            out.writeInt(101010256);
            out.writeInt(0);
            // The count is written twice, for this disk and in total, before the directory's size
            // and start offset.
            out.writeShort(entryCount);
            out.writeShort(entryCount);
            out.writeInt(centralDirSize);
            out.writeInt(centralDirOffset);
            out.writeShort(0);
            out.flush();
            entries = null;
        }
    }

}
