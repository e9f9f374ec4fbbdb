package com.ibm.tklm.server.db.ejb;

// Generated local stateless data store class. Its methods are local wrappers that forward
// data store queries to the bean, wrapping each call with the container's pre-invoke,
// post-invoke and exception handling.
public class EJSLocalStatelessDataStore_49875295
        extends com.ibm.ejs.container.EJSLocalWrapper
        implements com.ibm.tklm.server.db.ejb.DataStoreLocal {

    /**
     * This forwards the key group id to the bean inside the container's pre-invoke and post-invoke
     * calls. It returns the bean's list, or null if the call did not complete normally.
     */
    public java.util.List getKeyGroupMembersForAKeyGroup(java.lang.String keyGroupId) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // A support object is taken from the container for this one call. It is returned in the
        // innermost finally block below, on every path.
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            // The argument array is built only when the container reports that JACC needs the EJB
            // arguments. Otherwise ejbArguments stays null and preInvoke receives null. The slots
            // follow the parameter order of the signature.
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                Object[] newArguments = new java.lang.Object[1];
                newArguments[0] = keyGroupId;
                ejbArguments = newArguments;
            }
            // The number passed to preInvoke here is the same one passed to postInvoke in the
            // finally block. Each method in this file uses its own number, 163 through 179, so a
            // copied method needs both calls changed together. The bean comes from preInvoke on
            // every call and is used only inside this try.
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 163, support, ejbArguments);
            result = bean.getKeyGroupMembersForAKeyGroup(keyGroupId);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            // The declared data store exception is recorded on support as a checked exception and
            // then rethrown unchanged. The caller sees the bean's own exception object, and
            // postInvoke runs with the record already set.
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            // RemoteException and Throwable are handled the same way, as unchecked local
            // exceptions. The RemoteException clause has to stay ahead of the Throwable clause,
            // because Java rejects a catch that an earlier, broader catch already covers. If
            // setUncheckedLocalException returns normally, control falls through to the return
            // with result still null.
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                // postInvoke runs on every path, whether the call succeeded or failed. It gets the
                // same support object that preInvoke and the catch blocks wrote to, so any
                // exception recorded above is already in place. A RemoteException from postInvoke
                // is recorded as unchecked rather than thrown out of the finally block.
                this.container.postInvoke(this, 163, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                // The support object is handed back in an inner finally, so it goes back to the
                // container even when postInvoke throws. Moving this call ahead of postInvoke, or
                // out of the finally, would either leave it unreturned or return it while
                // postInvoke still uses it.
                this.container.putEJSDeployedSupport(support);
            }
        }
        // result is null unless the bean call returned normally. That includes the case where a
        // failure was recorded as unchecked and control came back here.
        return result;
    }

    /**
     * This forwards a key material query with a start index and count to the bean. It can rethrow
     * either of the two declared data store exceptions unchanged.
     */
    public java.util.List getKeyMaterial(java.lang.String id, java.lang.Integer startIndex, java.lang.Integer count) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException, com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                Object[] newArguments = new java.lang.Object[3];
                // startIndex and count are already Integer objects, so they go into the array as
                // given, null included, with no boxing.
                newArguments[0] = id;
                newArguments[1] = startIndex;
                newArguments[2] = count;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 164, support, ejbArguments);
            result = bean.getKeyMaterial(id, startIndex, count);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 164, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * This forwards the filter to the bean's getLatestRechableAgents, using the same pre-invoke,
     * post-invoke and exception handling as the other methods.
     */
    public java.util.List getLatestRechableAgents(java.lang.String filter) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                Object[] newArguments = new java.lang.Object[1];
                newArguments[0] = filter;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 165, support, ejbArguments);
            result = bean.getLatestRechableAgents(filter);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 165, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * This is the single-argument searchKeyGroups overload. Only the limit is passed to the bean
     * and to the JACC argument array.
     */
    public java.util.List searchKeyGroups(int limit) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                Object[] newArguments = new java.lang.Object[1];
                // limit is boxed because the argument array holds only objects. For example, limit
                // 25 becomes Integer 25 in slot 0.
                newArguments[0] = new Integer(limit);
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 166, support, ejbArguments);
            result = bean.searchKeyGroups(limit);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 166, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * This overload adds the codes array, which is passed as the caller's reference in slot 1.
     */
    public java.util.List searchKeyGroups(int limit, int[] codes) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                Object[] newArguments = new java.lang.Object[2];
                newArguments[0] = new Integer(limit);
                newArguments[1] = codes;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 167, support, ejbArguments);
            result = bean.searchKeyGroups(limit, codes);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 167, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * This is the paged and sorted searchKeyGroups overload. All eight parameters are forwarded in
     * order.
     */
    public java.util.List searchKeyGroups(int limit, int[] codes, int offset, int pageSize, java.lang.String sortBy, java.util.Map filters, boolean ascending, com.ibm.tklm.server.api.rest.CountHolder countHolder) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                // There are eight slots, one per parameter in signature order. With limit 100,
                // offset 20, pageSize 10 and ascending false, slots 0, 2, 3 and 6 hold Integer
                // 100, Integer 20, Integer 10 and Boolean false. codes, filters and countHolder go
                // in as the caller's own references.
                Object[] newArguments = new java.lang.Object[8];
                newArguments[0] = new Integer(limit);
                newArguments[1] = codes;
                newArguments[2] = new Integer(offset);
                newArguments[3] = new Integer(pageSize);
                newArguments[4] = sortBy;
                newArguments[5] = filters;
                newArguments[6] = new Boolean(ascending);
                newArguments[7] = countHolder;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 168, support, ejbArguments);
            // countHolder reaches the bean as the same object the caller holds. Anything the bean
            // sets on it is visible to the caller after return, even when result stays null.
            result = bean.searchKeyGroups(limit, codes, offset, pageSize, sortBy, filters, ascending, countHolder);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 168, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * This forwards the group name, pattern and limit to the bean's searchKeysInGroup.
     */
    public java.util.List searchKeysInGroup(java.lang.String groupName, java.lang.String pattern, int limit) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                Object[] newArguments = new java.lang.Object[3];
                newArguments[0] = groupName;
                newArguments[1] = pattern;
                newArguments[2] = new Integer(limit);
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 169, support, ejbArguments);
            result = bean.searchKeysInGroup(groupName, pattern, limit);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 169, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * This is the paged searchKeysInGroup overload. It adds offset, sort direction and a count
     * holder to the three-argument form.
     */
    public java.util.List searchKeysInGroup(java.lang.String groupName, java.lang.String pattern, int limit, int offset, boolean ascending, com.ibm.tklm.server.api.rest.CountHolder countHolder) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                // There are six slots. With limit 50, offset 0 and ascending true, slots 2, 3 and
                // 4 hold Integer 50, Integer 0 and Boolean true.
                Object[] newArguments = new java.lang.Object[6];
                newArguments[0] = groupName;
                newArguments[1] = pattern;
                newArguments[2] = new Integer(limit);
                newArguments[3] = new Integer(offset);
                newArguments[4] = new Boolean(ascending);
                newArguments[5] = countHolder;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 170, support, ejbArguments);
            result = bean.searchKeysInGroup(groupName, pattern, limit, offset, ascending, countHolder);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 170, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * This forwards a key store search by pattern, key types, states and limit to the bean.
     */
    public java.util.List searchKeysInKeyStore(java.lang.String keyStoreName, java.lang.String pattern, int[] types, java.lang.String[] states, int limit) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                // The types and states arrays go into the argument array as the caller's
                // references, not copies. Only limit, in slot 4, is boxed.
                Object[] newArguments = new java.lang.Object[5];
                newArguments[0] = keyStoreName;
                newArguments[1] = pattern;
                newArguments[2] = types;
                newArguments[3] = states;
                newArguments[4] = new Integer(limit);
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 171, support, ejbArguments);
            result = bean.searchKeysInKeyStore(keyStoreName, pattern, types, states, limit);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 171, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    public java.util.List searchKeysInKeyStore(java.lang.String keyStoreName, java.lang.String pattern, int[] types, java.lang.String[] states, int limit, java.lang.String[] extraFilters) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                // This is the same layout as the five-argument overload, with extraFilters added
                // as slot 5.
                Object[] newArguments = new java.lang.Object[6];
                newArguments[0] = keyStoreName;
                newArguments[1] = pattern;
                newArguments[2] = types;
                newArguments[3] = states;
                newArguments[4] = new Integer(limit);
                newArguments[5] = extraFilters;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 172, support, ejbArguments);
            result = bean.searchKeysInKeyStore(keyStoreName, pattern, types, states, limit, extraFilters);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 172, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * This is the alias pattern search with limit and offset. It is one of two overloads in this
     * file that declare no checked exception.
     */
    public java.util.List searchKeysInKeyStoreUsingAliasPattern(java.lang.String keyStoreName, java.lang.String aliasPattern, int[] types, java.lang.String[] states, int limit, int offset, java.lang.String[] extraFilters) {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                // offset follows limit, so with limit 20 and offset 40, slot 4 holds Integer 20
                // and slot 5 holds Integer 40. extraFilters moves to slot 6.
                Object[] newArguments = new java.lang.Object[7];
                newArguments[0] = keyStoreName;
                newArguments[1] = aliasPattern;
                newArguments[2] = types;
                newArguments[3] = states;
                newArguments[4] = new Integer(limit);
                newArguments[5] = new Integer(offset);
                newArguments[6] = extraFilters;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 173, support, ejbArguments);
            result = bean.searchKeysInKeyStoreUsingAliasPattern(keyStoreName, aliasPattern, types, states, limit, offset, extraFilters);
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 173, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * This is the alias pattern search with sorting and a count holder. It is also declared
     * without a checked exception.
     */
    public java.util.List searchKeysInKeyStoreUsingAliasPattern(java.lang.String keyStoreName, java.lang.String aliasPattern, int[] types, java.lang.String[] states, int limit, int offset, java.lang.String[] extraFilters, java.lang.String sortBy, boolean ascending, com.ibm.tklm.server.api.rest.CountHolder countHolder) {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                // There are ten slots. sortBy, ascending and countHolder take slots 7, 8 and 9
                // after the seven-argument layout.
                Object[] newArguments = new java.lang.Object[10];
                newArguments[0] = keyStoreName;
                newArguments[1] = aliasPattern;
                newArguments[2] = types;
                newArguments[3] = states;
                newArguments[4] = new Integer(limit);
                newArguments[5] = new Integer(offset);
                newArguments[6] = extraFilters;
                newArguments[7] = sortBy;
                newArguments[8] = new Boolean(ascending);
                newArguments[9] = countHolder;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 174, support, ejbArguments);
            result = bean.searchKeysInKeyStoreUsingAliasPattern(keyStoreName, aliasPattern, types, states, limit, offset, extraFilters, sortBy, ascending, countHolder);
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 174, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * Unlike the two overloads above, this one declares TklmDataStoreException and records it as a
     * checked exception before rethrowing it.
     */
    public java.util.List searchKeysInKeyStoreUsingAliasPattern(java.lang.String keyStoreName, java.lang.String aliasPattern, int[] types, java.lang.String[] states, int limit, java.lang.String[] extraFilters) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                Object[] newArguments = new java.lang.Object[6];
                newArguments[0] = keyStoreName;
                newArguments[1] = aliasPattern;
                newArguments[2] = types;
                newArguments[3] = states;
                newArguments[4] = new Integer(limit);
                newArguments[5] = extraFilters;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 175, support, ejbArguments);
            result = bean.searchKeysInKeyStoreUsingAliasPattern(keyStoreName, aliasPattern, types, states, limit, extraFilters);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 175, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * This forwards the date range, type, usage, limit and a single filter string to the bean.
     */
    public java.util.List searchToBeExpiredCertificates(java.util.Date fromDate, java.util.Date toDate, java.lang.String type, java.lang.Integer usage, int limit, java.lang.String filter) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                // usage is already an Integer and goes in as given. Only limit is boxed, into slot
                // 4.
                Object[] newArguments = new java.lang.Object[6];
                newArguments[0] = fromDate;
                newArguments[1] = toDate;
                newArguments[2] = type;
                newArguments[3] = usage;
                newArguments[4] = new Integer(limit);
                newArguments[5] = filter;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 176, support, ejbArguments);
            result = bean.searchToBeExpiredCertificates(fromDate, toDate, type, usage, limit, filter);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 176, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    public java.util.List searchToBeExpiredCertificates(java.util.Date fromDate, java.util.Date toDate, java.lang.String type, java.lang.Integer usage, int limit, java.lang.String[] filters) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                // This has the same layout as the single-filter overload, but slot 5 holds the
                // filters array instead of one filter string.
                Object[] newArguments = new java.lang.Object[6];
                newArguments[0] = fromDate;
                newArguments[1] = toDate;
                newArguments[2] = type;
                newArguments[3] = usage;
                newArguments[4] = new Integer(limit);
                newArguments[5] = filters;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 177, support, ejbArguments);
            result = bean.searchToBeExpiredCertificates(fromDate, toDate, type, usage, limit, filters);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 177, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * This is the paged and sorted certificate expiry search. All eleven parameters are forwarded
     * in signature order.
     */
    public java.util.List searchToBeExpiredCertificates(java.util.Date fromDate, java.util.Date toDate, java.lang.String type, java.lang.Integer usage, int limit, java.lang.String[] filters, int offset, java.lang.String sortBy, java.util.Map criteria, boolean ascending, com.ibm.tklm.server.api.rest.CountHolder countHolder) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                // There are eleven slots. With limit 50, offset 100 and ascending false, slot 4
                // holds Integer 50, slot 6 holds Integer 100 and slot 9 holds Boolean false.
                // criteria and countHolder go in as the caller's references.
                Object[] newArguments = new java.lang.Object[11];
                newArguments[0] = fromDate;
                newArguments[1] = toDate;
                newArguments[2] = type;
                newArguments[3] = usage;
                newArguments[4] = new Integer(limit);
                newArguments[5] = filters;
                newArguments[6] = new Integer(offset);
                newArguments[7] = sortBy;
                newArguments[8] = criteria;
                newArguments[9] = new Boolean(ascending);
                newArguments[10] = countHolder;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 178, support, ejbArguments);
            result = bean.searchToBeExpiredCertificates(fromDate, toDate, type, usage, limit, filters, offset, sortBy, criteria, ascending, countHolder);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 178, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * Retrieve all certificates with the certificate material.
     */
    public java.util.Map getAllCertsWithCertMaterial() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.Map result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                // A zero-length array is used here, not null, so preInvoke still receives an
                // argument array when JACC asks for one even though the method takes no
                // parameters.
                Object[] newArguments = new java.lang.Object[0];
                ejbArguments = newArguments;
            }
            // The bean result is a Map, not a List, so result keeps the Map type through to the
            // return.
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 179, support, ejbArguments);
            result = bean.getAllCertsWithCertMaterial();
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 179, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

}
