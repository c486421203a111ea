/*
 * Parses signature rows into Signature objects, indexes them by id, and builds a binary decision
 * tree of CompareAction tests that identifies the signature a buffer starts with. Build must run
 * before the accessors or serialization. ParseTreeBytes flattens the tree big-endian with children
 * before parents, so every child offset is known when its parent is written.
 */
package DataMining;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;

class SignatureStore
{
	private ArrayList<Signature> __Signatures;
	
	private HashMap<Integer, Signature> __SignatureDictionary;
	
	private ParseNode __ParseTreeRoot;
	
	public SignatureStore()
	{
		
	}		
	
	/**
	 * The first signature's next test at or after position becomes this node. Signatures sharing
	 * that test go to the success branch, which continues after the tested bytes, and the rest go
	 * to the fail branch at the same position. Example: with FF D8 FF E0 and FF D8 00 01, the
	 * tests at 0 and 1 succeed for both, and the test at 2 splits them.
	 */
	private static ParseNode BuildMatchTree(ArrayList<Signature> signatures, int position)
	{
		ParseNode parseNode = new ParseNode();

		if (signatures.isEmpty())
		{
			parseNode.Action = CompareActionResult.FinishedNotFound;
		}
		else
		{
			Signature signature = signatures.get(0);

			ArrayList<CompareAction> actualActions = new ArrayList<CompareAction>();

			for (int i = 0; i < signature.Actions().size(); i++)
			{
				CompareAction action = signature.Actions().get(i);
				if (action.Position() >= position)
					actualActions.add(action);
			}

			// The first signature has no tests left on this path, so it is reported as the match.
			if (actualActions.isEmpty())
			{
				parseNode.Action = CompareActionResult.FinishedFound;

				parseNode.FoundSignatureId = signature.SignatureId();
			}
			else
			{
				parseNode.Action = CompareActionResult.Continue;
				
				CompareAction action = actualActions.get(0);
				parseNode.CompareAction = action;
				
				//Go by fail way
				ArrayList<Signature> failList = FilterList(false, action, signatures);
				// The first signature always holds this action, so the fail list is shorter and
				// the recursion ends.
				parseNode.OnFail = BuildMatchTree(failList, action.Position());
				
				//Go by success way
				ArrayList<Signature> successList = FilterList(true, action, signatures);
				parseNode.OnSuccess = BuildMatchTree(successList, action.Position() + action.Size());
			}
		}
	
		return parseNode;
	}
	
	private static ArrayList<Signature> FilterList(boolean includeFound, CompareAction action, ArrayList<Signature> signatures)
	{
		//Filter list
		//Leave only those signatures that have such an action if includeFound is true, or that lack it otherwise
		ArrayList<Signature> filteredSignatures = new ArrayList<Signature>();
		
		for (int i = 0; i < signatures.size(); i++ )
		{
			boolean found = false;
			
			Signature sig = signatures.get(i);
			
			for (int k = 0; k < sig.Actions().size(); k++)
			{
				if (sig.Actions().get(k).equals(action))
				{
					found = true;
					break;
				}
			}
				
			// Actions count as the same only when position, size and bytes are all equal.
			if (found == includeFound)
				filteredSignatures.add(sig);
		}
		
		return filteredSignatures;
	}

	void Build(String textWithSignatures)
	{
		if(textWithSignatures == null)
			throw new IllegalArgumentException("textWithSignatures");
					
		__Signatures = new ArrayList<Signature>();
		__SignatureDictionary = new HashMap<Integer, Signature>();
		
		String[] rows = textWithSignatures.split("\n");
		for (String row : rows)
		{
			Signature signature = new Signature();

			if (!signature.InitFromString(row))
				continue;

			// Dropped rows still consumed an id, so stored ids can have gaps.
			if(signature.BytesCount() < 4) //we require at least four bytes per signatures
				continue;
			
			__Signatures.add(signature);
			
			__SignatureDictionary.put(signature.SignatureId(), signature);
		}
		
		__ParseTreeRoot = BuildMatchTree(__Signatures, 0);
	}

	public ArrayList<Signature> Signatures() { return __Signatures; }

	ParseNode ParseTree()
	{
		return __ParseTreeRoot;
	}

	/**
	 * Writes the tree for the native matcher: each node after its children, then the root's
	 * offset; src/main/c/DataMining.c reads it.
	 */
	byte[] ParseTreeBytes()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bytes);

		try
		{
			stream.writeInt(WriteNode(__ParseTreeRoot, stream));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}

		return bytes.toByteArray();
	}

	private static int WriteNode(ParseNode node, DataOutputStream stream) throws IOException
	{
		int onSuccess = 0;
		int onFail = 0;

		if (node.Action == CompareActionResult.Continue)
		{
			onSuccess = WriteNode(node.OnSuccess, stream);
			onFail = WriteNode(node.OnFail, stream);
		}

		// Layout: the result ordinal as one byte; for Continue, the position, size, raw bytes and
		// both child offsets; for FinishedFound, the signature id; nothing more for
		// FinishedNotFound.
		int offset = stream.size();
		stream.writeByte(node.Action.ordinal());

		if (node.Action == CompareActionResult.Continue)
		{
			stream.writeInt(node.CompareAction.Position());
			stream.writeInt(node.CompareAction.Size());
			stream.write(node.CompareAction.Data());
			stream.writeInt(onSuccess);
			stream.writeInt(onFail);
		}

		if (node.Action == CompareActionResult.FinishedFound)
			stream.writeInt(node.FoundSignatureId);

		return offset;
	}

	Signature SignatureById(int id)
	{
		return __SignatureDictionary.get(id);
	}
}
