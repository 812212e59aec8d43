package unnamed;

/**
 * Raw deflate compressor: LZ77 matches found through hash chains, written with the fixed Huffman
 * codes. Input is copied into a 64 KiB window, and each time the window fills (or finish was
 * called) its unencoded bytes become one block, held as pending output until deflate hands it
 * out.
 */
public final class DeflateEngine {
    /**
     * This is deflate's largest match distance.
     */
    private static final int WINDOW = 32768;
    private static final int HASH_MASK = 32767;
    /**
     * This is the longest match length deflate can encode.
     */
    private static final int MAX_MATCH = 258;

    public byte[] input;
    public int inputOffset;
    public int inputEnd;
    /**
     * Compressed bytes handed out since the last reset.
     */
    public int totalOut;

    /**
     * The window is two halves, so a full 32 KiB of history remains after a slide.
     */
    private byte[] window = new byte[2 * WINDOW];
    private int windowEnd;
    private int position;
    private int[] head = new int[HASH_MASK + 1];
    /**
     * Indexed by position modulo WINDOW, so it holds chains for the last 32 KiB only.
     */
    private int[] prev = new int[WINDOW];
    private int maxChain;
    private boolean finishing;
    private boolean lastBlockWritten;
    // At most 9 bits per input byte, plus the block header and end code.
    private byte[] pending = new byte[2 * WINDOW / 8 * 9 + 16];
    private int pendingStart;
    private int pendingEnd;
    private int bitBuffer;
    private int bitCount;

    public DeflateEngine() {
        reset();
    }

    /**
     * Level 9 follows up to 512 earlier positions of the same hash when looking for a match.
     */
    public final void setLevel(int level) {
        // Level 0 still follows one candidate.
        maxChain = 1 << level;
    }

    public final void reset() {
        input = null;
        inputOffset = inputEnd = 0;
        totalOut = 0;
        windowEnd = position = 0;
        for (int i = 0; i <= HASH_MASK; i++) {
            // -1 marks an empty chain.
            head[i] = -1;
        }
        finishing = lastBlockWritten = false;
        pendingStart = pendingEnd = 0;
        bitBuffer = bitCount = 0;
    }

    public final void finish() {
        finishing = true;
    }

    public final boolean finished() {
        return lastBlockWritten && pendingStart == pendingEnd;
    }

    /**
     * Returns pending output if there is any; otherwise takes all the given input into the window,
     * encoding a block whenever the window fills, and returns 0 once the input is used up and
     * finish has not been called.
     */
    public final int deflate(byte[] out, int off, int len) {
        while (pendingStart == pendingEnd) {
            if (lastBlockWritten) {
                return 0;
            }
            // Everything pending has been handed out, so the buffer is refilled from its start.
            pendingStart = pendingEnd = 0;
            if (inputOffset < inputEnd) {
                // A full window is first encoded to its end, so a slide never drops bytes not yet
                // encoded.
                if (windowEnd == window.length) {
                    if (position < windowEnd) {
                        encodeBlock(false);
                        continue;
                    }
                    slide();
                }
                int n = Math.min(inputEnd - inputOffset, window.length - windowEnd);
                System.arraycopy(input, inputOffset, window, windowEnd, n);
                inputOffset += n;
                windowEnd += n;
            } else if (finishing) {
                encodeBlock(true);
            } else {
                return 0;
            }
        }
        int n = Math.min(len, pendingEnd - pendingStart);
        System.arraycopy(pending, pendingStart, out, off, n);
        pendingStart += n;
        totalOut += n;
        return n;
    }

    // Drops the older half of the window; chain positions that fall off it become -1.
    private void slide() {
        System.arraycopy(window, WINDOW, window, 0, WINDOW);
        windowEnd -= WINDOW;
        position -= WINDOW;
        for (int i = 0; i <= HASH_MASK; i++) {
            // Positions in the dropped half fall out of the chains.
            head[i] = head[i] >= WINDOW ? head[i] - WINDOW : -1;
        }
        for (int i = 0; i < WINDOW; i++) {
            prev[i] = prev[i] >= WINDOW ? prev[i] - WINDOW : -1;
        }
    }

