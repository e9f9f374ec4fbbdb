/*
 * Collects the attributes and template names that a KMIP request will carry, as a caller builds
 * them one by one. Each add method wraps its argument as a named KMIPAttribute and appends it to
 * one ordered list, and skips null input. Template names go to a second list that is created on
 * first use. Simple values are wrapped in typed data holders that all get the same tag value, and
 * structured values such as Name, Link or Digest go to KMIPAttribute as they are. Readers take the
 * lists back out as arrays, or as the single attribute when exactly one is held, and setIndex also
 * needs that one-attribute state.
 */
package com.ibm.tklm.kmip.proxy;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.attributes.ApplicationSpecificID;
import com.ibm.tklm.kmip.attributes.CertificateIssuer;
import com.ibm.tklm.kmip.attributes.CertificateSubject;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.attributes.Digest;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.Link;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.attributes.RevocationReason;
import com.ibm.tklm.kmip.attributes.UsageLimits;
import com.ibm.tklm.kmip.datastructures.KMIPDataDateTime;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataInterval;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;

public class KMIPAttributeContainerRequest
{
    /**
     * Template names are kept apart from the attributes list and never appear in getAttributes.
     * This stays null until the first addTemplateName call, so code that reads it must treat null
     * as empty.
     */
    private ArrayList<Name> templateNames;
    /**
     * Attributes in insertion order. Duplicates are kept, so adding the same attribute twice sends
     * it twice. Every constructor leaves this non-null, which is why the add methods append
     * without a null check.
     */
    private ArrayList<KMIPAttribute> attributes;

    
    /**
     * Starts with an empty attribute list and no template names.
     */
    public KMIPAttributeContainerRequest()
    {
        this.attributes = new ArrayList<KMIPAttribute>();
    }
    
    /**
     * Keeps the caller's list itself, not a copy. Adds made here show up in that list, and changes
     * the caller makes later are seen here. A null list is replaced by a fresh empty one.
     */
    public KMIPAttributeContainerRequest(ArrayList<KMIPAttribute> attributes)
    {
        if (attributes != null)
        {
            this.attributes = attributes;
        }
        else
        {
            this.attributes = new ArrayList<KMIPAttribute>();
        }
    }
    
    /**
     * Copies the array's elements into a new list sized to the array, so later changes to the
     * array have no effect here. A null or zero-length array gives an empty list. Null elements
     * inside a non-empty array are copied as they are.
     */
    public KMIPAttributeContainerRequest(KMIPAttribute[] attributes)
    {
        if (attributes != null && attributes.length > 0)
        {
            this.attributes = new ArrayList<KMIPAttribute>(attributes.length);
            for (int i = 0; i < attributes.length; i++)
            {
                this.attributes.add(attributes[i]);
            }
        }
        else
        {
            this.attributes = new ArrayList<KMIPAttribute>();
        }
    }
    
    public void addAttribute(KMIPAttribute attribute)
    {
        this.attributes.add(attribute);
    }
    
    /**
     * Returns null, not an empty array, when there are no attributes, so callers must check for
     * null. Otherwise it builds a new array on each call, in list order. The attribute objects
     * themselves are shared with this container, not copied.
     */
    public KMIPAttribute[] getAttributes()
    {
        if (this.attributes == null || this.attributes.size() == 0)
        {
            return null;
        }
        
        KMIPAttribute[] attributes = new KMIPAttribute[this.attributes.size()];
        for (int i = 0; i < attributes.length; i++)
        {
            attributes[i] = this.attributes.get(i);
        }
        
        return attributes;
    }
    
    /**
     * Same contract as getAttributes. It returns null when no template name was ever added (the
     * list is still null) or when the list is empty. Otherwise it returns a fresh array in
     * insertion order.
     */
    public Name[] getTemplateNames()
    {
        if (templateNames == null || templateNames.size() == 0)
        {
            return null;
        }
        
        Name[] names = new Name[templateNames.size()];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = templateNames.get(i);
        }
        
