/*
 * One node of the binary match tree that SignatureStore builds and serializes.
 */
package DataMining;

public class ParseNode
{
	public CompareActionResult Action;
	public CompareAction CompareAction; //key
	public int FoundSignatureId;
	public ParseNode OnSuccess; //true
	public ParseNode OnFail; //false
}
