/*
 * Models the destroy date attribute: it fixes the attribute name, can store a date at
 * construction, and bases equals and hashCode on the inherited values list.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.dates;

import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;
import java.util.Date;

public class Destroy extends AttributeDate implements Serializable  {

 
private static final long serialVersionUID = 991829831844067465L;



public Destroy( ) {
 	
      // Calls the name-only AttributeDate constructor rather than the three-flag form some other
      // date attributes use.
      super(Attribute.Types.DESTROY_DATE.getName());

 }

public Destroy(Date destroyDate) {
	 this();
	 // The Date is wrapped in an AttributeDateValue and stored through the inherited setValue once
	 // the name is set.
	 setValue(new AttributeDateValue(destroyDate));
}


@Override
public boolean equals(Object o) {
       boolean        ans = false;
   if (null != o && o instanceof Destroy) {
            ans = values.equals(((Destroy) o).values);
      }
      return ans;
}

@Override
public int hashCode() {
     int hash = 45154;
           // Equal values lists yield equal hashes, matching equals.
           if (null != values) hash += values.hashCode();
      return hash;
}

}
