/*
 * Sends one RequestXml command to a SOAP service over HTTP, or in demo mode answers it from a
 * bundled asset, and reports the parsed XML result through SoapResultListener on the given
 * Handler. fetchWithRetry and fetchOnce wrap sendRequest with a loading dialog and error dialogs.
 * sendRequest builds the body with escapeXmlPayload and buildEnvelope and enqueues an OkHttp call;
 * SoapCallback then extracts the AResponseXML payload, parses it, and separates success from
 * failure by the root Result attribute. Requests go out only while the context is in
 * ActivityStack, and otherwise no callback happens.
 */
package com.pelribex.net;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.pelribex.R;
import com.pelribex.AppSettings;
import com.pelribex.request.RequestXml;
import com.pelribex.server.mobilephone.Mob_Login;
import com.pelribex.server.mobilephone.crm.data.WriteLogHelper;
import com.pelribex.utils.ActivityStack;
import com.pelribex.utils.AppLog;
import com.pelribex.utils.ConfirmDialog;
import com.pelribex.utils.LoadingDialog;
import com.pelribex.utils.MessageDialog;
import com.pelribex.utils.XmlUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringEscapeUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class SoapClient {
    /**
     * Supplies the demo-mode switch, the timeout in seconds and the server host and port, all read
     * on every sendRequest.
     */
    private AppSettings system;
    /**
     * Set to an empty string in the constructor and written verbatim in front of each serialized
     * envelope.
     */
    private String soapHeader;
    private RequestXml requestSource;
    /**
     * Every listener callback is posted or delayed onto this Handler, so listeners run on its
     * thread and not on OkHttp's.
     */
    private Handler handler;

    public SoapClient(RequestXml requestSource, AppSettings system, Handler handler) {
        soapHeader = "";
        this.requestSource = requestSource;
        this.handler = handler;
        this.system = system;
    }

    /**
     * Shows a loading dialog, sends the request, and on a network error offers retry or cancel. A
     * server reply whose Msg asks the user to log in first opens a login prompt instead of
     * reaching the listener. Nothing happens when context is null or no longer in ActivityStack.
     */
    public void fetchWithRetry(final Context context, final SoapResultListener listener) {
        if(context!=null&&ActivityStack.getInstance().containsContext(context)) {
            final LoadingDialog loadingDialog = new LoadingDialog(context);
            final ConfirmDialog confirmDialog = new ConfirmDialog(context);
            loadingDialog.show();
            sendRequest(context,new SoapResultListener() {
                @Override
                public void onSuccess(final Element responseElem) {
                    loadingDialog.dismiss();
                    // The result reaches the caller 20 ms after the loading dialog is dismissed.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(responseElem);
                        }
                    }, 20);
                }

                @Override
                public void onError(final boolean isNetError, final Element resultElem, final IOException ex) {
                    loadingDialog.dismiss();
                    //若是网络错误，重新连接提醒框表单
                    if (isNetError) {
                        // Retry dismisses this dialog and calls fetchWithRetry again with new
                        // dialogs; the other button passes the original network error to the
                        // listener.
                        confirmDialog.showMessage(context.getResources().getString(R.string.ReTryConnect), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                fetchWithRetry(context,listener);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                listener.onError(isNetError, resultElem, ex);
                            }
                        });
                    }else{
                        String errMsg = "";
                        try {
                            // Reads the text of the first Msg element; a null resultElem or a
                            // missing Msg throws here and leaves errMsg empty.
                            errMsg = resultElem.getElementsByTagName("Msg").item(0).getTextContent();
                        } catch (Exception e) {
                        }

                        // A message containing 先登录 (log in first) is shown with two buttons: one
                        // opens Mob_Login and the other only closes the dialog. In both cases the
                        // listener is not called.
                        if(errMsg != null && errMsg.contains("先登录")){
                           final ConfirmDialog againLognDialog = new ConfirmDialog(context);
                            againLognDialog.showMessage(resultElem.getElementsByTagName("Msg").item(0).getTextContent(), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    againLognDialog.dismiss();

                                     //跳转登录界面
                                    Intent intent = new Intent();
                                    intent.setClass(context, Mob_Login.class);
                                    context.startActivity(intent);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    againLognDialog.dismiss();
                                }
                            });
                        }else{

                            // Other server errors go to the listener unchanged, with isNetError
                            // false.
                            listener.onError(isNetError, resultElem, ex);
                        }
                    }
                }
            });
        }
    }

    /**
     * Works like fetchWithRetry but uses a one-button dialog and a 100 ms success delay, and has
     * no login check.
     */
    public void fetchOnce(final Context context, final SoapResultListener listener) {
        if(context!=null&&ActivityStack.getInstance().containsContext(context)) {
            final LoadingDialog loadingDialog = new LoadingDialog(context);
            final MessageDialog messageDialog = new MessageDialog((context));
            loadingDialog.show();
            sendRequest(context,new SoapResultListener() {
                @Override
                public void onSuccess(final Element responseElem) {
                    loadingDialog.dismiss();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(responseElem);
                        }
                    }, 100);
                }

                @Override
                public void onError(final boolean isNetError, final Element resultElem, final IOException ex) {
                    loadingDialog.dismiss();

                    //若是网络错误，错误提醒框表单
                    if (isNetError) {
                        // The dialog's only button retries, so a network error is never passed to
                        // the listener; it keeps prompting until a request succeeds or the server
                        // replies with an error.
                        messageDialog.showMessage(context.getResources().getString(R.string.ReTryOnlyConnect), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                 messageDialog.dismiss();
                                fetchOnce(context,listener);
                            }
                        });
                    }else{
                        // Server-side errors reach the listener directly.
                        listener.onError(isNetError, resultElem, ex);
                    }

                }
            });
        }
    }

    public void sendRequest(final Context context, final SoapResultListener listener) {
        // 默认以应答进行处理，判断xml元素Result属性是否为1
    	AppLog.log(requestSource.toXml());
        // Requests for a context that has left ActivityStack are dropped without any callback.
        if(ActivityStack.getInstance().containsContext(context)){
            if (system.isDemoMode()) {
                // 模拟接口响应：读取本地xml文件进行反馈
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Element localElem = loadLocalResponse(context);
                        if (localElem == null) {
                            listener.onError(true, null, new IOException("local data error"));
                            return;
                        }
                        listener.onSuccess(localElem);
                    }
                }, 100);
            } else {
                // Builds a new client per request; the timeout in seconds applies separately to
                // connecting, reading and writing.
                OkHttpClient client = new OkHttpClient();
                if (system == null)
                    Log.e("xxx","appSystem is null!");
                else
                    Log.e("xxx","appSystem isn't null!");
                long timeOut = system.getTimeout();
                client.setConnectTimeout(timeOut, TimeUnit.SECONDS);
                client.setReadTimeout(timeOut, TimeUnit.SECONDS);
                client.setWriteTimeout(timeOut, TimeUnit.SECONDS);
                MediaType mdType = MediaType.parse("text/xml; charset=utf-8");
                String sessionXml = requestSource.toXml();
                // Requests whose XML contains CMD="ChkRv" are not written to the log.
                logTraffic(context, sessionXml);
                // The payload's inner text is XML-escaped, wrapped as the ARequestXML property of
                // a SOAP envelope, and sent as bytes in the platform default charset, which on
                // Android is UTF-8.
                RequestBody body = RequestBody.create(mdType, buildEnvelope(escapeXmlPayload(sessionXml, false)).getBytes());
                String serverIp = system.getServerIp();
                String port = system.getServerPorts();
                // An empty host or port falls back to the fixed defaults below.
                if (serverIp.equals("")) {
                	serverIp = "127.0.0.2"; 
                }
                if (port.equals(""))
                {
                	port = "9000";
                }
                String serviceUrl = "http://" + serverIp + ":" + port + "/SOAP?service=TCSLService";
                Request request = new Request.Builder()
                        .url(serviceUrl)
                        .post(body)
                        .build();
                // Runs asynchronously; SoapCallback gets the result on an OkHttp thread and posts
                // it to handler.
                client.newCall(request).enqueue(new SoapCallback(context, listener));
            }
        }
    }

    private void logTraffic(Context context, String sessionXml) {
        // Also used for responses in SoapCallback, where the same CMD check applies to the
        // response text.
        if (!sessionXml.contains("CMD=\"ChkRv\""))
            WriteLogHelper.logCanyin(context,"request and response",sessionXml);
    }

    // 包装生成soap报文
    private String buildEnvelope(String session) {
        // SOAP 1.1 RPC call named Request that carries the escaped request as ARequestXML and an
        // empty AResponseXML.
        SoapObject rpc = new SoapObject("http://tempuri.org/", "Request");
        rpc.addProperty("ARequestXML", session);
        rpc.addProperty("AResponseXML", "");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.setOutputSoapObject(rpc);
        ByteArrayOutputStream botStream = new ByteArrayOutputStream();
        XmlSerializer writer = new KXmlSerializer();
        try {
            // The output is soapHeader, then the serialized envelope, then CRLF.
            botStream.write(soapHeader.getBytes());
            writer.setOutput(botStream, null);
            envelope.write(writer);
            writer.flush();
            botStream.write('\r');
            botStream.write('\n');
            botStream.flush();
        } catch (IOException e) {
            // After an IOException, the text written so far is still returned.
            e.printStackTrace();
        }
        // Decoded with the platform default charset.
        return botStream.toString();
    }

    // used for mock request
    private Element loadLocalResponse(Context context) {
        // Looks up the asset by the request's CMD attribute, so a root element with CMD="X" reads
        // X.xml.
        Document doc = XmlUtils.parse(requestSource.toXml());
        String commandId = doc.getDocumentElement().getAttribute("CMD");
        Element resultElem = null;
        try {
            String content = AssetReader.readAsset(context.getAssets(), commandId + ".xml");
            Document resultDoc = XmlUtils.parse(content);
            resultElem = resultDoc.getDocumentElement();
        } catch (Exception ex) {
            // Any failure while reading or parsing returns null, which sendRequest reports as
            // local data error.
            ex.printStackTrace();
        }
        return resultElem;
    }

    /**
     * With isProp false, keeps the text up to the first '>' and from the last '<' unchanged and
     * escapes everything between, e.g. <Req CMD="A">a&b</Req> becomes <Req CMD="A">a&amp;b</Req>.
     * The payload needs a '>' before its last '<', or substring throws.
     */
    private String escapeXmlPayload(String payload, boolean isProp)
    {
    	String result = new String();
    	if (!isProp)
        {
            int endPos = payload.indexOf('>');
            int startPos = payload.lastIndexOf('<');
            result = payload.substring(0, endPos + 1) + StringEscapeUtils.escapeXml(payload.substring(endPos + 1, startPos)) + payload.substring(startPos);
        }
        else
        {
            // With isProp true, splits on double quotes and escapes the piece that follows any
            // piece equal to " name=", then rejoins with quotes. For <P id="1" name="a<b"> the
            // pieces are <P id=, 1, name= with its leading space, a<b and >, and the value becomes
            // a&lt;b.
            String[] words = payload.split("\"");
            for (int i = 0; i < words.length; i++)
            {
                if (words[i].equals(" name="))
                {
                    words[i + 1] = StringEscapeUtils.escapeXml(words[i + 1]);
                }
            }
            result = result + words[0];
            for (int i = 1; i < words.length; i++)
            {
                result = result + "\"" + words[i];
            }
        }
        return result;
    }

    /**
     * isNetError true means a failed transport, body read, payload extraction or demo asset, with
     * a null element. false means the server answered with a Result other than 1; the element is
     * passed and the exception is null.
     */
    public interface SoapResultListener {
        void onSuccess(Element resultElem);

        void onError(boolean isNetError, Element responseElem, IOException ex);
    }

    /**
     * OkHttp callback that turns the HTTP reply into a SoapResultListener call posted on handler.
     */
    private class SoapCallback implements Callback {
        private Context context;
        private SoapResultListener listener;

        public SoapCallback(Context context, SoapResultListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onFailure(Request request, final IOException ex) {
            // With a null listener both outcomes are dropped.
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(true, null, ex);
                    }
                });
            }
        }

        @Override
        public void onResponse(Response response) throws IOException {
            if (listener != null) {
                String responseResult = "";
                try {
                    // A failure to read the body is reported as a network error.
                    responseResult = response.body().string();
                } catch (final IOException ex) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(true, null, ex);
                        }
                    });
                    return;
                }

                String xmlDocNoEncode = "";
                try {
                    // Takes the text between the <v1:AResponseXML> tags and decodes its HTML
                    // entities. A reply without those tags throws and is reported as a network
                    // error with "server data error".
                    xmlDocNoEncode = Html.fromHtml(responseResult.split("<v1:AResponseXML>")[1].split("</v1:AResponseXML>")[0]).toString();
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(true, null, new IOException("server data error"));
                        }
                    });
                    return;
                }
                final Element resultElem = XmlUtils.parse(xmlDocNoEncode).getDocumentElement();
                AppLog.log(xmlDocNoEncode);
                logTraffic(context, xmlDocNoEncode);

                // getAttribute returns an empty string when Result is absent, so only an explicit
                // value of 1 counts as success; anything else calls onError with isNetError false.
                if (resultElem.getAttribute("Result").equals("1")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(resultElem);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(false, resultElem, null);
                        }
                    });
                }
            }
        }
    }
}
