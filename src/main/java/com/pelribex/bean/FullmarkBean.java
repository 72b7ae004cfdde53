/*
 * A plain holder of a whole-bill remark's code and name, filled through its setters.
 */
package com.pelribex.bean;

/**
 * One preset whole-bill remark (TCB_FullBillRemark).
 */
public class FullmarkBean {
	private String code;
	private String name;

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
