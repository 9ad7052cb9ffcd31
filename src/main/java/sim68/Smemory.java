/*
 * Byte memory of `sizeMem` bytes starting at address `adrMem`, built on `Vchar`. Each accessor
 * subtracts the base, and multi-byte values are stored big-endian. For example, `put32(4096,
 * 0x12345678)` on the data memory stores 12 34 56 78 at offsets 0..3.
 */
package sim68;

public class Smemory extends Vchar {

	int adrMem;
	int sizeMem;

	Smemory(int adr, int size) {
		super(size);
		adrMem = adr;
		sizeMem = size;
	}

	/**
	 * Returns 1 for an address inside the memory and 0 otherwise; the get and put methods do not
	 * call it.
	 */
	public int valid(int i) {
		return (i >= adrMem && i < adrMem + sizeMem) ? 1 : 0;
	}

	public int get32(int i) {
		// Masks each byte before combining them, so sign bits in the stored chars cannot spill
		// into other bytes.
		return get(i - adrMem) << 24 & 0xff000000 | get(i - adrMem + 1) << 16 & 0x00ff0000 | get(i - adrMem + 2) << 8 & 0x0000ff00 | get(i - adrMem + 3) & 0x000000ff;
	}
	public int get16(int i) {
		return (get(i - adrMem) << 8 & 0x0000ff00 | get(i - adrMem + 1) & 0x000000ff)&0x0000ffff;
	}
	public int get8(int i) {
		return get(i - adrMem)&0x000000ff;
	}

	public void put32(int i, int v) {
		put(i - adrMem, (char) (v >> 24));
		put(i - adrMem + 1, (char) (v >> 16));
		put(i - adrMem + 2, (char) (v >> 8));
		put(i - adrMem + 3, (char) v);
	}
	public void put16(int i, int v) {
		put(i - adrMem, (char) (v >> 8));
		put(i - adrMem + 1, (char) v);
	}
	public void put8(int i, int v) {
		put(i - adrMem, (char) v);
	}
	public void test() {
		push('z');
		push('t');
		push('A');
		println();
	}
}
