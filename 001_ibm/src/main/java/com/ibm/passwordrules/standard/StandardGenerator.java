package com.ibm.passwordrules.standard;

import com.ibm.crypto.fips.provider.IBMJCEFIPS;
import com.ibm.crypto.plus.provider.IBMJCEPlusFIPS;
import com.ibm.passwordrules.PasswordGeneratorInterface;
import com.ibm.security.certclient.base.PkNLSConstants;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The StandardGenerator class is used to implement provider-specific password generation
 * logic according to the rules defined.  It also controls and maintains all of the
 * character ranges used when generating a password.
 *
 */
public class StandardGenerator implements PasswordGeneratorInterface  {

  // This vector of vectors contains the template from which the calling class should
  // generate a password.  This template should be initialized by the setLength(int)
  // method.
  private int initialSize;
  /**
   * This holds one character list per password position, so the generated length equals its size.
   */
  private Vector templateList = null;

  // This object is a lazily initialized PRNG taken from the FIPS security provider,
  // falling back to the IBMSecureRandom algorithm.  It is used to get random numbers
  // to generate the password according to the template list.
  private static SecureRandom random = null;

  // Object used to synchronize the initialize() method.
  private static final Object INIT_LOCK = new Object();

  // This value contains the parameter defining the last character ranges used to
  // initialize the StandardGenerator.
  private static String lastParameter = null; 

  // This collection of Character objects is defined as a resource of this object.
  // If there is a change to the range and it has been changed from the default ranges
  // then these values will be overridden by values defined below.
  private static Collection defaultCharList = null;

  // The default JAVA FIPS security provider that should be used for this rule set implementation
  private static String DEFAULT_JAVA_FIPS_SECURITY_PROVIDER = "IBMJCEPlusFIPS";

  // This is the default ranges used to initialize the defaultCharList value above.
  private static int[][] DEFAULT_CHARACTER_RANGES = {
      { 0x30, 0x39 }, { 0x41, 0x5A }, { 0x61, 0x7A }, //Common characters              0-9A-Za-z
      { 0x21, 0x21 }, { 0x23, 0x25 }, { 0x28, 0x2F }, //Special characters             !#$%()*+,-./
      { 0x30, 0x39 }, { 0x3B, 0x3B }, { 0x3D, 0x3D },
      { 0x3F, 0x3F }, { 0x5B, 0x5D }, { 0x5F, 0x60 },
      { 0x7B, 0x7D }, { 0x41, 0x5A }, { 0x61, 0x7A } //Additional characters   0-9;=?[\]_`{|}A-Za-z
  };

  // This is the currently defined ranges used to initialize the defaultCharList
  // value above.
  private int[][] m_characterRanges = DEFAULT_CHARACTER_RANGES;

  /**
   * Constructs a new StandardGenerator object.
   */
  public StandardGenerator() {
    
    // Initiate a generation of 8 characters.
    initialSize = 8;
    // The template starts empty, so generate() returns "" until setLength or initialize(String)
    // has run.
    templateList = new Vector();

  }

  /**
   * Initializes this StandardGenerator object to it's default state.
   */
  private void initialize() {
    
    // Existing positions are kept as they are. Only positions beyond the current size get a fresh
    // copy of the shared list.
    setLength(initialSize);
    
  }

  /**
   * Generates a password based on the defined template.
   * @return The generated string.
   */
  public String generate() {
    
    String generatedString = "";
    
    for (int i = 0; i < templateList.size(); i++) {
      Vector charList = (Vector)templateList.elementAt(i);
      // nextInt throws IllegalArgumentException for a bound of 0, so every position must hold at
      // least one character.
      int index = getRandom().nextInt( charList.size());
      Character character = (Character)charList.elementAt(index);
      generatedString += character;
    }
    
    return generatedString;
    
  }

  /**
   * Sets the length of the generated password.
   * @param length The length of the generated password.
   */
  public void setLength(int length) {
    
    int currentLength = templateList.size();

    if (currentLength < length) {
      for (int i = currentLength; i < length; i++) {
        // defaultCharList must already be built by initialize(String), because newCharList casts
        // and clones it. Each new position gets its own copy.
        templateList.addElement( newCharList() );
      }
    } 
    else if (currentLength > length) {
      //Truncate at the end of the template....
      for (int i = length; i < currentLength; i++) {
        // Positions are removed from the end, so the lists at earlier positions survive a shrink.
        templateList.removeElementAt( templateList.size() - 1 );
      }
    }
  }

  /**
   * Adds characters from the defined character array to all lists within
   * the template list.
   * @param list The array of characters to add to all of the character lists.
   */
  public void addChars(char[] list) {
    Iterator itor = templateList.iterator();

    while (itor.hasNext()) {
      Collection charList = (Collection)itor.next();
      for (int i = 0; i < list.length; i++) {
        Character character = new Character( list[i] );
        // Characters already in a list are not added again, so applying the same chars twice
        // changes nothing. Duplicates already there remain.
        if (!charList.contains( character )) {
          charList.add( character );
        }
      }
    }
  }

