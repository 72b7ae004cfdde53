/*
 * Builds the QueryMember request XML carrying a card number, an amount and a settle flag. The
 * constructor used decides both the amount and the flag.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/** 查询会员信息 */
public class MemberQueryRequest extends BaseRequest {

	private String cardNo;
	private String settleFlag;
	private String csmMoney;
	
	public MemberQueryRequest(String cardNo) {
		//针对没有消费金额的情况
		csmMoney = "10000";
		this.cardNo = cardNo;
		this.settleFlag = "0";
	}
	/**
	 * The amount comes before the card number in this signature, while the XML writes CardNO
	 * first. Both are strings, so swapped arguments still compile.
	 */
	public MemberQueryRequest(String csmMoney,String cardNo) {
		this.csmMoney = csmMoney;
		this.cardNo = cardNo;
		this.settleFlag = "1";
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
			xmlSerializer.attribute("", "CMD", "QueryMember");
			xmlSerializer.attribute("", "DevID", dataManager.getDevId());
			xmlSerializer.attribute("", "DevCode", dataManager.getDevCode());
			
			// 会员卡号
			xmlSerializer.startTag("", "CardNO");
			xmlSerializer.text(cardNo);
			xmlSerializer.endTag("", "CardNO");
			
			// 金额
			xmlSerializer.startTag("", "CsmMoney");
			// The amount is sent exactly as given, with no parsing or formatting.
			xmlSerializer.text(csmMoney);
			xmlSerializer.endTag("", "CsmMoney");
		
			//结账查询会员 0为非结账查询  1为结账查询
			xmlSerializer.startTag("", "SettleFlg");
			xmlSerializer.text(this.settleFlag);
			xmlSerializer.endTag("", "SettleFlg");
			
			xmlSerializer.endTag("", "Request");
			xmlSerializer.endDocument();
			
			return stringWriter.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
