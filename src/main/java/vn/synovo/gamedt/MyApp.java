/*
 * Sets up process-wide state when the app starts: it configures the shared image loader, warms its
 * cache with several bundled drawables, and builds a full-screen loading overlay. The overlay
 * view, its window parameters and the window manager live in static fields, so onCreate must run
 * before showViewLoading or removeViewLoading is called. showViewLoading attaches the overlay at
 * once and sets a flag; removeViewLoading detaches it after a delay and clears the flag, which
 * isShowViewLoading reports.
 */
package vn.synovo.gamedt;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import vn.synovo.gamedt.utils.Screen;

public class MyApp extends Application{
    

	private static Context context;
	private static WindowManager wm;
	private static android.view.WindowManager.LayoutParams parameters;
	private static View view;
	private static boolean isShowViewLoading;
	@Override
	public void onCreate() {
		super.onCreate();
		MyApp.context = getApplicationContext();
		
		ImageLoaderConfiguration.Builder imBuilder = new ImageLoaderConfiguration.Builder(this);
		imBuilder.memoryCacheExtraOptions(400, 800);
		imBuilder.discCacheExtraOptions(400, 800, null);
		// The memory cache is bounded to 2 * 1024 * 1024 = 2,097,152 bytes, and the disk cache to
		// 50 MiB or 100 files.
		imBuilder.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
		imBuilder.memoryCacheSize(2 * 1024 * 1024);
		imBuilder.diskCacheSize(50 * 1024 * 1024);
		imBuilder.diskCacheFileCount(100);
		imBuilder.writeDebugLogs();
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(imBuilder.build());
		// Each bundled drawable is loaded with no listener, which only fills the caches configured
		// above.
		imageLoader.loadImage("drawable://"+R.drawable.blood, null);
		imageLoader.loadImage("drawable://"+R.drawable.white, null);
		imageLoader.loadImage("drawable://"+R.drawable.cat, null);
		imageLoader.loadImage("drawable://"+R.drawable.male_image, null);
		imageLoader.loadImage("drawable://"+R.drawable.female_image, null);
		imageLoader.loadImage("drawable://"+R.drawable.a, null);
		imageLoader.loadImage("drawable://"+R.drawable.city, null);
		imageLoader.loadImage("drawable://"+R.drawable.di, null);
		
		wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// The overlay spans the whole screen.
		parameters = new android.view.WindowManager.LayoutParams(Screen.widthScreen(this), Screen.heightScreen(this), WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		parameters.gravity = Gravity.CENTER;
		parameters.x = 0;
		parameters.y = 0;
		view = LayoutInflater.from(this).inflate(R.layout.view_loading_data, null);
		View formLoaDing = view.findViewById(R.id.view_loading_data_form_loading);
		formLoaDing.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
		view.setBackgroundColor(Color.parseColor("#00011d"));
	}
	
	
	public static Context getAppContext() {
        return MyApp.context;
    }
	public static void showViewLoading(){
		// WindowManager.addView throws if the view is already attached, so callers can check
		// isShowViewLoading first.
		wm.addView(view, parameters);
		isShowViewLoading=true;
	}
	public static boolean isShowViewLoading(){
		return isShowViewLoading;
	}
	public static void removeViewLoading(int miliscond){
		// new Handler() binds to the calling thread's looper, so this must be called on a thread
		// that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// A failed removeView, for example when the overlay is not attached, is printed
				// and leaves the flag unchanged.
				try{
					wm.removeView(view);
					isShowViewLoading=false;
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}, miliscond);
	}
	
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Only decoded bitmaps in memory are dropped; the disk cache stays.
		imageLoader.clearMemoryCache();
	}
}
