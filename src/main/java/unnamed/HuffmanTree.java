/*
 * Decodes deflate Huffman codes through one short array: 512 slots indexed by the next 9 input
 * bits, plus sub-tables after slot 512 for codes of 10 to 15 bits. A non-negative entry packs
 * symbol << 4 | code length; a negative entry packs the negated sub-table start << 4 with the
 * sub-table's bit width. The static block builds the fixed literal and distance trees once, and
 * decodeSymbol reads through peekBits, skipBits and bitCount.
 */
package unnamed;

public final class HuffmanTree
{
	private short[] codeTable;	
	
	// Fixed literal/length and distance code tables used by deflate
	static
	{
		byte[] lengths = new byte[288];
		int i = 0;
		while (i < 144)
		{
			lengths[i++] = 8;
		}
		while (i < 256)
		{
			lengths[i++] = 9;
		}
		while (i < 280)
		{
			lengths[i++] = 7;
		}
		while (i < 288)
		{
			lengths[i++] = 8;
		}
		fixedLiteralTree = new HuffmanTree(lengths, 288);
		lengths = new byte[32];
		i = 0;
		while (i < 32)
		{
			lengths[i++] = 5;
		}
		fixedDistanceTree = new HuffmanTree(lengths, 32);
	}
	
	public HuffmanTree(byte[] codeLengths, int numSymbols)
	{
		this.buildTable(codeLengths, numSymbols);
	}	
	
	// Builds a 9-bit lookup table; longer codes point into sub-tables stored after index 512
	private void buildTable(byte[] codeLengths, int numSymbols)
	{
		int[] blCount = new int[16];
		int[] nextCode = new int[16];
		int code = 0;
		int treePtr = 512;
		
		for (int i = 0; i < numSymbols; i++)
		{
			int len;
			if ((len = codeLengths[i]) > 0)
			{
				blCount[len]++;
			}
		}
		
		for (int bits = 1; bits <= 15; bits++)
		{
			nextCode[bits] = code;
			// Codes are kept left-aligned in 16 bits, so each code of length n adds 2^(16-n).
			code += blCount[bits] << (16 - bits);
			if (bits >= 10)
			{
				// Masking with 0x1FF80 keeps the top 9 code bits, so the shift gives the prefix
				// count times the 2^(bits-9) slots each sub-table needs.
				int start = nextCode[bits] & 0x1FF80;
				int end = code & 0x1FF80;
				treePtr += (end - start) >> (16 - bits);
			}
		}
		// A complete code fills exactly 65536; the fixed literal tree gives 152*256 + 112*128 +
		// 24*512 = 65536.
		if (code != 65536)
		{
			throw new RuntimeException("Code lengths not properly.");
		}
		
		this.codeTable = new short[treePtr];
		
		treePtr = 512;
		int bits = 15;
		// Lengths run from 15 down, so each shared prefix records the longest width, and
		// sub-tables are laid out largest first from 512; each then starts on a multiple of its
		// size, which lets a later OR act as addition.
		for (; bits >= 10; bits--)
		{
			int end = code & 0x1FF80;
			code -= blCount[bits] << (16 - bits);
			for (int start = code & 0x1FF80; start < end; start += 128)
			{
				int reverse = Bits.reverse(start);
				this.codeTable[reverse] = (short)(-treePtr << 4 | bits);
				treePtr += 1 << bits - 9;
			}
		}
		for (int i = 0; i < numSymbols; i++)
		{
			int len;
			if ((len = codeLengths[i]) != 0)
			{
				code = nextCode[len];
				int index = Bits.reverse(code);
				if (len <= 9)
				{
					// A code of at most 9 bits fills every slot whose low len bits match, stepping
					// by 2^len; a 7-bit code fills 4 slots.
					do
					{
						this.codeTable[index] = (short)(i << 4 | len);
						index += 1 << len;
					}
					while (index < 512);
				}
				else
				{
					// Longer codes follow the pointer stored for their 9-bit prefix and fill that
					// sub-table, with index >> 9 dropping the prefix bits.
					int j = this.codeTable[index & 0x1FF];
					int max = 1 << (j & 0xF);
					j = -(j >> 4);
					do
					{
						this.codeTable[j | index >> 9] = (short)(i << 4 | len);
						index += 1 << len;
					}
					while (index < max);
				}
				// Advances the canonical next code for this length by one code.
				nextCode[len] = code + (1 << 16 - len);
			}
		}
	}	

	// Returns the next symbol, or -1 if not enough bits are available
	public final int decodeSymbol(DeflateDecoder reader)
	{
		int bits;
		if ((bits = reader.peekBits(9)) >= 0)
		{
			int code;
			if ((code = this.codeTable[bits]) >= 0)
			{
				reader.skipBits(code & 0xF);
				return code >> 4;
			} 
			int tablePtr = -(code >> 4);
			// Peeks the sub-table's full width, then indexes with the bits beyond the first 9.
			if ((bits = reader.peekBits(code & 0xF)) >= 0) 
			{
				code = this.codeTable[tablePtr | bits >> 9];
				reader.skipBits(code & 0xF);
				return code >> 4;
			} 
			// Near end of input, only the remaining bits are peeked, and the symbol is accepted
			// only if its stored length fits in them.
			int left = reader.bitCount;
			bits = reader.peekBits(left); 
			if (((code = this.codeTable[tablePtr | bits >> 9]) & 0xF) <= left) 
			{
				reader.skipBits(code & 0xF);
				return code >> 4;
			} 
			return -1;
		} 
		int left = reader.bitCount;
		bits = reader.peekBits(left);
		if ((bits = this.codeTable[bits]) >= 0 && (bits & 0xF) <= left) 
		{
			reader.skipBits(bits & 0xF);
			return bits >> 4;
		} 
		return -1;
	} 
	
	public static HuffmanTree fixedLiteralTree;
	public static HuffmanTree fixedDistanceTree;
}
