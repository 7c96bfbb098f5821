/*
 * Mutable width and height pair with copy, an emptiness test, a text form and value equality.
 */
package com.tordetec.libumsc;

public class UMSCSize
{
	public int width;
	public int height;
	
	public void set(UMSCSize src)
	{
		this.width = src.width;
		this.height = src.height;
	}
	
	public boolean isEmpty()
	{
		// Either side at zero or below counts as empty, so (0, 480) and (-1, 5) are both empty.
		return (this.width <= 0) || (this.height <= 0);
	}
	
	public String toString()
	{
		return "(" + width + ", " + height + ")";
	}
	
	public boolean equals(Object o)
	{
		boolean result = false;
		
		if (o instanceof UMSCSize)
		{
			UMSCSize i = (UMSCSize)o;
			
			result = this.width == i.width && this.height == i.height;
		}
		
		return result;
	}
}
