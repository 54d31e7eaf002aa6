/*
 * Reports memory use of the Unity Android app's own process. getMemoryInfo combines the process's
 * total PSS from ActivityManager, device totals from getMemoryTotals, and Java heap figures from
 * Runtime into a MemoryData with two over-limit flags. getMemoryTotals parses one buffered read of
 * /proc/meminfo using matchText to find each key and extractMemValue to read its number.
 * outputMemoryinfo logs a CSV header and then one row per loop pass, allocating allocSize MB after
 * each row until the loop ends. Both public entry points need UnityPlayer.currentActivity and give
 * up early when it is null.
 */
package com.renralia.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MemoryPlugin {

	// 1KB(KiloByte)
	static private final int KB = 1024;
	// 1KB(KiloByte)
	static private final long KB_L = 1024;
	// 1KB(KiloByte)
	static private final float KB_F = 1024.0f;
	// 1MB(MegaByte)
	static private final int MB = 1024 * 1024;
	// 1MB(MegaByte)
	static private final long MB_L = 1024 * 1024;

	// Memory総容量をしらべる
	public class MemoryTotals {
		// キャッシュ
		public float memCache;
		// スワップ
		public float memSwapCache;
		// アクティブ
		public float activeTotal;
		// 非アクティブ
		public float inActiveTotal;
		// 空き容量
		public float memFree;
		// 総容量
		public float memTotal;
	};

	// Memory情報
	public class MemoryData {
		// メモリの総量の上限値(MB)
		public float threshold;
		// 総利用量が上限値を超えているか
		public boolean isMemoryOver;
		// 総利用量
		public float totalUse;
		// VM最大容量
		public float vmMemoryTotal;
		// VM保有量
		public float vmMemoryKeep;
		// VMがピンチ
		public boolean isVmOver;
	};

	// Memoryをしらべる
	public MemoryData getMemoryInfo(int buffer_size,float mem_overoccupation_vol,float vm_overoccupation_vol) {
		// アプリのコンテキストを取得
		Activity activity = UnityPlayer.currentActivity;
		// Without an activity the result keeps Java defaults: zero sizes and both flags false.
		if (activity == null) {
			return new MemoryData();
		}

		// Any failure getting the service is swallowed, leaving am null so the check below returns
		// a default MemoryData.
		ActivityManager am = null;
		try {
			am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		}catch(Exception exp){
		}
		if( am == null ) {
			return new MemoryData();
		}

		// MemoryInfo
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// Memory情報の取得
		am.getMemoryInfo(mi);
		// Only this process's pid is queried, so the result is read from index 0.
		int pids[] = {Process.myPid()};
		Debug.MemoryInfo dmi[] = am.getProcessMemoryInfo(pids);

		// メモリ総容量
		MemoryTotals   tdmi = getMemoryTotals();

		// VM情報
		Runtime r = Runtime.getRuntime();

		// 利用量
		MemoryData md = new MemoryData();
		// getTotalPss is in kB, so dividing by 1024 gives MB, e.g. 204800 kB becomes 200.0.
		md.totalUse = dmi[0].getTotalPss() / KB_F;
		// 状況の変化が激しい[利用量のバファの入り具合]を減らす
		md.threshold =(tdmi.memTotal * mem_overoccupation_vol) - buffer_size;
		// 利用量 - Buffer量
		md.isMemoryOver = (md.totalUse > md.threshold);
		// maxMemory and totalMemory are in bytes and are divided twice to get MB, e.g. 536870912
		// becomes 512.0.
		md.vmMemoryTotal = r.maxMemory() / KB_L / KB_F;
		md.vmMemoryKeep   = r.totalMemory()  / KB_L / KB_F;
		// Compares the used fraction of the heap limit, e.g. 384 / 512 = 0.75, which is over a
		// limit of 0.7.
		md.isVmOver = (md.vmMemoryKeep / md.vmMemoryTotal > vm_overoccupation_vol);
		return md;
	}

	// Memory総容量をしらべる Androidのメモリ情報
	public MemoryTotals getMemoryTotals() {

		// If the file cannot be opened or read, every field stays 0.
		MemoryTotals totals = new MemoryTotals();
		FileInputStream is     = null;
		int             len    = -1;
		byte[]          buffer = new byte[KB];
		float memFree      = 0.0f;
		float memActive    = 0.0f;
		float memInactive  = 0.0f;
		float memCache     = 0.0f;
		float memSwapCache = 0.0f;
		float memTotal     = 0.0f;

		try {
			is  = new FileInputStream("/proc/meminfo");
			// Only one read of at most 1024 bytes is made, so entries beyond that are never seen;
			// a len of -1 skips the loop.
			len = is.read(buffer);
			is.close();

			final int BUFLEN = buffer.length;
			// The inner while leaves i on the newline and the for's i++ moves to the next line's
			// first byte, so keys are tested only at line starts after the first line.
			for (int i = 0 ; i < len; i++) {
				// 空き・アクティブ・非アクティブが揃ったら終了
				if (   memFree != 0.0f
					&& memActive != 0.0f
					&& memInactive != 0.0f) {
					// Once free, active and inactive are all nonzero, scanning stops, so Cached,
					// SwapCached and MemTotal stay 0 unless they appear earlier.
					break;
				}
				if (    matchText(buffer, i, "MemFree")      ) {
					// Skips past the key's length so extractMemValue starts after the name.
					i += 7;
					memFree = extractMemValue(buffer, i);
				} else if ( matchText(buffer, i, "Active")    ) {
					i += 6;
					memActive = extractMemValue(buffer, i);
				} else if ( matchText(buffer, i, "Inactive")  ) {
					i += 8;
					memInactive = extractMemValue(buffer, i);
				} else if ( matchText(buffer, i, "Cached")  ) {
					i += 6;
					memCache = extractMemValue(buffer, i);
				} else if ( matchText(buffer, i, "SwapCached")  ) {
					i += 10;
					memSwapCache = extractMemValue(buffer, i);
				} else if ( matchText(buffer, i, "MemTotal")   ) {
					i += 8;
					memTotal = extractMemValue(buffer, i);
				}
				// 行の最後まで移動
				while (i < BUFLEN && buffer[i] != '\n') {
					i++;
				}
			}
			// meminfo values are in kB; dividing by 1024 yields MB.
			totals.activeTotal   = memActive / KB_F;
			totals.inActiveTotal = memInactive / KB_F;
			totals.memFree       = memFree / KB_F;
			totals.memCache      = memCache / KB_F;
			totals.memSwapCache  = memSwapCache / KB_F;
			totals.memTotal      = memTotal / KB_F;
		} catch (FileNotFoundException e) {
			Log.d("getMemoryTotals"	, e.getMessage());
		} catch (IOException e) {
			Log.d("getMemoryTotals"	, e.getMessage());
		}

		return totals;
	}

	//検出
	static private boolean matchText(byte[] buffer, int index, String text) {
		boolean			ret		= false;
		final int LEN    = text.length();
		// The strict bound keeps index+j inside the buffer, though a key ending on the last byte
		// is not matched.
		if (index + LEN < buffer.length) {
			for (int j=0; j<LEN; j++) {
				// Compares bytes to chars, which matches only for ASCII text such as these keys.
				if ( buffer[index+j] != text.charAt(j)) {
					return	ret;
				}
			}
			ret     = true;
		}
		return	ret;
	}

	//検出
	static private float extractMemValue(byte[] buffer, int index) {
		float ret = 0.0f;
		// Skips to the first digit on the line and reads the digit run, e.g. "MemTotal:  3868772
		// kB" gives 3868772; no digit before the newline gives 0.
		while (index < buffer.length && buffer[index] != '\n') {
			if (buffer[index] >= '0' && buffer[index] <= '9') {
				int start = index;
				index++;
				while (index < buffer.length && buffer[index] >= '0'
					   && buffer[index] <= '9')
					index++;
				String str = new String(buffer, start, index - start);
				try {
					ret = Float.parseFloat(str);
				} catch (NumberFormatException e) {
					ret = 0;
				}
				break;
			}
			index++;
		}
		return	ret;
	}

	// メモリの使用量の出力
	// Androidのメモリ情報
	// Nativeのメモリ情報
	// VMのメモリ情報
	public	void outputMemoryinfo(int allocSize) {
		// アプリのコンテキストを取得
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			return;
		}

		// Keeping each block in the list holds it reachable; the list size is logged as each row's
		// first column.
		List<byte[]> data = new ArrayList<>();

		try {
			// メモリ総容量
			MemoryTotals tdmi = getMemoryTotals();
			Log.d("MemoryInfo","Header:buffer_size,availMem,threshold,lowMemory,TotalPrivate,TotalPss,TotalShared,native:total,native:used,native:free,vm:total,vm:keep,vm:used,vm:free,ActiveFree,InActiveFree,MemFree,MemCache,Active,InActive,MemTotal");
			// VM情報
			Runtime r = Runtime.getRuntime();
			// Ends only when no process info comes back or an Exception is thrown.
			while (true) {
				ActivityManager am = (ActivityManager) activity
				     					.getSystemService(Context.ACTIVITY_SERVICE);

				// MemoryInfo
				// Memory情報
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				am.getMemoryInfo(mi);
				int pids[] = {Process.myPid()};
				Debug.MemoryInfo dmi[] = am.getProcessMemoryInfo(pids);
				if (1 > dmi.length) {
					break;
				}
				Debug.MemoryInfo _dmi = dmi[0];
				// Memoryの出力
				Log.d("MemoryInfo",
				      String.valueOf(data.size()) + ","
				      + l2a(mi.availMem / MB_L) + ","
				      + l2a(mi.threshold / MB_L) + ","
				      + String.valueOf(mi.lowMemory) + ","
				      + f2a(_dmi.getTotalPrivateDirty() / KB_F) + ","
				      + f2a(_dmi.getTotalPss() / KB_F) + ","
				      + f2a(_dmi.getTotalSharedDirty() / KB_F) + ","
				      + l2a(Debug.getNativeHeapSize() / MB_L) + ","
				      + l2a(Debug.getNativeHeapAllocatedSize() / MB_L) + ","
				      + l2a(Debug.getNativeHeapFreeSize() / MB_L) + ","
				      + l2a(r.maxMemory() / MB_L) + ","
				      + l2a(r.totalMemory() / MB_L) + ","
				      + l2a((r.totalMemory() - r.freeMemory()) / MB_L) + ","
				      + l2a(r.freeMemory() / MB_L) + ","
				      + f2a(tdmi.activeTotal + tdmi.memFree) + ","
				      + f2a(tdmi.inActiveTotal + tdmi.memFree) + ","
				      + f2a(tdmi.memFree) + ","
				      + f2a(tdmi.memCache) + ","
				      + f2a(tdmi.activeTotal) + ","
				      + f2a(tdmi.inActiveTotal) + ","
				      + f2a(tdmi.memTotal)
				     );

				// メモリを確保する
				data.add( new byte[ MB * allocSize ] );
			}
		} catch (Exception exp) {
			Log.d("MemoryInfo" , exp.getMessage());
		}
	}

	@SuppressLint("DefaultLocale")
	static private String f2a(float num) {
		// Formats with two decimals, e.g. 3.5f becomes "3.50".
		return String.format("%.2f",num);
	}
	// 整数の出力
	@SuppressLint("DefaultLocale")
	static private String l2a(long num) {
		// Plain decimal integer, used for values already divided down to MB.
		return String.format("%d",num);
	}
}
