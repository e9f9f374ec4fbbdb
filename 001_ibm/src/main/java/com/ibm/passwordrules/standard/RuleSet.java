package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.IterationsExceededException;
import com.ibm.passwordrules.PasswordGeneratorInterface;
import com.ibm.passwordrules.RuleInterface;
import com.ibm.passwordrules.UserProfileContextInterface;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * <p>This class holds a Vector of rules for a given password rules set.</p>
 */
public class RuleSet implements RuleInterface, Cloneable, Serializable {
  static final private long serialVersionUID = -8618295413954453555L;

  private Vector m_rules = new Vector();
  private int iterationsCount = 0;

  /**
   * generate() tries at most ITERATION_LIMIT - 1 candidates, 79999, because the count starts at 1
   * and the loop runs while it is below the limit.
   */
  public static final int ITERATION_LIMIT = 80000;

  private UserProfileContextInterface validationInfo = null;

  /**
   * The PasswordRulesInfo represented by this RuleSet.
   */
  private PasswordRulesInfo m_rulesInfo = null;

  /**
   * The default constructor is private.  Instances of this class must be created
   * using the single-argument constructor defined below.
   *
   * @see #RuleSet(PasswordRulesInfo)
   */
  private RuleSet(){}

  /**
   * The constructor used to initialize this class.
   *
   * @param rulesInfo The PasswordRulesInfo instance containing the rules for this RuleSet.
   * @see PasswordRulesInfo
   */
  public RuleSet(PasswordRulesInfo rulesInfo) {
    
    // rulesInfo must not be null, because setRulesInfo reads from it straight away.
    setRulesInfo(rulesInfo);

  }

  /**
   * Sets the PasswordRulesInfo used to initialize this class.
   *
   * @param rulesInfo The PasswordRulesInfo instance containing the rules for this RuleSet.
   * @see PasswordRulesInfo
   */
  public void setRulesInfo(PasswordRulesInfo rulesInfo) {
    
    // Rules are appended to m_rules and the list is not cleared first, so each call adds its rules
    // after any that are already there.
    m_rulesInfo = rulesInfo;
    
    // Only set up the rules that are set in the PasswordRulesInfo.
	  if (  (rulesInfo.getMaxValidityPeriod() > -1L) ||
	        (rulesInfo.getMinValidityPeriod() > -1L)  ) {
	    // A value of -1 means unset. If either bound is set, one constraint carries both values,
	    // so the unset bound reaches it as -1.
	    m_rules.addElement(new ValidityTimeConstraint( rulesInfo.getMinValidityPeriod(), rulesInfo.getMaxValidityPeriod()) );
	  }
	  
	  if (  (rulesInfo.getMaxLength() > -1) ||
		    (rulesInfo.getMinLength() > -1)  ) {
	    m_rules.addElement(new LengthConstraint( rulesInfo.getMinLength(), rulesInfo.getMaxLength()) );
	  }
	  
	  // A count of zero or below adds no rule.
	  if (rulesInfo.getMinDistinctCharacters() > 0)
	    m_rules.addElement(new MinDistinctCharacters(rulesInfo.getMinDistinctCharacters()));

	  if (rulesInfo.getMinAlphabeticCharacters() > 0)
	    m_rules.addElement(new MinAlphabeticCharacters(rulesInfo.getMinAlphabeticCharacters()));
	  
	  if (rulesInfo.getMinDigitCharacters() > 0)
	    m_rules.addElement(new MinDigitCharacters(rulesInfo.getMinDigitCharacters()));

    // Each false flag adds the matching exclusion rule; true adds nothing.
    if (!rulesInfo.getAllowUserIDCaseInsensitive())
	    m_rules.addElement(new NotUserIDCaseInsensitive());

    if (!rulesInfo.getAllowUserID())
	    m_rules.addElement(new NotUserID());

    if (!rulesInfo.getAllowUserName())
      m_rules.addElement(new NotUserName());

    if (!rulesInfo.getAllowUserNameCaseInsensitive())
      m_rules.addElement(new NotUserNameCaseInsensitive());

    if (rulesInfo.getMaxSequentialCharacters() > 0)
	    m_rules.addElement(new MaxSequentialCharacters(rulesInfo.getMaxSequentialCharacters()));
	    
	  if (rulesInfo.getRepeatedHistoryLength() > 0)
	    m_rules.addElement(new NotRepeated(rulesInfo.getRepeatedHistoryLength()));
	    
	  if (rulesInfo.getReversedHistoryLength() > 0)
	    m_rules.addElement(new NotReversed(rulesInfo.getReversedHistoryLength()));

    // A null or empty string adds no rule.
    if (rulesInfo.getInvalidChars() != null && rulesInfo.getInvalidChars().length() > 0)
	    m_rules.addElement(new MayNotContain(rulesInfo.getInvalidChars().toCharArray()));

    if (rulesInfo.getRequiredChars() != null &&rulesInfo.getRequiredChars().length() > 0)
	    m_rules.addElement(new MustContain(rulesInfo.getRequiredChars().toCharArray()));

    if (rulesInfo.getStartsWithChars() != null && rulesInfo.getStartsWithChars().length() > 0)
	    m_rules.addElement(new StartsWithChar(rulesInfo.getStartsWithChars().toCharArray()));

    if (rulesInfo.getRestrictedToChars() != null && rulesInfo.getRestrictedToChars().length() > 0)
	    m_rules.addElement(new RestrictedTo(rulesInfo.getRestrictedToChars().toCharArray()));

    if (!rulesInfo.getAllowInDictionary())
	    m_rules.addElement(new NotInDictionary());

    if (rulesInfo.getCustomRules() != null) {
      RuleFactory rf = RuleFactory.getInstance();
      Map customRules = rulesInfo.getCustomRules();
      // Custom rules are added in the key order of the map. Keys are rule names and values are
      // parameters, and both must be Strings or the casts throw ClassCastException.
      Iterator iter = customRules.keySet().iterator();
      for ( ; iter.hasNext(); ) {
        String name = (String) iter.next();
        String parameter = (String) customRules.get(name);
        RuleInterface rule = rf.createRule(name, parameter);
        m_rules.addElement(rule);
      }
    }
    
  }

