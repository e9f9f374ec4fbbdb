package com.ibm.tklm.common.util;

import com.ibm.tklm.common.exception.KLMException;

import java.util.Hashtable;
import java.util.Vector;

/**
This class provides a simple method of parsing options
from the command line, much like the
<a href=http://en.wikipedia.org/wiki/Getopt>getopt library</a>
that most C programs use.
<p>The legal options are given either as one option string
or as an array of option names.</p>
<p>Sample option string:</p>
<pre><code>	    abc:d:
</code></pre>
<p>Each character is an option. If an option is followed by a ":",
then it must be followed by a value on the command line
(e.g., <code>-c filename</code>); otherwise it takes no value.</p>
<p>Sample option array:</p>
<pre><code>	    {"a", "b", "c:", "d:"}
</code></pre>
<p>Each entry is an option name without the dash; a trailing ":"
means that the option must be followed by a value.</p>
<p>
Values are kept in a Hashtable keyed by the option including its
leading dash; options without a value are stored with an empty string.
None of the options is required.
<p>
If multiples are allowed, an option that takes a value may occur
several times; its values are then kept in a Vector in the order in
which they appeared on the command line.
Requesting a single value then returns only the first value found.
<p>
Unknown options, missing values and duplicate options that are
not allowed cause <code>KLMException</code> to be thrown.
A <code>null</code> option string, or a <code>null</code> or empty
option array, also causes <code>KLMException</code> to be thrown.
<p>
Requesting values for options not specified on the command line
results in null being returned, not an exception.

<h3>Notes</h3>
<p>

Do not put a string inside this class
that needs to be translated.
Each string needs to be part of a different resource bundle
in order for it to be translated,
and this class is just a utility.
*/
public class CommandOptions  {

    /** Prefix of every option */
    private static final String          dash = "-";

    // Private members
    // -------------------------------------------------------------------

    private static final int             NOT_FOUND = -1;

    /**
     * Codes returned by getOption. NOT_FOUND also matches the indexOf miss value in the string
     * parser.
     */
    private static final int             EXPECT_VALUE = 1;

    private static final int             DONT_EXPECT_VALUE = 2;

    private Hashtable                    values;
    
    // Allows duplicate values to be placed in a vector
    private boolean                      allowMultiples;

    /**
     * Stays -1 when no argument starting with a dash was seen.
     */
    private int                          lastIndex = -1;

    // Array of command line options as originally passed to constructor
    private String[]                     options;

    /**
     * Stored for options that take no value, so isSet sees them while getValue returns "".
     */
    private final String set = "";

    // Constructors
    // ------------------------------------------------------------------------

    /**
     * Create a CommandOptions instance for the command line
     * arguments using the given option string.
     * This will create a CommandOptions instance
     * that does not allow options to occur multiple times.
     *
     * @param args the command line arguments
     * @param optionString the option string
     * @exception KLMException if the option string is null,
     *   or if there is a problem with the command line parameters
     */
    public CommandOptions(String[] args, String optionString) throws KLMException {
	parse(args, optionString, false);
    }

    /**
     * Create a CommandOptions instance for the command line
     * arguments using the given option string.
     *
     * @param args the command line arguments
     * @param optionString the option string
     * @param allowMultiples if true, then multiple values are allowed
     * @exception KLMException if the option string is null,
     *   or if there is a problem with the command line parameters
     */
    public CommandOptions(String[] args, String optionString, boolean allowMultiples) 
	throws KLMException {
	parse(args, optionString, allowMultiples);
    }

    /**
     * Create a CommandOptions instance for the command line
     * arguments using the given options.
     * This will create a CommandOptions instance
     * that does not allow options to occur multiple times.
     *
     * @param args the command line arguments
     * @param options the option array
     * @exception KLMException if the option array is null/empty,
     *   or if there is a problem with the command line parameters
     */
    public CommandOptions(String[] args, String[] options) throws KLMException {
	parse(args, options, false);
    }

    /**
     * Create a CommandOptions instance for the command line
     * arguments using the given options.
     *
     * @param args the command line arguments
     * @param options the option array
     * @param allowMultiples if true, then multiple values are allowed
     * @exception KLMException if the option array is null/empty,
     *   or if there is a problem with the command line parameters
     */
    public CommandOptions(String[] args, String[] options, boolean allowMultiples) 
	throws KLMException {
	parse(args, options, allowMultiples);
    }


    // Private
    // -----------------------------------------------------------------------