    private int hash(int p) {
        // This reads p + 2, so it is only called where three bytes remain.
        return ((window[p] & 255) << 10 ^ (window[p + 1] & 255) << 5 ^ window[p + 2] & 255) & HASH_MASK;
    }

    private void insert(int p) {
        int h = hash(p);
        prev[p & (WINDOW - 1)] = head[h];
        head[h] = p;
    }

    // Encodes window[position, windowEnd) as one fixed-code block.
    private void encodeBlock(boolean last) {
        // BFINAL is the first bit and BTYPE 01 (fixed codes) the next two, giving 3 for the last
        // block and 2 otherwise.
        putBits(last ? 3 : 2, 3);
        while (position < windowEnd) {
            int available = Math.min(MAX_MATCH, windowEnd - position);
            int bestLength = 0;
            int bestDistance = 0;
            if (available >= 3) {
                int candidate = head[hash(position)];
                int chain = maxChain;
                // The distance test keeps matches within 32768 bytes.
                while (candidate >= 0 && position - candidate <= WINDOW && chain-- > 0) {
                    int length = 0;
                    // A match may run past position into itself, which deflate allows.
                    while (length < available && window[candidate + length] == window[position + length]) {
                        length++;
                    }
                    if (length > bestLength) {
                        bestLength = length;
                        bestDistance = position - candidate;
                        if (length == available) {
                            break;
                        }
                    }
                    candidate = prev[candidate & (WINDOW - 1)];
                }
                // Inserted after the search, so a position never matches itself.
                insert(position);
            }
            if (bestLength >= 3) {
                int i = find(DeflateDecoder.lengthBase, bestLength, 28);
                putSymbol(257 + i);
                putBits(bestLength - DeflateDecoder.lengthBase[i], DeflateDecoder.lengthExtraBits[i]);
                i = find(DeflateDecoder.distBase, bestDistance, 29);
                // Distance codes are 5 fixed bits, most significant first. Code 1 is shifted to
                // 0x0800, reversed to 16, and written as 00001.
                putBits(Bits.reverse(i << 11), 5);
                putBits(bestDistance - DeflateDecoder.distBase[i], DeflateDecoder.distExtraBits[i]);
                // Positions inside the match join the chains, except where fewer than 3 bytes are
                // left to hash.
                for (int p = position + 1; p < position + bestLength && p + 3 <= windowEnd; p++) {
                    insert(p);
                }
                position += bestLength;
            } else {
                putSymbol(window[position++] & 255);
            }
        }
        putSymbol(256);
        if (last) {
            // Only the last block pads to a byte. Earlier blocks run on in bitBuffer without
            // alignment.
            if (bitCount > 0) {
                pending[pendingEnd++] = (byte)bitBuffer;
            }
            bitBuffer = bitCount = 0;
            lastBlockWritten = true;
        }
    }

    // The last index whose base does not exceed value.
    private static int find(int[] bases, int value, int last) {
        int i = last;
        while (bases[i] > value) {
            i--;
        }
        return i;
    }

    // Writes a literal/length symbol with its fixed code, most significant code bit first.
    private void putSymbol(int symbol) {
        int code;
        int length;
        // Fixed codes: 0-143 take 8 bits from 0x30, 144-255 take 9 bits from 0x190, 256-279 take 7
        // bits from 0, and 280-287 take 8 bits from 0xC0.
        if (symbol < 144) {
            code = 0x30 + symbol;
            length = 8;
        } else if (symbol < 256) {
            code = 0x190 + symbol - 144;
            length = 9;
        } else if (symbol < 280) {
            code = symbol - 256;
            length = 7;
        } else {
            code = 0xC0 + symbol - 280;
            length = 8;
        }
        // Left-aligning the code in 16 bits before reversing gives its bits in stored order. End
        // code 256 becomes 7 zero bits.
        putBits(Bits.reverse(code << 16 - length), length);
    }

    private void putBits(int value, int count) {
        bitBuffer |= value << bitCount;
        bitCount += count;
        while (bitCount >= 8) {
            pending[pendingEnd++] = (byte)bitBuffer;
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }
}
