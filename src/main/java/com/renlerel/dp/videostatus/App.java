/*
 * Keeps process-wide state for the app. App.instance, set in onCreate, lets activities reach one
 * SharedPreferences object, one Volley queue built on first use, the server base URL from the
 * native url() method, and in-memory lists and the current video. Profile and session values go to
 * preferences through setters that commit at once. Categories, banners, languages and the current
 * video live only in fields and are lost with the process. onCreate must run before any getter
 * that reads prefs, since prefs is null until then.
 */
package com.renlerel.dp.videostatus;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.feed.AppInitializer;
import app.model.CategoryItem;
import app.model.LanguageItem;
import app.model.SearchItem;
import app.model.VideoItem2;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.onesignal.OneSignal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Application singleton holding shared preferences, the Volley queue and in-memory state
 * (categories, banners, languages, current video) that activities read through App.instance.
 */
public class App extends MultiDexApplication {
	/**
	 * Static handle assigned in onCreate; it is null before the application object has been
	 * created.
	 */
	public static App instance;
	public SharedPreferences prefs;
	public RequestQueue requestQueue;
	/**
	 * Base64 text of the SHA digest of a signing certificate. It is set to empty before hashing,
	 * so it is not null after onCreate even when hashing fails.
	 */
	public String signatureHash;
	/**
	 * Filled in onCreate, and filled again by getServerUrl if it is still null.
	 */
	public String serverUrl=null;
	public VideoItem2 currentVideo;
	public String deviceId;
	public ArrayList<CategoryItem> categories;
    public ArrayList<SearchItem> banners=new ArrayList<>();
	public int screenWidth;
    public ArrayList<LanguageItem> languageItems;
	static {
		// Loads the native library behind url(); the static block runs when the class is
		// initialised, before onCreate calls url().
		System.loadLibrary("hello-jni");
	}

	public <T> void addToRequestQueue(Request<T> req) {
		// Every request gets the same tag before it goes to the queue, which is built on first
		// use.
		req.setTag(VolleyLog.TAG);
		getRequestQueue().add(req);
	}

