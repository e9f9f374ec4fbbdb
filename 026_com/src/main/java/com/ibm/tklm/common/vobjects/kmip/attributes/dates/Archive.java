/*
 * Models the archive date attribute: the constructors fix its name and optionally store a date,
 * and equals and hashCode compare only the inherited values list.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.dates;

import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;
import java.util.Date;

public class Archive extends AttributeDate implements Serializable  {

 
private static final long serialVersionUID = 4911099349778761960L;



public Archive( ) {
      // Uses the AttributeDate constructor that takes three flags after the name, here true,
      // false, false.
      super(Attribute.Types.ARCHIVE_DATE.getName(),true,false,false);
 }

public Archive(Date archiveDate) {
      this();
      // this() runs first so the name exists before the date is wrapped and stored.
      setValue(new AttributeDateValue(archiveDate));
}


@Override
public boolean equals(Object o) {
       boolean        ans = false;
   // Because of instanceof, a subclass instance with equal values also matches; hashCode adds a
   // fixed seed to the same list's hash.
   if (null != o && o instanceof Archive) {
            ans = values.equals(((Archive) o).values);
      }
      return ans;
}

@Override
public int hashCode() {
     int hash = 896206;
           if (null != values) hash += values.hashCode();
      return hash;
}

}