    // Parse and save using an option string.
    // For example, the options -a, -b, -c value and -d value
    // come to this option string:
    //			"abc:d:"
    private void parse(String[] args, String optionString, boolean allowMultiples) 
	throws KLMException {
	// A null option string is rejected even when args is null.
	if (optionString == null) {
	    throw new KLMException("Null options");
	}
        // Null args give an empty table rather than an error, so every lookup returns null or
        // false.
        if (args == null) {
	    values = new Hashtable(0);
	    return;
	}

	this.allowMultiples = allowMultiples;
	String arg;
	String value;
	values = new Hashtable(args.length);
	int argsLength = args.length;
	boolean contains;
	int expectValue = NOT_FOUND;
	int optLen = optionString.length();

	// Arguments not starting with '-' are skipped, not taken as the end of the options; in "-a foo
	// -b" both options are parsed.
	for (int i=0; i < argsLength; i++) {
	    if (args[i].charAt(0) == '-') {
		arg = args[i];

		// Check if option passed in is valid 
		if (arg.length() < 2) {
		    throw new KLMException(arg);
		}
		// Here expectValue is an index into optionString, not an EXPECT_ code. Only the letter
		// after the dash is looked up, while the whole argument is the stored key: with "abc:d:",
		// "-ax" is accepted as a flag and kept under "-ax".
		if ((expectValue = optionString.indexOf(arg.charAt(1))) == NOT_FOUND) {
		    throw new KLMException(arg);
		}

		contains = values.containsKey(arg);

		// Save it
		if (expectValue < optLen-1) {  // it's not last option
		    // A ':' right after the letter makes the next argument the value, whatever it looks
		    // like: "-c -a" stores "-a" as the value of "-c".
		    if (optionString.charAt(expectValue+1) == ':') {   // expect value
			// Repeats of a value option are allowed only with allowMultiples; repeats of a flag
			// are always rejected.
			if (contains && !allowMultiples) {
			    throw new KLMException(arg); // no duplicates
			}
			// Advancing i consumes the value so the loop does not parse it as an option.
			++i;
			if (i < argsLength) {
			    value = args[i];
			} else {
			    throw new KLMException(arg); // no value
			}
		    } else {   // unexpected value
			if (contains) {
			    throw new KLMException(arg); // no duplicates
			}
			value = set;
		    }
		} else {   // it's the last option
		    // The last letter of the option string has no ':' after it, so it is always a flag.
		    if (contains) {
			throw new KLMException(arg); // no duplicates
		    }
		    value = set;
		}
		save(arg, value, contains);
		// Records the index of the option, or of its value when one was consumed.
		lastIndex = i;
	    }
	}
    }


    // Parse and save using an option array.
    // For example, the options -a, -b, -c value and -d value
    // come to this option array:
    //			{"a", "b", "c:", "d:"}
    private void parse(String[] args, String[] options, boolean allowMultiples) 
	throws KLMException {
	// A null or empty option array is rejected even when args is null.
	if ((options == null) || (options.length == 0)) {
	    throw new KLMException("No options");
	}
        if (args == null) {  	
	    values = new Hashtable(0);
	    return;
	}

	this.allowMultiples = allowMultiples;
	this.options = options;
	String arg;
	String value;
	values = new Hashtable(args.length);
	int argsLength = args.length;
	boolean contains;
	int expectValue = DONT_EXPECT_VALUE;

	for (int i=0; i < argsLength; i++) {
	    if (args[i].charAt(0) == '-') {
		arg = args[i];

		// The key is the full argument, dash included. Unlike the string form, the whole name
		// after the dash must match an entry, so names may be longer than one letter.
		contains = values.containsKey(arg);

		// Check if option passed in is valid 
		if ((expectValue = getOption(arg)) == NOT_FOUND) {
		    throw new KLMException(arg);
		}

		// Save it
		if (expectValue == EXPECT_VALUE) {
		    if (contains && !allowMultiples) {
			throw new KLMException(arg); // no duplicates
		    }
		    ++i;
		    if (i < argsLength) {
			value = args[i];
		    } else {
			throw new KLMException(arg); // no value
		    }
		} else {
		    if (contains) {
			throw new KLMException(arg); // no duplicates
		    }
		    value = set;
		}
		save(arg, value, contains);
		lastIndex = i;
	    }
	}
    }

