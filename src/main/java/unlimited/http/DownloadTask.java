/*
 * Downloads a list of URLs one after another into a destination directory on its own thread
 * through run(), and reports progress to observers. For each URL it builds the request and picks
 * up any saved resume offset from the UDownloadHTTP owner. It then hands the streams to a
 * FileTransfer that runs on a second thread while run() waits for it. The FileTransfer notifies
 * this task as an Observer; the task folds that byte count into the running total and notifies its
 * own observers, so callers read progress through the getters. Per-file results go into the
 * owner's statusCodes array by index, and failed files are retried up to the owner's limit,
 * resuming where they stopped.
 */
package unlimited.http;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

class DownloadTask extends TransferBase implements Runnable,Observer{
    /**
     * Parallel to fileNames: when both have the same size, entry i of fileNames names the local
     * file for URL i; otherwise the name is the last path segment of the URL.
     */
    Vector urls;
    Vector fileNames;
    /**
     * The file name is appended directly to this, with no separator added, so it is expected to
     * end with one; isInsideDirectory checks the joined path against it.
     */
    String destDir;
    /**
     * The transfer for the file now in progress; after run() ends it still refers to the last
     * file, so the per-file getters keep answering for it.
     */
    FileTransfer currentTransfer=null;
    boolean paused=false;
    boolean cancelled=false;
    boolean retried=false;
    
    long startOffset=0;
    
    boolean interrupted=false;
    UDownloadHTTP downloader;
    /**
     * Bytes expected across all files, from the owner's "total" size; it is reduced by a file's
     * size when the user declines to overwrite that file.
     */
    long totalSize=0;
    long bytesDone=0;
    /**
     * Bytes of files already finished or cancelled; notifyProgress adds the live transfer's count
     * to this to get bytesDone.
     */
    long completedBytes=0;
    long startTime=0;
    /**
     * Sum of the offsets every resumed file started from, so getTransferRate counts only the bytes
     * fetched during this run.
     */
    long resumeOffset=0;
    int fileCount=0;
    /**
     * One-based position of the file being fetched; run() sets it to i + 1.
     */
    int currentIndex=0;
    boolean failed=false;
    public DownloadTask( UDownloadHTTP downloader, Vector urls, Vector fileNames, String destDir){
        this.urls = urls;
        this.fileNames = fileNames;
        this.destDir = destDir;
        this.downloader = downloader;
    }
    /**
     * The loop condition sees the flag before the next URL, and the running transfer is told to
     * stop; after join returns, run() records that file as CANCELLED.
     */
    public void cancel(){
        cancelled = true;
        if(currentTransfer != null){
            currentTransfer.setStopped(true);
        }
    }
    /**
     * Callbacks from any observable other than currentTransfer are ignored, because only
     * currentTransfer's count is added into bytesDone.
     */
    public void update(Observable o, Object arg){
        if(o==currentTransfer){
            notifyProgress();
        }
    }
    public long getBytesRead(){
        if (currentTransfer != null){
            return currentTransfer.getBytesTransferred();
        }
        return 0;
    }
    
