/*
 * Routes the app at launch: on a splash or launcher start it ensures the common database exists,
 * loads the saved account and ID card from the UserInfo preferences, and hands off to
 * MainActivity. With no saved account, MainActivity is simply started. With one, the account is
 * set on the app object, a LoginService logout request is sent, and MainActivity is started for a
 * result. onActivityResult then either starts MainActivity again or finishes. Any other start ends
 * the process.
 */
package com.obmevo.palmhealth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.WindowManager;

import com.obmevo.framework.util.SHACipher;
import com.obmevo.palmhealth.database.CommonOpenHelper;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.util.DataLoader.OnLogicSuccessListener;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {
	
	private static final int REQUEST_LOGIN = 0x101;
	private String account;
	private String version;
	private String memo;

	@Override
	protected void initView() {
		super.initView();
		getSupportActionBar().hide();
	}

	@Override
	protected int getLayout() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only a start from the splash screen (className extra) or a launcher MAIN intent runs
		// this path, and initDatabase runs before any screen is started so the copy is done first.
		if ("SplashActivity".equals(getIntent().getStringExtra("className"))
				|| Intent.ACTION_MAIN.equals(getIntent().getAction())) {
			
			initDatabase();
			
			SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			account = sp.getString("username", null);
			String password = sp.getString("password", null);
			getApp().setIdcard(sp.getString("IDCARD", null));
			// No stored username means no saved session, so MainActivity is started plainly and no
			// result comes back here.
			if (account == null) {
				Intent intent = new Intent(StartActivity.this, MainActivity.class);
				startActivity(intent);
			} else {
				boolean isNetCanUse = false;
				if (isNetCanUse) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("username", account);
					params.put("password", SHACipher.encryptToHexString(password));
					new DataLoader(StartActivity.this).setService("UserService")
							.setMethod("login").setParams(params)
							.setOnLogicSuccessListener(new OnLogicSuccessListener() {
								@Override
								public void onLogicSuccess(DataLoader dataLoader, String msg) {
									try {
										JSONObject jsonObject = new JSONObject(msg);
										getApp().setUdid(jsonObject.optString("udid"));
										getApp().setAccount(account);
										Intent intent = new Intent(StartActivity.this, MainActivity.class);
										intent.putExtra("version", version);
										intent.putExtra("memo", memo);
										startActivity(intent);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}).load();
				} else {
					getApp().setAccount(account);
					new DataLoader(this).setService("LoginService").setMethod("logout").load();
					SharedPreferences sp1 = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
					Editor edit = sp1.edit();
					// Rewrites isLogin with its current value, so an absent key is stored as "no"
					// and an existing one stays as it was.
					edit.putString("isLogin", sp1.getString("isLogin", "no"));
					edit.commit();
					Intent intent = new Intent(StartActivity.this, MainActivity.class);
					intent.putExtra("version", version);
					intent.putExtra("memo", memo);
					// Started for a result so onActivityResult can either relaunch MainActivity on
					// RESULT_OK or close this screen.
					startActivityForResult(intent, REQUEST_LOGIN);
				}
			}
		} else {
			// Any other launch, such as an intent with neither the extra nor MAIN, closes both
			// databases before finish and System.exit end the process.
			getUserDatabase().close();
			getCommonDatabase().close();
			finish();
			System.exit(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Full screen only while this screen is in the foreground; onPause clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_LOGIN:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(StartActivity.this, MainActivity.class);
				startActivity(intent);
			} else {
				finish();
			}
			break;
		}
	}
	
	/**
	 * Copies the bundled data.db asset to the common.db database path in 4 KB chunks, then runs
	 * CommonOpenHelper.onCreate on the common database; if the file already exists nothing
	 * happens.
	 */
	private void initDatabase() {
		File databaseFile = getDatabasePath("common.db");
		if (!databaseFile.exists()) {
			InputStream is = null;
			OutputStream os = null;
			try {
				// 先创建 databases 文件夹，否则抛异常
				if (!databaseFile.getParentFile().exists()) {
					databaseFile.getParentFile().mkdirs();
				}
				
				is = StartActivity.this.getAssets().open(
						"data.db");
				os = new FileOutputStream(databaseFile);
				byte[] buffer = new byte[1024 * 4];
				int count = 0;
				while ((count = is.read(buffer)) != -1) {
					os.write(buffer, 0, count);
				}
				os.flush();
				os.close();
				is.close();

				new CommonOpenHelper(this).onCreate(getCommonDatabase());
			} catch (IOException e) {
				e.printStackTrace();
				closeQuietly(os);
				closeQuietly(is);
				// A partial copy is deleted because the exists() check above would otherwise skip
				// the copy on every later launch.
				databaseFile.delete();
				return;
			}
		}
	}

	/**
	 * Closes a stream that may be null and swallows IOException, so cleanup in the catch block
	 * cannot throw over the original error.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
