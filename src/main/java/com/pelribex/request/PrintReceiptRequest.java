/*
 * Builds the PrintReceipt request through the base class's deviceOnly, passing only the command
 * name.
 */
package com.pelribex.request;

/** 获取本设备上次退菜的打印单据 */
public class PrintReceiptRequest extends BaseRequest {
	@Override
	public String toXml() {
		return deviceOnly("PrintReceipt");
	}
}
