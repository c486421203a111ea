// Stand-in for the larger program's copy buffer: data read from a disk, held in a direct
// ByteBuffer, whose memory the native matcher reads.
package Common.Buffers;

import java.nio.ByteBuffer;

public class CopyBuffer
{
	private final ByteBuffer __ByteBuffer;
	private final int __DataSize;

	public CopyBuffer(byte[] data, int dataSize)
	{
		__ByteBuffer = ByteBuffer.allocateDirect(dataSize);
		__ByteBuffer.put(data, 0, dataSize);
		__DataSize = dataSize;
	}

	public ByteBuffer ByteBuffer() { return __ByteBuffer; }

	public int DataSize() { return __DataSize; }
}
