/*
 * Builds the KTYD request XML that opens a table. The device code is an attribute, followed by
 * eight child elements in a fixed order from PointCode to MemberCardNo. The finished XML is
 * written to AppLog before it is returned.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

import com.pelribex.utils.AppLog;

/** 开台 */
public class OpenTableRequest extends BaseRequest {

	private String userCode;
	private String pointCode; // 台位号
	private String sellEmpCode; // 售货员
	private int peopleCount; // 用餐人数
	private String customerId;
	private String rvId; // 预订单号
	private String rvpId; // 预订单明细号
	private String memberCardNo; // 会员卡

	/**
	 * Parameter order differs from field order: point code, people count, then user code before
	 * seller code. Swapping two adjacent strings still compiles but sends each value under the
	 * other tag.
	 */
	public OpenTableRequest(String pointCode, int peopleCount, String userCode,
			String sellEmpCode, String customerId, String rvId, String rvpId, String memberCardNo) {
		this.pointCode = pointCode;
		this.peopleCount = peopleCount;
		this.sellEmpCode = sellEmpCode;
		this.customerId = customerId;
		this.userCode = userCode;
		this.rvId = rvId;
		this.rvpId = rvpId;
		this.memberCardNo = memberCardNo;
	}

	@Override
	public String toXml() {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();
		try {
			xmlSerializer.setOutput(stringWriter);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "Request");
			// 命令
			xmlSerializer.attribute("", "CMD", "KTYD");
			// Only DevCode identifies the device in this request. No DevID attribute is written.
			xmlSerializer.attribute("", "DevCode", dataManager.getDevCode());

			// 台位号
			xmlSerializer.startTag("", "PointCode");
			xmlSerializer.text(pointCode);
			xmlSerializer.endTag("", "PointCode");

			// 人数
			xmlSerializer.startTag("", "PeopQty");
			// The int count becomes decimal text, for example 4 becomes "4". There is no range
			// check, so 0 or a negative count is sent unchanged.
			xmlSerializer.text(java.lang.Integer.toString(peopleCount));
			xmlSerializer.endTag("", "PeopQty");

			// 用户
			xmlSerializer.startTag("", "UserCode");
			xmlSerializer.text(userCode);
			xmlSerializer.endTag("", "UserCode");

			// 售货员
			xmlSerializer.startTag("", "SellEmpCode");
			xmlSerializer.text(sellEmpCode);
			xmlSerializer.endTag("", "SellEmpCode");

			// 顾客ID
			xmlSerializer.startTag("", "CustomerID");
			xmlSerializer.text(customerId);
			xmlSerializer.endTag("", "CustomerID");

			// 预订单号
			xmlSerializer.startTag("", "RvID");
			xmlSerializer.text(rvId);
			xmlSerializer.endTag("", "RvID");

			// 预订单明细号
			xmlSerializer.startTag("", "RVPID");
			xmlSerializer.text(rvpId);
			xmlSerializer.endTag("", "RVPID");

			// 会员卡
			xmlSerializer.startTag("", "MemberCardNo");
			xmlSerializer.text(memberCardNo);
			xmlSerializer.endTag("", "MemberCardNo");

			xmlSerializer.endTag("", "Request");
			xmlSerializer.endDocument();
			// The same document is logged and returned, because toString on the writer gives
			// identical text both times.
			AppLog.log(stringWriter.toString());
			return stringWriter.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
