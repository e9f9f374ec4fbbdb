package com.ibm.sklm.server.export.v2v.common;

/**
 * This class performs action on the ExportContentInfo. When this action is performed on the 
 * tree node, then the group with the given {@link FindGroupNameAction#groupName} is found 
 * aka foundNode.  
 *
 * @param <T> the type of data held by the tree nodes
 */
public class FindGroupNameAction<T> implements IAction<T> {

    private String groupName;
    private ExportTree.ExportTreeNode<T> foundNode;


    /**
     * The constructor takes the instance for groupname. The action would fill the
     * foundNode of ExportTreeNode when the action is performed.
     */
    public FindGroupNameAction(String groupName) {
        this.groupName = groupName;               
    }


    /**
     * Nodes whose data is not ExportContentInfo are skipped. When several groups share the name,
     * the last node visited wins; with no match, foundNode stays null. The node is always returned
     * unchanged.
     */
    @Override
    public ExportTree.ExportTreeNode<T> performAction(ExportTree.ExportTreeNode<T> node) {

        /*
         * Get the exportContentInfo instance from the tree node.
         */
        ExportContentInfo exportContentInfo = null;
        if (node.getData() instanceof ExportContentInfo) {
            exportContentInfo = (ExportContentInfo)node.getData();

            if (exportContentInfo.getKeyGroup().getName().equals (groupName)) {
                foundNode = node;
            }
        }
        
        return node;
    }


    ExportTree.ExportTreeNode<T> getFoundNode() {
        return this.foundNode;
    }
}
