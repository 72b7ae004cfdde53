/*
 * Shows one table's bill and a grid of table functions, and sends the server requests those
 * functions trigger. onCreate binds the views, sizes the bill list to the window, loads two tile
 * grids from ChannelManager, registers with EventBus and requests the bill. A tile tap goes
 * through itemActionListener, which opens another screen, slides in the shared input panel, or
 * sends a SoapClient request whose callback mostly shows the server's Msg text. The edit button
 * swaps both grids to the move listeners, which fly a snapshot of a tile from one grid to the
 * other, and saves the layout when edit mode ends. The operationType field links a tile tap to the
 * panel's complete button and to handleBackAction, which runs after a confirmed server message.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.bean.PayFinishMessage;
import com.pelribex.db.DbHelper;
import com.pelribex.dragrid.ChannelAdapter;
import com.pelribex.dragrid.ChannelDbHelper;
import com.pelribex.dragrid.ChannelGridAdapter;
import com.pelribex.dragrid.ChannelItem;
import com.pelribex.dragrid.ChannelManager;
import com.pelribex.dragrid.DragGrid;
import com.pelribex.net.SoapClient;
import com.pelribex.print.PrintCallback;
import com.pelribex.print.PrintHelper;
import com.pelribex.print.bean.GuestBillPrintBean;
import com.pelribex.print.driver.BasePrinter;
import com.pelribex.print.receipt.PrintBeanParser;
import com.pelribex.request.BlockAccountRequest;
import com.pelribex.request.ChangeHeadcountRequest;
import com.pelribex.request.CloseTableRequest;
import com.pelribex.request.OrderStatusRequest;
import com.pelribex.request.PayInfoRequest;
import com.pelribex.request.PrintModeRequest;
import com.pelribex.request.PrintOrderRequest;
import com.pelribex.request.PrintTicketRequest;
import com.pelribex.request.QueryBillRequest;
import com.pelribex.request.QuerySettleRequest;
import com.pelribex.request.RemarkRequest;
import com.pelribex.request.TableTransferRequest;
import com.pelribex.request.TransferRequest;
import com.pelribex.request.UnbindMemberRequest;
import com.pelribex.server.mobilephone.addorder.Mob_Addorder;
import com.pelribex.server.mobilephone.pay.Mob_Pre_Settlement;
import com.pelribex.utils.AppLog;
import com.pelribex.utils.ClickUtils;
import com.pelribex.utils.ConfirmDialog;
import com.pelribex.utils.EditDialog;
import com.pelribex.utils.InnerListView;
import com.pelribex.utils.InputDialog;
import com.pelribex.utils.MessageDialog;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.XmlUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Each screen it opens with request code 3 reloads the bill on return. Those opened with codes 1,
 * 2 and 5 feed back a table code, a settlement outcome or a remark.
 */
public class Mob_Server_Main extends TCSLFragmentActivity {

	// 获取当前运行的Activity
	public static Activity currentActivity;

	/**
	 * Scrolled back to the top after every bill load, whether the load succeeds or fails.
	 */
	private ScrollView scrollView;
	private ImageView backImage; // 返回键图标
	private TextView titleView; // 标题文字
	private Button returnButton; // 隐藏面板上的返回按钮
	private Button completeButton; // 隐藏面板上的完成按钮
	/**
	 * One panel serves table change, transfer and headcount. A tile shows panelOne for the first
	 * two and panelTwo for headcount, and sets operationType so the complete button knows which
	 * request to send.
	 */
	private LinearLayout panel; // 转入功能的隐藏面板区域
	private TextView panelTitle; // 隐藏面板上的标题名称
	private LinearLayout panelOne; // 隐藏面板区域1
	private TextView presentTableView; // 转出台号
	private EditText targetTableEdit; // 转入台号
	private LinearLayout panelTwo; // 隐藏面板区域2
	private EditText peopleCountEdit; // 修改人数
	private TextView remarkView; // 全单备注显示
	private TextView remarkTextView; // 全单备注标题文字
	private TextView moneyView; // 全单合计金额显示
	/**
	 * Its height is set once in initLayout from the window height, not from its content.
	 */
	private InnerListView itemListView; // 桌单列表显示
	private ItemExpandListener expandListener; // 条目展开监听器
	private ItemTagClickListener tagClickListener; // 菜品名称点击监听器
	private BillItemAdapter billAdapter; // 桌单条目适配器
	/**
	 * Replaced with a fresh list by each successful loadBillDetail. Each map holds string
	 * attributes from one bill item plus a Boolean "isOpen" that the expand listeners toggle.
	 */
	private ArrayList<HashMap<String, Object>> billItems; // 存放菜品条目项目信息
	private Button editButton; // 编辑按钮
	/**
	 * Taken from globalData in initLayout and closed in finish, so every way of leaving this
	 * screen closes it.
	 */
	private DbHelper sessionInfo;
	/**
	 * Also reused to hold the panel slide animations, so it is overwritten by slideInFromLeft and
	 * slideOutToRight.
	 */
	private Animation shakeAnimation; // 晃动动画
	private TextView tipView; // 提示

	// 初始化拖动GridView设置
	private ChannelDbHelper gridManager;
	/**
	 * Holds which tiles sit in userGrid (selected) and which in otherGrid (unselected). Both lists
	 * are reloaded in initDragGrids and rewritten in saveDragGridState.
	 */
	private ChannelManager gridStore;
	/**
	 * Both grids start with itemActionListener. In edit mode userGrid uses moveToOtherListener and
	 * otherGrid uses moveToUserListener.
	 */
	private DragGrid userGrid, otherGrid;
	private ChannelGridAdapter userGridAdapter, otherGridAdapter;
	private ArrayList<ChannelItem> otherItems = new ArrayList<ChannelItem>();
	private ArrayList<ChannelItem> userItems = new ArrayList<ChannelItem>();
	private Context context;
	/**
	 * Set true when a move tap is accepted and false when its animation ends. Both move listeners
	 * ignore taps while it is true, so only one tile is in flight at a time.
	 */
	boolean isAnimating = false;// 是否正在动画过程中

	// 打印
	private Element printElement; // 打印获取数据
	/**
	 * Created at the end of initLayout. It gets the first look at every activity result and is
	 * released in onDestroy.
	 */
	private PrintHelper printManager;

	// 提示框
	private MessageTip messageDialog; // 消息
	private MessageDialog confirmDialog;// 确认框
	private ConfirmDialog actionDialog;// 操作框
	private InputDialog waitDialog;

