package com.pelribex.server;

import android.app.Activity;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.pelribex.AppSettings;
import com.pelribex.HttpFetcher;
import com.pelribex.TCSLActivity;
import com.pelribex.net.SoapClient;
import com.pelribex.request.CxmdRequest;
import com.pelribex.request.PayInfoRequest;
import com.pelribex.request.RequestXml;
import com.pelribex.request.ZzmdRequest;
import com.pelribex.utils.XmlUtils;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

import org.w3c.dom.Element;

/**
 * The plain screens' requests to the back-office server. checkUpdate reads the server's info.xml,
 * whose first archive gives the newest archive version and its creation time for every kind of
 * archive (type 0 menu database, 1 pictures, 2 both).
 */
public class ServerRequest {

	private final AppSettings config;
	private String response = "";
	private boolean success;
	private String message = "";
	private String version = "";
	private String createTime = "";

	public ServerRequest(AppSettings config) {
		this.config = config;
	}

	/** Blocks until the answer is in (the fetch runs on its own thread, as Android requires). */
	public void checkUpdate(Activity activity, int type) {
		Thread fetch = new Thread() {
			@Override
			public void run() {
				try {
					response = HttpFetcher.fetchText("HTTP://" + config.getServerIp() + ":9000/info.xml").trim();
					Element archives = (Element) XmlUtils.parse(response).getDocumentElement()
							.getElementsByTagName("archives").item(0);
					Element archive = (Element) archives.getElementsByTagName("*").item(0);
					version = archive.getAttribute("version");
					createTime = archive.getAttribute("createTime");
					success = true;
				} catch (Exception e) {
					success = false;
					message = String.valueOf(e.getMessage());
				}
			}
		};
		fetch.start();
		try {
			fetch.join();
		} catch (InterruptedException e) {
			success = false;
		}
	}

	/** The bill and pay way of a table (type "0") or member (type "1") locked for mobile pay (PSPayInfo). */
	public void queryPayInfo(TCSLActivity activity, String code, String type) {
		send(activity, new PayInfoRequest(code, type));
	}

	/** Whether the locked bill has been paid (CXZF): the answer's PointStatus is "1" once it is. */
	public void queryPayStatus(TCSLActivity activity, String code, String payWayId, String type) {
		send(activity, payRequest("CXZF", code, payWayId, type));
	}

	/** Settles the locked bill with what the guest paid by phone (ZZJS); refused while it is unpaid. */
	public void confirmPay(TCSLActivity activity, String code, String payWayId, String type) {
		send(activity, payRequest("ZZJS", code, payWayId, type));
	}

	/** Locks the table's (type "0") or member's (type "1") bill for mobile pay with a pay way (ZZMD). */
	public void lockTable(TCSLActivity activity, String code, String payWayId, String type) {
		send(activity, new ZzmdRequest(code, payWayId, type));
	}

	/** Releases the mobile-pay lock, which needs an authorisation number (CXMD). */
	public void cancelPayLock(TCSLActivity activity, String code, String authNo, String type) {
		send(activity, new CxmdRequest(code, authNo, type));
	}

	private RequestXml payRequest(final String cmd, final String code, final String payWayId, final String type) {
		return new RequestXml() {
			@Override
			public String toXml() {
				XmlSerializer serializer = Xml.newSerializer();
				StringWriter writer = new StringWriter();
				try {
					serializer.setOutput(writer);
					serializer.startDocument("UTF-8", true);
					serializer.startTag("", "Request");
					serializer.attribute("", "CMD", cmd);
					serializer.attribute("", "DevCode", config.getDevCode());
					String[][] children = {{"PointCode", code}, {"PayWayID", payWayId}, {"OrderType", type}};
					for (String[] child : children) {
						serializer.startTag("", child[0]);
						serializer.text(child[1]);
						serializer.endTag("", child[0]);
					}
					serializer.endTag("", "Request");
					serializer.endDocument();
					return writer.toString();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
	}

	/** Sends quietly; the answer is kept here and the screen hears of it through its callbacks. */
	private void send(final TCSLActivity activity, RequestXml request) {
		new SoapClient(request, config, new Handler(Looper.getMainLooper())).sendRequest(activity,
				new SoapClient.SoapResultListener() {
					@Override
					public void onSuccess(Element root) {
						keep(root, true);
						activity.onServerResponse();
					}

					@Override
					public void onError(boolean isNetError, Element root, IOException e) {
						if (isNetError || root == null) {
							success = false;
							activity.onResponseError();
						} else {
							keep(root, false);
							activity.onServerResponse();
						}
					}
				});
	}

	private void keep(Element root, boolean ok) {
		response = XmlUtils.toXmlString(root);
		success = ok;
		message = root.getElementsByTagName("Msg").getLength() > 0
				? root.getElementsByTagName("Msg").item(0).getTextContent() : "";
	}

	public String getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public String getVersion() {
		return version;
	}

	public String getCreateTime() {
		return createTime;
	}
}
