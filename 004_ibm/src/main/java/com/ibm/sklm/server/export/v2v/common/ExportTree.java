/*
 * Generic tree of export nodes, each holding data, a parent link and a list of children, walked
 * depth first in pre-order by passing an action to every node. Tree-level operations go through
 * the root, so addChild, traverse and find need a non-null root. clean sets the root to null,
 * after which isEmpty reports true.
 */
package com.ibm.sklm.server.export.v2v.common;

import com.ibm.tklm.common.exception.KLMException;

import java.util.ArrayList;
import java.util.List;

public class ExportTree<T> {

	public static class ExportTreeNode<T> {
		private T data = null;
		private ExportTreeNode<T> parent = null;
		private List<ExportTreeNode<T>> children = null;

		public ExportTreeNode(T data, ExportTreeNode<T> parent) {

			this.data = data;
			children = new ArrayList<ExportTreeNode<T>>();
			this.parent = parent;
		}

		/**
		 * Runs the action on this node before recursing into its children. Only this node's action
		 * result is returned; the children's results are discarded.
		 */
		public ExportTreeNode<T> traverse(IAction<T> action)
				throws KLMException {
			ExportTreeNode<T> modifiednode = action.performAction(this);
      for (ExportTreeNode<T> node: children) {
      	node.traverse(action);
      }
      return modifiednode;
		}

		public ExportTreeNode(T data) {
			this.data = data;
			children = new ArrayList<ExportTreeNode<T>>();
		}

		public T getData() {
			return data;
		}

		public void setData(T data) {
			this.data = data;
		}

		public void setParent(ExportTreeNode<T> parent) {
			this.parent = parent;
		}

		public List<ExportTreeNode<T>> getChildren() {
			return children;
		}

		/**
		 * Wraps the data in a new node linked back to this node as its parent; children keep their
		 * insertion order.
		 */
		public void addChild(T data) {
			ExportTreeNode<T> child = new ExportTreeNode<T>(data);
			child.setParent(this);
			children.add(child);
		}

		public ExportTreeNode<T> getParent() {
			return parent;
		}

	}

	private ExportTreeNode<T> root = null;

	public ExportTree(ExportTreeNode<T> root) {
		this.root = root;
	}

	public boolean isEmpty() {
		return root == null;
	}

	public void clean() {
		root = null;
	}

	public void addChild(T child) {
		root.addChild(child);
	}

	
	public void addChild(ExportTreeNode<T> parent, T child) {
		parent.addChild(child);
	}

	public ExportTreeNode<T> traverse(IAction<T> action)
			throws KLMException {

		return root.traverse(action);
	}

	public ExportTreeNode<T> getRoot() {
		return root;
	}

	/**
	 * Same walk as traverse, so the returned node is whatever the action returned for the root.
	 */
	public ExportTreeNode<T> find(IAction<T> action) throws KLMException {
		return traverse(action);
	}

}
