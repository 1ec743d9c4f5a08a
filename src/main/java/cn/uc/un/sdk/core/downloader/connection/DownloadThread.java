/*
 * Downloads one byte range of a task over HTTP and hands the bytes to the shared DownloadIoThread
 * for writing. run() repeats startConnection, which opens the request with a Range header built
 * from segment.offset and segment.dSize, checks the reported size against the task size, reports
 * the first good response through onSegmentStart and then streams through transferData.
 * addProgress advances segment.dSize for written bytes only while this thread still holds the
 * segment. Failures set a numeric errorCode that shouldRetry turns into a delayed retry or an exit
 * reported with onThreadExit. A static cookie, shared by all instances and persisted with
 * CookieSaveTask, is sent on single-file and patch downloads.
 */
package cn.uc.un.sdk.core.downloader.connection;

import android.text.TextUtils;
import android.util.Log;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.core.common.util.NetworkUtils;
import cn.uc.un.sdk.core.common.util.Preconditions;
import cn.uc.un.sdk.core.downloader.action.DownloadIoThread;
import cn.uc.un.sdk.core.downloader.action.IoCallback;
import cn.uc.un.sdk.core.downloader.db.DownloaderPrefs;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.info.TaskSegInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Random;

public final class DownloadThread implements Runnable {

    private static final String TAG = DownloadThread.class.getSimpleName();

    /**
     * Seeded from the clock and shared by all instances; it feeds the random p and u request
     * headers.
     */
    private static final Random RANDOM =  new Random(System.currentTimeMillis());

    /**
     * Shared by every thread: loaded from DownloaderPrefs while empty, and replaced when a
     * response carries a Set-Cookie containing ssid.
     */
    private static String cookie = "";

    private final TaskSegInfo segment;
    
    private final TaskInfo taskInfo;

    private final DownloadIoThread bufferManager;

    private final IoCallback fileWriter;

    private final DownloadCallback callback;

    /**
     * Opened for each attempt in startConnection, then closed and cleared in run's finally block,
     * so each retry starts with a fresh connection and stream.
     */
    private HttpURLConnection connection;

    private InputStream inputStream;

    /**
     * Cleared by stop() from another thread and checked in the read loop and after connecting, so
     * a stop ends the transfer at the next read.
     */
    private volatile boolean running = true;

    /**
     * -1 means no error; startConnection sets a code, shouldRetry reads it and run resets it to -1
     * before each retry. Codes set here: 5 network failure or short stream, 10 bad URL, 11 file
     * not found, 12 and 15 after a 416 or other status, 14 not HTTP, 16 other exception, 17
     * temporary redirect, 18 data already taken without resume support, 19 and 20 size mismatch.
     */
    private int errorCode = -1;

    /**
     * Set by addProgress; read and cleared by consumeChanged.
     */
    private boolean changed = false;

    private boolean hasData = false;

    /**
     * Set only after startConnection succeeds, just before onThreadDone.
     */
    private volatile boolean finished = false;

    /**
     * Retry budget: each failed attempt while online spends retryLeft, and once it is below zero
     * retryCount rises; any received bytes restore both.
     */
    private int retryCount = 0;

    private int retryLeft = 2;

    /**
     * True until the first successful response is reported through notifyCallback, so
     * onSegmentStart fires at most once per thread.
     */
    private boolean notifyPending;
    
    /**
     * Set when a single-file or patch response had no usable cookie; later attempts of this thread
     * then follow redirects.
     */
    boolean cookieMissing = false;
    
    /**
     * 响应头的一些基础信息
     */
    protected String[] contentInfo = new String[4];