    public int getCurrentFilePercent(){
        if (currentTransfer != null){
             return currentTransfer.getPercent();
        }
        return 0;
    }
     public long getBytesDone(){
        return bytesDone;
     }
     /**
      * Example: bytesDone 3,072,000, resumeOffset 1,024,000 and 10 s since startTime give
      * 2,048,000 / 1024 / 10 = 200 KB/s.
      */
     public double getTransferRate(){
		// bytes done - resume offset = bytes read
		// divide that by 1024 and by the total time elapsed in seconds, gives us KB per second.
        return (bytesDone - resumeOffset) / 1024d / ((new Date().getTime() - startTime) / 1000d);
    }
    /**
     * Rounds to the nearest whole percent, e.g. 2,505 of 10,000 bytes is 25.05, which rounds to
     * 25.
     */
    public int getPercentComplete(){
        return (int)Math.round(bytesDone * 100d / totalSize);
    }
    public String getCurrentFileName(){
        if(currentTransfer != null){
            return currentTransfer.getName();
        }
        return "";
    }
    public long getCurrentFileBytes(){
        if(currentTransfer != null){
            return currentTransfer.getBytesTransferred();
        }
        return 0;
    }
    public int getFileCount(){
        return fileCount;
    }
    public int getCurrentIndex(){
        return currentIndex;
    }
    public long getTotalSize(){
        return totalSize;
    }
    /**
     * While a transfer exists, this reads as paused only when the flag is set and the transfer
     * also reports itself stopped.
     */
    public boolean isPaused(){
        if(currentTransfer != null){
            return paused && currentTransfer.isStopped();
        }
        return paused;
    }
    /**
     * Pauses or resumes through the transfer's stopped flag and pushes an update at once; unlike
     * togglePause, this flag is not passed to files started later.
     */
    public void setPaused(boolean b){
        paused = b;
        if(currentTransfer != null){
            currentTransfer.setStopped(b);
            notifyProgress();
        }
    }
    public double getCurrentSpeed(){
        if(currentTransfer != null){
            return currentTransfer.getSpeed();
        }
        return 0.0;
    }
    public boolean isInterrupted(){
        return interrupted;
    }
    public boolean hasFailed(){
        return failed;
    }
    /**
     * bytesDone is recomputed only here, so getBytesDone, getPercentComplete and getTransferRate
     * reflect the last notification rather than the live count.
     */
    public void notifyProgress(){
        if (currentTransfer != null){
            bytesDone = completedBytes + currentTransfer.getBytesTransferred();
        }
        setChanged();
        notifyObservers();
    }
    /**
     * Set by togglePause and copied into each new FileTransfer, so a pause carries over from one
     * file to the next.
     */
    boolean pauseRequested=false;
    public void run(){
        // security check
        if(!(downloader.getBrowser() == UDownloadHTTP.PLUGIN || downloader.getBrowser() == UDownloadHTTP.MRJ)){
            PolicyEngine.assertPermission(PermissionID.NETIO);
            PolicyEngine.assertPermission(PermissionID.FILEIO);
            PolicyEngine.assertPermission(PermissionID.PROPERTY);
            PolicyEngine.assertPermission(PermissionID.EXEC);
        }
        
        int i = 0;
        boolean retry=false;
        int retries=0;
        long offset=0;
        long modified=0;
        long size=0;
        // Overwrite answer kept between files: -1 means not yet asked, and YESTOALL or NOTOALL
        // suppress every later prompt.
        int confirm=-1;
        int rewriteResumeInfo=0;
        // With total progress on, sizes and dates for every URL are gathered before the loop; each
        // file's size and date are then read back from the owner rather than from its response.
        if(downloader.isTotalProgress()){
            // fetch the sizes and dates of all the files up front
            downloader.getAllURLSizesAndDates(urls);
        }
        // first grab the total size
        totalSize=downloader.getContentSize("total");
        startTime=(new Date()).getTime();
        fileCount = urls.size();
        // Ends after the last URL or on cancel. A pending retry keeps the loop going even past the
        // last index; the i-- undoes the i++ so the same URL is tried again.
        for( ; (i < urls.size() || retry) && ( ! cancelled ); i++){
            // resume
            if (retry){
                retry=false;
                i--;
            }else{
                // A new URL starts with a fresh retry count; a retry of the same URL keeps
                // counting.
                retries=0;
            }
            boolean didTransfer=false;
            currentIndex = i + 1;
            String u = urls.elementAt( i ).toString();
            String filePath="";
            try{
				boolean useUsername=false;
				String username="";
				// credentials given in the URL are sent as basic authorization
				if(u.indexOf("@")!=-1){
					// get username out
					try{
						username=u.substring(u.indexOf(":")+3,u.indexOf("@"));
						if (u.startsWith("http:")){

							u="http://"+u.substring(u.indexOf("@")+1);
						}else if (u.startsWith("https:")){
							u="https://"+u.substring(u.indexOf("@")+1);
						}
						useUsername=true;
					}catch(Exception ex){ex.printStackTrace();useUsername=false;
					}
				}
                URL url = new URL( u );
                String file = url.getFile();
                String fileName = "";
                // Without matching names, a path such as "/dl/app.zip" yields "app.zip".
                if(fileNames.size() == urls.size()){
                    fileName = fileNames.elementAt( i ).toString();
                }else{
                    fileName = file.substring( file.lastIndexOf( "/" ) + 1, file.length() );
                }
                
                filePath = destDir + fileName;
                
                File f = new File( filePath );
                // Checked on canonical paths: with destDir "/tmp/dl/", a name such as "../x"
                // resolves to /tmp/x and is rejected as FileNotFoundException, which fails this
                // file without a retry.
                if(!isInsideDirectory(destDir, f)){
                    throw new FileNotFoundException(filePath);
                }
                boolean exists = f.exists();
                if(downloader.isTotalProgress()){
                    modified=downloader.getModifiedDate(urls.elementAt( i ).toString());
                    size=downloader.getContentSize(urls.elementAt( i ).toString());
                }
                // open a connection to the server
                URLConnection c = url.openConnection();
                c.setDoOutput( false );
                c.setRequestProperty( "Connection", "close" );
				c.setRequestProperty("connection-token","close");
				c.setRequestProperty("HTTP-Version","HTTP/1.0");
				// set a header to identify this to the server
                c.setRequestProperty("udownload", "true");
                // just to be sure...
                c.setUseCaches(false);
				if(useUsername){
					Base64.Encoder encoder = Base64.getEncoder();
					String encoded = encoder.encodeToString(username.getBytes());
					c.setRequestProperty("Authorization","Basic "+ encoded); 
				}
				offset=0;
                if(downloader.isMicrosoftVM() || downloader.isMacClassic()){
                    // resume offsets are not loaded on the Microsoft VM or classic Mac OS
                    offset=0;
                }else{
                    // The owner is given the URL, local path and modified date; a non-zero result
                    // is treated as the number of bytes already on disk.
                    offset = downloader.loadResumeOffset(u, filePath, modified);
                }
                if( offset != 0 ){
                        resumeOffset+=offset;
                        System.out.println("Resuming transfer from offset "+offset);
                        // Asks the server only for the bytes from the offset to the end, e.g.
                        // "bytes=400-".
                        c.setRequestProperty( "Range", "bytes="+offset+"-" );
                }
                if(!downloader.isTotalProgress()){
                    // Without total progress the size comes from this response, and a ranged
                    // response reports only the remaining length, so the offset is added back: 600
                    // remaining after offset 400 gives 1000.
                    size = c.getContentLength();
                    if(offset!=0)size+=offset;
                }
                BufferedInputStream in = new BufferedInputStream( c.getInputStream() );
                // ask before overwriting an existing file unless resuming
                if(exists && (confirm != UDownloadHTTP.YESTOALL && confirm != UDownloadHTTP.NOTOALL) && offset == 0 ){
                    // confirm overwrite 
                    confirm=downloader.confirmOverwrite("Overwrite?",filePath+" exists, overwrite?",true);
                }
                // Downloads unless the user refused to overwrite an existing file; a resumed file
                // is never held back by that answer.
                if(!((confirm == UDownloadHTTP.NO || confirm == UDownloadHTTP.NOTOALL ) && exists && offset == 0)){
                    if(offset!=0 && (downloader.isMicrosoftVM() || downloader.isMacClassic())){
                        in.skip(offset);
                    }
                    // Appends when resuming so the bytes already on disk are kept; otherwise the
                    // file is truncated.
                    BufferedOutputStream out = new BufferedOutputStream( new FileOutputStream( filePath, offset!=0 ) );
                    currentTransfer = new FileTransfer( fileName, size, offset, in, out );
                    currentTransfer.addObserver( this );
                    // a Pause pressed before this file started holds it from the first byte
                    currentTransfer.setPaused(pauseRequested);
                    notifyProgress();
                    Thread ct = new Thread( currentTransfer );
                    ct.start();
                    // join keeps downloads sequential. This thread waits until the file is done,
                    // cancelled or failed before setting its status.
                    ct.join();
                    didTransfer=true;
                    long transferSize = currentTransfer.getBytesTransferred();
                    if(cancelled){
                        interrupted=true;
                    }
                    // Fewer bytes than the expected size means the file is incomplete, whether it
                    // was cancelled or failed, so resume info is saved at the byte count reached
                    // after the URL's older info is deleted.
                    if(currentTransfer.getBytesTransferred() < currentTransfer.getTotalSize()){
                        // save the resume info
                        downloader.deleteResumeData(u);
                        downloader.saveResumeInfo( u, filePath, modified, currentTransfer.getBytesTransferred());
                        System.out.println("This transfer can be resumed from "+currentTransfer.getBytesTransferred());
                    }
                    // A failed transfer is sent to the generic catch below, so it is retried like
                    // a dropped connection.
                    if(currentTransfer.isFailed()){
                        downloader.statusCodes[i]=UDownloadHTTP.ERROR;
                        throw new IOException("transfer error");
                    }
                
                    if(interrupted ){
                        // cancelled
                        downloader.statusCodes[i]=UDownloadHTTP.CANCELLED;
                        System.out.println("Cancelled downloading "+fileName+" ("+transferSize+" bytes).");
                    }else{
                        // assume it was completed
                        downloader.statusCodes[i]=UDownloadHTTP.SUCCESS;
                        downloader.deleteResumeData(u);
                        System.out.println("Done downloading "+fileName+" ("+transferSize+" bytes).");
                    }
                    // On a cancel the partial bytes count too, so bytesDone stays continuous for
                    // the next file.
                    completedBytes += currentTransfer.getBytesTransferred();
                }else{
                    in.close();
                    // A declined file drops its size from the total, so the overall percentage can
                    // still reach 100.
                    totalSize -= size;
                }
                if(downloader.isMacClassic()){
                    ((HttpURLConnection)c).disconnect();
                }
            }catch(FileNotFoundException ex){
                // This covers the directory check and, for HttpURLConnection, a missing resource
                // on the server; neither case is retried.
                downloader.statusCodes[i]=UDownloadHTTP.ERROR;
                ex.printStackTrace();
                retry=false;
                failed=true;
            }catch(Exception ex){
                // retry
                ex.printStackTrace();
                // With maxRetries 2, a URL is tried at most three times: retries goes from 0 to 1
                // to 2 over two retries, and the third failure records ERROR.
                if(retries<downloader.maxRetries){
                    System.out.println("disconnected, about to retry.");
                    retries++;
                    // we want the retry to resume if applicable
                    retry=true;
                    // Saves the bytes reached so the retry's loadResumeOffset continues from them;
                    // this is skipped when the failure came before a transfer started.
                    if(didTransfer) if(currentTransfer.getBytesTransferred() < currentTransfer.getTotalSize()){
                         // save the resume info
                        downloader.deleteResumeData(u);
                        downloader.saveResumeInfo( u, filePath, modified, currentTransfer.getBytesTransferred());
                    }
                    try{
                        Thread.sleep(downloader.waitRetryMillis);
                    }catch(Exception ex2){}
                }else{
                    retry=false;
                    // max retries hit
                    downloader.statusCodes[i]=UDownloadHTTP.ERROR;
                    failed=true;
                }
            }
        }
        // After the loop, paused is set and observers get one final update, which also folds the
        // last transfer into bytesDone.
        paused = true;
        notifyProgress();
    }
    /**
     * Flips the request and applies it through FileTransfer.setPaused, whereas setPaused on this
     * class uses setStopped; the request also holds every later file from its first byte.
     */
    public void togglePause(){
        pauseRequested=!pauseRequested;
        if(currentTransfer != null){
            currentTransfer.setPaused(pauseRequested);
        }
    }
    /**
     * Comparing canonical paths resolves ".." and "." before the check, and the added trailing
     * separator keeps a sibling such as /tmp/dl2 from matching the base /tmp/dl; a null or empty
     * dir is taken as the working directory.
     */
    private static boolean isInsideDirectory(String dir, File f) throws IOException{
        String base = new File((dir == null || dir.length() == 0) ? "." : dir).getCanonicalPath();
        String target = f.getCanonicalPath();
        if(!base.endsWith(File.separator)) base = base + File.separator;
        return target.startsWith(base);
    }
}
