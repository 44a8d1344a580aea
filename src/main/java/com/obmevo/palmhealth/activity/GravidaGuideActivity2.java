/*
 * Shows week-by-week pregnancy guidance: a horizontal strip of 40 week labels, a fetus picture,
 * and five text panels filled from cells of the bundled spreadsheet yunqi.xls. The week passed in
 * the launching intent chooses the first content. Tapping a strip item, or a cell in the popup
 * grid opened from the "more" row, replaces the picture, the texts and the highlighted strip item.
 * Both tap paths share week and weekf: they use the zero-based position for the picture array and
 * the strip, and position + 1 as the spreadsheet row. readExcel reopens and parses the workbook on
 * every call, so each week change parses it five times.
 */
package com.obmevo.palmhealth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Pregnancy;
import com.obmevo.palmhealth.bean.YunfuHealth;
import com.obmevo.palmhealth.dto.CustomDialog;
import com.obmevo.palmhealth.widget.GridAdapter;
import com.obmevo.palmhealth.widget.HorizontalListView;
import com.obmevo.palmhealth.widget.HorizontalListViewAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import net.sqlcipher.database.SQLiteDatabase;

public class GravidaGuideActivity2 extends BaseActivity {

	private ImageView baby_photograph;
	private HorizontalListView hListView;
	private TextView  daytoBirthView;
	private TextView birthDayView;
	private TextView yunzhouTextView;// 显示孕周
	private TextView tv_day;
	private TextView momTextView;
	private TextView babyTextView;
	private TextView attentionTextView;
	private TextView guide;
	private TextView yunjianTextView;
	/**
	 * Week number from the intent, 1-based with 0 allowed; after a tap on the strip or the popup
	 * grid it holds the zero-based position instead.
	 */
	private int week;
	private int day;
	private int date;
	private String dayString;
	private int itemWidth;
	private RelativeLayout yunfu_health_more;
	private ImageView current_week;
	private PopupWindow window;
	/**
	 * Zero-based index of the highlighted week; it starts as week - 1, so it is -1 when the intent
	 * week is 0, and it is passed to GridAdapter when the popup opens.
	 */
	private int weekf;
	private HorizontalListViewAdapter hListViewAdapter;
	private List<Pregnancy> list;
	private int InitPosition;
	private String yunchanqi;
	private int chanqi;
	// 访问数据库
	private SQLiteDatabase db;
	private LinearLayout yunfu_guide;
	private ArrayList<String> name;
	private String tempYunzhou;
	private LinearLayout linear;
	/**
	 * Text of the last cell read by readExcel; it is kept between calls, so a read that throws
	 * returns the previous text, or null before any read has succeeded.
	 */
	private String result;
	private List<YunfuHealth> yunfuList;
	private CustomDialog alertDialog;
	private String birthDay;

	private ImageButton ib_back;
	private LinearLayout layout;
	private ImageView iv_right;
	private TextView tv_title;
	private View vTitleRightBox;
	View olderSelectView = null;
	
	private String yunzhouString = "0";
	
	
	
	private Handler handler;
	private Handler.Callback callback;
    /**
     * Labels for the strip; entry i stands for week i + 1.
     */
    String[] weeks={"1周","2周","3周","4周","5周","6周","7周","8周","9周","10周","11周","12周","13周","14周","15周","16周","17周",
    		"18周","19周","20周","21周","22周","23周","24周","25周","26周","27周","28周","29周","30周","31周","32周","33周","34周",
    		"35周","36周","37周","38周","39周","40周"};
  
    String [] lines = {"","","","","","","","","","","","","","","","","",
    		"","","","","","","","","","","","","","","","","","",
    		"","","","","",
    		};  
    
    /**
     * Asset image shown only when the intent week is 0.
     */
    String [] babys={"baby_1.jpg"};
    	
    /**
     * Fetus drawables indexed by zero-based week, so baby[k] belongs to week k + 1 and only weeks
     * 1 to 40 have an entry.
     */
    int [] baby={R.drawable.baby_1,R.drawable.baby_2,R.drawable.baby_3,R.drawable.baby_4,R.drawable.baby_5,R.drawable.baby_6,R.drawable.baby_7,R.drawable.baby_8,R.drawable.baby_9,R.drawable.baby_10,R.drawable.baby_11,R.drawable.baby_12,R.drawable.baby_13,R.drawable.baby_14,R.drawable.baby_15,R.drawable.baby_16,
		R.drawable.baby_17,R.drawable.baby_18,R.drawable.baby_19,R.drawable.baby_20,R.drawable.baby_21,R.drawable.baby_22,R.drawable.baby_23,R.drawable.baby_24,R.drawable.baby_25,R.drawable.baby_26,R.drawable.baby_27,R.drawable.baby_28,R.drawable.baby_29,R.drawable.baby_30,R.drawable.baby_31,R.drawable.baby_32,
		R.drawable.baby_33,R.drawable.baby_34,R.drawable.baby_35,R.drawable.baby_36,R.drawable.baby_37,R.drawable.baby_38,R.drawable.baby_39,R.drawable.baby_40};