    /**
     * Takes the task and file writer from the callback before any attempt, and fills the shared
     * cookie from saved preferences only while it is still empty.
     */
    public DownloadThread(TaskSegInfo segment, DownloadCallback callback, boolean notifyPending) {
        this.segment = segment;
        // Taken on the main looper, where writes are acknowledged, so a stopped run's late
        // acknowledgements no longer count once this thread resumes the segment.
        segment.thread = this;
        this.callback = callback;
        this.taskInfo = this.callback.getTaskInfo();
        this.fileWriter = this.callback.getFileWriter();
        this.notifyPending = notifyPending;
        this.bufferManager = DownloadIoThread.getInstance();
        Preconditions.checkArgument(this.bufferManager != null, null);
        if(TextUtils.isEmpty(cookie)){
        	cookie = DownloaderPrefs.getInstance(AppApplication.getApplicationContext()).getCookie();
        }
    }

    /**
     * Caps a read so it never passes the segment end: segSize 1000, dSize 900, length 4096 gives
     * 100. With segSize -1 the length is kept. A segment shortened below dSize by the split
     * (SegmentStartTask) gives 0, so the loop ends the segment.
     */
    private int clampLength(int length, long dSize) {
        if (segment.segSize != -1 && segment.segSize < (length + dSize)) {
            return (int) Math.max(0, segment.segSize - dSize);
        }
        return length;
    }

    /**
     * Returns true at end of stream or once the segment is full, false if stopped or if the stream
     * ends short of a known segment size (errorCode 5, so the rest is fetched again). Only the local
     * dSize advances here, not segment.dSize.
     */
    private boolean transferData(long offset, InputStream stream) throws IOException, InterruptedException {
        // Local copy of progress: segment.dSize moves only when addProgress takes written bytes,
        // so reads run ahead of it.
        long dSize = segment.dSize;
        byte[] buffer = bufferManager.takeBuffer();
        int size = clampLength(buffer.length, dSize);
        while (true) {
            int count = stream.read(buffer, 0, size);
            if (count == -1 || !running) {
                if (count == -1) {
                    // With segSize -1 the end of the stream fixes the unknown size; a known size
                    // not yet reached means the connection was cut short.
                    if (segment.segSize == -1) {
                        segment.segSize = dSize;
                    } else if (dSize < segment.segSize) {
                        errorCode = 5;
                        return false;
                    }
                    return true;
                }
                return false;
            }
            hasData = true;
            // The queued write is counted before the buffer is handed to the queue.
            callback.addQueuedWrite();
            bufferManager.enqueue(this, fileWriter, buffer, count, offset);
            offset += count;
            dSize += count;
            // Received bytes restore the full retry budget, so only failures in a row count toward
            // giving up.
            retryLeft = 2;
            retryCount = 0;
            if (dSize >= segment.segSize && segment.segSize != -1) {
                return true;
            }
            // A fresh buffer for each read, since the previous one was passed to enqueue and is
            // not reused here.
            buffer = bufferManager.takeBuffer();
            size = clampLength(buffer.length, dSize);
        }
    }

    /**
     * Makes one attempt: true when the segment is already complete or the transfer reaches its
     * end; false with errorCode set on failure; false with errorCode left at -1 when stopped,
     * which run treats as a quiet exit.
     */
    private boolean startConnection(String url) {
        if (segment.isComplete()) {
            return true;
        }
        try {
        	Log.d(TAG, "startConnection for " + taskInfo.getShowName() + "  -> " + segment.segId);
        	String target = url;
        	// For non-embedded single-file or patch downloads the task time is added as a seq
        	// query parameter, joined with & when the URL already has a query and with ?
        	// otherwise.
        	if(!taskInfo.isEmbeddedSource() && (taskInfo.isSingleFile() || taskInfo.isPatchType())){//下载单文件时加seq参数
            	target = new String(url);
        		if(target.contains("?")){
            		target += "&seq=" + taskInfo.getTime(); 
            	}else{
            		target += "?seq=" + taskInfo.getTime(); 	
            	}
        	}
            URL u = new URL(target);
            URLConnection conn = u.openConnection();
            if (!(conn instanceof HttpURLConnection)) {
                errorCode = 14;
                return false;
            }
            connection = (HttpURLConnection) conn;
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Redirects stay off only while no cookie is known and none was found missing, so the
            // redirect response itself can be read for Set-Cookie; a 302 reaching the switch then
            // gives code 17, which shouldRetry retries at once.
            if(!taskInfo.isEmbeddedSource() && (taskInfo.isSingleFile() || taskInfo.isPatchType()) &&
            		TextUtils.isEmpty(cookie) && !cookieMissing){
            	connection.setInstanceFollowRedirects(false);
            }else{
            	connection.setInstanceFollowRedirects(true);
            }
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, " +
                    "image/pjpeg application/x-ms-application, */*");
            connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; " +
                    "MSIE 7.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; " +
                    ".NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; " +
                    ".NET CLR 3.5.30729)");
            connection.setRequestProperty("Accept-Language", "zh-CN");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Accept-Encoding", "identity");
            
