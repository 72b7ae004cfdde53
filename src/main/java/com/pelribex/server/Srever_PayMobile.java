/*
 * Screen that chooses a payment method and then locks the table, or the member's bill for a merged
 * check, before online payment. onCreate loads the pay ways from TCB_PayWay into a single-choice
 * list, where selectedCode holds the chosen ID and is kept in step by the adapter and
 * RadioClickListener. The lock request is sent through serverRequest, and its outcome comes back
 * in onServerResponse or onResponseError. Both cancel handler message 1, the delayed message
 * scheduled with each retry. A success opens Mob_Pay_Online with the same Type; a failure shows an
 * error dialog, retries once or shows the failure panel.
 */
package com.pelribex.server;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLActivity;
import com.pelribex.server.mobilephone.Mob_Pay_Online;
import com.pelribex.db.DbHelper;
import com.pelribex.utils.BackgroundStyler;
import com.pelribex.utils.ErrorDialog;
import com.pelribex.utils.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Srever_PayMobile extends TCSLActivity {

  private LinearLayout titleLayout, bodyLayout;
  LinearLayout selectListLayout, networkLayout, loadingLayout, errorLayout;
  ListView listView;
  Button confirmButton, cancelButton;
  TextView busInfoText;
  /**
   * ID of the chosen pay way; an empty string means none is chosen.
   */
  String selectedCode;

  private DbHelper database;

  private PayWayAdapter adapter;
  private Cursor cursor;

  private RadioClickListener itemClickListener;

  private DialogInterface.OnClickListener dialogListener;

  /**
   * Automatic lock retries still allowed; it starts at 1, so one retry is made before the failure
   * panel shows.
   */
  private int retryCount;

  Animation animation;
  int payType;
  /**
   * Delay in milliseconds for handler message 1 after a retry.
   */
  int retryDelay;

  Handler handler = new PayMobileHandler(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.server_paymobile);

    // 标题
    titleLayout = (LinearLayout) this.findViewById(R.id.llTitle);

    bodyLayout = (LinearLayout) this.findViewById(R.id.llBody);
    networkLayout = (LinearLayout) this.findViewById(R.id.llNetwork);
    loadingLayout = (LinearLayout) this.findViewById(R.id.llNetworkLoading);
    selectListLayout = (LinearLayout) this.findViewById(R.id.llSelectList);
    errorLayout = (LinearLayout) this.findViewById(R.id.llNetworkError);

    listView = (ListView) this.findViewById(R.id.lvList);

    confirmButton = (Button) this.findViewById(R.id.btnConfirm);
    cancelButton = (Button) this.findViewById(R.id.btnCancle);
    busInfoText = (TextView) this.findViewById(R.id.tvBusInfo);

    BackgroundStyler.getInstance().setBackground(this, confirmButton, "xml_btn_red.xml", "img_but_addorder_normal.png", "img_btn_addorder_pressed.png");
    BackgroundStyler.getInstance().setBackground(this, cancelButton, "xml_btn_red.xml", "img_but_addorder_normal.png", "img_btn_addorder_pressed.png");

    BackgroundStyler.getInstance().setBackground(this, titleLayout, "img_paybill_background_red.png", null, null);
    BackgroundStyler.getInstance().setBackground(this, bodyLayout, "img_paybill_background_white.png", null, null);

    retryCount = 1;
    // Derived from the configured timeout, e.g. a timeout of 10 gives 10 * 1300 = 13000 ms.
    retryDelay = appConfig.getTimeout() * 1300;

    selectedCode = "";

    database = appConfig.getDataDb();

    // A missing Type defaults to 2; only 1 locks a merged check (the member's bill, OrderType 1),
    // any other value the table's bill.
    payType = this.getIntent().getIntExtra("Type", 2);

    String[] from = new String[] { "cPayWayName" };
    int[] to = new int[] { R.id.tvName };

    // The ID is aliased to _id because CursorAdapter needs a column with that name.
    String sql = "SELECT cPayWayID as _id,cPayWayName FROM [TCB_PayWay]";
    cursor = database.rawQuery(sql, null);
    adapter = new PayWayAdapter(this, cursor, from, to);
    listView.setAdapter(adapter);

    itemClickListener = new RadioClickListener();
    dialogListener = new DialogClickListener(this);

    cancelButton.setOnClickListener(new CancelPayClickListener(this));
    confirmButton.setOnClickListener(new ConfirmPayClickListener(this));

  }

  @Override
  public void finish() {
    // Closes the list cursor and the database before leaving; onDestroy closes only the cursor, so
    // the database is closed only on this path.
    if (cursor != null) {
      cursor.close();
      cursor = null;
    }
    database.close();
    super.finish();
  }

  @Override
  public void onDestroy() {
    // Also reached without finish, e.g. on recreation; closes the cursor if finish has not.
    if (cursor != null) {
      cursor.close();
      cursor = null;
    }
    super.onDestroy();
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Pressing the back key is consumed here and does nothing, so this screen cannot be left with
    // back.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        return true;
      }
    }

    return super.dispatchKeyEvent(event);
  }

  public final class PayWayAdapter extends SimpleCursorAdapter {
    private LayoutInflater inflater;

    public PayWayAdapter(Context context, Cursor cursor, String[] from, int[] to) {
      super(context, R.layout.list_request_radiobutton, cursor, from, to);
      inflater = LayoutInflater.from(context);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
      LinearLayout mParent;
      if (view == null)
        mParent = (LinearLayout) inflater.inflate(R.layout.list_request_radiobutton, null);
      else
        mParent = (LinearLayout) view;

      RelativeLayout listItemLayout = (RelativeLayout) mParent.findViewById(R.id.llListItem);
      TextView codeTextView = (TextView) mParent.findViewById(R.id.tvCode);
      TextView nameTextView = (TextView) mParent.findViewById(R.id.tvName);
      CheckBox checkBox = (CheckBox) mParent.findViewById(R.id.radRequest);

      checkBox.setClickable(false);

      nameTextView.setText(cursor.getString(cursor.getColumnIndex("cPayWayName")));
      nameTextView.getPaint().setFakeBoldText(true);

      codeTextView.setText(cursor.getString(cursor.getColumnIndex("_id")));
      // With exactly one pay way, that row is always checked and selected, and it gets no click
      // listener, so it cannot be cleared.
      if (cursor.getCount() == 1) {
        checkBox.setChecked(true);
        selectedCode = cursor.getString(cursor.getColumnIndex("_id"));
      } else {
        // Each row is checked only if its ID matches selectedCode, so at most one row shows as
        // checked after a rebind.
        checkBox.setChecked(selectedCode.equals(cursor.getString(cursor.getColumnIndex("_id"))));
        listItemLayout.setOnClickListener(itemClickListener);
      }
    }
  }

  /**
   * Toggles the tapped row: tapping the checked row clears selectedCode, tapping another selects
   * its ID, and notifyDataSetChanged rebinds all rows to match.
   */
  private final class RadioClickListener implements android.view.View.OnClickListener {
    @Override
    public final void onClick(View v) {
      // The clicked view is the row's inner layout, and its parent holds the code text and check
      // box.
      LinearLayout parent = (LinearLayout) v.getParent();

      TextView codeTextView = (TextView) parent.findViewById(R.id.tvCode);
      CheckBox radRequest = (CheckBox) parent.findViewById(R.id.radRequest);
      if (radRequest.isChecked()) {
        selectedCode = "";
      } else {
        selectedCode = codeTextView.getText().toString();
      }

      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Slides the view out to the left by its own width over 350 ms; the new animation replaces the
   * one in the shared field.
   */
  public final void slideOutLeft(View view) {
    animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f);
    animation.setDuration(350);
    view.startAnimation(animation);
  }

  /**
   * Slides the view in from one full width to the right over 400 ms.
   */
  public final void slideInRight(View view) {
    animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f);
    animation.setDuration(400);
    view.startAnimation(animation);
  }

  /** The table, or for a merged check (Type 1) the member's bill, that is locked for paying. */
  final String payerCode() {
    return (payType == 1) ? appConfig.getMemberNo() : appConfig.getTableCode();
  }

  @Override
  public final void onServerResponse() {
    // Cancels the pending delayed message so it cannot act after a response has arrived.
    handler.removeMessages(1);

    Document xmlDoc = XmlUtils.parse(serverRequest.getResponse());
    Element root = xmlDoc.getDocumentElement();

    root.getAttribute("CMD");

    if (serverRequest.isSuccess()) {
      Intent intent = new Intent();
      intent.putExtra("Type", payType);
      intent.setClass(this, Mob_Pay_Online.class);
      this.startActivity(intent);
      // Leaving through finish also closes the cursor and the database.
      this.finish();
    } else {
      // A PointState of "0" shows the server's message in a dialog instead of retrying.
      if (root.getAttribute("PointState").equals("0")) {
        ErrorDialog.show(this, serverRequest.getMessage(), dialogListener);
      } else {
        if (retryCount > 0) {
          retryCount--;

          // The lock type sent is "1" for a merged check and "0" for any other Type.
          String type = (payType == 1) ? "1" : "0";
          serverRequest.lockTable(this, payerCode(), selectedCode, type);

          handler.removeMessages(1);
          // Replaces any earlier pending message 1 so only one delayed message waits per retry.
          handler.sendEmptyMessageDelayed(1, retryDelay);
        } else {
          // The panel is only filled in while hidden, so a repeated failure does not overwrite
          // text already shown.
          if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
            busInfoText.setText(R.string.LockTableFail);
            loadingLayout.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
          }
        }
      }
    }
  }

  @Override
  public final void onResponseError() {
    // A transport error makes no retry and shows the reconnect panel straight away.
    handler.removeMessages(1);

    if (errorLayout.getVisibility() == View.GONE) {
      errorLayout.setVisibility(View.VISIBLE);
      busInfoText.setText(R.string.ReTryConnect);
      loadingLayout.setVisibility(View.GONE);
      confirmButton.setVisibility(View.VISIBLE);
      cancelButton.setVisibility(View.VISIBLE);
    }
  }
}
