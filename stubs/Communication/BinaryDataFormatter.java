// Stand-in for the larger program's shared formatter: decodes the numbers that CompareAction
// keeps, in big endian order, the order a CopyBuffer's ByteBuffer reads them in.
package Communication;

public class BinaryDataFormatter
{
	private int __Offset;

	public void Reinitialize()
	{
		__Offset = 0;
	}

	private long TakeBytes(byte[] data, int count)
	{
		long value = 0;

		for (int i = 0; i < count; i++)
			value = (value << 8) | (data[__Offset + i] & 0xFF);

		__Offset += count;
		return value;
	}

	public short TakeShortBytes(byte[] data)
	{
		return (short)TakeBytes(data, 2);
	}

	public int TakeIntegerBytes(byte[] data)
	{
		return (int)TakeBytes(data, 4);
	}

	public long TakeLongBytes(byte[] data)
	{
		return TakeBytes(data, 8);
	}
}
