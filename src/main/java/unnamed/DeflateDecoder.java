/*
 * Decompresses a DEFLATE stream bit by bit; the constructor sets it up to start at a block header,
 * with no wrapper header. The caller fills input, inputPos and inputEnd, then calls inflate, which
 * runs a resumable state machine and returns as many decoded bytes as fit in the caller's array.
 * Decoded bytes go first into a 32 KiB ring buffer that also holds the history for
 * back-references, and inflate drains that ring before decoding more. peekBits and skipBits read
 * bits lowest first from an int buffer refilled two input bytes at a time. Any step that lacks
 * input keeps its state, so the next call resumes at the same field.
 */
package unnamed;

public final class DeflateDecoder {

    /**
     * A power of two, so every window index wraps with & 32767.
     */
    private static final int DEFLATE_BUFFER_SIZE = 32768;
    /**
     * Base match length for length symbols 257 to 285, indexed by symbol minus 257;
     * lengthExtraBits gives how many following bits are added to it.
     */
    static final int[] lengthBase = {
        3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 
        67, 83, 99, 115, 131, 163, 195, 227, 258
    };
    static final int[] lengthExtraBits = {
        0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 
        4, 4, 5, 5, 5, 5, 0
    };
    /**
     * Base distance for distance symbols 0 to 29; distExtraBits gives how many following bits are
     * added to it.
     */
    static final int[] distBase = {
        1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 
        513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577
    };
    static final int[] distExtraBits = {
        0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 
        10, 10, 11, 11, 12, 12, 13, 13
    };
    /**
     * Step of the decoder: 0 and 1 read a wrapper header, 2 a block header, 3 to 5 a stored block,
     * 6 the dynamic code tables, 7 to 10 literals and copies, 11 a four-byte trailer, and 12 marks
     * the end.
     */
    public int state;
    private int headerValue;
    /**
     * Counts wrapper bits still to read into headerValue; states 7 to 10 reuse it for the count of
     * pending extra bits.
     */
    private int headerBits;
    /**
     * Bytes of the current stored block still to copy.
     */
    private int blockLength;
    public boolean lastBlock;
    public int totalOut;
    public int totalIn;
    /**
     * Match length and distance are kept in fields so a copy whose extra bits arrive in a later
     * call can resume.
     */
    private int copyLength;
    private int copyDistance;
    public boolean noHeader;
    public HuffmanTree literalTree;
    public HuffmanTree distanceTree;
    private byte[] window = new byte[DEFLATE_BUFFER_SIZE];
    /**
     * Index where the next decoded byte goes.
     */
    public int windowPos = 0;
    /**
     * Decoded bytes not yet handed to the caller; they end just before windowPos.
     */
    public int windowAvailable = 0;
    /**
     * Order in which the code-length code lengths arrive in a dynamic block header.
     */
    private static final int[] codeLengthOrder = {
        16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15
    };
    private byte[] codeLengthLengths;
    private byte[] literalLengths;
    private HuffmanTree codeLengthTree;
    /**
     * Next field of the dynamic header to read; together with the counters below it lets header
     * parsing stop and resume across calls.
     */
    private int headerStage;
    private int literalCount;
    private int distanceCount;
    private int codeLengthCount;
    private int totalCodeCount;
    private int repeatCode;
    private int codeIndex;
    private byte lastCodeLength;
    /**
     * Compressed data supplied by the caller; bytes from inputPos up to inputEnd are unread.
     */
    public byte[] input;
    public int inputPos = 0;
    public int inputEnd = 0;
    /**
     * Unconsumed bits, lowest first; bitCount says how many are valid.
     */
    public int bitBuffer = 0;
    public int bitCount = 0;

    /**
     * noHeader is true, so decoding starts at the block header (state 2), and state 0 is never
     * entered from here.
     */
    public DeflateDecoder() {
        this.noHeader = true;
        this.state = this.noHeader ? 2 : 0;
    }

