/*
 * Shows a color slider: a draggable thumb over a gradient track that runs from black to a chosen
 * color, and reports the color under the thumb. A touch on the thumb or on the bar moves the
 * thumb. The pixel at the thumb's x in the bottom row of a bitmap copy of the track is then read
 * and passed, with the thumb position divided by max, to the ColorChanger listener. The color
 * setters rebuild the gradient and that bitmap together, so sampling follows what is drawn. max
 * comes from stored preferences or, failing that, from the first measure pass.
 */
package com.gallador.rgb.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gallador.rgb.R;

public class SeekBar extends RelativeLayout {
	ImageView btn,ima;
	/**
	 * Bitmap copy of the track's background; colors are sampled from its bottom row, indexed by
	 * the thumb's x.
	 */
	private Bitmap imageBitmap;
	RelativeLayout relat;
	/**
	 * max is the track's right edge in this layout's coordinates and divides the thumb position;
	 * lat_w is this bar's left edge on the screen.
	 */
	float max=0,lat_w;
	boolean flag=false;
	/**
	 * width is half the thumb's measured width and width_2 a quarter of it, both set in onMeasure.
	 */
	int width,width_2,x=0;
	/**
	 * Gradient stops: a black start, with the end replaced by each color setter.
	 */
	int[] colors=new int[]{Color.BLACK,Color.WHITE};
	int change=0;
	public ColorChanger colorchanger;

	public void setRGB(byte[] data){
	}

