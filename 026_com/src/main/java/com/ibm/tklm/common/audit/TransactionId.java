/*
 * Holds a transaction id, operation name and operation type for each thread in ThreadLocal fields,
 * so a thread reads only the values it set itself and gets null before setting them. All access
 * goes through static methods. The unset methods remove the current thread's value, after which
 * reads return null again until the next set.
 */
package com.ibm.tklm.common.audit;

import java.io.Serializable;

public class TransactionId implements Serializable {
    private static final long serialVersionUID = 1387999267486845216L;
    private static final ThreadLocal<String> transactionId = new ThreadLocal<String> ();
    private static final ThreadLocal<String> operationName = new ThreadLocal<String>();
    private static final ThreadLocal<String> operationType = new ThreadLocal<String>();
    
    public static void set(String id){
        transactionId.set(id);
    }
    
    public static String get(){
       return transactionId.get();
    }
    
    public static String getOperationname(){
        return operationName.get();
    }
    
    public static void setOperationName(String name){
        operationName.set(name);
    }
    
    public static String getOperationtype(){
        return operationType.get();
    }
    
    public static void setOperationType(String type){
        operationType.set(type);
    }
        
    public static void unsetId(){
        transactionId.remove();
    }
    
    public static void unsetType(){
        operationType.remove();
    }

    public static void unsetName(){
        operationName.remove();
    }

}
