/*
 * Shows a city's metro map as a local HTML page in a WebView and lets the user pick stations on it
 * to plan a route. Taps in the page come back as URLs containing keywords; these drive
 * selectStation, which fills the destination and then the origin and calls loadRoute. loadRoute
 * reads the route from the city database and fills the result table, fares and share text, then
 * updataMap sends the chosen ids back to the page through javascript calls. LocationThread polls
 * the latest position and passes the nearest station to the static Handler on the UI thread, which
 * also receives the version-check result.
 */
package info.britenix.rguidemetro.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.flurry.android.FlurryAgent;
import com.inmobi.ads.InMobiInterstitial;

import info.britenix.rguidemetro.R;
import info.britenix.rguidemetro.models.City;
import info.britenix.rguidemetro.models.DianpingDeal;
import info.britenix.rguidemetro.models.Line;
import info.britenix.rguidemetro.models.LineStation;
import info.britenix.rguidemetro.models.Route;
import info.britenix.rguidemetro.models.Station;
import info.britenix.rguidemetro.util.CommonUtil;
import info.britenix.rguidemetro.util.DBAdapter;
import info.britenix.rguidemetro.util.DianpingDealManager;
import info.britenix.rguidemetro.util.DownloadManager;
import info.britenix.rguidemetro.util.StationManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the map, the address and result panels and the deal bar on one screen. Panels are shown
 * and hidden by changing their top margin, so code elsewhere treats getTop() > 0 as "panel is
 * showing".
 */
public class MetroMap extends Activity{    
    /**
     * Static, so the worker threads, which reach it through the outer class, post to the handler
     * of the most recently created instance. It is built in onCreate and must exist before
     * LocationThread or the version thread sends anything.
     */
    private static Handler mHandler;
    /**
     * Nearest station to the current position. It is set from the launch bundle, from the launch
     * coordinates, or by handler messages from LocationThread, and stays null until one of these
     * succeeds; several buttons check it for null before use.
     */
    Station mNearestStation;
    private RelativeLayout forumEntranceLayout;
 
    /**
     * Byte length of the map page last loaded. File.length() returns 0 for a missing file, so the
     * initial 0 makes showMap return early when the file is absent.
     */
    private long mapSize = 0;
    /**
     * Station ids of the chosen origin and destination, where the empty string means "not chosen".
     * selectStation fills the destination first and the origin second.
     */
    private String selectOri = "";
    private String selectDes = "";

    /**
     * Comma-separated station ids that updataMap sends to the page and uses to fit the zoom. An id
     * with a leading '-' marks a transfer station, and the prefix is stripped before lookup.
     */
    private String routeIds = "";
    /**
     * Display density, used to turn dp values in margins, paddings and animations into pixels. It
     * stays 1 until onCreate reads the display metrics.
     */
    private float dspscale = 1;
    /**
     * Screen height in pixels, used to pin the deal bar 80 dp above the bottom.
     */
    private int mResolutionHeight;
    /**
     * Plain-text route summary built by loadRoute and passed as the share text. It is reset to
     * empty at the start of every route load.
     */
    private String detialResult = "";
    /**
     * Set to "ok" when the my-location button fills one end of the route. updataMap consumes it
     * once to send 'mynear#' to the page, then clears it.
     */
    private String strMyNearStation = "";
    /**
     * Read by LocationThread on its own thread. volatile makes the UI thread's writes in onStop,
     * onDestroy and onResume visible to that loop.
     */
    private volatile boolean isRunPositionThread = true;
    private StationManager mSM;
    private DownloadManager mDM;
    private int city_id;
    private City city;
    private double mdLatitude;
    private double mdLongitude;
    /**
     * One-shot flag set through isUpDataMap(boolean). updataMap clears it after sending the
     * 'goto#' selection to the page.
     */
    private boolean isUpDataMap = false;
    private ProgressDialog loadCityDate;
    LocationThread lThread;
    //百度插屏广告对象
    private InterstitialAd baiduInterAd;
    //inmobi插屏广告对象
    InMobiInterstitial inmobiInterstitialAd;
    /**
     * Polling task of showInmobiAd. It is kept in a field so the task can reschedule and remove
     * itself.
     */
    private Runnable adRunnable;
    
    /**
     * Runs the single delayed zoom task that is scheduled once the nearest station has been shown.
     */
    Timer timer=new Timer();
    /**
     * Counts ad readiness checks; polling stops once the count passes 10.
     */
    private int adRunTime=0;
    
