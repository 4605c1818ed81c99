/*
 * Handles uncaught exceptions by writing a crash log under a directory on external storage, then
 * sending the stack trace to a collection endpoint over HTTP on a separate thread. The upload is
 * signed with Md5.sign over the JSON content and the secret key. The crashing thread waits for the
 * upload, then passes the exception on to the handler that was default when this reporter was
 * built.
 */
package com.brarofen.mariosdk.plugin.api.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private Context context;
    private String appKey;
    private String secretKey;
    // The handler that was the default before this one was built; it gets each exception after
    // the report, so the app still ends as it would have.
    private Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
 
    public CrashReporter(Context ctx,String appKey,String secretKey) {
		this.context=ctx;
		this.appKey=appKey;
		this.secretKey=secretKey;
    }
 
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
    	// The returned directory ends with a separator, so file names are appended directly.
    	final String sdkDir = ensureSdkDir();
    	final String NETWORK_PATH = sdkDir + "network.txt";
    	StringWriter stringWriter = new StringWriter();  
    	final PrintWriter printWriter = new PrintWriter(stringWriter);  
    	ex.printStackTrace(printWriter);
    	// The trace is turned into text once, so the upload thread can read it through a final
    	// local.
    	final String stackTrace = stringWriter.toString();
    	final String path = sdkDir + "jar_crash_log.txt";  
    	try {  
    		// PrintStream(path) truncates any earlier log, so only the latest crash is kept; if
    		// the write fails, the trace is printed and the upload still runs.
    		final PrintStream appender = new PrintStream(path);  
    		appender.append("appkey:" + appKey);
    		appender.append(",jar:523");
    		appender.append(",model:" + Build.MODEL);
    		appender.append(",android:" + Build.VERSION.SDK_INT);
    		appender.append("\n");  
    		ex.printStackTrace(appender);  
    		appender.close();  
    	  } catch (Exception e) {  
    		  e.printStackTrace();
    	  }
    	Thread post = new Thread(new Runnable() {    
            public void run() {  
            	Map<String,String> postData = new HashMap<String, String>();
            	try {
            		JSONObject jsonObject = new JSONObject();
            		jsonObject.put("appkey_id", appKey);
            		jsonObject.put("appkey", appKey);
            		jsonObject.put("marioVersion", "523");
            		jsonObject.put("payVersion", "523");
            		jsonObject.put("udid", "null");
            		jsonObject.put("stack", stackTrace);
            		postData.put("content", jsonObject.toString());
            		postData.put("signType", "MD5");
            		// The signature is the MD5 hex of the exact JSON string sent as content, with
            		// the secret key appended.
            		postData.put("sign", Md5.sign(jsonObject.toString(), secretKey));
            		postData.put("version", "523");
            		Log.e("HTTP", postData.toString() );
            		String result = HttpUtil.post("http://innerpay.payments.example/pay/stat/collapse", postData, null);
            		// The server reply and the posted fields go to a second file; any failure
            		// while building, sending or writing prints its trace and ends the thread.
            		final PrintStream appender = new PrintStream(NETWORK_PATH);
            		appender.append(result);
            		appender.append(postData.toString());
            		Log.e("HTTP", result);
              		appender.close();  //关闭流
            	}catch (Exception e) {
            		e.printStackTrace();
            		return;
            	}
            }
		    });
    	post.start();
    	try {
    		// Joining keeps the crashing thread alive until the upload ends, since the previous
    		// handler may end the process.
    		post.join();
    	} catch (InterruptedException e) {
    		e.printStackTrace();
    	}
    	if (previousHandler != null) {
    		previousHandler.uncaughtException(thread, ex);
    	}
    }
    
    /**
     * Returns the directory path with a trailing slash, or null when getSdkDirPath gives none or
     * the directory cannot be created.
     */
    private static String ensureSdkDir() {
        String sdkDirPath = getSdkDirPath();
        if (TextUtils.isEmpty(sdkDirPath)) return null;

        File sdkDir = new File(sdkDirPath);
        if (!sdkDir.exists()) {
            if (!sdkDir.mkdirs()) return null;
        }
        return sdkDirPath;
    }
    
    private static String getSdkDirPath() {
        try {
            // External storage must be mounted; an exception while reading its state is treated
            // the same as unmounted.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }

        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        StringBuilder sb = new StringBuilder();
        sb.append(sdCardPath).append("/").append("wandoujia_paysdk").append("/");
        String sdkDirPath = sb.toString();

        File sdkDir = new File(sdkDirPath);
        if (!sdkDir.exists()) {
            if (!sdkDir.mkdirs()) return null;
        }
        return sdkDirPath;
    }
    
}
