package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * written is the absolute output position, counting bytes passed straight through as well, while
 * count is the bytes still unflushed.
 */
public final class ZipOutputBuffer extends OutputStream {
    private OutputStream target;
    private byte[] buffer;
    private int count;
    int written;
    
    
    
    public ZipOutputBuffer(OutputStream target){
        this.target = target;
        buffer = new byte[40960];
        count = 0;
        written = 0;
    }
    
    //Moves back to an earlier position if it is still inside the buffer
    public final boolean truncateTo(int done) {
        int toDo;
        // A rewind works only if every byte after done is still buffered; with written 100 and
        // count 30, done may go down to 70.
        if((toDo = written - done) <= count) {
            count -= toDo;
            written = done;
            return true;
        } else {
            return false;
        }
    }
    /**
     * Moves forward after a truncateTo and assumes the bytes up to where are still in the buffer.
     */
    public final void seekTo(int where) {
        count += where - written;
        written = where;
    }
    
    public final void flush() throws IOException {
            if(count > 0){
                target.write(buffer, 0, count);
                count = 0;
            }
    }
    
    public final void close() throws IOException{
        try{
            flush();
        } finally {
            buffer = null;
            target.close();
        }
    }
    
    /**
     * The test is strict, so a block exactly filling the free space also bypasses the buffer and
     * can never be rewound.
     */
    public final void write(byte[] bytes, int n, int length) throws IOException {
        //Data that fits is added to the buffer
        //Otherwise the buffer is flushed and the data goes straight to the output stream
        if(length < buffer.length - count){
            System.arraycopy(bytes, n, buffer, count, length);
            count += length;
        } else {
            flush();
            target.write(bytes, n, length);
        }
        written += length;
    }

    
    public final void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }
    
    public final void writeShort(int value) throws IOException {
        //This just checks to ensure that putting 2 bytes in the buffer would not overfill it.
        //Then it places them little-endian into the buffer without writing
        if(buffer.length < count + 2){
            flush();
        }
        written += 2;
        buffer[count++] = (byte)value;
        buffer[count++] = (byte)(value >> 8);        
    }
    
    public final void writeInt(int value) throws IOException {
        // The same flush check as writeShort, for four bytes.
        if(buffer.length < count + 4){
            flush();
        }
        written += 4;
        buffer[count++] = (byte)value;
        buffer[count++] = (byte)(value >> 8);
        buffer[count++] = (byte)(value >> 16);
        buffer[count++] = (byte)(value >> 24);

    }
    
    public final void write(int b) throws IOException {
        if(buffer.length < count + 1){
            flush();
        }
        written += 1;
        buffer[count++] = (byte)b;
    }
}
