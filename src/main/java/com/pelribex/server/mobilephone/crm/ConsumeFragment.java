/*
 * Runs a CRM card-consumption screen in one of two modes, chosen by setFastConsume before the
 * views are built. In fast mode the screen takes only an amount, then reads a card and submits. In
 * full mode it adds score deduction and coupon selection. Edits to the total, the score box, the
 * score checkbox and the coupon adapter go into ConsumePresenter, which computes the amounts and
 * calls back updateAmounts and onPointsDeducted to refresh the views. The flow shares requestBean
 * and printBean: resetPage loads the card from the host activity, submitConsume fills both beans
 * and submits, and the result callbacks print a receipt or show a success dialog.
 */
package com.pelribex.server.mobilephone.crm;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.server.mobilephone.crm.bean.ConsumePrintBean;
import com.pelribex.server.mobilephone.crm.bean.ConsumeRequestBean;
import com.pelribex.server.mobilephone.crm.bean.ConsumeResponseBean;
import com.pelribex.server.mobilephone.crm.bean.CouponBean;
import com.pelribex.server.mobilephone.crm.data.DateUtil;
import com.pelribex.server.mobilephone.crm.data.FormValidator;
import com.pelribex.server.mobilephone.crm.data.NumberInputHelper;
import com.pelribex.server.mobilephone.crm.http.CrmPasswordEncoder;
import com.pelribex.server.mobilephone.crm.mvp.ConsumePresenter;
import com.pelribex.server.mobilephone.crm.mvp.ConsumeView;
import com.pelribex.server.mobilephone.crm.session.CrmSession;
import com.pelribex.server.mobilephone.crm.view.BalanceDialog;
import com.pelribex.server.mobilephone.crm.view.CouponAdapter;
import com.pelribex.server.mobilephone.crm.view.DialogUtil;
import com.pelribex.server.mobilephone.crm.view.InputDialog;
import com.pelribex.utils.MoneyFormat;

import java.util.List;

/**
 * CRM消费（全额消费与快速消费）
 */
public class ConsumeFragment extends CrmBaseFragment implements View.OnClickListener, ConsumeView {

	private ViewGroup benefitGroup;// 优惠信息
	private CheckBox useScoreCheck;// score
	
	
	private ViewGroup scoreEditGroup;// 积分编辑模块
	private EditText scoreEdit;// 积分编辑框
	private TextView scoreResult;// 积分抵扣
	private EditText totalEdit;// total
	private TextView realMoneyView;// 实收
	private TextView submitButton;// 确认
	private ViewGroup scoreGroup;
	private ViewGroup couponGroup;
	
	
	private TextView ticketView;// ticket
	private ListView ticketList;// ticket list
	private CouponAdapter couponAdapter;// ticket adapter

	/**
	 * Built up across the whole flow. clearInput swaps in a fresh instance, so resetPage and
	 * setCardNo have to write the card number again after a clear.
	 */
	private ConsumeRequestBean requestBean;
	private ConsumePresenter presenter;

	/**
	 * Assigned only in onResume. resetPage and onConsumeSuccess read the card detail and printer
	 * through it, so they depend on onResume having run.
	 */
	private CrmDeviceProvider host;
	private boolean fastConsume;// 是否快速消费
	private ConsumePrintBean printBean;// 打印数据
	private InputDialog passwordDialog;

	/**
	 * 设置是否为快速消费
	 */
	public void setFastConsume(boolean fastConsume) {
		// Read only in initViews, so it must be set before the view is created. Changing it later
		// does not rebuild the layout or the print type.
		this.fastConsume = fastConsume;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.mob_crm_consume;
	}