    //定时将地图缩放到当前位置附近
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread. The zoom touches the WebView, so it is
            // posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    zoomToMyNearestStation(true);
                }
            });
        }
    };
    
    /**
     * Takes one of two paths. If no data has been downloaded, it sends the user back to the
     * loading screen. Otherwise it sets up the handler, the station data for city_id, the nearest
     * station and the listeners, then the delayed location display, the polling thread and the map
     * page. The interstitial ad is requested on both paths.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置主页内容
        setContentView(R.layout.metromap);
        
        forumEntranceLayout = (RelativeLayout) findViewById(R.id.forum_entrance);
        forumEntranceLayout.setOnClickListener(new View.OnClickListener()
        {        	
			@Override
			public void onClick(View v) 
			{
				openForumActivity();								
			}        	
        });
        
        //下载对象，通过本对象能查看是否已经下载的有数据
        mDM = DownloadManager.getSingleton();
        //判断是否已有了数据，如果没有就从Loading重新开始
        if (mDM.size()==0){
        	// No downloaded data: restart from the loading activity and finish this one, so the
        	// map is never built without station data.
        	Intent intent = new Intent();
            intent.setClass(MetroMap.this, BriteNixLoading.class);
            startActivity(intent);
            finish();
        }
        else
        {
        	// Registers this instance globally and in the application's activity list, which the
        	// exit dialog ends through MyApplication.exit().
        	ActivityFactory.metroMap = this;
        	
         	MyApplication.getInstance().addActivity(this);
            
            //记录Handler对象
            mHandler = new Handler(){
            	// Handles three kinds of message: a "station" extra from LocationThread, an
            	// "urlapp" extra from GetLatestVersionThread, and what == 11 with no data from
            	// LoadingCityDateThread. getData() gives an empty bundle when none was set, so
            	// each check simply finds no key.
            	@Override
            	public void handleMessage(Message msg)
            	{            		
	             	//显示当前位置，并刷新图片
	                Station station = (Station)msg.getData().getSerializable("station");	                
	                // A message without a station keeps the previous one, so a version message
	                // also redraws the last known position on the page.
	                if (station != null) mNearestStation = station;	            	
	            	
	                 if(mNearestStation != null ) //如果本地数据库里有对应的站点数据，则显示
		        	{	                	 
		        		WebView webView = (WebView)findViewById(R.id.webView1);
		
		            	String myLocation = String.valueOf(mNearestStation.getMapX()) + "#" + String.valueOf(mNearestStation.getMapY());
		            	webView.loadUrl("javascript:displayMyStation('"+ myLocation +"')");
		        	}
	        		

	                //判断是否是新版，更新程序提示
	                if(msg.getData().getString("urlapp")!=null && !msg.getData().getString("urlapp").equals("") && !msg.getData().getString("urlapp").equals("networkerr"))
	                {	                
			            // Only a non-empty value that is not the "networkerr" marker counts as a
			            // newer version. The app name is formatted into the notice text.
			            String tmpFormat = getResources().getString(R.string.apphavenewver);
			            String appName = getResources().getString(R.string.app_name);
			            String apphavenewver = String.format(tmpFormat, appName); 
			                                
			            AlertDialog.Builder builder = new AlertDialog.Builder(MetroMap.this);
			            builder.setTitle(getResources().getString(R.string.updatenotify))
			                .setCancelable(true)
			                .setMessage(apphavenewver)	                
			                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			    				
			    				@Override
			    				public void onClick(DialogInterface dialog, int which) {
			    					// Both buttons set the notify flag, and onCreate checks that
			    					// flag before starting another version check.
			    					CommonUtil.setIsNotifyUpdate(true);
			    					dialog.dismiss();
			    				}
			    			})
			            	.setPositiveButton(getResources().getString(R.string.download), new DialogInterface.OnClickListener() {
			    				
			    				@Override
			    				public void onClick(DialogInterface dialog, int which) {
			    					CommonUtil.setIsNotifyUpdate(true);
			    					
			    					// Opens the store listing through its market URI. Any
			    					// exception, such as no app to handle the URI, is swallowed.
			    					try{
			    						String marketUrl = "market://details?id=com.example.metroapp";
				    			        Intent localIntent = new Intent(Intent.ACTION_VIEW);
				    			        localIntent.setData(Uri.parse(marketUrl));
				    			        startActivity(localIntent);
			    			        }catch(Exception e){}            
			    				}
			    			});
			    		builder.show();
	                }	              
	                if(msg.what == 11){
	                }
	                super.handleMessage(msg);
            	}
            };
            //获取上一步传来的city_id数值，定位城市ID，获取相对应城市id的UI界面
            Bundle bundle = getIntent().getExtras();
            // The launching intent must carry extras. city_id selects the city in the download
            // data, the station set, the route database, the map files and the favourites file.
            city_id = bundle.getInt("city_id");
            
            //初始化城市站点管理类
            mSM = StationManager.getSingleton();
            // Station data for this city only must be loaded before getClosestStation below and
            // before any selection looks stations up.
            city = mDM.getCityByID(city_id);

            //只加载当前城市的站点数据
            mSM.loadAllStations(city_id + "", MetroMap.this);

            // A station passed by the caller wins. Otherwise, when positive coordinates were
            // passed, the closest station to them is used. Zero or negative coordinates count as
            // absent.
            mNearestStation = (Station)bundle.getSerializable("station");
            if (mNearestStation==null && bundle.getDouble("latitude") > 0 && bundle.getDouble("longitude") > 0){
                mdLatitude = bundle.getDouble("latitude");
                mdLongitude = bundle.getDouble("longitude");
                mNearestStation = mSM.getClosestStation(mdLatitude, mdLongitude);            	
            }
      
            //为相关控件添加点击事件
            initListeners();
            dspscale = getResources().getDisplayMetrics().density;
            mResolutionHeight = getResources().getDisplayMetrics().heightPixels;
          
            // Posted on mHandler with a one-second delay. If a station is known, it zooms to it,
            // marks it on the page, asks the page to show the location, and schedules the
            // fixed-box zoom one second later. Nothing happens if no station is known yet.
            Runnable runnable=new Runnable() {				
    			@Override
    			public void run() {
	            	if (mNearestStation != null){	                
	                zoomToMyNearestStation(false);	               	                
	                WebView webView = (WebView)findViewById(R.id.webView1);
	            	String myLocation = String.valueOf(mNearestStation.getMapX()) + "#" + String.valueOf(mNearestStation.getMapY());
	            	webView.loadUrl("javascript:displayMyStation('"+ myLocation +"')");
	            	webView.loadUrl("javascript:showMyLocation()");
	            	//显示地图定位
	            	timer.schedule(task, 1000);
	            	
	            	}
    			}
    		};
    		
    		mHandler.postDelayed(runnable, 1000);

	            
    		//启动定位的线程并显示地图
    		lThread = new LocationThread();
    		// The thread polls while isRunPositionThread is true; onResume starts a fresh one if
    		// this one has ended.
    		lThread.start();

            // Loads the page only after the listeners and station data are ready, because page
            // callbacks go to selectStation and updataMap.
            showMap();
                
            //启动检测版本的线程
            if(!CommonUtil.getIsNotifyUpdate())
            {
            	// The version check runs on its own thread and reports through mHandler. It is
            	// skipped once the user has answered an update prompt.
            	GetLatestVersionThread getLatestVerThread = new GetLatestVersionThread();   
                getLatestVerThread.yield();
                getLatestVerThread.start();
            }
        }
        
        //加载插屏广告
	   showInterstitialAd();
        
    } 
    
    /**
     * With isFirst true, it fits a fixed map-coordinate box of x 800..2300 and y 600..2300, which
     * zoomMapWebView pads to 700..2400 and 500..2400. Otherwise it first centres and zooms around
     * the point (9999, 9999). Then, if a station is known, it centres on that station at scale 1,
     * because zoomMapWebView ignores the box size when its last argument is true.
     */
    final void zoomToMyNearestStation(boolean isFirst){
    	if (isFirst)
    	{
    		zoomMapWebView(800,2300,600,2300,false);           
    	}else
    	{
    		zoomMapWebView(9999,9999,9999,9999,false);
    		if(mNearestStation != null)
    		{
    	    zoomMapWebView(mNearestStation.getMapX(),mNearestStation.getMapX(),mNearestStation.getMapY(),mNearestStation.getMapY(),true);
    		}
    	}
    }
    
    /**
     * Attaches the handlers for the screen's buttons and icons. It must run after city_id is set,
     * because the favourites preferences file name includes it.
     */
    private void initListeners()
    {
        Button cancelSelBtn = (Button)findViewById(R.id.cancel_sel);
        cancelSelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Clears the whole selection, slides the address panel up, and tells the page to
				// drop highlights and hide its popup. It also removes the deal bar and clears the
				// deal manager's present flag, so a late deal result does not show the bar again.
				routeIds = "";
	        	selectDes = "";
	        	//区分底部起点和目的地数据，主要用于取消起点和目的地时，不改变起点和目的的UI数据
	    		selectOri = "";	    		
	        	hideTitleAdress();
				//在地图上取消高亮的线路站点
				updataMap(true,"cancel");
								
				hideDPDealBar();
				
				DianpingDealManager dm = DianpingDealManager.getSingleton();
				dm.setPresentToUI(false);
				
				forumEntranceLayout.setVisibility(View.VISIBLE);
			}
		});
               
        Button turnToResultBtn = (Button)findViewById(R.id.turn_to_result);
        turnToResultBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				
				// Switches from the map to the full route detail panel. The back button and the
				// back key reverse this by restoring the title and scroll views.
				FlurryAgent.logEvent("详细线路页面");
				findViewById(R.id.title).setVisibility(View.GONE);
				findViewById(R.id.scrView).setVisibility(View.GONE);
				findViewById(R.id.detail_result).setVisibility(View.VISIBLE);
				((ImageView)findViewById(R.id.div)).setAlpha(200);
			}
		});
        
        Button backMainBtn = (Button)findViewById(R.id.back_main_btn);
        backMainBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				findViewById(R.id.title).setVisibility(View.VISIBLE);
				findViewById(R.id.scrView).setVisibility(View.VISIBLE);
				findViewById(R.id.detail_result).setVisibility(View.GONE);
			}
		});
        
        ImageView settingImg = (ImageView)findViewById(R.id.set_img);
        settingImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
            	// Passes the latest coordinates and the city. FLAG_ACTIVITY_CLEAR_TOP reuses an
            	// instance already in the task and closes the activities above it.
            	Intent intent = new Intent();
            	intent.setClass(MetroMap.this, Setting.class);
            	Bundle bundle = new Bundle();
            	bundle.putDouble("latitude", mdLatitude);
            	bundle.putDouble("longitude", mdLongitude);
            	bundle.putInt("city_id", city_id);

            	intent.putExtras(bundle);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(intent);	
            	
			}
		});
        
        //我的收藏图标
        ImageView favImg = (ImageView)findViewById(R.id.fav_img);
        favImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
            	Intent intent = new Intent();
            	intent.setClass(MetroMap.this, Favorite.class);
            	Bundle bundle = new Bundle();
            	bundle.putDouble("latitude", mdLatitude);
            	bundle.putDouble("longitude", mdLongitude);
            	bundle.putInt("city_id", city_id);
            	intent.putExtras(bundle);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(intent);	
				
			}
		});
        
        ImageView locationImg = (ImageView)findViewById(R.id.location_img);
        locationImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Opens the nearest station in an external map app through a URI of the form
				// geo:lat,lng?z=17. Without a nearest station it shows a notice dialog; without
				// any app for the URI it shows a toast.
				if (mNearestStation==null){
					AlertDialog.Builder builder = new AlertDialog.Builder(MetroMap.this);
				builder.setTitle(getResources().getString(R.string.note)).setCancelable(true)
				.setMessage(getResources().getString(R.string.notfindlocation))
				.setPositiveButton(getResources().getString(R.string.ok), null);
				builder.show();   
				}
				else
				{
					Station station = mNearestStation;
					double lat = station.getLatitude();
					double lng = station.getLongitude();
					Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("geo:"+lat+","+lng+"?z=17"));
					try {
					MetroMap.this.startActivity(intent);
					} catch (ActivityNotFoundException e) {
					Toast.makeText(MetroMap.this, R.string.gotomaperr, Toast.LENGTH_SHORT).show();
					}
					
				}   
			}
		});
        
        Button myLocationBtn = (Button)findViewById(R.id.mylocation_btn);
        myLocationBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Uses the nearest station to finish a half-chosen route. If only the origin is
				// set, the station becomes the destination; if only the destination is set, it
				// becomes the origin; then loadRoute runs. With neither or both set, nothing
				// happens, and when the nearest station already is the destination a toast says
				// so.
				if(mNearestStation==null)
				{
					Toast.makeText(MetroMap.this, R.string.positionfailed, Toast.LENGTH_LONG).show();
				}
				else
				{
					String strMyLocationName = mNearestStation.getName(MetroMap.this);						
					if (!selectDes.equals(mNearestStation.getStationID()))
			    	{
						if (selectDes.length()==0 && selectOri.length()!=0)
				    	{	
							if (mNearestStation==null){
								AlertDialog.Builder builder = new AlertDialog.Builder(MetroMap.this);
							builder.setTitle(getResources().getString(R.string.note)).setCancelable(true)
							.setMessage(getResources().getString(R.string.notfindlocation))
							.setPositiveButton(getResources().getString(R.string.ok), null);
							builder.show();   
							}
							else
							{
								
							selectDes = mNearestStation.getStationID();
							// Marks the route as starting from the user's location, so updataMap
							// sends 'mynear#' to the page once.
							strMyNearStation = "ok";
							loadRoute(selectOri, selectDes);
							}   
							
				    	}
						
						else if (selectOri.length()==0 && selectDes.length()!=0)
				    	{
							if (mNearestStation != null){
								selectOri = mNearestStation.getStationID();
								strMyNearStation = "ok";
								loadRoute(selectOri, selectDes);}
						}
			    	}
					else
					{
						Toast.makeText(MetroMap.this, getResources().getString(R.string.yourLocation)+strMyLocationName+getResources().getString(R.string.isdese), Toast.LENGTH_LONG).show();
					}	
					
				}			
			}
		});
        
        //按钮搜索
        ImageView searchImg = (ImageView)findViewById(R.id.search_img);
        searchImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				searchBtn();
				
			}
		});
        
        //分享到各种渠道
        ImageView btShare = (ImageView)findViewById(R.id.shareTo_img);
        btShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{					
				// Shares detialResult, which is empty until a route has been loaded. Coordinates
				// are sent as strings here, unlike the double extras sent to the other screens.
				FlurryAgent.logEvent("分享查询结果");				
				Intent intent = new Intent(MetroMap.this, ShareToAllActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("latitude", String.valueOf(mdLatitude));
				bundle.putString("longitude", String.valueOf(mdLongitude));
				bundle.putString("content", detialResult);
				intent.putExtras(bundle);
				startActivity(intent);					
			}
		});   
                
        // Favourite routes are stored per city under the key 'origin_destination' with an empty
        // value. An absent key reads back as the default "null", which means "not favourited".
        // Here both ids are still empty, so the key read is '_'.
        final SharedPreferences sp_fav = getSharedPreferences("favorite_Route_"+city_id, MODE_PRIVATE);
        
        final ImageView btFav = (ImageView)findViewById(R.id.favTo_img);
        final TextView tvFav = (TextView)findViewById(R.id.tv_fav);
        
        
        final String favStationStr = sp_fav.getString(selectOri+ "_" +selectDes, "null");
                
        if(!favStationStr.equals("null") )
        {
        	btFav.setImageResource(R.drawable.icon_remove_from_favourite_stat);
        	tvFav.setText(getResources().getString(R.string.favorited));
        }
              
        // Picks add or remove from favStationStr as it was read when the listener was attached,
        // not from the current label. loadRoute replaces this listener with one that checks the
        // label text.
        btFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{														
				if(favStationStr.equals("null"))
				{
					//改变图标，并添加收藏
					SharedPreferences.Editor editor = sp_fav.edit();
					editor.putString(selectOri+ "_" +selectDes, "");				
				
					editor.commit();
					btFav.setImageResource(R.drawable.icon_remove_from_favourite_stat);
					tvFav.setText(getResources().getString(R.string.favorited));
				}
				else
				{
					//将收藏删掉
					SharedPreferences.Editor editor = sp_fav.edit();
					editor.remove(selectOri+ "_" +selectDes);				
					editor.commit();
					btFav.setImageResource(R.drawable.icon_add_to_favourite_stat);
					tvFav.setText(getResources().getString(R.string.favorite));
				}
			}
		});
    }
    
    @Override
	protected void onStart() 
    {
		super.onStart();
		
		// Opens the analytics session, which onStop ends, and logs the map page view each time the
		// screen starts.
		FlurryAgent.onStartSession(this);
		FlurryAgent.logEvent("地图页面");
	}
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    }
    
	@Override
    protected void onStop()  {   	
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    	// Stops the polling loop. The thread exits after its current three-second sleep, and
    	// onResume starts a new one.
    	isRunPositionThread = false;
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	
    	isRunPositionThread = false;
    }
    
    @Override
	protected void onResume()
    {
		super.onResume();		
		
		// Sets the flag again and starts a new thread only if the old one has finished. A thread
		// still asleep from before keeps running, because it now sees the flag true.
		isRunPositionThread = true;		
		if (lThread != null && !lThread.isAlive()) {
			lThread = new LocationThread();
			lThread.start();
		}
	}
    
    @Override
	protected void onRestart()
	{
		super.onRestart();
	}
       
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back steps out one level: from the detail panel to the map, from an open result panel to
        // closed with map highlights cleared, and otherwise to an exit confirmation. The search
        // key opens the search screen. Both keys return true and consume the event; other keys get
        // the default handling.
        boolean rst = true;
        RelativeLayout view_route_result = (RelativeLayout)findViewById(R.id.route_result);  
        
        switch (keyCode) {
        			case KeyEvent.KEYCODE_BACK:     			
		        if ( findViewById(R.id.detail_result).getVisibility() == View.VISIBLE)
		        {
		        	findViewById(R.id.title).setVisibility(View.VISIBLE);
		        	findViewById(R.id.scrView).setVisibility(View.VISIBLE);
		        	findViewById(R.id.detail_result).setVisibility(View.GONE);
		        }
		        //当窗口显示查询条件时，直接关闭查询窗口，并更改地图状态
		        else if(view_route_result.getTop() > 0)
		        {			        	
		        	// A positive top means showTitleResult placed the panel 57 dp down; when
		        	// hidden, it sits at -67 dp.
		        	hideTitleResult();
		        	updataMap(true, "cancel");		        	
		        }
		        else
		        {	                	
		        	AlertDialog.Builder builder = new AlertDialog.Builder(MetroMap.this);
		        	builder.setTitle(R.string.app_name).setCancelable(true)
		        		.setMessage(getResources().getString(R.string.exit))
		        		.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) 
		    				{
		    					dialog.dismiss();	    					
		    				}
		    			})
		    		    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		    				
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) 
		    				{
		    					// Ends through the application's activity list and stops the
		    					// location client held by the loading activity, so that activity
		    					// must still be registered in ActivityFactory.
		    					MyApplication.getInstance().exit();
		    					ActivityFactory.britenixLoading.mLocClient.stop();
		    				}
		    			});
		    		builder.show();        
	    	} 
	        break;
	        case KeyEvent.KEYCODE_SEARCH:
	    			searchBtn();
	        	break;
	        default:
	        	rst = super.onKeyDown(keyCode, event);
        }
        
        return rst;
	}
	
	/**
	 * Pre-fills the search screen. With no destination chosen, the start defaults to the nearest
	 * station, which is also sent as id_nearStation. A chosen origin overrides the start, and a
	 * chosen destination fills the end. For example, nothing chosen and nearest 'S1' give id_str
	 * 'S1', id_end '' and id_nearStation 'S1'.
	 */
	private void searchBtn()
	{
		String id_str = "";
    	String id_end = "";
    	String id_nearStation = "";
		
		if (selectDes.length()==0 && mNearestStation!=null){    				
				id_str = mNearestStation.getStationID();
				id_nearStation = mNearestStation.getStationID();
		}
		
		if (!selectOri.equals(""))
    		id_str = selectOri;
    	
    	if (!selectDes.equals(""))
    		id_end = selectDes;
    	
    	
    	Intent intent = new Intent();
    	intent.setClass(MetroMap.this, SearchStarAndEndActivity.class);
    	
    	Bundle bundle = new Bundle();
    	bundle.putDouble("latitude", mdLatitude);
    	bundle.putDouble("longitude", mdLongitude);
    	bundle.putString("id_str", id_str);
    	
    	bundle.putString("id_end", id_end);
    	bundle.putString("id_nearStation", id_nearStation);

    	intent.putExtras(bundle);	        	
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
	}
    
    /**
     * Loads the city's map page from '<data>/<city_id>/<city_id>_b/'. Locale.equals compares the
     * whole locale, so the traditional Chinese file is picked only for an exact match, and every
     * other locale, English included, gets the default file.
     */
    private void showMap()
    {
    	File f;
    	
    	//判断是否是繁体中文
    	Configuration config = getResources().getConfiguration();
    			Locale locale = config.locale;
    			if(locale.equals(Locale.TRADITIONAL_CHINESE))
    			{
    				f = new File(CommonUtil.getDataPath(this) + "/" + city_id + "/" + city_id + "_b/route_map_v5_zht.htm");
    			}
    			else if (locale.equals(Locale.ENGLISH))
    			{
    				f = new File(CommonUtil.getDataPath(this) + "/" + city_id + "/" + city_id + "_b/route_map_v5.htm");
    			}
    			else
    			{
    				f = new File(CommonUtil.getDataPath(this) + "/" + city_id + "/" + city_id + "_b/route_map_v5.htm");
    			}
        
    	// File.length() is 0 for a missing file, so while mapSize is still 0 this returns whenever
    	// the file does not exist, leaving the WebView unconfigured.
    	if ((!f.exists()) && f.length()==mapSize)
    		return;
 
    	WebView webView = ((WebView)findViewById(R.id.webView1));        
    	// JavaScript must be on for the loadUrl("javascript:...") calls used throughout. The wide
    	// viewport and built-in zoom without on-screen controls let zoomIn/zoomOut and pinch zoom
    	// work.
    	webView.getSettings().setJavaScriptEnabled(true);
    	webView.getSettings().setUseWideViewPort(true);
    	webView.getSettings().setBuiltInZoomControls(true);
    	webView.getSettings().setDisplayZoomControls(false);
    	webView.setWebViewClient(new WebViewClient(){    	    
    	    // The page talks back by navigating to URLs that contain a keyword, and the text after
    	    // the keyword is the payload; for example, '...selectStation-123' selects station
    	    // '123'. Matched URLs return true so the WebView does not load them; any other URL
    	    // returns false and loads normally.
    	    @Override
    	    public boolean shouldOverrideUrlLoading(WebView view, String url){
    	    	String fstr = "selectStation-"; //选择站点ID
    	    	boolean rst = true;
    	    	   	    	
    	    	if (url.contains(fstr))
    	    	{
    	    		// The payload runs from just after the keyword to the end of the URL, so
    	    		// nothing may follow the id.
    	    		String staid = url.substring(url.indexOf(fstr)+fstr.length(), url.length());
    	    		selectStation(staid);
    	    	}else {
    	    		fstr = "stationInfo-";
    	    		if (url.contains(fstr))
    	    		{
    	    			String stationInfo = url.substring(url.indexOf(fstr)+fstr.length(), url.length());
    	    			openStationMapActivity(stationInfo);
    	    		}else
    	    		{
    	    			// 'hideDiv' clears the selection and closes whichever panels are showing,
    	    			// judged by a positive top.
    	    			fstr = "hideDiv";
        	    		if (url.contains(fstr))
        	    		{
        	    			routeIds = "";
        					selectDes = "";
        		    		selectOri = "";
        		    		
        		    		RelativeLayout view_route_area = (RelativeLayout)findViewById(R.id.route_area);
        		    		if (view_route_area.getTop() > 0)
        		            	hideTitleAdress();
        		            
        		            RelativeLayout view_route_result = (RelativeLayout)findViewById(R.id.route_result);  
        		            
        		            if (view_route_result.getTop() > 0)
        		            	hideTitleResult();
        	    			
        	    		}
        	    		else
        	    		{
        	    			// Highlights a whole line. Its station ids are joined between '0'
        	    			// entries, for example '0,A,B,0' for stations A and B, and the map is
        	    			// fitted to the ids that resolve to stations.
        	    			fstr = "selectLine-";
        	    			if(url.contains(fstr))
        	    			{
        	    				String lineId = url.substring(url.indexOf(fstr)+fstr.length(), url.length());
        	    				Line line = mSM.getLineByID(lineId);
                        		String lineOfStation = "";
                        		
                        		for(int i = 0; i < line.size(); i++)
                        		{
                        			lineOfStation += line.get(i).getStationID() + ",";
                        		}
                        		routeIds = "0," + lineOfStation + "0";
                        		                        		
                        		updataMap(true,"");
        	    			}
        	    			else
        	    			{
        	    				// false lets the WebView load ordinary URLs itself.
        	    				rst = false;
        	    			}
        	    		}
    	    			
    	    		}
    	    	}

    	        return rst;
    	    }
    	    
    	    
    	});    	    	    	   	
   	  	
    	// The page is loaded from the local file, so showMap needs the download step to have
    	// completed.
    	webView.loadUrl("file://" + f.getAbsolutePath());
    	
    	// Remembered for the early-return check above.
    	mapSize = f.length();
    	// Starts at an initial scale of 5 percent, scrolled towards (8000, 8000).
    	webView.setInitialScale(5);
        webView.scrollTo(8000, 8000);		  
    }

    
    /**
     * A three-state picker driven by map taps. With no destination, the tap becomes the
     * destination and the address panel asks where from, unless an origin is already set, in which
     * case the route loads. With a destination but no origin, the tap becomes the origin and the
     * route loads. With both set, the tap starts over as a new destination. Every path ends by
     * refreshing the page and hiding the forum entrance.
     */
    protected void selectStation(String staid)
    {    	    	          
    	if (selectDes.length() == 0)
    	{
    		selectDes = staid;
    		
    		String strSelectDes = mSM.getStationByID(selectDes).getName(this);
    		
    		//第一个站点时
    		if(selectOri.length()!=0)//第二个
    		{           	 
            	// The same station at both ends just highlights that station and loads no route.
            	if (selectOri.equals(selectDes)){
            		routeIds = selectDes;
            	}
            	else
            	{
            		routeIds = selectOri + "," + selectDes;

            		loadRoute(selectOri, selectDes);

            	}
            	
            }
            else
            {
            	showTitleAdress(staid);
            	
                //改变街道样式,隐藏路线详情界面
                RelativeLayout view = (RelativeLayout)findViewById(R.id.route_result);   
          	    if (view.getTop() > 0)
    		    	hideTitleResult();
            
                TextView tv = (TextView)findViewById(R.id.wheretowhere);
                TextPaint tp = tv.getPaint(); 
          	 
                tp.setFakeBoldText(true); 
                String str = getResources().getString(R.string.fromwhereto) + strSelectDes + getResources().getString(R.string.qmark);
                SpannableStringBuilder style=new SpannableStringBuilder(str); 
                // The fixed offsets 4 and length-1 colour only the station name, and they match
                // only while the prefix string is four characters and the suffix one.
                style.setSpan(new ForegroundColorSpan(Color.rgb(0, 153, 218)),4,str.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            	tv.setText(style);
                
            	routeIds = staid;
            }    		    		    		
    	}
    	else if (selectDes.length() != 0 && selectOri.length() == 0)
    	{
    		selectOri = staid; 
    		
    		// Tapping the destination again as origin clears the origin, which keeps the picker in
    		// its second state.
    		if (selectDes.equals(selectOri))
    			selectOri = "";
    		else
    		{
    			routeIds += "," + staid;	    				
    			loadRoute(selectOri, selectDes);
    		}
    	}
    	else if (selectDes.length() != 0 && selectOri.length() != 0)
    	{
    		// Third tap: start over with this station as the destination. The prompt set here has
    		// no colouring span.
    		selectDes = staid;  
    		selectOri = "";
    		
    		String strSelectDes = mSM.getStationByID(selectDes).getName(this);
    		
    		showTitleAdress(staid);
    		
        	hideTitleResult();
            
            TextView tv = (TextView)findViewById(R.id.wheretowhere);
            tv.setText(getResources().getString(R.string.fromwhereto) + strSelectDes + getResources().getString(R.string.qmark));
            
            
            routeIds = staid;
    	}    	
    	// isFitMap false: the page highlights change, but the zoom is not refitted.
    	updataMap(false,"");	
    	forumEntranceLayout.setVisibility(View.GONE);
    }
    
    //用于判断选中起点站后，是否选中过立即去与回复原样
   protected boolean isUpDataMap(boolean flag)
   {
	   // Returns the value just stored; updataMap reads it and clears it.
	   isUpDataMap = flag;
	   return isUpDataMap;
   }
    
    
    /**
     * Sends the selection to the page in a fixed order. First come the one-shot 'goto#' and
     * 'mynear#' notices, then the id list via setSSURL with a leading '#', then displayStation to
     * redraw, then hideDiv when msg is "cancel". With isFitMap true it then zooms to the bounding
     * box of the listed stations.
     */
    protected void updataMap(boolean isFitMap , String msg)
    {

    	//使用javascript更改界面赋值    	
    	WebView webView = (WebView)findViewById(R.id.webView1);
    	//添加判断，判断是否选中过起点站点，如果选中过，就用现在选中的站点为起点站
    	if (isUpDataMap)
    	{
    		webView.loadUrl("javascript:selectStationFromAndroid('goto#')");
    		isUpDataMap = false;
    	}
    	
    	if (strMyNearStation.equals("ok"))
    	{
    		webView.loadUrl("javascript:selectStationFromAndroid('mynear#')");    		
    		strMyNearStation = "";
    	}
    		
    	webView.loadUrl("javascript:setSSURL('#"+routeIds+"')");    	
    	webView.loadUrl("javascript:displayStation()");

    	if (msg.equals("cancel"))
    		webView.loadUrl("javascript:hideDiv()");

    	//在地图上显示线路
    	if (isFitMap)
    	{
    		// Start values lie outside the map range, so the first resolved station sets all four
    		// bounds. If no id resolves, min stays above max and no zoom happens. For example,
    		// stations at (100, 200) and (400, 50) give x 100..400 and y 50..200.
    		float minX = 99999;
    		float minY = 99999;
    		float maxX = -1;
    		float maxY = -1;
    		
    		// Transfer ids lose their '-' prefix before lookup, and ids that do not resolve to a
    		// station are skipped.
    		String[] _staids = routeIds.split(",");	    		

    		for (String staid: _staids)
    		{   
    			if (staid.startsWith("-"))
    				staid = staid.replace("-", "");
    			
    			Station station = mSM.getStationByID(staid);
    			
    			if (station==null)
    				continue;
    			
    			if (station.getMapX() < minX)
    				minX = mSM.getStationByID(staid).getMapX();    			

    			if (station.getMapY() < minY)
    				minY = mSM.getStationByID(staid).getMapY();    				    		
    			
    			if (station.getMapX() > maxX)
    				maxX = mSM.getStationByID(staid).getMapX();
    			
    			if (station.getMapY() > maxY)
    				maxY = mSM.getStationByID(staid).getMapY();
    		}
    		
    		if (minX <= maxX && minY <= maxY)
    			zoomMapWebView(minX, maxX, minY, maxY,false);
    	}
    }
    
    
    
    
    /**
     * Centres and zooms the WebView on a map-coordinate box padded by 100 on each side. The centre
     * is multiplied by the current WebView scale to get a scroll position. The target scale is the
     * largest that fits the padded box, or 1 when isFirst is true. For example, one station at
     * (500, 300) in a 1080 x 1920 view gives a 200-wide box, so the target is min(5.4, 9.6) = 5.4.
     */
    private void zoomMapWebView(float minX, float maxX, float minY, float maxY,boolean isFirst)
    {
    	WebView webView = (WebView)findViewById(R.id.webView1);
        final float xMarginPx=100;
        final float yMarginPx=100;

        float bound_min_y = minY - yMarginPx;
        float bound_max_y = maxY + yMarginPx;
        float bound_max_x = maxX + xMarginPx;
        float bound_min_x = minX - xMarginPx;

        float middleX=(bound_max_x+bound_min_x)/2*webView.getScale();
        int scrollerX=(int) (middleX-webView.getWidth()/2);

        float middleY=(bound_max_y+bound_min_y)/2*webView.getScale();
        int scrollerY=(int) (middleY-webView.getHeight()/2);

        
        // The scroll is applied before zooming, using the scale at that moment.
        webView.scrollTo(scrollerX, scrollerY);

        // zoomIn and zoomOut change the scale in fixed steps. Up to eight steps are tried each
        // way, stopping once the current and target scales are within a factor of 1.2; the
        // zoom-out loop takes back any overshoot of the zoom-in loop.
        int zoomstep=8;                

        float tarScale = Math.min(webView.getWidth()/(bound_max_x - bound_min_x),
                webView.getHeight()/(bound_max_y - bound_min_y));
        
        if (isFirst)
        {
        	tarScale = 1;
        }

        for (int i=0;i<zoomstep;i++)
        {
            if (tarScale / webView.getScale() > 1.2)
                webView.zoomIn();
            else
                break;
        }

        for (int i=0;i<zoomstep;i++)
        {
            if (webView.getScale()/tarScale  > 1.2)
                webView.zoomOut();
            else
                break;
        }                
    }
    
    /**
     * Loads the stored route between two station ids and fills the result panel: rows for the
     * start, transfer and end stations, fares, times and share text, then a map refit. No row, or
     * an empty Stations value, shows a no-route dialog instead. The selection and routeIds are
     * first reset to this pair, so the page highlights follow the route.
     */
    protected void loadRoute(String ori, String des)
    {
    	selectOri = ori;
    	selectDes = des;
    	
    	routeIds = ori+","+des; 
    
        detialResult = "";
        // The database is opened for this city and closed at the end of this method, together with
        // the cursor.
        DBAdapter db = DBAdapter.getSingleton(this);
    	db.open(city_id+"");
    	
    	Cursor cu = db.queryRouteInfo(ori, des);    	
    	if (cu != null && cu.moveToFirst())
    	{
    		//无法到达则亦提示
    		if(cu.getString(cu.getColumnIndex("Stations")).equals(""))
    		{
    			// A row whose Stations value is empty means the two stations have no route.
    			AlertDialog.Builder builder = new AlertDialog.Builder(MetroMap.this);
				builder.setTitle(R.string.note).setCancelable(true)
				.setMessage(getResources().getString(R.string.errNoRoute))
				.setPositiveButton(getResources().getString(R.string.ok), null);
				builder.show();   
    		}
    		else
    		{	
	    		// These columns feed the total-stations, changes, minutes and single-ticket texts
	    		// below. Departure times pass through CommonUtil.correctTime first.
	    		String total = cu.getString(cu.getColumnIndex("PassStations"));
	    		String changeTimes = cu.getString(cu.getColumnIndex("ICTimes"));
	    		String time = cu.getString(cu.getColumnIndex("Time"));
	    		String fare = cu.getString(cu.getColumnIndex("Fare"));
	    		String stations = cu.getString(cu.getColumnIndex("Stations"));
	    		String firstDeparture = CommonUtil.correctTime(cu.getString(cu.getColumnIndex("FirstDeparture")));
	    		String lastDeparture = CommonUtil.correctTime(cu.getString(cu.getColumnIndex("LastDeparture")));
	    		
	    		float fareCard = 0;
	    		float fareConce = 0;
	    		float fareConceCard = 0;
	    		float fareStudent = 0;
	    		
	    		String []columnNames = cu.getColumnNames();
	    		
	    		// The four card and concession fare columns are optional per city. Each one that
	    		// is present and non-zero is read and counted. A count above one selects the
	    		// per-row fares later; otherwise prices are derived from the city's rates.
	    		int fareColumnCount = 0;
	    		for(int i=0;i<columnNames.length;i++)
	    		{
	    			if(columnNames[i].equals("FareCard"))
	    			{
	    				if(cu.getFloat(cu.getColumnIndex("FareCard"))!=0)
	    				{
	    					fareColumnCount++;
	    					fareCard = cu.getFloat(cu.getColumnIndex("FareCard"));
	    				}
	    			}
	    			else if(columnNames[i].equals("FareConce"))
	    			{
	    				if(cu.getFloat(cu.getColumnIndex("FareConce"))!=0)
	    				{
	    					fareColumnCount++;
	    					fareConce = cu.getFloat(cu.getColumnIndex("FareConce"));
	    				}
	    			}
	    			else if(columnNames[i].equals("FareConceCard"))
	    			{
	    				if(cu.getFloat(cu.getColumnIndex("FareConceCard"))!=0)
	    				{
	    					fareColumnCount++;
	    					fareConceCard = cu.getFloat(cu.getColumnIndex("FareConceCard"));
	    				}
	    			}
	    			else if(columnNames[i].equals("FareStudent"))
	    			{
	    				if(cu.getFloat(cu.getColumnIndex("FareStudent"))!=0)
	    				{
	    					fareColumnCount++;
	    					fareStudent = cu.getFloat(cu.getColumnIndex("FareStudent"));
	    				}
	    			}
	    		}	    		
	    		
	    		
	    		// Sends the destination to an external map app. Among activities that resolve the
	    		// geo URI, only those from the package named below are offered in a chooser: the
	    		// first as its target, the rest as initial intents. If the filter leaves none, a
	    		// toast is shown and the plain geo intent is started anyway. If nothing resolves
	    		// at all, the plain intent starts directly, and a failure shows a toast.
	    		ImageButton goMapBtn = (ImageButton)findViewById(R.id.go_map);
	    		goMapBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
				        Station staDes = mSM.getStationByID(selectDes);
				        double lat2 = staDes.getLatitude();
				        double lon2 = staDes.getLongitude();
				        		
						
						Intent intent = new Intent(Intent.ACTION_VIEW,    			
		    					Uri.parse("geo:"
		    	                + lat2 + ","
		    	                + lon2 + "?z=17"));
												
		    			List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
		    			
		    			if(!resInfo.isEmpty())
		    			{
		    				List<Intent> targetedShareIntents = new ArrayList<Intent>();
		    				for(ResolveInfo info : resInfo)
		    				{
		    					Intent targeted = new Intent(Intent.ACTION_VIEW,    			
		    	    					Uri.parse("geo:"
		    	    	                + lat2 + ","	    	                
		    	    	                + lon2 + "?z=17"));
		    					ActivityInfo activityInfo = info.activityInfo;
		    					
		    					//只保留百度地图
		    					if(activityInfo.packageName.equals("com.baidu.BaiduMap"))
		    					{
		    						targeted.setPackage(activityInfo.packageName);
		    						targetedShareIntents.add(targeted);
		    					}
		    				}
		    					
		    				if(targetedShareIntents.size()==0)
	    					{
		    					Toast.makeText(MetroMap.this,getResources().getString(R.string.plsinstallemailapp), 
		    		                    Toast.LENGTH_SHORT).show();	    						  
	    					}
		    				else
		    				{
			    				// createChooser wraps the first targeted intent, and any remaining
			    				// ones are added through EXTRA_INITIAL_INTENTS.
			    				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), 
			    						"选择地图软件打开");
			    				if(chooserIntent == null) return ;
			    				
			    				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, 
			    						targetedShareIntents.toArray(new Parcelable[]{}));
			    				try{
			    					MetroMap.this.startActivity(chooserIntent);
			    					return;
			    				}
			    				catch(ActivityNotFoundException ex){
			    					Toast.makeText(MetroMap.this,getResources().getString(R.string.plsinstallemailapp), 
			    		                    Toast.LENGTH_SHORT).show();
			    				}
		    				}
		    			}
		    							    			
    					try {
	    					MetroMap.this.startActivity(intent);
	    					} catch (ActivityNotFoundException e) {
	    					Toast.makeText(MetroMap.this, R.string.gotomaperr, Toast.LENGTH_SHORT).show();
	    					}
					}
				});
	    		
	    		
	    		//我的收藏路线
	    		final SharedPreferences sp_fav = getSharedPreferences("favorite_Route_"+city_id, MODE_PRIVATE);
	            
	            // Refreshes the favourite button for the new 'origin_destination' key and replaces
	            // the listener attached in initListeners.
	            final ImageView btFav = (ImageView)findViewById(R.id.favTo_img);
	            final TextView tvFav = (TextView)findViewById(R.id.tv_fav);
	            
	            
	            final String favStationStr = sp_fav.getString(selectOri+ "_" +selectDes, "null");
	                    
	            if(favStationStr.equals("null"))
	            {
	            	btFav.setImageResource(R.drawable.icon_add_to_favourite_stat);
	            	tvFav.setText(getResources().getString(R.string.favorite));
	            }
	            else
	            {
	            	btFav.setImageResource(R.drawable.icon_remove_from_favourite_stat);
	            	tvFav.setText(getResources().getString(R.string.favorited));
	            }
	                  
	            btFav.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) 
	    			{														
	    				// Decides from the current label, so repeated taps alternate between
	    				// adding and removing the favourite.
	    				if(tvFav.getText().equals(getResources().getString(R.string.favorite)))
	    				{
	    					//改变图标，并添加收藏
	    					SharedPreferences.Editor editor = sp_fav.edit();
	    					editor.putString(selectOri+ "_" +selectDes, "");				
	    				
	    					editor.commit();
	    					btFav.setImageResource(R.drawable.icon_remove_from_favourite_stat);
	    					tvFav.setText(getResources().getString(R.string.favorited));
	    				}
	    				else
	    				{
	    					//将收藏删掉
	    					SharedPreferences.Editor editor = sp_fav.edit();
	    					editor.remove(selectOri+ "_" +selectDes);				
	    					editor.commit();
	    					btFav.setImageResource(R.drawable.icon_add_to_favourite_stat);
	    					tvFav.setText(getResources().getString(R.string.favorite));
	    				}
	    			}
	    		});
	    				    	    	
	
	    		//将线路简略信息填充到查询结果页，以供查询
	    		TableLayout tb = (TableLayout)findViewById(R.id.tbRoute);
	        	// The table is rebuilt from scratch for every route.
	        	tb.removeAllViews();
	        	
	        	// Index in the Stations list of the last transfer; it is used to count the
	        	// stations of each leg.
	        	int lastTransferIndex = 0;
	        	Route route = new Route();
	        	String routeID = null;
	        	// Stations is a '/'-separated list of route entries, and entries containing '-'
	        	// are transfers. Only the first, the last and the transfer entries get rows; the
	        	// others only add their station id to routeIds. For example, 'a/b/c-d/e/f' gives
	        	// rows for a, for the transfer at index 2 (a leg of 2) and for f (a leg of 5-1-2 =
	        	// 2).
	        	for (int i=0; i<stations.split("/").length; i++)
	            {        		
	            	if (!stations.split("/")[i].contains("-"))
	            	{
	            		// A route entry maps to a line station, and the line station's station id
	            		// is what the map page uses.
	            		routeID = mSM.getLineStationByRouteID(stations.split("/")[i]).getStationID();
	            	}
	            	
	            	if ((i!=0) && (!stations.split("/")[i].contains("-")) && (i != stations.split("/").length-1))
	            		routeIds += "," + routeID;
	            	else
	            	{	            
	            		// All '-' characters are removed before looking up a start, transfer or
	            		// end entry.
	            		String lineStaRouteID = stations.split("/")[i];
	            		if (lineStaRouteID.contains("-"))
	            			lineStaRouteID = lineStaRouteID.replace("-", "");
	            		
	            		LineStation lineSta = mSM.getLineStationByRouteID(lineStaRouteID);
	            		final String staId = lineSta.getStationID();            		
	            		String staName = mSM.getStationByID(staId).getName(this);
	            		String staDoorOpenDir = lineSta.getDoorOpen();
	            		
	            		// Tapping a row opens that station's detail screen.
	            		TableRow tr = new TableRow(this);        
	            		tr.setBackgroundResource(R.drawable.bg_result_stat);
	            		//为各个站点添加点击事件
	            		tr.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) 
							{
								openStationMapActivity(staId);
							}
						});

	            		// Each row holds a marker icon, a door icon and the station name. Paddings
	            		// are dp times dspscale; for example, 17 dp on a density-2 screen is 34
	            		// px.
	            		TextView tvImg = new TextView(this); 
	            		LinearLayout libearLayout = new LinearLayout(this);
	            		libearLayout.setPadding((int)(17*dspscale),0,0,0);
	            		tvImg.setGravity(Gravity.RIGHT);
	            		
	            		TextView tvImg_door = new TextView(this); 
	            		LinearLayout libearLayout_dr = new LinearLayout(this);
	            		libearLayout_dr.setPadding((int)(3*dspscale),(int)(19.5*dspscale),0,0);
	            		tvImg_door.setGravity(Gravity.LEFT);
	            		
	            		TextView tv = new TextView(this);
	            		tv.setGravity(Gravity.LEFT);
	            		tv.setPadding((int)(5*dspscale), (int)(18*dspscale), 0, 0);
	            		tv.setTextSize(18);
	            		tv.setTextColor(0xFF333333);                
	            		
	            		// Leg row: it describes the leg that ends at this station and spans three
	            		// columns. It is added to the table before the station row.
	            		TableRow trChange = new TableRow(this);
	                        TextView tvChange = new TextView(this);
	                        ViewGroup.LayoutParams lp = tvChange.getLayoutParams();
	                        if (lp == null)
	                        {
	                            lp = new TableRow.LayoutParams();
	                        }
	                        TableRow.LayoutParams params = new TableRow.LayoutParams(lp);
	                        params.span = 3;
	                        params.gravity = Gravity.LEFT;
	                        tvChange.setTextSize(14);
	                        tvChange.setPadding((int)(11*dspscale), (int)(8*dspscale), 0, 0);
	                        tvChange.setTextColor(0xff666666);

	                        TextView tvImgChange = new TextView(this);
	                        LinearLayout libearLayout_Img = new LinearLayout(this);
	                        libearLayout_Img.setPadding((int)(17*dspscale),0,0,0);
	                        tvImgChange.setGravity(Gravity.RIGHT);
	                        tvImgChange.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
	                        tvImgChange.setBackgroundResource(R.drawable.icon_line);
	                        
	                        //判断是否是繁体中文
	    	    			Configuration config = getResources().getConfiguration();
	    	    			// Only an exact locale match picks 'zh' or 'en'; any other locale
	    	    			// falls to 'ch'. Only 'zh' selects different start and end icons.
	    	    			Locale locale = config.locale;
	    	    			String language;
	    	    			if(locale.equals(Locale.TRADITIONAL_CHINESE))
	    	    			{
	    	    				language = "zh";
	    	    			}
	    	    			else if (locale.equals(Locale.ENGLISH))
	    	    			{
	    	    				language = "en";
	    	    			}
	    	    			else
	    	    			{
	    	    				language = "ch";
	    	    			}
	                        
	                        
	            		//如果是起点站
	            		if (i == 0){
	            			if (language.equals("ch")) //中文
	            				tvImg.setBackgroundResource(R.drawable.icon_str_item);
	            			else if (language.equals("en"))//英文
	            				tvImg.setBackgroundResource(R.drawable.icon_str_item);
	            			else//繁体
	            				tvImg.setBackgroundResource(R.drawable.icon_str_item_zht);
	            			libearLayout.addView(tvImg);
	            			tr.addView(libearLayout);	                               
	                                                            
	            			//添加门的开闭信息
	            			if(staDoorOpenDir.equals("-1")){//左边
	            				tvImg_door.setBackgroundResource(R.drawable.icon_door_left);}
	            			else if(staDoorOpenDir.equals("1")){//右边
	            				tvImg_door.setBackgroundResource(R.drawable.icon_door_right);}
	            			else if(staDoorOpenDir.equals("2")){//两边
	            				tvImg_door.setBackgroundResource(R.drawable.icon_door_double);}
	            			else if(staDoorOpenDir.equals("0")){
	            				tvImg_door.setBackgroundResource(R.drawable.icon_door_listen);}
	            			
	            			libearLayout_dr.addView(tvImg_door);
	            			tr.addView(libearLayout_dr);
	            			
	            			tv.setText(staName);	            			
	            			
	                                tr.addView(tv);   
	                              
	                                // Remembers the line and line station boarded, so the next
	                                // transfer or end row can name the line and direction of the
	                                // leg that led to it.
	                                Line line = mSM.getLineByID(lineSta.getLineID());
	                            route.setLine(line);
	                            route.setLineStation(lineSta);                        
	                            // The share text starts with the start station name; each leg
	                            // appends to it.
	                            detialResult += (staName);
	            			routeIds +=  "," + staId;
	            		}
	            		else
	            		{               			
	            			// Transfer row: change icon, door side, station name, then the leg row
	            			// for the leg just ridden.
	            			if (stations.split("/")[i].contains("-"))
	            			{
	            				tvImg.setBackgroundResource(R.drawable.icon_change_item);
	            				libearLayout.addView(tvImg);
	            				tr.addView(libearLayout); 
	            				
	            				//添加门的开闭信息
	            				if(staDoorOpenDir.equals("-1")){//左边
	            					tvImg_door.setBackgroundResource(R.drawable.icon_door_left);}
	            				else if(staDoorOpenDir.equals("1")){//右边
	            					tvImg_door.setBackgroundResource(R.drawable.icon_door_right);}
	            				else if(staDoorOpenDir.equals("2")){//两边
	            					tvImg_door.setBackgroundResource(R.drawable.icon_door_double);}
	            				else if(staDoorOpenDir.equals("0")){
	            					tvImg_door.setBackgroundResource(R.drawable.icon_door_listen);}
		            			
		            			libearLayout_dr.addView(tvImg_door);	            				         

	            				tr.addView(libearLayout_dr);	            				
	            				
	            				tv.setText(mSM.getStationByID(staId).getName(this));
	            				
	            				tr.addView(tv);
            				
	            				libearLayout_Img.addView(tvImgChange);	                               	 
	                                trChange.addView(libearLayout_Img);

	                                // Leg length is the index distance from the previous transfer,
	                                // or from the start at 0. For example, a start at 0 and a
	                                // transfer at 3 give 3 stations.
	                                int legStations = i - lastTransferIndex;
	                                lastTransferIndex = i;
	                                String strDircetion = "";
	                                String str_line_name = route.getLine().getName(this);

	                                // On a circle line, the direction is the station after the one
	                                // boarded. On other lines, the previous entry (its part after
	                                // '-' if it is a transfer) gives a line station, and its
	                                // direction flag picks the destination terminal when true and
	                                // the origin terminal when false.
	                                if (route.getLine().getCircle())
	                                	strDircetion = mSM.getStationByID(route.getLineStation().getNextStaID()).getName(this);
	                                
	                                
	                                String preSta = stations.split("/")[i-1];
	                                if (preSta.contains("-"))
	                                	preSta = preSta.split("-")[1];
	                                
	                                LineStation ls = mSM.getLineStationByRouteID(preSta);
	                                Line line = mSM.getLineByID(ls.getLineID());
	                                
	                                if (!line.getCircle())                                		
	                                	if (ls.getDirection())
	                                		strDircetion = mSM.getStationByID(line.getDesStaID()).getName(this);
	                                	else
	                                		strDircetion = mSM.getStationByID(line.getOriStaID()).getName(this);
	                               
	                                tvChange.setText(str_line_name + "(" + strDircetion + getResources().getString(R.string.direction_rpmark_passes) + legStations + getResources().getString(R.string.stations));
	                                //显示界面相关
	        		            	if (tvChange.getText().toString().length()>18 && tvChange.getText().toString().length()<21)
	        		            	{
	        		            		// Longer leg texts get smaller type: 19 or 20 characters
	        		            		// stay at 14, more than 21 drop to 12, and exactly 21 or
	        		            		// up to 18 keep the 14 set at creation.
	        		            		tvChange.setTextSize(14);
	        		            	}else if (tvChange.getText().toString().length()>21)
	        		            	{
	        		            		tvChange.setTextSize(12);
	        		            	}          
	                                // Appends the leg in brackets, with line name and station
	                                // count, then the station reached.
	                                detialResult += ("(" + str_line_name + getResources().getString(R.string.gotonext) + legStations + getResources().getString(R.string.stations) + ")，" + getResources().getString(R.string.to) + mSM.getStationByID(staId).getName(this));

	                                tvChange.setLayoutParams(params);

	                                trChange.addView(tvChange);	                                
	                                tb.addView(trChange);	                        
	                                
	                                // The line being ridden switches to the transfer's line for
	                                // the next leg.
	                                route.setLine(mSM.getLineByID(lineSta.getLineID()));
	                                route.setLineStation(lineSta);
	                            // Transfer ids go in with a '-' prefix, which updataMap strips
	                            // before lookup.
	                            routeIds +=  ",-" + staId;
	            			}else if (i == stations.split("/").length-1)
	            			{	 
	            				if (language.equals("ch")) //中文
	            					tvImg.setBackgroundResource(R.drawable.icon_end_item);
	        	            	else if (language.equals("en"))//英文
	        	            		tvImg.setBackgroundResource(R.drawable.icon_end_item);
	        	            	else//繁体
		        	            	tvImg.setBackgroundResource(R.drawable.icon_end_item_zht);
	            				libearLayout.addView(tvImg);
	            				tr.addView(libearLayout);   
	            				
	            				//添加门的开闭信息
	            				if(staDoorOpenDir.equals("-1")){//左边
	            					tvImg_door.setBackgroundResource(R.drawable.icon_door_left);}
	            				else if(staDoorOpenDir.equals("1")){//右边
	            					tvImg_door.setBackgroundResource(R.drawable.icon_door_right);}
	            				else if(staDoorOpenDir.equals("2")){//两边
	            					tvImg_door.setBackgroundResource(R.drawable.icon_door_double);}
	            				else if(staDoorOpenDir.equals("0")){
	            					tvImg_door.setBackgroundResource(R.drawable.icon_door_listen);}
		            			
		            			libearLayout_dr.addView(tvImg_door);	            				  	

	            				tr.addView(libearLayout_dr);
	            				
	            				tv.setText(staName);
	            				
	                                tr.addView(tv);            
	                                
	                                libearLayout_Img.addView(tvImgChange);                                
	                                trChange.addView(libearLayout_Img);

	                                String str_line_name = route.getLine().getName(this);
	                            String strDircetion = "";

	                            if (route.getLine().getCircle())
	                            	strDircetion = mSM.getStationByID(route.getLineStation().getNextStaID()).getName(this);
	                            if (!mSM.getLineByID(lineSta.getLineID()).getCircle())
                                	if (lineSta.getDirection()){                                    	
                                    	strDircetion = mSM.getStationByID(mSM.getLineByID(lineSta.getLineID()).getDesStaID()).getName(this);
                                	}
                                	else{
                                		strDircetion = mSM.getStationByID(mSM.getLineByID(lineSta.getLineID()).getOriStaID()).getName(this);
                                	}
	                                
	                                // Last leg count = entries - 1 - last transfer index. For
	                                // example, 6 entries with a transfer at 2 give 3.
	                                tvChange.setText(str_line_name + "(" + strDircetion + getResources().getString(R.string.direction_rpmark_passes) + (stations.split("/").length-1-lastTransferIndex) + getResources().getString(R.string.stations));
	                                tvChange.setLayoutParams(params);
	    	            			// The same size rule as for transfer legs applies to the final
	    	            			// leg text.
	    	            			if (tvChange.getText().toString().length()>18 && tvChange.getText().toString().length()<21)
	    	    	            	{
	    	            				tvChange.setTextSize(14);
	    	    	            	}else if (tvChange.getText().toString().length()>21)
	    	    	            	{
	    	    	            			tvChange.setTextSize(12);
	    	    	            	}      

	                                trChange.addView(tvChange);	                                  
	                                tb.addView(trChange, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
	                                        ViewGroup.LayoutParams.FILL_PARENT));
	                                
	                                routeIds +=  "," + staId;
	                                // Closes the per-leg share text with a full stop; the totals
	                                // are prefixed to it below.
	                                detialResult += ("(" + str_line_name + getResources().getString(R.string.gotonext) + (stations.split("/").length-lastTransferIndex-1) + getResources().getString(R.string.stations) +  ")，" + getResources().getString(R.string.to) + mSM.getStationByID(staId).getName(this) + "。");
	                            
	            			}	            			
	            		}
	                    // Every start, transfer and end row is added after its own leg row.
	                    tb.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
	                            ViewGroup.LayoutParams.FILL_PARENT));
	            	} 
	            }  	    	
	    		
	    	    // Swaps the address prompt for the result panel.
	    	    hideTitleAdress();
	    	    showTitleResult();
	    	    
	    	  //底部显示地铁站点的点评信息
				getDeals(des);
	    	    
	    	    String strResult;
                // A zero fare is shown as N/A; otherwise the stored fare string follows the city's
                // currency symbol.
                if(Float.valueOf(fare) == 0)
                {
	    	    	strResult = getResources().getString(R.string.from)  + mSM.getStationByID(ori).getName(this) + getResources().getString(R.string.space_to_space) + mSM.getStationByID(des).getName(this)
							   + getResources().getString(R.string.totalstation) + total + getResources().getString(R.string.stations) + ","
							   + getResources().getString(R.string.exchange) + changeTimes + getResources().getString(R.string.times) + ","
							   + getResources().getString(R.string.takesabout) + time + getResources().getString(R.string.minstoarrive) + ","
							   + getResources().getString(R.string.onewayticket)  + "N/A";
	    	    	
	    	    // The share text becomes origin and destination, then the legs built above, then
	    	    // totals, fare and a closing message.
	    	    detialResult = mSM.getStationByID(ori).getName(this) + getResources().getString(R.string.space_to_space) + mSM.getStationByID(des).getName(this) + "，" + detialResult + getResources().getString(R.string.all) + total + getResources().getString(R.string.stations) + "，"
	    							  + getResources().getString(R.string.exchange) + changeTimes + getResources().getString(R.string.times) + "，"
	    							  + getResources().getString(R.string.takesabout) + time + getResources().getString(R.string.minstoarrive) + "，"
								      + getResources().getString(R.string.onewayticket) + "N/A" + "。 " + getResources().getString(R.string.msginfo);
                }
                else
                {
                	strResult = getResources().getString(R.string.from)  + mSM.getStationByID(ori).getName(this) + getResources().getString(R.string.space_to_space) + mSM.getStationByID(des).getName(this)
							   + getResources().getString(R.string.totalstation) + total + getResources().getString(R.string.stations) + ","
							   + getResources().getString(R.string.exchange) + changeTimes + getResources().getString(R.string.times) + ","
							   + getResources().getString(R.string.takesabout) + time + getResources().getString(R.string.minstoarrive) + ","
							   + getResources().getString(R.string.onewayticket)  + city.getCurrency() + fare;
	    	    	
	    	    detialResult = mSM.getStationByID(ori).getName(this) + getResources().getString(R.string.space_to_space) + mSM.getStationByID(des).getName(this) + "，" + detialResult + getResources().getString(R.string.all) + total + getResources().getString(R.string.stations) + "，"
	    							  + getResources().getString(R.string.exchange) + changeTimes + getResources().getString(R.string.times) + "，"
	    							  + getResources().getString(R.string.takesabout) + time + getResources().getString(R.string.minstoarrive) + "，"
								      + getResources().getString(R.string.onewayticket) + city.getCurrency() + fare + "。 " + getResources().getString(R.string.msginfo);
                }
    	        // Span offsets: the origin is coloured from index 1 and the destination from two
    	        // characters after the origin ends. These match only while the 'from' and
    	        // 'space_to_space' strings are one character each.
    	        int strLength = mSM.getStationByID(selectOri).getName(this).length();
    	        int endLength = mSM.getStationByID(selectDes).getName(this).length();


    	        SpannableStringBuilder style=new SpannableStringBuilder(strResult); 
    	        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(0, 153, 218));
                
                style.setSpan(fcs,1,strLength+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    	        
    	
    	        Button resultBt = (Button)findViewById(R.id.turn_to_result);    	        
    	        resultBt.setText(style);    	
    	
    	        // Copying the first builder keeps its origin span, so the button text ends with
    	        // both colours.
    	        SpannableStringBuilder style_=new SpannableStringBuilder(style); 
    			//设置字体颜色  
     	        
     	        ForegroundColorSpan fcs_ = new ForegroundColorSpan(Color.rgb(0, 153, 218));    	        
     			style_.setSpan(fcs_,strLength+2,endLength+strLength+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
     					     					
     			resultBt.setText(style_);
     			
     			// Shows the travel time plus first and last departures as 'first/last'.
     			TextView tvTime = (TextView)findViewById(R.id.tvtime);
                tvTime.setText(" " + time + getResources().getString(R.string.minutes));
                TextView tvFirstTime = (TextView)findViewById(R.id.tvfirsttime);
                tvFirstTime.setText(" " + firstDeparture);
                TextView tvlasttime = (TextView)findViewById(R.id.tvlasttime);
                tvlasttime.setText("/" + lastDeparture);
                TextView tv_price = (TextView)findViewById(R.id.price);
                TextView tv_price_card = (TextView)findViewById(R.id.price_card);
                String strPriceCard = "";
                
		    // For city_id 97, card fares come from the single fare: adult card is 85 percent
		    // rounded up, student 75 percent truncated, concession half the adult card truncated.
		    // For example, fare 10 gives 8.5 -> 9, 7.5 -> 7 and 4.5 -> 4.
		    if(city_id == 97)//单独计算卡的成人、优惠与学生票价
	    	{
                     tv_price.setText(getResources().getString(R.string.onewayticket)+": " + getResources().getString(R.string.adult) + " " + city.getCurrency() +fare);  
                     
                     int cardAdult = (int)(float)(Float.valueOf(fare)*0.85);
                     if((float)(Float.valueOf(fare)*0.85)>cardAdult)
                     {
                    	 cardAdult = cardAdult+1;
                     }
                     int cardStudent = (int)(Float.valueOf(fare)*0.75);
                     int cardConce  = (int)(cardAdult*0.5);
                     strPriceCard = city.getCardName(this)+": " + getResources().getString(R.string.adult) + " " + city.getCurrency() +cardAdult
	 		                    +" "+  getResources().getString(R.string.discount)+ " " +city.getCurrency()+cardConce + " "
	 		                    + getResources().getString(R.string.student) + " " + city.getCurrency() +cardStudent; 
	    	}
		    else if(fareColumnCount > 1)
		    {
		    	// Per-row fares: the concession price is added to the ticket line only when
		    	// non-zero, and the card line lists each non-zero card fare.
		    	if(fareConce == 0)
		    	{
		    		tv_price.setText(getResources().getString(R.string.onewayticket)+": " + getResources().getString(R.string.adult) + " " + city.getCurrency() + fare);
		    	}
		    	else
		    	{
		    		String tempFare = fareConce + "";
		    		// Trims a trailing '.0': 2.0 prints as '2.0' and is shown as '2', while 2.5
		    		// stays '2.5'.
		    		if( tempFare.substring(tempFare.length()-2,tempFare.length()).equals(".0"))
		    		{
		    			tempFare = tempFare.substring(0,tempFare.length()-2);
		    		}
		    		tv_price.setText(getResources().getString(R.string.onewayticket)+": " + getResources().getString(R.string.adult) + " " + city.getCurrency() + fare + " "
		    				+ getResources().getString(R.string.discount)+ " " +city.getCurrency()+tempFare);
		    	}
		    	
		    	if(fareCard == 0 && fareConceCard == 0 && fareStudent == 0)
		    	{
		    		tv_price_card.setVisibility(View.GONE);
		    	}
		    	else
		    	{
		    		if(fareCard != 0)
		    		{
		    			String tempFare = fareCard + "";
			    		if( tempFare.substring(tempFare.length()-2,tempFare.length()).equals(".0"))
			    		{
			    			tempFare = tempFare.substring(0,tempFare.length()-2);
			    		}
			    		
		    			strPriceCard = city.getCardName(this)+": " + getResources().getString(R.string.adult) + " " + city.getCurrency() +tempFare + " " ;
		    		}
		    		if(fareConceCard != 0)
		    		{
		    			String tempFare = fareConceCard + "";
			    		if( tempFare.substring(tempFare.length()-2,tempFare.length()).equals(".0"))
			    		{
			    			tempFare = tempFare.substring(0,tempFare.length()-2);
			    		}
			    		
		    			strPriceCard += getResources().getString(R.string.discount)+ " " +city.getCurrency()+tempFare+ " " ;
		    		}
		    		if(fareStudent != 0)
		    		{
		    			String tempFare = fareStudent + "";
			    		if( tempFare.substring(tempFare.length()-2,tempFare.length()).equals(".0"))
			    		{
			    			tempFare = tempFare.substring(0,tempFare.length()-2);
			    		}
			    		
		    			strPriceCard += getResources().getString(R.string.student) + " " + city.getCurrency() +tempFare;
		    		}
		    		tv_price_card.setVisibility(View.VISIBLE);
		    	}
		    	
		    }
		    else
	    	{
	 		    // Rate-based fares: each price is the single fare times the city's rate for that
	 		    // kind, and a zero rate leaves that kind out. For example, fare 4 with a
	 		    // concession rate of 0.5 gives '2.0', shown as '2'.
	 		    if(city.getRateConce()==0)//优惠票不打折，则无需显示优惠
	 		    {              
		 		    if(Float.valueOf(fare)==0){
		 		    	tv_price.setText(getResources().getString(R.string.onewayticket)+": " + getResources().getString(R.string.adult) + " N/A");
	                }
		 		    else{
	                      tv_price.setText(getResources().getString(R.string.onewayticket)+": " + getResources().getString(R.string.adult) + " " + city.getCurrency() + fare);  
	                 }
		 		    
	 		    } 
	 		    else
	 		    {
	 		    	   String tempFare =   "" + Float.parseFloat(fare)* city.getRateConce(); 		 		      
	 		    	   //如果结尾是.0，则需要处理掉只显示整数
	 		    	   if( tempFare.substring(tempFare.length()-2,tempFare.length()).equals(".0"))
	 		    	   {
	 		    		   tempFare = tempFare.substring(0,tempFare.length()-2);
	 		    	   }
	 		    	   if(Float.valueOf(fare)==0){
	 		    	     tv_price.setText(getResources().getString(R.string.onewayticket)+": " + getResources().getString(R.string.adult) + " N/A " + getResources().getString(R.string.discount) + " N/A");  
	 		    	   }else{
			 		  tv_price.setText(getResources().getString(R.string.onewayticket)+": " + getResources().getString(R.string.adult) + " " + city.getCurrency() +fare
		 		                    +" "+  getResources().getString(R.string.discount)+ " " +city.getCurrency()+tempFare);  
	 		    	   }
	 		   }
	 		    
			    // The card line is hidden only when all three card rates are zero.
			    if(city.getRateCard()==0&&city.getRateStudent()==0&&city.getRateCardConce()==0)//三张案均没有打折
			    {
			     		tv_price_card.setVisibility(View.GONE);
			    }
			    else //至少有一张有优惠
			    {		 		    	
		 		    	if(city.getRateCard()!=0)//成人卡有优惠
		 		    	{
		 		          String tempFare =   "" + Float.parseFloat(fare) * city.getRateCard();    
		 		          //如果结尾是.0，则需要处理掉只显示整数
		 		          if( tempFare.substring(tempFare.length()-2,tempFare.length()).equals(".0"))
		 		          {
		 		    		   tempFare = tempFare.substring(0,tempFare.length()-2);
		 		    	  }
		 		    	 
		 		    	  // A result whose string runs past six characters is rounded to one
		 		    	  // decimal with DecimalFormat("#.0"); for example, 3.4000001 becomes 3.4.
		 		    	  if(tempFare.length()>6){
		 		    		  DecimalFormat df=new DecimalFormat("#.0");
		 		    		  tempFare = df.format(Float.valueOf(tempFare));
		 		    		  
		 		    	  }
		 		    	  
		 		    	  // A computed price of zero is shown as N/A.
		 		    	  if(Float.valueOf(tempFare) == 0)
		 		    	  {
		 		    		 strPriceCard = city.getCardName(this)+": " + getResources().getString(R.string.adult) + " " + "N/A";
		 		    		  
		 		    	  }else
		 		    	  {

		 		    		 strPriceCard = city.getCardName(this)+": " + getResources().getString(R.string.adult) + " " + city.getCurrency() +tempFare
		 		                    +" ";
		 		    	  }		 		    	    
		 		   }
		 		  
		 		  
		 		  if(city.getRateCardConce()!=0)//卡的优惠票有优惠
		 		  {
		 		    	  String tempFare =   "" + Float.parseFloat(fare) * city.getRateCardConce();     
		 		    	 //如果结尾是.0，则需要处理掉只显示整数
		 		    	 if( tempFare.substring(tempFare.length()-2,tempFare.length()).equals(".0"))
		 		    	 {
		 		    		 tempFare = tempFare.substring(0,tempFare.length()-2);
		 		    	 }
		 		    	  
		 		    	  if(tempFare.length()>6){
		 		    		  DecimalFormat df=new DecimalFormat("#.0");
		 		    		  tempFare = df.format(Float.valueOf(tempFare));
		 		    		  
		 		    	  }
		 		    	    
		 		    	if(Float.valueOf(tempFare) == 0)
		 		    	{

		 		    		strPriceCard += getResources().getString(R.string.discount)+ " " +"N/A";
		 		    		  
		 		    	} 
		 		    	else
		 		    	{

		 		    		strPriceCard += getResources().getString(R.string.discount)+ " " +city.getCurrency()+tempFare+" ";
		 		    	}
		 		   }
		 		    
		 			  if(city.getRateStudent()!=0)//有优惠票的有学生票
		 			  {
		 			    	   String tempFare =   ""+Float.parseFloat(fare) * city.getRateStudent();    
		 			    	
		 			    	  //如果结尾是.0，则需要处理掉只显示整数
		 			    	  if( tempFare.substring(tempFare.length()-2,tempFare.length()).equals(".0"))
		 			    	  {
		 			    		  tempFare = tempFare.substring(0,tempFare.length()-2);
		 			    	   }
		 			    	   
		 			    	   if(tempFare.length()>6){
		 			    		  DecimalFormat df=new DecimalFormat("#.0");
			 		    		  tempFare = df.format(Float.valueOf(tempFare));
			 		    		  
			 		    	   }
		 			    	   
		 			    	   if(Float.valueOf(tempFare) == 0)
			 		    	   {
		 			    		  
		 			    		strPriceCard += getResources().getString(R.string.student)+ " " +"N/A";
		 			    		  
			 		    	   }else
			 		    	   {
	 			    		
		 			    		 strPriceCard += getResources().getString(R.string.student)+ " " +city.getCurrency()+tempFare;
			 		    	   }
		 			    }
		  			    
		  			   tv_price_card.setVisibility(View.VISIBLE);		  			   
		 	  		   }	 		   		 	
                    }
            	
			 	  // strPriceCard stays empty when no card branch ran. On the city 97 path, the
			 	  // card view's visibility is not touched here.
			 	  tv_price_card.setText(strPriceCard);
            
            	// Refits the map to the full route, which routeIds now lists.
            	updataMap(true,"");
    		}	
    	}
    	else
    	{
    		// No row at all shows the no-route dialog with a fixed title.
    		AlertDialog.Builder builder = new AlertDialog.Builder(MetroMap.this);
    		builder.setTitle("无法到达").setCancelable(true)
    		.setMessage(getResources().getString(R.string.errNoRoute))//"没有找到合适的路线")
    		.setPositiveButton(getResources().getString(R.string.ok), null);
    		builder.show();   
    		
    	}
    	// Closes the cursor and the database before returning.
    	cu.close();
        db.close();
       
    }   
 
    /**
     * Public entry used by the deal bar tap.
     */
    public void openStationMap(Station station){
    	openStationMapActivity(station.getStationID());
    }
    
    /**
     * Opens station detail with the city, the station id and the latest coordinates.
     */
    private void openStationMapActivity(String stationID)
    {
    	Intent intent = new Intent();
    	intent.setClass(MetroMap.this, StationMapActivity.class);
    	Bundle bundle = new Bundle();    	    	
        	bundle.putInt("city_id", city_id);
        	bundle.putString("stationid", stationID);
        	bundle.putDouble("latitude", mdLatitude); //传入 mdLatitude 供地图定位
        	bundle.putDouble("longitude", mdLongitude);
        	intent.putExtras(bundle);
        startActivity(intent);            				
    }
    
    /**
     * Slides the address panel to a top margin of 57 dp over 300 ms, starting 124 dp higher. Deals
     * for the station are fetched only when the city id is below 97.
     */
    private void showTitleAdress(String staid) {
        RelativeLayout view = (RelativeLayout)findViewById(R.id.route_area);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(view.getLayoutParams());
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        Animation animation = new TranslateAnimation(0,0,-124*dspscale, 0);  
        animation.setDuration(300);
        view.setAnimation(animation);
        p.setMargins(0, (int)(57*dspscale), 0, 0); 
        view.setLayoutParams(p);   
        
        if(city.getCityID()<97)
        {
        	//底部显示地铁站点的点评信息
			  getDeals(staid);
        }
        	
    }    
    
    /**
     * Moves the address panel to -67 dp (57 + 10), above the top, with a 300 ms slide starting 124
     * dp lower.
     */
    private void hideTitleAdress() {
        RelativeLayout view = (RelativeLayout)findViewById(R.id.route_area);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(view.getLayoutParams());        
        Animation animation = new TranslateAnimation(0,0,124*dspscale, 0);  
        animation.setDuration(300);
        view.setAnimation(animation);
        p.setMargins(0, -(int)((57+10)*dspscale), 0, 0);         
        
        view.setLayoutParams(p);  
    }
    
   
    
    /**
     * Same placement as the address panel: 57 dp from the top, sliding in from 124 dp above.
     */
    private void showTitleResult() {
        RelativeLayout view = (RelativeLayout)findViewById(R.id.route_result);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(view.getLayoutParams());
        Animation animation = new TranslateAnimation(0,0,-124*dspscale, 0);  
        animation.setDuration(300);
        view.setAnimation(animation);
        p.setMargins(0, (int)(57*dspscale), 0, 0);         
        view.setLayoutParams(p);  
    }
 
    
    
    /**
     * Besides moving the result panel off the top, it removes the deal bar and brings back the
     * forum entrance.
     */
    private void hideTitleResult() {
        RelativeLayout view = (RelativeLayout)findViewById(R.id.route_result);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(view.getLayoutParams());
        Animation animation = new TranslateAnimation(0,0,124*dspscale, 0);  
        animation.setDuration(300);  
        view.setAnimation(animation);
        p.setMargins(0, -(int)((57+10)*dspscale), 0, 0);         
        view.setLayoutParams(p); 
      
        
        hideDPDealBar();
        forumEntranceLayout.setVisibility(View.VISIBLE);
    }        
  
    
    //显示点评信息的底部栏
    public void showDPDealBar(final DianpingDeal deal) {
    	// Shows one deal in the bottom bar and hides the forum entrance. When the deal or its
    	// station is null, nothing is filled or moved, but the forum entrance stays hidden.
    	forumEntranceLayout.setVisibility(View.GONE);
    	
    	//显示导航栏
        final RelativeLayout view = (RelativeLayout)findViewById(R.id.dianpingdeal);
        
        TextView dpStation = (TextView) view.findViewById(R.id.dpstation);  
        TextView dpDistance = (TextView) view.findViewById(R.id.dpdistance);
        TextView dpDescription = (TextView) view.findViewById(R.id.dpdealdesc);
        TextView dpPrice = (TextView) view.findViewById(R.id.dpdealprice);
        
        if (deal != null) {
        	Station s = deal.getStation();
        	if (s != null){
        		dpStation.setText(s.getName(this));
        		dpDistance.setText(getResources().getString(R.string.distance)+deal.getDistance()+"m");
        		String sdesc = deal.getDescription();
        		// Descriptions over 50 characters are cut to 47 characters plus '...', 50 in all.
        		if (sdesc.length() > 50){
        			sdesc = sdesc.substring(0, 47)+"...";
        		}
        		dpDescription.setText(sdesc);
        		
        		String sPrice;
        		// Whole prices drop the decimal part. The text shrinks by one point per character
        		// beyond four; for example, '¥12.5' has 5 characters and is set at 19.
        		if (deal.getPrice() == (int) deal.getPrice())
        			sPrice = "¥"+(int) deal.getPrice();
        		else
        			sPrice = "¥"+deal.getPrice();
        		if (sPrice.length() > 4){
        			dpPrice.setTextSize(20f-(sPrice.length()-4));
        		} else {
        			dpPrice.setTextSize(20);
        		}
        		dpPrice.setText(sPrice);  
        		dpPrice.setGravity(Gravity.CENTER);
                
                
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(view.getLayoutParams());
                p.addRule(RelativeLayout.CENTER_HORIZONTAL);
                TranslateAnimation animation = new TranslateAnimation(0,0,56*dspscale, 0);          
                animation.setDuration(300);
                view.setAnimation(animation);
                // Places the bar 80 dp above the bottom of the screen height read in onCreate,
                // sliding up from 56 dp lower.
                p.setMargins(0, mResolutionHeight-(int)(80*dspscale), 0, 0);                 
                view.setLayoutParams(p);        	
                
                // Tapping the bar opens the deal's station.
                view.setOnClickListener(new View.OnClickListener(){
        			@Override
        			public void onClick(View v) {        			
        				openStationMap(deal.getStation());
        			}          	
                });

                
        	}
        }
    }    
    
    /**
     * Moves the bar to -57 dp, above the top, and clears the manager's present flag.
     */
    private void hideDPDealBar() {
        RelativeLayout view = (RelativeLayout)findViewById(R.id.dianpingdeal);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(view.getLayoutParams());
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        Animation animation = new TranslateAnimation(0,0,-124*dspscale, 0);  
        animation.setDuration(300);
        view.setAnimation(animation);
        p.setMargins(0, -(int)(57*dspscale), 0, 0);         
        view.setLayoutParams(p);
        
        //将在地图页显示点评的flag关闭，以免再次触发动画显示
        DianpingDealManager dm = DianpingDealManager.getSingleton();
	    dm.setPresentToUI(false);
	   
    }  
    
    
  //地铁站点的点评信息
	private void getDeals(String staid){
		// Sets up the shared deal manager with this activity and city and marks that results may
		// be shown. If any deals are returned for the station, the first one is shown.
		Station s = mSM.getStationByID(staid);

    	DianpingDealManager dm = DianpingDealManager.getSingleton();
    	dm.setContext(MetroMap.this);
    	dm.setCity(city);
    	dm.setPresentToUI(true);
    	final ArrayList<DianpingDeal> deals = dm.getDealsOfStation(s);
    	if (deals.size()>0){      		
    		showDPDealBar(deals.get(0));
    	}		        		
	}    
	
	/**
	 * Opens the forum screen for the current city.
	 */
	private void openForumActivity(){
		Intent intent = new Intent();
		intent.setClass(MetroMap.this, ForumActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putInt("city_id", city_id);
    	intent.putExtras(bundle);
    	startActivity(intent);
	}
    
    /*
     * 线程类 说明：加载站点数据
     */
    private class LoadingCityDateThread extends Thread
    {
    	
		@Override
		public void run() {
			// Reloads the city's stations off the UI thread, then sends what == 11, which the
			// handler receives without any data.
			mSM.loadAllStations(city_id+"", MetroMap.this);    		
   		 	Message msg = new Message();    			     		
   	        msg.what = 11;    	            	  
   	        mHandler.sendMessage(msg);
		}   	
    	
    }
    
    
    //实例化一个百度插屏广告对象，加载完成后显示
    private void showInterstitialAd(){
    	// Registers the app id, creates the interstitial for one ad place and requests an ad.
    	// Every listener callback logs its event; onAdReady also shows the ad once isAdReady
    	// confirms it.
    	InterstitialAd.setAppSid(MetroMap.this, "YOUR_BAIDU_APP_SID");
    	baiduInterAd = new InterstitialAd(MetroMap.this, "YOUR_BAIDU_AD_PLACE_ID");
    	baiduInterAd.setListener(new InterstitialAdListener() {
    		@Override
    		public void onAdClick(InterstitialAd ad) {
    			Log.i("InterstitialAd", "onAdClick");
    		}

    		@Override
    		public void onAdDismissed() {
    			Log.i("InterstitialAd", "onAdDismissed");
    		}

    		@Override
    		public void onAdFailed(String reason) {
    			Log.i("InterstitialAd", "onAdFailed");
    		}

    		@Override
    		public void onAdPresent() {
    			Log.i("InterstitialAd", "onAdPresent");
    		}

    		@Override
    		public void onAdReady() {
    			Log.i("InterstitialAd", "onAdReady");
    			if (baiduInterAd.isAdReady()) {
    				baiduInterAd.showAd(MetroMap.this);
    			}
    		}
    	});
    	baiduInterAd.loadAd();
    }
    
    //显示inmobi的插屏广告
	private void showInmobiAd(){
		// Checks once a second whether the interstitial is ready and shows it when it is. Eleven
		// checks run (adRunTime 0 to 10); the next run sees the count past 10 and stops
		// rescheduling.
		Handler handler= new Handler();
		adRunnable=new Runnable() {			
			@Override
			public void run() {
				Log.d("ContentValues", "excd Onstart runable");
				if (adRunTime > 10){
					handler.removeCallbacks(adRunnable);
				} else {
					if(inmobiInterstitialAd.isReady()){
						inmobiInterstitialAd.show();
						Log.d("ContentValues", "show Ad");
						handler.removeCallbacks(adRunnable);
					} else {
						handler.postDelayed(adRunnable, 1000);
					}
					adRunTime += 1;
				}
			}
		};
		handler.postDelayed(adRunnable, 1000);
	}
    
    
    private class GetLatestVersionThread extends Thread
    {
        
		@Override
		public void run() {
			// Fetches the latest version URL off the UI thread and posts it as "urlapp". The
			// handler shows the update dialog only for a non-empty value other than "networkerr".
			String updateUrl = CommonUtil.getLatestVersionUrl(MetroMap.this);
			
		 	Message msg = new Message();
		 	Bundle bundle = new Bundle();
	        bundle.putString("urlapp", updateUrl);	           
	        msg.setData(bundle);
	        mHandler.sendMessage(msg);		   
			
		}   	
    	
    }
    
    //定位并显示站点信息
    class LocationThread extends Thread {
    	
    	/**
    	 * Station id last reported. It starts null, so the first station found is always sent.
    	 */
    	String tempID;
    	
		@Override
		public void run() {			
			
				// Every three seconds it reads the application's latest coordinates. When both are
				// positive and polling is still on, it looks up the closest station. A message
				// goes to mHandler only when that station's id differs from the last one sent, so
				// staying near one station causes no UI work.
				while(isRunPositionThread){
					try {
						sleep(3000);			
		
						//从Application中获取最新的地理位置
						double[] position = {((MyLocation)getApplication()).latitude, 
								((MyLocation)getApplication()).lontitude};
		
						if(position[0] > 0 && position[1] > 0 && isRunPositionThread)
						{
							Station station = mSM.getClosestStation(position[0], position[1]);
				        
							if (station != null){
								String nearStaID = station.getStationID(); 
				        
								//地铁站ID发生了变化，则更新页面
								if (!nearStaID.equals(tempID)){					
									tempID = nearStaID;
								
									// The coordinates passed to other screens are updated from
									// this background thread, and only when the nearest station
									// changes.
									mdLatitude = position[0];
									mdLongitude = position[1];
				       
									Bundle bundle = new Bundle();					    	            
									bundle.putSerializable("station", station);
									Message msg = new Message(); 
									msg.setData(bundle);
									mHandler.sendMessage(msg);
								}	
							}
						}
					
					} catch (InterruptedException e) {
						// An interrupt only prints the trace; the loop then checks the flag again.
						e.printStackTrace();
					}
				}
		}
    }
}
