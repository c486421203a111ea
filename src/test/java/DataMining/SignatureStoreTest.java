/*
 * Checks how SignatureStore.Build parses comma separated rows of name, hex bytes, two further
 * fields, extension and category.
 */
package DataMining;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SignatureStoreTest
{
	@Test
	void BuildListsSignaturesById()
	{
		SignatureStore store = new SignatureStore();
		// Spaces around fields and a CRLF line end are accepted; toString shows extension, hex,
		// name and category in that order.
		store.Build("JPEG image, FF D8 FF E0, 0, 0, jpg, Picture\r\nZIP archive,50 4B 03 04,0,0,zip,Archive");

		assertEquals(2, store.Signatures().size());
		for (Signature signature : store.Signatures())
			assertEquals(signature, store.SignatureById(signature.SignatureId()));
		assertEquals("<jpg:FF D8 FF E0:JPEG image:Picture>", store.Signatures().get(0).toString());
		assertEquals("<zip:50 4B 03 04:ZIP archive:Archive>", store.Signatures().get(1).toString());
	}

	@Test
	void BuildSkipsBadRows()
	{
		SignatureStore store = new SignatureStore();
		// Rows with a non-hex byte, only five fields or a three byte pattern are dropped, and the
		// two good rows keep their order.
		store.Build("A,11 22 33 44,0,0,a,X\nBad hex,11 2G 33 44,0,0,b,X\nFew fields,11 22 33 44,0,0,c\n"
			+ "Short,11 22 33,0,0,d,X\nB,55 66 77 88,0,0,e,X");

		assertEquals(2, store.Signatures().size());
		assertEquals("a", store.Signatures().get(0).FileExtension());
		assertEquals("e", store.Signatures().get(1).FileExtension());
		assertThrows(IllegalArgumentException.class, () -> store.Build(null));
	}
}