  /**
   * Returns the PasswordRulesInfo for this set of rules, or an empty one if none is set.
   * @see PasswordRulesInfo
   */
  public PasswordRulesInfo getRulesInfo() {
    
    // With no info set, every call returns a fresh empty instance, so changes made to it are not
    // kept.
    if (m_rulesInfo != null)
      return m_rulesInfo;
    else
      return new PasswordRulesInfo();
    
  }

  /**
   * Returns the UserProfileContextInterface instance associated with this object.
   *
   * @return The UserProfileContextInterface instance associated with this
   *         RuleSet.
   * @see com.ibm.passwordrules.UserProfileContextInterface
   */
  public UserProfileContextInterface getValidationInfo() {
    
     return validationInfo;
     
  }

  /**
   * Sets the UserProfileContextInterface instance associated with this instance.
   *
   * @param validationInfo The UserProfileContextInterface instance to associate with this
   *                       RuleSet.
   * @see com.ibm.passwordrules.UserProfileContextInterface
   */
  public void setValidationInfo(UserProfileContextInterface validationInfo) {
    
    this.validationInfo = validationInfo;
    
  }

  /**
   * Gets the rules contained within this rule set.
   * @return Collection of rules within this rule set.
   */
  public Collection getRules(){
    
    // This returns the live Vector, not a copy. A later join replaces m_rules, so a collection
    // returned earlier stops tracking this set.
    return m_rules;
    
  }

  /**
   * Join a rule set with this rule set.
   * @param ruleSet The rule set to join with this rule set.
   * @exception com.ibm.passwordrules.IncompatibleRulesException
   */
  public void join(RuleSet ruleSet) throws IncompatibleRulesException {
    
    RuleSet dniRuleSet = null;
    try {
      // Object.clone is shallow, so the clone shares the rule objects. Its join(RuleInterface)
      // swaps in a copied Vector, so this set's list is untouched until the assignment below.
      dniRuleSet = (RuleSet)clone();
    } catch ( Exception e ) {
      e.printStackTrace();
      // Any failure to clone is reported as incompatible rules.
      throw new IncompatibleRulesException (this, ruleSet, e.getMessage());
    }

    Iterator itor = ruleSet.getRules().iterator();

    while(itor.hasNext()) {
      // Rules are joined one at a time. A RuleSet found among them is joined recursively through
      // join(RuleSet).
      dniRuleSet.join((RuleInterface)itor.next());
    }

    // m_rulesInfo is rebuilt from the merged rules, so getRulesInfo reflects the join. Joining a
    // single rule does not rebuild it.
    m_rules = new Vector(dniRuleSet.getRules());
    m_rulesInfo = createPasswordInfo ( m_rules );

  }

