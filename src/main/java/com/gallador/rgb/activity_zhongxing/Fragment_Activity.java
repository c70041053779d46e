/*
 * Hosts the control screen for one light or a group, swapping a color fragment, a
 * Hot_clod_Fragment and a scene fragment inside R.id.fragment through three tab buttons, and
 * sending color or white packets through LeService when a tab is chosen. The launching Intent
 * decides the path: Action "one" drives the light at index imgVid in LeService.ledinfo, Action
 * "all" loops over the ids list, and type picks which scene fragment class is used. The static
 * isRgbActivity flag is shared with background threads so that queued writes of one kind are
 * dropped once the other tab has been chosen. For a single light, the back paths return result
 * code 1 with its id, name and address, and a disconnect broadcast for that light closes the
 * screen.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallador.rgb.R;
import com.gallador.rgb.data.Led_info;
import com.gallador.rgb.fragment.Color_Fragment;
import com.gallador.rgb.fragment.Hot_clod_Fragment;
import com.gallador.rgb.fragment.Scene_fragment;
import com.gallador.rgb.fragment.Scene_fragment_6;
import com.gallador.rgb.service.LeService;

import java.util.ArrayList;

public class Fragment_Activity extends FragmentActivity  implements View.OnClickListener{

	Hot_clod_Fragment hot_clod_fragment;
	Scene_fragment scene_fragment;
	Scene_fragment_6 scene_fragment6;
	Color_Fragment color_fragment;
	FragmentManager manager;
	Button btn_r,btn_b,btn_g;
	ImageView backImgBtn;
	ImageView alarm_clock;
	/**
	 * Which tab is showing: 1 color, 2 scene, 3 the Hot_clod_Fragment tab. It stays 0 until the
	 * first tab click, and onClick returns early when the current tab is clicked again.
	 */
	int flag=0;
	TextView device_name;
	TextView txt_previous;
	String device_mac="";
	SharedPreferences sp;
	/**
	 * Index into LeService.ledinfo and the id passed to writeValueToPeripheral on the single-light
	 * path. It defaults to 0 when the extra is absent.
	 */
	int imgVid=0;
	int run_one=0;
	
	/**
	 * "one" means a single light and "all" means the ids list. Any other value, or null, shows the
	 * color fragment under the group title.
	 */
	String action="";
	ArrayList<String> address=null;
	ArrayList<Integer> ids=null;
	
	/**
	 * A value of 0 closes the screen at once. Otherwise it chooses the scene fragment class.
	 */
	int type=0;

	MyApplication application;
	/**
	 * Set true by the color tab and false by the btn_b tab. It is volatile because delayed writes
	 * read it when they run, so a write queued by one tab is skipped once the other tab has
	 * flipped it.
	 */
	static volatile boolean isRgbActivity =false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because window features can't be
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		application=(MyApplication)getApplication();
		setContentView(R.layout.control_fragment);
		sp=getSharedPreferences("led_info", Context.MODE_PRIVATE);
		device_mac=getIntent().getStringExtra("device");
		action=getIntent().getStringExtra("Action");
		address=getIntent().getStringArrayListExtra("Address");
		ids=getIntent().getIntegerArrayListExtra("ids");
		type=getIntent().getIntExtra("type",0);
		if (type==0) {
			finish();
		}
		imgVid=getIntent().getIntExtra(Main2Activity.IMGVIEW_ID,0);
		txt_previous=(TextView)findViewById(R.id.txt_previous);
		device_name=(TextView)findViewById(R.id.device_name);
		
		// The buttons are looked up here because the tab highlighting below uses them.
		init(this);
		
		if (action!=null&&action.equals("one")) {
			device_name.setOnClickListener(this);
			String name=getIntent().getExtras().getString("name", "");
			device_name.setText(name);
			
				// True for every mode other than 2 and 5; mode 4, for example, also lands on the
				// color fragment. Only modes 2 and 5 reach the else branch.
				if(LeService.ledinfo.get(imgVid).getMode()==1||(LeService.ledinfo.get(imgVid).getMode()!=2&&LeService.ledinfo.get(imgVid).getMode()!=5)){
					color_fragment =new  Color_Fragment();
					// manager is assigned on every branch because onClick begins its transaction
					// with it.
					manager=getSupportFragmentManager();
					FragmentTransaction transaction=manager.beginTransaction();
					transaction.add(R.id.fragment, color_fragment);
					transaction.show(color_fragment);
					transaction.commit();
					
					btn_r.setBackgroundResource(R.drawable.rgb_button);
					btn_g.setBackgroundResource(R.drawable.rgb_button2);
					btn_b.setBackgroundResource(R.drawable.rgb_button2);
					btn_r.setTextColor(getResources().getColor(R.color.white));
					btn_b.setTextColor(getResources().getColor(R.color.black));
					btn_g.setTextColor(getResources().getColor(R.color.black));
					
				}else if(LeService.ledinfo.get(imgVid).getMode()==2||LeService.ledinfo.get(imgVid).getMode()==5){		
					if (LeService.ledinfo.get(imgVid).getMode()==2) {
					
						hot_clod_fragment=new Hot_clod_Fragment();
						manager=getSupportFragmentManager();
						FragmentTransaction transaction=manager.beginTransaction();
						transaction.add(R.id.fragment, hot_clod_fragment);
						transaction.show(hot_clod_fragment);
						transaction.commit();
						
						btn_b.setBackgroundResource(R.drawable.rgb_button);
						btn_g.setBackgroundResource(R.drawable.rgb_button2);
						btn_r.setBackgroundResource(R.drawable.rgb_button2);
						btn_r.setTextColor(getResources().getColor(R.color.black));
						btn_b.setTextColor(getResources().getColor(R.color.white));
						btn_g.setTextColor(getResources().getColor(R.color.black));
						
						
					}else if (LeService.ledinfo.get(imgVid).getMode()==5) {
						
						manager=getSupportFragmentManager();
						FragmentTransaction transaction=manager.beginTransaction();
						
						// In onCreate, type 1 picks Scene_fragment and any other nonzero type
						// picks Scene_fragment_6.
						if (type==1) {
						scene_fragment =new Scene_fragment();
						transaction.add(R.id.fragment, scene_fragment);
						transaction.show(scene_fragment);
						transaction.commit();
						}else {
							scene_fragment6 =new Scene_fragment_6();
							transaction.add(R.id.fragment, scene_fragment6);
							transaction.show(scene_fragment6);
							transaction.commit();
						}
						
						btn_b.setBackgroundResource(R.drawable.rgb_button2);
						btn_g.setBackgroundResource(R.drawable.rgb_button);
						btn_r.setBackgroundResource(R.drawable.rgb_button2);
						btn_g.setTextColor(getResources().getColor(R.color.white));
						btn_b.setTextColor(getResources().getColor(R.color.black));
						btn_r.setTextColor(getResources().getColor(R.color.black));	
							
					}
					
				}
				
		}else {
			// Group path: the title is the group label and the color fragment is shown, but no tab
			// button is highlighted here.
			device_name.setText(R.string.light_group);
			color_fragment =new  Color_Fragment();
			manager=getSupportFragmentManager();
			FragmentTransaction transaction=manager.beginTransaction();
			transaction.add(R.id.fragment, color_fragment);
			transaction.show(color_fragment);
			transaction.commit();
			
			
		}
		
	}
	
    /**
     * Routes clicks from the three tab buttons and the two image buttons to onClick. device_name
     * is wired separately in onCreate, and only on the single-light path.
     */
    private void init(Activity activity){
    	
    	btn_b = (Button)activity.findViewById(R.id.btn_b);
        btn_r = (Button)activity.findViewById(R.id.btn_r);
        btn_g = (Button)activity.findViewById(R.id.btn_g);
        backImgBtn=(ImageView) findViewById(R.id.backImgBtn);
        alarm_clock=(ImageView)findViewById(R.id.alarm_clock);
        btn_b.setOnClickListener(this);
        btn_g.setOnClickListener(this);
        btn_r.setOnClickListener(this);
        backImgBtn.setOnClickListener(this);
        alarm_clock.setOnClickListener(this);
       
    }
	@Override
	public void onClick(View v) {
		// Each tab click builds one transaction. It adds the target fragment on first use, hides
		// the others and shows the target, so fragment state survives tab switches.
		FragmentTransaction transaction=manager.beginTransaction();
		switch (v.getId()) {
		case R.id.btn_r:
			// This is set before the flag check, so even a repeat click keeps pending color writes
			// alive and cancels pending white writes.
			isRgbActivity = true;
			if (flag==1) {
				return;
			}
			btn_r.setBackgroundResource(R.drawable.rgb_button);
			btn_g.setBackgroundResource(R.drawable.rgb_button2);
			btn_b.setBackgroundResource(R.drawable.rgb_button2);
			btn_r.setTextColor(getResources().getColor(R.color.white));
			btn_b.setTextColor(getResources().getColor(R.color.black));
			btn_g.setTextColor(getResources().getColor(R.color.black));
			if (color_fragment==null) {
				color_fragment=new  Color_Fragment();
				transaction.add(R.id.fragment, color_fragment);
			}
			// In onClick, types 2, 3 and 4 use Scene_fragment_6 and any other type uses
			// Scene_fragment.
			if (type==2||type==3||type==4) {
				System.out.println("type="+type);
				if (scene_fragment6!=null) {
					transaction.hide(scene_fragment6);
				}
			}else {
				if (scene_fragment!=null) {
					transaction.hide(scene_fragment);
				}
			}
			
			if (hot_clod_fragment!=null) {
				transaction.hide(hot_clod_fragment);
			}
			transaction.show(color_fragment);
			transaction.commit();
			flag=1;
			
			if ("one".equals(action)) {
				Led_info led_info=LeService.ledinfo.get(imgVid);
				// Mode 4 stops here: the tab switches, but the stored mode and color stay
				// unchanged and nothing is sent.
				if (led_info.getMode()==4) {
					return;
				}
				// Index 0 holds the mode byte and indices 1 to 3 hold the channels printed as R, G
				// and B below. With no stored color the default is {0, 0xFF, 0, 0}, since
				// (byte)(255&0xff) is -1, which is 0xFF; index 0 is then set to 1.
				byte rgb []=led_info.getRgb();
				if (rgb==null) {
					rgb=new byte[4];
					if (led_info.getMode()==2) {
						rgb[1]=(byte) (255&0xff);
						rgb[2]=0;
						rgb[3]=0;
					}else{
						rgb[1]=(byte) (255&0xff);
						rgb[2]=0;
						rgb[3]=0;
					}
					System.out.println("没有RGB值");
				}
				if (color_fragment!=null) {
					
					// The mode and color are stored on the shared Led_info before update() so the
					// color fragment redraws from these values.
					led_info.setMode(1);
					rgb[0]=0x01;
					led_info.setRgb(rgb);
					
					color_fragment.update();
				}
				// Color packet: 0xfa, 0x01, the three channels, then two zeros. For example, the
				// default color gives fa 01 ff 00 00 00 00.
				final	byte send[]=new byte[7];
				send[0]=(byte) 0xfa;
				send[1]=0x01;
				send[2]=rgb[1];
				send[3]=rgb[2];
				send[4]=rgb[3];
				System.out.println("R:"+(byte)(rgb[1]&0xff)+"  G="+rgb[2]+"   B="+rgb[3]);
				send[5]=0;
				send[6]=0;
				
				// Sends the packet three times, 200 ms apart, at about 200, 400 and 600 ms after
				// the click. Each write is posted to the UI thread and skipped if isRgbActivity
				// has been cleared by then.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						for(int i=0;i<3;i++){
							try {
								Thread.sleep(200);
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if (isRgbActivity) {
											
											application.mLeService.writeValueToPeripheral(imgVid, send);
										}
										
									}
								});
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
				
			}else {
				if ("all".equals(action)) {
					
					// Each id gets its own packet from its stored color, defaulting to a full
					// first channel, and its own sending thread. ids must be non-null on this
					// path.
					for(final int id:ids){
						byte rgb []=LeService.ledinfo.get(id).getRgb();
						if (rgb==null) {
							rgb=new byte[4];
							
							rgb[1]=(byte) (255&0xff);
							rgb[2]=0;
							rgb[3]=0;
							
						}
						final	byte send[]={(byte) 0xfa,0x01,rgb[1],rgb[2],rgb[3]
								,0,0}; 
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								for(int i=0;i<3;i++){
									try {
										Thread.sleep(200);
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												if (isRgbActivity) {
													
													application.mLeService.writeValueToPeripheral(id, send);
												}
												
											}
										});
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
					}
					
				
				}
			}
			
			break;
		case R.id.btn_g:
			
			// The scene tab sends nothing and leaves isRgbActivity unchanged.
			if (flag==2) {
				return;
			}
			if (type==2||type==3||type==4) {
				if (scene_fragment6==null) {
					scene_fragment6=new Scene_fragment_6();
					transaction.add(R.id.fragment, scene_fragment6);
				}
			}else {
				if (scene_fragment==null) {
					scene_fragment=new Scene_fragment();
					transaction.add(R.id.fragment, scene_fragment);
				}
			}
			if (color_fragment!=null) {
				transaction.hide(color_fragment);
			}
			if (hot_clod_fragment!=null) {
				transaction.hide(hot_clod_fragment);
			}
			// clean() runs on every entry to the scene tab, so the scene view is reset on each
			// visit.
			if (type==2||type==3||type==4) {
				transaction.show(scene_fragment6);
				scene_fragment6.clean();
			}else {
				transaction.show(scene_fragment);
				scene_fragment.clean();
			}
			
			
			transaction.commit();
			
			btn_g.setBackgroundResource(R.drawable.rgb_button);
			btn_r.setBackgroundResource(R.drawable.rgb_button2);
			btn_b.setBackgroundResource(R.drawable.rgb_button2);
			btn_g.setTextColor(getResources().getColor(R.color.white));
			btn_r.setTextColor(getResources().getColor(R.color.black));
			btn_b.setTextColor(getResources().getColor(R.color.black));
			flag=2;
			break;
		case R.id.btn_b:
			// Cleared before the flag check, mirroring btn_r, so pending color writes are dropped
			// from this point on.
			isRgbActivity = false;
			if (flag==3) {
				return;
			}
			btn_b.setBackgroundResource(R.drawable.rgb_button);
			btn_b.setTextColor(getResources().getColor(R.color.white));
			btn_r.setTextColor(getResources().getColor(R.color.black));
			btn_g.setTextColor(getResources().getColor(R.color.black));
			btn_g.setBackgroundResource(R.drawable.rgb_button2);
            btn_r.setBackgroundResource(R.drawable.rgb_button2);
            if (hot_clod_fragment==null) {
            	hot_clod_fragment=new Hot_clod_Fragment();
            	transaction.add(R.id.fragment, hot_clod_fragment);
			}
            if (color_fragment!=null) {
            	transaction.hide(color_fragment);
			}
            if (type==2||type==3||type==4) {
            	if (scene_fragment6!=null) {
            		transaction.hide(scene_fragment6);
            	}
    		}else {
    			if (scene_fragment!=null) {
    				transaction.hide(scene_fragment);
    			}
    		}
            
			transaction.show(hot_clod_fragment);
			transaction.commit();
			flag=3;
			
			if ("one".equals(action)) {
				Led_info led_info=LeService.ledinfo.get(imgVid);
				
				if (led_info.getMode()==4) {
					return;
				}
				
				// Mode 2 is stored before update() so Hot_clod_Fragment redraws for it.
				led_info.setMode(2);
				hot_clod_fragment.update();
				// White packet: 0xfa, 0x02, W, then four zeros.
				final	byte send[]={(byte) 0xfa,0x02,led_info.getW(),0,0,0
						,0};
				// Uses the same three-send schedule as the color tab, but each write is gated on
				// isRgbActivity being false.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						for(int i=0;i<3;i++){
							
							try {
								Thread.sleep(200);
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if (!isRgbActivity) {
											
											application.mLeService.writeValueToPeripheral(imgVid, send);
										}
										
									}
								});
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
						}
					}
				}).start();
				
			}else if ("all".equals(action)) {
				// Each light is sent its own stored W value, with one thread per id.
				for(final int id:ids){
					final byte send[]={(byte) 0xfa,0x02,LeService.ledinfo.get(id).getW(),0,0,0
							,0};
					 new Thread(new Runnable() {
						 
						@Override
						public void run() {
							for(int i=0;i<3;i++){
								try {
									Thread.sleep(200);
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if (!isRgbActivity) {
												
												application.mLeService.writeValueToPeripheral(id,send);
											}
											
										}
									});
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
				}
				
				
			}
			
			
			break;
		case R.id.device_name:
			// Only reachable on the single-light path, where device_name receives this listener.
			show(this, device_name, device_mac).show();
			break;
		case R.id.alarm_clock:
			Intent toMenuActivity = new Intent(this,
					MenuActivity.class);
			startActivity(toMenuActivity);
			break;
		case R.id.backImgBtn:
			// Only a single light returns result 1 with its id, name and address. The name is read
			// from device_name, so a rename made in the dialog is passed back.
			if ("one".equals(action)) {
				Intent intent = new Intent();
				intent.putExtra("id", imgVid);
				intent.putExtra("name", device_name.getText().toString());
				intent.putExtra("address", device_mac);
				setResult(1, intent);
				System.out.println("执行返回操作");
			}
            finish();
			
			break;

		}

	}
	
	/**
	 * Called from onResume and undone in onPause, so the receiver is active only while the screen
	 * is in front.
	 */
	private void registerLeSerivceBroadcastReceiver() {
		LocalBroadcastManager.getInstance(this).registerReceiver(fReceiver,makeLeServiceUpdateIntentFilter());
	  }
	  private IntentFilter makeLeServiceUpdateIntentFilter() {
	
		// Six actions are subscribed, but onReceive acts only on ACTION_DISCONNECTED.
		final IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(LeService.ACTION_CONNECTED);
		intentFilter.addAction(LeService.ACTION_DISCONNECTED);
		intentFilter.addAction(LeService.ACTION_CONNECT_FAIL);
		intentFilter.addAction(LeService.ACTION_NOTIFICATION);
		intentFilter.addAction(LeService.ACTION_CONNECTED_BY_ADDR);
		intentFilter.addAction(LeService.ACTION_SETTIME);
		return intentFilter;
		
	  }
	private BroadcastReceiver fReceiver=new BroadcastReceiver() {
		  @Override
	  public void onReceive(Context context, Intent intent) {
	   // This local shadows the action field, so the mode check below uses
	   // Fragment_Activity.this.action.
	   final String action=intent.getAction();
		if(action.equals(LeService.ACTION_DISCONNECTED)){
			System.out.println("来自Fragment");
			// The screen closes only for a single light whose index matches. A disconnect of
			// another light, or any disconnect in group mode, is ignored, and a missing extra
			// reads as 0.
			int imgVid=intent.getIntExtra(LeService.EXTRA_IMGVID, 0);
			if ("one".equals(Fragment_Activity.this.action)&&imgVid==Fragment_Activity.this.imgVid) {
				finish();
			}
		}
		}
	};
  @Override
  protected void onResume() {
		super.onResume();
		registerLeSerivceBroadcastReceiver();
	}
	/**
	 * Builds, but does not show, a rename dialog. It is prefilled with the current name and capped
	 * at 8 characters by the input filter.
	 */
	public Dialog show(Context context,final TextView txt_name,final String address){
		final EditText ed = new EditText(context);
		ed.setText(txt_name.getText());
		ed.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
		return new AlertDialog.Builder(context)
				.setTitle(R.string.rename)
				.setView(ed)
				.setPositiveButton(R.string.confirm,
						 new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String name= ed.getText().toString();
								
								// An empty name is ignored, though the dialog still closes.
								if(name==null||name.length()<=0)return;
								
								txt_name.setText(name);
								// The name is saved in the led_info preferences under the device
								// address, written to the peripheral as default-charset bytes, and
								// cached in application.address_name.
								SharedPreferences.Editor editor =sp.edit();
								editor.putString(address, name);
								editor.commit();

								application.mLeService.writeNameToPeripheral(address, name.getBytes());
								application.address_name.put(address, name);
							
								// Waits 500 ms off the UI thread, then asks LeService on the UI
								// thread to read back the name status for this address.
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										try {
											Thread.sleep(500);
										} catch (Exception e) {
											System.out.println("---"+e.getMessage());
										}
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												
												application.mLeService.readName_status(address);
												
											}
										});
									}
								}).start();

							}
						
						})
						.setNegativeButton(R.string.cancel, null)
						.create();
			}
	
	@Override
	protected void onDestroy() {
		// Repeats the single-light result that the back paths set.
		if ("one".equals(action)) {
			Intent intent = new Intent();
			intent.putExtra("id", imgVid);
			intent.putExtra("name", device_name.getText().toString());
			intent.putExtra("address", device_mac);
			setResult(1,intent);
			System.out.println("执行返回操作"+device_name.getText().toString()+device_mac);
			finish();
		}
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, with repeat count 0, sets the result. super.onKeyDown still
		// runs and handles the key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK &&
			event.getRepeatCount() == 0) {
				if ("one".equals(action)) {
					Intent intent = new Intent();
					intent.putExtra("id", imgVid);
					intent.putExtra("name", device_name.getText().toString());
					intent.putExtra("address", device_mac);
					setResult(1,intent);
					System.out.println("执行返回操作");
					finish();
				}
			}
		return super.onKeyDown(keyCode, event);
	}
	  @Override
	  protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(fReceiver);
		super.onPause();
	}
}
