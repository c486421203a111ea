package DataMining;

import Common.Buffers.CopyBuffer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

/**
 * Example caller: scans an image file for the signatures of a text file and prints the LBA of each
 * 512 byte sector that starts with one. Arguments: signatures file, image file.
 */
public class ScanImageExample
{
	private static final int SECTORS_PER_BUFFER = 2048;

	public static void main(String[] args) throws IOException
	{
		SignatureStore store = new SignatureStore();
		store.Build(Files.readString(Paths.get(args[0])));

		SignatureFinder finder = new SignatureFinder(store.ParseTreeBytes(), new Object());
		finder.start();

		// Each read takes up to 2048 sectors of 512 bytes, 1,048,576 bytes in all.
		byte[] data = new byte[SECTORS_PER_BUFFER * 512];
		long lba = 0;

		try (InputStream image = new FileInputStream(args[1]))
		{
			int size;
			// readNBytes gives 0 only at end of stream; a shorter last read is passed on with its
			// real size.
			while ((size = image.readNBytes(data, 0, data.length)) > 0)
			{
				finder.Find(new CopyBuffer(data, size), lba);
				// lba is the sector of data[0]; a short last read still adds a full buffer, but
				// the loop ends right after.
				lba += SECTORS_PER_BUFFER;
			}
		}

		finder.WaitWhileProcessing();

		// FlushResults hands over at most one batch, so it is called until it gives an empty map.
		for (Map<Long, Integer> results = finder.FlushResults(); !results.isEmpty(); results = finder.FlushResults())
		{
			// The TreeMap prints the hits in ascending LBA order.
			for (Map.Entry<Long, Integer> result : new TreeMap<Long, Integer>(results).entrySet())
				System.out.println(result.getKey() + " " + store.SignatureById(result.getValue()));
		}

		finder.Stop();
	}
}
