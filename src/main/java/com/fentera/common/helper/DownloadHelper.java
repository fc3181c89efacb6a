/*
 * Streams one HTTP resource into a local file and reports progress to a listener, tagged with the
 * id given at construction. Download first prepares the target path through createFile, which
 * succeeds only while external storage is mounted. It then reads the response in 100 KB chunks,
 * writing each chunk and reporting the running totals before pausing briefly.
 */
package com.fentera.common.helper;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper {
	private static final int TIMEOUT = 5000;
	private String fileUrl = "";
	private String localFile = "";
	private String id = "";

	/*下载监听*/
	public abstract class OnDownloadChangeListener {
		/**
		 * Declared inside a non-static inner class, so callers create it as helper.new
		 * OnDownloadChangeListener(){...}. totalSize is -1 when the server sends no length.
		 */
		public abstract void onChanged(String id,long totalSize, long completeSize);
	}
	
	public DownloadHelper(String id,String url, String localFile) {
		this.id = id;
		this.fileUrl = url;
		this.localFile = localFile;
	}
	/**
	 * Returns without any callback when createFile fails. Callbacks run on the calling thread, and
	 * the last one repeats the final totals after the streams are closed.
	 */
	public void Download(OnDownloadChangeListener listener)  throws Exception{
		boolean isOk = createFile(localFile);
		if (isOk) {
			long totalSize = 0l;// 全部 下载量
			long completeSize = 0l;// 完成写入本地的数据量

			URL url = new URL(fileUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setConnectTimeout(TIMEOUT);
			httpURLConnection.setReadTimeout(TIMEOUT);
			totalSize = httpURLConnection.getContentLength();
			// 判断请求是否成功
			if (httpURLConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}

			File file = new File(localFile);
			InputStream inputStream = httpURLConnection.getInputStream();
			OutputStream outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉

			byte buffer[] = new byte[1024 * 100];
			int readsize = 0;

			while ((readsize = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, readsize);
				completeSize += readsize;// 累加下载数据量
				listener.onChanged(id,totalSize, completeSize);
				Thread.sleep(50);//control speed
			}

			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			inputStream.close();
			outputStream.close();

			listener.onChanged(id,totalSize, completeSize);
		}
	}
	
	/**
	 * 外部存储已挂载时准备本地文件
	 *
	 * @param fileName 本地文件路径
	 * @return 存储可用且文件已准备好时返回true
	 */
	private boolean createFile(String fileName) {
		boolean isCreateSuccess = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File fileInfo = new File(fileName);
			// An existing file is deleted rather than kept, and the later FileOutputStream
			// recreates it.
			if (fileInfo.exists()) {
				// 删除即可
				fileInfo.delete();
			} else {
				try {
					fileInfo.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return isCreateSuccess;
				}
			}
			isCreateSuccess = true;
		}
		return isCreateSuccess;
	}
}
