/*
 * Holds up to maxSize TreeNodes keyed by label, with a recency list threaded through each node's
 * parent field (toward head, most recent) and child field (toward tail, least recent). put, get
 * and update move a node to the head, and put evicts the tail when the map is full. Every method
 * locks on the entries map, so the map and the list change together. Java locks are reentrant, so
 * the nested helper calls lock again without blocking.
 */
package com.prinevia;

import java.util.HashMap;

public class LruCache {
    public final HashMap<String, TreeNode> entries = new HashMap<>();
    public final int maxSize;
    public TreeNode head;
    public TreeNode tail;

    public LruCache(int maxSize) {
        this.maxSize = maxSize;
    }

    public void put(TreeNode n) {
        synchronized (entries) {
            // A node stored under the same label is removed and unlinked first, so replacing an
            // existing label shrinks the map and does not cause an eviction.
            TreeNode old = entries.remove(n.label());
            if (old != null) {
                unlink(old);
            }
            // Clears any links the incoming node carries before it joins this list.
            n.parent = null;
            n.child = null;
            // For example, with maxSize 2 holding A (head) and B (tail), put(C) evicts B and
            // leaves C then A.
            if(entries.size() >= maxSize) {
                entries.remove(tail.label());
                unlink(tail);
            }
            addToFront(n);
            entries.put(n.label(), n);
        }
    }

    public TreeNode get(String key) {
        synchronized (entries) {
            TreeNode n = entries.get(key);
            if(n != null) {
                unlink(n);
                addToFront(n);
            }
            return n;
        }
    }

    public final void addToFront(TreeNode n) {
        synchronized (entries) {
            TreeNode prevHead = head;
            n.child = prevHead;
            n.parent = null;
            if (prevHead != null) {
                prevHead.parent = n;
            }
            head = n;
            if(tail == null) {
                tail = n;
            }
        }
    }

    /**
     * Returns the removed node, or null when the label is absent.
     */
    public TreeNode remove(String treeNodeLabel) {
        synchronized (entries) {
            if(entries.containsKey(treeNodeLabel)) {
                TreeNode n = entries.remove(treeNodeLabel);
                if (n != null) {
                    unlink(n);
                    return n;
                }
                return null;
            }
            return null;
        }
    }

    /**
     * Splices n out by joining its neighbours and moves head or tail when n sits at an end; n's
     * own parent and child links are left unchanged.
     */
    public final void unlink(TreeNode n) {
        synchronized (entries) {
            TreeNode p = n.parent;
            if (p != null) {
                p.child = n.child;
            } else {
                head = n.child;
            }
            if (n.child != null) {
                n.child.parent = p;
            } else {
                tail = p;
            }
        }
    }

    public boolean contains(String treeNodeLabel) {
        synchronized (entries) {
            return entries.containsKey(treeNodeLabel);
        }
    }
    public boolean containsValue(TreeNode treeNode) {
        synchronized (entries) {
            return entries.containsValue(treeNode);
        }
    }

    /**
     * Looks up by the given node's label and moves the stored node, which may be a different
     * object, to the front; returns whether one was found.
     */
    public boolean update(TreeNode treeNode) {
        synchronized (entries) {
            TreeNode n = entries.get(treeNode.label());
            if(n != null) {
                unlink(n);
                addToFront(n);
                return true;
            }
            return false;
        }
    }
}
