/*
 * Parses one comma-separated signature row into hex bytes and descriptive fields, then turns the
 * bytes into the CompareAction tests used to build the match tree. Each instance takes the next id
 * from a static counter when it is constructed. Ids therefore start at 1 and still advance for
 * rows that later fail to parse.
 */
package DataMining;

import java.util.ArrayList;

public class Signature
{
	private boolean __Initialized;
	private int __SignatureId;
	
	private byte[] __Bytes;
	private String __StringBytes;
	
	private String __FileExtension;
	private String __FileDescription;
	private String __Category;
	
	private ArrayList<CompareAction> __Actions = new ArrayList<CompareAction>();

	private static int __LastId = 0;
	
	public Signature()
	{
		__SignatureId = GetID();
	}
	
	private static int GetID()
	{
		__LastId++;
		return __LastId;
	}
	
	private void InitCompareActions()
	{	
		for (int i = 0; i < Math.min(16, __Bytes.length); i++) //for first 16 bytes we add action for each one byte
		{
			CompareAction ca = new CompareAction(i, 1, new byte[] { __Bytes[i] });
			__Actions.add(ca);
		}

		// Example for 23 bytes: one-byte actions at 0 to 15, one four-byte action at 16, then
		// one-byte actions at 20, 21 and 22; for 17 to 19 bytes the four-byte loop runs zero
		// times.
		if (__Bytes.length > 16)
		{
			for (int i = 4; i < __Bytes.length / 4; i++) //for all remaing 4-byte part of the signature we add 4-bytes Actions
			{
				CompareAction ca = new CompareAction(i * 4, 4,
					new byte[] { __Bytes[i * 4],
						__Bytes[i * 4 + 1],
						__Bytes[i * 4 + 2],
						__Bytes[i * 4 + 3] });

				__Actions.add(ca);
			}
			
			if (__Bytes.length % 4 != 0) //for all unparsed bytes we add single byte action for each one
			{
				int startPos = __Bytes.length / 4 * 4;
				for (int i = 0; i < __Bytes.length % 4; i++)
				{
					CompareAction ca = new CompareAction(startPos + i, 1, new byte[]{__Bytes[startPos+i]});
					__Actions.add(ca);
				}
			}
		}
	}
	
	public boolean InitFromString(String row)
	{
		// Fields 0, 1, 4 and 5 hold the description, hex bytes, extension and category; fields 2
		// and 3 are not read.
		String[] values = row.split(",");
		if(values.length < 6)
			return false;
		
		for (int i = 0; i < values.length; i++)
		{
			values[i] = values[i].trim();
		}
		
		__FileDescription = values[0];
		__StringBytes = values[1].trim(); 

		__FileExtension = values[4];
		__Category = values[5];
		
		String[] byteStrings = values[1].split(" ");
		__Bytes = new byte[byteStrings.length];

		for (int i = 0; i < byteStrings.length; i++)
		{
			try
			{
				// Each token is parsed as hex and narrowed to a byte, so "FF" becomes -1; an empty
				// token from doubled spaces also makes the parse return false.
				__Bytes[i] = (byte)Integer.parseInt(byteStrings[i], 16);
			}
			catch(NumberFormatException e)
			{
				return false;
			}
		}
		
		InitCompareActions();
		
		__Initialized = true; //we assume that after InitCompareActions no exceptions can happend and object is valid
		return true;
	}
	
	public int BytesCount()
	{
		if(!__Initialized)
			return 0;
		
		return __Bytes.length;
	}
	
	@Override
	public String toString()
	{
		return String.format("<%s:%s:%s:%s>", __FileExtension, __StringBytes, __FileDescription, __Category);
	}

	public ArrayList<CompareAction> Actions() { return __Actions; }

	public int SignatureId() { return __SignatureId; }

	public String FileExtension() { return __FileExtension; }

	public String FileDescription() { return __FileDescription; }

	public String Category() { return __Category; }
}