	@Override
	protected int getLayout() {
		return R.layout.activity_gravition_health_guide;
	}
    
    
    
	
	
	/**
	 * Runs every time the window regains focus, so the strip scrolls to the highlighted week again
	 * after the popup or another screen closes.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		
		  super.onWindowFocusChanged(hasFocus);
	      if (hasFocus) {
             // weekf is -1 when the screen opened with week 0; the clamp keeps the strip on the
             // first label.
             hListView.setSelection(Math.max(weekf, 0));
            
             
	      }
  	 }
	@Override
	protected void initView() {
		super.initView();
	
		
		String[] F = new String[11];

		
		for (int i = 0; i < F.length; i++) {
			String a = "sss" + i;
			F[i] = a;
		}
		Log.i("TTTG", "F" + F);
		
		
		
		
		// Week, day, due-date text yunchanqi and chanqi days are shown as received; a missing int
		// extra becomes 0.
		Intent intent = getIntent();
		yunchanqi = intent.getStringExtra("yunchanqi");
		week =  intent.getIntExtra("week", 0);
		day = intent.getIntExtra("day", 0);
		chanqi = intent.getIntExtra("chanqi", 0);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("孕产妇指导");
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		layout = (LinearLayout) findViewById(R.id.ll);
		linear = (LinearLayout) findViewById(R.id.linear);
		hListView =(HorizontalListView) findViewById(R.id.horizon_listview);
        
		yunzhouTextView = (TextView) findViewById(R.id.yunzhou_day);
		tv_day = (TextView) findViewById(R.id.tv_day);
		birthDayView = (TextView) findViewById(R.id.birth_day);
		daytoBirthView = (TextView) findViewById(R.id.day_to_birth);
		guide = (TextView) findViewById(R.id.yunfu_health_guide);
		babyTextView = (TextView) findViewById(R.id.yunfu_health_baby);
		momTextView = (TextView) findViewById(R.id.yunfu_health_mom);
		attentionTextView = (TextView) findViewById(R.id.yunfu_health_attention);
		yunjianTextView = (TextView) findViewById(R.id.yunfu_health_item);
		current_week = (ImageView) findViewById(R.id.current_week);
		yunfu_health_more = (RelativeLayout) findViewById(R.id.yunfu_health_more);
		yunfu_guide = (LinearLayout) findViewById(R.id.yunfuhealth_guide);

		baby_photograph = (ImageView) findViewById(R.id.baby_photograph);
		
		yunzhouTextView.setText(week + "");
		tv_day.setText(day + "");
		birthDayView.setText(yunchanqi);
		daytoBirthView.setText(chanqi + "");
		// Reads row week of columns 2 to 6; for week 0 readExcel reads row 1, the same row as week
		// 1, which matches the week-0 branch below that highlights index 0.
		guide.setText(readExcel(2, week));// 指导
		babyTextView.setText(readExcel(3, week));// 胎儿
		momTextView.setText(readExcel(4, week));// 孕妇
		attentionTextView.setText(readExcel(5, week));// 注意
		yunjianTextView.setText(readExcel(6, week));// 孕检项目
		
		
		weekf=week-1;

		hListViewAdapter = new HorizontalListViewAdapter(getApplicationContext(), weeks, lines);

	    hListView.setAdapter(hListViewAdapter);
	    // Week 0 has no slot at index -1, so it highlights the first label and shows the asset
	    // image. Any other week maps to index week - 1; for example, week 12 highlights "12周" at
	    // index 11 and shows baby_12.
	    if(week==0)
	    {
	    	 	hListViewAdapter.setSelectIndex(week);
	    	    baby_photograph.setImageBitmap(getImageFromAssetsFile(babys[week]));
	    }
	    else
	    {
	    	   hListViewAdapter.setSelectIndex(week-1);
	    	   baby_photograph.setImageResource(baby[week-1]);
		    	
	    }
	     
	   
		    // Redraws the strip so the adapter's new select index appears highlighted.
		    hListViewAdapter.notifyDataSetChanged();

	
		
	
		
	   	    hListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {      
	       @Override
	       public void onItemClick(AdapterView<?> parent, View view, int position, long id) {     
	    	   		// position is zero-based, so it indexes baby and the strip directly, while the
	    	   		// spreadsheet row is position + 1; for example, tapping "5周" (position 4)
	    	   		// reads row 5.
	    	   		weekf = position;
	    	   		week = position;
	    	   		baby_photograph.setImageResource(baby[position]);
	    	   		guide.setText(readExcel( 2, position+1));// 指导
                    babyTextView.setText(readExcel(3, position+1));// 胎儿
                    momTextView.setText(readExcel(4, position+1));// 孕妇
                    attentionTextView.setText(readExcel(5,  position+1));// 注意
                    yunjianTextView.setText(readExcel(6, position+1));// 孕检项目
                    
                    hListViewAdapter.setSelectIndex(position);//要改变谁的背景，就把谁的id传递过去
                    hListViewAdapter.notifyDataSetChanged();//通知view更新UI
                   
                    
                    

	       }     
	   	} ); 
		
		
		// The "more" row opens the week-grid popup.
		yunfu_health_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopwindow();

			}
		});
		
		
		
	}
	
	
	  /**
	   * Decodes a bitmap from an asset file; it returns null when the asset can't be opened,
	   * because the exception is only printed.
	   */
	  private  Bitmap getImageFromAssetsFile(String fileName)  
	    {  
	        Bitmap image = null;  
	        AssetManager am = getResources().getAssets();  
	        try  
	        {  
	            InputStream is = am.open(fileName);  
	            image = BitmapFactory.decodeStream(is);  
	            is.close();  
	        }  
	        catch (IOException e)  
	        {  
	            e.printStackTrace();  
	        }  
	  
	        return image;  
	  
	    }  