    // Check that the option passed in is okay.
    // Given a command line options of "a", "b" or "b:", then:
    //		-a ==> valid option, no value expected
    //		-b ==> valid option, invalid value
    //		-b 12 ==> valid option, valid value
    //		-c ==> invalid option
    //	returns NOT_FOUND if no match was found
    //	return EXPECT_VALUE if a value is expected to follow directly after the option
    //	return DONT_EXPECT_VALUE if no value follows directly after the option
    private int getOption(String arg) {
	int returnValue = NOT_FOUND;
	String option;
	// arg always starts with '-' here, so exactly that dash is dropped; "--x" is matched as "-x".
	String optionMatch = arg.substring(1);  // trim the leading dash

	for (int i=0; i < options.length; i++) {
	    int len;
	    // Empty entries match nothing.
	    if ((len = options[i].length()) == 0) {
		continue;
	    }
	    // A lone ":" has length 1, so it is a flag named ":", not a value marker.
	    if ((len > 1) && (options[i].charAt(len-1) == ':')) {
		option = options[i].substring(0, len-1);  // trim the trailing colon
		returnValue = EXPECT_VALUE;
	    } else {
		option = options[i];
		returnValue = DONT_EXPECT_VALUE;
	    }
	    if (optionMatch.equals(option)) {
		return returnValue;
	    }
	    // Reset so a miss on the final entry returns NOT_FOUND rather than that entry's code.
	    returnValue = NOT_FOUND;
	}
	return returnValue;
    }



    // Operations
    // --------------------------------------------------------------------------

    /**
     * Get multiple values for a string option name.
     * For example, given a command line like:
     * <pre><code>
     *		-a -b 11 -b 22 -b 33 -c 77
     * </code></pre>
     * then calling getMultiValue("-b") will return a
     * Vector containing "11", "22", and "33".
     * The Vector contains the order in which the values
     * occurred on the command line.
     *
     * @param option the option string, including the dash
     * @return the value for this option; null if no value
     *	or the option was not set
     * @exception KLMException if there is a problem with the option
     */
    public Vector getMultiValue(String option) throws KLMException {
	// No dash is added here, unlike getValue, so the option must include it. A stored Vector is
	// returned itself, so changes to it show in later results; a single value is wrapped in a new
	// one-element Vector.
	Object o = values.get(option);
	if (o == null) {
	    return null;
	} else if (o instanceof Vector) {
	    return (Vector)o;
	} else {
	    Vector v = new Vector(1);
	    v.add(o);
	    return v;
	}
    }

    /**
     * Get first value for a string option name.
     * For example, given a command line like:
     * <pre><code>
     *		-a -b 11 -b 22 -b 33 -c 77
     * </code></pre>
     * then calling getValue("-b") will always return "11".
     *
     * @param option The option string, with or without the dash
     * @return The first value for this option; null if no value
     *	or the option was not set
     * @throws KLMException If there is a problem with the option
     */
    public String getValue(String option) throws KLMException {
	if (option == null) {
	    throw new KLMException("Null option");
	}
	// A name without a dash gets one, so "b" and "-b" find the same entry.
	if (option.charAt(0) != '-') {
	    option = dash + option;
	}
	Object o =  values.get(option);
	if (o == null) {
	    return null;
	} 
	// A Vector only exists when allowMultiples was set; its first element is the earliest value on
	// the command line.
	if (allowMultiples && (o instanceof Vector)) {
	    return (String)((Vector)o).firstElement();
	}
	return (String)o;
    }


    /**
     * Get the first value for option name as an <code>int</code>
     * by parsing the first value returned by <code>getValue(String)</code>.
     *
     * @param option The option string, including the dash
     * @return the first value for this option as an int.
     * @exception NumberFormatException if the String does not contain a parsable int
     * @exception KLMException if there is a problem with the option or
     * its value doesn't exist or can't be found
     *
     * @see #getValue(String)
     */
    public int getValueAsInt(String option) 
	throws NumberFormatException, KLMException {
	String value = getValue(option);
	// An absent option throws KLMException, but a flag holds "", which is not null, so parsing it
	// throws NumberFormatException.
	if (value == null) {
	    throw new KLMException(option);
	} else {
	    return Integer.parseInt(value);
	}
    }

    /**
     * Get the first value for option name as a <code>long</code>
     * by parsing the first value returned by <code>getValue(String)</code>.
     *
     * @param option The option string, including the dash
     * @return the first value for this option as an long.
     * @exception NumberFormatException if the String does not contain a parsable long
     * @exception KLMException if there is a problem with the option or
     * its value doesn't exist or can't be found
     *
     * @see #getValue(String)
     */
    public long getValueAsLong(String option) 
	throws NumberFormatException, KLMException {
	String value = getValue(option);
	if (value == null) {
	    throw new KLMException(option);
	} else {
	    return Long.parseLong(value);
	}
    }

    /**
     * Get the first value for option name as a <code>float</code>
     * by parsing the first value returned by <code>getValue(String)</code>.
     *
     * @param option The option string, including the dash
     * @return the first value for this option as an float.
     * @exception NumberFormatException if the String does not contain a parsable float
     * @exception KLMException if there is a problem with the option or
     * its value doesn't exist or can't be found
     *
     * @see #getValue(String)
     */
    public float getValueAsFloat(String option) 
	throws NumberFormatException, KLMException {
	String value = getValue(option);
	if (value == null) {
	    throw new KLMException(option);
	} else {
	    return Float.parseFloat(value);
	}
    }