  /**
   * Not implemented; the character lists are left unchanged.
   * @param charList The array of characters, ignored.
   */
  public void removeChars(char[] charList) {
  }

  /**
   * Make all of the Character objects within the list upper-case by removing
   * the lower-case letters.
   */
  public void allUpperCase() {


    // Go through each of the lists, removing lower-case characters.
    Iterator itor = templateList.iterator();

    while (itor.hasNext()) {
      Collection charList = (Collection)itor.next();

      // The loop iterates over a copy so charList can be changed meanwhile. Each remove drops one
      // occurrence, and the copy visits every duplicate, so all of them go.
      Collection tempList = new Vector(charList);
      Iterator charItor = tempList.iterator();
      while(charItor.hasNext()){
        Character character = (Character)charItor.next();
        // Only characters of type LOWERCASE_LETTER are removed; digits and symbols stay.
        if(Character.getType(character.charValue()) == Character.LOWERCASE_LETTER) {
          charList.remove(character);
        }
      }//inner loop
    }//outer loop


  }

  /**
   * Make all of the Character objects within the list lower-case by removing
   * the upper-case letters.
   */
  public void allLowerCase() {

    // Go through each of the lists, removing upper-case characters.
    Iterator itor = templateList.iterator();
    while (itor.hasNext()) {
      Collection charList = (Collection)itor.next();

      Collection tempList = new Vector(charList);
      Iterator charItor = tempList.iterator();
      while(charItor.hasNext()){
        Character character = (Character)charItor.next();
        if(Character.getType(character.charValue()) == Character.UPPERCASE_LETTER) {
          charList.remove(character);
        }
      }//inner loop
    }//outer loop
  }

  /**
   * Replaces the character arrays in templateList from start to end with the
   * characters defined in the char[] array parameter provided..
   * @param chars A char[] containing the characters that should be used for
   * this range.
   * @param startIndex The index of the character array to start the update from.
   * @param endIndex The index of the character array to end the update at,
   * or Integer.MAX_VALUE for the end of the template.
   */
  public void setCharListAt(char[] chars, int startIndex, int endIndex) {
    Collection charV;

    // Both indexes are inclusive, so (chars, 0, 0) replaces the first position only. Indexes
    // outside the template throw from setElementAt.
    if (endIndex == Integer.MAX_VALUE) { // signifies - to end of templ
      endIndex = templateList.size() - 1;
    }

    for (int i = startIndex; i <= endIndex; i++) {
      // Each position gets its own Vector, so later edits to one position do not affect the
      // others.
      charV = new Vector();

      for (int j = 0; j < chars.length; j++) {
        charV.add( new Character( chars[j] ) );
      }
      templateList.setElementAt( charV, i);
    }
  }

  /**
  * Helper constructor method used to make a default Collection object. 
  * 
  * The default Character ranges are defined as a static variable at the 
  * top of this class..  
  */
  private Collection newCharList() {
    // A copy of the Vector holding the characters of the current character ranges.
    return (Collection)( (Vector)defaultCharList ).clone();
  }

  /**
  * Helper method for initializing the default Character list from the
  * currently defined character ranges.  Each range includes both its first
  * and its last character.
  */
  private void initializeCharList() {
    // Create the Vector that we'll use to hold our character information.
    Vector tempDefaultCharList = new Vector();

    // Overlapping ranges produce duplicates. With the default ranges each digit and letter appears
    // twice among 147 entries, against once for each of the 23 symbols, so a given letter is twice
    // as likely as a given symbol.
    for (int i = 0; i < m_characterRanges.length; i++) {
      int startRange = m_characterRanges[i][0];
      int endRange = m_characterRanges[i][1];

      // Both ends are included, so "65,90" yields 26 characters. A range whose start exceeds its
      // end adds nothing.
      for (int j = startRange; j <= endRange; j++) {
        char ch = (char) j;
        tempDefaultCharList.add(new Character(ch));
      }
    }

    // If everything went as planned, then replace the defaultCharList.
    defaultCharList = (Collection) tempDefaultCharList;
  }

