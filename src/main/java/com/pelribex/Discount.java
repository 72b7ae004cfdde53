/*
 * Shows the TMK_Page rows of type 1 with the corpinfo layout and the same structure as CorpInfo: a
 * page-curl book or a swipe ViewPager picked by AppHelper's mode flags, button and pager
 * listeners, and a page-number toast hidden by a timer task after two seconds. Unlike CorpInfo, it
 * hides the unused view from the mode flags before counting pages. Down and move touches clear
 * pageTurnPending under the activity's lock and post handler message 1; finger-up starts a fresh
 * turn thread.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.Toast;

import com.pelribex.utils.CurlView;
import com.pelribex.utils.PageHelper;

import java.util.Timer;

public class Discount extends Activity {
	//ViewPager    pager
	ViewPager pager;
    
	//翻页方式（翻页是否动画效果）
	private DiscountPageAdapter pageAdapter; 
	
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
	Handler handler = new DiscountHandler(this);
	Timer timer;
	
	   //从数据库读取指定页的背景图片
	   final View createPageView(int index) {
		   // LIMIT index,1 returns the single row after skipping index rows of type 1, so index 0
		   // is the first page; the bitmap stays null if nothing matches and is still wrapped in
		   // the drawable.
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
	 
	   final void restartTimer() {
	    	// Only the flag write is synchronized on the activity; the message is posted after the
	    	// lock is let go.
	    	synchronized (this) {
	    		pageTurnPending = false;
	    	}
			handler.sendEmptyMessage(1);
		}
	    
	    final void startTurnThread() {
	    	// Every call starts a separate DiscountTurnThread, so rapid finger-ups each create
	    	// their own thread.
	    	DiscountTurnThread thread = new DiscountTurnThread(this);
			thread.start(); 
		}
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.corpinfo);
	        
	        appHelper = ((TCSLApplication)getApplication()).getAppHelper();
	        
	        pageType = 1;
	        pager = (ViewPager)findViewById(R.id.pagerMenu);
	        bookView = (CurlView) findViewById(R.id.pagerBook);
	        
	        exitButton = (Button) findViewById(R.id.btnExit);
	        rightButton = (Button) findViewById(R.id.btnRight);
	        leftButton = (Button) findViewById(R.id.btnLeft);
	        //将按钮的背景透明
	        exitButton.getBackground().setAlpha(0);
	        rightButton.getBackground().setAlpha(0);
	        leftButton.getBackground().setAlpha(0);
	        
	        //按钮是否显示
	        if(appHelper.getPreferences().getBoolean("Discount", false) == true){
	        	// A true Discount preference hides the arrow buttons; otherwise they stay visible.
	        	rightButton.setVisibility(View.GONE);
	            leftButton.setVisibility(View.GONE);
	        }
	        
	        //显示方式
	        if(appHelper.isCurlMode() == true){
	        	// These visibility choices run before the page count is known, so they also apply
	        	// when the type has no pages.
	        	pager.setVisibility(View.GONE);
	        }
	        if(appHelper.isSlideMode() == true){
	        	bookView.setVisibility(View.GONE);
	        	
	        }
	        
	        //给按钮添加监听
	        exitButton.setOnClickListener(new DiscountExitListener(this));
	        leftButton.setOnClickListener(new DiscountLeftListener(this));
	        rightButton.setOnClickListener(new DiscountRightListener(this));
	        pager.setOnTouchListener(new DiscountTouchListener(this));
	    	pager.setOnPageChangeListener(new DiscountPageChangeListener(this));
	        
	    	//获得图片的数量
	        String sql = "";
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
	        
	       
	        // With zero pages, including when the count query yields no row, neither the book nor
	        // the pager gets its content set up.
	        if (pageCount != 0) {
	        	
	        	if(appHelper.isCurlMode() == true)
	        	{
	        		pager.setVisibility(View.GONE);
	        		rightButton.setVisibility(View.GONE);
	        		leftButton.setVisibility(View.GONE);
	        		
	        		//获取背景图片
	        		int position = 1;

	    			// Position 1 is used unless an Integer index survived a configuration change.
	    			if (getLastNonConfigurationInstance() != null) {
	    				position = (Integer) getLastNonConfigurationInstance();
	    			}

	    			bookView.setPageProvider(new DiscountCurlPageProvider(this));
	    			
	    			bookView.setSizeChangedObserver(new DiscountCurlSizeObserver(this));

	    			bookView.setCurrentIndex(position);

	    			bookView.initPages();
	    			
	        	}
	        	
	        	// If both mode flags are set, this branch runs after the curl setup and hides the
	        	// book view again.
	        	if(appHelper.isSlideMode() == true)
	        	{
	        		bookView.setVisibility(View.GONE);
	        		pager.removeAllViews();
	        		
	        		//获取背景图片
	     			if (pageAdapter == null) {
	     				// The adapter is built and attached on the first pass, when the field is
	     				// still null; an existing one is only told its data changed.
	     				pageAdapter = new DiscountPageAdapter(this);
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
			timer = new Timer();
			// The hide task fires once, 2000 ms later, on the timer's thread with the same toast
			// that was just shown.
			timer.schedule(new DiscountToastHideTask(this,shownToast), 2000);
		}
	 
	    @Override
	    protected void onDestroy() {
	    	timer.cancel();
	    	super.onDestroy();
	    }
	 
	    @Override
		public boolean onTouchEvent(MotionEvent event) {
			// Down and move restart the idle state, up starts a turn thread, and the touch is
			// never consumed.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				restartTimer();
				break;
			case MotionEvent.ACTION_UP:
				startTurnThread();
				break;
			case MotionEvent.ACTION_MOVE:
				restartTimer();
				break;
			}
			return false;
		}

}