    /**
     * Returns the number of bytes written to out from outPos, never more than remaining; it stops
     * early when input runs out or the stream ends.
     */
    public final int inflate(byte[] out, int outPos, int remaining) {
        if (remaining <= 0) {
            return 0;
        }
        int total = 0;
        boolean needsMore;
        do {
            if (this.state != 11) {
                // Hand out bytes already decoded into the sliding window
                int toCopy = remaining;
                // If every pending byte fits, the readable range ends at windowPos; otherwise it
                // ends toCopy bytes past the oldest pending byte.
                int windowReadEnd = this.windowPos;
                if (toCopy > this.windowAvailable) {
                    toCopy = this.windowAvailable;
                } else {
                    windowReadEnd = this.windowPos - this.windowAvailable + toCopy & 32767;
                }
                int windowBytes = toCopy;
                int copyPos = outPos;
                // A positive value means the range wraps. With windowPos 100, windowAvailable 300
                // and remaining 250, windowReadEnd is 50 and this is 200, so window[32568..32767]
                // is copied first, then window[0..49].
                int bytesToEnd = toCopy - windowReadEnd;
                if (bytesToEnd > 0) {
                    System.arraycopy(this.window, DEFLATE_BUFFER_SIZE - bytesToEnd, out, copyPos, bytesToEnd);
                    copyPos += bytesToEnd;
                    toCopy = windowReadEnd;
                }
                System.arraycopy(this.window, windowReadEnd - toCopy, out, copyPos, toCopy);
                // windowBytes keeps the full count, because toCopy may have been cut down to the
                // second piece.
                this.windowAvailable -= windowBytes;
                outPos += windowBytes;
                total += windowBytes;
                this.totalOut += windowBytes;
                remaining -= windowBytes;
                // Output is full; the decoder state stays as it is for the next call.
                if (remaining == 0) {
                    return total;
                }
            }
            // Breaking inputMissing stops decoding for want of input, storedLength goes on to the
            // stored-length step, storedCopy goes on to the stored-byte copy, and leaving the
            // switch normally enters the literal decoder.
            inputMissing: {
                storedCopy: {
                    storedLength: {
                        switch (this.state) {
                            case 0: {
                                int header;
                                // Bit 5 of the second header byte, tested after swapping the two
                                // bytes, decides whether a 32-bit value follows for state 1 to
                                // read.
                                if ((header = this.peekBits(16)) < 0) break inputMissing;
                                this.skipBits(16);
                                if (((header << 8 | header >> 8) & 65535 & 32) == 0) {
                                    this.state = 2;
                                } else {
                                    this.state = 1;
                                    this.headerBits = 32;
                                }
                                needsMore = true;
                                continue;
                            }
                            case 1: {
                                int byteN;
                                // Shifts up to four bytes into headerValue, as far as the input
                                // allows.
                                while (this.headerBits > 0 && (byteN = this.peekBits(8)) >= 0) {
                                    this.skipBits(8);
                                    this.headerValue = this.headerValue << 8 | byteN;
                                    this.headerBits -= 8;
                                }
                                needsMore = false;
                                continue;
                            }
                            case 2: {
                                // With noHeader set, the stream ends here at state 12. Otherwise
                                // the bits are byte-aligned and state 11 reads four trailing
                                // bytes.
                                if (this.lastBlock) {
                                    if (this.noHeader) {
                                        // lastBlock is set when the final block's header is read,
                                        // so coming back to state 2 means the stream is complete.
                                        this.state = 12;
                                        break inputMissing;
                                    }
                                    this.alignToByte();
                                    this.headerBits = 32;
                                    this.state = 11;
                                    needsMore = true;
                                    continue;
                                }
                                int blockType;
                                if ((blockType = this.peekBits(3)) < 0) break inputMissing;
                                this.skipBits(3);
                                // Bit 0 flags the final block, and bits 1 and 2 give its type: 0
                                // stored, 1 fixed codes, 2 dynamic codes; any other type leaves
                                // the state at 2.
                                if ((blockType & 1) != 0) {
                                    this.lastBlock = true;
                                }
                                switch (blockType >> 1) {
                                    case 0: {
                                        this.alignToByte();
                                        this.state = 3;
                                        break;
                                    }
                                    case 1: {
                                        // Fixed-code blocks use shared prebuilt trees.
                                        this.literalTree = HuffmanTree.fixedLiteralTree;
                                        this.distanceTree = HuffmanTree.fixedDistanceTree;
                                        this.state = 7;
                                        break;
                                    }
                                    case 2: {
                                        // Clears the stage counters so the dynamic header is
                                        // parsed from its first field.
                                        this.reset();
                                        this.state = 6;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                needsMore = true;
                                continue;
                            }
                            case 3: {
                                if ((this.blockLength = this.peekBits(16)) < 0) break inputMissing;
                                this.skipBits(16);
                                this.state = 4;
                                break storedLength;
                            }
                            case 4:
                                break storedLength;
                            case 5:
                                break storedCopy;
                            case 6: {
                                // Read the dynamic Huffman code lengths, possibly across several calls
                                while (true) {
                                    boolean treesReady;
                                    // Cases fall through in order and headerStage records the next
                                    // field, so running short of bits on any field ends the call
                                    // and the next call resumes there.
                                    headerStages: switch (this.headerStage) {
                                        case 0: {
                                            this.literalCount = this.peekBits(5);
                                            if (this.literalCount < 0) {
                                                treesReady = false;
                                                break;
                                            }
                                            // Example: 5 bits of value 29 give 286 literal and
                                            // length codes; the distance count adds 1 and the
                                            // code-length count adds 4, so they reach at most 32
                                            // and 19.
                                            this.literalCount += 257;
                                            this.skipBits(5);
                                            this.headerStage = 1;
                                        }
                                        case 1: {
                                            this.distanceCount = this.peekBits(5);
                                            if (this.distanceCount < 0) {
                                                treesReady = false;
                                                break;
                                            }
                                            this.distanceCount++;
                                            this.skipBits(5);
                                            this.totalCodeCount = this.literalCount + this.distanceCount;
                                            this.literalLengths = new byte[this.totalCodeCount];
                                            this.headerStage = 2;
                                        }
                                        case 2: {
                                            this.codeLengthCount = this.peekBits(4);
                                            if (this.codeLengthCount < 0) {
                                                treesReady = false;
                                                break;
                                            }
                                            this.codeLengthCount += 4;
                                            this.skipBits(4);
                                            this.codeLengthLengths = new byte[19];
                                            this.codeIndex = 0;
                                            this.headerStage = 3;
                                        }
                                        case 3: {
                                            while (this.codeIndex < this.codeLengthCount) {
                                                int codeLen;
                                                if ((codeLen = this.peekBits(3)) < 0) {
                                                    treesReady = false;
                                                    break headerStages;
                                                }
                                                this.skipBits(3);
                                                // Entries arrive in codeLengthOrder; any code not
                                                // sent keeps length 0.
                                                this.codeLengthLengths[codeLengthOrder[this.codeIndex]] = (byte)codeLen;
                                                ++this.codeIndex;
                                            }
                                            this.codeLengthTree = new HuffmanTree(this.codeLengthLengths, 19);
                                            this.codeLengthLengths = null;
                                            this.codeIndex = 0;
                                            this.headerStage = 4;
                                        }
                                        case 4: {
                                            int codeLen;
                                            // Masking with -16 keeps the loop to symbols 0 to 15,
                                            // which are plain lengths; repeat symbols 16 to 18 and
                                            // negative results end it.
                                            while (((codeLen = this.codeLengthTree.decodeSymbol(this)) & -16) == 0) {
                                                // lastCodeLength keeps the previous length for code
                                                // 16 to repeat.
                                                this.literalLengths[this.codeIndex++] = this.lastCodeLength = (byte)codeLen;
                                                if (this.codeIndex == this.totalCodeCount) {
                                                    treesReady = true;
                                                    break headerStages;
                                                }
                                            }
                                            if (codeLen < 0) {
                                                treesReady = false;
                                                break;
                                            }
                                            // Symbols 17 and 18 repeat zero, while 16 repeats the
                                            // last length stored.
                                            if (codeLen >= 17) {
                                                this.lastCodeLength = 0;
                                            }
                                            this.repeatCode = codeLen - 16;
                                            this.headerStage = 5;
                                        }
                                        case 5: {
                                            // repeatCode 0 (symbol 16) reads 2 bits plus 3, 1
                                            // reads 3 bits plus 3, and 2 reads 7 bits plus 11;
                                            // symbol 18 with bit value 5 gives 16 zero lengths.
                                            int bitsNeeded = this.repeatCode > 1 ? 7 : this.repeatCode + 2;
                                            int repeatVal;
                                            if ((repeatVal = this.peekBits(bitsNeeded)) < 0) {
                                                treesReady = false;
                                            } else {
                                                this.skipBits(bitsNeeded);
                                                repeatVal += this.repeatCode > 1 ? 11 : 3;
                                                while (repeatVal-- > 0) {
                                                    this.literalLengths[this.codeIndex++] = this.lastCodeLength;
                                                }
                                                if (this.codeIndex != this.totalCodeCount) {
                                                    this.headerStage = 4;
                                                    continue;
                                                }
                                                treesReady = true;
                                            }
                                            break;
                                        }
                                        default: {
                                            continue;
                                        }
                                    }
                                    if (treesReady) {
                                        // One array holds the literal lengths first and the
                                        // distance lengths after them, so it is split at
                                        // literalCount.
                                        byte[] literalLens = new byte[this.literalCount];
                                        System.arraycopy(this.literalLengths, 0, literalLens, 0, this.literalCount);
                                        this.literalTree = new HuffmanTree(literalLens, this.literalCount);
                                        byte[] distLens = new byte[this.distanceCount];
                                        System.arraycopy(this.literalLengths, this.literalCount, distLens, 0, this.distanceCount);
                                        this.distanceTree = new HuffmanTree(distLens, this.distanceCount);
                                        this.state = 7;
                                        break;
                                    }
                                    // treesReady is false when a field lacked input; the call ends
                                    // and state 6 resumes on the next call.
                                    break inputMissing;
                                }
                                break;
                            }
                            case 7: 
                            case 8: 
                            case 9: 
                            case 10:
                                break;
                            case 11: {
                                // Trailing checksum of a wrapped stream
                                while (this.headerBits > 0) {
                                    int headerByte;
                                    if ((headerByte = this.peekBits(8)) < 0) break inputMissing;
                                    this.skipBits(8);
                                    this.headerValue = this.headerValue << 8 | headerByte;
                                    this.headerBits -= 8;
                                }
                                this.state = 12;
                                break inputMissing;
                            }
                            case 12: {
                                needsMore = false;
                                continue;
                            }
                            default:
                                break inputMissing;
                        }
                        // Decode literals and length/distance pairs while the window has room
                        int spaceAfter = DEFLATE_BUFFER_SIZE - this.windowAvailable;
                        // 258 is the longest copy, so while that much of the window is free, one
                        // literal or copy never overwrites bytes not yet handed out.
                        decodeLoop: while (spaceAfter >= 258) {
                            distanceExtra: {
                                distanceCode: {
                                    stateSwitch: switch (this.state) {
                                        case 7:
                                            do {
                                                int literal;
                                                // Symbols 0 to 255 are literals, 256 ends the block,
                                                // 257 and above start a copy, and a negative result
                                                // means input ran out. Example: 265 gives base
                                                // length 11 with 1 extra bit, so 11 or 12.
                                                if (((literal = this.literalTree.decodeSymbol(this)) & -256) != 0) {
                                                    if (literal < 257) {
                                                        if (literal >= 0) {
                                                            // end of block
                                                            this.distanceTree = null;
                                                            this.literalTree = null;
                                                            this.state = 2;
                                                            break;
                                                        }
                                                        break inputMissing;
                                                    }
                                                    this.copyLength = lengthBase[literal - 257];
                                                    // headerBits now holds the number of extra length
                                                    // bits still to read.
                                                    this.headerBits = lengthExtraBits[literal - 257];
                                                    break stateSwitch;
                                                }
                                                this.windowAvailable++;
                                                this.window[this.windowPos++] = (byte)literal;
                                                this.windowPos &= 32767;
                                            } while (--spaceAfter >= 258);
                                            break decodeLoop;
                                        case 8:
                                            break;
                                        case 9:
                                            break distanceCode;
                                        case 10:
                                            break distanceExtra;
                                        default:
                                            continue;
                                    }
                                    if (this.headerBits > 0) {
                                        // The state is set before reading, so if bits are missing
                                        // the next call re-enters at case 8 and retries only the
                                        // extra bits.
                                        this.state = 8;
                                        int lenExtra;
                                        if ((lenExtra = this.peekBits(this.headerBits)) < 0) break inputMissing;
                                        this.skipBits(this.headerBits);
                                        this.copyLength += lenExtra;
                                    }
                                    this.state = 9;
                                }
                                int distSymbol;
                                // Example: distance symbol 6 gives base 9 with 2 extra bits, so a
                                // copy from 9 to 12 bytes back.
                                if ((distSymbol = this.distanceTree.decodeSymbol(this)) < 0) break inputMissing;
                                this.copyDistance = distBase[distSymbol];
                                this.headerBits = distExtraBits[distSymbol];
                            }
                            if (this.headerBits > 0) {
                                // Set before reading so a short input resumes at case 10 for the
                                // distance extra bits.
                                this.state = 10;
                                int distExtra;
                                if ((distExtra = this.peekBits(this.headerBits)) < 0) break inputMissing;
                                this.skipBits(this.headerBits);
                                this.copyDistance += distExtra;
                            }
                            int length = this.copyLength;
                            int distance = this.copyDistance;
                            this.windowAvailable += length;
                            // The source index wraps around the ring with the mask.
                            int sourcePos = this.windowPos - distance & 32767;
                            int towardsEnd = DEFLATE_BUFFER_SIZE - length;
                            // This fast path is taken when neither the source run nor the
                            // destination run reaches the buffer end. System.arraycopy is used
                            // only when the runs cannot overlap: with distance 1 and length 10 the
                            // last byte must be repeated ten times, which needs the loop reading
                            // bytes it has just written.
                            if (sourcePos <= towardsEnd && this.windowPos < towardsEnd) {
                                if (length <= distance) {
                                    System.arraycopy(this.window, sourcePos, this.window, this.windowPos, length);
                                    this.windowPos += length;
                                } else {
                                    while (length-- > 0) {
                                        this.window[this.windowPos++] = this.window[sourcePos++];
                                    }
                                }
                            } else {
                                // Either run may cross the end, so both indices are masked after
                                // every byte.
                                while (length-- > 0) {
                                    this.window[this.windowPos++] = this.window[sourcePos++];
                                    this.windowPos &= 32767;
                                    sourcePos &= 32767;
                                }
                            }
                            // copyLength is used because the loops count length down.
                            spaceAfter -= this.copyLength;
                            this.state = 7;
                        }
                        needsMore = true;
                        continue;
                    }
                    // Stored block: skip the one's complement of the length
                    if (this.peekBits(16) < 0) break inputMissing;
                    this.skipBits(16);
                    this.state = 5;
                }
                // The copy is bounded by what is left of the block, the free window space, and the
                // bytes still buffered or unread. Example: a 5000-byte block with 1200 input bytes
                // left and 16 buffered bits copies 1202.
                int toCopy = this.blockLength;
                toCopy = Math.min(toCopy, DEFLATE_BUFFER_SIZE - this.windowAvailable);
                toCopy = Math.min(toCopy, this.inputEnd - this.inputPos + (this.bitCount >> 3));
                int windowBytes = DEFLATE_BUFFER_SIZE - this.windowPos;
                int bytesCopied;
                // A run crossing the buffer end is split; the second part is copied only if the
                // first was copied in full.
                if (toCopy > windowBytes) {
                    bytesCopied = this.copyStoredBytes(this.window, this.windowPos, windowBytes);
                    if (bytesCopied == windowBytes) {
                        bytesCopied += this.copyStoredBytes(this.window, 0, toCopy - windowBytes);
                    }
                } else {
                    bytesCopied = this.copyStoredBytes(this.window, this.windowPos, toCopy);
                }
                this.windowPos = this.windowPos + bytesCopied & 32767;
                this.windowAvailable += bytesCopied;
                this.blockLength -= bytesCopied;
                if (this.blockLength == 0) {
                    this.state = 2;
                    needsMore = true;
                    continue;
                }
                // With no input left the loop can end, unless window bytes still wait to be handed
                // out.
                needsMore = this.inputPos != this.inputEnd;
                continue;
            }
            needsMore = false;
        } while (needsMore || this.windowAvailable > 0 && this.state != 11);
        return total;
    }

    /**
     * Runs before each dynamic block header, since these fields carry header progress between
     * calls.
     */
    public final void reset() {
        this.codeLengthLengths = null;
        this.literalLengths = null;
        this.codeLengthTree = null;
        this.codeIndex = 0;
        this.repeatCode = 0;
        this.totalCodeCount = 0;
        this.codeLengthCount = 0;
        this.distanceCount = 0;
        this.literalCount = 0;
        this.headerStage = 0;
        this.lastCodeLength = 0;
    }

    /**
     * Returns the low bitsNeeded bits without consuming them, or -1 when too few bits are held and
     * no input is left. A refill adds two bytes above the bits already held, so one refill meets
     * any request of up to 16 bits.
     */
    public final int peekBits(int bitsNeeded) {
        if (this.bitCount < bitsNeeded) {
            if (this.inputPos == this.inputEnd) {
                return -1;
            }
            this.bitBuffer |= (this.input[this.inputPos++] & 255 | (this.input[this.inputPos++] & 255) << 8) << this.bitCount;
            this.bitCount += 16;
        }
        return this.bitBuffer & (1 << bitsNeeded) - 1;
    }

    /**
     * Consumes n bits; it follows a peekBits call that returned at least n bits.
     */
    public final void skipBits(int n) {
        this.bitBuffer >>>= n;
        this.bitCount -= n;
    }

    /**
     * Drops bits up to the next byte boundary: with 13 bits held, 5 are discarded and 8 remain.
     */
    private void alignToByte() {
        this.bitBuffer >>= (this.bitCount & 7);
        this.bitCount &= -8;
    }

    /**
     * Drains whole bytes still in the bit buffer before copying raw input, and returns the total
     * copied.
     */
    private int copyStoredBytes(byte[] output, int outPos, int remaining) {
        int copied;
        int available = 0;
        while (this.bitCount > 0 && remaining > 0) {
            output[outPos++] = (byte)this.bitBuffer;
            this.bitBuffer >>>= 8;
            this.bitCount -= 8;
            --remaining;
            ++available;
        }
        if (remaining == 0) {
            return available;
        }
        copied = Math.min(remaining, this.inputEnd - this.inputPos);
        System.arraycopy(this.input, this.inputPos, output, outPos, copied);
        this.inputPos += copied;
        // peekBits takes input two bytes at a time, so when an odd count would stay unread, one
        // byte moves into the bit buffer and the unread input stays even.
        if ((this.inputPos - this.inputEnd & 1) == 0) {
            return available += copied;
        }
        this.bitBuffer = this.input[this.inputPos++] & 255;
        this.bitCount = 8;
        return available += copied;
    }

}
