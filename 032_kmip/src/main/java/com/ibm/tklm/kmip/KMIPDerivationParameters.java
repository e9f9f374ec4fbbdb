/*
 * Holds KMIP derivation parameters (cryptographic parameters, initialization vector, derivation
 * data, salt and iteration count) and moves them between plain Java values and tagged KMIP
 * structures. One constructor wraps raw byte arrays and an Integer into tagged data objects,
 * skipping nulls. Another walks a parsed structure and picks out each field by its tag.
 * getKMIPDataTypeObject rebuilds a structure from the same tags, and toString formats that
 * structure, falling back to toOnelineString if formatting throws.
 */
package com.ibm.tklm.kmip;

import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPDerivationParameters 
{
	private static Logger logger = Logger.getLogger(KMIPDerivationParameters.class.getName());
	
	/**
	 * Each field stays null when its value is absent, both after the value constructor and after
	 * parsing.
	 */
	private KMIPDataInteger iterationCount;
	private KMIPDataOctetString initializationVector;
	private KMIPDataOctetString derivationData;
	private KMIPDataOctetString salt;
	private CryptographicParameters cryptographicParameters;
	
	//-------------------------------------------------------------------------
	
	public KMIPDerivationParameters(CryptographicParameters cryptographicParameters,
									byte [] initializationVector,
									byte [] derivationData,
									byte [] salt,
									Integer iterationCount) 
	{
		super();
		
		this.cryptographicParameters = cryptographicParameters;
		
		if (initializationVector != null) 
		{
			// The tags used here must match the cases of the parsing switch below, so that a
			// structure built by getKMIPDataTypeObject parses back into the same fields.
			this.initializationVector = new KMIPDataOctetString(4325434,initializationVector);
		}
		
		if (derivationData != null) 
		{
			this.derivationData = new KMIPDataOctetString(4325424,derivationData);
		}
		
		if (salt != null) {
			this.salt = new KMIPDataOctetString(4325508,salt);
		}

		if (iterationCount != null) {
			this.iterationCount = new KMIPDataInteger(4325436,iterationCount);
		}		
	}
	
	/**
	 * The parsing context is not used; the struct constructor does all the work.
	 */
	public KMIPDerivationParameters(ParsingContext context, KMIPDataStruct kmipStruct) throws KMIPException {
		this(kmipStruct);
	}

	public KMIPDerivationParameters(KMIPDataStruct kmipStruct) 
		throws KMIPException
	{
		super();

		KMIPDataTypeObject kmipDataTypeObject;
		int fieldTag;
		
		// Null and empty structures are rejected with reason 7. A structure holding only null
		// entries passes this check and yields an object with every field null.
		if (kmipStruct == null) 
		{
			String errorNullArgument = KMIPText.getErrorFieldIsNull("KMIPText.FIELD_DERIVATION_PARAMETERS");
			throw new KMIPException(7,errorNullArgument);
		}
		
		ArrayList<KMIPDataTypeObject> dataList = kmipStruct.getValue();

		if ((dataList == null) || (dataList.size() == 0)) 
		{
			String errorEmptyStructure = KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_DERIVATION_PARAMETERS");
			throw new KMIPException(7,errorEmptyStructure);
		}

		// loop list and retrieve fields
		
		for (int i=0; i<dataList.size(); i++)
		{
			kmipDataTypeObject = dataList.get(i);

			// Null entries are logged at debug level and skipped, so they do not fail the whole
			// parse.
			if (kmipDataTypeObject == null) 
			{
				String errorParsedObjectIsNull = KMIPText.getParsedObjectIsNullText();
				logger.debug(errorParsedObjectIsNull);
				continue;
			}

			fieldTag = kmipDataTypeObject.getTag();

			switch(fieldTag)
			{
			case 4325419: // cryptographic parameters
				
				// The field is assigned only when Utilities.writeValue returns true for the value
				// held so far, so how a repeated tag is handled rests on that call.
				if (Utilities.writeValue(cryptographicParameters,fieldTag))
				{
					KMIPDataStruct struct = kmipDataTypeObject.getDataStruct(fieldTag);
					// The nested structure is parsed by CryptographicParameters itself.
					cryptographicParameters = new CryptographicParameters(struct);
				}
				
				break;
				
			case 4325434: // initialization vector
				
				if (Utilities.writeValue(initializationVector,fieldTag))
				{
					initializationVector = kmipDataTypeObject.getDataOctetString(fieldTag);
				}
				
				break;
				
			case 4325424: // derivation data
				
				if (Utilities.writeValue(derivationData,fieldTag))
				{
					derivationData = kmipDataTypeObject.getDataOctetString(fieldTag);
				}
				
				break;

			case 4325508: // salt
				
				if (Utilities.writeValue(salt,fieldTag))
				{
					salt = kmipDataTypeObject.getDataOctetString(fieldTag);
				}
				
				break;
				
			case 4325436: // iteration count
				
				if (Utilities.writeValue(iterationCount,fieldTag))
				{
					iterationCount = kmipDataTypeObject.getDataInteger(fieldTag);
				}
				
				break;
				
			// Tags other than the five known ones go to Utilities.handleUnrecognized with the
			// derivation parameters field name; if that call returns, the loop moves on to the
			// next entry.
			default:
				
				String fieldName = KMIPText.getFieldName("KMIPText.FIELD_DERIVATION_PARAMETERS");
				Utilities.handleUnrecognized(kmipDataTypeObject,fieldName);
				break;
			}
		}
	}
	
	//-------------------------------------------------------------------------
	
	public CryptographicParameters getCryptographicParameters() {
		return cryptographicParameters;
	}

	public KMIPDataOctetString getInitializationVector() {
		return initializationVector;
	}

	public KMIPDataOctetString getDerivationData() {
		return derivationData;
	}

	public KMIPDataOctetString getSalt() {
		return salt;
	}

	public KMIPDataInteger getIterationCount() {
		return iterationCount;
	}

	public KMIPDataStruct getKMIPDataTypeObject() 
	{
		// The outer structure carries its own tag. Cryptographic parameters are converted and
		// added only when present, while add is called for the other four as they stand, even when
		// null.
		KMIPDataStruct kmipStruct = new KMIPDataStruct(4325426);
		
		if (cryptographicParameters != null)
		{
			KMIPDataStruct cryptoParms = cryptographicParameters.getKMIPData();
			kmipStruct.add(cryptoParms);
		}		
		
		kmipStruct.add(initializationVector);
		kmipStruct.add(derivationData);
		kmipStruct.add(salt);
		kmipStruct.add(iterationCount);
				
		return kmipStruct;
	}
	
	//-------------------------------------------------------------------------
	
	public String toOnelineString()
	{
		StringBuilder sb = new StringBuilder();
	
	    sb.append("KMIPDerivationParameters");
	    sb.append(" { ");
	    
	    if (cryptographicParameters != null) 
	    {
	    	KMIPDataStruct cryptoParms = cryptographicParameters.getKMIPData();
	    	
	        // Cryptographic parameters are printed through their KMIP structure form with an empty
	        // third argument, unlike the other fields.
	        sb.append(Utilities.getVariableValueAsString(4325419, cryptoParms, ""));
	    }
	    
	    sb.append(Utilities.getVariableValueAsString(4325434, initializationVector));
	    sb.append(Utilities.getVariableValueAsString(4325424, derivationData));
	    sb.append(Utilities.getVariableValueAsString(4325508, salt));
	    sb.append(Utilities.getVariableValueAsString(4325436, iterationCount));

	    sb.append(" } ");
	    
		return sb.toString();
	}
	
	public String toString(int indent) 
	{
		KMIPDataStruct kmipStruct;
		String retval;
		
		try 
		{
			kmipStruct = getKMIPDataTypeObject();
			// Any exception from building or formatting is caught, logged and replaced by the
			// one-line form.
			retval = Utilities.formatKMIPDataTypeObjectOutput(kmipStruct,indent);
		} 
		catch (Exception e) 
		{
			// fall back to the single-line form
			
			logger.error(Messages.getString("KMIPDerivationParameters.0"),e); //$NON-NLS-1$
			
			retval = toOnelineString();
		}
		
		return retval;
	}

	public String toString()
	{
		return toString(0);
	}
}
