/*
 * Lists the mp4 and 3gp videos found on the device and lets the user act on each one. refresh
 * scans on a worker thread, filling the shared items list. It reads either a chosen folder (flat,
 * or recursively through InFile) or the MediaStore video tables. It then posts to the main thread
 * to sort the list and build the scrolling banner, the settings button and the ListView.
 * MovieInfoAdapter draws each row with an invisible button whose text is the row index, and its
 * menu uses that index to play, grab frames, share, rename, delete, copy or move the file.
 * GetDirectory handles the folder choice for copy and move, and onActivityResult rescans after
 * settings and registers grabbed images.
 */
package your.jun.FrameGrabber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as its own AnimationListener, so the banner is restarted from onAnimationEnd. It is also
 * the click listener of the settings button, which onClick recognises by its "Setting" tag.
 */
public class VideoListActivity extends Activity implements Animation.AnimationListener,View.OnClickListener
{

	/**
	 * listView and adapter are recreated on every refresh; the menu handlers call
	 * adapter.notifyDataSetChanged after changing items, so they act on the adapter of the latest
	 * scan.
	 */
	ListView listView;
	MovieInfoAdapter adapter;
	
	ProgressDialog progressDialog;
	/**
	 * Shared list of found videos. The refresh worker thread and InFile append to it, while the
	 * sort and the adapter read it on the main thread. The menu handlers remove or edit entries by
	 * the row index stored in each row's button text, so list order and adapter positions must
	 * stay the same.
	 */
	List<MovieInfo> items = new ArrayList<MovieInfo>();
	 
	RelativeLayout	relativeLayout;
	
	/**
	 * Banner view and its animation set, created in refresh and used again by onAnimationStart and
	 * onAnimationEnd.
	 */
	BordView	AnbordView;
	AnimationSet anim;
	/**
	 * Request codes for onActivityResult: SETTING triggers a rescan and FRAME_CODE registers a
	 * grabbed image. PLAY_CODE has no branch there, so returning from playback changes nothing.
	 */
	private final int PLAY_CODE=1501;
	private final int SETTING=1111;
	private final int FRAME_CODE=1980;
	
	/**
	 * Root vertical layout passed to setContentView; it stays null until the first scan finishes,
	 * which is why refresh checks it before clearing.
	 */
	LinearLayout 	linerLayout=null; 
	