	// 操作类型
	private int operationType;
	/**
	 * Created with the activity on the main thread and passed to every SoapClient built here.
	 */
	private Handler handler = new Handler();

	
	/**
	 * Written by both edit-mode move listeners.
	 */
	private int selectedPosition;
	/**
	 * Edit-mode listener on userGrid. It appends the tapped tile to otherGrid with the last tile
	 * hidden. After 50 ms it flies a bitmap copy from the tile's text position to otherGrid's last
	 * visible child. The source tile is removed only when that animation ends.
	 */
	private OnItemClickListener moveToOtherListener = new OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> arg0, View arg1,
				final int position, long arg3) {
			// Recorded before the busy check, so a tap ignored during an animation still
			// overwrites it.
			selectedPosition = position;
			if (isAnimating) {
				return;
			}
			ImageView dragImageView = null;
			int intToLocation[] = new int[2];
			// 获取点击的item的对象
			final View view = arg1;
			dragImageView = snapshotView(view);
			if (dragImageView == null) {
				return;
			}
			// The start point is the window position of the tile's text view, not of the whole
			// tile.
			TextView textView = (TextView) view.findViewById(R.id.text_item);
			textView.getLocationInWindow(intToLocation);
			final ChannelItem item = ((ChannelGridAdapter) arg0.getAdapter())
					.getChannelItem(position);
			// Busy is set before the target grid changes, so a second tap in the next 50 ms cannot
			// append another tile.
			isAnimating = true;
			// The appended last tile stays hidden until onAnimationEnd makes it visible, so the
			// copy appears to land in its place.
			otherGridAdapter.setLastItemVisible(false);
			otherGridAdapter.addItem(item);
			final ImageView finalMoveImageView = dragImageView;
			// The 50 ms delay lets otherGrid lay out the appended tile before its child view is
			// looked up as the destination.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					try {
						int moveToLocation[] = new int[2];
						// 获取终点的坐标
						otherGrid
								.getChildAt(otherGrid.getLastVisiblePosition())
								.getLocationInWindow(moveToLocation);
						// Passing userGridAdapter as the source tells onAnimationEnd to reveal
						// otherGrid's last tile and remove from userGrid.
						animateItemMove(finalMoveImageView, intToLocation,
								moveToLocation, item, userGridAdapter);
						// Only marks the source position. The tile leaves the source grid in
						// onAnimationEnd via removeItem, after the copy has arrived. The position
						// is the one captured for this tap.
						userGridAdapter.setRemovePosition(position);
					} catch (Exception localException) {
						// Any failure, such as no child at the last visible position, clears the
						// busy flag so later taps are accepted again.
						isAnimating = false;
					}
				}
			}, 50L);
		}
	};

	/**
	 * Mirror of moveToOtherListener for otherGrid. The tapped tile is appended hidden to userGrid,
	 * the copy flies to userGrid's last visible child, and otherGridAdapter is the source that
	 * loses the tile when the animation ends.
	 */
	private OnItemClickListener moveToUserListener = new OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> arg0, View arg1,
				final int position, long arg3) {
			selectedPosition = position;
			if (isAnimating) {
				return;
			}
			ImageView dragImageView = null;
			int intToLocation[] = new int[2];
			// 获取点击的item的对象
			final View view = arg1;
			dragImageView = snapshotView(view);
			if (dragImageView == null) {
				return;
			}
			TextView textView = (TextView) view.findViewById(R.id.text_item);
			textView.getLocationInWindow(intToLocation);
			final ChannelItem item = ((ChannelGridAdapter) arg0.getAdapter())
					.getChannelItem(position);
			isAnimating = true;
			userGridAdapter.setLastItemVisible(false);
			userGridAdapter.addItem(item);
			final ImageView finalMoveImageView = dragImageView;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					try {
						int moveToLocation[] = new int[2];
						// 获取终点的坐标
						userGrid
								.getChildAt(userGrid.getLastVisiblePosition())
								.getLocationInWindow(moveToLocation);
						animateItemMove(finalMoveImageView, intToLocation,
								moveToLocation, item, otherGridAdapter);
						// Only marks the source position for the tile leaving otherGrid.
						// onAnimationEnd removes it through otherGridAdapter.removeItem.
						otherGridAdapter.setRemovePosition(position);
					} catch (Exception localException) {
						isAnimating = false;
					}
				}
			}, 50L);
		}
	};
	
	/**
	 * Normal-mode listener on both grids. It dispatches on the tile id: ids 1 to 20 each open a
	 * screen, show the panel or a confirm dialog, or send a request. Every branch first clears the
	 * tile's new-function mark through removeDragItem.
	 */
	private OnItemClickListener itemActionListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ChannelItem channelItem;
			// If the grid's adapter is not a ChannelGridAdapter, the cast fails and the item is
			// read through ChannelAdapter.getChannel instead.
			try {
				channelItem = ((ChannelGridAdapter) parent.getAdapter())
						.getChannelItem(position);
			} catch (Exception e) {
				channelItem = ((ChannelAdapter) parent.getAdapter())
						.getChannel(position);
			}
			// The item is resolved before the debounce check, but nothing changes if a tap lands
			// within ClickUtils' 1000 ms window.
			if (ClickUtils.isFastClick(1000L)) {
				return;
			}
			// The analytics event name carries the tile id. For example, id 7 sends
			// "mob_server_main_7".
			MobclickAgent.onEvent(Mob_Server_Main.this, "mob_server_main_"
					+ channelItem.getId());
			if (channelItem.getId() == 1) {
				removeDragItem(channelItem);
				Intent intent = new Intent();
				intent.setClass(Mob_Server_Main.this, Mob_Open_Table.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else if (channelItem.getId() == 2) {
				removeDragItem(channelItem);
				Intent intent = new Intent();
				intent.setClass(Mob_Server_Main.this, Mob_Addorder.class);
				// iType 3 is passed unchanged to Mob_Addorder.
				intent.putExtra("iType", 3);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else if (channelItem.getId() == 3) {
				removeDragItem(channelItem);
				Intent intent = new Intent();
				intent.setClass(Mob_Server_Main.this, Mob_Bill_Info.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else if (channelItem.getId() == 4) {
				removeDragItem(channelItem);
				// Settlement first fetches login settings. handleLoginInfo then opens
				// Mob_Pre_Settlement only when the settle module and permission checks pass.
				requestLoginInfo();
			} else if (channelItem.getId() == 5) {
				removeDragItem(channelItem);
				// Sets operationType 7, which matches no branch of the complete button or
				// handleBackAction. The pay-status reply then chooses between online payment and
				// the pay list.
				operationType = 7;
				requestPayStatus(globalData.getTableCode(), "3",
						globalData.getLastTime(), "0");
			} else if (channelItem.getId() == 6) {
				removeDragItem(channelItem);
				Intent intent = new Intent();
				intent.setClass(Mob_Server_Main.this, Mob_Query_VIP.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else if (channelItem.getId() == 7) {
				removeDragItem(channelItem);
				Intent intent = new Intent();
				intent.putExtra("Type", "Urge");
				intent.setClass(Mob_Server_Main.this,
						Mob_UrgeDish_RiseDish.class);
				// Urge and rise share one screen, told apart by the "Type" extra. Request code 3
				// makes onActivityResult reload the bill whatever the result.
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else if (channelItem.getId() == 8) {
				removeDragItem(channelItem);
				Intent intent = new Intent();
				intent.putExtra("Type", "Rise");
				intent.setClass(Mob_Server_Main.this,
						Mob_UrgeDish_RiseDish.class);
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else if (channelItem.getId() == 9) {
				removeDragItem(channelItem);
				Intent intent = new Intent();
				intent.setClass(Mob_Server_Main.this, Mob_Cancle_Order.class);
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else if (channelItem.getId() == 10) {
				removeDragItem(channelItem);
				// Closes any open action dialog before sending the ticket request whose Msg is
				// then shown.
				actionDialog.dismiss();
				requestStatusMessage(globalData.getTableCode());
			} else if (channelItem.getId() == 11) {
				removeDragItem(channelItem);
				panelTitle.setText(getResources().getString(
						R.string.ChangeTable));
				targetTableEdit.setText("");
				// operationType 2 makes the complete button send a table change and the target
				// field open the table list with Type "Cha".
				operationType = 2;
				panel.setVisibility(View.VISIBLE);
				panelOne.setVisibility(View.VISIBLE);
				panelTwo.setVisibility(View.GONE);
				slideInFromLeft(panel);
			} else if (channelItem.getId() == 12) {
				removeDragItem(channelItem);
				// Needs a confirmation first. On confirm, operationType 3 makes handleBackAction
				// finish this screen once the close message is acknowledged.
				actionDialog.showMessage(getResources().getString(R.string.CloseTable),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								actionDialog.dismiss();
								// This shorter 100 ms window only guards against a double tap on
								// the confirm button itself.
								if (ClickUtils.isFastClick(100L)) {
									return;
								}
								operationType = 3;
								// 单独请求结台（不请求打印）
								requestCloseWithMessage(globalData
										.getTableCode());
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								actionDialog.dismiss();
							}
						});
			} else if (channelItem.getId() == 13) {
				removeDragItem(channelItem);
				panelTitle.setText(getResources().getString(
						R.string.TransAccounts));
				targetTableEdit.setText("");
				// Same panel as table change, but operationType 4 routes the complete button to
				// requestTableTransfer and the table list to Type "Tra".
				operationType = 4;
				panel.setVisibility(View.VISIBLE);
				panelOne.setVisibility(View.VISIBLE);
				panelTwo.setVisibility(View.GONE);
				slideInFromLeft(panel);
			} else if (channelItem.getId() == 14) {
				removeDragItem(channelItem);
				Intent intent = new Intent(Mob_Server_Main.this,
						Mob_Fullmark.class);
				// The current remark text is handed to the editor as "data". Result code 5 brings
				// the edited text back to onActivityResult.
				intent.putExtra("data", remarkView.getText().toString());
				startActivityForResult(intent, 5);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else if (channelItem.getId() == 15) {
				removeDragItem(channelItem);
				panelTitle
						.setText(getResources().getString(R.string.ModifyPerson));
				// operationType 6 routes the complete button to the headcount request and makes
				// handleBackAction just hide the panel.
				operationType = 6;
				panel.setVisibility(View.VISIBLE);
				panelTwo.setVisibility(View.VISIBLE);
				panelOne.setVisibility(View.GONE);
				slideInFromLeft(panel);
			} else if (channelItem.getId() == 16) {
				removeDragItem(channelItem);
				Intent intent = new Intent();
				intent.setClass(Mob_Server_Main.this,
						Mob_Add_Interimfood.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else if (channelItem.getId() == 17) {
				removeDragItem(channelItem);
				Intent intent = new Intent();
				intent.setClass(Mob_Server_Main.this, Mob_Present_Order.class);
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else if (channelItem.getId() == 18) {
				removeDragItem(channelItem);
				// The first attempt sends an empty authorization number. If the server's error
				// carries Lostflag "0", requestAuthorization asks for a number and resends.
				requestAuthorization(
						globalData.getTableCode(), "");
			} else if (channelItem.getId() == 19) {
				removeDragItem(channelItem);
				requestReprint(globalData.getTableCode());
			} else if (channelItem.getId() == 20) {
				removeDragItem(channelItem);
				actionDialog.showMessage(getResources().getString(R.string.PrintGesutBill),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								actionDialog.dismiss();
								if (ClickUtils.isFastClick(100L)) {
									return;
								}
								// 打印预结单
								if (printManager.isAvailable()
										&& !globalData.getServerVersion().equals(
														getResources().getString(
																R.string.default_server_version))) {
									if (globalData.isLklPrint()) {
										requestPrintBill();
									} else {
										requestPrintPreBill();
									}
								} else {
									requestStatusMessage(globalData.getTableCode());
								}
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								actionDialog.dismiss();
							}
						});
			} else {
				// Tiles with other ids only lose their new-function mark.
				removeDragItem(channelItem);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters. bindViews fills the fields that initLayout sizes and fills, and
		// bindListeners attaches to the same views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_server_main);

		bindViews();

		initLayout();

		bindListeners();
		
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
	}

	@Override
	protected void onDestroy() {
		// Undoes initLayout: clears the static reference, unregisters from EventBus and releases
		// the print helper.
		currentActivity = null;
		EventBus.getDefault().unregister(this);
		printManager.release();
		super.onDestroy();
	}


	/**
	 * 初始化拖动GridView
	 */
	private void initDragGrids() {
		// The context field is first set here, just before it is used to build the grid database
		// helper.
		context = this;
		gridManager = new ChannelDbHelper(context);
		gridStore = ChannelManager.getInstance(gridManager);
		// 获取数据库中图标数据
		userItems = (ArrayList<ChannelItem>) gridStore.loadSelected();
		otherItems = (ArrayList<ChannelItem>) gridStore.loadUnselected();
		userGridAdapter = new ChannelGridAdapter(this, userItems);
		userGrid.setAdapter(userGridAdapter);
		otherGridAdapter = new ChannelGridAdapter(this, otherItems);
		otherGrid.setAdapter(otherGridAdapter);
		// Both grids start in action mode, and the edit button swaps these listeners in and out.
		otherGrid.setOnItemClickListener(itemActionListener);
		userGrid.setOnItemClickListener(itemActionListener);
		// The tip is shown only while edit mode is on.
		tipView.setVisibility(View.GONE);
	}
	
	/**
	 * 请求打印客单数据
	 */
	private void requestPrintBill() {
		// On success the response is kept in printElement and then printed, so printBill always
		// reads the most recent print data.
		PrintModeRequest request = new PrintModeRequest("LklPrintGesutBill");
		SoapClient client = new SoapClient(request, this.globalData, this.handler);
		client.fetchWithRetry(this, new SoapClient.SoapResultListener() {
			@Override
			public void onSuccess(Element response) {
				// 成功执行打印操作
				printElement = response;
				printBill();
			}

			@Override
			public void onError(boolean isNetError, Element element, IOException e) {
				// Error Msg text is shown only for non-network errors, and then the element must be
				// non-null and contain a Msg node. Network errors show nothing here.
				if(!isNetError){
					messageDialog.show(element.
							getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}

	/**
	 * 打印预结单
	 */

	private void requestPrintPreBill() {
		// Fetches pre-bill print data with type "3" and two empty arguments. Like
		// requestPrintBill, success prints it through printBill.
		PrintOrderRequest request = new PrintOrderRequest("3", "","");
		SoapClient client = new SoapClient(request, this.globalData, this.handler);
		client.fetchWithRetry(this, new SoapClient.SoapResultListener() {
			@Override
			public void onSuccess(Element response) {
				// 成功执行打印操作
				printElement = response;
				printBill();
			}

			@Override
			public void onError(boolean isNetError, Element element, IOException e) {
				// Closes any message already on screen before the error Msg replaces it.
				messageDialog.dismiss();
				if(!isNetError){
					messageDialog.show(element
							.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}

	/**
	 * 打印客单
	 */
	private void printBill() {
		// Reads the printElement stored by the success callback that called it, so it must run
		// only after printElement is set.
		GuestBillPrintBean printBean = PrintBeanParser
				.parseGuestBill(printElement);
		printManager.printGuestBill(printBean, new PrintCallback() {
			@Override
			public void onPrinterError(final BasePrinter printer, String msg) {
				// A printer error shows its message with a retry choice. Confirming reprints on
				// the same printer object, and declining just closes the dialog.
				actionDialog.showMessage(msg, new OnClickListener() {

					@Override
					public void onClick(View v) {
						actionDialog.dismiss();
						printer.reprint();
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						actionDialog.dismiss();
					}
				});
			}

			@Override
			public void onSuccess() {
				messageDialog.show(getResources().getString(R.string.print_success));
			}

			@Override
			public void onCancel() {
				messageDialog.show(getResources().getString(R.string.equipment_not_support_print));
			}
	
		});
	}
	
	/**
	 * 清除条目的新功能标记
	 * 
	 * @param channelItem
	 *            条目实体
	 */
	private void removeDragItem(ChannelItem channelItem) {
		// Acts only when the tile is marked new (1). The stored flag, the in-memory item and both
		// grids are all updated, so the mark disappears at once and stays gone after a reload.
		if (channelItem.getNewFunction() == 1) {
			gridStore.clearNewFlag(channelItem.getId());
			channelItem.setNewFunction(0);
			userGridAdapter.refresh();
			otherGridAdapter.refresh();
		}
	}

	/**
	 * Flies a snapshot from fromLoc to toLoc in a full-window overlay over 300 ms. When it ends,
	 * the overlay is removed, the target grid's hidden last tile is revealed and the source grid
	 * drops its marked tile. gridAdapter names the source grid.
	 */
	private void animateItemMove(View view, int[] fromLoc, int[] toLoc,
			ChannelItem channelItem, final ChannelGridAdapter gridAdapter) {
		// 位移动画
		int[] initLoc = new int[2];
		// The snapshot's own window position becomes its margins in the overlay, and the
		// translation is applied on top of that layout position.
		view.getLocationInWindow(initLoc);

		final ViewGroup moveLayer = createOverlayLayer();

		final View moveView = attachToLayout(moveLayer, view, initLoc);

		AnimationSet movingAnimation = new AnimationSet(true);

		// The deltas are absolute window coordinates. For example, fromLoc (100,500) and toLoc
		// (300,900) move the copy from 100,500 to 300,900 pixels beyond its layout position.
		TranslateAnimation translationY = new TranslateAnimation(
				fromLoc[0], toLoc[0], fromLoc[1], toLoc[1]);

		translationY.setDuration(300L);

		// No fill after. The copy is detached in onAnimationEnd, so its final position never has
		// to stick.
		movingAnimation.setFillAfter(false);

		movingAnimation.addAnimation(translationY);
		moveView.startAnimation(movingAnimation);
		movingAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				moveLayer.removeView(moveView);
				((ViewGroup) getWindow().getDecorView()).removeView(moveLayer);
				// Equal to userGridAdapter means the tile moved from userGrid to otherGrid, so
				// otherGrid's last tile is revealed and userGrid loses the marked tile. Otherwise
				// the roles swap.
				if (gridAdapter.equals(userGridAdapter)) {
					otherGridAdapter.setLastItemVisible(true);
					otherGridAdapter.notifyDataSetChanged();
					userGridAdapter.removeItem();
				} else {
					userGridAdapter.setLastItemVisible(true);
					userGridAdapter.notifyDataSetChanged();
					otherGridAdapter.removeItem();
				}
				// Clearing the flag here is what lets the next move tap through.
				isAnimating = false;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				// Set again at start, so the flag stays true for the whole flight even if it was
				// cleared in between.
				isAnimating = true;
			}
		});

	}

	/**
	 * Adds the view to the overlay, then gives it wrap-content LinearLayout params whose left and
	 * top margins are the location. For example, location (40,120) places it 40 px right and 120
	 * px down from the overlay's corner.
	 */
	private View attachToLayout(ViewGroup parentView, View childView,
			int[] location) {
		int x = location[0];
		int y = location[1];
		parentView.addView(childView);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		childView.setLayoutParams(layoutParams);
		return childView;
	}

	private ViewGroup createOverlayLayer() {
		// A full-size LinearLayout added to the decor view lets the flying copy draw above the
		// grids instead of being clipped by them. onAnimationEnd removes it again.
		ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
		LinearLayout overlay = new LinearLayout(this);

		overlay.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		decorView.addView(overlay);
		return overlay;
	}

	/**
	 * 获取选择的Item的截图
	 */
	private ImageView snapshotView(View view) {
		// Destroying the old cache first makes the bitmap show the tile as it looks now, not an
		// earlier drawing.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		ImageView dragImageView = new ImageView(this);
		dragImageView.setImageBitmap(bitmap);
		return dragImageView;
	}

	/**
	 * 保存拖动后的信息
	 */
	private void saveDragGridState() {
		// Clearing first means the store holds exactly the two current lists, with no tile left
		// from the earlier layout.
		gridStore.clear();
		gridStore.saveSelected(userGridAdapter.getItems());
		gridStore.saveUnselected(otherGridAdapter.getItems());
	}
	
	/**
	 * 绑定布局
	 */
	private void bindViews() {
		// Needs the mob_server_main layout set by setContentView. Every later step reads these
		// fields.
		scrollView = (ScrollView) findViewById(R.id.sv_main);
		tipView = (TextView) findViewById(R.id.tv_tip);
		editButton = (Button) findViewById(R.id.btn_edit);
		backImage = (ImageView) findViewById(R.id.iv_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		returnButton = (Button) findViewById(R.id.btnReturn);
		completeButton = (Button) findViewById(R.id.btnComplete);
		panel = (LinearLayout) findViewById(R.id.llPanel);
		panelTitle = (TextView) findViewById(R.id.tvTitle);
		panelOne = (LinearLayout) findViewById(R.id.llPanelOne);
		presentTableView = (TextView) findViewById(R.id.edtPresentTableCode);
		targetTableEdit = (EditText) findViewById(R.id.edtTargetTableCode);
		panelTwo = (LinearLayout) findViewById(R.id.llPanelTwo);
		peopleCountEdit = (EditText) findViewById(R.id.edtPeopleCount);
		userGrid = (DragGrid) findViewById(R.id.userGridView);
		otherGrid = (DragGrid) findViewById(R.id.otherGridView);
		itemListView = (InnerListView) findViewById(R.id.lvItemList);
		remarkView = (TextView) findViewById(R.id.tvAllRemark);
		remarkTextView = (TextView) findViewById(R.id.tvAllRemarkText);
		moneyView = (TextView) findViewById(R.id.tvAllMoney);
	}

	/**
	 * 第一次进入页面的初始化布局
	 */
	private void initLayout() {
		/**
		 * 得到状态栏的高度
		 */
		int statusBarHeight = 0;
		// Reads the status bar height through reflection on the platform's internal dimen class.
		// Any failure leaves it at 0.
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object object = c.newInstance();
			int height = Integer.parseInt(c.getField("status_bar_height")
					.get(object).toString());
			statusBarHeight = getResources().getDimensionPixelSize(height);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		/**
		 * 获取屏幕的高度信息
		 */
		Rect rect = new Rect();
		// The window's visible frame minus the status bar and the function area's dimension gives
		// the list height. For example, 1800 − 72 − 600 = 1128 px.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int reductHeight = statusBarHeight
				+ getResources().getDimensionPixelOffset(
						R.dimen.server_main_function_height);
		int dynamicHeight = rect.height() - reductHeight;
		// The cast needs the list's parent to be a LinearLayout, since LayoutParams here is
		// LinearLayout.LayoutParams.
		LayoutParams listviewParams = (LayoutParams) itemListView
				.getLayoutParams();
		listviewParams.height = dynamicHeight;
		itemListView.setLayoutParams(listviewParams);

		messageDialog = new MessageTip(this);
		confirmDialog = new MessageDialog(this);
		actionDialog = new ConfirmDialog(this);
		waitDialog = new InputDialog(this);
		// Published for other code through the static field and cleared in onDestroy.
		currentActivity = this;
		titleView.setText(getResources().getString(R.string.BookedTable) + " "
				+ globalData.getTableName());
		sessionInfo = globalData.getDataDb();
		// The change-table and transfer panels show the current table code as the source table.
		presentTableView.setText(globalData.getTableCode());

		// 初始化gridview的数据
		initDragGrids();
		// 9 matches no case in the complete button or handleBackAction, so neither acts until a
		// tile sets another value.
		this.operationType = 9;
		// Registered here and unregistered in onDestroy, so a PayFinishMessage can close the
		// screen at any time in between.
		EventBus.getDefault().register(this);
		loadBillDetail(globalData.getTableCode(), "1");
		// Created last, yet onActivityResult and onDestroy both use it without a null check.
		printManager = new PrintHelper(this);
	}

	/**
	 * 绑定监听事件
	 */
	private void bindListeners() {
		// Shared by every bill row that BillItemAdapter builds, so they must exist before rows are
		// drawn.
		expandListener = new ItemExpandListener();
		tagClickListener = new ItemTagClickListener();
		// 编辑按钮
		editButton.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mode lives in the button's label. "编辑" means normal mode, and the label
				// flips to "完成" for edit mode, so changing either string breaks the toggle.
				if (editButton.getText().equals("编辑")) {
					MobclickAgent.onEvent(Mob_Server_Main.this,
							"mob_server_main_edit");
					// In edit mode a tap on either grid moves the tile to the other grid instead
					// of running its function.
					otherGrid.setOnItemClickListener(moveToUserListener);
					userGrid.setOnItemClickListener(moveToOtherListener);
					userGrid.setEditMode(true);
					otherGrid.setEditMode(true);
					tipView.setVisibility(View.VISIBLE);
					editButton.setText("完成");
				} else {
					otherGrid.setOnItemClickListener(itemActionListener);
					userGrid.setOnItemClickListener(itemActionListener);
					// The layout is saved before the grids leave edit mode. It is saved only on
					// "完成", so leaving the screen in edit mode does not save it.
					saveDragGridState();
					userGrid.setEditMode(false);
					otherGrid.setEditMode(false);
					tipView.setVisibility(View.GONE);
					editButton.setText("编辑");
				}
			}
		});

		// An empty listener makes the panel consume taps, so they do not reach the grids and list
		// behind it.
		panel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		// 返回
		returnButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slideOutToRight(panel);
				panel.setVisibility(View.GONE);
			}
		});

		// 完成
		completeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reloaded on each tap because the slide animations may have replaced the field.
				shakeAnimation = AnimationUtils.loadAnimation(
						Mob_Server_Main.this, R.anim.shake_x); // 加载动画资源文件
				switch (operationType) {
				// 转台
				case 2:
					// A blank target table shakes the field and sends nothing. The debounce is
					// checked only for a valid entry.
					if (targetTableEdit.getText().toString().trim().equals("")) {
						targetTableEdit.startAnimation(shakeAnimation); // 开始动画
					} else {
						if (ClickUtils.isFastClick(1000L)) {
							return;
						}
						requestTableChange(globalData.getTableCode(),
								targetTableEdit.getText().toString().trim());
					}
					break;
				// 转账
				case 4:
					if (targetTableEdit.getText().toString().trim().equals("")) {
						targetTableEdit.startAnimation(shakeAnimation);
					} else {
						if (ClickUtils.isFastClick(1000L)) {
							return;
						}
						requestTableTransfer(
								globalData.getTableCode(),
								targetTableEdit.getText().toString().trim());
					}
					break;
				// 改变人数
				case 6:
					// A blank headcount shakes the field. Otherwise the trimmed text goes to the
					// server as is, and nothing here checks that it is numeric.
					if ( peopleCountEdit.getText().toString().trim().equals("")) {
						 peopleCountEdit.startAnimation(shakeAnimation);
					} else {
						if (ClickUtils.isFastClick(1000L)) {
							return;
						}
						requestPeopleCountChange(
								globalData.getTableCode(),
								 peopleCountEdit.getText().toString().trim());
					}
					break;
				}
			}
		});

		// 转入台号点击
		targetTableEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only opens the table list in change (2) or transfer (4) mode. Request code 1
				// writes the chosen TableCode back into this field.
				Intent intent = new Intent();
				// 转台
				if (operationType == 2)
					intent.putExtra("Type", "Cha");
				// 转账
				else if (operationType == 4)
					intent.putExtra("Type", "Tra");
				else
					return;
				// 打开桌台列表选择转入台号
				if (ClickUtils.isFastClick(1000L)) {
					return;
				}
				intent.setClass(Mob_Server_Main.this, Mob_Table_List_New.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		// 返回事件
		backImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The print helper gets every result first. If it reports the result as handled, none of
		// the cases below run.
		if (printManager.onActivityResult(requestCode, resultCode, data)) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 5:
			if (resultCode == RESULT_OK) {
				// An empty remark is not sent to the server but still replaces the shown remark.
				String remark = data.getStringExtra("data");
				if (!TextUtils.isEmpty(remark)) {
					requestRemarkUpdate(globalData.getTableCode(),
							remark);
				}
				remarkView.setText(remark);
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				// The chosen table arrives as a serializable extra and is shown through its
				// toString.
				targetTableEdit.setText(data.getSerializableExtra("TableCode")
						.toString());
			}
			break;
		case 2:
			// An OK result from pre-settlement closes this screen as well.
			if (resultCode == RESULT_OK) {
				this.finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case 3:
			// 这里需要刷新界面
			loadBillDetail(globalData.getTableCode(), "1");
			break;
		}
	}

	/**
	 * 从左边滑入面板
	 * 
	 * @param view
	 */
	private void slideInFromLeft(View view) {
		// Slides the view in from one parent width to the left, over 150 ms.
		shakeAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
				0f, Animation.RELATIVE_TO_PARENT, 0f);
		shakeAnimation.setDuration(150);
		view.startAnimation(shakeAnimation);
	}

	/**
	 * 从右边滑出面板
	 * 
	 * @param view
	 */
	private void slideOutToRight(View view) {
		// Slides the view out to one parent width to the right, over 150 ms. Callers hide the
		// panel right after starting it.
		shakeAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
				1.0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		shakeAnimation.setDuration(150);
		view.startAnimation(shakeAnimation);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back with the panel open only closes the panel and consumes the event. With the panel
		// closed, the screen finishes and the event still reaches super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (panel.getVisibility() == View.VISIBLE) {
					slideOutToRight(panel);
					panel.setVisibility(View.GONE);
					return true;
				} else {
					finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onRestart() {
		// Both onRestart and onStop call startStatusService again.
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onRestart();
	}

	@Override
	protected void onStop() {
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onStop();
	}

	@Override
	public void finish() {
		// Every exit path, including the PayFinishMessage handler, goes through here, so the
		// session database is closed before the activity finishes.
		sessionInfo.close();
		super.finish();
	}

	/**
	 * 返回及转入功能的处理
	 */
	private void handleBackAction() {
		// Runs after the user acknowledges a server message. Close (3), change (2) and transfer
		// (4) leave this screen, and headcount (6) only hides the panel. Other values such as 7, 8
		// and 9 do nothing.
		switch (this.operationType) {
		case 2:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case 3:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case 4:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case 6:
			slideOutToRight(panel);
			panel.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 整理桌单项目列表
	 * 
	 * @param billItemList
	 *            桌单项目列表
	 * @param responseText
	 *            获取的SOAP信息文本
	 */
	private void parseItemList(
			ArrayList<HashMap<String, Object>> billItemList, String responseText) {
		// Every row starts expanded or collapsed according to the progress-remind setting.
		boolean defaultOpen = globalData.isProgressRemind();
		Document document = XmlUtils.parse(responseText);
		Element pointDoc = document.getDocumentElement();
		// Needs an ItemList element in the response and expects each of its children to be an
		// Element, because every child is cast without a check.
		NodeList itemNodeList = pointDoc.getElementsByTagName("ItemList")
				.item(0).getChildNodes();
		Element itemNode;
		HashMap<String, Object> map;
		for (int i = 0; i < itemNodeList.getLength(); i++) {
			itemNode = (Element) itemNodeList.item(i);
			map = new HashMap<String, Object>();
			map.put("Name", itemNode.getAttribute("Name"));
			map.put("Price", itemNode.getAttribute("Price"));
			map.put("Count", itemNode.getAttribute("Count"));
			map.put("CSQty", itemNode.getAttribute("CSQty"));
			map.put("AlMoney", itemNode.getAttribute("AlMoney"));
			// The three attributes are joined with no separator. For example, "A", "" and "C" give
			// "AC". Missing attributes read as empty strings under the DOM rules.
			map.put("cRequestText", itemNode.getAttribute("cRequestText")
					+ itemNode.getAttribute("ProfMode")
					+ itemNode.getAttribute("ServInfo"));
			map.put("isOpen", defaultOpen);
			map.put("UnitName", itemNode.getAttribute("UnitName"));
			map.put("cscflg", itemNode.getAttribute("cscflg"));
			billItemList.add(map);
		}
	}

	/**
	 * 菜品展开监听器
	 */
	private class ItemExpandListener implements OnClickListener {
		/**
		 * Flips "isOpen" for the row the holder points at and redraws. getView then copies the
		 * flag back into holder.expanded and shows or hides the detail panel.
		 */
		public void onClick(View v) {
			ItemViewHolder holder = (ItemViewHolder) v.getTag();
			if (holder != null) {
				billItems.get(holder.position).put("isOpen", !holder.expanded);
				billAdapter.notifyDataSetChanged();
			}
		}
	}

	private class ItemTagClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// A tap on the dish name is forwarded to the row's click panel, so it toggles the
			// details exactly as a row tap does.
			ItemViewHolder holder = (ItemViewHolder) v.getTag();
			if (holder != null) {
				holder.clickPanel.performClick(); // 模拟点击的是条目，调用展开监听事件
			}
		}
	}

	/**
	 * 菜品视图项元素类
	 */
	public final class ItemViewHolder {
		/**
		 * Refreshed on every getView, so a recycled row always points at the item it currently
		 * shows.
		 */
		public int position = 0; // 点击的是哪个菜品
		public boolean expanded = false;// 是否显示明细
		private LinearLayout clickPanel; // 点击事件
		public LinearLayout infoPanel; // 内容面板
		public TextView nameView; // 名称
		public TextView priceView; // 单价
		public TextView countView; // 数量
		private TextView requestView; // 要求
		public TextView totalView; // 合计金额
	}

	/**
	 * 菜品适配器类
	 */
	public class BillItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> items;

		public BillItemAdapter(Context context,
				ArrayList<HashMap<String, Object>> itemList) {
			inflater = LayoutInflater.from(context);
			items = itemList;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the map, and every item id is 0.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			// Rows are inflated once and then recycled through the holder kept in the view's tag.
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = inflater.inflate(R.layout.mob_list_bill_info,
						null);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tvName);
				holder.priceView = (TextView) convertView
						.findViewById(R.id.tvPrice);
				holder.countView = (TextView) convertView
						.findViewById(R.id.tvCount);
				holder.totalView = (TextView) convertView
						.findViewById(R.id.tvAllMoney);
				holder.requestView = (TextView) convertView
						.findViewById(R.id.tvRequest);
				holder.clickPanel = (LinearLayout) convertView
						.findViewById(R.id.llPanel);
				holder.infoPanel = (LinearLayout) convertView
						.findViewById(R.id.llPanelInfo);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			holder.position = position;
			holder.nameView
					.setText((String) items.get(position).get("Name"));
			// Shows the price over the unit. For example, Price "28" and UnitName "plate" give
			// "28/plate".
			holder.priceView.setText(String.format("%s/%s", (String) items
					.get(position).get("Price"), (String) items.get(position)
					.get("UnitName")));
			holder.countView.setText((String) items.get(position).get("Count"));
			holder.totalView.setText(String.format("%s", (String) items.get(
					position).get("AlMoney")));
			holder.requestView.setText((String) items.get(position).get(
					"cRequestText"));
			// "isOpen" is always stored as a Boolean, by parseItemList and by ItemExpandListener,
			// so this unboxing cast holds.
			holder.expanded = (Boolean) items.get(position).get("isOpen");

			// cscflg "2" colors the row red and any other value restores black with gray request
			// text.
			if ((items.get(position).get("cscflg")).equals("2")) {
				holder.nameView.setTextColor(getResources().getColor(
						R.color.red));
				holder.totalView.setTextColor(getResources().getColor(
						R.color.red));
				holder.priceView.setTextColor(getResources().getColor(
						R.color.red));
				holder.countView.setTextColor(getResources().getColor(
						R.color.red));
				holder.requestView.setTextColor(getResources().getColor(
						R.color.red));
			} else {
				holder.nameView.setTextColor(getResources().getColor(
						R.color.black));
				holder.totalView.setTextColor(getResources().getColor(
						R.color.black));
				holder.priceView.setTextColor(getResources().getColor(
						R.color.black));
				holder.countView.setTextColor(getResources().getColor(
						R.color.black));
				holder.requestView.setTextColor(getResources().getColor(
						R.color.gray_text));
			}

			// The detail panel follows the stored flag on every bind, so a recycled row never
			// keeps another item's state.
			if (holder.expanded) {
				holder.infoPanel.setVisibility(View.VISIBLE);
			} else {
				holder.infoPanel.setVisibility(View.GONE);
			}

			// Both tags point at the same holder, so either listener finds the row's position.
			holder.clickPanel.setTag(holder);
			holder.clickPanel.setOnClickListener(expandListener);

			holder.nameView.setTag(holder);
			holder.nameView.setOnClickListener(tagClickListener);
			return convertView;
		}
	}

	/**
	 * 查询桌单信息
	 * 
	 * @param pointCode
	 *            点单号
	 * @param flg
	 *            查询标志
	 */
	public void loadBillDetail(String pointCode, String flg) {
		// On success it shows the full remark and the total prefixed with "￥", then serializes the
		// response back to XML for parseItemList. It installs a new adapter over a new list.
		// Success and error both scroll to the top.
		QueryBillRequest request = new QueryBillRequest(pointCode, flg);
		SoapClient client = new SoapClient(request, this.globalData, this.handler);
		client.fetchWithRetry(this, new SoapClient.SoapResultListener() {

			@Override
			public void onSuccess(Element response) {
				remarkView
						.setText(response.getElementsByTagName("FullRemark")
								.item(0).getTextContent());
				moneyView.setText("￥"
						+ response.getElementsByTagName("AllMoney").item(0)
								.getTextContent());
				// A new list each time. ItemExpandListener reads the field, so it always works on
				// the list currently shown.
				billItems = new ArrayList<HashMap<String, Object>>();
				parseItemList(billItems, XmlUtils.toXmlString(response));
				billAdapter = new BillItemAdapter(Mob_Server_Main.this,
						billItems);
				itemListView.setAdapter(billAdapter);
				scrollView.scrollTo(0, 0);
			}

			@Override
			public void onError(boolean isNetError, Element element, IOException e) {
				if(!isNetError){
					messageDialog.show(element
							.getElementsByTagName("Msg").item(0).getTextContent());
				}
				scrollView.scrollTo(0, 0);
			}
		});
	}

	/**
	 * 查询点单状态
	 * 
	 * @param cActPoint
	 *            点单号
	 */
	public void requestPayStatus(String cActPoint, String Flg, String IsAllates,
			String IsView) {
		// A PointStatus of "5" leads to requestOnlinePayment with operationType 8. Any other
		// status opens Mob_Pay_List.
		OrderStatusRequest request = new OrderStatusRequest(cActPoint, Flg,
				IsAllates, IsView);
		SoapClient client = new SoapClient(request, this.globalData, this.handler);
		client.fetchWithRetry(this, new SoapClient.SoapResultListener() {

			@Override
			public void onSuccess(Element response) {
				if (response.getAttribute("PointStatus").equals("5")) {
					operationType = 8;
					requestOnlinePayment(globalData.getTableCode(), "0");
				} else {
					Intent intent = new Intent();
					intent.setClass(Mob_Server_Main.this, Mob_Pay_List.class);
					startActivity(intent);
				}
			}

			@Override
			public void onError(boolean isNetError, Element element, IOException e) {
				if(!isNetError){
					messageDialog.show(element
							.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}

	/**
	 * 提交请求并显示返回的消息
	 * 
	 * @param pointCode
	 *            点单号
	 */
	public void requestStatusMessage(String pointCode) {
		// Sends a PrintTicketRequest and shows the returned Msg, whether the server reports
		// success or error.
		PrintTicketRequest request = new PrintTicketRequest(pointCode);
		SoapClient client = new SoapClient(request, this.globalData, this.handler);
		client.fetchWithRetry(this, new SoapClient.SoapResultListener() {

			@Override
			public void onSuccess(Element response) {
				messageDialog.show(response.getElementsByTagName("Msg")
						.item(0).getTextContent());
			}

			@Override
			public void onError(boolean isNetError, Element element, IOException e) {
				if(!isNetError){
					messageDialog.show(element
							.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}

	/**
	 * 请求结台
	 * 
	 * @param pointCode
	 *            结台的点单号
	 */
	public void requestCloseWithMessage(String pointCode) {
		// After the close message is confirmed, operationType 3 makes handleBackAction finish this
		// screen.
		CloseTableRequest request = new CloseTableRequest(pointCode);
		SoapClient client = new SoapClient(request, this.globalData, this.handler);
		client.fetchWithRetry(this, new SoapClient.SoapResultListener() {

			@Override
			public void onSuccess(Element response) {
				confirmDialog.showMessage(response.getElementsByTagName("Msg")
						.item(0).getTextContent(), new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						confirmDialog.dismiss();
						handleBackAction();

					}
				});
			}

			@Override
			public void onError(boolean isNetError, Element element, IOException e) {
				if(!isNetError){
					messageDialog.show( element
							.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}

	/**
	 * 转台请求
	 * 
	 * @param presentTableCode
	 *            转出台号的点单号
	 * @param targetTableCode
	 *            转入台号的点单号
	 */
	public void requestTableChange(String presentTableCode,
			String targetTableCode) {
		// Like closing a table, the success message must be acknowledged. handleBackAction with
		// operationType 2 then leaves the screen.
		TableTransferRequest request = new TableTransferRequest(
				presentTableCode, targetTableCode);
		SoapClient client = new SoapClient(request, this.globalData, this.handler);
		client.fetchWithRetry(this, new SoapClient.SoapResultListener() {

			@Override
			public void onSuccess(Element response) {
				confirmDialog.showMessage(response.getElementsByTagName("Msg")
						.item(0).getTextContent(), new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						confirmDialog.dismiss();
						handleBackAction();
					}
				});
			}

			@Override
			public void onError(boolean isNetError, Element element, IOException e) {
				if(!isNetError){
					messageDialog.show(element
							.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}

	/**
	 * 修改人数
	 * 
	 * @param pointCode
	 *            修改人数的点单号
	 * @param headcountString
	 *            修改的人数数值
	 */
	public void requestPeopleCountChange(String pointCode, String headcountString) {
		// Sent with the panel's headcount text. After the message is acknowledged, operationType 6
		// only hides the panel, so the screen stays open.
		ChangeHeadcountRequest request = new ChangeHeadcountRequest(
				pointCode, headcountString);
		SoapClient client = new SoapClient(request, this.globalData, this.handler);
		client.fetchWithRetry(this, new SoapClient.SoapResultListener() {

			@Override
			public void onSuccess(Element response) {
				confirmDialog.showMessage(response.getElementsByTagName("Msg")
						.item(0).getTextContent(), new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						confirmDialog.dismiss();
						handleBackAction();
					}
				});
			}

			@Override
			public void onError(boolean isNetError, Element element, IOException e) {
				if(!isNetError){
					messageDialog.show( element
							.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}

	// 转账
	public void requestTableTransfer(String pointCode, String targetPoint) {
		// After the success message is acknowledged, operationType 4 makes handleBackAction finish
		// this screen.
		TransferRequest request = new TransferRequest(
				pointCode, targetPoint);
		SoapClient client = new SoapClient(request, this.globalData, this.handler);
		client.fetchWithRetry(this, new SoapClient.SoapResultListener() {

			@Override
			public void onSuccess(Element response) {
				 confirmDialog.showMessage( response.getElementsByTagName("Msg")
							.item(0).getTextContent(), new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							confirmDialog.dismiss();
							handleBackAction();
						}

					});
			}

			@Override
			public void onError(boolean isNetError, Element element, IOException e) {
				if(!isNetError){
					messageDialog.show( element
							.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}

	/**
	 * 全单备注信息
	 * 
	 * @param pointCode
	 *            点单号
	 * @param remarkString
	 *            全单备注的文本信息
	 */
	public void requestRemarkUpdate(String pointCode, String remarkString) {
		// Unlike the other requests, acknowledging this success reloads the bill instead of
		// calling handleBackAction.
		RemarkRequest request = new RemarkRequest(pointCode, remarkString);
		SoapClient client = new SoapClient(request, this.globalData, this.handler);
		client.fetchWithRetry(this, new SoapClient.SoapResultListener() {

			@Override
			public void onSuccess(Element response) {
				confirmDialog.showMessage(response.getElementsByTagName("Msg")
						.item(0).getTextContent(), new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						confirmDialog.dismiss();
						loadBillDetail(globalData.getTableCode(), "1");
					}

				});
			}

			@Override
			public void onError(boolean isNetError, Element element, IOException e) {
				if(!isNetError){
					messageDialog.show(element
							.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}

	/**
	 * 请求在线支付信息，成功后进入在线支付页面
	 * 
	 * @param cActPoint
	 *            点单号
	 */
	public void requestOnlinePayment(String cActPoint, String IsAllates) {
		// Any success opens Mob_Pay_Online without reading the response.
		PayInfoRequest request = new PayInfoRequest(
				cActPoint, IsAllates);
		SoapClient client = new SoapClient(request, this.globalData, this.handler);
		client.fetchWithRetry(this, new SoapClient.SoapResultListener() {

			@Override
			public void onSuccess(Element response) {
				Intent intent = new Intent();
				intent.setClass(Mob_Server_Main.this, Mob_Pay_Online.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}

			@Override
			public void onError(boolean isNetError, Element element, IOException e) {
				// Every non-network error gets this fixed message, whatever the server returned.
				if(!isNetError){
					messageDialog.show("系统检测到该客位已使用其他方式埋单，不能进行移动支付。");
				}
			}
		});
	}

	/**
	 * 获取登录相关信息
	 */
	public void requestLoginInfo() {
		// The listener replaces any server error text with its own fixed message. Success goes on
		// to handleLoginInfo.
		QuerySettleRequest request = new QuerySettleRequest();
		SoapClient client = new SoapClient(request, this.globalData, this.handler);
		client.fetchWithRetry(this, new SoapClient.SoapResultListener() {

			@Override
			public void onSuccess(Element response) {
				handleLoginInfo(response);
			}

			@Override
			public void onError(boolean isNetError, Element element, IOException e) {
				if(!isNetError){
					messageDialog.show("获取登录相关信息失败。");
				}
			}
		});
	}
	
	/**
	 * Settflg "0" stops with a no-module message and AllowSett "0" with a no-permission message. A
	 * missing Settflg counts as present. Otherwise the discount limits, the payment setting and
	 * the pay-way ids are stored in globalData before Mob_Pre_Settlement opens with request code
	 * 2.
	 */
	private void handleLoginInfo(Element response) {
		AppLog.debug("TCSL", "bus_GetLoginMsg = " + XmlUtils.toXmlString(response));

		Element settle = (Element) response.getElementsByTagName("Settflg")
				.item(0);
		if (null != settle && "0".equals(settle.getTextContent())) {
			messageDialog.show( "抱歉，没有结算模块");
		} else { 
			String allowSett = response.getElementsByTagName("Config")
					.item(0).getAttributes().getNamedItem("AllowSett").getTextContent();
			if ("0".equals(allowSett)) {
				messageDialog.show("抱歉，您没有结算权限");
			} else {
				String MinDiscScale = response
						.getElementsByTagName("MinDiscScale")
						.item(0).getTextContent();
				Element maxFixDiscElement = (Element) response
						.getElementsByTagName("MaxFixDisc").item(0);
				if (null != maxFixDiscElement) {
					globalData.setMaxFixDiscFlag(maxFixDiscElement.getAttribute("Startflg"));
					globalData.setMaxFixDiscType(maxFixDiscElement.getAttribute("Type"));
					globalData.setMaxFixDiscValue(maxFixDiscElement.getAttribute("Value"));
				} else {
					globalData.setMaxFixDiscFlag("0");
					globalData.setMaxFixDiscType("0");
					globalData.setMaxFixDiscValue("0");
				}

				String paymentType = response.getElementsByTagName("Config")
						.item(0).getAttributes().getNamedItem("UseMoney")
						.getTextContent();
				globalData.setDiscScale(MinDiscScale);
				globalData.setUseMoney(paymentType);
				ArrayList<String> payMethodList = new ArrayList<String>();

				// 获取可用的支付方式编号
				NodeList setList = response.getElementsByTagName("PayWay");
				Element eachElement;
				// Collects PayWayID from every PayWay element anywhere under the response, in
				// document order.
				for (int index = 0, size = setList.getLength(); index < size; index++) {
					eachElement = (Element) setList.item(index);
					payMethodList.add(eachElement.getAttribute("PayWayID"));
				}
				globalData.setPayWays(payMethodList);
				Intent intent = new Intent();
				intent.setClass(
						this,
						Mob_Pre_Settlement.class);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}
	}

	/**
	 * 提交授权请求
	 * 
	 * @param pointCode
	 *            点单号
	 * @param authNo
	 *            授权号
	 */

	private void requestAuthorization(final String pointCode, String authNo) {
		// Errors whose Msg contains the command_notexit text show a version tip. Lostflag "0"
		// opens a dialog for an authorization number, and any other error shows Msg.
		BlockAccountRequest request = new BlockAccountRequest(
				pointCode, authNo);
		SoapClient client = new SoapClient(request, this.globalData, this.handler);
		client.fetchWithRetry(this, new SoapClient.SoapResultListener() {

			@Override
			public void onSuccess(Element response) {
					if(response!=null){
					messageDialog.show( response
							.getElementsByTagName("Msg").item(0).getTextContent());
					}
			}

			@Override
			public void onError(boolean isNetError, Element element, IOException e) {
				if(!isNetError){
					if(element!=null){
					Element tempFlagNode = 	(Element) element.getElementsByTagName("Lostflag").item(0);
					String msg = element
							.getElementsByTagName("Msg").item(0).getTextContent();
					if(msg.contains(getResources().getString(R.string.command_notexit))){
						messageDialog.show(getResources().getString(R.string.version_tip));
					}else{
					if (null != tempFlagNode && tempFlagNode.getTextContent().equals("0")) {
						// The validator resends with the typed number for the same pointCode and
						// always returns true, so the dialog accepts any input, even an empty one.
						new EditDialog()
								.setTitle("请输入授权号").setInputValidator(new EditDialog.InputValidator() {

									@Override
									public boolean validate(String input,
											EditDialog dialog) {
											requestAuthorization(pointCode,
													input);
										return true;
									}
								}).show(getSupportFragmentManager(),
										"EditDialog");
					} else {
						messageDialog.show(element.getElementsByTagName("Msg").item(0).getTextContent());
					}
					}
					}
				}
			}
		});
	}

	/**
	 * 提交请求并显示返回的消息
	 * 
	 * @param pointCode
	 *            点单号
	 */

	protected void requestReprint(String pointCode) {
		// Sends an UnbindMemberRequest for the table and shows the returned Msg. Errors whose Msg
		// contains the command_notexit text show the version tip instead.
		UnbindMemberRequest request = new UnbindMemberRequest(
				pointCode);
		SoapClient client = new SoapClient(request, this.globalData, this.handler);
		client.fetchWithRetry(this, new SoapClient.SoapResultListener() {

			@Override
			public void onSuccess(Element response) {
				if(response!=null)
				messageDialog.show(response
						.getElementsByTagName("Msg").item(0).getTextContent());
			}

			@Override
			public void onError(boolean isNetError, Element element, IOException e) {
				if(!isNetError){
					
					String msg = element.getElementsByTagName("Msg").item(0).getTextContent();
					if(msg.contains(getResources().getString(R.string.command_notexit))){
						messageDialog.show(getResources().getString(R.string.version_tip));
					}else{
					messageDialog.show(element
								.getElementsByTagName("Msg").item(0).getTextContent());
						}
					}
			}
		});
	}

	/**
	 * Delivered on the main thread. A PayFinishMessage closes this screen through finish, which
	 * also closes the session database.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(PayFinishMessage event){
		finish();
	}
}
