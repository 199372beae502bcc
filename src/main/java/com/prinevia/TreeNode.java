/*
 * Abstract node with parent and child links and a label that each subclass supplies.
 */
package com.prinevia;

public abstract class TreeNode {
    public TreeNode parent;
    public TreeNode child;
    public abstract String label();
}
