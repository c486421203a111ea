/*
 * Runs native signature matching on a background thread, one CopyBuffer at a time. Find waits
 * until the previous buffer is cleared, stores the new buffer with its starting LBA and notifies
 * the shared monitor. run then wakes, matches each 512-byte sector and records hits by LBA in a
 * concurrent map, and clears the buffer, which releases Find and WaitWhileProcessing. FlushResults
 * drains that map in batches and keeps per-signature counts that cap how many sectors one
 * signature may record.
 */
package DataMining;

import Common.AtolaLogger;
import Common.Buffers.CopyBuffer;
import Common.Helper;

import com.google.common.collect.Maps;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class SignatureFinder extends Thread
{
	/**
	 * Once a signature's flushed count exceeds this, further sectors matching it are not recorded.
	 */
	private static final int SIGNATURE_COUNT_LIMIT = 1000000;
	
	public static int MAX_FLUSH_BATCH_SIZE = 150000;
	
	private boolean __Stopped;
	private final Object __Monitor;
	
	private volatile CopyBuffer __Buffer;
	private long __LBA;
	private final Map<Long, Integer> __LbaToSignatureIdMap;
	
	private final Map<Integer, Integer> __SignatureIdToCountMap;
		
	public SignatureFinder(byte[] signatureTree, Object monitor)
	{
		if (monitor == null)
			throw new IllegalArgumentException("monitor");

		if (signatureTree == null)
			throw new IllegalArgumentException("signatureTree");
		
		setName("SignatureFinder");
		
		__Monitor = monitor;
		__Buffer = null;

		__LbaToSignatureIdMap = Maps.newConcurrentMap();
		__SignatureIdToCountMap = Maps.newConcurrentMap();
		
		Native.Initialize(signatureTree);
	}	
	
	private void UpdateOptimizationStats(long lba, int signatureId)
	{
		Integer count = __SignatureIdToCountMap.get(signatureId);
		
		if(count == null)
		{
			__SignatureIdToCountMap.put(signatureId, 1);
		}
		else 
		{
			__SignatureIdToCountMap.put(signatureId, count + 1);
		}
	}
	
	public void Stop()
	{
		// Nulling the buffer releases callers spinning in Find or WaitWhileProcessing, and the
		// notify wakes run so it sees the stop flag and returns.
		__SignatureIdToCountMap.clear();
		__Stopped = true;
		__Buffer = null;
		Notify();
	}
	
	private void Notify()
	{
		synchronized(__Monitor)
		{
			__Monitor.notify();
		}
	}
	
	@Override
	public void run()
	{
		while (!__Stopped)
		{
			int offset;

			synchronized (__Monitor)
			{
				while (true)
				{
					// The loop re-checks after every wake-up, so a notify that arrives with no
					// buffer and no stop just resumes waiting.
					if (__Buffer != null)
					{
						offset = 0;
						break;
					}
					
					if (__Stopped)
						return;

					try
					{
						__Monitor.wait();
					}
					catch (InterruptedException ex)
					{
						AtolaLogger.WriteError(ex);
					}
					
					if (__Stopped)
						return;
				}
			}

			try
			{
				for (; offset < __Buffer.DataSize(); offset += 512)
				{
					//the buffer is passed to native code only for the first sector, further sectors are addressed by offset
					ByteBuffer buffer = (offset == 0 ? __Buffer.ByteBuffer() : null);
					
					int signatureId = Native.MatchSignature(buffer, offset);
					
					Integer foundCount = __SignatureIdToCountMap.get(signatureId);
					
					// A negative id means no match. Example: with __LBA 1000, the sector at offset
					// 1536 is stored under LBA 1003.
					if (signatureId >= 0 && (foundCount == null || foundCount.intValue() <= SIGNATURE_COUNT_LIMIT))
					{
						long currentLBA = __LBA + offset / 512;
						__LbaToSignatureIdMap.put(currentLBA, signatureId);
					}
				}
			}
			catch(Exception e)
			{				
				AtolaLogger.WriteError(e);				
			}
			finally
			{
				// This runs even after an exception, so a failed batch still releases waiting
				// callers.
				__Buffer = null;
			}
		}
	}

	private boolean IsMaxResultHashMapSize()
	{
		return __LbaToSignatureIdMap.size() >= MAX_FLUSH_BATCH_SIZE;
	}
		
	public void Find(CopyBuffer copyBuffer, long LBA)
	{
		if (copyBuffer == null)
			throw new IllegalArgumentException("copyBuffer");
		
		if(copyBuffer.ByteBuffer() == null)
			throw new IllegalArgumentException("copyBuffer.ByteBuffer()");
		
		while(__Buffer != null)
		{
			Helper.ThreadSleep(0, 1000);
		}
		
		__LBA = LBA;
		__Buffer = copyBuffer;
		
		Notify();
	}
	
	public Map<Long, Integer> FlushResults()
	{			
		// Takes at most MAX_FLUSH_BATCH_SIZE entries, and counts are updated only when a full
		// batch is taken: with 200000 pending, all 150000 flushed hits are counted, but a final
		// 40000 are not.
		int flushSize =  Math.min(MAX_FLUSH_BATCH_SIZE, __LbaToSignatureIdMap.size());
		Map<Long, Integer> result = new HashMap<Long, Integer>(flushSize);
		
		int addedCount = 0;
		
		for(long lba: __LbaToSignatureIdMap.keySet())
		{
			if(addedCount >= flushSize)
				break;
			
			int signatureId = __LbaToSignatureIdMap.remove(lba);
			result.put(lba, signatureId);
										
			if(flushSize == MAX_FLUSH_BATCH_SIZE)
				UpdateOptimizationStats(lba, signatureId);
			
			addedCount++;
		}
		
		return result;
	}
	
	public void WaitWhileProcessing()
	{
		while(__Buffer != null)
		{
			Helper.ThreadSleep(0, 1000);
		}
	}
}
