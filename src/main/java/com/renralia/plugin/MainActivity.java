/*
 * Unity host activity that keeps the system bars in low-profile mode, registers a notification
 * channel on Android 8.0 and later, clears the notification it was launched from and stores the
 * push registration id in preferences. Each onResume reads the agree and accd query parameters of
 * a VIEW intent's URI into fields exposed by the getters. onNewIntent swaps in the new intent, so
 * a link that arrives while the activity runs is parsed on the resume that follows. The back key
 * is ignored.
 */
package com.renralia.plugin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.renralia.util.ResourceUtil;
import com.renralia.util.log.Logger;
import com.renralia.vcode.fcm.VCPushNotification;

//------------------------------------------------------------------------------
// カスタムUnityPlayerActivity
//------------------------------------------------------------------------------
public class MainActivity extends UnityPlayerActivity {

	/**
	 * Raw value of the agree query parameter from the last VIEW link. It is null until such a link
	 * arrives or when the link lacks the parameter. A later resume without a link keeps the old
	 * value, and paramAccd below follows the same rules.
	 */
	private String paramAgree; // お知らせ同意フラグ
	private String paramAccd; // アカウントコード
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Activity requires super.onCreate, and running it first means the window exists before
		// its decor view is changed below.
		super.onCreate(savedInstanceState);

		//ボタン操作なしでシステムバーを目立たなくする(LOW_PROFILE)
		if (UnityPlayer.currentActivity != null) {
			UnityPlayer.currentActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			// 表示状態が変わったら再度同じ設定を行う
			UnityPlayer.currentActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener( new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange( int visibility ) {
					// Any state other than exactly LOW_PROFILE, including one that only adds other
					// flags to it, makes the listener apply LOW_PROFILE again.
					if( View.SYSTEM_UI_FLAG_LOW_PROFILE != visibility ) {
						UnityPlayer.currentActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					}
				}
			} );
		}

		// Android8.0以降は通知チャンネルを作成する
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Get the Notification Manager
			NotificationManager notificationManager = UnityPlayer.currentActivity.getSystemService(NotificationManager.class);

			// Creating a channel with an id that already exists on a later launch does not
			// duplicate it; only the name and description are updated.
			NotificationChannel notificationChannel = new NotificationChannel("general_1", "アプリからのお知らせ", NotificationManager.IMPORTANCE_DEFAULT);

			notificationManager.createNotificationChannel(notificationChannel);
		}

		setAndroidFCM();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		//スキーマ取得
		Intent intent = getIntent();
		if (intent != null)
		{
			String action = intent.getAction();
			if (Intent.ACTION_VIEW.equals(action))
			{
				// intentからUriを取得
				Uri uri = intent.getData();
				if (uri != null)
				{
					// パラメータ取得
					this.paramAgree = uri.getQueryParameter("agree");
					this.paramAccd = uri.getQueryParameter("accd");
				}
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replacing the stored intent makes getIntent, in the onResume that follows, return this
		// new link instead of the launch intent.
		setIntent(intent);
		return;
	}

	//Android用 戻るキーなし制御
	@Override
	public void onBackPressed() {
		// trap back key press
	}

	/**
	 * 通知からの起動時の処理とFCMデバイストークンの保存
	 */
	private void setAndroidFCM() {
		// 通知から起動された場合
		if (getIntent().getBooleanExtra("notification", false)){
			// 通知領域から現在のpush通知の削除
			NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			// Cancels by the app name resource id, so only a notification posted under that same
			// id is removed.
			notificationManager.cancel(ResourceUtil.getAppNameId(getApplicationContext()));
			Logger.debug("Main","notification cleared");
		}

        // VCPushNotificationからregIdを取得しIDが存在すれば保存する
        String regId = VCPushNotification.getRegisterId(UnityPlayer.currentActivity);
        // Only a non-empty id is saved, under the device_token key.
        if ("".equals(regId)) {
            Logger.debug("ContentValues", "registerId not found.");
        } else {
            ResourceUtil.savePrefs(getApplicationContext(), "device_token", regId);
            Logger.debug("ContentValues", "Already registered");
        }
        Logger.debug("ContentValues", "regId : ", regId);
	}

    /**
     * @return	 paramAgree
     */
    public String getParamAgree() {
        return paramAgree;
    }

    /**
     * @return	 paramAccd
     */
    public String getParamAccd() {
        return paramAccd;
    }

}
