/*
 * Holds one cooking-method entry or one method class for RequestOptionPanel. A class entry has
 * children, and each child points back to its class. selectType marks single choice (1) or
 * multiple choice, and selected tracks the user's pick.
 */
package com.pelribex.server.mobilephone.request;

import java.util.List;

public class RequestItem {
	private String id;
	private String code;
	private String name;
	private int selectType;
	private RequestItem parent;
	private float fee;
	private boolean group;
	private List<RequestItem> children;
	private boolean selected;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public RequestItem getParent() {
		return this.parent;
	}

	public void setParent(RequestItem parent) {
		this.parent = parent;
	}

	public int getSelectType() {
		return this.selectType;
	}

	public void setSelectType(int selectType) {
		this.selectType = selectType;
	}

	/**
	 * Returns the same field as getSelectType.
	 */
	public int getSingleFlag() {
		return this.selectType;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public List<RequestItem> getChildren() {
		return this.children;
	}

	public void setChildren(List<RequestItem> children) {
		this.children = children;
	}

	public float getFee() {
		return this.fee;
	}

	public void setFee(float fee) {
		this.fee = fee;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