	/**
	 * Rebuilds the screen in three steps: reset state and show a non-cancelable spinner on the
	 * calling thread, scan on a new thread, then build the views through a Handler made here. The
	 * caller must therefore be on the main thread, which holds for both onCreate and
	 * onActivityResult.
	 */
	void refresh(){
		
		System.out.println("Environment.MEDIA_MOUNTED.equals(Environment.MEDIA_MOUNTED)"+Environment.MEDIA_MOUNTED.equals(Environment.MEDIA_MOUNTED));
		
		// Starts false and becomes true as soon as any video is added; the main-thread step uses
		// it to choose between a blank footer and the help text.
		find=false;
		
		// Drops the views of the previous scan so the old list is not shown while the new one is
		// built.
		if(linerLayout!=null){
			linerLayout.removeAllViews();
		}
		
		items.clear();
		SharedPreferences prefs =
			      PreferenceManager.getDefaultSharedPreferences(VideoListActivity.this);
		// "sm" (default true) decides whether thumbnails are loaded. "ws" (default false) switches
		// from the MediaStore scan to scanning the folder saved under "FileSelect", which defaults
		// to the external storage root.
		final boolean Thumbnail = prefs.getBoolean("sm", true);
		final boolean workspace = prefs.getBoolean("ws", false);
		progressDialog = new ProgressDialog(VideoListActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		String workspacetext;
		if(workspace==true){
			workspacetext= prefs.getString("FileSelect",Environment.getExternalStorageDirectory().getAbsolutePath());
			progressDialog.setMessage("ワークスペース内("+workspacetext+")の動画を探索中・・・");
		}else{
			workspacetext= "SDカード内";
			progressDialog.setMessage("SDカード内の動画を探索中・・・");
		}
		// Copied to a final local so the posted Runnable can put the workspace name into the
		// banner text.
		final String workspacetext2=workspacetext;
		progressDialog.setCancelable(false);
		progressDialog.show();
		// Created on the calling thread, so runnables posted to it from the worker run on that
		// thread's looper.
		final Handler handler = new Handler();
		
		new Thread(
				new Runnable()
				{
					public void run(){
						
						// Chooses one of three scan modes. Workspace without "underws" lists only
						// the files directly in the folder. Workspace with "underws" recurses
						// through InFile. Otherwise the external MediaStore video table is read,
						// plus the internal one when "all" is set.
						if(workspace==true){
						    SharedPreferences prefs =
							      PreferenceManager.getDefaultSharedPreferences(VideoListActivity.this);
							if(!prefs.getBoolean("underws", false)){

								if(new File(prefs.getString("FileSelect",Environment.getExternalStorageDirectory().getAbsolutePath())).exists()){
									File[] f = new File(prefs.getString("FileSelect",Environment.getExternalStorageDirectory().getAbsolutePath())).listFiles();
									
									// listFiles returns null for a folder it cannot read; the f !=
									// null test makes the loop skip it instead of failing.
									for (int i = 0; f != null && i < f.length; i++) {
										// Matches on the text after the last dot,
										// case-sensitively: "clip.mp4" passes, while "clip.MP4"
										// and "clip.avi" do not.
										if (!f[i].isDirectory()&&(getSuffix(f[i].getName()).equals("mp4")||getSuffix(f[i].getName()).equals("3gp"))) {
											Bitmap bmp=null;
											try{
												ContentResolver cr = getContentResolver();
												// The pattern "%" + path matches any MediaStore row
												// whose data column ends with this path. When there
												// is no row, the column read after moveToFirst
												// throws, and the catch builds the thumbnail from
												// the file itself with ThumbnailUtils.
												Cursor cursor = managedQuery(
														MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
														null,
														"_data like ?",
														new String[]{"%"+f[i].getPath()}, 
														null);    
												cursor.moveToFirst();    
														
													long id=cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
													if(Thumbnail){
														bmp=MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MICRO_KIND,null); 
													}
												}catch(Exception e){
													bmp=null;
													if(Thumbnail){
														bmp = ThumbnailUtils.createVideoThumbnail(
															f[i].getPath(),
															MediaStore.Video.Thumbnails.MICRO_KIND);
													}
												}
												// A file that cannot be read is left out, and the
												// scan goes on with the next one.
												try{
												MediaMetadataRetriever mmr=new MediaMetadataRetriever();
												mmr.setDataSource(f[i].getPath());
												
												items.add(
														new MovieInfo(
																VideoListActivity.this,
																bmp,
																f[i].getName(),
																f[i].getPath(),
																String.valueOf(new MovieEditor().getFileSize(f[i].getPath())),
																mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION),
																null

																)
														);
												find=true;
												mmr.release();
												}catch(Exception e){
												}
											}
										}
								}
							}else{
							//サブフォルダも参照する


								if(new File(prefs.getString("FileSelect",Environment.getExternalStorageDirectory().getAbsolutePath())).exists()){
									// Recursive variant. The folder's existence is checked first,
									// so a missing workspace gives an empty list and the help
									// text.
									InFile(prefs.getString("FileSelect",Environment.getExternalStorageDirectory().getAbsolutePath()),Thumbnail);
								}
							}
							
						}else{
						
							Cursor cursor =null;
							
						try{
							ContentResolver cr = getContentResolver();
							// proj fixes the column order that is read below by index: 0 path, 1
							// display name, 2 size, 3 duration, 5 resolution, 6 MIME type, 7 row
							// id.
							cursor = managedQuery(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
									proj,
									null,
									null, 
									null);  
							
							if(cursor.moveToFirst()){
								do{
									// Only rows typed "video/mp4" or "video/3gpp" are kept; any
									// exception in this loop ends the MediaStore scan through the
									// outer catch, and the items found so far are kept.
									if(cursor.getString(6).equals("video/mp4")||cursor.getString(6).equals("video/3gpp")){
										
										String PATH="";
										String NAME="";															
										Bitmap bmp=null;
										// Path and name are read before the thumbnail, so that
										// when the thumbnail lookup throws, the fallback can still
										// build one from PATH.
										try{
										    PATH=cursor.getString(0);
										    NAME=cursor.getString(1);
											long id=cursor.getLong(7);
										    if(Thumbnail){
										    	bmp=MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MICRO_KIND,null); 
										    }
										}catch(Exception e){
											bmp=null;
											if(Thumbnail){
												bmp = ThumbnailUtils.createVideoThumbnail(
															PATH,
															MediaStore.Video.Thumbnails.MICRO_KIND);
											}
										}
										// Size, duration and resolution are passed as the raw
										// strings from columns 2, 3 and 5.
										items.add(
												new MovieInfo(
														VideoListActivity.this,
														bmp,
														NAME,
														PATH,
														cursor.getString(2),
														cursor.getString(3),
														cursor.getString(5)
														)
												);
										find=true;
									}
								}while(cursor.moveToNext());
							
							}
							
						    SharedPreferences prefs =
							      PreferenceManager.getDefaultSharedPreferences(VideoListActivity.this);
						    // "all" (default false) adds videos from the internal MediaStore
						    // table, filtered and converted the same way as the external ones.
						    if(prefs.getBoolean("all", false)){
						    	
						    
								ContentResolver cr2 = getContentResolver();
								Cursor cursor2 = managedQuery(
										MediaStore.Video.Media.INTERNAL_CONTENT_URI, 
										proj,
										null,
										null, 
										null);  
								if(cursor2.moveToFirst()){
									do{
										if(cursor2.getString(6).equals("video/mp4")||cursor2.getString(6).equals("video/3gpp")){
								
											String PATH="";
											String NAME="";															
											Bitmap bmp=null;
											try{
												PATH=cursor2.getString(0);
											    NAME=cursor2.getString(1);
												long id=cursor2.getLong(7);
											    if(Thumbnail){
											    	bmp=MediaStore.Video.Thumbnails.getThumbnail(cr2, id, MediaStore.Video.Thumbnails.MICRO_KIND,null); 
											    }
											}catch(Exception e){
												bmp=null;
												if(Thumbnail){
													bmp = ThumbnailUtils.createVideoThumbnail(
																PATH,
																MediaStore.Video.Thumbnails.MICRO_KIND);
												}
											}
											items.add(
													new MovieInfo(
															VideoListActivity.this,
															bmp,
															NAME,
															PATH,
															cursor2.getString(2),
															cursor2.getString(3),
															cursor2.getString(5)
															)
													);
											find=true;
										}
									}while(cursor2.moveToNext());
								}
						    }
						}catch (Exception ex) {
						}finally {		
							// Keeps the external cursor in tmpcursor when it is still open.
							try{
								if(cursor!=null){
									if(!cursor.isClosed()){
								   	tmpcursor=cursor;
								}
							}
							}catch (Exception ex) {}
						}

					
			}
					
						// Sorting and all view work run on the main thread only after the scan has
						// finished, so items is no longer being appended to while it is sorted and
						// given to the adapter.
						handler.post(new Runnable() {
							public void run() {
									
									//並び替え
					
								    SharedPreferences prefs =
									      PreferenceManager.getDefaultSharedPreferences(VideoListActivity.this);
									      // The defaults are date and descending, which puts the
									      // newest modification time first. Any mode other than
									      // date sorts by file name, and a sort_type that is
									      // neither ascending nor descending leaves the scan
									      // order.
									      String Sortmode=prefs.getString("sort","日付");
									      String Sortmode2=prefs.getString("sort_type","降順");
									      
									      if(Sortmode.equals("日付")){
									    	  
									    	  if(Sortmode2.equals("昇順")){
											      	Collections.sort(items, new AdateComparator());
									    	  }else if(Sortmode2.equals("降順")){
											      	Collections.sort(items, new DdateComparator());
									    	  }
									      }else{
									    	  if(Sortmode2.equals("昇順")){
											      	Collections.sort(items,new AnameComparator());
									    	  }else if(Sortmode2.equals("降順")){
											      	Collections.sort(items,new DnameComparator());

											      }

									      }	
							
									WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
									Display disp = wm.getDefaultDisplay();
									
									listView=new ListView(VideoListActivity.this);
									TextView dummy=new TextView(VideoListActivity.this);
									dummy.setGravity(Gravity.CENTER);
									
									// When videos were found, the footer is an empty line one
									// fifth of the screen high; otherwise it holds the help text
									// and is twice the screen height.
									if(find){
										dummy.setText("");
										dummy.setHeight(disp.getHeight()/5);
									}else{
										dummy.setText("指定されているワークスペースに動画(mp4/3gp)が存在しないかSDカードを参照できません．\n\n動画が表示されず，パスなどの設定がよくわからない場合は以下の操作を実行してください。\n1.「右上のSettingボタンをクリック」\n2.内部領域の探索にチェックを入れる．\n\nこれでも表示されない場合は以下の設定を行なってください．\n\n1.「右上のSettingボタンをクリック」\n2.「手動でフォルダを参照する」・「サブフォルダも参照する」にチェックを入れる．\n3.一度設定画面から戻る．\n4.再度Settingボタンを押し、設定画面で「ワークスペースを指定」にチェックを入れる。\n5.「ワークスペースを選択」を選択し、フォルダを選択する．（Ex.mnt/sdcard とか　/mnt/sdcard/external_sdなどが良いと思います．機種によって異なりますが，とりあえず sdcard という文字が含まれているフォルダを選択して一番下の「決定」を押してください．）\n6.設定画面を終了します．\n7.動画がリストで表示されます．\n\nさらに詳しい使い方は、Google Playに記述してありますので，そちらをご覧ください．不具合やご質問はメールでも対応しますので，Google Playからご連絡願います．");
										dummy.setHeight(disp.getHeight()*2);
										
									}
									
									// Added as a non-selectable footer, so it comes after every
									// item and adapter positions 0 to n-1 still equal indices in
									// items, which the row buttons rely on.
									listView.addFooterView(dummy,null,false);
									listView.setScrollingCacheEnabled(false);

									adapter=new MovieInfoAdapter(VideoListActivity.this, items);
									
									//ListViewにAdapterを設定
									listView.setAdapter(adapter);
									// Text size scales with screen height: on an 800-pixel-tall
									// display it is 5*800/200 = 20.
									int textSize=5*disp.getHeight()/200;					
									String flowtext=workspacetext2+"がワークスペースに指定されています．編集する動画を選択してください．動画が表示されない場合は，編集したい動画があるフォルダをワークスペースに指定してください．ワークスペースの設定は右上のボタンから行えます．";
									// The banner is made wide enough for the whole message: screen
									// width plus one textSize per character, e.g. 480 + 100*20 =
									// 2480 for a 100-character message at size 20.
									AnbordView=new BordView(VideoListActivity.this);
									AnbordView.setSize(
											disp.getWidth()+flowtext.length()*textSize,
											4*disp.getHeight()/100
											);
									AnbordView.setPosition(
											0, 
											1*textSize
											);
									AnbordView.setTextSize(
											textSize
											);	
									AnbordView.setTextThickness(2);
									AnbordView.setTextColor(255, 255, 100, 0);
									AnbordView.setBackgroundColor(255,0,0,0);
									AnbordView.setText(flowtext);
									// Moves the banner from just past the right edge (width +
									// textSize) to minus its text length times textSize. Each
									// 20-second pass carries the whole message across the screen,
									// and RESTART begins the next pass from the right again.
									anim = new AnimationSet(true);
									TranslateAnimation translate2 = 
											new TranslateAnimation	(
													disp.getWidth()+1*textSize,
													0-flowtext.length()*textSize,
													0*disp.getHeight()/100,
													0*disp.getHeight()/100
													
													); 												// 指定座標まで移動
									anim.addAnimation(translate2);
									anim.setRepeatCount(Animation.INFINITE);
									anim.setRepeatMode(Animation.RESTART);
									anim.setDuration(20000);
									anim.setAnimationListener(VideoListActivity.this);
									AnbordView.startAnimation(anim);		

									// Settings button, with its icon scaled by BitmapResize to 20%
									// of the screen width and 5% of its height.
									ImageButton button= new ImageButton(VideoListActivity.this);
									button.setBackgroundResource(R.drawable.original_button_setting);
									Resources r = getResources();
	 								Bitmap bmp = BitmapFactory.decodeResource(r, R.drawable.setting);
	 								
	 								button.setImageBitmap(
	 										BitmapResize(
	 												2*disp.getWidth()/10,
	 												1*disp.getHeight()/20,
	 												bmp
	 												)
	 										);
	 								button.setMaxHeight(1*disp.getHeight()/20);
	 								button.setTag("Setting");
	 								button.setOnClickListener(VideoListActivity.this);
									
	 								// View tree: a vertical linerLayout holding a FrameLayout (the
	 								// banner with the right-aligned button over it), followed by a
	 								// RelativeLayout holding the list.
	 								linerLayout=new LinearLayout(VideoListActivity.this);
	 								linerLayout.setOrientation(LinearLayout.VERTICAL);
	 								
	 								FrameLayout frameLayout = new FrameLayout(VideoListActivity.this);
		 							
		 							frameLayout.addView(AnbordView);
		 							
		 							
		 							LinearLayout linerLayout2=new LinearLayout(VideoListActivity.this);
		 							linerLayout2.setOrientation(LinearLayout.HORIZONTAL);
		 							linerLayout2.setGravity(Gravity.RIGHT);
		 							linerLayout2.addView(button);
		 							
		 							frameLayout.addView(linerLayout2);
		 							linerLayout.addView(frameLayout);
		 							
									
									DisplayMetrics metrics = new DisplayMetrics();
									WindowManager wm2 = (WindowManager)getSystemService(WINDOW_SERVICE);
							        wm2.getDefaultDisplay().getMetrics(metrics);
									
									int px=(int)( (float)50* metrics.density );
									
									relativeLayout=new RelativeLayout(VideoListActivity.this);
									
									relativeLayout.addView(listView,new RelativeLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT));

									RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT);

									listView.setId(1);
									param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
									
									
								
									linerLayout.addView(relativeLayout, new LinearLayout.LayoutParams(   
						                    LinearLayout.LayoutParams.FILL_PARENT,
						                    LinearLayout.LayoutParams.FILL_PARENT)
										);
									
									// Replaces the whole content and only then closes the spinner,
									// so the progress dialog covers the screen until the new list
									// is in place.
									setContentView(linerLayout);
									progressDialog.dismiss();
							}
						});
					}
				}
				).start();
	}
	 /**
	  * Holds the external MediaStore cursor from the latest non-workspace scan.
	  */
	 Cursor tmpcursor;
	/**
	 * Read by index in refresh, so the order matters. MIME_TYPE appears at both 4 and 6, and index
	 * 6 is the one tested; RESOLUTION is 5 and _ID is 7. Inserting a column shifts every index
	 * read there.
	 */
	String[] proj=
		new String[]{
			MediaStore.Video.Media.DATA,
			MediaStore.Video.Media.DISPLAY_NAME,
			MediaStore.Video.Media.SIZE,
			MediaStore.Video.Media.DURATION,
			MediaStore.Video.Media.MIME_TYPE,
			MediaStore.Video.Media.RESOLUTION,
			MediaStore.Video.Media.MIME_TYPE,
			MediaStore.Video.Media._ID,
        };
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState); 
		// Must run before any setContentView; the content view is set later by refresh, once the
		// scan finishes.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		

			refresh();
				
		
	}
	
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
	
	


	
	/**
	 * Builds the list rows and listens for clicks on each row's button. Its items field is the
	 * same list object as the activity's items, so edits made through either one are seen by both.
	 */
	class MovieInfoAdapter extends ArrayAdapter<MovieInfo> implements View.OnClickListener 
	{
		private List<MovieInfo> items;
		
		
		
		public MovieInfoAdapter(Context context, List<MovieInfo> items)
		{
			super(context, -1, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Context context = getContext();
			MovieInfo item = items.get(position);

			
			// Views are built only for a fresh row. Recycled rows reuse the tree and are updated
			// below by finding children through their tags, so every tag set here must match a
			// lookup after the if.
			if (convertView == null) 
			{	
			
				FrameLayout frameLayout = new FrameLayout(context);
			
				// A full-size button is stacked over the row content in the FrameLayout, so a tap
				// anywhere on the row opens the menu.
				Button button= new Button(context);
				button.setBackgroundResource(R.drawable.original_button);
				button.setOnClickListener(this);
				button.setTag("button");
				// Transparent text hides the row index that getView writes into the button;
				// onClick reads it back to know which item was tapped.
				button.setTextColor(Color.TRANSPARENT);
				WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
				Display disp = wm.getDefaultDisplay();
				button.setWidth(disp.getWidth());
				button.setMinHeight(disp.getHeight()/7);
				
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setBackgroundColor(Color.BLACK);
				
				frameLayout.addView(
						layout,
						
						new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT)
						);
				frameLayout.addView(button,
						new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT)
						
						);
				
				convertView = frameLayout;
				
				ImageView imageView = new ImageView(context);
				imageView.setTag("icon");
				imageView.setPadding(10, 10, 10, 10);				
				layout.addView(imageView);
				
				LinearLayout layout2 = new LinearLayout(context);
				layout2.setOrientation(LinearLayout.VERTICAL);
				layout.addView(layout2);
				
				TextView textView = new TextView(context);
				textView.setTag("text");
				textView.setTextColor(Color.rgb(255, 0, 0));
				textView.setPadding(0, 5, 0, 0);
				layout2.addView(textView);
				
				LinearLayout layout3 = new LinearLayout(context);
				layout3.setOrientation(LinearLayout.HORIZONTAL);
				layout2.addView(layout3);
				{
					TextView type = new TextView(context);
					type.setTag("type");
					type.setTextColor(Color.rgb(255, 255, 255));
					type.setPadding(10, 0, 10, 0);
					SharedPreferences prefs =
						      PreferenceManager.getDefaultSharedPreferences(context);
					prefs.getBoolean("de", false);
					TextView path = new TextView(context);
					path.setTag("path");
					path.setText(item.path);
					path.setTextColor(Color.rgb(255, 255, 255));
					path.setPadding(10, 0, 0, 0);
					layout2.addView(path);
					LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams( 
			                 LinearLayout.LayoutParams.FILL_PARENT,
			                 LinearLayout.LayoutParams.WRAP_CONTENT);
			      param3.weight = 1; 
					

					TextView duration = new TextView(context);
					duration.setTag("duration");
					duration.setText(item.duration);
					duration.setTextColor(Color.rgb(255, 255, 255));
					duration.setPadding(10, 0, 10, 0);
					layout3.addView(duration);
					
					TextView size = new TextView(context);
					size.setTag("size");
					size.setText(item.size);
					size.setTextColor(Color.rgb(255, 255, 255));
					size.setPadding(10, 0, 10, 0);
					layout3.addView(size);
					
					TextView resolution = new TextView(context);
					resolution.setTag("resolution");
					resolution.setText(item.resolution);
					resolution.setTextColor(Color.rgb(255, 255, 255));
					resolution.setPadding(10, 0, 10, 0);
					layout3.addView(resolution);
				}
				
	
				
			
			}
			
			// Runs for new and recycled rows alike, refreshing every tagged field from the item at
			// this position.
			ImageView imageView = (ImageView) convertView.findViewWithTag("icon");
			imageView.setImageBitmap(item.icon);	

			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	
			TextView textView = (TextView) convertView.findViewWithTag("text");
			textView.setText(item.text);
			
			TextView textView3 = (TextView) convertView.findViewWithTag("duration");
			textView3.setText(item.duration);
		
			TextView textView2 = (TextView) convertView.findViewWithTag("size");
			textView2.setText(item.size);

			
			TextView textView4 = (TextView) convertView.findViewWithTag("resolution");
			textView4.setText(item.resolution);
			
			

			TextView textView5 = (TextView) convertView.findViewWithTag("path");
			textView5.setText(item.path);
			Button button=(Button)convertView.findViewWithTag("button");
			// Writes the position, e.g. "3" for the fourth row; the menu actions parse it with
			// Integer.parseInt and use it as an index into items.
			button.setText(String.valueOf(position));
			return convertView;
		}
		
		

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View view) 
		{
			final String tag = (String)view.getTag();
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoListActivity.this);
			System.out.println(tag);
			// Splits the release string on dots. Android 2.2.x (major "2", minor "2") gets a
			// shorter menu without the recommendation, frame-grab, explanation and share entries,
			// and other versions get the full list.
			String[] verAry=Build.VERSION.RELEASE.split("\\.");
			System.out.println("VERSION.RELEASE:"+verAry.length);
			System.out.println("VERSION.RELEASE:"+Build.VERSION.RELEASE);
			System.out.println("VERSION.SDK:"+Build.VERSION.SDK_INT);

			CharSequence[] tmpc;
			if((verAry[0].equals("2")&&(verAry[1].equals("2")))){
				tmpc=new CharSequence[] {
					"再生", "他プレイヤーで再生" , "ファイルコピー", "ファイル名変更","ファイル移動","ファイル削除","動画情報",
					"キャンセル"
				};
			}else{
				tmpc=new CharSequence[] {
					"おすすめミラーアプリ", "おすすめゲーム","高精度モードと低精度モードとは？","再生", "他プレイヤーで再生" , "動画から画像を取得(高精度モード)","動画から画像を取得(低精度モード)", "ファイルコピー", "ファイル名変更","ファイル移動","ファイル削除","動画情報","共有",
					"キャンセル"
				};
			}
			// Kept as a final copy so the item listener can look up the chosen label. Actions are
			// dispatched by label text, not by position, so the two lists may differ in order.
			final CharSequence[] item = tmpc;

			alertDialogBuilder.setTitle("編集メニュー");
			alertDialogBuilder.setIcon(R.drawable.edit);
			alertDialogBuilder.setItems(item,
					new DialogInterface.OnClickListener() 
			{
				
				public void onClick
				(
					DialogInterface dialog,
					int which
				) 
				{
					System.out.println(item[which]);
					
				
					// Shows the explanation of the two frame-grab modes in a ScrollView, because
					// the text is longer than a dialog screen.
					if(item[which].equals("高精度モードと低精度モードとは？")){
						AlertDialog.Builder dlg = new AlertDialog.Builder(VideoListActivity.this);
						dlg.setTitle("高精度モードと低精度モードとは？");
						
						LinearLayout layout = new LinearLayout(VideoListActivity.this);
						layout.setOrientation(LinearLayout.VERTICAL);
						
						TextView TITLE =new TextView(VideoListActivity.this);
						TITLE.setText("＜高精度モードと低精度モードについて＞");
						
						TextView title = new TextView(VideoListActivity.this);
						title.setText("動画から任意の画像が取得されない問題を解決するため，高精度モードと低精度モードを作成しました．また，保存した画像を保存時に表示するようにしました．意図した画像が保存されたかどうか確認しながら，作業を行なうことができます．\n\n高精度モード：\nこれは低精度より正確に画像を保存できるモードです．ただし，遅い・機種によっては動作しない・動画のコーデックによっては動作しないなどのデメリットがあります．\n\n低精度モード：\nキーフレームを取得してくるのでキーフレームの少ない動画では所望の画像が得られない可能性があります．ただし，動作が高速で安定しています．\n\n注意事項：高解像度モードは，Android4.0 の端末(HTC EVO 3D)で使用した場合，H.264の動画の場合は問題なく動作．しかし，MPEG-4の動画の場合は正常に動作しませんでした．処理時間が長く，しばらく待っても画像の取得が終わらない場合はタスクマネージャー等でアプリを強制終了させてください．または，再起動．Android 4.1とAndroid 4.2の端末(Nexus S,Nexus 7)では，正常に動作しました．\n\nまとめ：\n簡単にまとめると，高精度は精度よく画像を保存してくれるけど，動かない場合がある．低精度は，安定して動くけど精度が悪い（キーフレームが少ない動画だと全然違う画像を保存する）．");
						title.setPadding(10, 0, 0, 0);
						
						
						layout.addView(
								TITLE,
								new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT
										)
								);
						layout.addView(
								title,
								new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT
										)
								);

						ScrollView  sc=new ScrollView(VideoListActivity.this);
						sc.addView(layout);
						dlg.setView(sc);
						dlg.show();
	



					}else if(item[which].equals("おすすめアプリ")){
						
					}else if(item[which].equals("おすすめミラーアプリ")){
						// Opens a store page through a market: URI with ACTION_VIEW.
						Uri uri = Uri.parse("market://details?id=com.example.mirrorapp");  
						Intent i = new Intent(Intent.ACTION_VIEW, uri);  
						startActivity(i);
						
					}else if(item[which].equals("おすすめゲーム")){
						Uri uri = Uri.parse("market://details?id=com.example.gameapp");  
						Intent i = new Intent(Intent.ACTION_VIEW, uri);  
						startActivity(i);
					}else if(item[which].equals("再生")){
						// Starts PlayBack with the path, name, size and duration of the tapped
						// item. The resolution string, e.g. "1280×720", is read fresh from the
						// file.
						Intent intent = new Intent(VideoListActivity.this, PlayBack.class);	
						String buttonText = ((Button)view).getText().toString();
						intent.putExtra("PATH", items.get(Integer.parseInt(buttonText)).path);
						intent.putExtra("TITLE", items.get(Integer.parseInt(buttonText)).text);
						intent.putExtra("SIZE",items.get(Integer.parseInt(buttonText)).size);
						intent.putExtra("DURATION", items.get(Integer.parseInt(buttonText)).duration);
						MediaMetadataRetriever mmr=new MediaMetadataRetriever();
						mmr.setDataSource(items.get(Integer.parseInt(buttonText)).path);
						intent.putExtra("RESO",mmr.extractMetadata(
								MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
								+"×"+mmr.extractMetadata(
										MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
								);
						// Started for a result with PLAY_CODE, which onActivityResult does not
						// handle.
						startActivityForResult(intent, PLAY_CODE);
							
					}else if(item[which].equals("他プレイヤーで再生")){
						String buttonText = ((Button)view).getText().toString();
						Uri uri = Uri.parse("file://" + items.get(Integer.parseInt(buttonText)).path);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
						intent.setDataAndType(uri, "video/*");  
						startActivity(Intent.createChooser(
								intent, 
								"他プレイヤーで再生"
								)
							);  
					}else if(item[which].equals("共有")){
						String buttonText = ((Button)view).getText().toString();

						// Inserts a new MediaStore row for the file's path and sends the URI
						// returned by insert as EXTRA_STREAM, so the receiving app gets a content
						// URI.
						Intent it = new Intent(Intent.ACTION_SEND);
						ContentValues content = new ContentValues(4);
						// タイトル
						content.put(MediaStore.Images.ImageColumns.TITLE,
								items.get(Integer.parseInt(buttonText)).text);
						content.put(MediaStore.Images.ImageColumns.DATE_ADDED,
								System.currentTimeMillis() / 1000);
						// 形式
						content.put(MediaStore.Images.ImageColumns.MIME_TYPE, "video/*");
						// パス
						content.put(MediaStore.Video.Media.DATA, items.get(Integer.parseInt(buttonText)).path);

						// メディアに登録
						ContentResolver resolver = getContext().getContentResolver();
						Uri uri = resolver.insert(
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								content);
						it.putExtra(Intent.EXTRA_SUBJECT, items.get(Integer.parseInt(buttonText)).text);
						
						it.putExtra(Intent.EXTRA_STREAM, uri);
						
						it.setType("video/*");
						startActivity(Intent.createChooser(it, "共有"));  

					}else if(item[which].equals("ファイル削除")){
						// The index is captured as text before the confirmation dialog. The
						// positive button deletes the file, removes the entry at that index,
						// deletes the MediaStore row with the same path and refreshes the list,
						// while the negative button does nothing.
						final String buttonText = ((Button)view).getText().toString();

							AlertDialog.Builder alertDialogBuilder3 = new AlertDialog.Builder(VideoListActivity.this);
				  		  	alertDialogBuilder3
				  		  	.setIcon(android.R.drawable.ic_dialog_info);
				  		  	alertDialogBuilder3.setTitle(items.get(Integer.parseInt(buttonText)).path+"を削除しますか？");

							alertDialogBuilder3.setPositiveButton("はい", 
				            		new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface arg0, int arg1) 
								{
											File newdir = 
													new File(items.get(Integer.parseInt(buttonText)).path);
													
					              		  	newdir.delete();
					              		  	// Removing an entry shifts the later items down one
					              		  	// place; the following notifyDataSetChanged rebinds
					              		  	// every row, so the button texts match the new
					              		  	// indices.
					              		  	items.remove(Integer.parseInt(buttonText));
					              	    
					              	    //  メディアの登録を削除

								VideoListActivity.this.getContentResolver().delete(
										MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
											MediaStore.Files.FileColumns.DATA+"=?",
											new String[]{newdir.getPath()}
											);

								        
								        // 通知
					              		adapter.notifyDataSetChanged();
								}
							});
			  	        	
							alertDialogBuilder3.setNegativeButton("いいえ", 
				            		new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
							
								}
	
							});	  		  	
							
			  		    	alertDialogBuilder3.setCancelable(false);
			    			AlertDialog alertDialog3 = alertDialogBuilder3.create();
			  		    	alertDialog3.show();

					}else if(item[which].equals("ファイルコピー")){
						String buttonText = ((Button)view).getText().toString();
							String path=items.get(Integer.parseInt(buttonText)).path;
							// GetDirectory shows a folder chooser from its constructor; the copy
							// happens later, in its onClickFileList, when a folder is picked.
							new GetDirectory("COPY",path,Integer.parseInt(buttonText));

					
					}else if(item[which].equals("ファイル移動")){
						String buttonText = ((Button)view).getText().toString();
						String path=items.get(Integer.parseInt(buttonText)).path;
						new GetDirectory("MOVE",path,Integer.parseInt(buttonText));

					}else if(item[which].equals("動画から画像を取得(高精度モード)")){
						// Same FrameGrab launch as the low-accuracy entry except for MODE 1
						// instead of 0. "moji_size" must parse as an int (default "30"), or
						// parseInt throws.
						Intent intent = new Intent(VideoListActivity.this, FrameGrab.class);	
						String buttonText = ((Button)view).getText().toString();
						intent.putExtra("PATH", items.get(Integer.parseInt(buttonText)).path);
						intent.putExtra("MODE",1);
						SharedPreferences prefs =
								PreferenceManager.getDefaultSharedPreferences(VideoListActivity.this);
						intent.putExtra("TYPE",prefs.getBoolean("editmoji_type", false));
						intent.putExtra("SIZE", Integer.parseInt(prefs.getString("moji_size", "30")));
						
						startActivity(intent);
						
					}else if(item[which].equals("動画から画像を取得(低精度モード)")){
						Intent intent = new Intent(VideoListActivity.this, FrameGrab.class);	
						String buttonText = ((Button)view).getText().toString();
						intent.putExtra("PATH", items.get(Integer.parseInt(buttonText)).path);
						intent.putExtra("MODE",0);
						SharedPreferences prefs =
								PreferenceManager.getDefaultSharedPreferences(VideoListActivity.this);
						intent.putExtra("TYPE",prefs.getBoolean("editmoji_type", false));
						intent.putExtra("SIZE", Integer.parseInt(prefs.getString("moji_size", "30")));
						
						startActivity(intent);
						
					}else if(item[which].equals("動画情報")){
						 String buttonText = ((Button)view).getText().toString();

						
						AlertDialog.Builder dlg = new AlertDialog.Builder(VideoListActivity.this);
						dlg.setTitle("動画情報");
						
						LinearLayout layout = new LinearLayout(VideoListActivity.this);
						layout.setOrientation(LinearLayout.VERTICAL);
						
						TextView TITLE =new TextView(VideoListActivity.this);
						TITLE.setText("ファイル名:");
						
						TextView title = new TextView(VideoListActivity.this);
						title.setText(items.get(Integer.parseInt(buttonText)).text);
						title.setPadding(10, 0, 0, 0);
						
						TextView SIZE =new TextView(VideoListActivity.this);
						SIZE.setText("ファイルサイズ:");
						
						TextView size = new TextView(VideoListActivity.this);
						size.setText(items.get(Integer.parseInt(buttonText)).size);
						size.setPadding(10, 0, 0, 0);
						
						
						TextView DURATION =new TextView(VideoListActivity.this);
						DURATION.setText("再生時間:");
						

						TextView duration = new TextView(VideoListActivity.this);
						duration.setText(items.get(Integer.parseInt(buttonText)).duration);
						duration.setPadding(10, 0, 0, 0);
						
						
						TextView RESOLUTION =new TextView(VideoListActivity.this);
						RESOLUTION.setText("解像度:");
						

						TextView resolution = new TextView(VideoListActivity.this);
						// Width and height are read from the file here, not from the stored item.
						MediaMetadataRetriever mmr=new MediaMetadataRetriever();
						mmr.setDataSource(items.get(Integer.parseInt(buttonText)).path);
						resolution.setText(mmr.extractMetadata(
								MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
								+"×"+mmr.extractMetadata(
										MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
								);
						resolution.setPadding(10, 0, 0, 0);
						
						
						TextView VBIT =new TextView(VideoListActivity.this);
						VBIT.setText("ビットレート:");


						TextView vbit = new TextView(VideoListActivity.this);

						// Bitrate is shown only when the retriever reports one, formatted by
						// MovieEditor.changeByte; otherwise the field stays empty.
						if(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)!=null)
						vbit.setText(
								new MovieEditor().changeByte(
								Long.parseLong(
										mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
										)
										)
								);
						
						vbit.setPadding(10, 0, 0, 0);
						
						
						
						layout.addView(
								TITLE,
								new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT
										)
								);
						layout.addView(
								title,
								new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT
										)
								);
						layout.addView(
								SIZE,
								new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT
										)
								);
						layout.addView(
								size,
								new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT
										)
								);
						layout.addView(
								DURATION,
								new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT
										)
								);
						layout.addView(
								duration,
								new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT
										)
								);


						layout.addView(
								RESOLUTION,
								new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT
										)
								);
						layout.addView(
								resolution,
								new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT
										)
								);
						layout.addView(
								VBIT,
								new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT
										)
								);
						layout.addView(
								vbit,
								new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT
										)
								);

						dlg.setView(layout);
						dlg.show();
	

					}else if(item[which].equals("ファイル名変更")){

						String buttonText = ((Button)view).getText().toString();
						File fileA= new File(items.get(Integer.parseInt(buttonText)).path);
						AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(VideoListActivity.this);
					   	alertDialogBuilder2
				  			.setIcon(android.R.drawable.ic_dialog_info);
				        alertDialogBuilder2.setTitle("ファイル名を変更しますか？");
	            		alertDialogBuilder2.setMessage("変更後のファイル名を入力"); 
	            		LinearLayout layout = new LinearLayout(VideoListActivity.this);
	            		layout.setOrientation(LinearLayout.HORIZONTAL);
	            		final EditText editView = new EditText(VideoListActivity.this);
	      				Display disp = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	            		editView.setWidth(8*disp.getWidth()/10);
	            		
	            		
	      				layout.addView(
	              				editView,
	              				new LinearLayout.LayoutParams(
	              						LayoutParams.WRAP_CONTENT,
	              						LayoutParams.WRAP_CONTENT
	              						)
	              				);
	            		
	            		final TextView MP4 = new TextView(VideoListActivity.this);
	                    // Splitting on "/" and joining parts 1 to n-2 gives the folder:
	                    // "/mnt/sdcard/a.mp4" becomes "/mnt/sdcard". The last part gives the
	                    // suffix shown next to the input, e.g. "mp4".
	                    String[] sppath= items.get(Integer.parseInt(buttonText)).path.split("/");
	                    String newPath="";
	                    for (int i = 1; i < sppath.length-1; i++) {
	                    	newPath += "/" + sppath[i];
	                    }
	                    // The suffix is kept fixed, so the user edits only the base name.
	                    final String Suffix=getSuffix(sppath[sppath.length-1]);
	                    

						MP4.setText("."+Suffix);
	      				MP4.setWidth(2*disp.getWidth()/10);
	            		layout.addView(
	              				MP4,
	              				new LinearLayout.LayoutParams(
	              						LayoutParams.WRAP_CONTENT,
	              						LayoutParams.WRAP_CONTENT
	              						)
	              				);
	              		alertDialogBuilder2.setView(layout);
	              		alertDialogBuilder2.setPositiveButton("はい", 
	              				new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface arg0, int arg1) 
							{
		            			// The folder is recomputed from the item's current path when the
		            			// positive button is pressed.
		            			SpannableStringBuilder sb = 
		            					(SpannableStringBuilder)editView.getText();
		    					    		
		    					File fileB;
		    					
		    					String[] sppath= items.get(Integer.parseInt(buttonText)).path.split("/");
		    					String newPath="";
		    					for (int i = 1; i < sppath.length-1; i++) {
		    						newPath += "/" + sppath[i];
		    					}
		    					String Filename = 
		    								sb.toString().trim()
		    								+ "."+Suffix;
			      		    	// Checks run in this order: empty, full-width space, half-width
			      		    	// space, newline. The first match shows its toast and nothing is
			      		    	// renamed. The text is trimmed first, so leading or trailing
			      		    	// spaces are dropped rather than rejected.
			      		    	if(sb.toString().trim().equals("")){
			      		    		Toast.makeText(
			      		    				VideoListActivity.this, 
			      		    				"無効なファイル名です．",
			      		    				Toast.LENGTH_LONG
			      		    				).show();
			      		    	}else if(Filename.indexOf("　")!=-1){
					      		    Toast.makeText(
			      		    				VideoListActivity.this, 
			      		    				"ファイル名に全角スペースが含まれています．",
			      		    				Toast.LENGTH_LONG
			      		    				).show();
			      		    	
			      		    	}else if(Filename.indexOf(" ")!=-1){
					      		    Toast.makeText(
			      		    				VideoListActivity.this, 
			      		    				"ファイル名に半角スペースが含まれています．",
			      		    				Toast.LENGTH_LONG
			      		    				).show();
			      		    		
			      		    	}else if(Filename.indexOf("\n")!=-1){
					      		    Toast.makeText(
			      		    				VideoListActivity.this, 
			      		    				"ファイル名に改行が含まれています．",
			      		    				Toast.LENGTH_LONG
			      		    				).show();
			      		    	}else{
			      		    		// The activity's checkTitle(name, folder) returns 0 when no
			      		    		// file with that name exists in the folder, so an existing
			      		    		// target is refused, not overwritten.
			      		    		if(checkTitle(Filename,newPath)==0){
			      		    			fileB = 
			      		    					new File(
			      		    							newPath+"/"+Filename
			      		    							);
			      		  			  	// Only a successful renameTo updates the item's name and
			      		  			  	// path. It then scans the new path as "video/" + suffix
			      		  			  	// and deletes the MediaStore row of the old path.
			      		  			  	if(fileA.renameTo(fileB)){
			      		  				
				      		    			System.out.println("ファイル名変更成功");
			      		  			  		items.get(Integer.parseInt(buttonText)).text=Filename; 
			      		  			  		items.get(Integer.parseInt(buttonText)).path=newPath+"/"+Filename;

				      		    			String paths[] = {
				      		    					newPath+"/"+Filename
				      		    					};
				      		    				String mimeTypes[] = 
				      		    				{
				      		    					"video/" + Suffix
				      		    				};
				      		    				
				      		    				MediaScannerConnection.scanFile(
				      		    						getApplicationContext(),
				      		    						paths,
				      		    						mimeTypes,
				      		    						null
				      		    						);
				      		    
				                          VideoListActivity.this.getContentResolver().delete(
				                                		MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
				                                		MediaStore.Files.FileColumns.DATA+"=?"
				                                		,  new String[]{
				                                				fileA.getPath()
				                                				}
				                                		);
			      		  								adapter.notifyDataSetChanged(); 
			      		  			    				Toast.makeText(VideoListActivity.this, 
			    		    				  								Filename
			    		    				  				+"にリネームしました．", 
			    		    				  								Toast.LENGTH_SHORT
			    		    				  				).show();  
			      		  			  		}else{
				      		    				System.out.println("ファイル名変更失敗");
			      		  			    		Toast.makeText(
			    		              		  			  		VideoListActivity.this,
			    		              		  			  		"ファイル名変更エラー．",
			    		              		  			  		Toast.LENGTH_SHORT
			    		              		    				).show();
			      		  			    			
			      		  			    	}
			      		    			}else{
			      		    				Toast.makeText(
			      		    						VideoListActivity.this,
			      		    						"すでにそのファイルは存在します．",
			      		    						Toast.LENGTH_SHORT
			      		    						).show();
			      		    			}
			      		    		}
							}
	              			});
	              		alertDialogBuilder2.setNegativeButton("いいえ", 
	              				new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
								
									
								}
					        });	
	              		
				    	alertDialogBuilder2.setCancelable(false);
				    	AlertDialog alertDialog2 = alertDialogBuilder2.create();
				    	alertDialog2.show();	
					}
				}
			});
	    	
			alertDialogBuilder.create().show();
			
		}
		
	}
	
	/**
	 * Carries one copy or move request. The source path and row index are captured and the folder
	 * chooser is shown at construction; onClickFileList does the file work once a folder is
	 * chosen.
	 */
	class GetDirectory implements FileListDialog.onFileListDialogListener
	{
		String path1="";
		String path2="";
		String mode="";
		int num=0;
		public GetDirectory(String mode,String path,int num){
			this.mode=mode;
			this.path1=path;
			this.num=num;
			FileListDialogDireOnly dlg;
			dlg = new FileListDialogDireOnly(VideoListActivity.this);
		    dlg.setOnFileListDialogListener(this);
		    
		    SharedPreferences prefs =
				      PreferenceManager.getDefaultSharedPreferences(VideoListActivity.this);
		    // "istr" (default false) starts the chooser at the file-system root instead of the
		    // external storage root.
		    if(prefs.getBoolean("istr", false)){
		    	dlg.show("/","/");
		    	
		    }else{

				dlg.show(
						Environment.getExternalStorageDirectory().getAbsolutePath(),
						Environment.getExternalStorageDirectory().getAbsolutePath()
						);
		    }
		    
		}
		public void onClickFileList(File file) 
	    {
			// A null folder means the chooser gave no path, and only a toast is shown.
			if(file==null){
				Toast.makeText(VideoListActivity.this,
						"パスの取得ができませんでした",
						Toast.LENGTH_SHORT).show();
			}else{
	            path2=file.getAbsolutePath();
	            
				if(mode.equals("COPY")){

		    		// Builds a free name in the target folder. checkTitle here is this class's
		    		// String version, which appends "_2" until no file clashes.
		    		String copyPath=path2+"/"+checkTitle(path2,getTitle(path1));
					// A return of 1 from MovieEditor.copyFile is treated as failure. Any other
					// value counts as success and is followed by a media scan typed video/mp4.
					int er=new MovieEditor().copyFile(path1,copyPath);
					
					//ファイルコピーが成功したらギャラリーを更新
					if(er==1){
						Toast.makeText(VideoListActivity.this,
		    					"コピーに失敗しました．",
		    					Toast.LENGTH_SHORT
								).show();
					}else{

		    			Toast.makeText(VideoListActivity.this,
		    					copyPath+"にファイルをコピーしました．",
		    					Toast.LENGTH_SHORT
								).show();
					
	            		String paths[] = {
	            				copyPath
	            				};
	            		String mimeTypes[] = {
	            				"video/mp4"
	            				};
	            		MediaScannerConnection.scanFile(
	            				getApplicationContext(),
	            				paths,
	            				mimeTypes,
	            				null
	            				);
					SharedPreferences prefs =
						      PreferenceManager.getDefaultSharedPreferences(VideoListActivity.this);
					final boolean workspace = prefs.getBoolean("ws", false);

	            		// A row is added only when the copy lands in the source's own folder, or
	            		// when the MediaStore mode is on (workspace off).
	            		if((path2.equals(getPath(path1)))||(workspace==false)){
				    		// The new item reuses the source's thumbnail, size, duration,
				    		// resolution and types; only the name and path differ.
				    		items.add(new MovieInfo(
				    				VideoListActivity.this,
				    				items.get(num).icon,
				    				getTitle(copyPath),
				    				copyPath,
				    				items.get(num).size,
									items.get(num).duration,
									items.get(num).resolution,
									items.get(num).videoType,
									items.get(num).audioType,
									"dummy"
				    				));
				    		adapter.notifyDataSetChanged();
	            		}
					}
				}else if(mode.equals("MOVE")){
					File fileA= new File(path1);
					String copyPath=path2+"/"+checkTitle(path2,getTitle(path1));
					File fileB = new File(copyPath);
					// Compares parent folders, so a move into the same folder is refused before
					// renameTo is tried.
					if(!getPath(path1).equals(getPath(copyPath))){
				 		if(fileA.renameTo(fileB)){
				 			String paths[] = {
	                			copyPath
            				};
            				String mimeTypes[] = {
		                			"video/mp4"
            				};
            				MediaScannerConnection.scanFile(
	                			getApplicationContext(),
	                			paths,
	                			mimeTypes,
	                			null
            				);
								//	source
								VideoListActivity.this.getContentResolver().delete(
										MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
										MediaStore.Files.FileColumns.DATA+"=?",
										new String[]{fileA.getPath()}
										);
								//	dest
									SharedPreferences prefs =
										      PreferenceManager.getDefaultSharedPreferences(VideoListActivity.this);
									boolean workspace = prefs.getBoolean("ws", false);
									// In workspace mode the moved entry is removed from the list;
									// otherwise the item keeps its place and gets the new path.
									if(workspace){
										items.remove(num);
									}else{
										items.get(num).path=copyPath;
									}
									adapter.notifyDataSetChanged();
									Toast.makeText(VideoListActivity.this,copyPath+"に移動しました．",Toast.LENGTH_SHORT).show();
				 			}else{
				 				Toast.makeText(VideoListActivity.this,"ファイルの移動に失敗しました．",Toast.LENGTH_SHORT).show();
				 			}
				 		}else{
				 			Toast.makeText(VideoListActivity.this,"移動元と移動先が同じです．",Toast.LENGTH_SHORT).show();
				 		}
				}
			}
	    }
		/**
		 * Parent folder of a path, found by splitting on "/": "/a/b/c.mp4" gives "/a/b", and a
		 * path directly under the root gives "".
		 */
		String getPath(String path){
			String[] sppath= path.split("/");
	    	String newPath="";
	        for (int i = 1; i < sppath.length-1; i++) {
	        	newPath += "/" + sppath[i];
	        }
	              
	        return newPath;
		}
	    /**
	     * Last path segment: "/a/b/c.mp4" gives "c.mp4".
	     */
	    String getTitle(String path){
	    	
			String[] sppath= path.split("/");
	    	String Filename = sppath[sppath.length-1];
	    	
	    	return Filename;
	    }
	    
	    /**
	     * Appends "_2" before the extension until the name is free. With "c.mp4" and "c_2.mp4"
	     * both present, "c.mp4" becomes "c_2.mp4" and then "c_2_2.mp4".
	     */
	    String checkTitle(String path,String title){
	    	String Filename = title;

			while(new File(path+"/"+Filename).exists()){
	    			String[] pathAry=Filename.split("\\.");
	    			Filename=pathAry[0]+"_2"+"."+pathAry[1];
	    	}
	    	
	    	return Filename;
	    }
	}
	
	

	/**
	 * Scales the bitmap to exactly the given size with separate x and y factors, so the aspect
	 * ratio is not kept: a 64×64 icon with a target of 96×40 is scaled by 1.5 and 0.625.
	 */
	Bitmap BitmapResize(float resizeWidth, float resizeHeight, Bitmap bitmap){
		
		Matrix matrix = new Matrix();		
		
		float resizeScaleWidth = resizeWidth/bitmap.getWidth();
		float resizeScaleHeight = resizeHeight/bitmap.getHeight();
		matrix.postScale(resizeScaleWidth, resizeScaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);		

	}
	/**
	 * Set to true by refresh and InFile whenever a video is added.
	 */
	boolean find=false;

	/**
	 * The name comparators compare text with String.compareTo (case-sensitive, by char code); any
	 * exception makes the two entries count as equal.
	 */
	class AnameComparator implements Comparator{
	 public int compare(Object s,Object t){
		 int i=0;
		 try{
		 	i=((MovieInfo)s).text.compareTo(((MovieInfo)t).text );
		 }catch(Exception ex){
			 
		 }
		 return i; 
	 }
	}
	 
	class DnameComparator implements Comparator{
	 public int compare(Object s,Object t){
		 int i=0;
		 try{
		 		i=((MovieInfo)t).text.compareTo(((MovieInfo)s).text );
		 }catch(Exception ex){
			 
		 }
		 return i; 
	 }
	}
	 
	/**
	 * The date comparators use File.lastModified, which is 0 for a missing file, so such entries
	 * sort as oldest. Adate puts the oldest first and Ddate the newest first.
	 */
	class AdateComparator implements Comparator{
	 public int compare(Object s,Object t){
		 int i=0;
		 try{
			 File f1=new File(((MovieInfo)s).path);
			 File f2=new File(((MovieInfo)t).path);
			 System.out.println("Time:"+(f1.lastModified()-f2.lastModified()));
			 i = Double.compare(f1.lastModified(), f2.lastModified());
		 }catch(Exception ex){
	
		 }
		 return i; 
	 }
	}
	
	class DdateComparator implements Comparator{
	 public int compare(Object s,Object t){
		 int i=0;
		 try{
			 File f1=new File(((MovieInfo)s).path);
			 File f2=new File(((MovieInfo)t).path);
			 
			 i = Double.compare(f2.lastModified(), f1.lastModified());
		 }catch(Exception ex){
			 
		 }
		 return i;
	 }
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Any return from Setting rescans, whatever the result code, so changed folder, sort or
		// thumbnail preferences take effect.
		if(requestCode == SETTING){			
			refresh();
		}else if(requestCode==FRAME_CODE){			
			// RESULT_OK carries the saved image path under "OutputPath", which is media-scanned so
			// galleries see it. Result code 89 only shows the finished message.
			if(resultCode==RESULT_OK){
	    			
				String paths[] = {
						data.getStringExtra("OutputPath")
						};
				String mimeTypes[] = {
						"image/*"
					};
				MediaScannerConnection.scanFile(
						getApplicationContext(),
						paths,
						mimeTypes,
						null
						);
					Toast.makeText(VideoListActivity.this,
									"画像の取得が終了しました．("+paths[0]+")",
									Toast.LENGTH_SHORT
									).show();
			}else if(resultCode==89){
				Toast.makeText(VideoListActivity.this,
						"画像の取得が終了しました．",
						Toast.LENGTH_SHORT
						).show();

			}
				
		}
		
	}
	
	 /**
	  * Returns the text after the last dot: "clip.mp4" gives "mp4". A name with no dot is returned
	  * whole, and null gives null.
	  */
	 public static String getSuffix(String fileName) {  
		  
	        if (fileName == null) {  
	            return null;  
	        }  
	        int point = fileName.lastIndexOf(".");  
	        if (point != -1) {  
	            return fileName.substring(point + 1);  
	        }  
	        return fileName;  
	    } 
	/**
	 * Returns 1 when the name exists in the folder and 0 otherwise. Its parameter order (name,
	 * folder) is the reverse of GetDirectory.checkTitle, and inside GetDirectory that inner method
	 * hides this one.
	 */
	int checkTitle(String title,String path){
    	String Filename=title;
    	if(new File(path+"/"+Filename).exists()){
    		return 1;
    	}else{
    		return 0;
    	}
    }  
	@Override
	public void onAnimationRepeat(Animation arg0) {
		
	}
	/**
	 * onAnimationStart sets the banner text colour to (255, 255, 100, 0). onAnimationEnd starts
	 * the same set again and sets (0, 0, 0, 0).
	 */
	@Override
	public void onAnimationStart(Animation arg0) {
		AnbordView.setTextColor(255, 255, 100, 0);

	}
	@Override
	public void onAnimationEnd(Animation animation) {
		AnbordView.startAnimation(anim);
	
		AnbordView.setTextColor(0, 0, 0, 0);

	}  
	/**
	 * Looks up the DATA column for a content URI and returns the value in the first row. The URI
	 * must match a row, since getString throws on an empty cursor.
	 */
	public static String getPath(final Context context, final Uri uri) 
	{
		ContentResolver contentResolver = context.getContentResolver();
		String[] columns = {MediaStore.Images.Media.DATA,};
		Cursor cursor = contentResolver.query(uri, columns, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(0);
		cursor.close();
		return path;
	}
	/**
	 * Only the settings button uses this listener; it opens Setting for a result, so coming back
	 * triggers refresh.
	 */
	@Override
	public void onClick(View v) {
		
			System.out.println("Setting・・・");
			String tag = (String)v.getTag();
			System.out.println(tag);
			if(tag.equals("Setting")){

				Intent intent = new Intent(VideoListActivity.this, Setting.class);
				startActivityForResult(intent, SETTING);
				

			}
		
	}
	/**
	 * Counts resumes in the private "FrameGrabber" preferences until the user has answered the
	 * rating prompt.
	 */
	public void onResume() {
		
		   super.onResume();
           SharedPreferences sc = getSharedPreferences("FrameGrabber", Context.MODE_PRIVATE);
          
           System.out.println("count:"+sc.getBoolean("assessment", false));
           if(sc.getBoolean("assessment", false)==false){
        	 
   			int count=sc.getInt("bootcount", 0);
   			count++;
	           SharedPreferences.Editor e = sc.edit();
	           e.putInt("bootcount", count);
	           e.commit();
	           System.out.println("count:"+count);

	           // On exactly the 10th counted resume, a non-cancelable dialog appears. Rating or
	           // declining sets "assessment", so counting stops, while "later" resets the count to
	           // 0 and the prompt returns after 10 more resumes.
	           if(count==10){
	        	//   評価の促し
	           		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoListActivity.this);
	        	   	alertDialogBuilder.setTitle("フレームゲッターをご利用いただきありがとうございます．");
	        	   	alertDialogBuilder.setMessage("このアプリを気に入りましたら，Google playでのアプリの評価をよろしくお願いします．");
	        	   	alertDialogBuilder.setPositiveButton("評価する",new DialogInterface.OnClickListener() {
	 		           public void onClick(DialogInterface dialog, int which) {
	 		             e.putBoolean("assessment", true);
	 		             e.commit();
	   					  Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.framegrabber");  
		       			  Intent i = new Intent(Intent.ACTION_VIEW, uri);
		       			  startActivity(i);
	 		           }
	 		        });
	        	   	alertDialogBuilder.setNeutralButton("あとで\n評価する",new DialogInterface.OnClickListener() {
	 		           public void onClick(DialogInterface dialog, int which) {
	 		        	   e.putInt("bootcount", 0);
		 		             e.commit();
	 		           }
	 		        });
	        	   	alertDialogBuilder.setNegativeButton("評価しない",new DialogInterface.OnClickListener() {
	 		           public void onClick(DialogInterface dialog, int which) {
	 		             e.putBoolean("assessment", true);
	 		             e.commit();

	 		           }
	 		        });
	        	   	
	        	   	alertDialogBuilder.setCancelable(false);
	        	   	AlertDialog alertDialog = alertDialogBuilder.create();
	        	   	alertDialog.show();
	           }
           }
	}
	
	/**
	 * Walks depth-first from PATH and adds every mp4 or 3gp file, with the same thumbnail lookup
	 * and metadata read as the flat workspace scan. It is called from the refresh worker thread,
	 * so it writes items off the main thread.
	 */
	void InFile(String PATH,Boolean Thumbnail){
		
		// The root itself is never walked, so a workspace of "/" yields no videos.
		if(PATH.equals("/")){
			System.out.println("Path:"+PATH);
		}else{
			
			// An unlistable folder stops here. Items already added stay in the list.
			try{
				File[] f = new File(PATH).listFiles();
				for (int i = 0; i < f.length; i++) {
		
					// Uses the same suffix filter as the flat scan; entries that are neither a
					// matching file nor a folder are ignored.
					if (!f[i].isDirectory()&&(getSuffix(f[i].getName()).equals("mp4")||getSuffix(f[i].getName()).equals("3gp"))) {
						
						Bitmap bmp=null;
						try{
						ContentResolver cr = getContentResolver();
						Cursor cursor = managedQuery(
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
								null,
								"_data like ?",
								new String[]{"%"+f[i].getPath()}, 
								null);    
				    	
				    	cursor.moveToFirst();    
				    	long id=cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				        if(Thumbnail){
				        	bmp=MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MICRO_KIND,null); 
				            
				        }
				        
					}catch(Exception e){
						bmp=null;
						if(Thumbnail){
							bmp = ThumbnailUtils.createVideoThumbnail(
								f[i].getPath(),
								MediaStore.Video.Thumbnails.MICRO_KIND);
						}
					}

					// A file that cannot be read is left out, and the scan goes on with the
					// next one.
					try{
					MediaMetadataRetriever mmr=new MediaMetadataRetriever();
					mmr.setDataSource(f[i].getPath());
					
					items.add(
							new MovieInfo(
									VideoListActivity.this,
									bmp,
									f[i].getName(),
									f[i].getPath(),
									String.valueOf(new MovieEditor().getFileSize(f[i].getPath())),
									mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION),
									null

									)
							);
					find=true;
					mmr.release();
					}catch(Exception e){
					}
				}else if(f[i].isDirectory()){


					// Each subfolder is scanned completely before the next entry of this folder,
					// in listFiles order.
					InFile(f[i].getPath(),Thumbnail);
				
				}


			}
			}catch(Exception e){
				
			}
		}
    }

	
}
