/*
 * Checks that a CompareAction built from a signature string matches the bytes at its position in a
 * buffer, and fails once one byte it covers differs.
 */
package DataMining;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Common.Buffers.CopyBuffer;

import org.junit.jupiter.api.Test;

class CompareActionTest
{
	@Test
	void MatchComparesBytesAtPosition()
	{
		Signature signature = new Signature();
		signature.InitFromString("Long,01 02 03 04 05 06 07 08 09 0A 0B 0C 0D 0E 0F 10 F1 82 13 94 15 16,0,0,lng,X");
		byte[] bytes = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, (byte)0xF1, (byte)0x82, 0x13, (byte)0x94, 0x15, 0x16 };

		// Actions 0 to 15 test one byte each; action 16 tests the four bytes at 16.
		for (CompareAction action : new CompareAction[] { signature.Actions().get(5), signature.Actions().get(16) })
		{
			assertEquals(action.Position() == 5 ? 1 : 4, action.Size());
			assertTrue(action.Match(new CopyBuffer(bytes, bytes.length).ByteBuffer()));

			byte[] changed = bytes.clone();
			// Bumps the last byte the action covers, so Match must fail: index 5 for action 5, and
			// index 19 (0x94 to 0x95) for action 16.
			changed[action.Position() + action.Size() - 1]++;
			assertFalse(action.Match(new CopyBuffer(changed, changed.length).ByteBuffer()));
		}
	}
}