	@Override
	protected void initViews(View view) {
		benefitGroup = (ViewGroup) view
				.findViewById(R.id.crm_consume_group_benefit);
		totalEdit = (EditText) view.findViewById(R.id.crm_consume_total);
		// Limits the total box to decimal input; the watchers below still parse its text directly.
		NumberInputHelper.applyDecimalInput(totalEdit);
		presenter = new ConsumePresenter(this);
		requestBean = new ConsumeRequestBean();
		printBean = new ConsumePrintBean();
		// Receipt header fields are filled once here. Card number, amounts and result fields are
		// added later in the flow.
		printBean.setOperator(CrmSession.getInstance().getOperator());
		printBean.setTerminalNo(CrmConfig.getTerminalNo());
		printBean.setMcName(CrmConfig.getMcName());
		printBean.setFastConsume(fastConsume);
		printBean.setConsumeType(fastConsume ? 
				getString(R.string.crm_consume_fast) : getString(R.string.crm_consume_full));
		// Fast mode never looks up the score and coupon views, so they stay null. The code guards
		// some uses of them with !fastConsume, and only totalWatcher is registered.
		if (fastConsume) {// 快速消费
			benefitGroup.setVisibility(View.GONE);
			view.findViewById(R.id.crm_consume_ticket_list).setVisibility(
					View.GONE);
			totalEdit.addTextChangedListener(totalWatcher);
		} else {// 全额消费
			scoreEdit = (EditText) view.findViewById(R.id.crm_consume_score_edit);
			scoreResult = (TextView) view
					.findViewById(R.id.crm_consume_score_result);
			useScoreCheck = (CheckBox) view
					.findViewById(R.id.crm_consume_use_score);
			scoreEdit = (EditText) view.findViewById(R.id.crm_consume_score_edit);
			ticketList = (ListView) view
					.findViewById(R.id.crm_consume_ticket_list);
			ticketView = (TextView) view.findViewById(R.id.crm_consume_ticket);
			scoreEditGroup=(ViewGroup) view.findViewById(R.id.crm_consume_score_edit_group);
			scoreGroup = (ViewGroup) view
					.findViewById(R.id.crm_consume_group_score);
			couponGroup = (ViewGroup) view
					.findViewById(R.id.crm_consume_group_coupon);
			// Also registers totalWatcher, so in full mode the total box gets its listener here
			// instead of in the branch above.
			bindListeners();
		}
	}
	
	@Override
	public void onResume() {
		// Casts the hosting activity; it must implement CrmDeviceProvider or this throws
		// ClassCastException.
		host = (CrmDeviceProvider) getActivity();
		super.onResume();
	}

