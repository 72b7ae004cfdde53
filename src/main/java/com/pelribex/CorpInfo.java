/*
 * Shows the TMK_Page rows of type 0 in either a page-curl book view or a swipe ViewPager, as
 * AppHelper's mode flags choose. onCreate counts the pages, wires the button and pager listeners,
 * prepares the selected view and shows a page-number toast that a timer task hides after two
 * seconds. Down and move touches clear pageTurnPending under the activity's lock and post message
 * 1 to the handler; lifting the finger starts a new turn thread.
 */
package com.pelribex;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelribex.utils.CurlView;
import com.pelribex.utils.PageHelper;

import java.util.Timer;

public class CorpInfo extends Activity {
	//ViewPager
	ViewPager pager;
    
	//翻页方式（翻页是否动画效果）
	private CorpInfoPageAdapter pageAdapter; 
	
	//翻书
    CurlView bookView;
     
    //画原始点
    PageHelper pageLoader;
    
    //本地参数
    AppHelper appHelper;
	
    //左下右的按钮
    Button exitButton;
    Button rightButton;
    Button leftButton;
    //存档类型、图片数量、
    //手指动了的位置
    //计数器等
    int pageType;
    int pageCount;
    int lastPosition = 0;
    int idleSeconds;
    int turnThreadId;
   
	//页码
	private Toast toast;
	
	//是否滑动
	boolean pageTurnPending;
	
	//主屏
	private RelativeLayout pageLayout; 
	Handler handler = new CorpInfoHandler(this);
	
	//隐藏页码的计时器
	private Timer timer;
	
	//从数据库读取指定页的背景图片
	final View createPageView(int index) {
		// Fetches one row: LIMIT index,1 skips index rows of this type and returns the next, so
		// index 2 gives the third match. Its first column becomes the background bitmap; with no
		// matching row the bitmap stays null and is wrapped as is.
		Bitmap bitmap = null;
		AbsoluteLayout layout = new AbsoluteLayout(this);
		String sql = String.format("select bgPic,cGuid from TMK_Page where iType=%d limit %d,1 ", pageType, index);
		Cursor cursor = appHelper.getDatabase(this).rawQuery(sql, null);
		try {
			if (cursor.moveToFirst()) {
				byte[] blob = cursor.getBlob(0);
				bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
			}
		} finally {
			cursor.close();
		}
		layout.setBackgroundDrawable(new BitmapDrawable(bitmap));
		return layout;
	}
	
	public final void restartTimer() {
		// The flag is cleared while holding this activity's monitor; message 1 is sent only after
		// the lock is released.
		synchronized (this) {
			pageTurnPending = false;
		}
		handler.sendEmptyMessage(1);
	}
	
	public final void startTurnThread() {
		CorpInfoTurnThread thread = new CorpInfoTurnThread(this);
		thread.start();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.corpinfo);
        
        appHelper = ((TCSLApplication)getApplication()).getAppHelper();
        
        pageType = 0;
        pager = (ViewPager)findViewById(R.id.pagerMenu);
        exitButton = (Button) findViewById(R.id.btnExit);
        rightButton = (Button) findViewById(R.id.btnRight);
        leftButton = (Button) findViewById(R.id.btnLeft);
        bookView = (CurlView) findViewById(R.id.pagerBook);
        pageLayout = (RelativeLayout)findViewById(R.id.relPage);
        
        
        //将按钮的背景透明
        exitButton.getBackground().setAlpha(0);
        rightButton.getBackground().setAlpha(0);
        leftButton.getBackground().setAlpha(0);
        
        //按钮是否显示
        if(appHelper.getPreferences().getBoolean("CorpInfo", false) == true){
        	// A true CorpInfo preference hides both arrow buttons; the default false keeps them.
        	rightButton.setVisibility(View.GONE);
            leftButton.setVisibility(View.GONE); 
        }
        
        //给按钮添加监听
        exitButton.setOnClickListener(new CorpInfoExitListener(this));
        leftButton.setOnClickListener(new CorpInfoLeftListener(this));
        rightButton.setOnClickListener(new CorpInfoRightListener(this));
        pager.setOnTouchListener(new CorpInfoTouchListener(this));
    	pager.setOnPageChangeListener(new CorpInfoPageChangeListener(this));
        
    	//获得图片的数量
        String sql = "";
        // If the count query returns no row, pageCount stays 0 and no view is set up below.
        pageCount = 0;
        sql = String.format("select count(*) iCount  from TMK_Page where iType=%d", pageType);
        Cursor cursor = appHelper.getDatabase(this).rawQuery(sql, null);
        try {
			if (cursor.moveToFirst()) {
				pageCount = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
        
       
        if (pageCount != 0) {
        	
        	// The two mode checks are separate ifs, so when both flags are true the slide branch
        	// runs second and hides the book view set up here.
        	if(appHelper.isCurlMode() == true)
        	{
        		//使用翻书效果
        		pager.setVisibility(View.GONE);
        		rightButton.setVisibility(View.GONE);
        		leftButton.setVisibility(View.GONE);
        		
        		//设定图片
        		int position = 1;

    			// The start index defaults to 1 and is replaced by an Integer retained across a
    			// configuration change.
    			if (getLastNonConfigurationInstance() != null) {
    				position = (Integer) getLastNonConfigurationInstance();
    			}

    			bookView.setPageProvider(new CorpInfoCurlPageProvider(this));

    			// 当画面的大小更改时调用
    			bookView.setSizeChangedObserver(new CorpInfoCurlSizeObserver(this));

    			bookView.setCurrentIndex(position);

    			bookView.initPages();
    			
    			
        	}
        	
        	if(appHelper.isSlideMode() == true)
        	{
        		//使用滑动效果
        		bookView.setVisibility(View.GONE);
        		pager.removeAllViews();
        		
        		//获取图片
     			if (pageAdapter == null) {
     				// A freshly created activity has no adapter yet, so this path builds and
     				// attaches one; the else branch only refreshes an existing adapter.
     				pageAdapter = new CorpInfoPageAdapter(this);
     				pager.setAdapter(pageAdapter);
     			} else {
     				pageAdapter.notifyDataSetChanged();
     			}
        	}
        	
		}
        
        //创建并显示页码
        pageLoader = new PageHelper(this);
		
		LayoutInflater inflater = getLayoutInflater();
		View toastRoot = inflater.inflate(R.layout.toast_tishi, null);
        toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setView(toastRoot);
		toast.show();
		final Toast shownToast = toast;
		// The hide task runs once on the timer's own thread after 2000 ms and gets the same toast
		// instance shown above.
		timer = new Timer();
		timer.schedule(new CorpInfoToastHideTask(this,shownToast), 2000);
	}
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any other action is ignored, and false is returned in every case so the event is not
		// consumed.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.d("ACTION_DOWN-----", "ACTION_DOWN");
			restartTimer();
			break;
		case MotionEvent.ACTION_UP:
			Log.d("ACTION_UP-----", "ACTION_UP");
			startTurnThread();
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d("ACTION_MOVE-----", "ACTION_MOVE");
			restartTimer();
			break;
		}
		return false;
	}

    @Override
	protected void onDestroy() {
		// Cancelling the timer drops the hide task if the screen closes within two seconds.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

}
