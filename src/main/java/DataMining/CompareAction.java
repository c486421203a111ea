/*
 * Holds one test of a file signature: the bytes expected at a buffer position. Values of 1, 2, 4
 * and 8 bytes are decoded once in the constructor, so Match needs only a single read from a
 * ByteBuffer. Equality covers position, size and bytes, which lets signatures that share a test be
 * grouped when the match tree is built.
 */
package DataMining;

import Communication.BinaryDataFormatter;

import java.nio.ByteBuffer;

public class CompareAction
{
	/**
	 * Shared by every instance and reinitialized before each decode in the constructor.
	 */
	private static BinaryDataFormatter __Formatter = new BinaryDataFormatter();

	private int __Position;
	private int __Size;
	private byte[] __Data;

	private byte __ByteData;
	private int __WordData; //2 bytes
	private int __DWordData; //4 bytes
	private long __QWordData; //8 bytes

	public CompareAction(int pos, int size, byte[] data)
	{
		__Data = data;
		__Position = pos;
		__Size = size;

		// Only sizes 1, 2, 4 and 8 get a decoded value; for any other size Match returns false.
		if (size == 1)
			__ByteData = data[0];

		__Formatter.Reinitialize();

		if (size == 2)
			__WordData = __Formatter.TakeShortBytes(data);

		if (size == 4)
			__DWordData = __Formatter.TakeIntegerBytes(data);
		
		if (size == 8)
			__QWordData = __Formatter.TakeLongBytes(data);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof CompareAction))
			return false;

		CompareAction anotherAction = (CompareAction)obj;

		if (__Position != anotherAction.__Position)
			return false;

		if (__Size != anotherAction.__Size)
			return false;
		
		for (int i = 0; i < anotherAction.__Data.length; i++)
		{
			if (__Data[i] != anotherAction.__Data[i])
				return false;
		}

		return true;
	}
	
	public boolean Match(ByteBuffer byteBuffer)
	{
		if(__Size == 1)
			return byteBuffer.get(__Position) == __ByteData;
		
		if (__Size == 2)
			return byteBuffer.getShort(__Position) == __WordData;
		
		if (__Size == 4)
			return byteBuffer.getInt(__Position) == __DWordData;
		
		if (__Size == 8)
			return byteBuffer.getLong(__Position) == __QWordData;
		
		return false;
	}

	public int Position() { return __Position; }

	public int Size() { return __Size; }

	public byte[] Data() { return __Data; }

	public byte ByteData() { return __ByteData; }


	Byte GetValue(ByteBuffer byteBuffer, int bufferOffset)
	{
		return byteBuffer.get(bufferOffset + __Position);
	}

	boolean Match(Byte value)
	{
		return value == __ByteData;
	}
}