            connection.setRequestProperty("p", "" + RANDOM.nextInt());
            connection.setRequestProperty("u", "" + RANDOM.nextInt());
            long offset = 0;
            if (!taskInfo.isBpUnsupported()) {
                Preconditions.checkArgument(!segment.isComplete(), String.format("offset: %d, dSize: %d, segSize: %d",
                        segment.offset, segment.dSize, segment.segSize));
                offset = segment.offset + segment.dSize;
                Preconditions.checkArgument(offset >= 0, null);
                // The end is inclusive: offset 1000, dSize 200 and segSize 500 give
                // bytes=1200-1499; an unknown size of -1 leaves it open as bytes=1200-.
                String end = segment.segSize == -1 ? "" : "" + (segment.offset + segment.segSize - 1);
                connection.setRequestProperty("Range", "bytes=" + offset + "-" + end); // only for HTTP/1.1
            }
            if(!taskInfo.isEmbeddedSource() && (taskInfo.isSingleFile() || taskInfo.isPatchType())){
            	if(!TextUtils.isEmpty(cookie)){
            		connection.setRequestProperty("Cookie", cookie);
            	}else{
            		// Reading a header sends the request, so the Set-Cookie comes from this
            		// response; a value without ssid marks the cookie missing for this thread.
            		String cookie = connection.getHeaderField("Set-Cookie");
            		Log.d(TAG, "get cookie now");
            		if(!TextUtils.isEmpty(cookie) && cookie.contains("ssid")){
            			DownloadThread.cookie = cookie;
            			// The new value is persisted by a CookieSaveTask handed to
            			// AppApplication.runDelay.
            			AppApplication.runDelay(new CookieSaveTask(this, cookie));
            		}else{
            			cookieMissing = true;
            		}
            	}
            }
            inputStream = connection.getInputStream();
            
            contentInfo[0] = " Content-Url = " + connection.getURL().toString();
            contentInfo[1] = " Content-Length = " + connection.getHeaderField("Content-Length");
            contentInfo[2] = " Content-Type = " + connection.getHeaderField("Content-Type");
            contentInfo[3] = " Content-Range = " + connection.getHeaderField("Content-Range");
	        for(String s : contentInfo){
	        	Log.i(TAG, s);
	        }
            
