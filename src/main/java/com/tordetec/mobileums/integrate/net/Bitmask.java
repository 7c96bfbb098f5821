package com.tordetec.mobileums.integrate.net;

public class Bitmask {
	public long mask;
	
	public Bitmask()
	{
		mask = 0;
	}
	
	public Bitmask(long newmask)
	{
		mask = newmask;
	}
	
	// Set/Reset a bit with specified bit num
	public void SetBit(int bitnum, boolean bitval)
	{
		// Bit numbers below 0 or above MSB() are ignored.
		if (bitnum < LSB() || bitnum > MSB()) {
			return;
		}
		
		long cmp = 1<<bitnum;
		if(bitval) {
			mask |= (cmp);
		}
		else {
			// 64bit (2^64, long type)
			// BitHack: cmp ^ 0xFF..F = ~cmp
			cmp = 0xFFFFFFFFFFFFFFFFL; 	// 64bits all 1's
			// XOR with all ones gives the complement, e.g. bitnum 2 clears only bit 2.
			mask = mask & (cmp ^ (1<<bitnum));
		}
	}
	
	// Set all bits in range [begin, end)
	public void SetBits(boolean bitval, int begin, int end)
	{
		// A negative begin or end means 0 or MSB(); end is exclusive, so SetBits(true, -1, -1)
		// sets bits 0 to 30.
		int _begin = (begin > -1) ? begin : LSB();
		int _end = (end > -1) ? end : MSB();
		
		if( _begin < LSB() || _end > MAX_BIT_RANGE() || _begin >= _end ) {
			return;
		}
		
		for(int i=_begin; i<_end; ++i) {
			SetBit(i, bitval);
		}
	}
	
	// Get bit of specified bitnum
	public boolean GetBit(int bitnum)
	{
		return (mask & (1<<bitnum)) != 0;
	}
	
	/**
	 * Returns -1 when no bit matches.
	 */
	public int GetFirstBitnum(boolean bitval, boolean fromLSB)
	{
		int ret = -1;
		
		if (fromLSB) {
			for (int i = LSB(); i <= MSB(); ++i) {
				if    (IsMatch(i, bitval)) {
					ret = i;
					break;
				}
			}
		}
		else {
			for (int i = MSB(); i >= LSB(); --i) {
				if    (IsMatch(i, bitval)) {
					ret = i;
					break;
				}
			}
		}
		
		return ret;
	}
	
	public boolean IsMatch(int bitnum, boolean bitval)
	{
		return GetBit(bitnum)==bitval;
	}
	
	public boolean IsAllMatch(boolean bitval, int begin, int end)
	{
		// A range ending at 0 counts as no match.
		if(end == LSB()) {
			return false;
		}
		for(int i=begin; i<end; ++i) {
			if(!IsMatch(i, bitval)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 4 bytes * 8 = 32, so MSB() is 31.
	 */
	private static int MAX_BIT_RANGE() { return (Integer.SIZE/Byte.SIZE)*Byte.SIZE; }
	
	private static int LSB() {return 0;}
	private static int MSB() {return MAX_BIT_RANGE()-1;}
}
