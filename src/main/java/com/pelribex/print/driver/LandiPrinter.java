package com.pelribex.print.driver;

import android.content.Context;

import com.pelribex.R;
import com.pelribex.TCSLApplication;
import com.pelribex.print.base.bean.PrintItemBean;
import com.pelribex.print.receipt.PrinterManager2;

import java.util.Collection;

/**** 外接智能外设 ***/
public class LandiPrinter extends BasePrinter
{

	public LandiPrinter(Context context) {
		super(context);
	}

	@Override
	protected void printItems(final Collection<PrintItemBean> items) {
		
		try {
			com.landicorp.android.eptapi.a_2.a(context);
		} catch (Exception e) {
			e.printStackTrace();
			onPrintError(e.getMessage());
		}
		
		final com.landicorp.android.eptapi.c.f.b_2 settings = new com.landicorp.android.eptapi.c.f.b_2();
					
		PrinterManager2.getInstance().init(context);//初始化
		com.landicorp.android.eptapi.c.f.e asyncCommand = new com.landicorp.android.eptapi.c.f.e() {
			@Override
			public void h() {	
				PrinterManager2.getInstance().release();//释放资源
			}
	
			@Override
			public void a(com.landicorp.android.eptapi.c.f printer) throws Exception {
				for (final PrintItemBean d : items) {
					if (d.isTitle()) {
						settings.a(com.landicorp.android.eptapi.c.f.b_2.a_2.SC2x2);
						settings.a(com.landicorp.android.eptapi.c.f.b_2.c_2.SC2x2);
						printer.a(settings);
						printer.a(false);
						printer.a(com.landicorp.android.eptapi.c.f.a_2.CENTER, d.getText() + "\n");
					} else{
						settings.a(com.landicorp.android.eptapi.c.f.b_2.a_2.SC1x1);
						settings.a(com.landicorp.android.eptapi.c.f.b_2.c_2.SC1x1);
						printer.a(settings);
						printer.a(false);
						printer.c(d.getText() + "\n");
					}
				}
			}		
			@Override
			public void a(int arg0) {
				if (arg0 == 0) {
					onPrintSuccess();
				} else {
					onPrintError(errorMessage(arg0));
				}
			}
			
			public String errorMessage(int arg0) {
				String errMsg = null;
				switch (arg0)
				{
					case 0x00E1:
					errMsg = "";
					break;
					case 0x00E3:
					errMsg = "打印机温度过低";
					break;
					case 0x00F0:
					errMsg = TCSLApplication.getInstance().getResources().getString(R.string.print_again);
					break;
					case 0x00F3:
					errMsg = "";
					break;
					case 0x00F7:
					errMsg = "";
					break;
					default:
					errMsg = ""+arg0+")";
					break;
				}
			return errMsg;
			}
		};
		// 启动命令链
		try {
			asyncCommand.c();
		} catch (com.landicorp.android.eptapi.e.c_2 e) {
			e.printStackTrace();
			callback.onPrinterError(this, "打印机打开失败");
			PrinterManager2.getInstance().release();
		}
	}

}
