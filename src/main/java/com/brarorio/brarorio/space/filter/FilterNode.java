/*
 * Builds a tree of filter options. Each node has display and type strings, child nodes, key-value
 * pairs and two selection flags. The tree hangs together through subNodes, which holds further
 * FilterNode instances. Serializing a node writes its whole subtree and every Kvs in it.
 */
package com.brarorio.brarorio.space.filter;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String displayName;
	private String nodeType;
	private String groupType;
	private String selectionMode;
	/**
	 * Children, stored by reference, so changes made through the getter change this tree. A null
	 * list means no children were set.
	 */
	private ArrayList<FilterNode> subNodes;
	/**
	 * Each Kvs value must itself be Serializable at run time, or serializing this node throws
	 * NotSerializableException.
	 */
	private ArrayList<Kvs> kvs;
	/**
	 * Both flags start false and change only through their setters.
	 */
	private boolean selected;
	private boolean lastClickOk;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getSelectionMode() {
		return selectionMode;
	}

	public void setSelectionMode(String selectionMode) {
		this.selectionMode = selectionMode;
	}

	public ArrayList<FilterNode> getSubNodes() {
		return subNodes;
	}

	public void setSubNodes(ArrayList<FilterNode> subNodes) {
		this.subNodes = subNodes;
	}

	public ArrayList<Kvs> getKvs() {
		return kvs;
	}

	public void setKvs(ArrayList<Kvs> kvs) {
		this.kvs = kvs;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isLastClickOk() {
		return lastClickOk;
	}

	public void setLastClickOk(boolean lastClickOk) {
		this.lastClickOk = lastClickOk;
	}
}
