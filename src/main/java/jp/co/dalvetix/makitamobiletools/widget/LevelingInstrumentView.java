/*
 * Draws a red leveling guide from the view's current size on every draw, keeping no state between
 * calls. It draws a full-width horizontal line and a full-height vertical line through the centre,
 * plus six short horizontal ticks at the eighth-height positions above and below it. All positions
 * are integer fractions of width and height.
 */
package jp.co.dalvetix.makitamobiletools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * class LevelingInstrumentView : レベリングの表示
 */
public class LevelingInstrumentView extends View
{
	public LevelingInstrumentView(Context context)
	{
		super(context);
	}

	public LevelingInstrumentView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LevelingInstrumentView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int width = this.getWidth();
		int height = this.getHeight();

		// 背景消去
		canvas.drawColor(Color.TRANSPARENT);

		//--------------------------------------------
		// ペンの準備
		//--------------------------------------------
		Paint pen1 = new Paint();
		pen1.setStyle(Paint.Style.FILL);
		pen1.setARGB(100, 0, 0, 0);

		Paint pen2 = new Paint();
		pen2.setStyle(Paint.Style.FILL);
		pen2.setARGB(255, 255, 255, 255);

		Paint pen4 = new Paint();
		pen4.setStyle(Paint.Style.FILL);
		pen4.setARGB(255, 255, 0, 0);

		Paint pen5 = new Paint();
		pen5.setStyle(Paint.Style.FILL);
		pen5.setARGB(255, 255, 0, 0);

		Paint pen6 = new Paint();
		pen6.setStyle(Paint.Style.FILL);
		pen6.setARGB(255, 255, 0, 0);

		Paint pen7 = new Paint();
		pen7.setStyle(Paint.Style.FILL);
		pen7.setARGB(255, 255, 0, 0);

		Paint pen8 = new Paint();
		pen8.setStyle(Paint.Style.FILL);
		pen8.setARGB(255, 255, 0, 0);

		Paint pen9 = new Paint();
		pen9.setStyle(Paint.Style.FILL);
		pen9.setARGB(255, 255, 0, 0);

		Paint pen10 = new Paint();
		pen10.setStyle(Paint.Style.FILL);
		pen10.setARGB(255, 255, 0, 0);

		Paint pen11 = new Paint();
		pen11.setStyle(Paint.Style.FILL);
		pen11.setARGB(255, 255, 0, 0);

		//--------------------------------------------
		// 座標計算
		//--------------------------------------------
		float x,y;
		int centerX,centerY;
		int unit1X,unit2X,unit3X;
		int unit4Y,unit3Y,unit2Y,unit1Y;

		// Integer division truncates, so with odd sizes the lines sit up to a pixel off the exact
		// centre.
		centerX = width / 2;
		centerY = height / 2;
		// X
		unit1X = (width / 4);
		unit2X = (unit1X / 2);
		unit3X = centerX;
		// Y
		unit4Y = (height / 4);
		unit3Y = (unit4Y / 2);
		unit2Y = centerY;
		unit1Y = (centerY + unit4Y);

		//--------------------------------------------
		// 表示(中心線)
		//--------------------------------------------
		x = 0;
		y = centerY;
		canvas.drawLine(x, y, width, y, pen4);

		// Ticks run from unit1X+unit2X to unit3X+unit2X, about 3/8 to 5/8 of the width; with width
		// 400 that is x=150 to 250.
		x = unit1X + unit2X;
		y = unit4Y;
		canvas.drawLine(x, y, unit3X + unit2X, y, pen5);
		// 上
		y = unit3Y;
		canvas.drawLine(x, y, unit3X + unit2X, y, pen6);
		y = (unit3Y) + unit4Y;
		canvas.drawLine(x, y, unit3X + unit2X, y, pen7);
		// 下
		y = unit1Y;
		canvas.drawLine(x, y, unit3X + unit2X, y, pen8);
		y = (unit3Y) + unit2Y;
		canvas.drawLine(x, y, unit3X + unit2X, y, pen9);
		y = (unit3Y) + unit1Y;
		canvas.drawLine(x, y, unit3X + unit2X, y, pen10);

		// 縦
		x = centerX;
		y = 0;
		canvas.drawLine(x, y, x, height, pen11);

		super.onDraw(canvas);
	}
}
