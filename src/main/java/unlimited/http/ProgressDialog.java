package unlimited.http;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * Dialog showing the progress of a file transfer, with an optional
 * second bar for the progress over all files.
 */
class ProgressDialog
    extends Dialog
{

  /* Current percent complete */
  int percent = 0;
  /**
   * Percent drawn on the total bar, and shown in the title when multiFile is set; update stores -1
   * here for any value above 100.
   */
  int totalPercent = 0;

  /* Status message */
  String status = "";

  /* The current number of bytes done */
  long bytesDone = 0;

  /* The current speed of the file transfer in k/s */
  String speedText = "0";

  /* The label */
  String label = "";

  /* Used to notify the user of bytes of data transferred */
  String suffixText = "bytes At";

  /* Labels to contain miscellaneous file information */
  Label timeLabel, bytesLabel, speedLabel, statusLabel;

  /* Canvases used to draw the two progress bars */
  Canvas fileBar = new Canvas(), totalBar = new Canvas();

  /* Total bytes in this transfer */
  long totalBytes = 0;

  /* The buttons used for cancelling and pausing */
  Button cancelButton = null, pauseButton = null;

  /* Whether or not this is a multi-file download */
  boolean multiFile = false;

  /* The logo image */
  ImageCanvas imagePanel = null;

  /**
   * Adds a new action listener to the cancel button.
   * @param listener The action listener to add.
   */
  public void addCancelListener(ActionListener listener)
  {
    // The button is created in the constructor and sends the action command "CANCEL", so one
    // listener can serve both buttons.
    cancelButton.addActionListener(listener);
  }

  /**
   * Adds a new action listener to the pause button.
   * @param listener The action listener to add.
   */
  public void addPauseListener(ActionListener listener)
  {
    pauseButton.addActionListener(listener);
  }

  /**
   * Creates a new progress bar that is not used to display multi-file
   * download statistics.
   * @param parent The parent frame.
   */
  public ProgressDialog(Frame parent)
  {
    this(parent, null, false);
  }

  /**
   * Creates a new progress bar.
   * @param parent The parent frame.
   * @param image The image to display in this progress bar.
   * @param multiFile Whether or not the display should be for multi-file
   * document management.
   */
  public ProgressDialog(Frame parent, Image image, boolean multiFile)
  {
    super(parent);

    // Store the multi-file download status and image
    this.multiFile = multiFile;
    if(image != null)
    {
      imagePanel = new ImageCanvas(image);
    }

    // Create and assign the layout manager
    setLayout(new VerticalLayout(5));

    // Set the properties
    setBackground(Color.lightGray);
    setResizable(false);
    setTitle("0% Transferred");

    // Create the cancel and pause buttons
    cancelButton = new Button("Cancel");
    cancelButton.setActionCommand("CANCEL");
    pauseButton = new Button("Pause");
    pauseButton.setActionCommand("PAUSE");

    // Create the ui components
    bytesLabel = new Label((bytesDone + ""), Label.CENTER);
    speedLabel = new Label(speedText + ".0 KB/s", Label.CENTER);
    statusLabel = new Label("", Label.CENTER);
    timeLabel = new Label("", Label.CENTER);

    // Miscellaneous panels
    Panel northPanel = new Panel(new GridLayout(2, 1));

    northPanel.add(statusLabel);
    Panel buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.add(cancelButton);
    buttonPanel.add(pauseButton);
    northPanel.add(buttonPanel);

    Panel ptPanel = new Panel(new GridLayout(1, 3));
    ptPanel.add(bytesLabel);
    ptPanel.add(speedLabel);
    ptPanel.add(timeLabel);

    // The bar image is 203x16 and is drawn at (5,5), so it ends at 208x21 inside this 215x25
    // canvas.
    fileBar.setSize(215, 25);
    totalBar.setSize(215, 25);

    // Create the label panel for the left of the progress bars
    Panel labelPanel = new Panel(new GridLayout(2, 1));

    // Labels aligned to the right
    labelPanel.add(new Label("Current file: ", Label.RIGHT));
    labelPanel.add(new Label("All files: ", Label.RIGHT));

    // Panel used to hold the progress bar
    Panel progBarPanel = new Panel(new VerticalLayout());
    progBarPanel.add(fileBar);
    // The total bar is only added in multi-file mode, and update only paints it then.
    if(multiFile)
    {
      progBarPanel.add(totalBar);
    }

    Panel drawPanel = new Panel(new BorderLayout());
    if(multiFile)
    {
      drawPanel.add(labelPanel, BorderLayout.WEST);
    }

    // Left alignment keeps the bars beside the "Current file" and "All files" labels on the west
    // side.
    Panel flowPanel = new Panel(
        new FlowLayout(multiFile ? FlowLayout.LEFT : FlowLayout.CENTER));
    flowPanel.add(progBarPanel);
    drawPanel.add(flowPanel, BorderLayout.CENTER);

    // Create the center panel
    if(imagePanel != null)
    {
      Panel centerPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
      centerPanel.add(imagePanel);
      add(centerPanel);
    }

    // Add things to the layout
    add(ptPanel);
    add(drawPanel);
    // A component has one parent, so adding statusLabel and buttonPanel here takes them out of
    // northPanel. The order of these adds sets their top-to-bottom order.
    add(statusLabel);
    add(buttonPanel);

    // pack takes the height from VerticalLayout. The width is then fixed at 350, the same width
    // update goes back to.
    pack();
    setSize(350, getSize().height);

    // Centers the dialog on the screen. For example, a 1920x1080 screen and a 350x200 dialog give
    // (785, 440).
    setLocation
        (
         Toolkit.getDefaultToolkit().getScreenSize().width / 2
         - size().width / 2,
         Toolkit.getDefaultToolkit().getScreenSize().height / 2
         - size().height / 2
         );
  }

  /**
   * Creates a new progress bar that follows a download. Its bars and labels
   * show the task's progress, Cancel stops the task, Pause pauses it until
   * Pause is pressed again, and the dialog closes when the task ends.
   * @param parent The parent frame.
   * @param task The download to follow.
   * @param image The image to display in this progress bar.
   * @param multiFile Whether or not to show the progress over all files.
   */
  public ProgressDialog(Frame parent, final DownloadTask task, Image image,
                        boolean multiFile)
  {
    this(parent, image, multiFile);
    task.addObserver(new Observer()
    {
      public void update(Observable o, Object arg)
      {
        // The task reports paused once its run has ended.
        final boolean ended = task.isPaused();
        if(ended)
        {
          task.deleteObserver(this);
        }
        // The labels and bars are changed on the event thread, in the order
        // of the notifications, so a transfer thread never paints.
        EventQueue.invokeLater(new Runnable()
        {
          public void run()
          {
            if(ended)
            {
              dispose();
            }
            else if(isDisplayable())
            {
              showProgress(task);
            }
          }
        });
      }
    });
    ActionListener buttonListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if(e.getActionCommand().equals("CANCEL"))
        {
          task.cancel();
        }
        else
        {
          task.togglePause();
        }
      }
    };
    addCancelListener(buttonListener);
    addPauseListener(buttonListener);
  }

  /**
   * Shows the current file, its place among the files, and the progress of
   * the task: of the whole run in multi-file mode, else of the current file.
   */
  void showProgress(DownloadTask task)
  {
    setStatus(task.getCurrentFileName() + " (" + task.getCurrentIndex()
              + " of " + task.getFileCount() + ")");
    if(multiFile)
    {
      totalBytes = task.getTotalSize();
      update(task.getCurrentFilePercent(), task.getPercentComplete(),
             task.getBytesDone(), task.getTransferRate());
    }
    else
    {
      FileTransfer transfer = task.currentTransfer;
      totalBytes = transfer == null ? 0 : transfer.getTotalSize();
      update(task.getCurrentFilePercent(), task.getPercentComplete(),
             task.getCurrentFileBytes(), task.getCurrentSpeed());
    }
  }

  /**
   Updates this progress bar with the percent complete and the file bytes done.
   */
  public void update(int percent, int totalPercent, long bytesDone,
                     double speed)
  {
    // Values above 100 are stored as -1. The bars draw -1 as "unknown" with no fill.
    this.percent = percent;
    if(this.percent > 100)
    {
      this.percent = -1;
    }

    this.totalPercent = totalPercent;
    if(this.totalPercent > 100)
    {
      this.totalPercent = -1;
    }

    // Update the label
    statusLabel.setText(status);

    // Update the title of this window
    if(multiFile)
    {
      setTitle(this.totalPercent + "% Transferred");
    }
    else
    {
      setTitle(this.percent + "% Transferred");
    }

    // Update the status label
    if(bytesDone < totalBytes)
    {
      bytesLabel.setText(formatSize(bytesDone) +
                         " of " + formatSize(totalBytes));
    }
    else
    {
      bytesLabel.setText(formatSize(bytesDone));
    }

    speedText = speed + "";
    if(speedText.indexOf(".") > -1)
    {
      // Cuts the text after one decimal digit without rounding, so 12.39 shows as "12.3 KB/s".
      speedLabel.setText(
          speedText.substring(0, speedText.indexOf(".") + 2) + " KB/s");
    }
    else
    {
      if(speed == 0)
      {
        speedLabel.setText("unknown");
      }
      else
      {
        if(speedText.equals("Infinity"))
        {
          speedLabel.setText("unknown");
        }
        else if(speedText.equals("NaN"))
        {
          speedLabel.setText("unknown");
        }
        else
        {
          speedLabel.setText(speedText + " KB/s");
        }
      }
    }
    
    // Update the time label
    double bytesToGo = totalBytes - bytesDone;
    // Worked example: 5242880 bytes to go is 5120 KB, and at 40 KB/s that is 128 s, shown as "2
    // min 8 sec". A zero, infinite or NaN speed yields a meaningless count here, and the check
    // below replaces it with "unknown".
    int secondsRemaining = (int)(bytesToGo / 1024d / speed);
    int minutes = secondsRemaining / 60;
    int seconds = secondsRemaining % 60;
    int hours = minutes / 60;
    minutes = minutes % 60;
    
    // "0.0" is the text of a zero speed. bytesToGo is negative once more bytes are done than the
    // total.
    if(speedText.equals("Infinity") || speedText.equals("0.0")
        || totalBytes <= 0 || speedText.equals("NaN")
        || bytesToGo < 0)
    {
      timeLabel.setText("unknown");
    }
    else
    {
      if(hours > 0)
      {
        timeLabel.setText(hours + " hour " + minutes + " min");
      }
      else if(hours == 0 && minutes == 0 && seconds < 1)
      {
        timeLabel.setText(" < 1 sec");
      }
      else
      {
        timeLabel.setText(minutes + " min " + seconds + " sec");
      }
    }
    
    // A status wider than 350 px widens the dialog to that width plus 20 px. Otherwise the width
    // goes back to 350, and validate lays the panels out again.
    int statusWidth = statusLabel.getFontMetrics
        (statusLabel.getFont()).stringWidth(status);
    if(statusWidth > 350)
    {
      setSize(statusWidth + 20, getSize().height);
      validate();
    }
    else if(getSize().width != 350)
    {
      setSize(350, getSize().height);
      validate();
    }

    paintFileBar();
    if(multiFile)
    {
      paintTotalBar();
    }
  }

  /**
   * Updates the progress bar to the specified percent complete.
   */
  public void updateFileProgress(int percent, double speed)
  {
    this.percent = percent;

    // Update the label
    statusLabel.setText(status);

    // Update the title of this window
    setTitle(this.percent + "% Transferred");

    // Update the status label
    bytesLabel.setText(formatSize(bytesDone) +
                       " of " + formatSize(totalBytes));
    // The speed text is kept so that setPercent can show the same speed later.
    speedText = speed + "";
    if(speedText.indexOf(".") > -1)
    {
      speedLabel.setText(
          speedText.substring(0, speedText.indexOf(".") + 2) + " KB/s");
    }
    else
    {
      speedLabel.setText(speedText + " KB/s");
    }

    paintFileBar();
  }

  /**
   * Sets the download percent and refreshes the labels and the file bar
   * using the last known speed.
   */
  public void setPercent(int percent)
  {
    // The speed label reuses speedText from the last update, updateFileProgress or setSpeed call.
    this.percent = percent;

    // Update the label
    statusLabel.setText(status);

    // Update the title
    setTitle(this.percent + "% Transferred");

    // Update the status label
    bytesLabel.setText(formatSize(bytesDone) +
                       " of " + formatSize(totalBytes));

    // Update the speed label
    if(speedText.indexOf(".") > -1)
    {
      speedLabel.setText(
          speedText.substring(0, speedText.indexOf(".") + 2) + " KB/s");
    }
    else
    {
      speedLabel.setText(speedText + " KB/s");
    }

    paintFileBar();
  }

  /**
   * Sets the total number of bytes transferred.
   */
  public void setBytesDone(long bytesDone)
  {
    // Only stored here. The labels show the value at the next update or setPercent call.
    this.bytesDone = bytesDone;
  }

  /**
   * Sets the speed of this file transfer, in kilobytes per second.
   */
  public void setSpeed(double speed)
  {
    speedText = speed + "";
  }

  /**
   * Returns true when the download percentage has reached 100, false
   * otherwise.
   */
  public boolean isComplete()
  {
    // A percent that update stored as -1 counts as not complete.
    if(percent == 100)
    {
      return true;
    }

    return false;
  }

  /**
   * Resets the progress of this transfer to 0%.
   */
  public void reset()
  {
    // totalPercent and the bytes and speed labels keep their values until the next update.
    percent = 0;
    setTitle(percent + "% Transferred");
    setBytesDone(0);
    setSpeed(0);
    statusLabel.setText("");
    paintFileBar();
  }

  /**
   * Sets the status message of this progress bar.
   */
  public void setStatus(String status)
  {
    this.status = status;
    statusLabel.setText(status);
  }

  /**
   * Handles all of the drawing for the file progress bar of this dialog.
   */
  public void paintFileBar()
  {
    Graphics fileDraw = fileBar.getGraphics();
    // createImage and getGraphics need a displayable component, which pack in the constructor
    // provides. Everything is drawn offscreen first and copied in one drawImage call.
    Image offscreen = createImage(203, 16);
    Graphics offscreenDraw = offscreen.getGraphics();
    offscreenDraw.setColor(Color.white);
    offscreenDraw.fill3DRect(0, 0, 204, 16, false);
    offscreenDraw.setColor(Color.black);
    offscreenDraw.setFont(new Font(offscreenDraw.getFont().getName(), Font.PLAIN, 14));
    if(percent < 0)
    {
      offscreenDraw.drawString("unknown", 96, 12);
    }
    else
    {
      offscreenDraw.drawString(percent + "%", 96, 12);
    }
    // In XOR mode the blue fill shows as blue over white. Over the black text it gives a
    // contrasting color, so the percent stays readable where the bar covers it.
    offscreenDraw.setXORMode(Color.white);
    offscreenDraw.setColor(Color.blue);

    // The bar is twice the percent wide, at most 200 pixels
    offscreenDraw.fillRect(2, 1, percent * 2, 14);
    fileDraw.drawImage(offscreen, 5, 5, this);
    offscreenDraw.dispose();
    fileDraw.dispose();
  }

  /**
   * Handles all of the drawing for the total progress bar of this dialog.
   */
  public void paintTotalBar()
  {
    Graphics totalDraw = totalBar.getGraphics();
    Image offscreen = createImage(203, 16);
    Graphics offscreenDraw = offscreen.getGraphics();
    offscreenDraw.setColor(Color.white);
    offscreenDraw.fill3DRect(0, 0, 204, 16, false);
    offscreenDraw.setColor(Color.black);
    offscreenDraw.setFont(new Font(offscreenDraw.getFont().getName(), Font.PLAIN, 14));
    if(totalPercent < 0)
    {
      offscreenDraw.drawString("unknown", 96, 12);
    }
    else
    {
      offscreenDraw.drawString(totalPercent + "%", 96, 12);
    }
    offscreenDraw.setXORMode(Color.white);
    offscreenDraw.setColor(Color.blue);

    // The bar is twice the percent wide, at most 200 pixels
    offscreenDraw.fillRect(2, 1, totalPercent * 2, 14);
    totalDraw.drawImage(offscreen, 5, 5, this);
    offscreenDraw.dispose();
    totalDraw.dispose();
  }

  /**
   * Formats a number of bytes in human-readable form, as kilobytes
   * or megabytes.
   * @param fileSize The size in bytes.
   * @return The size in human-readable format.
   */
  public String formatSize(long fileSize)
  {
    String size = "";
    // Anything under 1024 bytes, including 0, is shown as 1KB.
    long kilobyteSize = fileSize / 1024L;

    if(kilobyteSize == 0)
    {
      kilobyteSize = 1;
    }

    // Worked example: 1536000 bytes is 1500 KB, which is 1.46 MB and shows as "1.5MB". 500000
    // bytes shows as "488KB".
    double megabyteSize = kilobyteSize / 1024d;
    if(megabyteSize < 1)
    {
      // The default DecimalFormat uses locale grouping, so 1023 can appear as "1,023KB".
      size = new DecimalFormat().format(kilobyteSize) + "KB";
    }
    else
    {
      size = new DecimalFormat("#.#").format(megabyteSize) + "MB";
    }
    return size;
  }
}
