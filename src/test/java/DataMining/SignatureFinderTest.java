/*
 * Runs a SignatureFinder thread over buffers built sector by sector and checks which LBAs it
 * reports for which signatures, and how FlushResults splits them into batches. Each test starts
 * the thread, calls Find, and waits in WaitWhileProcessing before reading results.
 */
package DataMining;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import Common.Buffers.CopyBuffer;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SignatureFinderTest
{
	private static final byte[] JPEG = { (byte)0xFF, (byte)0xD8, (byte)0xFF, (byte)0xE0 };
	private static final byte[] EXIF = { (byte)0xFF, (byte)0xD8, (byte)0xFF, (byte)0xE1 };
	private static final byte[] LONG = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22 };

	private static SignatureStore Store()
	{
		SignatureStore store = new SignatureStore();
		store.Build("JPEG,FF D8 FF E0,0,0,jpg,Picture\nEXIF,FF D8 FF E1,0,0,jpg,Picture\n"
			+ "Long,01 02 03 04 05 06 07 08 09 0A 0B 0C 0D 0E 0F 10 11 12 13 14 15 16,0,0,lng,Test");
		return store;
	}

	/**
	 * Puts each pattern at the start of its own 512 byte sector, sector i at offset i * 512, and
	 * leaves the rest zero.
	 */
	private static byte[] Sectors(int size, byte[]... sectors)
	{
		byte[] data = new byte[size];
		for (int i = 0; i < sectors.length; i++)
			System.arraycopy(sectors[i], 0, data, i * 512, sectors[i].length);
		return data;
	}

	@Test
	void FindMapsSectorsToSignatures() throws InterruptedException
	{
		SignatureStore store = Store();
		SignatureFinder finder = new SignatureFinder(store.ParseTreeBytes(), new Object());
		finder.start();

		byte[] longChanged = LONG.clone();
		// Byte 18 holds 19 and becomes 20, so this sector no longer matches the Long signature.
		longChanged[18]++;
		// Six sectors with LBA 1000 first: 1002 holds the altered pattern and 1003 is all zero, so
		// neither is reported; the last sector has only four bytes and still matches JPEG.
		byte[] data = Sectors(5 * 512 + 4, JPEG, LONG, longChanged, new byte[0], EXIF, JPEG);
		finder.Find(new CopyBuffer(data, data.length), 1000);
		finder.WaitWhileProcessing();

		Map<Long, Integer> expected = new HashMap<Long, Integer>();
		expected.put(1000L, store.Signatures().get(0).SignatureId());
		expected.put(1001L, store.Signatures().get(2).SignatureId());
		expected.put(1004L, store.Signatures().get(1).SignatureId());
		expected.put(1005L, store.Signatures().get(0).SignatureId());
		assertEquals(expected, finder.FlushResults());

		finder.Stop();
		finder.join(5000);
		assertFalse(finder.isAlive());
	}

	@Test
	void FlushResultsHandsOverAtMostABatch() throws InterruptedException
	{
		int batchSize = SignatureFinder.MAX_FLUSH_BATCH_SIZE;
		SignatureFinder finder = new SignatureFinder(Store().ParseTreeBytes(), new Object());
		finder.start();
		try
		{
			// The batch size is a shared static, so the finally block puts it back for other
			// tests; three matches then come out as 2, 1 and 0.
			SignatureFinder.MAX_FLUSH_BATCH_SIZE = 2;
			byte[] data = Sectors(3 * 512, JPEG, EXIF, LONG);
			finder.Find(new CopyBuffer(data, data.length), 0);
			finder.WaitWhileProcessing();

			assertEquals(2, finder.FlushResults().size());
			assertEquals(1, finder.FlushResults().size());
			assertEquals(0, finder.FlushResults().size());
		}
		finally
		{
			SignatureFinder.MAX_FLUSH_BATCH_SIZE = batchSize;
			finder.Stop();
			finder.join(5000);
		}
	}
}
