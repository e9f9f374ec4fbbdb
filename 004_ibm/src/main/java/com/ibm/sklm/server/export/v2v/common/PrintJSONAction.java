/*
 * Acts on tree nodes that hold ExportContentInfo. Each node's JSON is appended to a "childrens"
 * array in its parent's JSON, and the array is created on first use. The node's JSON is then
 * printed to standard output. Nodes holding other data are returned unchanged.
 */
package com.ibm.sklm.server.export.v2v.common;

import com.ibm.json.java.JSONArray;
import com.ibm.tklm.common.exception.KLMException;

public class PrintJSONAction<T> implements IAction<T> {

    public PrintJSONAction() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public ExportTree.ExportTreeNode<T> performAction (ExportTree.ExportTreeNode<T> node) throws KLMException {
        
        /*
         * Get the exportContentInfo instance from the tree node.
         */
        ExportContentInfo exportContentInfo = null;
        if (node.getData() instanceof ExportContentInfo) {
            exportContentInfo = (ExportContentInfo)node.getData();
            
            if (node.getParent() != null) {

                // The parent's data is cast without a check, so any node with a parent needs that
                // parent to hold ExportContentInfo.
                JSONArray jsonArray = (JSONArray) ((ExportContentInfo) node.getParent().getData()).getJSON().get ("childrens");
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                    ((ExportContentInfo) node.getParent().getData()).getJSON().put ("childrens", jsonArray);                    
                }
                // Root nodes, those with no parent, skip this step and are only printed.
                jsonArray.add (exportContentInfo.getJSON());
            }

            System.out.println (exportContentInfo.getJSON().toString());
        }
        
        return node;
    }
}
