package unlimited.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Observable;

/**
 * Core download functionality.
 */
class FileTransfer extends Observable implements Runnable
{
  /** The input stream to read from. */
  private BufferedInputStream input = null;

  /** The output stream to write to. */
  private BufferedOutputStream output = null;

  /** The name of the thread */
  private String name = "";

  /**
   * Flag for when the download is complete or interrupted.
   */
  boolean stopped = false;

  /**
   * The average speed in KB/s at the last check-point.
   */
  double speed = 0;

  /**
   * The percent complete that this downloader is at.
   */
  int percent = 0;

  /**
   * The total bytes that must be transferred.
   */
  long totalSize = 0;

  /**
   * The bytes transferred in this session and by previous sessions.
   */
  long bytesTransferred = 0;

  /**
   * The bytes transferred in this session.
   */
  long bytesInWindow = 0;

  /**
   * Whether or not this download failed.
   */
  boolean failed = false;

  /**
   * The time in ms that the download started, moved forward while paused.
   */
  long startTime = 0;

  /**
   * Whether or not to pause this download.
   */
  boolean paused = false;

  /**
   * Default constructor.
   */
  public FileTransfer()
  {
  }

  /**
   * Returns whether or not this download failed.
   */
  public boolean isFailed()
  {
    return failed;
  }

  /**
   * @param name - the name of the file or thread.
   * @param total - the total number of bytes to transfer.
   * @param done - the number of bytes in previous sessions.
   * @param inp - the input stream.
   * @param buf - the output stream.
   */
  public FileTransfer(String name, long total, long done,
                      BufferedInputStream inp, BufferedOutputStream buf)
  {
    input = inp;
    output = buf;
    this.name = name;
    totalSize = total;
    // bytesTransferred starts at the earlier sessions' count, so percent covers the whole file.
    // bytesInWindow starts at 0, so speed counts only this session.
    bytesTransferred = done;
  }

  public void run()
  {
    download();
  }

  /**
   * Pauses or unpauses this download.
   */
  public void setPaused(boolean paused)
  {
    this.paused = paused;
  }

  /**
   * Downloads an input stream to an output stream. Speed and percent are
   * updated every few reads, and the interval grows with the speed.
   */
  private void download()
  {
    try
    {
      int mod = 0;
      double lastSpeed = 0;
      int determinedMod = 3;

      startTime = (new Date()).getTime();
      byte[] buffer = new byte[2048];

      int len = 0;
      while(!stopped)
      {
        if(paused)
        {
          try
          {
            Thread.sleep(100);
            // Moving startTime forward by the sleep keeps paused time out of the elapsed time used
            // for speed.
            startTime += 100;
            continue;
          }
          catch(InterruptedException interrupt)
          {
            // An interrupt is ignored. The loop then checks stopped and paused again.
            continue;
          }
        }

        // This blocks until data arrives, so setStopped takes effect only after a read returns.
        len = input.read(buffer);

        // Break when the end of the stream has been reached
        if(len == -1)
        {
          break;
        }

        // Write the buffer to a file
        output.write(buffer, 0, len);

        // Add the number of bytes read to the total
        bytesTransferred += len;
        bytesInWindow += len;

        // A check point has been reached
        if(mod++ % determinedMod == 0)
        {
          // The value is in KB, not bytes. For example, 512000 bytes in 4 s gives 500 KB / 4 = 125
          // KB/s.
          double bps = bytesInWindow / 1024d;
          double millis = (new Date().getTime() - startTime);
          double seconds = millis / 1000d;

          // Update the last speed and the percent complete
          lastSpeed = speed = bps / seconds;
          percent = (int)Math.round(bytesTransferred / (double)totalSize * 100);

          notifyChanged();

          // Figure out a suitable check-point interval
          if(mod > 30)
          {
            // After 30 reads, the interval grows with speed. At 125 KB/s it is 125/4+1 = 32 reads,
            // about 64 KB between notifications.
            determinedMod = (int)(Math.round(lastSpeed) / 4L + 1);
          }

          // The check-point interval can't be less than one
          if(determinedMod <= 0)
          {
            // Clamps any cast result at or below zero, so the modulo never divides by zero.
            determinedMod = 1;
          }
        }
      }

      input.close();
      output.flush();
      output.close();
      // stopped is set before the final notification, so observers see the finished state.
      stopped = true;
      notifyChanged();
    }
    catch(IOException ioe)
    {
      try
      {
        // A "Socket closed" error is treated as a deliberate stop, not a failure.
        if(!"Socket closed".equals(ioe.getMessage()))
        {
          failed = true;
        }

        try
        {
          input.close();
        }
        finally
        {
          // close flushes the output first, and closes the file even when that flush fails.
          output.close();
        }
      }
      catch(IOException ioe2)
      {
        if(!"Socket closed".equals(ioe2.getMessage()))
        {
          failed = true;
        }

        ioe2.printStackTrace();
      }
      finally
      {
        stopped = true;
        notifyChanged();
      }
      ioe.printStackTrace();
    }
  }

  /**
   * Notifies the observers of this object that something has changed.
   */
  public void notifyChanged()
  {
    // Without setChanged, notifyObservers notifies no one.
    setChanged();
    notifyObservers();
  }

  /**
   * Returns the total percentage of this downloader.
   */
  public int getPercent()
  {
    // Computed from bytes on every call, so it is current between check points, unlike the percent
    // field.
    return (int)Math.round((double)bytesTransferred / totalSize * 100);
  }

  /**
   * Gets the speed reported at the last check point.
   */
  public double getSpeed()
  {
    return speed;
  }

  /**
   * Gets the name of this downloader.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Gets the number of bytes transferred, including those from
   * previous sessions.
   */
  public long getBytesTransferred()
  {
    return bytesTransferred;
  }

  /**
   * Returns the total number of bytes being downloaded in this segment.
   */
  public long getTotalSize()
  {
    return totalSize;
  }

  /**
   * Returns whether or not this downloader has finished transferring
   * all of its bytes.
   */
  public boolean isStopped()
  {
    return stopped;
  }

  /**
   * Sets whether or not this downloader is stopped.
   */
  public void setStopped(boolean stop)
  {
    // The loop only checks this flag before each read.
    this.stopped = stop;
  }

  public double getElapsedSeconds()
  {
    // Paused time is excluded because the download loop moves startTime forward while paused.
    return ((new Date()).getTime() - startTime) / 1000d;
  }
}