	/**
	 * Queues one page of a paged list and returns it as the page now on its way. A first page
	 * replaces the list, so the page still on its way (previous, or null) is cancelled rather than
	 * added to the new list.
	 */
	public <T, R extends Request<T>> R addPageToRequestQueue(Request<?> previous, R page, boolean firstPage) {
		if (firstPage && previous != null) {
			previous.cancel();
		}
		addToRequestQueue(page);
		return page;
	}
	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);

	}
	public ArrayList<SearchItem> getBanners() {
		return banners;
	}
	public static native String url();

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
	public void setFacebook(String link) {
		// commit writes the value synchronously and returns only after the write; the other
		// preference setters below work the same way.
		prefs.edit().putString("facebook", link).commit();
	}
	public String getUsername() {
		return prefs.getString("username", "");
	}
	public void setInstagram(String instagram) {
		prefs.edit().putString("instagram", instagram).commit();
	}
	public void setLanguages(String languages) {
		prefs.edit().putString("languages", languages).commit();
	}
	public void setName(String name) {
		prefs.edit().putString("name", name).commit();
	}
	public String getSignatureHash() {
		// trim drops the line break that Base64 flag 0 puts at the end of the encoded digest.
		return signatureHash.trim();
	}
	public void setTiktok(String tiktok) {
		prefs.edit().putString("tiktok", tiktok).commit();
	}
	public String getLanguages() {
		return prefs.getString("languages", "");
	}
	public void setYoutube(String youtube) {
		prefs.edit().putString("youtube", youtube).commit();
	}
	public String getName() {
		return prefs.getString("name", "");
	}
	public String getPhoto() {
		return prefs.getString("photo", "");
	}

	public SharedPreferences getPrefs() {
		return prefs;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so App.instance is already available to everything that runs later in this
		// method.
		instance = this;
		signatureHash = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 
					PackageManager.GET_SIGNATURES);
			// With several signatures only the last one's hash remains, because each pass
			// overwrites signatureHash.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				signatureHash = new String(Base64.encode(md.digest(), 0));

				Log.e("hash key", signatureHash );
			}
		} catch (PackageManager.NameNotFoundException e) {

			Log.e("name not found", e.toString());
		
		} catch (NoSuchAlgorithmException e) {

			Log.e("no such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("exception", e.toString());
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Filled eagerly here; getServerUrl calls url() again only if this left the value null.
		serverUrl=url();
		AppInitializer.init(this);
		// Notifications that arrive while the app is in front are shown as system notifications,
		// and the device is unsubscribed when the user turns notifications off.
		OneSignal.Builder builder = OneSignal.startInit(this);
		builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
		builder.unsubscribeWhenNotificationsAreDisabled(true);
		builder.init();
	}
	public int getVersion() {
		// Fixed number sent as the version parameter with the category list requests.
		return 2;
	}


	public void handleIntEvent(int arg) {
	}

	public RequestQueue getRequestQueue() {
		// Built once on first use with the application context, so the queue is not tied to any
		// activity.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	public int getTrusted() {
		return prefs.getInt("trusted", 0);
	}

	public String getServerUrl() {
		if (serverUrl == null) {
			serverUrl = url();
		}
		return serverUrl;
	}

	public String getSessionUserId() {
		return prefs.getString("user_id", "");
	}

	public VideoItem2 getCurrentVideo() {
		return currentVideo;
	}
	public int getScreenWidth() {
		return screenWidth;
	}

	public boolean isLoggedIn() {

		// Both the stored token and the user id must be non-empty. logout sets both to empty, so
		// afterwards this returns false.
		return !getAccessToken().isEmpty()
				&& !getSessionUserId().isEmpty();
	}
	public void logout() {
		setUserId("");
		setAccessToken("");
	}
	public void setBio(String bio) {
		prefs.edit().putString("bio", bio).commit();
	}

	public void setUsername(String username) {
		prefs.edit().putString("username", username).commit();
	}

	public ArrayList<CategoryItem> getCategories() {
		return categories;
	}

	public void setFcm(String token) {
		prefs.edit().putString("fcm", token).commit();
	}

	public String getDeviceHash() {
		// Computed once per process and kept in deviceId; later calls return the kept value.
		if (this.deviceId == null) {

			StringBuffer m_szDevIDShort = new StringBuffer("35");
			// After a fixed prefix, appends the last digit of the length of each of thirteen Build
			// strings. For example, a MODEL of 9 characters adds 9 and one of 12 characters adds
			// 2.
			m_szDevIDShort.append(Build.BOARD.length()%10).append(Build.BRAND.length()%10).append(Build.CPU_ABI.length()%10).append(Build.DEVICE.length()%10).append(Build.DISPLAY.length()%10).append(Build.HOST.length()%10).append(Build.ID.length()%10).append(Build.MANUFACTURER.length()%10).append(Build.MODEL.length()%10).append(Build.PRODUCT.length()%10).append(Build.TAGS.length()%10).append(Build.TYPE.length()%10).append(Build.USER.length()%10);

			String m_szAndroidID=Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String macAddr=wm.getConnectionInfo().getMacAddress();

			// Joins the digits, the secure Android id and the Wi-Fi MAC text; string concatenation
			// turns a null part into the text null.
			String m_szLongID = m_szDevIDShort + m_szAndroidID+ macAddr;
			System.out.println("m_szLongID "+m_szLongID);
			MessageDigest md = null;
			try {
				md = MessageDigest.getInstance("SHA-256");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			byte[] m_szUniqueID = m_szLongID.getBytes();
			int len = m_szLongID.length();
			md.update(m_szUniqueID, 0, len);
			m_szUniqueID = md.digest();
			String m_szUniqueIDs=new String();
			// Turns the 32-byte digest into 64 hex digits, padding bytes up to 0xF with a leading
			// zero. For example, byte 0x0A becomes 0A after the uppercase step.
			for(int i=0;i<m_szUniqueID.length;i++){
				int b= (int) (0xFF & m_szUniqueID[i]);
				if (b<=0xF) m_szUniqueIDs=m_szUniqueIDs+"0";
				m_szUniqueIDs=m_szUniqueIDs+Integer.toHexString(b);			    
			}
			m_szUniqueIDs=m_szUniqueIDs.toUpperCase();
			Log.i("DeviceID",m_szUniqueIDs);
			Log.d("DeviceIdCheck","DeviceId that generated MPreferenceActivity:"+ m_szUniqueIDs);

			this.deviceId = m_szUniqueIDs;
		}
		return this.deviceId;
	}

	public String getFcm() {
		return prefs.getString("fcm","");
	}

	public boolean isFcmUpdated() {
		return prefs.getBoolean("fcm_updated",false);
	}

	public void setPhoto(String photo) {
		prefs.edit().putString("photo", photo).commit();
	}

	public boolean isLanguageUpdated() {
		return prefs.getBoolean("language_updated",false);
	}

	public void setUserId(String id) {
		prefs.edit().putString("user_id", id).commit();
	}

	public ArrayList<LanguageItem> getLanguageItems() {
		return languageItems;
	}

	public void setCurrentVideo(VideoItem2 video) {
		this.currentVideo = video;
	}

	public void setTrusted(int trusted) {
		prefs.edit().putInt("trusted", trusted).commit();
	}

	public String getBio() {
		return prefs.getString("bio", "");
	}

	public void setAccessToken(String accessToken) {
		prefs.edit().putString("accessToken", accessToken).commit();
	}

	public void setLanguageUpdated(boolean isUpdated) {
		prefs.edit().putBoolean("language_updated", isUpdated).commit();
	}

	public String getAccessToken() {
		return prefs.getString("accessToken", "");
	}

	public void setLanguageItems(ArrayList<LanguageItem> languageItems) {
		this.languageItems = languageItems;
	}

	public void setFcmUpdated(boolean b) {
		prefs.edit().putBoolean("fcm_updated",b).commit();
	}

	public void setCategories(ArrayList<CategoryItem> categories) {
		this.categories=categories;
	}
}