  /**
   * Join a rule to this rule set. A rule that no existing rule absorbs is added.
   * @param rule The rule to join.
   * @return always true.
   * @exception com.ibm.passwordrules.IncompatibleRulesException
   */
  public boolean join(RuleInterface rule) throws IncompatibleRulesException{
    
    // A whole set is merged rule by rule and also rebuilds the rules info.
    if (rule instanceof RuleSet) {
      join ((RuleSet)rule);
    } else {
      // The work is done on a copy, so m_rules is replaced only after every existing rule has been
      // offered the new one.
      Vector tempRules = (Vector)(m_rules.clone());

      boolean wasJoined = false;

      Iterator itor = tempRules.iterator();
      // The loop does not stop at the first rule that absorbs the new one, so every existing rule
      // gets a chance to join it.
      while(itor.hasNext() ){
        if (((RuleInterface)itor.next()).join(rule))
          wasJoined = true;
      }

      // The rule is added as a new entry only when no existing rule absorbed it.
      if (!wasJoined) {
        tempRules.add(rule);
      }
      m_rules = tempRules;
    }

    return true;
  }

  /**
   * Validate a String against the rules of this set.
   * @exception com.ibm.passwordrules.InvalidPasswordException
   * @return boolean true if successful, else false.
   * @param password is the password to test.
   * @param validationInfo is the user profile context against which to validate
   *    the password.
   * @see com.ibm.passwordrules.UserProfileContextInterface
   */
  public boolean validate(String password, UserProfileContextInterface validationInfo) throws InvalidPasswordException {
    
    // A null password is treated exactly like an empty one.
    if (password == null)
      password = "";

    int i = 0;

    boolean isEmptyPassword = (password.length() == 0);

    //compulsory password intent
    //check to see if minimum length or min numbers of any nature
    if(isEmptyPassword){

      // An empty password is checked only for compulsory intent, and no rule's own validate runs.
      // It passes unless some rule demands at least one character.
      boolean minCharactersShouldBePresent = false;

      for(i = 0; i < m_rules.size(); i++){

        RuleInterface rule = (RuleInterface) m_rules.elementAt(i);

        if( rule instanceof MinLengthConstraint ){
          MinLengthConstraint minRule = (MinLengthConstraint) rule;
          if( minRule.getMin() > 0 ){
            minCharactersShouldBePresent = true;
            break;
          }
        } else if (rule instanceof LengthConstraint ){
          LengthConstraint minRule = (LengthConstraint) rule;
          if( minRule.getMin() > 0 ){
            minCharactersShouldBePresent = true;
            break;
          }
        } else if( rule instanceof MinAlphabeticCharacters ){
          MinAlphabeticCharacters minRule = (MinAlphabeticCharacters) rule;
          if( minRule.getMin() > 0 ){
            minCharactersShouldBePresent = true;
            break;
          }
        } else if( rule instanceof MinDistinctCharacters ){
          MinDistinctCharacters minRule = (MinDistinctCharacters) rule;
          if( minRule.getMin() > 0 ){
            minCharactersShouldBePresent = true;
            break;
          }
        } else if( rule instanceof MinDigitCharacters ){
          MinDigitCharacters minRule = (MinDigitCharacters) rule;
          if( minRule.getMin() > 0 ){
            minCharactersShouldBePresent = true;
            break;
          }
        } else if (rule instanceof MustContain ) {
          MustContain aRule = (MustContain) rule;
          if( aRule.getCharList() != null && aRule.getCharList().length > 0){
            minCharactersShouldBePresent = true;
            break;
          }
        } else if (rule instanceof StartsWithChar) {
          StartsWithChar aRule = (StartsWithChar) rule;
          if( aRule.getCharList() != null && aRule.getCharList().length > 0){
            minCharactersShouldBePresent = true;
            break;
          }
        }//other minimum length rules can be used to indicate compulsory password intent.
      }

      if(minCharactersShouldBePresent){
        // i still holds the index where the loop broke, so the exception names the demanding rule.
        // The message key is TOO_SHORT whichever rule type matched.
        throw new InvalidPasswordException((RuleInterface) m_rules.elementAt(i), "com.ibm.passwordrules.LengthConstraint.TOO_SHORT");
      } else {
        return true;
      }
    } else {
      for(i = 0; i < m_rules.size(); i++){
        RuleInterface rule = (RuleInterface) m_rules.elementAt(i);
        // Rules run in list order and the first false result stops the check. An
        // InvalidPasswordException thrown by a rule propagates to the caller.
        if (!rule.validate(password, validationInfo))return false;
      }
    }

    return true;
  }

