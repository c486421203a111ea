/*
 * Bridges to the native DataMining library, which is loaded once when the class initializes.
 */
package DataMining;

import Common.Helper;

import java.nio.ByteBuffer;

class Native
{
	static
	{
		Helper.LoadNativeLibrary("DataMining");
	}
	
	static native void Initialize(byte[] signatureTree);

	static native int MatchSignature(ByteBuffer buffer, int offset); //returns signature id
}