        return names;
    }    

    /**
     * For requests that must carry exactly one attribute. Zero attributes, or two or more, raise
     * KMIPException with code 7 and a message looked up by key.
     */
    public KMIPAttribute getSingleAttribute() throws KMIPException
    {
        if (attributes == null || attributes.size() != 1)
        {
            throw new KMIPException(7, Messages.getString("KMIPAttributeContainerRequest.0"));
        }
        return attributes.get(0);
    }
    
    /**
     * Wraps the identifier as a text string value under the shared tag. A null identifier adds
     * nothing.
     */
    public void addUniqueIdentifier(String uniqueIdentifier)
    {
        if (uniqueIdentifier != null)
        {
            this.attributes.add(new KMIPAttribute("Unique Identifier", null, new KMIPDataTextString(4325387, uniqueIdentifier)));  //$NON-NLS-1$
        }
    }
    
    /**
     * Unlike the add methods, which skip null, a null name here is rejected with
     * IllegalArgumentException.
     */
    public void addTemplateName(String name, int type)
    {
        if (name == null)
        {
            throw new IllegalArgumentException(Messages.getString("KMIPAttributeContainerRequest.15")); //$NON-NLS-1$
        }
        
        addTemplateName(new Name(name, type));
    }

    /**
     * Creates the template name list on first use. The passed Name is changed in place, because
     * its tag is overwritten with the template name tag before it is stored. It must therefore not
     * be null, and the caller's object is altered.
     */
    public void addTemplateName(Name templateName)
    {
        if (this.templateNames == null)
        {
            this.templateNames = new ArrayList<Name>();            
        }
        
        templateName.setTag(4325459);
        this.templateNames.add(templateName);
    }
    
    /**
     * Uses name type 1, the same default as addName(String).
     */
    public void addTemplateName(String name)
    {
        addTemplateName(name, 1);
    }
    
    /**
     * Adds when at least one of name and type is given, so a Name with a null name or a null type
     * can be built here. Only when both are null is nothing added.
     */
    public void addName(String name, Integer type)
    {
        if (name != null || type != null)
        {
            addName(new Name(name, type));
        }
    }
    
    public void addName(String name)
    {
        if (name != null)
        {
            addName(new Name(name, 1));
        }
    }
    
    /**
     * Structured values go to KMIPAttribute unchanged. The KMIPException this constructor can
     * throw is rethrown as IllegalArgumentException, with the attribute label and the cause's
     * message formatted into the text and the cause kept. The other structured add methods below
     * follow the same pattern.
     */
    public void addName(Name name)
    {
        if (name != null)
        {
            try
            {
                this.attributes.add(new KMIPAttribute("Name", null, name)); //$NON-NLS-1$
            }
            catch (KMIPException e)
            {
                throw new IllegalArgumentException(MessageFormat.format(
                        Messages.getString("KMIPAttributeContainerRequest.2"), new Object[] { "Name", e.getMessage() }), e);  //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    
    public void addObjectType(Integer objectType)
    {
        if (objectType != null)
        {
            // Enumeration codes such as the object type are passed through as given integers; this
            // method does no range check.
            this.attributes.add(new KMIPAttribute("Object Type", null,  new KMIPDataEnumeration(4325387, objectType)));            //$NON-NLS-1$
        }
    }
    
    public void addAlgorithm(Integer algorithm)
    {
        if (algorithm != null)
        {
            this.attributes.add(new KMIPAttribute("Cryptographic Algorithm", null, new KMIPDataEnumeration(4325387, algorithm)));            //$NON-NLS-1$
        }
    }

    
    /**
     * Stored as integer data, unlike the enumeration form used for the algorithm.
     */
    public void addLength(Integer length)
    {
        if (length != null)
        {
            this.attributes.add(new KMIPAttribute("Cryptographic Length", null, new KMIPDataInteger(4325387, length)));            //$NON-NLS-1$
        }
    }

    
    /**
     * Cryptographic parameters are added as one structured attribute; a null value adds nothing.
     */
    public void addCryptographicParameters(CryptographicParameters parms)
    {
        if (parms != null)
        {
            try
            {
                this.attributes.add(new KMIPAttribute("Cryptographic Parameters", null, parms));  //$NON-NLS-1$
            }
            catch (KMIPException e)
            {
                throw new IllegalArgumentException(MessageFormat.format(
                        Messages.getString("KMIPAttributeContainerRequest.2"), new Object[] { "Cryptographic Parameters", e.getMessage() }), e);  //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }
    
    public void addCertificateType(Integer certificateType)
    {
        if (certificateType != null)
        {
            this.attributes.add(new KMIPAttribute("Certificate Type", null, new KMIPDataEnumeration(4325387, certificateType)));            //$NON-NLS-1$
        }
    }

    
    /**
     * Builds the issuer directly when either part is given. One handler catches a KMIPException
     * from the CertificateIssuer constructor or from KMIPAttribute. The result is the same as
     * passing a CertificateIssuer to the overload below.
     */
    public void addCertificateIssuer(String alternateName, String directoryName)
    {
        if (alternateName != null || directoryName != null)
        {
            try
            {
                this.attributes.add(new KMIPAttribute("Certificate Issuer", null, new CertificateIssuer(alternateName, directoryName)));  //$NON-NLS-1$
            }
            catch (KMIPException e)
            {
                throw new IllegalArgumentException(MessageFormat.format(
                        Messages.getString("KMIPAttributeContainerRequest.2"), new Object[] { "Certificate Issuer", e.getMessage() }), e);  //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    
    public void addCertificateIssuer(CertificateIssuer certificateIssuer)
    {
        if (certificateIssuer != null)
        {
            try
            {
                this.attributes.add(new KMIPAttribute("Certificate Issuer", null, certificateIssuer));  //$NON-NLS-1$
            }
            catch (KMIPException e)
            {
                throw new IllegalArgumentException(MessageFormat.format(
                        Messages.getString("KMIPAttributeContainerRequest.2"), new Object[] { "Certificate Issuer", e.getMessage() }), e);  //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }
    
    /**
     * Through varargs, a call that gives only the distinguished name receives others as an empty
     * array, which is not null, so the guard passes. The catch here only sees failures from the
     * CertificateSubject constructor, because the delegate already turns its own failures into
     * IllegalArgumentException.
     */
    public void addCertificateSubject(String distinguishedName, String... others)
    {
        if (distinguishedName != null || others != null)
        {
            try
            {
                addCertificateSubject(new CertificateSubject(distinguishedName, others));
            }
            catch (KMIPException e)
            {
                throw new IllegalArgumentException(MessageFormat.format(
                        Messages.getString("KMIPAttributeContainerRequest.2"), new Object[] { "Certificate Subject", e.getMessage() }), e);  //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    
    public void addCertificateSubject(CertificateSubject certificateSubject)
    {
        if (certificateSubject != null)
        {
            try
            {
                this.attributes.add(new KMIPAttribute("Certificate Subject", null, certificateSubject));  //$NON-NLS-1$
            }
            catch (KMIPException e)
            {
                throw new IllegalArgumentException(MessageFormat.format(
                        Messages.getString("KMIPAttributeContainerRequest.2"), new Object[] { "Certificate Subject", e.getMessage() }), e);  //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }
    
    /**
     * Builds a Digest when either part is given. For example, addDigest(null, bytes) still creates
     * one with a null algorithm. The catch covers the Digest constructor, and the delegate wraps
     * its own failures.
     */
    public void addDigest(Integer algorithm, byte[] value)
    {
        if (algorithm != null || value != null)
        {
            try
            {
                addDigest(new Digest(algorithm, value));
            }
            catch (KMIPException e)
            {
                throw new IllegalArgumentException(MessageFormat.format(
                        Messages.getString("KMIPAttributeContainerRequest.2"), new Object[] { "Digest", e.getMessage() }), e);  //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    public void addDigest(Digest digest)
    {
        if (digest != null)
        {
            try
            {
                this.attributes.add(new KMIPAttribute("Digest", null, digest));  //$NON-NLS-1$
            }
            catch (KMIPException e)
            {
                throw new IllegalArgumentException(MessageFormat.format(
                        Messages.getString("KMIPAttributeContainerRequest.2"), new Object[] { "Digest", e.getMessage() }), e);  //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }
    
    /**
     * The policy name is stored as a text string under the shared tag.
     */
    public void addOperationPolicyName(String operationPolicyName)
    {
        if (operationPolicyName != null)
        {
            this.attributes.add(new KMIPAttribute("Operation Policy Name", null, new KMIPDataTextString(4325387, operationPolicyName)));  //$NON-NLS-1$
        }
    }
    
    /**
     * The mask is stored as a single integer. Combining usage bits into it is left to the caller.
     */
    public void addUsageMask(Integer mask)
    {
        if (mask != null)
        {
            this.attributes.add(new KMIPAttribute("Cryptographic Usage Mask", null, new KMIPDataInteger(4325387, mask)));  //$NON-NLS-1$
        }
    }
    
    /**
     * Stored as an interval value rather than a plain integer.
     */
    public void addLeaseTime(Integer time)
    {
        if (time != null)
        {
            this.attributes.add(new KMIPAttribute("Lease Time", null, new KMIPDataInterval(4325387, time)));  //$NON-NLS-1$
        }
    }

    /**
     * The delegate for the four-counter overload, so failures from KMIPAttribute are wrapped here
     * in one place.
     */
    public void addUsageLimits(UsageLimits usageLimits)
    {
        if (usageLimits != null)
        {
            try
            {
                this.attributes.add(new KMIPAttribute("Usage Limits", null, usageLimits));  //$NON-NLS-1$
            }
            catch (KMIPException e)
            {
                throw new IllegalArgumentException(MessageFormat.format(
                        Messages.getString("KMIPAttributeContainerRequest.2"), new Object[] { "Usage Limits", e.getMessage() }), e);  //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    
    /**
     * Adds when any of the four counters is given, and passes the rest to UsageLimits as null.
     * There is no try here because only the delegate wraps KMIPException.
     */
    public void addUsageLimits(BigInteger bytesLimit, BigInteger bytesUsed, BigInteger objectLimit, BigInteger objectUsed)
    {
        if (bytesLimit != null || bytesUsed != null || objectLimit != null || objectUsed != null)
        {
            addUsageLimits(new UsageLimits(bytesLimit, bytesUsed, objectLimit, objectUsed));            
        }
    }

    
    /**
     * The state is stored as an enumeration code, like object type and algorithm.
     */
    public void addState(Integer state)
    {
        if (state != null)
        {
            this.attributes.add(new KMIPAttribute("State", null, new KMIPDataEnumeration(4325387, state)));  //$NON-NLS-1$
        }
    }

    /**
     * Date attributes take a Long and wrap it as a date-time value, in whatever unit
     * KMIPDataDateTime uses. Null adds nothing. The date methods below differ only in the
     * attribute label.
     */
    public void addInitialDate(Long dateTime)
    {
        if (dateTime != null)
        {
            this.attributes.add(new KMIPAttribute("Initial Date", null, new KMIPDataDateTime(4325387, dateTime)));  //$NON-NLS-1$
        }
    }
    
    public void addActivationDate(Long dateTime)
    {
        if (dateTime != null)
        {
            this.attributes.add(new KMIPAttribute("Activation Date", null, new KMIPDataDateTime(4325387, dateTime)));  //$NON-NLS-1$
        }
    }
    
    public void addProcessStartDate(Long dateTime)
    {
        if (dateTime != null)
        {
            this.attributes.add(new KMIPAttribute("Process Start Date", null, new KMIPDataDateTime(4325387, dateTime)));  //$NON-NLS-1$
        }
    }
    
    public void addProtectStopDate(Long dateTime)
    {
        if (dateTime != null)
        {
            this.attributes.add(new KMIPAttribute("Protect Stop Date", null, new KMIPDataDateTime(4325387, dateTime)));  //$NON-NLS-1$
        }
    }
    
    public void addDeactivationDate(Long dateTime)
    {
        if (dateTime != null)
        {
            this.attributes.add(new KMIPAttribute("Deactivation Date", null, new KMIPDataDateTime(4325387, dateTime)));  //$NON-NLS-1$
        }
    }
    
    public void addDestroyDate(Long dateTime)
    {
        if (dateTime != null)
        {
            this.attributes.add(new KMIPAttribute("Destroy Date", null, new KMIPDataDateTime(4325387, dateTime)));  //$NON-NLS-1$
        }
    }

    
    public void addCompromiseDate(Long dateTime)
    {
        if (dateTime != null)
        {
            this.attributes.add(new KMIPAttribute("Compromise Date", null, new KMIPDataDateTime(4325387, dateTime)));  //$NON-NLS-1$
        }
    }
    
    public void addCompromiseOccurenceDate(Long dateTime)
    {
        if (dateTime != null)
        {
            // The label is spelled Occurrence even though the method name reads Occurence.
            this.attributes.add(new KMIPAttribute("Compromise Occurrence Date", null, new KMIPDataDateTime(4325387, dateTime)));  //$NON-NLS-1$
        }
    }

    
    /**
     * A revocation reason is added as a structured value; failures are wrapped like the other
     * structured attributes.
     */
    public void addRevocationReason(RevocationReason revocationReason)
    {
        if (revocationReason != null)
        {
            try
            {
                this.attributes.add(new KMIPAttribute("Revocation Reason", null, revocationReason));  //$NON-NLS-1$
            }
            catch (KMIPException e)
            {
                throw new IllegalArgumentException(MessageFormat.format(
                        Messages.getString("KMIPAttributeContainerRequest.2"), new Object[] { "Revocation Reason", e.getMessage() }), e);  //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    public void addArchiveDate(Long dateTime)
    {
        if (dateTime != null)
        {
            this.attributes.add(new KMIPAttribute("Archive Date", null, new KMIPDataDateTime(4325387, dateTime)));  //$NON-NLS-1$
        }
    }
    
    /**
     * The group name is stored under the label Object Group.
     */
    public void addGroup(String group)
    {
        if (group != null)
        {
            this.attributes.add(new KMIPAttribute("Object Group", null, new KMIPDataTextString(4325387, group)));  //$NON-NLS-1$
        }
    }
    

    /**
     * Builds a Link when either the type or the target is given. The catch covers the Link
     * constructor, and the delegate wraps its own failures.
     */
    public void addLink(Integer linkType, String object)
    {
        if (linkType != null || object != null)
        {
            try
            {
                addLink(new Link(linkType, object));
            }
            catch (KMIPException e)
            {
                throw new IllegalArgumentException(MessageFormat.format(
                        Messages.getString("KMIPAttributeContainerRequest.2"), new Object[] { "Link", e.getMessage() }), e);  //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }
    
    public void addLink(Link link)
    {
        if (link != null)
        {
            try
            {
                this.attributes.add(new KMIPAttribute("Link", null, link));  //$NON-NLS-1$
            }
            catch (KMIPException e)
            {
                throw new IllegalArgumentException(MessageFormat.format(
                        Messages.getString("KMIPAttributeContainerRequest.2"), new Object[] { "Link", e.getMessage() }), e);  //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }
    
    /**
     * There is no try here. Only the delegate can throw, and it already converts KMIPException to
     * IllegalArgumentException. A pair with one null part is still added.
     */
    public void addApplicationSpecificID(String namespace, String data)
    {
        if (namespace != null || data != null)
        {
            addApplicationSpecificID(new ApplicationSpecificID(namespace, data));
        }
    }
    
    public void addApplicationSpecificID(ApplicationSpecificID applicationSpecificID)
    {
        if (applicationSpecificID != null)
        {
            try
            {
                // Stored under the label Application Specific Information.
                this.attributes.add(new KMIPAttribute("Application Specific Information", null, applicationSpecificID));  //$NON-NLS-1$
            }
            catch (KMIPException e)
            {
                throw new IllegalArgumentException(MessageFormat.format(
                        Messages.getString("KMIPAttributeContainerRequest.2"), new Object[] { "Application Specific ID", e.getMessage() }), e);  //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    
    public void addContactInformation(String contactInformation)
    {
        if (contactInformation != null)
        {
            // Free text is stored under the shared tag with no length or format check.
            this.attributes.add(new KMIPAttribute("Contact Information", null, new KMIPDataTextString(4325387, contactInformation)));  //$NON-NLS-1$
        }
    }

    
    public void addLastChangedDate(Long dateTime)
    {
        if (dateTime != null)
        {
            // Stored under the label Last Change Date.
            this.attributes.add(new KMIPAttribute("Last Change Date", null, new KMIPDataDateTime(4325387, dateTime)));  //$NON-NLS-1$
        }
    }
    
    /**
     * Lets callers add any label with any data value. It adds when either is given, so a null
     * label or a null value can reach KMIPAttribute.
     */
    public void addCustomAttribute(String name, KMIPDataTypeObject value)
    {
        if (name != null || value != null)
        {
            addCustomAttribute(new KMIPAttribute(name, null, value));
        }
    }

    /**
     * Appends the attribute as given, with no label or duplicate check. The two-argument overload
     * also adds through here.
     */
    public void addCustomAttribute(KMIPAttribute customAttribute)
    {
        if (customAttribute != null)
        {
            this.attributes.add(customAttribute);
        }
    }

    
    /**
     * Sets the index on the one attribute held, so it must be called after that attribute is added
     * and before any other. With zero or several attributes it throws IllegalArgumentException. A
     * null index is ignored even when the count would be wrong.
     */
    public void setIndex(Integer index)
    {
        if (index != null)
        {
            if (attributes == null || attributes.size() != 1)
            {
                throw new IllegalArgumentException(Messages.getString("KMIPAttributeContainerRequest.1")); //$NON-NLS-1$                
            }
            
            KMIPAttribute attribute = attributes.get(0);
            attribute.setIndex(index);
            // Slot 0 gets back the same object that was just updated, so the list's size and order
            // stay as they were.
            attributes.set(0, attribute);
        }
    }
}
