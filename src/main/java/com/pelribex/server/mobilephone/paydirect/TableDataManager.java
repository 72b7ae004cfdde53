/*
 * Keeps the local table-point store in step with the server and answers the queries behind the
 * table grid. syncTables sends a SOAP request, and on success savePoints writes each returned
 * point's state flag and clean length into TCB_Point before the server time goes to the
 * TableSyncCallback given at construction. The query methods splice caller-supplied SQL conditions
 * such as 1=1 or iCurrStateFlg=3 into their WHERE clauses, so every filter must be a valid
 * condition. Every database read and write except queryPointNames uses the DbHelper passed in,
 * which close() shuts.
 */
package com.pelribex.server.mobilephone.paydirect;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.pelribex.AppSettings;
import com.pelribex.db.DbHelper;
import com.pelribex.net.SoapClient;
import com.pelribex.request.RequestConfig;
import com.pelribex.utils.ScreenUtil;
import com.pelribex.utils.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TableDataManager {

    private TableSyncCallback listener;

    private DbHelper db;

    public TableDataManager(TableSyncCallback listener, DbHelper db) {
        this.listener = listener;
        this.db = db;

    }

    public int getColumnCount() {
        ScreenUtil screenUtil = ScreenUtil.getInstance();
        // The shorter screen side in dp, so the result is the same in either orientation.
        int width = screenUtil.pxToDp(ScreenUtil.getShortSide());
        // picks the column count (3..6) whose spare width per column beyond 150 is smallest
        int tmpColumn1 = width / 3 - 150;
        int column = 3;
        // Because w/k only shrinks as k grows, every >= test below holds, so the result is the
        // largest count from 4 to 6 whose spare is positive, else 3. At 800 dp the spares are 116,
        // 50, 10 and -17, so the inner else branch gives 5; any width under 450 dp gives 3.
        if (tmpColumn1 >= 0) {
            int tmpColumn2 = width / 4 - 150;
            if (tmpColumn2 > 0) {
                int tmpColumn3 = width / 5 - 150;
                if (tmpColumn3 > 0) {
                    int tmpColumn4 = width / 6 - 150;
                    if (tmpColumn4 > 0) {
                        if (tmpColumn1 >= tmpColumn2) {
                            column = 4;
                        }
                        int tmpMax = tmpColumn1 >= tmpColumn2 ? tmpColumn2 : tmpColumn1;
                        if (tmpMax >= tmpColumn3) {
                            column = 5;
                        }
                        tmpMax = tmpMax >= tmpColumn3 ? tmpColumn3 : tmpMax;
                        if (tmpMax >= tmpColumn4) {
                            column = 6;
                        }
                    } else {
                        if (tmpColumn1 >= tmpColumn2) {
                            column = 4;
                        }
                        int tmpMax = tmpColumn1 >= tmpColumn2 ? tmpColumn2 : tmpColumn1;
                        if (tmpMax >= tmpColumn3) {
                            column = 5;
                        }
                    }
                } else {
                    if (tmpColumn1 >= tmpColumn2) {
                        column = 4;
                    }
                }
            }
        }
        return column;
    }

    /**
     * Nothing is returned; the outcome reaches listener only through the result callbacks below.
     */
    public void syncTables(Context context, AppSettings session, Handler handler) {
        RequestConfig request = new RequestConfig();
        SoapClient client = new SoapClient(request, session, handler);
        client.sendRequest(context, new SoapClient.SoapResultListener() {

            @Override
            public void onSuccess(Element data) {
                // The response is turned back into XML text and reparsed by savePoints, so the new
                // states are stored before success is reported.
                String xmlResult = XmlUtils.toXmlString(data);
                savePoints(xmlResult);
                String serverTime = null;
                try {
                    // A missing SystemDatetime element leaves serverTime null, and any exception
                    // here is printed and also leaves it null; success is reported either way.
                    Node n = data.getElementsByTagName("SystemDatetime").item(0);
                    if (n != null) {
                        serverTime = n.getTextContent();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onSuccess(serverTime);
            }

            @Override
            public void onError(boolean isNetError, Element data, IOException e) {
                // Network failures report an empty reason; other failures use the text of the
                // first Msg element in the response.
                String reason = "";
                if (!isNetError) {
                    NodeList list = data.getElementsByTagName("Msg");
                    Node n = list.item(0);
                    reason = n.getTextContent();
                }
                listener.onError(reason);
            }

        });
    }

    /**
     * One UPDATE per child of the first PointList element, matched by cCode and run together
     * through execBatch. Points absent from the response keep their stored values, and codes not
     * already in TCB_Point match no row and are not added.
     */
    private void savePoints(String xmlResult) {
        ArrayList<String> list = new ArrayList<String>();
        Element data = XmlUtils.parse(xmlResult).getDocumentElement();
        NodeList pointList = data.getElementsByTagName("PointList").item(0).getChildNodes();
        for (int i = 0; i < pointList.getLength(); i++) {
            Element point = (Element) pointList.item(i);
            StringBuilder builder = new StringBuilder();
            // getAttribute gives an empty string for a missing attribute, so a point without
            // CleanLen is stored with clean length 0.
            String cleanTimeLength = "".equals(point.getAttribute("CleanLen")) ? "0" : point.getAttribute("CleanLen");
            builder.append("UPDATE  [TCB_Point]" + " SET  ")
                    .append(" iCurrStateFlg=" + quote(point.getAttribute("CurrStateFlg")) + ",")
                    .append(" iCleanLen=" + quote(cleanTimeLength))
                    .append(" WHERE cCode=" + quote(point.getAttribute("Code")));
            list.add(builder.toString());
        }
        db.execBatch(list);
    }

    /**
     * Doubles embedded single quotes so the value stays one SQL string literal, e.g. a'b becomes
     * 'a''b'.
     */
    private static String quote(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Appends without clearing, so the caller clears first. A leading entry whose id is the
     * always-true condition 1=1 stands for every area; cursor columns 1 and 2 are cAreaID and
     * cName. If reading fails, rows added so far stay and the cursor is still closed.
     */
    public void loadAreas(ArrayList<HashMap<String, Object>> data) {

        HashMap<String, Object> map;
        Cursor c = db.query("SELECT 0 as _id,cAreaID,cName FROM [TCB_Area] ", null);
        map = new HashMap<String, Object>();
        map.put("cAreaID", "1=1");
        map.put("cName", "全部");
        data.add(map);
        try {
            while (c.moveToNext()) {
                map = new HashMap<String, Object>();
                map.put("cAreaID", c.getString(1));
                map.put("cName", c.getString(2));
                data.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
    }

    /**
     * Returns an open cursor the caller must close; columns are renamed to _id, _Name, _State and
     * _CleanLen for the grid adapter. Passing 1=1 drops that restriction.
     */
    public Cursor queryPoints(String areaFilter, String stateFilter) {
        String sql = "SELECT cCode as _id,cName as _Name,iCurrStateFlg AS _State,iCleanLen as _CleanLen "
                + "FROM [TCB_Point] where " + areaFilter + " and " + stateFilter + " order by cCode";
        Cursor cursor = db.query(sql, null);
        return cursor;
    }

    /**
     * Returns the count as text for setText, or an empty string if no row comes back or reading
     * fails.
     */
    public CharSequence countPoints(String areaFilter, String stateFilter) {
        String count = "";
        String sql = "SELECT Count(*) FROM TCB_Point WHERE " + areaFilter + " AND " + stateFilter;
        Cursor c = db.query(sql, null);
        try {
            if (c.moveToNext()) {
                count = c.getString(0);
            }
        } catch (Exception e) {
            // keep the count read so far
        } finally {
            c.close();
        }
        return count;
    }

    /**
     * Reads Point_Table from the session's manage database rather than the db field, keeping rows
     * whose Flag is 1 as code-name, e.g. code A1 named Hall gives A1-Hall. A read error ends the
     * loop and returns what was gathered.
     */
    public ArrayList<String> queryPointNames(Context context,AppSettings session,String areaFilter,String stateFilter) {
        DbHelper db = session.getManageDb();
        ArrayList<String> data = new ArrayList<String>();
        String sql = "SELECT cCode as _id,cName, Flag  FROM Point_Table where " + areaFilter + " and " + stateFilter + " order by cCode";
        Cursor c = db.query(sql, null);
        try {
            while (c.moveToNext()) {
                if (c.getString(2).equals("1")) {
                    String temp = c.getString(0) + "-" + c.getString(1);
                    data.add(temp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return data;
    }

    /**
     * Failures while closing are printed and not rethrown.
     */
    public void close() {
        if (db != null) {
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