  /**
   * Helper method that lazily loads a PRNG that is used to generate the random
   * numbers for the Collection contained within the template list.
   *
   * @return A SecureRandom from the FIPS security provider, or one using the
   *         IBMSecureRandom algorithm if the provider lacks the algorithm.
   */
  private static SecureRandom getRandom() {
    if (random == null) {
      try {
        // The provider is looked up by name and registered only if it is missing.
        Provider fipsProvider = Security.getProvider(DEFAULT_JAVA_FIPS_SECURITY_PROVIDER);
        if(null == fipsProvider) {
          addProvider(DEFAULT_JAVA_FIPS_SECURITY_PROVIDER);
        }
        random = SecureRandom.getInstance(getSecureRandomDefaultAlgo(DEFAULT_JAVA_FIPS_SECURITY_PROVIDER), DEFAULT_JAVA_FIPS_SECURITY_PROVIDER);
      } catch (NoSuchAlgorithmException nsa) {
        try {
          // The fallback covers a missing algorithm only. A missing provider ends in the
          // RuntimeException below.
          random = SecureRandom.getInstance("IBMSecureRandom");
        } catch (NoSuchAlgorithmException nsa1) {
          throw new RuntimeException(PkNLSConstants.NO_SUCH_ALGORITHM_EXCEPTION + nsa1.getMessage());
        }
      } catch (NoSuchProviderException e) {
        throw new RuntimeException(PkNLSConstants.INVALID_PROVIDER + e.getMessage());
      }
    }
    return random;
  }

  /**
   * Returns the default secure random algorithm for the provider.
   * @param provider
   */
  private static String getSecureRandomDefaultAlgo(final String provider) {
    String algo = "SHA256DRBG";
    // Names are compared ignoring case. Any unlisted provider gets SHA256DRBG.
    if ("IBMJCEFIPS".equalsIgnoreCase(provider)) {
      algo = "SHA2DRBG";
    } else if ("IBMJCEPlusFIPS".equalsIgnoreCase(provider)) {
      algo = "SHA256DRBG";
    }
    return algo;
  }

  /**
    * Adds the security provider to the list of JCE providers.
    * @param provider
    */
  private static void addProvider(final String provider) {
    // Adding only when absent avoids registering the provider twice. Security.addProvider places
    // it after those already installed.
    if ("IBMJCEFIPS".equalsIgnoreCase(provider)
      && (Security.getProvider(provider) == null)) {
        Security.addProvider(new IBMJCEFIPS());
    }
    if ("IBMJCEPlusFIPS".equalsIgnoreCase(provider)
      && (Security.getProvider(provider) == null)) {
        Security.addProvider(new IBMJCEPlusFIPS());
    }
  }

  /**
  * The parameter used to initialize this function will accept an unlimited
  * number of character ranges defined as a String prior to calling initialize().
  *
  * The parameter is split up into character ranges defined by the format "x,y".
  * These ranges should be separated by spaces and define the range of characters
  * available when generating the password.  Each "x" and "y" value should contain
  * integer values, not character values.  "x" is used to specify the beginning of the
  * range and "y" is used to specify the end of the range.  For example, the string
  * "65,90 97,122" defines all upper- and lower-case letters.
  *
  * @param parameter The string parameter used to define the character ranges.
  */
  public void initialize(String parameter) {
    // lastParameter and defaultCharList are static and shared by every instance, hence the shared
    // lock. m_characterRanges belongs to this instance only.
    synchronized (INIT_LOCK) {
      // This code determines whether the parameter has changed since initialize()
      // was last called.  If so, update the m_characterRanges object.  If not,
      // then use the old values.
      if (  (parameter != null) && (  (lastParameter == null) || 
                                      (!lastParameter.equals(parameter))
                                   )
         ) {
        lastParameter = parameter;

        // Generate the character ranges according to the input parameters.
        m_characterRanges = getCharacterRanges(parameter);

        // Reinitialize the character list.
        initializeCharList();
      }

      // If the characterList has not yet been defined, then initialize it to the default value.
      if (defaultCharList == null) {
        // On the first call with a null parameter, the list is built from this instance's ranges,
        // the defaults.
        initializeCharList();
      }

    }
    // This runs outside the lock and only resizes to 8, so positions that already exist keep their
    // old lists even if the shared list was just rebuilt.
    initialize();
  }

  /**
   * This method returns the parsed parameter containing the character ranges to
   * be used to generate the password.
   *
   * @param param Character ranges defined by the format "x,y" as previously
   * described.
   * @return A two-dimensional array containing the character ranges.
   */
  private int[][] getCharacterRanges(String param) {
    // Ranges are separated by spaces only. Integer.decode also accepts hex and octal, so
    // "0x41,0x5A" equals "65,90".
    StringTokenizer tokenizer = new StringTokenizer(param, " ");
    int rangeCount = tokenizer.countTokens();
    int[][] ranges = new int[rangeCount][2];

    int i = 0;
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      int idx = token.indexOf(",");

      int beginRange = -1;
      int endRange = -1;

      // A token without a comma is a one-character range, so "33" gives 33,33. A token that starts
      // with a comma takes this path too and fails in Integer.decode.
      if (idx > 0) {
        beginRange = Integer.decode(token.substring(0,idx)).intValue();
        endRange = Integer.decode(token.substring(idx+1)).intValue();
      } 
      else {
        beginRange = Integer.decode( token.substring(0) ).intValue();
        endRange = beginRange;
      }

      ranges[i][0] = beginRange;
      ranges[i][1] = endRange;
      i++;
    }

    return ranges;
  }

}
