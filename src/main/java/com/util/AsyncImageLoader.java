/*
 * Loads remote images as Drawables on a pool of background threads. Each image is downloaded once
 * into a file cache, and decoded images are kept in a memory cache of soft references.
 * loadDrawable answers from memory when it can. Otherwise it queues a task that calls
 * loadImageFromUrl, stores the result and sends it to an ImageCallback through a Handler. lock(),
 * restore() and unlock() share a volatile flag and a monitor that make newly started tasks wait
 * before downloading.
 */
package com.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncImageLoader 
{

	/**
	 * Keyed by image URL. Pool threads write it while the caller reads it, so it is synchronized.
	 * The VM may clear soft references under memory pressure, and loadDrawable then loads the
	 * image again.
	 */
	private Map<String,SoftReference<Drawable>> imageCache;
	
	/**
	 * Paused tasks wait on this monitor, and unlock() wakes them with notifyAll.
	 */
	private Object lock = new Object();
	
	private static final String TAG = "AsyncImageLoader";
	
	/**
	 * Volatile, so pool threads see the value set by lock/restore/unlock without holding the
	 * monitor.
	 */
	private volatile boolean mAllowLoad = true;
	
	private ThreadPoolExecutor executor;
	
	private BlockingQueue<Runnable> queue;
	
	public AsyncImageLoader() 
	{
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
		// The queue has no bound, so a task beyond the 3 busy core threads waits in it and is never refused.
		queue = new LinkedBlockingQueue<Runnable>();
		// Core 3, maximum 128, 10 s keep-alive. A ThreadPoolExecutor adds threads beyond the core
		// only when the queue refuses a task, so with this queue at most 3 loads run at once.
		executor = new ThreadPoolExecutor(3, 128, 10, TimeUnit.SECONDS, queue);
	    
	}
	
	/**
	 * Static and blocking, so it runs on a pool thread. It returns the decoded file, or null when
	 * the download throws or the file can't be decoded.
	 */
	public static Drawable loadImageFromUrl(final Context context, String url)
	{	
		Drawable drawable = null;
		
		url.replace("http:/", "");
		
		String name = getNameByUrl(url);
    	// 图片缓存在SD卡的.lamaImg/下,分享时按getNameByUrl取同一文件
    	final String path= FileUtils.getCachePath();
    	final File cacheDir=new File(path);
    	// The name comes from getNameByUrl, so URLs that map to the same name share one file.
    	final File cacheFile = new File(path + name);
    	if(!cacheDir.isDirectory()){
    		cacheDir.mkdirs();
    	}
    	// An existing file is decoded without touching the network.
    	if(!cacheFile.exists())
    	{
	    	try
	    	{						
				FileOutputStream fos = new FileOutputStream(cacheFile);
				InputStream fis= new URL(url).openStream();
				// Copies one byte at a time until read returns -1 at end of stream.
				int b = fis.read();
				while (b != -1)
				{
					fos.write(b);
					b = fis.read();
				}
				fos.close();
				fis.close();
				// createFromPath is static on Drawable and returns null when the file can't be
				// decoded.
				drawable = drawable.createFromPath(cacheFile.toString());
			}
	    	catch (IOException e)
	    	{
				e.printStackTrace();
				Log.e(TAG,e.toString() + "图片下载及保存时出现异常！");
				// 下载失败时不保留残缺的缓存文件
				cacheFile.delete();
			}
    		
    	}
    	else
    	{
    		drawable = drawable.createFromPath(cacheFile.toString());
    	}
    	
    	return drawable;
	}
	
	/**
	 * 由图片地址得到缓存文件名: '/'换成'-',有'='时取最后一个'='之后的部分
	 */
	public static String getNameByUrl(String url)
	{
		// The index from url fits the dashed name because '/' to '-' keeps the length; "a/b?id=42"
		// gives "42", and no '=' keeps the whole dashed URL.
		return url.replace("/", "-").substring(url.lastIndexOf("=") + 1);
	}

	/**
	 * Returns the cached Drawable at once while its soft reference still holds one. Otherwise it
	 * queues a load and returns null, and the image arrives later through imageCallback. The
	 * no-argument Handler binds to the calling thread's Looper, so the caller needs a Looper, as
	 * the main thread has.
	 */
	public Drawable  loadDrawable(final Context context,final String imageUrl,final ImageCallback imageCallback) 
	{
		if (imageCache.containsKey(imageUrl)) 
		{
			if (imageUrl == null || imageUrl.length() == 0) 
			{
				return null;
			}
			
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			// The referent may already be cleared. A null here falls through to a fresh load.
			Drawable drawable = softReference.get();
			if (drawable != null) 
			{
				return drawable;
			}
		}
        final Handler handler = new Handler() 
        {
            public void handleMessage(Message message) 
            {
                imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
            }
        };
        
        executor.execute(new Runnable()
        {
        	@Override
        	public void run() 
        	{
        		// While lock() is in effect, new tasks wait until unlock() notifies them. The flag is
        		// read again under the lock, so an unlock() that comes before the wait is not missed.
        		if (mAllowLoad == false) 
        		{   
	        		synchronized (lock)
	        		{
	        			try
	        			{
							while (mAllowLoad == false)
							{
								lock.wait();
							}
						}
	        			catch (InterruptedException e) 
	        			{
							e.printStackTrace();
						}
	                }
        		}

        		// A null result is cached too. Its get() returns null, so the next call loads the
        		// image again.
        		Drawable drawable = loadImageFromUrl(context, imageUrl);
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
        		
				// The callback receives null when loading failed.
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
        	}
	     });
        
        return null;
    }

	public interface ImageCallback 
	{
        public void imageLoaded(Drawable contentDrawable, String imageUrl);
    }
	
	/**
	 * Only tasks that start after this call block. Tasks already past the check keep downloading.
	 */
	public void lock() 
	{
        mAllowLoad = false;
    }
    /**
     * Sets the flag but sends no notify. Tasks already waiting keep waiting until unlock(); tasks
     * that start later proceed.
     */
    public void restore()
    {
    	mAllowLoad = true;
    }
    public void unlock() {
        // The flag is set before notifyAll, so each woken task's loop re-check reads true and
        // exits.
        mAllowLoad = true;
        synchronized (lock)
        {
			lock.notifyAll();
		}
    }
}
