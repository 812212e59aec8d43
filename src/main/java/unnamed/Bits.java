package unnamed;

public final class Bits
{
    /**
     * Reverses the low 16 bits, so a code kept left-aligned in 16 bits becomes the bit order in
     * which deflate stores it: 0x8000 gives 1.
     */
    public static int reverse(int value)
    {
        // Bits above the low 16 are ignored, and the result is in 0..65535.
        int result = 0;
        for (int i = 0; i < 16; i++)
        {
            result = result << 1 | value & 1;
            value >>= 1;
        }
        return result;
    }
}