	public SeekBar(Context context) {
		super(context);
		init(context);
	}
	public SeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public SeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context){
		SharedPreferences sp=context.getSharedPreferences("led_info",Context.MODE_PRIVATE);
		max=sp.getFloat("max",0);
		relat=(RelativeLayout) View.inflate(context,R.layout.seekbar,this);
		btn=(ImageView) relat.findViewById(R.id.btn_seekbar);
		ima=(ImageView) relat.findViewById(R.id.ima_seekbar);
		// This cast requires the layout to give ima a bitmap background; the setters later swap in
		// a bitmap drawn from their gradient.
		imageBitmap = ((BitmapDrawable) ima.getBackground()).getBitmap();

		this.setWillNotDraw(false);
		
		btn.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("NewApi")
			@Override  
			public boolean onTouch(View v, MotionEvent event) {
				// getRawX counts from the screen's edge, so the bar's own left edge on the screen
				// is taken off it.
				int[] onScreen = new int[2];
				getLocationOnScreen(onScreen);
				lat_w = onScreen[0];
			    switch (event.getAction()) {  
			    case MotionEvent.ACTION_DOWN:
			    	// On press, a thumb lying more than 1px left of the track is snapped to the
			    	// track's start.
			    	if(btn.getX()<ima.getX()-1){
			    		btn.setX(ima.getX());
			    	}
			        break;  
			    case MotionEvent.ACTION_MOVE://移动

					// The thumb follows the finger only while strictly inside the track, e.g. raw
					// x 300, bar at 50 and a 40px thumb give 230, kept if under the track width
					// less one thumb width.
					if((btn.getX()>ima.getX())&&(btn.getX()+width<ima.getWidth())){
						if ((event.getRawX()-width-lat_w>0)&&(event.getRawX()-lat_w-width<ima.getWidth()-width-width)){
							btn.setX(event.getRawX()-width-lat_w);
						}else if((event.getRawX()-width-lat_w<0)){
							btn.setX(0);
						}
					}else if((btn.getX()<=ima.getX())||(btn.getX()<=0)){
						btn.setX(btn.getX()+1);
					}
			        break;  
			    }  
				// At x 0 or less nothing is reported; returning false leaves the event to the
				// button's own handling.
				if(btn.getX()<=0){
					invalidate();
					return false;
				}
				
				int pixel=imageBitmap.getPixel((int)btn.getX(),	imageBitmap.getHeight()-1);
			    int redValue = Color.red(pixel);  
			    int blueValue = Color.blue(pixel);  
			    int greenValue = Color.green(pixel);  
			    // Position as a fraction of max, sent scaled to 0–255, e.g. thumb at 150 with max
			    // 300 gives 127.5.
			    float min=btn.getX()/max;
			    if(colorchanger!=null){
			    	colorchanger.colorchanger(redValue,greenValue,blueValue,min*255,true);
			    }
				invalidate();
				return false;
			}  
		});
	}

	/**
	 * Clamps so the thumb's right edge stays at max; does nothing while max is still zero.
	 */
	public void setBtn_X(float x){
		if(max==0){
			System.out.println("最大值等于0");
			return;
		}
		if(x>max-btn.getWidth()){
			btn.setX(max-btn.getWidth());
			System.out.println("==="+(max-btn.getWidth()));
		}else{
			btn.setX(x);
			System.out.println("---"+x);
		}
		System.out.println("设置位置是="+x);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@SuppressLint("NewApi")
	@Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The children are measured first, so their sizes are known from the first pass on. A
		// stored max takes precedence. Otherwise it is taken from the layout, e.g. ima at x=20
		// and 280 wide gives 300.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(max==0){
			max=ima.getMeasuredWidth()+ima.getX();
		}
		System.out.println("检测值为="+max);
		width=btn.getMeasuredWidth()/2;
		width_2=width/2;
	}

	@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
	@Override  
    public boolean onTouchEvent(MotionEvent event) {  
		System.out.println("进来之后"+event.getX()+"长度"+relat.getWidth()+"XX+"+relat.getX());
		// Touches that would push a centered thumb past the bar's right edge, or lie within a
		// quarter thumb of the track start, are consumed without moving anything.
		if(event.getX()+width>relat.getWidth()){
			return true;
		}

		if(event.getX()-width_2<ima.getX()){
			return true;
		}
		// Centers the thumb on the touch, e.g. touch at 100 with a 40px thumb puts its left edge
		// at 80.
		btn.setX(event.getX()-width);
		
		int pixel;
		// getPixel throws when x lies outside the bitmap; the touch is then consumed without
		// notifying the listener.
		try{
			pixel=imageBitmap.getPixel((int)btn.getX(),imageBitmap.getHeight()-1);
		}catch (Exception e) {
			System.out.println("异常"+e.getMessage());
			return true;
		}
		
	    int redValue = Color.red(pixel);  
	    int blueValue = Color.blue(pixel);  
	    int greenValue = Color.green(pixel);  
	    float min=btn.getX()/max;
	    if(colorchanger!=null){
	    	colorchanger.colorchanger(redValue,greenValue,blueValue,min*255,true);
	    }
		invalidate();
		return true;  
    }

	/**给SeekBar设置颜色*/
	@SuppressLint("NewApi")
	public void setColor(int R,int G,int B){
		// Packs an opaque color, e.g. 255,128,0 gives 0xffff8000; each component must be 0–255 to
		// stay in its own byte.
		colors[1]=0xff000000|(R << 16)|(G << 8)|B;
		GradientDrawable mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colors);  
		mGradientDrawable.setCornerRadius(50);//设置四个角的弧度  
		mGradientDrawable.setSize(ima.getWidth(), ima.getHeight());
		ima.setBackground(mGradientDrawable); //设置view控件的background属性  
		// Redrawing the gradient to a bitmap keeps touch sampling in step with the new colors; the
		// listener then gets the color now under the thumb.
		Bitmap bp=drawableToBitmap(mGradientDrawable);

		imageBitmap=bp;
		int pixel=imageBitmap.getPixel((int)btn.getX(),	imageBitmap.getHeight()-1);
	    int rv = Color.red(pixel);  
	    int bv = Color.blue(pixel);  
	    int gv = Color.green(pixel);  
	    // Scaled to 0–255, as the touch paths send it.
	    float min=btn.getX()/max;
	    if(colorchanger!=null){
	    	colorchanger.colorchanger(rv,gv,bv,min*255,true);
	    }
	}
	
	/**修改SeekBar的默认颜色*/
	public void setColors(double R,double G,double B,double cha,boolean black){
		System.out.println("R="+R+" g="+G+" B="+B);
		// Unlike the touch paths, the listener gets the components divided by cha and the unscaled
		// position fraction.
		colors[1]=0xff000000|((int)R << 16)|((int)G << 8)|((int)B);
		GradientDrawable mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colors);  
		mGradientDrawable.setCornerRadius(50);//设置四个角的弧度  
		mGradientDrawable.setSize(ima.getWidth(), ima.getHeight());
		ima.setBackground(mGradientDrawable); //设置view控件的background属性  
		Bitmap bp=drawableToBitmap(mGradientDrawable);
		imageBitmap=bp;
	    float min=btn.getX()/max;
	    if(colorchanger!=null){
		    	colorchanger.colorchanger((int)(R/cha),(int)(G/cha),(int)(B/cha),min,black);
	    }
	}
	
	/**修改SeekBar的默认颜色*/
	public void setColorsforHOT(int R,int G,int B,float cha,boolean black){
		colors[1]=0xff000000|(R << 16)|(G << 8)|B;
		GradientDrawable mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colors);  
		mGradientDrawable.setCornerRadius(50);//设置四个角的弧度  
		mGradientDrawable.setSize(ima.getWidth(), ima.getHeight());
		ima.setBackground(mGradientDrawable); //设置view控件的background属性  
		Bitmap bp=drawableToBitmap(mGradientDrawable);

		imageBitmap=bp;
	    if(colorchanger!=null){
		    // cha is passed for all three components and the level alike, truncated to int.
		    colorchanger.colorchanger((int)(cha),(int)(cha),(int)(cha),(int)(cha),black);
	    }
	}
	
	/**给SeekBar设置颜色*/
	public void setColors(int R,int G,int B,float min,boolean black){
		colors[1]=0xff000000|(R << 16)|(G << 8)|B;
		GradientDrawable mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colors);  
		mGradientDrawable.setCornerRadius(50);//设置四个角的弧度  
		mGradientDrawable.setSize(ima.getWidth(), ima.getHeight());
		ima.setBackground(mGradientDrawable); //设置view控件的background属性  
		Bitmap bp=drawableToBitmap(mGradientDrawable);

		imageBitmap=bp;
	    if(colorchanger!=null){
		    // The given components reach the listener unchanged, with min truncated to int.
		    colorchanger.colorchanger(R,G,B,(int)min,black);
	    }
	}

	/**
	 * Renders a drawable at its intrinsic size, which must be positive; the setters' gradients
	 * meet this only once ima has a nonzero size. Non-opaque drawables get ARGB_8888 so the
	 * rounded corners keep their transparency.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable){
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565); //这里的Bitmap.Config表示图片的编码格式
		Canvas canvas = new Canvas(bitmap); //将Drawable容纳到Bitmap画板当中
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Takes red, green, blue, a level value and a flag; the touch paths and setColor pass the
	 * sampled color, the position scaled to 0–255, and true.
	 */
	public interface ColorChanger{
		public void colorchanger(int rv, int gv, int bv, float min, boolean flag);
	}
	public void setColorChanger(ColorChanger colorchanger){
		this.colorchanger=colorchanger;
	}

	/**
	 * Track right edge used as the position divisor, zero until stored or measured.
	 */
	public float getMax() {
		return max;
	};



}