	private TextWatcher totalWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// An empty box or a lone "." would make Float.parseFloat throw, so these cases only
			// restore the hint.
			if (s.length() == 0 || ".".equals(s.toString())) {
				totalEdit.setHint(activity
						.getString(R.string.crm_consume_input_hint));
			} else {
				totalEdit.setHint("");

				float total = Float.parseFloat(s.toString());
				// Amounts are pushed only after resetPage has given the presenter a card. Before
				// that, typing changes nothing but the hint.
				if (presenter.getCardDetail() != null) {
					if (fastConsume) {// 快速消费
						realMoneyView.setText("¥ "
								+ MoneyFormat.format2(total));
					} else {// 全额消费
						// Full mode does not set realMoneyView here. The presenter recomputes and
						// calls updateAmounts, and the coupon adapter gets the new total to
						// re-check its limits.
						presenter.setTotalMoney(total);// 更新余额
						if (couponAdapter != null) {
							couponAdapter.updateTotal(total);// 更新优惠券
						}
					}
				}
			}
		}

	};

	/**
	 * 积分编辑框监听
	 */
	private TextWatcher scoreWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Clearing the box sets the score limit to 0. Any other text is parsed as a whole
			// number, which the presenter uses as the new limit.
			if (TextUtils.isEmpty(s.toString())) {// 清空文本清空抵扣
				presenter.applyScoreLimit(0);
			} else {// 使用积分抵扣现金
				int score = Integer.parseInt(s.toString());
				presenter.applyScoreLimit(score);
			}
		}

	};

	private void bindListeners() {
		useScoreCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking the box lets the presenter compute the deduction, which comes
						// back through onPointsDeducted. Unchecking sets the limit to 0 and hides
						// the editor.
						if (isChecked) {// 显示抵扣现金
							presenter.applyScoreDeduction();// 更新抵扣积分
							scoreEditGroup.setVisibility(View.VISIBLE);// 显示编辑框
							scoreResult.setVisibility(View.VISIBLE);// 显示抵扣积分
						} else {// 隐藏抵扣现金
							presenter.applyScoreLimit(0);
							scoreEditGroup.setVisibility(View.GONE);
							scoreResult.setVisibility(View.GONE);
						}
					}
				});

		totalEdit.addTextChangedListener(totalWatcher);
		scoreEdit.addTextChangedListener(scoreWatcher);
	}

	/**
	 * 绑定提交按钮
	 */
	public void bindSubmitViews(ViewGroup layout) {
		// Supplies realMoneyView, which the watchers, clearInput and updateRealMoney write to, so
		// it must run before any of them.
		realMoneyView = (TextView) layout.findViewById(R.id.crm_consume_real);
		submitButton = (TextView) layout.findViewById(R.id.crm_consume_submit);
		submitButton.setOnClickListener(this);
	}

	/**
	 * 恢复默认
	 */
	public void resetPage() {
		totalEdit.setText("");// 清空金额
		printBean.setCardNo(host.getCardDetail().getCardNo());
		// Wipes the previous card's input only when a card was already loaded. This also drops
		// couponAdapter, so the coupon list is rebuilt below.
		if (presenter.getCardDetail() != null) {
			clearInput();
		}
		if (!fastConsume) {// 全额消费时显示优惠
			benefitGroup.setVisibility(View.VISIBLE);
		}
		// Comes after clearInput because clearInput replaces requestBean, which would drop a card
		// number set earlier.
		requestBean.setCardNo(host.getCardDetail().getCardNo());
		presenter.setCardDetail(host.getCardDetail());// 通知presenter卡信息
		
		// 加载抵扣模块
		boolean hasScore;// 是否显示积分抵扣
		boolean hasCoupon;// 是否显示卡券抵扣
		try {
			// A non-numeric or null count throws NumberFormatException and is treated as no score;
			// the coupon count below is handled the same way.
			hasScore = Integer.parseInt(host.getCardDetail().getCardScore()) == 0 ? false
					: true;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			hasScore = false;
		}
		try {
			hasCoupon = Integer.parseInt(host.getCardDetail().getTicketNums()) == 0 ? false
					: true;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			hasCoupon = false;
		}
		// Score deduction also needs the card's score-money flag to equal "1".
		hasScore = hasScore && "1".equals(host.getCardDetail().getScoreMoneyFlg());
		// With neither benefit the whole group is hidden. For example, score true and coupons
		// false keeps the score group and hides the coupon group and its list; coupons true and
		// score false hides only the score group.
		if(!hasCoupon && !hasScore){
			benefitGroup.setVisibility(View.GONE);
		} else {
			couponGroup.setVisibility(View.VISIBLE);
			scoreGroup.setVisibility(View.VISIBLE);
			if(!hasCoupon){
				couponGroup.setVisibility(View.GONE);// 隐藏优惠券
				ticketList.setVisibility(View.GONE);// 隐藏券列表
			}else if(!hasScore){
				scoreGroup.setVisibility(View.GONE);// 隐藏积分
			}
		}
		if (hasCoupon) {// 显示优惠券
			List<CouponBean> coupons = presenter.getCoupons();
			// A new adapter is built only when none exists, and it is bound to this card's maximum
			// coupon count. Otherwise the existing adapter just gets the new list.
			if (couponAdapter == null) {
				couponAdapter = new CouponAdapter(activity, coupons,
						new CouponAdapter.CouponListener() {

							@Override
							public void onCouponSelected(int count, int money) {
								// Coupon money goes to the presenter, which recomputes the totals
								// and refreshes the screen through updateAmounts.
								presenter.setCouponMoney(money);
							}

							@Override
							public void onOverMax() {// 优惠券超过限制
								String msg = String
										.format(activity
												.getString(R.string.crm_consume_coupon_over_max),
												presenter.getMaxTicketCount());
								DialogUtil.showMessage(activity, msg, null);
							}

							@Override
							public boolean onEnough() {
								// Returns to the adapter whether the presenter says the amount is
								// already fully paid. When it is, a message is shown first.
								boolean enough = presenter.isFullyPaid();
								if (enough) {// 优惠券抵扣足额
									String msg = activity
											.getString(R.string.crm_consume_coupon_enough);
									DialogUtil
											.showMessage(activity, msg, null);
								}
								return enough;
							}
						});
				couponAdapter.setMaxCount(presenter.getMaxTicketCount());// 设置卡可用优惠券张数
				ticketList.setAdapter(couponAdapter);
			} else {
				couponAdapter.setCoupons(coupons);
				couponAdapter.notifyDataSetChanged();
			}
			ticketList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 清空输入（清空输入、清空积分、清空卡券）
	 */
	private void clearInput() {
		// Replacing the request bean drops ticket numbers, score fields and the card number from
		// any earlier attempt.
		requestBean = new ConsumeRequestBean();
		presenter.resetAmounts();// 清空抵扣额
		if (!fastConsume) {
			useScoreCheck.setChecked(false);// 清空是否使用积分
			scoreResult.setText("");// 清空积分抵扣金额
		}
		realMoneyView.setText("");// 清空实收
		if (!fastConsume) {
			ticketView.setText("");// 清空卡券
		}
		totalEdit.setText("");// 清空totalEdit
		// Setting the adapter to null makes the next resetPage build a new coupon adapter.
		couponAdapter = null;//清空适配器，重绘券列表
		benefitGroup.setVisibility(View.GONE);
		if (!fastConsume) {
			ticketList.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crm_consume_submit:
			submitConsume();
			break;
		}
	}

	/**
	 * 提交消费
	 */
	private void submitConsume() {
		// Fast mode goes ahead without a loaded card, because the card is read after the amount is
		// checked.
		if (fastConsume || presenter.getCardDetail() != null) {// 快速消费或者会员卡信息不空可继续消费操作

			String total = totalEdit.getText().toString();
			// A non-null result is the validation message for a bad amount; it is shown and
			// nothing is submitted.
			String result=FormValidator.validateMoney(getActivity(), total);
			if (result!=null) {
				activity.showDialog(result, null);
				return;
			}
			
			requestBean.setTrueMoney(total);// 不管是快速消费还是全额消费实收是必须的
			printBean.setConsume(total);
			// With no benefits, the payable amount, the money and the score base all equal the
			// typed total, with no tickets and "0" score money. Submission happens later in
			// setCardNo, once the card reader returns.
			if (fastConsume) {// 快速消费（无优惠）
				requestBean.setCanscoreMoney(requestBean.getTrueMoney());
				requestBean.setMoneyforscore("0");
				requestBean.setTicketNoLst("");
				requestBean.setMoney(requestBean.getTrueMoney());// 实际消费=实收
				activity.readCard();// 读会员卡
			} else {// 全额消费(有优惠)
				if (couponAdapter == null) {
					requestBean.setTicketNoLst("");
				} else {
					requestBean.setTicketNoLst(couponAdapter.getSelectedTicketNos());
				}
				// The score fields are set only when the presenter reports a deduction. Otherwise
				// they keep the values of the fresh bean.
				if (!TextUtils.isEmpty(presenter.getDeductionText())) {// 使用积分
					requestBean.setCanscoreMoney(presenter.getPayableText());
					requestBean.setMoneyforscore(presenter.getDeductionText());
				}
				requestBean.setMoney(presenter.getRemainingText());
				printBean.setRemainCost(presenter.getRemainingText());
				printBean.setScoreCost(presenter.getDeductionText());
				printBean.setCouponCost(presenter.getCouponMoneyText());
				// If the balance covers the remainder, the payment goes straight through.
				// Otherwise BalanceDialog asks for confirmation, and its confirm charges the
				// card's whole balance as the money and the remaining cost.
				if (presenter.hasEnoughBalance()) {// 余额足够直接消费，不需要余额类型
					submitWithPassword();
				} else {// 余额不足弹出余额方式
					new BalanceDialog(activity, new BalanceDialog.BalanceListener() {

						@Override
						public void onConfirm() {
							requestBean.setMoney(presenter.getCardDetail()
									.getBalanceMoney());
							printBean.setRemainCost(
									presenter.getCardDetail().getBalanceMoney());
							requestBean.setCanscoreMoney(presenter.getPayableText());
							submitWithPassword();
						}

						@Override
						public void onCancel() {
							// 取消支付
						}

					}).setData(presenter.getCardDetail().getBalanceMoney(),printBean).show();
				}
			}

		} else {
			activity.showDialog(getString(R.string.crm_card_null), null);
		}
	}

	/**
	 * 免密提交
	 */
	private void submitWithPassword() {
		// Submits with a fixed default password encoded by CrmPasswordEncoder. If the response
		// contains the password keyword, onConsumeError opens the password dialog instead.
		requestBean.setCardPwd(CrmPasswordEncoder.encode("111111"));// 免密
		presenter.consume(activity, requestBean);
	}

	/**
	 * 显示消费密码对话框
	 */
	private void showPasswordDialog() {
		passwordDialog = DialogUtil.showInput(activity, getString(R.string.crm_consume_hint_pwd),
				new InputDialog.InputListener() {

					@Override
					public void onConfirm(String input) {
						// Empty input falls back to the same default password used by
						// submitWithPassword. Any other input is encoded and sent.
						if (TextUtils.isEmpty(input)) {// 免密
							requestBean.setCardPwd(CrmPasswordEncoder.encode("111111"));
							presenter.consume(activity, requestBean);
						} else {// 密码
							requestBean.setCardPwd(CrmPasswordEncoder
									.encode(input));
							presenter.consume(activity, requestBean);
						}
					}

					@Override
					public void onCancel() {
						// 取消支付
					}

					@Override
					public void onDismiss() {

					}
				}, null);
	}

	@Override
	public void onConsumeSuccess(ConsumeResponseBean bean) {
		// Completes the receipt from the response; the left score is recorded only in full mode.
		printBean.setSerialNo(bean.getSerialNo());
		printBean.setDate(DateUtil.getCurrentTime());
		printBean.setLeftMoney(bean.getLeftMoney());
		if(!fastConsume){
			printBean.setLeftScore(bean.getLeftScore());
		}
		// When a printer is available, PrintDialogCallback (an inner class of the activity)
		// handles the outcome. Otherwise the success dialog appears at once.
		if (host.getPrinter().isAvailable()) {
			host.getPrinter().printConsume(printBean,
				((CrmBaseActivity)getActivity()).new PrintDialogCallback());
		} else {
			showSuccess();
		}
	}
	
	/**
	 * Shows the same success dialog as onConsumeComplete.
	 */
	public void notifySuccess() {
		showSuccess();
	}
	
	public void onConsumeComplete() {
		showSuccess();
	}
	
	private void showSuccess() {
		// Confirming the dialog closes it and finishes the activity after a short delay.
		activity.showDialog(getString(R.string.crm_consume_success), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.dismissAndFinish();
			}
		});
	}
	
	@Override
	public void onConsumeError(String msg) {
		// An error whose text contains the password keyword opens the password dialog for another
		// try. Any other error is shown with a button that only dismisses it.
		if (msg.contains("密码")) {
			showPasswordDialog();
		} else {
			activity.showDialog(msg, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.dismissDialog();
				}
			});
		}
	}

	@Override
	public void onConsumeFinished() {
		// Sends the current requestBean unchanged, including the card number and password already
		// set.
		presenter.consume(activity, requestBean);
	}

	@Override
	public void updateAmounts(double total, int maxScore, int ticketMoney,
			float realMoney) {
		// The score text shows the most cash the allowed score can offset; the coupon text shows
		// the selected coupons' total.
		scoreResult.setText("抵" + maxScore + "元");// 设置最大抵扣
		ticketView.setText(ticketMoney + "元");// 设置优惠券总金额
		updateRealMoney(realMoney);
	}

	/**
	 * 更新实收金额
	 * 
	 * @param realMoney
	 *            实收
	 */
	private void updateRealMoney(float realMoney) {
		// When the balance falls short, the screen shows the presenter's balance text instead of
		// the computed real amount, matching what BalanceDialog charges.
		if (presenter.hasEnoughBalance()) {// 余额足够直接消费显示实收
			realMoneyView.setText("¥ "
					+ MoneyFormat.format2(realMoney));
		} else {// 余额不足显示余额方式额度
			realMoneyView.setText("¥ " + presenter.getBalanceText());
		}
	}

	/**
	 * 设置使用积分的个数
	 */
	@Override
	public void onPointsDeducted(int points) {
		// The watcher is detached during this programmatic write. Otherwise it would call
		// applyScoreLimit again and could loop back into this callback.
		scoreEdit.removeTextChangedListener(scoreWatcher);
		scoreEdit.setText(points + "");
		scoreEdit.addTextChangedListener(scoreWatcher);
	}

	/**
	 * 设置卡号
	 * 
	 * @param cardNo
	 *            卡号
	 */
	public void setCardNo(String cardNo) {
		// Called once a card number arrives from the reader. In fast mode this step triggers the
		// actual submission.
		requestBean.setCardNo(cardNo);
		printBean.setCardNo(cardNo);
		if (fastConsume) {// 快速消费读卡之后直接消费
			submitWithPassword();
		}
	}

	/**
	 * 取消刷卡
	 */
	public void cancelCard() {
		// Clears the presenter's card first, so typing afterwards no longer pushes amounts.
		presenter.setCardDetail(null);
		clearInput();
	}

}
