// Stand-in for the larger program's shared helpers: the two that DataMining calls.
package Common;

public class Helper
{
	public static void LoadNativeLibrary(String name)
	{
		System.loadLibrary(name);
	}

	public static void ThreadSleep(long millis, int nanos)
	{
		try
		{
			Thread.sleep(millis, nanos);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
