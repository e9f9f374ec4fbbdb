package com.ibm.sklm.server.export.v2v.common;

import com.ibm.tklm.common.exception.KLMException;

/**
 * Both implementations here return the node they were given, unchanged.
 */
public interface IAction<T> {
    /**
     * This performs a specific action on the ExportTreeNode.
     * @param node the tree node to act on
     * @return the node
     */
    public ExportTree.ExportTreeNode<T> performAction(ExportTree.ExportTreeNode<T> node) throws KLMException;

}
