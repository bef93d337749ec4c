/*
 * Reads and writes small files in the app's private files directory and turns stored JSON into
 * objects with Gson. The navigation data and the home page bean are read through getJsonObject,
 * which resolves a bare file name against the files directory. The home page bean is cached on the
 * instance, so callers normally go through the shared instance from getInstance. The writeToFile
 * and writeToLocalFile methods write bytes, a stream or a string to a private file, replacing any
 * earlier content.
 */
package com.dorbedor.pancypsy.util;

import android.content.Context;

import com.google.gson.Gson;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.update.LeftMenuData;
import com.gallafen.panzijia.view.HomePageBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class PsyPanguDataUtil {
	private static PsyPanguDataUtil instance = null;
	/**
	 * Ignores the context; an instance made here is separate from the one getInstance returns and
	 * has its own empty cache.
	 */
	public PsyPanguDataUtil(Context ctx){
	}
	
	private HomePageBean hpBean;
	
	private PsyPanguDataUtil(){
	}
	
	/**
	 * Creates the shared instance on the first call and returns the same object on later calls.
	 */
	public static PsyPanguDataUtil getInstance(){
		if(instance==null){
			synchronized (PsyPanguDataUtil.class) {
				instance = new PsyPanguDataUtil();				
			}
		}
		return instance;
	}
	/**获取左导航栏文件*/
	public LeftMenuData getLeftMenuData(Context ctx){
		LeftMenuData LMenuData = null;

			try {
				if(LMenuData==null){
					LMenuData  = (LeftMenuData) getJsonObject(PsyConstants.PSY_UPDATE_1_JSON,LeftMenuData.class, ctx);
				}
			
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				LMenuData = null;
			}
		return LMenuData;
	}
	
	public int getAppId(){
		return 1;
	}
	
	public HomePageBean getHomePageBean(Context ctx){
		
		// Only a null cache triggers a read, so once a bean is parsed later calls return it
		// without touching the file.
		if(hpBean==null){
			
		try {
			hpBean = (HomePageBean)getJsonObject("homepageben.json",HomePageBean.class, ctx);
			// If Gson yields null, toString throws here; the catch prints it and hpBean stays
			// null, so the next call tries again.
			LogSer.i("hpBean = "+hpBean.toString());
		} catch (Exception e) {

			e.printStackTrace();
		}
		}
		return hpBean;
	}


	
	/**
	 * Example: "psy_update_1.json" becomes the files directory path followed by
	 * "/psy_update_1.json".
	 */
	private String getResouseURL(String jsonFile,Context context){
		return  context.getFilesDir()+"/"+jsonFile;
	}
	
	@SuppressWarnings("unused")
	public Object getJsonObject(String file,Class<?> clazz,Context context) throws FileNotFoundException{		
		// FileReader throws FileNotFoundException to the caller before any parsing when the file
		// is absent.
		BufferedReader bufferedReader = new BufferedReader(new FileReader(getResouseURL(file, context)));
		Gson gso = new Gson();
		try {
			return gso.fromJson(bufferedReader, clazz);
		} finally {
			try {
				bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Leaves the stream open, so the caller owns and must close it; bytes are decoded with the
	 * platform default charset.
	 */
	public Object getJsonObject(InputStream in,Class<?> clazz) throws FileNotFoundException{		
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
		Gson gso = new Gson();
		return gso.fromJson(bufferedReader, clazz);
		
	}
	
	public Object getJsonObject(String in,Class<?> clazz) throws FileNotFoundException{		
	
		Gson gso = new Gson();
		return gso.fromJson(in, clazz);
	}
	 	
	/**
	 * Copies the stream in 1024-byte chunks and returns the byte total; for a 2500-byte source the
	 * reads give 1024, 1024 and 452, then -1 ends the loop with 2500.
	 */
	public int writeToFile(InputStream in,String filename,Context context) throws IOException{
		int readbytes = 0;
		BufferedInputStream hin = new BufferedInputStream(in);
		BufferedOutputStream hout = new BufferedOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE));
		byte[] data = new byte[1024];
		while(true){
			int i = hin.read(data);
			if(i==-1){
				break;
			}
			readbytes = readbytes+i;
			hout.write(data, 0, i);
		}
		hin.close(); 
		hout.flush();
		hout.close();
		return readbytes;
	}
	
	/**
	 * Returns false instead of throwing when opening or writing fails; the string is encoded with
	 * the default charset.
	 */
	public boolean writeToLocalFile(String string ,String filename,Context context) {
		boolean isWriteOk = false;
		OutputStream outputStream;
		BufferedOutputStream bufferedOutputStream;
		try {
			outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
			bufferedOutputStream= new BufferedOutputStream(outputStream);
			bufferedOutputStream.write(string.getBytes());
			bufferedOutputStream.flush();
			bufferedOutputStream.close();
			outputStream.close();
			isWriteOk = true;
		} catch (Exception e) {
			isWriteOk = false;
			e.printStackTrace();
		}
		return isWriteOk;		
	}
	
	/**
	 * Writes the whole buffer in one call, replacing the file.
	 */
	public void writeToFile(byte[] buf,String filename,Context context) throws IOException{
		
		BufferedOutputStream hout = new BufferedOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE));
		hout.write(buf, 0, buf.length);
		hout.flush();
		hout.close();
		return ;
	}
}