	/**
	 * Returns the text of the cell at column m and row n of the first sheet of asset yunqi.xls,
	 * reading row 1 when n is 0. The workbook is opened, read and closed on every call. Any
	 * exception is printed, and the method then returns the field result unchanged, which is the
	 * text of the last successful read.
	 */
	@SuppressWarnings("resource")
	public String readExcel(int m, int n) {
		//int m 是获取列 ，  int n 是获取  行 
		try {

			InputStream is = getResources().getAssets().open("yunqi.xls");
			Workbook book = Workbook.getWorkbook(is);
			book.getNumberOfSheets();
			// 获得了Workbook对象之后，就可以通过它得到Sheet（工作表）对象了
			Sheet sheet = book.getSheet(0);

			// 获得行数
			int rows = sheet.getRows();
			// 获得列数
			int cols = sheet.getColumns();
			Cell cell1 = sheet.getCell(m, (n == 0 ? 1 : n));// 获取第m列第n行的单元格，第0行时取第1行
			result = cell1.getContents();// 转成字符串格式

			Log.i("TTTG", "第2列第1行内容是：" + sheet.getCell(2, 1).getContents());
			Log.i("result=====", result);
			book.close();
			is.close();
		} catch (Exception e) {
			System.out.println(e);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// The back button closes the screen; other clicks are left to super.onClick.
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
	}
  }
	
	

	// 显示弹出框
	private void showPopwindow() {
		// 利用layoutInflater获得View
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Builds a new popup on each call; the window field holds it until the dismiss listener
		// clears it.
		View view = inflater.inflate(R.layout.popwindowlayout, null);

		window = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable, with a background drawable set, lets the popup
		// take touches and close when the user taps outside it or presses back.
		window.setFocusable(true); 
		// 设置外部可点击
		window.setOutsideTouchable(true);

		ColorDrawable dw = new ColorDrawable(0xff000000);
		window.setBackgroundDrawable(dw);
		// Dims the whole activity to 70% alpha while the popup shows; the dismiss listener sets it
		// back to 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
		 window.setAnimationStyle(R.style.mypopwindow_anim_style); 
		// With NO_GRAVITY the popup is placed at offset 320,320 from the window's top-left; the
		// anchor view only supplies the window token.
		window.showAtLocation(findViewById(R.id.yunfu_health_more), Gravity.NO_GRAVITY, 320, 320);

		GridView gr = (GridView) view.findViewById(R.id.gridview);
		// The grid gets the current zero-based index weekf, which is still -1 if the screen opened
		// with week 0 and nothing has been tapped since.
		GridAdapter gidadapter = new GridAdapter(this, weekf);
		gr.setAdapter(gidadapter);

		gr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Makes the same updates as a strip tap: the zero-based position for the strip and
				// picture, and position + 1 for the spreadsheet row. week is set to position
				// before it is used as an index.
				weekf= position;		
				week=position;
				guide.setText(readExcel( 2, position+1));// 指导
                babyTextView.setText(readExcel(3, position+1));// 胎儿
                momTextView.setText(readExcel(4, position+1));// 孕妇
                attentionTextView.setText(readExcel(5,  position+1));// 注意
                yunjianTextView.setText(readExcel(6, position+1));// 孕检项目
                
                hListViewAdapter.setSelectIndex(week);//要改变谁的背景，就把谁的id传递过去
                baby_photograph.setImageResource(baby[week]);
                // Dismissing fires the listener below, which restores the dim and clears window.
                window.dismiss();
                
                hListViewAdapter.notifyDataSetChanged();
			}
		});
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				window.dismiss();
				// Drops the finished popup, so the next showPopwindow builds a fresh one.
				window = null;
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

	}
}
