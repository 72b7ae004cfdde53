package com.pelribex.server.mobilephone;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLActivity;
import com.pelribex.utils.AmountUtils;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.XmlUtils;

import org.w3c.dom.Element;

/**
 * Member card payment of the pay-bill screen: from the member reply ("xml") and the amount still
 * due ("amount") the waiter takes part of it from the card's stored value and its points (a point
 * pays one yuan). The totals stay here, for the whole visit, until {@link #reset()}.
 */
public class Mob_Pay_VIP extends TCSLActivity {

	public static Float storedValuePay = 0.0F;
	public static Float pointsPay = 0.0F;
	public static Float pointsUsed = 0.0F;

	private EditText edtStoredValue;
	private EditText edtPoints;
	private Float storedBalance;
	private Float pointBalance;
	private Float amount;

	public static void reset() {
		storedValuePay = 0.0F;
		pointsPay = 0.0F;
		pointsUsed = 0.0F;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_pay_vip);
		Element card = (Element) XmlUtils.parse(getIntent().getStringExtra("xml")).getElementsByTagName("Card").item(0);
		storedBalance = Float.valueOf(card.getAttribute("AvailableBalance"));
		pointBalance = Float.valueOf(card.getAttribute("PointBalance"));
		// What this card already pays stays payable, so it counts with the amount still due.
		amount = AmountUtils.add(AmountUtils.add(getIntent().getFloatExtra("amount", 0), storedValuePay), pointsPay);
		((TextView) findViewById(R.id.tv_card_info)).setText("卡号：" + card.getAttribute("CardNO") + "  储值：" + storedBalance
				+ "  积分：" + pointBalance + "  应付：" + amount);
		edtStoredValue = (EditText) findViewById(R.id.edt_stored_value);
		edtPoints = (EditText) findViewById(R.id.edt_points);
		edtStoredValue.setText(String.valueOf(storedValuePay));
		edtPoints.setText(String.valueOf(pointsUsed));
		((Button) findViewById(R.id.btn_return)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}

	/** Takes the entered parts when the card holds them and they don't pay more than is due. */
	private void confirm() {
		Float stored = AmountUtils.add(edtStoredValue.getText().toString(), 0);
		Float points = AmountUtils.add(edtPoints.getText().toString(), 0);
		String error = null;
		if (stored < 0 || points < 0) {
			error = "金额不正确";
		} else if (stored > storedBalance) {
			error = "储值余额不足";
		} else if (points > pointBalance) {
			error = "积分不足";
		} else if (AmountUtils.add(stored, points) > amount) {
			error = "支付金额超过应付金额";
		}
		if (error != null) {
			new MessageTip(this).show(error);
			return;
		}
		storedValuePay = stored;
		pointsUsed = points;
		pointsPay = points;
		setResult(RESULT_OK);
		finish();
	}
}
