/*
 * Prints receipt items through the command channel of an external controller, after logging in to
 * it with the context. printItems logs in and initialises PrinterManager2. It then runs an
 * asynchronous command: the perform step sends each item, and onResult maps the result code to
 * success or to an error text. PrinterManager2 is released when the command completes, or when
 * starting the command throws an ApiException.
 */
package com.pelribex.print.driver;

import android.content.Context;

import com.landicorp.android.eptapi.client.MasterControllerClient;
import com.landicorp.android.eptapi.exception.ApiException;
import com.landicorp.android.eptapi.ipc2.CommandChannel;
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
			// A failed login is reported with the exception's message and returns at once, before
			// PrinterManager2 has been initialised, so there is nothing to release.
			MasterControllerClient.getInstance().login(context);
		} catch (Exception e) {
			e.printStackTrace();
			onPrintError(e.getMessage());
			return;
		}
		
		// One settings object is shared by all items and rescaled before each one, so a title's
		// 2x2 scale never leaks into the next body line.
		final CommandChannel.PrintSettings settings = new CommandChannel.PrintSettings();
					
		PrinterManager2.getInstance().init(context);//初始化
		CommandChannel.AsyncCommand asyncCommand = new CommandChannel.AsyncCommand() {
			@Override
			public void onComplete() {	
				PrinterManager2.getInstance().release();//释放资源
			}
	
			@Override
			public void perform(CommandChannel printer) throws Exception {
				for (final PrintItemBean d : items) {
					if (d.isTitle()) {
						settings.setWidthScale(CommandChannel.PrintSettings.ScaleFactor.SC2x2);
						settings.setHeightScale(CommandChannel.PrintSettings.CharScale.SC2x2);
						printer.setSettings(settings);
						printer.setInverse(false);
						printer.printAligned(CommandChannel.Alignment.CENTER, d.getText() + "\n");
					} else{
						settings.setWidthScale(CommandChannel.PrintSettings.ScaleFactor.SC1x1);
						settings.setHeightScale(CommandChannel.PrintSettings.CharScale.SC1x1);
						printer.setSettings(settings);
						printer.setInverse(false);
						printer.printText(d.getText() + "\n");
					}
				}
			}		
			@Override
			public void onResult(int arg0) {
				if (arg0 == 0) {
					onPrintSuccess();
				} else {
					onPrintError(errorMessage(arg0));
				}
			}
			
			public String errorMessage(int arg0) {
				String errMsg = null;
				// Every branch assigns a string, so onResult never passes null to onPrintError;
				// codes that no case matches produce a message containing the number itself.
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
			asyncCommand.run();
		} catch (ApiException e) {
			e.printStackTrace();
			onPrintError("打印机打开失败");
			PrinterManager2.getInstance().release();
		}
	}

}