            // A stop during connecting returns false with errorCode still -1, so run exits without
            // calling onThreadExit.
            if(!running){//连接后任务已被停止
            	return false;
            }
            // The total after the slash in Content-Range is preferred, since for a range request
            // Content-Length covers only the part sent; Content-Length is the fallback.
            long fileSize = getContentRangeSize(connection);
            if(fileSize == -1){
            	fileSize = getContentLengthSize(connection);
            }
            //根据Range返回校验文件大小是否合法，若校验失败，则放弃下载
            if(taskInfo.getSize() > 0 && 
            		(float)Math.abs(taskInfo.getSize() - fileSize) / taskInfo.getSize() > 0.01f){
            	// Reached when the reported size is more than 1% off the task size: 1000 against
            	// 1015 gives 0.015 and fails, against 1005 gives 0.005 and passes. Code 19 marks
            	// an HTML body, 20 any other type.
            	taskInfo.clearSpeedEstimator();
            	if(connection.getContentType().equals("text/html")){
            		errorCode = 19;
            	}else{
            		errorCode = 20;
            	}
            	return false;
            }
            switch (connection.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    // A 200 means the whole file is sent from its start, so writing restarts at
                    // byte 0 and the segment's offset and progress are reset to match.
                    offset = 0;
                    segment.offset = segment.dSize = 0;
                    notifyCallback(false, fileSize);
                    break;
                case HttpURLConnection.HTTP_PARTIAL:
                    notifyCallback(true, fileSize);
                    break;
                case HttpURLConnection.HTTP_MOVED_TEMP:
                	errorCode = 17;
            		return false;
                // After a 416 the first response of this thread is still reported through
                // onSegmentStart and then falls through to code 15; a later one gets code 12. Both
                // end the attempt.
                case 416://服务端不支持Range
                	Log.w(TAG, "can not support break point tranform");
                    if(!notifyCallback(false, fileSize)){
                    	errorCode = 12;
                    	return false;
                    }
                    //通知后同样按失败处理
                default:
                	errorCode = 15;
                    return false;
            }
            // offset is where the first received byte is written: 0 after a 200 or when resume is
            // unsupported, otherwise segment.offset plus segment.dSize.
            return transferData(offset, inputStream);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
            errorCode = 10;
            return false;
        }
        catch (FileNotFoundException e) {
            // HttpURLConnection throws this for error statuses such as 404 when the body is
            // opened; code 11 is not in shouldRetry's stop list, so it is retried.
            e.printStackTrace();
            errorCode = 11;
            return false;
        }
        catch (SocketTimeoutException e) {
            e.printStackTrace();
            // Timeouts, socket errors and unknown hosts all map to code 5, the retryable code also
            // used for a stream cut short.
            errorCode = 5;
            return false;
        }
        catch (SocketException e) {
            e.printStackTrace();
            errorCode = 5;
            return false;
        }
        catch (UnknownHostException e) {
            e.printStackTrace();
            errorCode = 5;
            return false;
        }
        catch (InterruptedException e) {//外部停止
            e.printStackTrace();
            // Thrown from the buffer calls in transferData; treated as a stop, so errorCode stays
            // unset and no retry follows.
            running = false;
            return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            // Code 16 is in shouldRetry's stop list, so an unexpected exception ends the thread.
            errorCode = 16;
            return false;
        }
    }

    /**
     * Reports the segment start only on this thread's first successful response and returns
     * whether it did; the 416 case uses that to choose between codes 15 and 12.
     */
    private boolean notifyCallback(boolean partial, long fileSize) {
        if (notifyPending) {
            callback.onSegmentStart(segment, partial, fileSize);
            notifyPending = false;
            return true;
        }
        return false;
    }
    
    /**
     * Returns the total after the slash, so bytes 0-99/5000 gives 5000; -1 when the header is
     * missing, has no slash or does not parse.
     */
    private static long getContentRangeSize(HttpURLConnection conn){
    	long fileSize = -1;
		try {
			String contentRange = conn.getHeaderField("Content-Range");
			if(!TextUtils.isEmpty(contentRange)){
				int p = contentRange.indexOf("/");
				if(p >= 0){
					fileSize = Long.parseLong(contentRange.substring(p + 1));
				}
			}
			Log.d(TAG, "get filzeSize by Content-Range " + fileSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return fileSize;
    }
    
    /**
     * Returns Content-Length as a number, or -1 when it is absent or not numeric.
     */
    private static long getContentLengthSize(HttpURLConnection conn){
    	long fileSize = -1;
		try {
			
			String contentLength = conn.getHeaderField("Content-Length");
			if(!TextUtils.isEmpty(contentLength)){
				fileSize = Long.parseLong(contentLength);
			}
			Log.d(TAG, "get filzeSize by Content-Length " + fileSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return fileSize;
    }

    /**
     * Decides whether run tries again and sleeps before doing so. When the task is not marked as
     * supporting resume and the segment already has data, it returns false with code 18. Codes 10,
     * 12, 14 and 16 stop at once; 17 retries at once without counting or sleeping; 19 and 20 stop
     * once retryLeft is negative.
     */
    private boolean shouldRetry() {
        Preconditions.checkArgument(errorCode != -1, null);
        if (!taskInfo.isBpSupported() && segment.dSize > 0) {//判断断点退化问题
            errorCode = 18;
        }
        else {
            switch (errorCode) {
                case 10:
                case 12:
                case 14:
                case 16:
                    return false;
                case 17:
                    return true;
                case 19:
                case 20:
                	if(retryLeft < 0){
                        Log.w(TAG, taskInfo.getLocalPath() + " download failed, exit the thread task");
                		return false;
                	}
                    break;
                default:
                    break;
            }
            // With a task retry count of 5, the thread gives up when retryCount reaches 4.
            if (retryCount >= taskInfo.getRetryCount() - 1) {
                Log.w(TAG, taskInfo.getLocalPath() + " download failed, exit the thread task");
                return false;
            }
            // Online, retryLeft falls from 2 to -1 over the first three failures and from the
            // fourth on each failure raises retryCount; offline both are reset, so waiting for the
            // network never spends the budget.
            if (NetworkUtils.isNetworkConnected(AppApplication.getApplicationContext())) {
                if (retryLeft-- < 0) {
                    ++retryCount;
                }
            }
            else {
                retryLeft = 2;
                retryCount = 0;
            }
            Log.w(TAG, taskInfo.getShowName() + " -> " + segment.segId + " download failed, retry to connect for time " + retryCount);
            try {
                // 3 seconds between attempts, 6 seconds once retryCount passes half the task retry
                // count, for example above 2 for a count of 5.
                Thread.sleep(retryCount > (taskInfo.getRetryCount() / 2) ? 
                		6000L : 3000L);//重试次数过半后加长间隔
            }
            catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt while waiting ends the thread instead of retrying.
                return false;
            }
            return true;
        }
        return false;
    }

    public final TaskSegInfo getSegment() {
        return segment;
    }

    /**
     * Caps progress at segSize and flags the change for consumeChanged. Returns the bytes taken,
     * which is less than dSize when the cap cut it. Writes of a thread that no longer holds the
     * segment take nothing: the thread that holds it fetches them again from segment.dSize.
     */
    final long addProgress(long dSize) {
        if (segment.thread != this) {
            return 0;
        }
        long progress = segment.dSize + dSize;
        if (segment.segSize != -1 && progress > segment.segSize) {
            progress = segment.segSize;
        }
        long taken = progress - segment.dSize;
        segment.dSize = progress;
        changed = true;
        return taken;
    }

    final void stop() {
        running = false;
    }

    final int getErrorCode() {
        return errorCode;
    }

    final boolean isSegmentComplete() {
        return segment.isComplete();
    }

    final boolean isFinished() {
        return finished;
    }

    final boolean isRunning() {
        return running;
    }

    /**
     * Reports once whether addProgress ran since the last call.
     */
    final boolean consumeChanged() {
        if (changed) {
            changed = false;
            return true;
        }
        return false;
    }

    final boolean hasReceivedData() {
        return hasData;
    }

    final int getRetryCount() {
        return retryCount;
    }
    
    protected final void resetRetry(){
    	retryCount = 1;
    }

    @Override
    public final void run() {
        // Success marks finished and calls onThreadDone; a failure with a code either retries with
        // the code reset or ends with onThreadExit; a failure with no code is a stop and exits
        // without any callback.
        while (running) {
            try {
                if (startConnection(taskInfo.getDownloadUrl())) {
                    finished = true;
                    callback.onThreadDone();
                    running = false;
                    break;
                }
                else {
                    if (errorCode != -1) {
                        if (shouldRetry()) {
                            errorCode = -1;
                            continue;
                        }
                    }
                    else {
                        running = false;
                        break;
                    }
                    callback.onThreadExit(this);
                    running = false;
                    return;
                }
            }
            finally {
                // Runs after every attempt, retries included, so each new attempt opens its own
                // stream and connection.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    finally {
                        inputStream = null;
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        }
    }

}
