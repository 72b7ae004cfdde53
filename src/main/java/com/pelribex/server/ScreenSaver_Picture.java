/*
 * Runs a picture slideshow: it loads each file with a jpg extension from the Picture_Show folder
 * under tcslSystem on external storage into memory, then lets a ViewFlow with a circle indicator
 * page through them automatically. The interval comes from the PicSpeed setting, and onDestroy
 * clears the handler's messages 1 and 2 and stops the auto flow.
 */
package com.pelribex.server;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Button;

import com.pelribex.R;
import com.pelribex.utils.CircleFlowIndicator;
import com.pelribex.utils.ImageLoader;
import com.pelribex.utils.ViewFlow;

import java.io.File;
import java.util.ArrayList;

//图片轮符广告
public class ScreenSaver_Picture extends Activity {
     
	//ViewFlow
    private ViewFlow viewFlow;
    
    //轮转的点
    private CircleFlowIndicator flowIndicator;
    
    //返回按钮
    Button exitButton;
    
    //存放SD卡中的图片
    ArrayList pictures = new ArrayList();
    
    //数组当前位置
    int currentIndex = 0;
        
    //timmer暫定
    boolean isPaused;    
	Handler handler = new ScreenSaverPictureHandler(this);
	 
	   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.screensaver_picture);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        
        viewFlow = (ViewFlow) findViewById(R.id.viewflow);
        flowIndicator = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
        exitButton = (Button) findViewById(R.id.btnExit);
        exitButton.getBackground().setAlpha(0);
        
        //获取文件中的图片
        String mPath = Environment.getExternalStorageDirectory() + File.separator + "tcslSystem"+File.separator +"Picture_Show";
        File file = new File(mPath);
	    File[] files = file.listFiles();
    	// listFiles returns null when the folder is missing or unreadable; the null check in the
    	// loop condition then leaves the list empty.
    	for(int i=0;files != null && i<files.length;i++)
	    {
    		File tmp=files[i];
	    	if (tmp.isFile()) {
				String filePath = tmp.getName();
				int dotIndex = filePath.lastIndexOf(".");
				// Names with no dot, or whose only dot is the first character, are skipped; the
				// rest compare their extension case-insensitively, so photo.JPG is kept but
				// photo.jpeg is not.
				if (dotIndex <= 0)
					continue;
				String shape = filePath.substring(dotIndex + 1, filePath.length());
				//如果是JPG文件
				if (shape.toLowerCase().equals("jpg") == true) {
					pictures.add(ImageLoader.loadBitmap(tmp.getPath().toString())); 
				}
			}
	    }
    	

    	//获取图片播放速度
 		int delayTime = getSharedPreferences("TCSLSetting", 0).getInt("PicSpeed", 0);
 		// PicSpeed is an index from 0 to 6 mapped to 5, 10, 20, 30, 40, 50 or 60 seconds; any
 		// other stored value is used as seconds unchanged. For example 2 becomes 20 s, an interval
 		// of 20000 ms.
 		switch (delayTime) {
 		case 0:
 			delayTime = 5;
 			break;
 		case 1:
 			delayTime = 10;
 			break;
 		case 2:
 			delayTime = 20;
 			break;
 		case 3:
 			delayTime = 30;
 			break;
 		case 4:
 			delayTime = 40;
 			break;
 		case 5:
 			delayTime = 50;
 			break;
 		case 6:
 			delayTime = 60;
 			break;
 		}
 	
		viewFlow.setAdapter(new ScreenSaverPictureAdapter(this,this));
		viewFlow.setPageCount(pictures.size());
		viewFlow.setFlowIndicator(flowIndicator);
		viewFlow.setInterval((long) (delayTime * 1000));
		viewFlow.setSelection(pictures.size() * 10);
		viewFlow.startAutoFlow();
		
		exitButton.setOnClickListener(new ScreenSaverExitListener(this));
		viewFlow.setOnTouchListener(new ScreenSaverTouchListener(this));
    }

    @Override
	protected void onDestroy() {
		handler.removeMessages(1); // 记得要停止handler
		handler.removeMessages(2);
		viewFlow.stopAutoFlow();
		super.onDestroy();
	}

}