  /**
   * Generates a password that will validate against all of the rules
   * defined within this rule set.
   * @exception com.ibm.passwordrules.IterationsExceededException
   * @return the generated String
   */
  public String generate() throws IterationsExceededException{
    
	  // Get the generator and let every rule constrain it.
    PasswordGeneratorInterface generator = GeneratorFactory.getInstance().createGenerator();

    // The generator is constrained once, before any candidate is drawn. Each candidate is then
    // checked against every rule.
    doConstrain(generator);

    iterationsCount=1;

    while (iterationsCount < ITERATION_LIMIT){
      String test = generator.generate();

      boolean valid = true;
      Iterator itor = m_rules.iterator();
      while(itor.hasNext()){
        RuleInterface rule = (RuleInterface)itor.next();

        boolean testResult = false;
        try {
          // Candidates are validated with a null profile context, not the one stored in
          // validationInfo.
          testResult = rule.validate(test,(UserProfileContextInterface)null);
        } catch (InvalidPasswordException testE) {
          // A rule that throws counts as a failed candidate, and generation moves on to the next
          // one.
          testResult = false;
        }

        if (!testResult){ 
    	   valid = false;
	       break;
        }
      }
      
      // On success iterationsCount equals the number of candidates drawn, so a first-try success
      // leaves 1.
      if (valid) return test;

      iterationsCount++;
    }
    // The count passed here is ITERATION_LIMIT, 80000.
    throw new IterationsExceededException(iterationsCount);
  }

  /**
   * Applies the constraints of every rule to the generator, in two passes
   * over all rules.
   *
   * @param generator the Generator into which to insert constraint rules.
   */
  private void doConstrain( PasswordGeneratorInterface generator ) {

    // first pass
    Iterator itor = m_rules.iterator();
    while ( itor.hasNext() ) {
      RuleInterface rule = ( RuleInterface )itor.next();
      rule.constrain( generator );
    }

    // second pass, run after every rule has constrained the generator once
    Iterator itor1 = m_rules.iterator();
    // Every rule's constrain is applied twice, so each constrain must tolerate being repeated.
    // StandardGenerator.addChars, for example, skips characters already present.
    while ( itor1.hasNext() ) {
      RuleInterface rule = ( RuleInterface )itor1.next();
      rule.constrain( generator );
    }
  }

  /**
   * Validate a String against the rules of this set without throwing.
   * @param password is the String to test.
   * @return boolean true if successful, false otherwise or on any exception.
   * @param validationInfo is the user profile context of
                      the user who initiated this action.
   * @see com.ibm.passwordrules.UserProfileContextInterface
   */
  public boolean validateSafe(String password, UserProfileContextInterface validationInfo) {
    boolean ret = false;
    try {
        // Every exception, runtime ones included, is swallowed and reported as false.
        ret = validate(password,validationInfo);
    } catch ( Exception e ) {
    }
    return ret;
  }

  /**
   * Not used. Invoking this method will result in a RuntimeException.
   * @param generator ignored.
   */
  public void constrain(PasswordGeneratorInterface generator){
    // A RuleSet cannot constrain a generator itself; its member rules are applied in doConstrain
    // instead.
    throw new RuntimeException ("This method in is not valid in the context of this class!");
  }

  /**
   * Not used. Invoking this method will result in a RuntimeException.
   */
  public String getParameter(){
    throw new RuntimeException ("This method in is not valid in the context of this class!");
  }

  /**
   * Not used. Invoking this method will result in a RuntimeException.
   */
  public void setParameter(String parameter){
    throw new RuntimeException ("This method in is not valid in the context of this class!");
  }