    /**
     * See if this option was set on the command line.
     * 
     *
     * @param option the option string, with or without the dash
     * @exception KLMException if there is a problem with the option
     * @return true if this option was set on the command line;
     *  false otherwise
     */
    public boolean isSet(String option) throws KLMException {
	if (option == null) {
	    throw new KLMException("Null option");
	}
	if (option.charAt(0) != '-') {
	    option = dash + option;
	}
	return values.containsKey(option);
    }



    /**
     * Get multiple values for a character option name.
     * For example, given a command line like:
     * <pre><code>
     *		-a -b 11 -b 22 -b 33 -c 77
     * </code></pre>
     * then calling getMultiValue('b') will return a
     * Vector containing "11", "22", and "33".
     * The Vector contains the order in which the values
     * occurred on the command line.
     *
     * @param option the option character
     * @return the value for this option; null if no value
     *	or the option was not set
     * @exception KLMException if there is a problem with the option
     */
    public Vector getMultiValue(char option) throws KLMException {
	// String plus char concatenates, so 'b' becomes "-b".
	return getMultiValue(dash + option);	
    }

    /**
     * Get first value for a character option name.
     * For example, given a command line like:
     * <pre><code>
     *		-a -b 11 -b 22 -b 33 -c 77
     * </code></pre>
     * then calling getValue('b') will always return "11".
     *
     * @param option the option character
     * @return the first value for this option; null if no value
     *	or the option was not set
     * @exception KLMException if there is a problem with the option
     */
    public String getValue(char option) throws KLMException {
	return getValue(dash + option);
    }


    /**
     * Get the first value for option name as an <code>int</code>
     * by parsing the first value returned by <code>getValue(char)</code>.
     *
     * @param option the option character
     * @return the first value for this option as an int.
     * @exception NumberFormatException if the String does not contain a parsable int
     * @exception KLMException if there is a problem with the option
     *
     * @see #getValue(char)
     */
    public int getValueAsInt(char option) 
	throws NumberFormatException, KLMException {
	return getValueAsInt(dash + option);
    }

    /**
     * Get the first value for option name as a <code>long</code>
     * by parsing the first value returned by <code>getValue(char)</code>.
     *
     * @param option the option character
     * @return the first value for this option as an long.
     * @exception NumberFormatException if the String does not contain a parsable long
     * @exception KLMException if there is a problem with the option
     *
     * @see #getValue(char)
     */
    public long getValueAsLong(char option) 
	throws NumberFormatException, KLMException {
	return getValueAsLong(dash + option);
    }

    /**
     * Get the first value for option name as a <code>float</code>
     * by parsing the first value returned by <code>getValue(char)</code>.
     *
     * @param option the option character
     * @return the first value for this option as an float.
     * @exception NumberFormatException if the String does not contain a parsable float
     * @exception KLMException if there is a problem with the option
     *
     * @see #getValue(char)
     */
    public float getValueAsFloat(char option) 
	throws NumberFormatException, KLMException {
	return getValueAsFloat(dash + option);
    }

    /**
     * See if this option was set on the command line.
     *
     * @param option the option character
     * @return true if this option was set on the command line;
     *  false otherwise
     */
    public boolean isSet(char option) {
	// No null check is needed for a char, so this overload never throws.
	return values.containsKey(dash + option);
    }


    /**
     * Get the index into the array provided by the constructor
     * of the last option or option value parsed by this CommandOption instance.
     * For example, given a command line like:
     * <pre><code>
     *      		0  1  2  3  4  5  6  7  8  9   10
     *		args = -a -b 11 -b 22 -b 33 -c 77 foo bar
     * </code></pre>
     * then <code>getLastIndex()</code> will return 8.
     *
     * @return the index of the last parsed argument; -1 if none was parsed
     */
    public int getLastIndex() {
	// Non-option words between options are skipped too, so only the arguments after this index are
	// known to follow every parsed option; here that is "foo" and "bar".
	return lastIndex;
    }


    /**
     * Called only after the duplicate checks, so contains is true only for a value option with
     * allowMultiples.
     */
    private void save(String option, String value, boolean contains) {
	Vector v;
	Object o;

	if (!contains) {  // hasn't been saved yet
	    values.put(option, value);
	} else {
	    // Once a Vector is stored, further values are appended in command-line order.
	    if (!((o = values.get(option)) instanceof Vector)) {
		// second occurrence: replace the single value with a Vector of both
		v = new Vector(4);
		v.addElement(values.get(option));
		v.addElement(value);
		values.remove(option);
		values.put(option, v);
            } else {
                ((Vector)o).addElement(value);
            }
	}
    }

}
