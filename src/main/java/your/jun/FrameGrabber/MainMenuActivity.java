/*
 * Home screen of the app: it builds its layout in code with three buttons and a large banner ad,
 * and routes each button by its string tag to the settings screen or to one of two video pickers.
 * A picked video's URI is forwarded as a string extra to CaptureActivity. onCreate also asks for
 * storage or media permissions through an explanatory dialog chosen by API level. Each onResume
 * counts resumes in shared preferences and shows a rating prompt every sixteenth time until the
 * user rates or declines.
 */
package your.jun.FrameGrabber;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MainMenuActivity extends Activity implements OnClickListener {

	/**
	 * Request codes for the two pickers; onActivityResult accepts either one and handles both
	 * results the same way.
	 */
	private final int SELECT_MOVIE                  = 1111;
	private final int SELECT_MOVIE_WITH_FILE_MANAGER= 1112;

	/**
	 * Created in onCreate before getLayout runs, because getLayout adds this view to the button
	 * column.
	 */
	private AdView adView = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);      
		// The completion callback is empty, and loadAd below is issued without waiting for it.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		adView = new AdView(this);
		adView.setAdSize(AdSize.LARGE_BANNER);
		// Reserves the large banner's height before any ad has loaded.
		adView.setMinimumHeight(AdSize.LARGE_BANNER.getHeightInPixels(this));
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// requestWindowFeature inside init must run before setContentView, or the framework
		// throws, so this order must be kept.
		init();
		getPermissions();
		setContentView(getLayout());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The "GetPict" preferences hold "assessment", which is set once the user rates or
		// declines, and "bootCount", the number of resumes counted since the last prompt.
		final SharedPreferences data = getSharedPreferences("GetPict" , Context.MODE_PRIVATE);
		if(!data.getBoolean("assessment", false)) {
			int count = data.getInt("bootCount", 0) + 1;
			final SharedPreferences.Editor editor = data.edit();
			// Storing count modulo 16 keeps the stored value in 0..15. Starting from 0, resumes 1
			// to 15 store 1 to 15; the 16th gives count 16, stores 0 and shows the prompt below.
			// Every return to this activity counts, not only app launches.
			editor.putInt("bootCount", count % 16);
			editor.commit();
			if(count > 15) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.evaluationTitle));
				builder.setMessage(getResources().getString(R.string.evaluationMessage));
				builder.setPositiveButton(getResources().getString(R.string.evaluate), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Setting "assessment" stops any further prompt before the store page is
						// opened.
						editor.putBoolean("assessment", true);
						editor.commit();
                        // Uri の生成
						Uri uri = Uri.parse( "market://details?id=your.jun.FrameGrabber" );
                        // intent の生成
						Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                        // intent の起動
						try {
							startActivity( intent );
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
				builder.setNeutralButton(getResources().getString(R.string.evaluateLater), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// bootCount is already 0 after the modulo above, so the next prompt comes
						// after another 16 resumes.
						editor.putInt("bootCount", 0);
						editor.commit();
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.notEvaluate), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editor.putBoolean("assessment", true);
						editor.commit();
					}
				});
				// Neither Back nor an outside touch can dismiss the prompt, so one of the three
				// buttons decides what is stored.
				builder.setCancelable(false);
				builder.create().show();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first entry of grantResults is checked, and the request code is ignored. An
		// empty result or a denied first permission sends the user to this app's system settings
		// page.
		if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {  
        } else {  
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);  
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);  
        }
	}

	//ボタンを押した時
	public void onClick(View v) {
		// Every button from getLayout carries a String tag, so the cast holds for views built
		// there.
		String tag = (String)v.getTag();
		if(tag.equals("setting")) {
			startActivity(new Intent(this, Setting.class));
		} else if(tag.equals("select_movie")) {
			try {
				Intent intent = new Intent();
				intent.setType("video/*");
				intent.setAction(Intent.ACTION_PICK);
				// If no app can handle the pick, the thrown exception is caught and a toast tells
				// the user.
				startActivityForResult(intent , SELECT_MOVIE);
			} catch(Exception e) {
				e.printStackTrace();
				Toast.makeText(this, getResources().getString(R.string.notSelectVideo), Toast.LENGTH_SHORT).show();
			}
		} else if(tag.equals("select_movie_with_file_manager")) {
			try {
				// CATEGORY_OPENABLE restricts the document picker to entries that can be opened as
				// a stream.
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("video/*");
				startActivityForResult(intent , SELECT_MOVIE_WITH_FILE_MANAGER);
			} catch(Exception e) {
				e.printStackTrace();
				Toast.makeText(this, getResources().getString(R.string.notSelectVideo), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode != SELECT_MOVIE && requestCode != SELECT_MOVIE_WITH_FILE_MANAGER) return; //Intentを投げたものと一致していなかったら処理しない
		if(resultCode == RESULT_OK) {
			try {
				// A null data Intent or URI throws here and ends in the same toast as a failed
				// pick.
				Uri uri = data.getData();
                //　選択したビデオをキャプチャ画面に渡す
				Intent intent = new Intent(MainMenuActivity.this, CaptureActivity.class);
				// The URI is passed in its string form under the "URI" key.
				intent.putExtra("URI", uri.toString());
				startActivity(intent);
			} catch(Exception e) {
				e.printStackTrace();
				Toast.makeText(this, getResources().getString(R.string.notSelectVideo), Toast.LENGTH_SHORT).show();
			}
		} else {
			// A cancelled picker also reaches this toast.
			Toast.makeText(this, getResources().getString(R.string.notSelectVideo), Toast.LENGTH_SHORT).show();
		}
	}
	
	// 権限確認(下のgetPermissions()で必要)
    private static final int REQUEST_CODE_PERMISSION = 1;
	
	// 権限取得
	@TargetApi(Build.VERSION_CODES.TIRAMISU)
	private void getPermissions() {
		// From API 33, media reads need READ_MEDIA_VIDEO and READ_MEDIA_IMAGES, and older versions
		// use the external storage permissions instead. @TargetApi only silences lint for the
		// newer constants; this check is the runtime guard.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
				// The dialog cannot be cancelled and has only an OK button, so the system request
				// is shown once the user acknowledges it, and its outcome arrives in
				// onRequestPermissionsResult.
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.getPermissionsTitle))
						.setMessage(getResources().getString(R.string.getPermissionsMessage))
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

                                // リクエストの表示
								ActivityCompat.requestPermissions(MainMenuActivity.this,
										new String[]{Manifest.permission.INTERNET,
												Manifest.permission.ACCESS_NETWORK_STATE,
												Manifest.permission.READ_MEDIA_VIDEO,
												Manifest.permission.READ_MEDIA_IMAGES},
										REQUEST_CODE_PERMISSION);

							}
						})
						.setCancelable(false)
						.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}
		else {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// Same flow as above, with the pre-33 permission set.
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.getPermissionsTitle))
						.setMessage(getResources().getString(R.string.getPermissionsMessage))
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

                                // リクエストの表示
								ActivityCompat.requestPermissions(MainMenuActivity.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
												Manifest.permission.INTERNET,
												Manifest.permission.ACCESS_NETWORK_STATE,
												Manifest.permission.READ_EXTERNAL_STORAGE},
										REQUEST_CODE_PERMISSION);

							}
						})
						.setCancelable(false)
						.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}
	}
	
	/**
	 * A black FrameLayout holds a centered vertical column with the video picker, document picker
	 * and settings buttons in that order, then the ad. The three buttons share one LayoutParams
	 * object with 50-pixel margins.
	 */
	private ViewGroup getLayout() {
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        
        LinearLayout layout1 = new LinearLayout(this);
        layout1.setOrientation(LinearLayout.VERTICAL);
        layout1.setGravity(Gravity.CENTER);
        layout.addView(layout1);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(50, 50, 50, 50);
        
        Button button = new Button(this);
		button.setBackgroundResource(R.drawable.button_state);
		button.setTextColor(Color.WHITE);
		button.setPadding(0, 10, 0, 10);
        button.setLayoutParams(params);
        button.setTag("select_movie");
        button.setText(R.string.select_movie);
        button.setOnClickListener(this);
        layout1.addView(button);
        
        Button button2 = new Button(this);
		button2.setBackgroundResource(R.drawable.button_state);
		button2.setTextColor(Color.WHITE);
		button2.setPadding(0, 10, 0, 10);
        button2.setLayoutParams(params);
        button2.setTag("select_movie_with_file_manager");
        button2.setText(R.string.select_movie_with_file_manager);
        button2.setOnClickListener(this);
        layout1.addView(button2);
        
        Button button3 = new Button(this);
		button3.setBackgroundResource(R.drawable.button_state);
		button3.setTextColor(Color.WHITE);
		button3.setPadding(0, 10, 0, 10);
        button3.setLayoutParams(params);
        button3.setTag("setting");
        button3.setText(R.string.setting);
        button3.setOnClickListener(this);
        layout1.addView(button3);
        
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.setMargins(0, 50, 0, 0);
        // The ad gets a 50-pixel top gap. Because a view can have only one parent, getLayout must
        // run just once per adView.
        adView.setLayoutParams(params2);
        layout1.addView(adView);
        return layout;
    }
    
    private void init() {
        // Hides the status bar and, on the next line, the title bar for this activity.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
