// Stand-in for the larger program's logger: writes the errors that SignatureFinder passes it to
// standard error.
package Common;

public class AtolaLogger
{
	public static void WriteError(Throwable error)
	{
		error.printStackTrace();
	}
}
