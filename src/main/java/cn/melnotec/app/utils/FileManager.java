/*
 * Static helpers for files on external storage: creating and deleting directories and files,
 * checking free and total space, copying files, reading and writing text, and saving bitmaps as
 * JPEG or PNG. Most methods turn failures into a false, empty or null return instead of throwing.
 * createFile calls add to create missing directories. saveMyBitmapToSD writes into a file made by
 * createFile. createShareImagePath and getDrawableFilepath both get a timestamped target path from
 * getImagePath. Debug logging is switched by one constant.
 */
package cn.melnotec.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import cn.melnotec.app.traindd.constant.Constant;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

/**
 * 管理SdcardFile文件的创建、写入、读取等操作
 */
public class FileManager {
	
	private static final String TAG = "FileManager";
	/**
	 * When true, the add, delete and createFile paths write debug logs under TAG.
	 */
	private static final boolean flag = true;

	/**
	 * 判断是否安装SD卡
	 * @return 是否安装
	 */
	public static boolean isSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED );
	}
	
	/**
	 * 创建多级目录文件夹
	 * @param filePath		需创建的文件路径
	 */
	public static boolean add(String filePath) {
		// Returns true when the directory was absent and creation was attempted, and false when
		// the path already existed; the mkdirs result itself is not returned.
		boolean isSucc=false;
		File file = new File(filePath);
		if (!file.exists()) {
			if (flag) Log.d(TAG, "sd目录不存在准备添加" + filePath);
			file.mkdirs();
			isSucc=true;
		} else {
			if (flag) Log.d(TAG, "sd目录存在" + filePath);
			isSucc=false;
		}
		return isSucc;
	}

	/**
	 * 删除指定目录；若路径是文件，则删除其所在目录
	 * @param filePath		要删除的路径
	 */
	public static boolean delete(String filePath) {
		boolean isSucc=false;
		File file = new File(filePath);
		if (file.exists()) {
			// A directory is emptied before it is deleted, because File.delete only removes empty
			// directories; subdirectories are handled by recursion.
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0, n = files.length; i < n; i++) {
					File file2 = files[i];
					if (file2.isFile()) {
						file2.delete();
					} else {
						delete(file2.getAbsolutePath());
					}
				}
				file.delete();
				if (flag) Log.d(TAG, "sd目录删除成功" + filePath);
			} else {
				// For a file path, the whole parent directory and all its contents are removed,
				// not just the file.
				String url = file.getParent();
				delete(url);
			}
			isSucc=true;
		}
		return isSucc;
	}
	
	/**
	 * 删除指定文件
	 * @param filePath 要删除的路径
	 */
	public static boolean deleteFile(String filePath) {
		boolean isSucc=false;
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
			isSucc=true;
		}
		return isSucc;
	}


	/**
	 * 创建指定文件，目录不存在时先创建目录
	 */
	public static File createFile(String path, String fileName) {
		
		File path1 = new File(path);

		if (!path1.exists()) {
			FileManager.add(path);
		}
		
		File file1 = new File(path1, fileName);
		try {
			// createNewFile leaves an existing file untouched, and an IOException is only printed,
			// so the returned File may not exist on disk.
			file1.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (flag) {
			Log.d(TAG, "文件创建成功");
		}
		return file1;
	}

	/**
	 * 取得SD卡的当前可用容量(字节):获取的Path必须是sd卡的路径
	 */
	public static long getAvailaleSize() {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Block count times block size, done in long to avoid overflow: 1000 available blocks of
		// 4096 bytes give 4,096,000 bytes.
		return availableBlocks * blockSize;
	}

	/**
	 * 取得SD卡的最大容量,单位为字节:获取的Path必须是sd卡的路径
	 */
	public static long getAllSize() {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getBlockCount();
		return availableBlocks * blockSize;
	}
	
	/**
	 * type : 后缀(扩展名)名如jpg PNG 注意不要.jpg
	 *
	 */
	public static boolean saveMyBitmapToSD(String imageUrl,Bitmap bitmap,String type){
		FileOutputStream fOut = null ;
		boolean isOk=false;
		try {
			//截取文件名
			String fileName=imageUrl.substring(imageUrl.lastIndexOf("/")+1);
			//截取文件所在目录
			String filePath=imageUrl.substring(0,imageUrl.lastIndexOf("/"));
			File file=FileManager.createFile(filePath, fileName);
			fOut = new FileOutputStream(file);
			// The file has already been created and opened, so a null bitmap leaves an empty file
			// and returns false.
			if(bitmap==null){return isOk;}
			// Matching is case-sensitive, so "JPG" falls through to the PNG branch; any unknown
			// type is also saved as PNG.
			if(type.equals("jpg")){
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			}else if(type.equals("png")){
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			}else{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			}
			fOut.flush();
			isOk=true;
		}catch(FileNotFoundException e){
			isOk=false;
			e.printStackTrace();
		}catch(IOException e){
			isOk=false;
			e.printStackTrace();
		}finally{
			// A failure while closing turns an otherwise successful save into false.
			if(fOut!=null){try {fOut.close();} catch (IOException e){e.printStackTrace();isOk=false;}}
		}
		return isOk;
	} 
	
	/**
	 * 复制文件
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		boolean isOk=false;
		BufferedInputStream inputBuff  = null;
		BufferedOutputStream  outputBuff = null;
		try {
			// 目的文件存放路径的父路径不存在
			File newFile = new File(newPath);
			File newParentFile = newFile.getParentFile();
			if (!newParentFile.exists())
				// 创建父路径目录
				FileManager.add(newFile.getParent());
			inputBuff = new BufferedInputStream(new FileInputStream(oldPath));
			outputBuff = new BufferedOutputStream(new FileOutputStream(newPath));
			// Copies in 1,048,576-byte chunks, so a 2.5 MB file takes three reads before read
			// returns -1.
			byte[] buffer = new byte[1024 * 1024];
			int length;
			while ((length = inputBuff.read(buffer)) != -1) {
				outputBuff.write(buffer, 0, length);
			}
			outputBuff.flush();
			isOk=true;
		} catch (IOException e) {
			e.printStackTrace();
			isOk=false;
		} finally {
			if (inputBuff != null) {
				try {
					inputBuff.close();
				} catch (IOException e) {
					e.printStackTrace();
					isOk=false;
				}
			}
			 if (outputBuff != null) { 
				 try {
					 outputBuff.close(); 
				 } catch (IOException e) {
					 e.printStackTrace(); 
					 isOk=false;
			 }
		}
	}
		return isOk;
}
	
	/**
	 * 写入文件
	 * @param path 写到哪个路径下
	 * @param write_str 要写入的内容
	 */
	public static void writeFileSdcardFile(String path,String write_str){
		FileOutputStream fout = null;
		try {
			// Opens without append, so any existing content is replaced.
			fout = new FileOutputStream(path);
			// getBytes uses the platform default charset, while readFileSdcardFile decodes as
			// UTF-8.
			byte [] bytes = write_str.getBytes(); 
			fout.write(bytes); 
		} catch (Exception e){
			ExceptionUtil.handle(e);
		}finally{
			if(fout!=null) {
				try {
					fout.close();
				} catch (IOException e) {
					ExceptionUtil.handle(e);
				}
			}
		}
	}

	/**
	 * 读取文件
	 * @param path	 读取文件的路径
	 */
	public static String readFileSdcardFile(String path) {
		String res ="";
		FileInputStream fin = null;
		try {
			File file=new File(path);
			if(!file.exists()) return res;
			fin = new FileInputStream(path); 
			// The buffer is sized by available() and filled with a single read, which relies on a
			// local file reporting its full remaining length.
			int length = fin.available(); 
			byte [] buffer = new byte[length]; 
			fin.read(buffer);     
			res = EncodingUtils.getString(buffer, "UTF-8"); 
		}catch (Exception e){ 
			ExceptionUtil.handle(e);
		}finally{
			if(fin!=null) try {
				fin.close();
			} catch (IOException e) {
				ExceptionUtil.handle(e);
			}
		}
		return res;
	}
		
	/*
	 * 根据时间创建分享图片路径
	 */
	public static String getImagePath(Context context) {
		String imgPath="";
		SimpleDateFormat sdf = null; 
		try{
			// The name is 14 digits from the current time to the second, so two calls within the
			// same second give the same path.
			sdf = new SimpleDateFormat ("yyyyMMddHHmmss");
			String fileName = sdf.format(new Date(System.currentTimeMillis()));
			// Uses the external directory from Constant when storage is mounted, and otherwise a
			// hidden folder under the app cache dir; either directory is created on demand.
			if(isSdcard()){
				File file = new File(Constant.STRATEGY_EXTERNAL_STORAGE_DIRECTORY);
				if (!file.exists()) {
					 file.mkdirs();
				}
				imgPath = new StringBuilder().append(Constant.STRATEGY_EXTERNAL_STORAGE_DIRECTORY).append(fileName).append(".jpg").toString();
			}else{
				File file=new File(new StringBuilder().append(context.getCacheDir().getAbsolutePath()).append("/.melnotec/traindd/").toString()); 
				if (!file.exists()) {
				 file.mkdirs();
				}
				imgPath = new StringBuilder().append(context.getCacheDir().getAbsolutePath()).append("/.melnotec/traindd/").append(fileName).append(".jpg").toString();
			}
		}catch(Exception e){
			ExceptionUtil.handle(e);
		}
		return imgPath;
	}
	
	/**
	 * 以当前时间命名生成分享图片文件，返回其路径，失败时返回null
	 *
	 */
	public static String createShareImagePath(Context context,int dRid){
		String path=null;
		try {
			String fileName=FileManager.getImagePath(context);
			path=fileName;
			File file=new File(fileName);
			// An existing file at the timestamped path is kept as it is and its path returned
			// without decoding the resource.
			if(!file.exists()){
				file.createNewFile();
				//获取drawable中的图片资源
				Bitmap b = BitmapFactory.decodeResource(context.getResources(), dRid);
				FileOutputStream fos = new FileOutputStream(file);
				//bitmap位图转化为二进制文件缓冲区，并压缩图片
				b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				//刷新缓冲区
				fos.flush();
				//关闭文件流
				fos.close();
			}
		} catch (Throwable t) {
			// Any Throwable, including an OutOfMemoryError during decoding or a null bitmap from
			// the resource, makes the method return null.
			t.printStackTrace();
			path=null;
		}
		return path;
	}
	
	public static String getDrawableFilepath(Context context,int dRid){
		String path = null;
		Resources mResources = context.getResources();
		Bitmap bmp = BitmapFactory.decodeResource(mResources, dRid);
		// decodeResource returns null when the id cannot be decoded to a bitmap, and then nothing
		// is saved.
		if (bmp == null) return null;
		path = BitmapUtils.save(bmp, FileManager.getImagePath(context));
		return path;
	}
}
