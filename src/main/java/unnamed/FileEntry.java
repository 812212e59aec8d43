/*
 * Carries one archive member's name and header values (sizes, CRC, DOS time, method, flags, header
 * offset), keeping the name both as a String and as bytes with backslashes turned into forward
 * slashes.
 */
package unnamed;

public final class FileEntry
{
    byte[] nameBytes            = null;
    public int nameLength;
    public int headerOffset;
    public int uncompressedSize;
    public int compressedSize;
    public int crc;
    public int dosTime;
    public short method;
    public String name;
    public int flags;

    public FileEntry(String fileName)
    {
    	// A null name leaves name and nameBytes null and nameLength 0.
    	if (fileName != null) {
	        this.name = fileName.replace('\\', '/');
	        // getBytes uses the platform default charset, so nameLength counts bytes, not
	        // characters.
	        this.nameBytes = name.getBytes();
	        this.nameLength = nameBytes.length;
    	}
    }

    /**
     * Backslashes are rewritten in the caller's own array, and that same array is kept as
     * nameBytes.
     */
    public final void setName(byte[] bytes)
    {
        for(int i = 0; i < bytes.length; i++)
        {
            if(bytes[i] == '\\')
            {
                bytes[i] = '/';
            }
        }

        this.nameLength = bytes.length;
        this.nameBytes  = bytes;
        this.name       = new String(bytes);
    }

    public final String toString()
    {
        return(this.name);
    }
}
