/*
 * Shows the current date and time as a grid of digit and month images that refreshes once a second
 * while the view is attached. init inflates the layout and keeps an ImageView for each digit.
 * Attaching starts a Timer whose task posts the refresh work to the UI thread, and detaching
 * cancels it. Each refresh reads the clock into one Calendar shared by every ClockView and picks a
 * drawable for each digit from the image tables.
 */
package jp.co.dalvetix.makitamobiletools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.dalvetix.makitamobiletools.R;

public class ClockView extends FrameLayout {
  /**
   * Shared by all instances. Only the posted runnables use it, so only the UI thread touches it.
   */
  private static final Calendar calendar = Calendar.getInstance(Locale.getDefault());

  private static final int NO_COLON = R.drawable.clockview_no_colon;
  private static final int NO_SMALL_COMMA = R.drawable.clockview_no_small_comma;
  private static final int NO_BLANK = R.drawable.clockview_no_blank;
  /**
   * Indexed by digit value 0 to 9, so the order must stay ascending. NO is used for the time and
   * NO_SMALL for the date.
   */
  private static final int[] NO = {
      R.drawable.clockview_no_0,
      R.drawable.clockview_no_1,
      R.drawable.clockview_no_2,
      R.drawable.clockview_no_3,
      R.drawable.clockview_no_4,
      R.drawable.clockview_no_5,
      R.drawable.clockview_no_6,
      R.drawable.clockview_no_7,
      R.drawable.clockview_no_8,
      R.drawable.clockview_no_9,
  };

  private static final int[] NO_SMALL = {
      R.drawable.clockview_no_small_0,
      R.drawable.clockview_no_small_1,
      R.drawable.clockview_no_small_2,
      R.drawable.clockview_no_small_3,
      R.drawable.clockview_no_small_4,
      R.drawable.clockview_no_small_5,
      R.drawable.clockview_no_small_6,
      R.drawable.clockview_no_small_7,
      R.drawable.clockview_no_small_8,
      R.drawable.clockview_no_small_9,
  };

  /**
   * Indexed by Calendar.MONTH, which runs from 0 for January to 11 for December.
   */
  private static final int[] MONTH = {
      R.drawable.clockview_month_jan,
      R.drawable.clockview_month_feb,
      R.drawable.clockview_month_mar,
      R.drawable.clockview_month_apr,
      R.drawable.clockview_month_may,
      R.drawable.clockview_month_jun,
      R.drawable.clockview_month_jul,
      R.drawable.clockview_month_aug,
      R.drawable.clockview_month_sep,
      R.drawable.clockview_month_oct,
      R.drawable.clockview_month_nov,
      R.drawable.clockview_month_dec,
  };

  private Timer timer;

  private ImageView yearImageView1;
  private ImageView yearImageView2;
  private ImageView yearImageView3;
  private ImageView yearImageView4;
  private ImageView monthImageView;
  private ImageView dateImageView1;
  private ImageView dateImageView2;
  private ImageView hourImageView1;
  private ImageView hourImageView2;
  private ImageView minuteImageView1;
  private ImageView minuteImageView2;
  private ImageView secondImageView1;
  private ImageView secondImageView2;

  public ClockView(Context context) {
    super(context);
    init();
  }

  public ClockView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    // Inflated without a parent, so it is given MATCH_PARENT params centred in the frame before it
    // is added.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.view_clockview, null);
    yearImageView1 = (ImageView) view.findViewById(R.id.clockview_yearImageView_1);
    yearImageView2 = (ImageView) view.findViewById(R.id.clockview_yearImageView_2);
    yearImageView3 = (ImageView) view.findViewById(R.id.clockview_yearImageView_3);
    yearImageView4 = (ImageView) view.findViewById(R.id.clockview_yearImageView_4);
    monthImageView = (ImageView) view.findViewById(R.id.clockview_monthImageView);
    dateImageView1 = (ImageView) view.findViewById(R.id.clockview_dateImageView_1);
    dateImageView2 = (ImageView) view.findViewById(R.id.clockview_dateImageView_2);
    hourImageView1 = (ImageView) view.findViewById(R.id.clockview_hourImageView_1);
    hourImageView2 = (ImageView) view.findViewById(R.id.clockview_hourImageView_2);
    minuteImageView1 = (ImageView) view.findViewById(R.id.clockview_minuteImageView_1);
    minuteImageView2 = (ImageView) view.findViewById(R.id.clockview_minuteImageView_2);
    secondImageView1 = (ImageView) view.findViewById(R.id.clockview_secondImageView_1);
    secondImageView2 = (ImageView) view.findViewById(R.id.clockview_secondImageView_2);
    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    layoutParams.gravity = Gravity.CENTER;
    view.setLayoutParams(layoutParams);
    this.addView(view);
  }

  @Override
  protected void onAttachedToWindow() {
    // a cancelled Timer cannot be reused after the view is re-attached
    timer = new Timer();
    // The first tick runs at once, then one every 1000 ms on the Timer's own thread.
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        refresh();
      }
    }, 0, 1000);
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    try {
      // Any exception from cancel is ignored, so detaching still reaches the superclass call.
      timer.cancel();
    } catch(Exception e) {
    }
    super.onDetachedFromWindow();
  }

  private void refresh() {
    // The Timer thread cannot touch views, so the updates are posted to the view; while it is
    // detached they wait for it to be attached again.
    post(new Runnable() {
      @Override
      public void run() {
        calendar.setTime(new Date());
        // Digit n of a value is (value / 10^n) % 10, with view 1 holding the ones digit: for 1234,
        // views 1 to 4 get 4, 3, 2 and 1.
        yearImageView1.setImageResource(NO_SMALL[(calendar.get(Calendar.YEAR) / 1) % 10]);
        yearImageView2.setImageResource(NO_SMALL[(calendar.get(Calendar.YEAR) / 10) % 10]);
        yearImageView3.setImageResource(NO_SMALL[(calendar.get(Calendar.YEAR) / 100) % 10]);
        yearImageView4.setImageResource(NO_SMALL[(calendar.get(Calendar.YEAR) / 1000) % 10]);
        monthImageView.setImageResource(MONTH[calendar.get(Calendar.MONTH)]);
        // Day 31 gives 1 to dateImageView1 and 3 to dateImageView2; days below 10 show a leading
        // 0.
        dateImageView1.setImageResource(NO_SMALL[(calendar.get(Calendar.DATE) / 1) % 10]);
        dateImageView2.setImageResource(NO_SMALL[(calendar.get(Calendar.DATE) / 10) % 10]);
        // Calendar.HOUR is the 12-hour field, from 0 to 11, so 7 PM shows 07 and noon shows 00.
        hourImageView1.setImageResource(NO[(calendar.get(Calendar.HOUR) / 1) % 10]);
        hourImageView2.setImageResource(NO[(calendar.get(Calendar.HOUR) / 10) % 10]);
        minuteImageView1.setImageResource(NO[(calendar.get(Calendar.MINUTE) / 1) % 10]);
        minuteImageView2.setImageResource(NO[(calendar.get(Calendar.MINUTE) / 10) % 10]);
        // Second 9 gives 9 and 0, so all the time fields show two digits.
        secondImageView1.setImageResource(NO[(calendar.get(Calendar.SECOND) / 1) % 10]);
        secondImageView2.setImageResource(NO[(calendar.get(Calendar.SECOND) / 10) % 10]);
      }
    });
  }
}
