/*
 * A list of log entries plus count, offset and total values that are stored apart from the list's
 * own size and are not checked by their setters. addItem packs one entry's fields into an Item and
 * appends it.
 */
package com.tordetec.libumsc;

import java.util.ArrayList;

public class UMSCLogList extends ArrayList<UMSCLogList.Item>
{
	private static final long serialVersionUID = -3419347489964733654L;

	private int mCount = 0;
	private int mOffset = 0;
	private int mTotal = 0;
	
	public void addItem(long time, byte category, byte type, byte filter1, byte filter2, byte[] data)
	{
		// Item is an inner class, so it is created through this list; data is stored by reference,
		// not copied.
		Item item = new Item();
		
		item.time = time;
		item.category = category;
		item.type = type;
		item.filter1 = filter1;
		item.filter2 = filter2;
		item.data = data;
		
		this.add(item);
	}
	
	public int getTotal() { return mTotal; }
	public void setTotal(int count) { mTotal = count; }
	
	public int getOffset() { return mOffset; }
	public void setOffset(int offset) { mOffset = offset; }
	
	public int getCount() { return mCount; }
	public void setCount(int count) { mCount = count; }

	public class Item
	{
		public long time;
		public byte category;
		public byte type;
		public byte filter1;
		public byte filter2;
		public byte[] data;
	}
}
