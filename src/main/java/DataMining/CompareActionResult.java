package DataMining;

/**
 * What a ParseNode does: test its CompareAction and branch, or end the walk with or without a
 * found signature.
 */
public enum CompareActionResult
{
	Continue,
	FinishedFound,
	FinishedNotFound
}
