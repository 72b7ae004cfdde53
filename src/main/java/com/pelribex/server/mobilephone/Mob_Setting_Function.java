/*
 * Settings screen for function switches, order mode and payment equipment. onCreate finds the
 * views and binds the payment service through payServiceConnection. It opens the database and sets
 * each switch image from Settings. It fills both spinners and attaches a listener object per
 * control, each given this activity. The database and cursor are closed in finish and the service
 * is unbound in onDestroy. clearOrderData and resetFunctionItems are helpers for those listeners,
 * and three thread classes run the huiYuanBao calls off the UI thread.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.chpartner.huiyuanbao.pay.bao5.HuiYuanBao;
import com.pelribex.R;
import com.pelribex.TCSLActivity;
import com.pelribex.ActivityRegistry;
import com.pelribex.db.Database;
import com.pelribex.dragrid.DragGridHelper;
import com.pelribex.dragrid.DragItemList;
import com.pelribex.dragrid.GridItem;
import com.pelribex.payremind.PayRemindManager;
import com.pelribex.utils.ConfigManager;
import com.pelribex.utils.DeviceHelper;

import java.util.ArrayList;

public class Mob_Setting_Function
  extends TCSLActivity
{
  DeviceHelper deviceHelper;
  private Button btnSettingComplete;
  private Button btnSettingSystem;
  private ArrayAdapter<String> orderModeAdapter;
  private RelativeLayout rlSaveCode;
  ImageView imgSaveCode;
  private RelativeLayout rlQuickAddOrder;
  ImageView imgQuickAddOrder;
  private RelativeLayout rlSelectMore;
  ImageView imgSelectMore;
  private RelativeLayout rlBookedTip;
  ImageView imgBookedTip;
  private RelativeLayout rlNumKeyBoard;
  ImageView imgNumKeyBoard;
  HuiYuanBao huiYuanBao;
  /**
   * Spinner entries whose index is the order mode stored in Settings.
   */
  private String[] orderModes = { "自定义类别", "系统类别" };
  /**
   * Equipment choices; Settings stores the chosen index, and index 1 shows the extra device rows.
   */
  private String[] equipments = { "无", "拉卡拉" };
  private ArrayAdapter<String> equipmentAdapter;
  private RelativeLayout rlPayRemind;
  ImageView imgPayRemind;
  /**
   * Created with the activity so that bindService and unbindService receive the same connection
   * object.
   */
  private ServiceConnection payServiceConnection = new PayServiceConnection(this);
  private RelativeLayout rlVipPay;
  ImageView imgVipPay;
  private RelativeLayout rlDemoMode;
  ImageView imgDemoMode;
  private Spinner spiOrderMode;
  private Spinner spiShowEquipment;
  RelativeLayout rlCheck;
  private Button btnCommCheck;
  RelativeLayout rlKey;
  private Button btnDownKey;
  RelativeLayout rlPara;
  private Button btnDownPara;
  private int equipmentIndex;
  DragGridHelper dragGridHelper;
  DragItemList dragItemList;
  Database database;
  /**
   * Only ever closed and cleared here, in finish; nothing in this class assigns it.
   */
  Cursor cursor;
  PayRemindManager payRemindManager;
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.mob_setting_function);
    this.btnSettingComplete = (Button)findViewById(R.id.btnSettingComplete);
    this.btnSettingSystem = (Button)findViewById(R.id.btnSettingSystem);
    this.rlSaveCode = (RelativeLayout)findViewById(R.id.rlSaveCode);
    this.imgSaveCode = (ImageView)findViewById(R.id.imgSaveCode);
    this.rlQuickAddOrder = (RelativeLayout)findViewById(R.id.rlQuickAddOrder);
    this.imgQuickAddOrder = (ImageView)findViewById(R.id.imgQuickAddOrder);
    this.rlSelectMore = (RelativeLayout)findViewById(R.id.rlSelectMore);
    this.imgSelectMore = (ImageView)findViewById(R.id.imgSelectMore);
    this.rlBookedTip = (RelativeLayout)findViewById(R.id.rlBookedTip);
    this.imgBookedTip = (ImageView)findViewById(R.id.imgBookedTip);
    this.rlNumKeyBoard = (RelativeLayout)findViewById(R.id.rlNumKeyBoard);
    this.imgNumKeyBoard = (ImageView)findViewById(R.id.imgNumKeyBoard);
    this.rlPayRemind = (RelativeLayout)findViewById(R.id.rlPayRemind);
    this.imgPayRemind = (ImageView)findViewById(R.id.imgPayRemind);
    this.spiOrderMode = (Spinner)findViewById(R.id.spiOrderMode);
    this.rlVipPay = (RelativeLayout)findViewById(R.id.rl_vip_pay);
    this.imgVipPay = (ImageView)findViewById(R.id.img_vip_pay);
    this.spiShowEquipment = (Spinner)findViewById(R.id.spiShowEquipment);
    this.rlCheck = (RelativeLayout)findViewById(R.id.rl_check);
    this.btnCommCheck = (Button)findViewById(R.id.commcheck);
    this.rlKey = (RelativeLayout)findViewById(R.id.rl_key);
    this.btnDownKey = (Button)findViewById(R.id.downKey);
    this.rlPara = (RelativeLayout)findViewById(R.id.rl_para);
    this.btnDownPara = (Button)findViewById(R.id.downpara);
    this.rlDemoMode = (RelativeLayout)findViewById(R.id.rlDemoMode);
    this.imgDemoMode = (ImageView)findViewById(R.id.imgDemoMode);
    // Binds by action string with flag 1, BIND_AUTO_CREATE, so the service is created if it is not
    // yet running.
    bindService(new Intent("com.chpartner.huiyuanbao.pay.bao5.PayService"), this.payServiceConnection, 1);
    this.deviceHelper = new DeviceHelper(this);
    this.payRemindManager = ConfigManager.getInstance().getPayRemindManager();
    // Closed in finish, so it is open for as long as the screen is shown.
    this.database = Settings.openDatabase(this);
    this.dragGridHelper = new DragGridHelper(this);
    // Every switch follows the same rule: mob_on when the Settings flag is true, mob_off
    // otherwise.
    if (Settings.isSaveCode()) {
      this.imgSaveCode.setImageResource(R.drawable.mob_on);
    } else {
      this.imgSaveCode.setImageResource(R.drawable.mob_off);
    }
    if (Settings.isQuickAddOrder()) {
      this.imgQuickAddOrder.setImageResource(R.drawable.mob_on);
    } else {
      this.imgQuickAddOrder.setImageResource(R.drawable.mob_off);
    }
    if (Settings.isSelectMore()) {
      this.imgSelectMore.setImageResource(R.drawable.mob_on);
    } else {
      this.imgSelectMore.setImageResource(R.drawable.mob_off);
    }
    if (Settings.isBookedTip()) {
      this.imgBookedTip.setImageResource(R.drawable.mob_on);
    } else {
      this.imgBookedTip.setImageResource(R.drawable.mob_off);
    }
    if (Settings.isNumKeyBoard()) {
      this.imgNumKeyBoard.setImageResource(R.drawable.mob_on);
    } else {
      this.imgNumKeyBoard.setImageResource(R.drawable.mob_off);
    }
    this.imgPayRemind.setImageResource(Settings.isPayRemind() ? R.drawable.mob_on : R.drawable.mob_off);
    this.imgVipPay.setImageResource(Settings.isVipPay() ? R.drawable.mob_on : R.drawable.mob_off);
    if (Settings.isDemoMode()) {
      this.imgDemoMode.setImageResource(R.drawable.mob_on);
    } else {
      this.imgDemoMode.setImageResource(R.drawable.mob_off);
    }
    this.orderModeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, this.orderModes);
    this.orderModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    this.spiOrderMode.setAdapter(this.orderModeAdapter);
    // 0 is VISIBLE; the rows below use 8, which is GONE, so hidden rows take no space.
    this.spiOrderMode.setVisibility(0);
    this.spiOrderMode.setSelection(Settings.getOrderMode(), true);
    this.equipmentIndex = Settings.getShowEquipment();
    // The payment device options are shown only for the second equipment, index 1 of equipments
    if (this.equipmentIndex == 1)
    {
      this.rlKey.setVisibility(0);
      this.rlCheck.setVisibility(0);
      this.rlPara.setVisibility(0);
    }
    else
    {
      this.rlKey.setVisibility(8);
      this.rlCheck.setVisibility(8);
      this.rlPara.setVisibility(8);
    }
    this.equipmentAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, this.equipments);
    this.equipmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    this.spiShowEquipment.setAdapter(this.equipmentAdapter);
    this.spiShowEquipment.setSelection(this.equipmentIndex, true);
    this.rlDemoMode.setOnClickListener(new DemoModeClickListener(this));
    this.btnSettingSystem.setOnClickListener(new FunctionSystemClickListener(this));
    this.btnSettingComplete.setOnClickListener(new FunctionCompleteClickListener(this));
    this.rlSaveCode.setOnClickListener(new SaveCodeClickListener(this));
    this.rlQuickAddOrder.setOnClickListener(new QuickAddOrderClickListener(this));
    this.rlNumKeyBoard.setOnClickListener(new NumKeyBoardClickListener(this));
    this.rlSelectMore.setOnClickListener(new SelectMoreClickListener(this));
    this.rlBookedTip.setOnClickListener(new BookedTipClickListener(this));
    this.rlPayRemind.setOnClickListener(new PayRemindClickListener(this));
    this.rlVipPay.setOnClickListener(new VipPayClickListener(this));
    this.spiOrderMode.setOnItemSelectedListener(new OrderModeSelectedListener(this));
    this.spiShowEquipment.setOnItemSelectedListener(new ShowEquipmentSelectedListener(this));
    this.btnCommCheck.setOnClickListener(new CommCheckClickListener(this));
    this.btnDownKey.setOnClickListener(new DownKeyClickListener(this));
    this.btnDownPara.setOnClickListener(new DownParaClickListener(this));
    TCSLApplication.getInstance().dataHelper.startStatusService(this);
  }
  
  @Override
  protected void onDestroy()
  {
    // Unbinding uses the same connection object that was bound in onCreate.
    super.onDestroy();
    ServiceConnection localServiceConnection = this.payServiceConnection;
    unbindService(localServiceConnection);
  }
  
  @Override
  protected void onRestart()
  {
    TCSLApplication.getInstance().dataHelper.startStatusService(this);
    super.onRestart();
  }
  
  @Override
  protected void onStop()
  {
    TCSLApplication.getInstance().dataHelper.startStatusService(this);
    super.onStop();
  }
  
  @Override
  public void finish()
  {
    Cursor localCursor = this.cursor;
    // The cursor may never have been set, hence the check; nulling it afterwards stops a second
    // close on the same object.
    if (localCursor != null)
    {
      localCursor = this.cursor;
      localCursor.close();
      this.cursor = null;
    }
    Database localDatabase = this.database;
    localDatabase.close();
    super.finish();
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent paramKeyEvent)
  {
    int i1 = paramKeyEvent.getAction();
    if ((i1 == 0) && (paramKeyEvent.getKeyCode() == 4))
    {
      finish();
      int i2 = R.anim.push_left_in;
      int i3 = R.anim.push_left_out;
      overridePendingTransition(i2, i3);
    }
    return super.dispatchKeyEvent(paramKeyEvent);
  }
  
  protected final void clearOrderData()
  {
    // String.format with no arguments returns each statement as written. All three deletes run in
    // one executeBatch call in list order: item details, then sold items, then orders.
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(String.format("delete from TCB_SOLDItemDetails "));
    localArrayList.add(String.format("delete from TCB_SOLDItem "));
    localArrayList.add(String.format("delete from TCB_Order "));
    Database localDatabase = this.database;
    localDatabase.executeBatch(localArrayList);
  }
  
  static void resetFunctionItems(Mob_Setting_Function function, Boolean enabled)
  {
    // Empties the shared static list and refills it with 16 fixed entries, so any other reader of
    // DragItemList.items sees only these defaults. The enabled flag changes the fifth argument of
    // entries 4 and 6 only.
    DragItemList.items.clear();
    DragItemList.items.add(new GridItem(1, "开台", 1, 1, 1, 0));
    DragItemList.items.add(new GridItem(2, "加单", 2, 1, 1, 0));
    DragItemList.items.add(new GridItem(3, "账单信息", 3, 1, 1, 0));
    DragItemList.items.add(new GridItem(4, "结算", 4, 1, enabled.booleanValue() ? 1 : 0, 1));
    DragItemList.items.add(new GridItem(5, "移动支付", 5, 1, 1, 1));
    DragItemList.items.add(new GridItem(6, "会员卡查询", 6, 1, enabled.booleanValue() ? 1 : 0, 1));
    DragItemList.items.add(new GridItem(7, "催菜", 7, 1, 1, 0));
    DragItemList.items.add(new GridItem(8, "起菜", 8, 1, 1, 0));
    DragItemList.items.add(new GridItem(9, "退单", 9, 1, 1, 0));
    DragItemList.items.add(new GridItem(10, "打印账单", 10, 0, 1, 0));
    DragItemList.items.add(new GridItem(11, "换台", 11, 0, 1, 0));
    DragItemList.items.add(new GridItem(12, "关台", 12, 0, 1, 0));
    DragItemList.items.add(new GridItem(13, "转账", 13, 0, 1, 0));
    DragItemList.items.add(new GridItem(14, "整单备注", 14, 0, 1, 0));
    DragItemList.items.add(new GridItem(15, "修改人数", 15, 0, 1, 0));
    DragItemList.items.add(new GridItem(16, "新建临时菜", 16, 0, 1, 0));
    // A list built from the new items replaces the activity's own, and saveItems is called on it.
    function.dragItemList = DragItemList.from(function.dragGridHelper);
    function.dragItemList.saveItems();
  }
  
  final class CheckInThread
    extends Thread
  {
    @Override
    public final void run()
    {
      super.run();
      try
      {
        // Runs on its own thread so the call stays off the UI thread; if huiYuanBao is still null,
        // the NullPointerException is caught and printed like any other failure.
        Mob_Setting_Function.this.huiYuanBao.checkIn();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }
  
  final class DownloadParamsThread
    extends Thread
  {
    @Override
    public final void run()
    {
      super.run();
      try
      {
        // The public key is fetched only if the parameter download returns without throwing.
        Mob_Setting_Function.this.huiYuanBao.downLoadParams();
        Mob_Setting_Function.this.huiYuanBao.downPublicKey();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }
  
  final class DownloadKeyThread
    extends Thread
  {
    @Override
    public final void run()
    {
      super.run();
      try
      {
        // Downloads only the public key, with no parameter step.
        Mob_Setting_Function.this.huiYuanBao.downPublicKey();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }
}