  /**
   * Gets the number of iterations of the last password generated using the 
   * rules contained within this set.
   * @return The number of iterations.
   */
  public int getLastIterationCount() {
    
    return iterationsCount;
    
  }

  /**
   * Constructs a new PasswordRulesInfo from the rules specified in the rules collection.
   * @param rules A Collection containing the RuleInterface instances used to generate a PasswordRulesInfo object.
   * @return A PasswordRulesInfo instance containing the rules specified in the collection.
   */
  private PasswordRulesInfo createPasswordInfo(Collection rules) {
    
    PasswordRulesInfo pri = new PasswordRulesInfo();
    
    // Go through the list of rules and set the values in the PasswordRulesInfo
    // as appropriate.
    Iterator iter = rules.iterator();
    while (iter.hasNext()) {
      RuleInterface r = (RuleInterface) iter.next();
      // CaseRestricted rules are dropped. They are neither mapped to a field nor kept as custom
      // rules.
      if (r instanceof CaseRestricted) {
        // Do nothing.
      }     
      else if (r instanceof LengthConstraint) {
        LengthConstraint sr = (LengthConstraint) r;
        // Fields are overwritten in rule order, so when two rules map to the same field the later
        // one wins.
        pri.setMaxLength(sr.getMax());
        pri.setMinLength(sr.getMin());
      }
      else if (r instanceof MaxSequentialCharacters) {
        MaxSequentialCharacters sr = (MaxSequentialCharacters) r;
        pri.setMaxSequentialCharacters(sr.getMax());
      }
      else if (r instanceof MayNotContain) {
        MayNotContain sr = (MayNotContain) r;
        pri.setInvalidChars(new String( sr.getCharList() ) );
      }
      else if (r instanceof MinAlphabeticCharacters) {
        MinAlphabeticCharacters sr = (MinAlphabeticCharacters) r;
        pri.setMinAlphabeticCharacters(sr.getMin());
      }
      else if (r instanceof MinDigitCharacters) {
        MinDigitCharacters sr = (MinDigitCharacters) r;
        pri.setMinDigitCharacters(sr.getMin());
      }
      else if (r instanceof MinDistinctCharacters) {
        MinDistinctCharacters sr = (MinDistinctCharacters) r;
        pri.setMinDistinctCharacters(sr.getMin());
      }
      else if (r instanceof MustContain) {
        MustContain sr = (MustContain) r;
        pri.setRequiredChars(new String( sr.getCharList()));
      }
      else if (r instanceof NotInDictionary) {
        pri.setAllowInDictionary(false);
      }
      else if (r instanceof NotRepeated) {
        NotRepeated sr = (NotRepeated) r;
        pri.setRepeatedHistoryLength(sr.getHistoryLength());
      }
      else if (r instanceof NotReversed) {
        NotReversed sr = (NotReversed) r;
        pri.setReversedHistoryLength(sr.getHistoryLength());
      }
      else if (r instanceof NotUserID) {
        pri.setAllowUserID(false);
      }
      else if (r instanceof NotUserIDCaseInsensitive) {
        pri.setAllowUserIDCaseInsensitive(false);
      }
      else if (r instanceof NotUserName) {
        pri.setAllowUserName(false);
      }
      else if (r instanceof NotUserNameCaseInsensitive) {
        pri.setAllowUserNameCaseInsensitive(false);
      }
      else if (r instanceof RestrictedTo) {
        RestrictedTo sr = (RestrictedTo) r;
        pri.setRestrictedToChars(new String( sr.getCharList() ) );
      }
      else if (r instanceof StartsWithChar) {
        StartsWithChar sr = (StartsWithChar) r;
        pri.setStartsWithChars(new String(sr.getCharList()));
      }
      else {
        // It must be a custom rule. Place it in the custom rules group.
        String parameter = null;
        // If the rule is of type TEXTBOX then we have to add the parameter
        if (PasswordRulesInfo.isRuleTypeTextBox( r.getClass().getName() ))
          parameter = r.getParameter();
        // The class name becomes the custom rule key. The parameter is kept only for TEXTBOX rule
        // types and is null for all others.
        pri.addCustomRule(r.getClass().getName(), parameter  );
      }
    }
    
    return pri;
    
  }


}
