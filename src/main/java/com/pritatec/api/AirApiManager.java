/*
 * Wraps access to a networked storage device. File operations go through one Sardine WebDAV
 * client, while settings and status use small JSON requests to an HTTP API on port 81 of the same
 * host. Callers get the single shared instance and pass a device base URL ending in a slash. Each
 * API method opens its own HttpURLConnection, optionally writes a JSON body, reads the reply only
 * on status 200 and then disconnects. A reply counts as good when it has no "error" key, either on
 * one object or on at least one element of an array. Writes that touch a reserved folder name are
 * skipped, uploads follow up with a timestamp request, and firmware methods post to CGI paths on
 * the base URL itself.
 */
package com.pritatec.api;

import com.pritatec.api.bean.AdInfo;
import com.pritatec.api.bean.ApInfo;
import com.pritatec.api.bean.DeviceBattery;
import com.pritatec.api.bean.DeviceWifiInfo;
import com.pritatec.api.bean.DiskStorage;
import com.pritatec.api.bean.RemoteApInfo;
import com.pritatec.api.bean.SetRemoteApInfo;
import com.pritatec.api.utils.EncodeUtils;

import de.ralrenor.sardine.DavResource;
import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class AirApiManager {
	/**
	 * Set once by getInstance and returned to every later caller, so the Sardine client and the
	 * date formatter below are shared by the whole program.
	 */
	private static AirApiManager single;
	/**
	 * Base URL taken from the system property idataair.device when it is set, otherwise the
	 * built-in default; its trailing slash fits the port-81 path building used by the API methods.
	 */
	public static String DISK_URL = System.getProperty("idataair.device", "http://192.168.178.254/");

	/**
	 * Created in the constructor; every WebDAV call, plus abort and isAborted, goes through this
	 * one client.
	 */
	private Sardine sardine;
	
	private final static String TAG = "AirApiManager";
	
	/**
	 * Shared by syncTime and updateFiletime to fill the "date" field. The pattern gives local time
	 * down to seconds with no zone marker, and syncTime resets its time zone before each use.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 

	/**
	 * Private, so getInstance is the only way to obtain a manager; SardineFactory.begin() is
	 * called with no arguments, so no credentials are configured.
	 */
	private AirApiManager() {
		sardine = SardineFactory.begin();
	}

	/**
	 * Builds the instance on the first call only; every later call returns that same object.
	 */
	public static AirApiManager getInstance() {
		if (single == null) {
			single = new AirApiManager();
		}
		return single;
	}
	
    /**
     * Delegates straight to the Sardine client, as abort below does.
     */
    public boolean isAborted() {
    	return sardine.isAborted();
    }
	
    public void abort() {
    	sardine.abort();
    }

	/**
	 * Returns true only when a depth-0 listing yields at least one resource. Any exception from
	 * getResource, including IOException, is printed and swallowed, so an unreachable server reads
	 * as "does not exist" rather than as an error.
	 */
	public boolean exists(String url) throws IOException {
		DavResource resource = null;
		 try{
		  resource = getResource(url);
		 }catch(Exception e){
		  e.printStackTrace();
		 }
		return resource != null;
	}

	/**
	 * No depth is passed, so the library's default listing depth applies.
	 */
	public List<DavResource> list(String url) throws IOException {
		return sardine.list(url);
	}

	public DavResource getResource(String url) throws IOException {
		// Depth 0 asks for the resource itself and not its children, so the first entry is the
		// target. A null or empty list yields null.
		List<DavResource> list = sardine.list(url, 0);
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}
	
	/**
	 * Does nothing when the URL contains the reserved folder name in either its percent-encoded or
	 * plain spelling. Otherwise it PUTs the local file and reports progress through prl. A failure
	 * of the PUT propagates to the caller, while a failure of the follow-up timestamp request is
	 * only printed.
	 */
	public void upload(String url, String localPath, ProgressListener prl)
			throws Exception {
		if (!url.contains("iData%20Air%20Files")
				&& !url.contains("iData Air Files")) {
			File f = new File(localPath);
			sardine.put(url, f, prl);
			try {
				String disk = url.substring(0, url.indexOf("/", url.indexOf("//") + 2) + 1);
				updateFiletime(disk, url.replace(disk, ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Silently skips the DELETE when the URL contains the reserved folder name; otherwise any
	 * Sardine exception reaches the caller.
	 */
	public void delete(String url) throws IOException {
		if (!url.contains("iData%20Air%20Files")
				&& !url.contains("iData Air Files")) {
			sardine.delete(url);
		}
	}

	/**
	 * Renames through the port-81 API rather than through WebDAV, sending source and dest as
	 * old_name and new_name in a UTF-8 JSON body over PUT. A dest containing the reserved folder
	 * name returns true without sending any request, so a skipped rename looks like a success to
	 * callers.
	 */
	public boolean rename(String url, String source, String dest)
			throws Exception {
		boolean returnFlag = false;
		if(dest.contains("iData%20Air%20Files")
				|| dest.contains("iData Air Files"))
			return true;
		
		// 路径
		String path = url.substring(0, url.length() - 1) + ":81/api/mili/file/rename"; 
		URL urlEport = new URL(path);
		HttpURLConnection urlConnect = (HttpURLConnection) urlEport
				.openConnection();
		urlConnect.setConnectTimeout(5 * 1000);
		urlConnect.setReadTimeout(5 * 1000);
		// 模拟请求
		urlConnect.setRequestMethod("PUT");
		urlConnect.setDoOutput(true);
		// The connection is opened before the body is written; without this call, getOutputStream
		// below would open it anyway.
		urlConnect.connect();
		
		JSONObject obj = new JSONObject();
		obj.put("old_name", source);
		obj.put("new_name", dest);
		
		// Closing the writer ends the request body; getResponseCode below then waits for the reply
		// within the 5-second read timeout.
		OutputStreamWriter osw = new OutputStreamWriter(urlConnect.getOutputStream(), "UTF-8");
		osw.write(obj.toString());
		osw.flush();
		osw.close();
		
		// 解析相应结果
		if (urlConnect.getResponseCode() == 200) {
			InputStream is = urlConnect.getInputStream();
			String response = new String(StreamTool.readInputStream(is), "UTF-8");
			// The reply must be a JSON array. The rename counts as done as soon as one element
			// lacks "error", so an empty array or an array of only error objects gives false. A
			// body that is not an array throws JSONException to the caller, and disconnect is then
			// not reached.
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obje = array.getJSONObject(i);
				if (!obje.has("error")) {
					returnFlag = true;
					break;
				}
			}
		}else{
			// Any status other than 200 leaves the result false without reading the body.
			System.out.println("网络错误异常！!!!");
		}

		// 关闭网络连接
		urlConnect.disconnect();
		return returnFlag;
	}

	/**
	 * name is the full URL of the new collection; nothing is created when it contains the reserved
	 * folder name.
	 */
	public void createDirectory(String name) throws IOException {
		if (!name.contains("iData%20Air%20Files")
				&& !name.contains("iData Air Files")) {
			sardine.createDirectory(name);
		}
	}

	/**
	 * The returned token is what unlock needs later for the same URL.
	 */
	public String lock(String url) throws IOException {
		return sardine.lock(url);
	}

	/**
	 * Returns the open body stream, and the caller is responsible for closing it.
	 */
	public InputStream download(String url) throws IOException {
		return sardine.get(url);
	}

	public void unlock(String url, String locktoken) throws IOException {
		sardine.unlock(url, locktoken);
	}

	// command COPY
	public void copy(String sourceUrl, String destinationUrl) throws IOException {
		// Only the destination is checked against the reserved folder name, so copying out of that
		// folder goes through while copying into it does nothing.
		if (!destinationUrl.contains("iData%20Air%20Files")
				&& !destinationUrl.contains("iData Air Files")) {
			sardine.copy(sourceUrl, destinationUrl);
		}
	}

	// 存件空间信息
	public DiskStorage getStorageInfo(String ip) throws Exception {
		// Stays null when the reply carries "error" or the status is not 200, so callers must
		// check for null. mount, ts and fs are read with getBoolean and getLong, which throw if a
		// key is missing.
		DiskStorage das = null;
		// 路径
		String path = ip.substring(0, ip.length() - 1) + ":81/api/mili/status/disk";
		URL url = new URL(path);
		HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
		urlConnect.setConnectTimeout(5 * 1000);
		urlConnect.setReadTimeout(5 * 1000);
		// 模拟请求
		urlConnect.setRequestMethod("GET");
		urlConnect.connect();

		// 解析相应结果
		if (urlConnect.getResponseCode() == 200) {
			InputStream is = urlConnect.getInputStream();
			// The whole body is read with StreamTool.readInputStream and decoded as UTF-8 before
			// parsing; every API method in this class reads its reply in the same way.
			String response = new String(StreamTool.readInputStream(is), "UTF-8");
			JSONObject obj = new JSONObject(response);
			if (!obj.has("error")) {
				das = new DiskStorage();
				das.setMount(obj.getBoolean("mount"));
				das.setTs(obj.getLong("ts"));
				das.setFs(obj.getLong("fs"));
			}
		}else{
			System.out.println("网络错误异常！!!!");
		}
		// 关闭网络连接
		urlConnect.disconnect();
		return das;
	}

	// 获取已连接AP信息
	public RemoteApInfo getRemoteAPInfo(String ip) throws Exception {
		RemoteApInfo rai = null;

		// 路径
		String path = ip.substring(0, ip.length() - 1) + ":81/api/mili/wifi/con_router";
		URL url = new URL(path);
		HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
		urlConnect.setConnectTimeout(5 * 1000);
		urlConnect.setReadTimeout(5 * 1000);
		// 模拟请求
		urlConnect.setRequestMethod("GET");
		urlConnect.connect();

		// 解析相应结果
		if (urlConnect.getResponseCode() == 200) {
			InputStream is = urlConnect.getInputStream();
			String response = new String(StreamTool.readInputStream(is), "UTF-8");
			JSONObject obj = new JSONObject(response);
			if (!obj.has("error")) {
				rai = new RemoteApInfo();
				// When "on" is 0, only the on flag is filled in, and bssid, ssid and status keep
				// RemoteApInfo's defaults. Read those fields only when on is non-zero.
				if(obj.getInt("on")!=0){
					rai.setBssid(obj.getString("bssid"));
					rai.setStatus(obj.getInt("con"));
					rai.setSsid(obj.getString("ssid"));
				}
				// Set in both branches, so on is the one field always filled in a non-null result.
				rai.setOn(obj.getInt("on"));
			}
		}else{
			System.out.println("网络错误异常！!!!");
		}

		// 关闭网络连接
		urlConnect.disconnect();
		return rai;
	}

	// 获取可用AP 信息
	public List<ApInfo> getAPListInfo(String ip) throws Exception {
		// Null on a non-200 status but an empty list on 200 with an empty array, so callers can
		// tell the two cases apart.
		List<ApInfo> listap = null;

		// 路径
		String path = ip.substring(0, ip.length() - 1) + ":81/api/mili/wifi/router";
		URL url = new URL(path);
		HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
		urlConnect.setConnectTimeout(5 * 1000);
		urlConnect.setReadTimeout(5 * 1000);
		// 模拟请求
		urlConnect.setRequestMethod("GET");
		urlConnect.connect();

		// 解析相应结果
		if (urlConnect.getResponseCode() == 200) {
			listap = new ArrayList<ApInfo>();
			InputStream is = urlConnect.getInputStream();
			String response = new String(StreamTool.readInputStream(is), "UTF-8");
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				// An element carrying "error" ends the scan; the entries parsed before it are kept
				// and returned.
				if (obj.has("error")) {
					break;
				}
				ApInfo ai = new ApInfo();
				ai.setCh(obj.getString("ch"));
				// 判断是否HEX
				String ssid = obj.getString("ssid");
				// An SSID reported with a leading "0x" is treated as hex text. The characters
				// after the prefix go through EncodeUtils.hexDecode, and the resulting bytes
				// become a String in the platform default charset; other SSIDs are used as
				// received.
				if( ssid.startsWith("0x") ){
					//处理Hex
					ssid = new String(EncodeUtils.hexDecode(ssid.substring(2)));
				}
				ai.setSsid(ssid);
				ai.setBssid(obj.getString("bssid"));
				ai.setAm(obj.getString("am"));
				ai.setEt(obj.getString("et"));
				ai.setSignal(obj.getString("signal"));
				listap.add(ai);
			}
		}else{
			System.out.println("网络错误异常！!!!");
		}

		// 关闭网络连接
		urlConnect.disconnect();
		return listap;
	}

	// 设置要连接的AP信息
	public boolean setRemoteAPInfo(String ip, SetRemoteApInfo emi)
			throws Exception {
		// Sends the six fields of emi as one JSON object by PUT to the endpoint that getAPListInfo
		// reads with GET. The reply here is a single object, and success means it has no "error"
		// key.
		boolean returnFlag = false;
		// 路径
		String path = ip.substring(0, ip.length() - 1) + ":81/api/mili/wifi/router";
		URL url = new URL(path);
		HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
		urlConnect.setConnectTimeout(5 * 1000);
		urlConnect.setReadTimeout(5 * 1000);
		// 模拟请求
		urlConnect.setRequestMethod("PUT");
		urlConnect.setDoOutput(true);
		urlConnect.connect();
		JSONObject obj = new JSONObject();
		obj.put("ch", emi.getCh());
		obj.put("ssid", emi.getSsid());
		obj.put("bssid", emi.getBssid());
		obj.put("am", emi.getAm());
		obj.put("et", emi.getEt());
		obj.put("pp", emi.getPp());
		
		// No charset is given, so the body uses the platform default encoding, whereas rename
		// writes UTF-8.
		OutputStreamWriter osw = new OutputStreamWriter(urlConnect.getOutputStream());
		osw.write(obj.toString());
		osw.flush();
		osw.close();
		
		// 解析相应结果
		if (urlConnect.getResponseCode() == 200) {
			InputStream is = urlConnect.getInputStream();
			String response = new String(StreamTool.readInputStream(is), "UTF-8");
			JSONObject responseJO = new JSONObject(response);
			if (!responseJO.has("error")) {
				returnFlag = true;
			} else {
				returnFlag = false;
			}
		}else{
			System.out.println("网络错误异常！!!!");
		}

		// 关闭网络连接
		urlConnect.disconnect();
		return returnFlag;
	}

	// true  打开，false 关闭
	public boolean openRemoteAPInfo(String ip, boolean flag)
			throws Exception {
		// flag is sent under "on" as the string "1" or "0", not as a JSON boolean or number. The
		// array reply is judged as in rename.
		boolean returnFlag = false;
		// 路径
		String path = ip.substring(0, ip.length() - 1) + ":81/api/mili/wifi/con_router";
		URL url = new URL(path);
		HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
		urlConnect.setConnectTimeout(5 * 1000);
		urlConnect.setReadTimeout(5 * 1000);
		// 模拟请求
		urlConnect.setRequestMethod("PUT");
		urlConnect.setDoOutput(true);
		urlConnect.connect();
		JSONObject obj = new JSONObject();
		obj.put("on", flag?"1":"0");
		OutputStreamWriter osw = new OutputStreamWriter(urlConnect.getOutputStream());
		osw.write(obj.toString());
		osw.flush();
		osw.close();
		
		// 解析相应结果
		if (urlConnect.getResponseCode() == 200) {
			InputStream is = urlConnect.getInputStream();
			String response = new String(StreamTool.readInputStream(is), "UTF-8");
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obje = array.getJSONObject(i);
				if (!obje.has("error")) {
					returnFlag = true;
					break;
				}
			}
		}else{
			System.out.println("网络错误异常！!!!");
		}

		// 关闭网络连接
		urlConnect.disconnect();
		return returnFlag;
	}
	
	/**
	 * Each is* check first removes every double quote anywhere in the name, not only at the ends,
	 * then tests a fixed, case-sensitive prefix. A quoted name therefore matches the same as the
	 * bare one.
	 */
	public boolean isDevice(String name) {
		return name.replace("\"", "").startsWith("MiLi");
	}

	public boolean isMiFee(String name) {
		return name.replace("\"", "").startsWith("KingSpec");
	}

	public boolean isAirDisk(String name) {
		return name.replace("\"", "").startsWith("PXK");
	}	
	
	public boolean isGOO(String name) {
		return name.replace("\"", "").startsWith("GOO");
	}
	
	public boolean isWiFiDisk(String name) {
		return name.replace("\"", "").startsWith("WiFi");
	}
	
	/**
	 * Tests the same "Q" prefix as isUBox, so any name that passes one also passes the other.
	 */
	public boolean isODisk(String name) {
		return name.replace("\"", "").startsWith("Q");
	}

	public boolean isUBox(String name) {
		return name.replace("\"", "").startsWith("Q");
	}

	public boolean isGalax(String name) {
		return name.replace("\"", "").startsWith("iData Galax");
	}
	
	/**
	 * Changes the device's own Wi-Fi settings, taking the ssid from id with its fixed prefix
	 * removed. When am is "OPEN", the body holds that ssid, am "OPEN" and et "NONE", and the et
	 * and pp arguments are ignored. Any other am sends all four values as given.
	 */
	public boolean updatePassword(String ip, String id, String am, String et, String pp)
			throws Exception {
		boolean returnFlag = false;
		// 路径
		String path = ip.substring(0, ip.length() - 1) + ":81/api/mili/wifi/passwd";
		URL url = new URL(path);
		HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
		urlConnect.setConnectTimeout(5 * 1000);
		urlConnect.setReadTimeout(5 * 1000);
		// 模拟请求
		urlConnect.setRequestMethod("PUT");
		
		//传值
		urlConnect.setDoOutput(true);//允许输出
		urlConnect.setDoInput(true);//允许输入
		urlConnect.setUseCaches(false);//不使用Cache
				
		// replace removes every occurrence, not only a leading one, so the prefix text is also
		// stripped if it appears later in id.
		String ssid = id.replace("MiLi-", "");
		
		JSONObject obj = new JSONObject();
		
		// The comparison is case-sensitive and null-safe; a null am takes the else branch.
		if ("OPEN".equals(am)) {
			
			obj.put("ssid", ssid);
			obj.put("am", "OPEN");
			obj.put("et", "NONE");
			
		} else {
		
			obj.put("ssid", ssid);
			obj.put("am", am);
			obj.put("et", et);
			obj.put("pp", pp);
		}
		
		
		// There is no explicit connect() in this method; getOutputStream opens the connection
		// itself, with the 5-second connect timeout already set.
		OutputStreamWriter osw = new OutputStreamWriter(urlConnect.getOutputStream());
		osw.write(obj.toString());
		osw.flush();
		osw.close();
		
		// 解析相应结果
		if (urlConnect.getResponseCode() == 200) {
			InputStream is = urlConnect.getInputStream();
			String response = new String(StreamTool.readInputStream(is), "UTF-8");
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obje = array.getJSONObject(i);
				if (!obje.has("error")) {
					returnFlag = true;
					break;
				}
			}
		}else{
			System.out.println("网络错误异常！!!!");
		}

		// 关闭网络连接
		urlConnect.disconnect();
		return returnFlag;
	}

	
	/**
	 * Sends the same request as updatePassword; only the literal stripped from id differs.
	 */
	public boolean updatePasswordByMiFee(String ip, String id, String am, String et, String pp)
			throws Exception {
		boolean returnFlag = false;
		// 路径
		String path = ip.substring(0, ip.length() - 1) + ":81/api/mili/wifi/passwd";
		URL url = new URL(path);
		HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
		urlConnect.setConnectTimeout(5 * 1000);
		urlConnect.setReadTimeout(5 * 1000);
		// 模拟请求
		urlConnect.setRequestMethod("PUT");
		
		//传值
		urlConnect.setDoOutput(true);//允许输出
		urlConnect.setDoInput(true);//允许输入
		urlConnect.setUseCaches(false);//不使用Cache
				
		String ssid = id.replace("KingSpec-", "");
		
		JSONObject obj = new JSONObject();
		
		if ("OPEN".equals(am)) {
			
			obj.put("ssid", ssid);
			obj.put("am", "OPEN");
			obj.put("et", "NONE");
			
		} else {
		
			obj.put("ssid", ssid);
			obj.put("am", am);
			obj.put("et", et);
			obj.put("pp", pp);
		}
		
		
		OutputStreamWriter osw = new OutputStreamWriter(urlConnect.getOutputStream());
		osw.write(obj.toString());
		osw.flush();
		osw.close();
		
		// 解析相应结果
		if (urlConnect.getResponseCode() == 200) {
			InputStream is = urlConnect.getInputStream();
			String response = new String(StreamTool.readInputStream(is), "UTF-8");
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obje = array.getJSONObject(i);
				if (!obje.has("error")) {
					returnFlag = true;
					break;
				}
			}
		}else{
			System.out.println("网络错误异常！!!!");
		}

		// 关闭网络连接
		urlConnect.disconnect();
		return returnFlag;
	}

	/**
	 * Generalises the two methods above by letting the caller pass, as name, the text to strip
	 * from id. A null name makes replace throw NullPointerException before any data is sent.
	 */
	public boolean updatePasswordByOher(String ip, String id, String am, String et, String pp , String name)
			throws Exception {
		boolean returnFlag = false;
		// 路径
		String path = ip.substring(0, ip.length() - 1) + ":81/api/mili/wifi/passwd";
		URL url = new URL(path);
		HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
		urlConnect.setConnectTimeout(5 * 1000);
		urlConnect.setReadTimeout(5 * 1000);
		// 模拟请求
		urlConnect.setRequestMethod("PUT");
		
		//传值
		urlConnect.setDoOutput(true);//允许输出
		urlConnect.setDoInput(true);//允许输入
		urlConnect.setUseCaches(false);//不使用Cache
				
		String ssid = id.replace(name, "");
		
		JSONObject obj = new JSONObject();
		
		if ("OPEN".equals(am)) {
			
			obj.put("ssid", ssid);
			obj.put("am", "OPEN");
			obj.put("et", "NONE");
			
		} else {
		
			obj.put("ssid", ssid);
			obj.put("am", am);
			obj.put("et", et);
			obj.put("pp", pp);
		}
		
		
		OutputStreamWriter osw = new OutputStreamWriter(urlConnect.getOutputStream());
		osw.write(obj.toString());
		osw.flush();
		osw.close();
		
		// 解析相应结果
		if (urlConnect.getResponseCode() == 200) {
			InputStream is = urlConnect.getInputStream();
			String response = new String(StreamTool.readInputStream(is), "UTF-8");
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obje = array.getJSONObject(i);
				if (!obje.has("error")) {
					returnFlag = true;
					break;
				}
			}
		}else{
			System.out.println("网络错误异常！!!!");
		}

		// 关闭网络连接
		urlConnect.disconnect();
		return returnFlag;
	}
	
	// 获取WiFi信息
	public DeviceWifiInfo getDeviceWifiInfo(String ip) throws Exception {
		// Reads the passwd endpoint with GET. All six string fields must be present in a non-error
		// reply, or getString throws.
		DeviceWifiInfo dwi = null;
		// 路径
		String path = ip.substring(0, ip.length() - 1) + ":81/api/mili/wifi/passwd";
		URL url = new URL(path);
		HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
		urlConnect.setConnectTimeout(5 * 1000);
		urlConnect.setReadTimeout(5 * 1000);
		// 模拟请求
		urlConnect.setRequestMethod("GET");
		urlConnect.connect();
		
		// 解析相应结果
		if (urlConnect.getResponseCode() == 200) {
			InputStream is = urlConnect.getInputStream();
			String response = new String(StreamTool.readInputStream(is), "UTF-8");
			JSONObject obj = new JSONObject(response);
			if (!obj.has("error")) {
				dwi = new DeviceWifiInfo();
				dwi.setAm(obj.getString("am"));
				dwi.setEt(obj.getString("et"));
				dwi.setMac(obj.getString("mac"));
				dwi.setPp(obj.getString("pp"));
				dwi.setSsid(obj.getString("ssid"));
				dwi.setSwversion(obj.getString("swversion"));
			}
		}else{
			System.out.println("网络错误异常！!!!");
		}

		// 关闭网络连接
		urlConnect.disconnect();
		return dwi;
	}
	
	/**
	 * Sends the new value under "password"; the reply is one object, and success means it has no
	 * "error" key.
	 */
	public boolean updateSuperPassword(String ip, String password)
			throws Exception {
		boolean returnFlag = false;
		// 路径
		String path = ip.substring(0, ip.length() - 1) + ":81/api/mili/config/superpw";
		URL url = new URL(path);
		HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
		urlConnect.setConnectTimeout(5 * 1000);
		urlConnect.setReadTimeout(5 * 1000);
		// 模拟请求
		urlConnect.setRequestMethod("PUT");
		
		//传值
		urlConnect.setDoOutput(true);//允许输出
		urlConnect.setDoInput(true);//允许输入
		urlConnect.setUseCaches(false);//不使用Cache
		
		JSONObject obj = new JSONObject();

		obj.put("password", password);
		
		OutputStreamWriter osw = new OutputStreamWriter(urlConnect.getOutputStream());
		osw.write(obj.toString());
		osw.flush();
		osw.close();
		
		// 解析相应结果
		if (urlConnect.getResponseCode() == 200) {
			InputStream is = urlConnect.getInputStream();
			String response = new String(StreamTool.readInputStream(is), "UTF-8");
			JSONObject responseJO = new JSONObject(response);
			if (!responseJO.has("error")) {
				returnFlag = true;
			} else {
				returnFlag = false;
			}
		}else{
			System.out.println("网络错误异常！!!!");
		}

		// 关闭网络连接
		urlConnect.disconnect();
		return returnFlag;
	}
	
	// 获取超级密码
	public String getSuperPassword(String ip) throws Exception {
		// Returns the "password" field, or null on a non-200 status or an error reply.
		String d = null;
		// 路径
		String path = ip.substring(0, ip.length() - 1) + ":81/api/mili/config/superpw";
		URL url = new URL(path);
		HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
		urlConnect.setConnectTimeout(5 * 1000);
		urlConnect.setReadTimeout(5 * 1000);
		// 模拟请求
		urlConnect.setRequestMethod("GET");
		urlConnect.connect();
		
		// 解析相应结果
		if (urlConnect.getResponseCode() == 200) {
			InputStream is = urlConnect.getInputStream();
			String response = new String(StreamTool.readInputStream(is), "UTF-8");
			JSONObject obj = new JSONObject(response);
			if (!obj.has("error")) {
				d = obj.getString("password");
			}
		}else{
			System.out.println("网络错误异常！!!!");
		}

		// 关闭网络连接
		urlConnect.disconnect();
		return d;
	}
	
	// 获取电池的信息
	public DeviceBattery getBattery(String ip) throws Exception {
		// bat is read as an int and charge as a boolean; the result is null when the device
		// reports an error.
		DeviceBattery dbi = null;
		// 路径
		String path = ip.substring(0, ip.length() - 1) + ":81/api/mili/status/battery";
		URL url = new URL(path);
		HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
		urlConnect.setConnectTimeout(5 * 1000);
		urlConnect.setReadTimeout(5 * 1000);
		// 模拟请求
		urlConnect.setRequestMethod("GET");
		urlConnect.connect();
		
		// 解析相应结果
		if (urlConnect.getResponseCode() == 200) {
			InputStream is = urlConnect.getInputStream();
			String response = new String(StreamTool.readInputStream(is), "UTF-8");
			JSONObject obj = new JSONObject(response);
			if (!obj.has("error")) {
				dbi = new DeviceBattery();
				dbi.setBat(obj.getInt("bat"));
				dbi.setCharge(obj.getBoolean("charge"));
			}
		}else{
			System.out.println("网络错误异常！!!!");
		}

		// 关闭网络连接
		urlConnect.disconnect();
		return dbi;
	}
	
	
	/**
	 * Sends the current time under "date". This loop has no break, unlike rename's, but the
	 * outcome is the same: true when any element lacks "error".
	 */
	public boolean syncTime(String ip) throws Exception {
		boolean returnFlag = false;
		// 路径
		String path = ip.substring(0, ip.length() - 1) + ":81/api/mili/config/time";
		URL url = new URL(path);
		HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
		urlConnect.setConnectTimeout(5 * 1000);
		urlConnect.setReadTimeout(5 * 1000);
		// 模拟请求
		urlConnect.setRequestMethod("PUT");
		
		//传值
		urlConnect.setDoOutput(true);//允许输出
		urlConnect.setDoInput(true);//允许输入
		urlConnect.setUseCaches(false);//不使用Cache
		
		JSONObject obj = new JSONObject();
		
		// Pins the shared formatter to the JVM default zone before formatting, so local wall-clock
		// time is sent; updateFiletime later formats with this same instance.
		sdf.setTimeZone(TimeZone.getDefault());
		
		// The value has the form yyyy-MM-dd HH:mm:ss with no offset, so the receiving side must
		// read it as local time.
		obj.put("date", sdf.format(new Date()));
		
		OutputStreamWriter osw = new OutputStreamWriter(urlConnect.getOutputStream());
		osw.write(obj.toString());
		osw.flush();
		osw.close();
		
		// 解析相应结果
		if (urlConnect.getResponseCode() == 200) {
			InputStream is = urlConnect.getInputStream();
			String response = new String(StreamTool.readInputStream(is), "UTF-8");
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obje = array.getJSONObject(i);
				if (!obje.has("error")) {
					returnFlag = true;
				}
			}
		}else{
			System.out.println("网络错误异常！!!!");
		}

		// 关闭网络连接
		urlConnect.disconnect();
		return returnFlag;
	}
	
	/**
	 * Sends {"reset":"1"}. Only a connect timeout is set, so the wait for the reply uses
	 * HttpURLConnection's default read timeout of zero, meaning no limit.
	 */
	public boolean RestoreFactory(String ip) throws Exception {
		boolean returnFlag = false;
		// 路径
		String path = ip.substring(0, ip.length() - 1) + ":81/api/mili/config/factory";
		URL url = new URL(path);
		HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
		urlConnect.setConnectTimeout(5 * 1000);
		// 模拟请求
		urlConnect.setRequestMethod("PUT");
		
		//传值
		urlConnect.setDoOutput(true);//允许输出
		urlConnect.setDoInput(true);//允许输入
		urlConnect.setUseCaches(false);//不使用Cache
		
		JSONObject obj = new JSONObject();
		
		obj.put("reset", "1");
		
		
		OutputStreamWriter osw = new OutputStreamWriter(urlConnect.getOutputStream());
		osw.write(obj.toString());
		osw.flush();
		osw.close();
		
		// 解析相应结果
		if (urlConnect.getResponseCode() == 200) {
			InputStream is = urlConnect.getInputStream();
			String response = new String(StreamTool.readInputStream(is), "UTF-8");
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obje = array.getJSONObject(i);
				if (!obje.has("error")) {
					returnFlag = true;
				}
			}
		}else{
			System.out.println("网络错误异常！!!!");
		}

		// 关闭网络连接
		urlConnect.disconnect();
		return returnFlag;
	}
	
	/**
	 * Posts a hand-built multipart/form-data body to ip + "cgi-bin/upload.cgi", so ip keeps its
	 * trailing slash here instead of being cut for port 81. The body holds a file part named
	 * filename, followed by a form field UploadFirmwareSubmit with the value Apply.
	 */
	public boolean FirmwareUpdate(String filePath, String ip) throws Exception {
		boolean returnFlag = false;
		try{
            String BOUNDARY = "---------------------------7e034950772"; // 设置分隔符
            
            File file = new File(filePath);
            // The local file's name is sent as given inside the part header.
            URL url = new URL(ip + "cgi-bin/upload.cgi"); 
            
            String topStr = "Content-Disposition: form-data; name=\"filename\"; filename=\"" + file.getName() + "\"\r\n";
            String boundtary = "--" + BOUNDARY + "\r\n";
            String defaultType = "Content-Type: application/octet-stream\r\n\r\n";
            String applystr = "\r\n--" + BOUNDARY + "\r\n";
            String applystart = "Content-Disposition: form-data; name=\"UploadFirmwareSubmit\"\r\n\r\n";
            String apply = "Apply\r\n";
            String bottomStr = "--" + BOUNDARY + "--\r\n";
            // Content-Length must equal the bytes written: the file length plus the byte lengths
            // of the seven header and separator strings. A 1,000-byte file, for example, gives
            // 1,000 plus that sum.
            long fileReadlen = file.length() + boundtary.getBytes().length +
                    topStr.getBytes().length + defaultType.getBytes().length +
                    applystr.getBytes().length + applystart.getBytes().length + apply.getBytes().length +
                    bottomStr.getBytes().length;
            
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);//允许输出
            conn.setDoInput(true);//允许输入
            conn.setUseCaches(false);//不使用Cache
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            conn.setRequestProperty("Content-Length", String.valueOf(fileReadlen));
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
            // getOutputStream opens the connection; no connect or read timeout is set for this
            // upload, so the defaults apply.
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            
            dos.writeBytes(boundtary);
            dos.writeBytes(topStr);
            // Same text as defaultType, which is what the length computed above counts for this
            // part.
            dos.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            //3.文件读入，写入字节流
    		FileInputStream fis = new FileInputStream(filePath);
			byte[] buffer = new byte[1024];
			int counter = 0;
			try {
				// Copies the file in 1 KB chunks. On a read or write error the connection is
				// dropped and the exception is rethrown to the outer catches; a
				// SocketTimeoutException rethrown here lands in the timeout branch and yields
				// true.
				while ((counter = fis.read(buffer)) != -1) {
					dos.write(buffer, 0, counter);
				}
			} catch (IOException e) {
				conn.disconnect();
				throw e;
			} finally {
				// Runs on both the normal and the error path, so the local file handle is released
				// either way.
				fis.close();
			}
            
            dos.writeBytes(applystr);
            dos.writeBytes(applystart);
            dos.writeBytes(apply);
            dos.writeBytes(bottomStr);
            dos.flush();
            dos.close();
            
            // Success needs status 200; the reply body is read and printed but not inspected.
            if (conn.getResponseCode() == 200) {
            	InputStream is = conn.getInputStream();
    			String response = new String(StreamTool.readInputStream(is), "UTF-8");
    			System.out.println(response);
    			returnFlag = true;
    		}else{
    			System.out.println("网络错误异常！!!!");
    		}
        } catch (SocketTimeoutException e) {
            // Any SocketTimeoutException returns true, however much of the body had been sent.
            e.printStackTrace();
            // 超时视为成功
            return true;
        } catch (Exception e) {
            // Other exceptions, such as a missing local file or a malformed URL, are printed and
            // the method returns false, so they never reach the declared throws clause.
            e.printStackTrace();
        }
        return returnFlag;
	}
	
	/**
	 * Variant for a different upload target: the raw file bytes are POSTed as the body with no
	 * multipart framing, to ip + "upload.cgi", and only status 201 counts as success.
	 */
	public boolean FirmwareUpdateRda(String filePath, String ip) throws Exception {
		boolean returnFlag = false;
		try{
            
            File file = new File(filePath);
            URL url = new URL(ip + "upload.cgi"); 
            
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);//允许输出
            conn.setDoInput(true);//允许输入
            conn.setUseCaches(false);//不使用Cache
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            //文件读入，写入字节流
    		FileInputStream fis = new FileInputStream(filePath);
			byte[] buffer = new byte[1024];
			int counter = 0;
			while ((counter = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, counter);
			}
			fis.close();
            dos.flush();
            dos.close();
            
            // A status of 201, not 200, means success here; for other codes the connection is
            // still disconnected below.
            if (conn.getResponseCode() == 201) {
    			returnFlag = true;
    		}else{
    			System.out.println("网络错误异常！!!!");
    		}
            
            conn.disconnect();
            System.out.println("ok！!!!");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // 超时视为成功
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnFlag;
	}
	
	/**
		 * 固件升级
		 * @param ins 流包
		 * @param filesize 包的大小
		 * @param ip 设备地址，以“/”结尾
		 * @return  返回升级的成功或是失败
		 */
		public boolean FirmwareUpdate(InputStream ins, long filesize, String ip) throws Exception {
			// sent flips to true only after the whole body has been written and the stream closed.
			// The timeout handler returns it, so a timeout before that point counts as failure and
			// one while waiting for the reply counts as success.
			boolean returnFlag = false;
			boolean sent = false;
			try{
	            String BOUNDARY = "---------------------------7e034950772"; // 设置分隔符
	            
	            // ip must end with a slash because the CGI path is appended directly, as the
	            // Javadoc states.
	            URL url = new URL(ip + "cgi-bin/upload.cgi"); 
	            
	            // The part's filename is fixed because only a stream is given, not a file.
	            String topStr = "Content-Disposition: form-data; name=\"filename\"; filename=\"test" + "_uImage_\"\r\n";
	            String boundtary = "--" + BOUNDARY + "\r\n";
	            String defaultType = "Content-Type: application/octet-stream\r\n\r\n";
	            String applystr = "\r\n--" + BOUNDARY + "\r\n";
	            String applystart = "Content-Disposition: form-data; name=\"UploadFirmwareSubmit\"\r\n\r\n";
	            String apply = "Apply\r\n";
	            String bottomStr = "--" + BOUNDARY + "\r\n";
	            // filesize must be the exact number of bytes ins will yield, because it is added
	            // to the part lengths to form Content-Length. A 2,048-byte stream, for example,
	            // gives 2,048 plus the byte lengths of the seven strings.
	            long fileReadlen = filesize + boundtary.getBytes().length +
	                    topStr.getBytes().length + defaultType.getBytes().length +
	                    applystr.getBytes().length + applystart.getBytes().length + apply.getBytes().length +
	                    bottomStr.getBytes().length;
	            
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            // Only a 5-second connect timeout is set; reading the reply uses the default.
	            conn.setConnectTimeout(5 * 1000);
	            conn.setRequestMethod("POST");
	            conn.setDoOutput(true);//允许输出
	            conn.setDoInput(true);//允许输入
	            conn.setUseCaches(false);//不使用Cache
	            conn.setRequestProperty("Connection", "Keep-Alive");
	            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
	            conn.setRequestProperty("Content-Length", String.valueOf(fileReadlen));
	            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
	            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
	            
	            dos.writeBytes(boundtary);
	            dos.writeBytes(topStr);
	            dos.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
	            //3.文件读入，写入字节流
				byte[] buffer = new byte[1024];
				int counter = 0;
				while ((counter = ins.read(buffer)) != -1) {
					dos.write(buffer, 0, counter);
				}
				// ins is closed here once fully read, so the caller must not reuse it afterwards.
				ins.close();
	            dos.writeBytes(applystr);
	            dos.writeBytes(applystart);
	            dos.writeBytes(apply);
	            dos.writeBytes(bottomStr);
	            dos.flush();
	            dos.close();
	            // Set once the body is complete but before any reply has been read.
	            sent = true;
	            
	            if (conn.getResponseCode() == 200) {
	            	InputStream is = conn.getInputStream();
	    			String response = new String(StreamTool.readInputStream(is), "UTF-8");
	    			System.out.println(response);
	    			returnFlag = true;
	    		}else{
	    			System.out.println("网络错误异常！!!!");
	    		}
	        } catch (SocketTimeoutException e) {
	            e.printStackTrace();
	            // 数据发送完成后超时视为成功
	            return sent;
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return returnFlag;
		}

		
		// 广告信息
		public AdInfo getAdInfo(String ip) throws Exception {
			// The connect timeout here is only 500 ms, against 5 s in most other methods, so an
			// unreachable device fails quickly with an exception. ad and link must both be present
			// in a non-error reply.
			AdInfo dbi = null;
			// 路径
			String path = ip.substring(0, ip.length() - 1) + ":81/api/mili/status/advertise";
			URL url = new URL(path);
			HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
			urlConnect.setConnectTimeout(500);
			urlConnect.setReadTimeout(5 * 1000);
			// 模拟请求  
			urlConnect.setRequestMethod("GET");
			urlConnect.connect();
			
			// 解析相应结果
			if (urlConnect.getResponseCode() == 200) {
				InputStream is = urlConnect.getInputStream();
				String response = new String(StreamTool.readInputStream(is), "UTF-8");
				JSONObject obj = new JSONObject(response);
				if (!obj.has("error")) {
					dbi = new AdInfo();
					dbi.setType(obj.getString("ad"));
					dbi.setLink(obj.getString("link"));
				}
			}else{
				System.out.println("网络错误异常！!!!");
			}

			// 关闭网络连接
			urlConnect.disconnect();
			return dbi;
		}
		
		// 广告信息
		public boolean setAdInfo(String ip, AdInfo dbi) throws Exception {
			boolean returnFlag = false;
			// 路径
			String path = ip.substring(0, ip.length() - 1) + ":81/api/mili/status/advertise";
			URL url = new URL(path);
			HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
			urlConnect.setConnectTimeout(5 * 1000);
			urlConnect.setReadTimeout(5 * 1000);
			// 模拟请求
			urlConnect.setRequestMethod("PUT");
			
			//传值
			urlConnect.setDoOutput(true);//允许输出
			urlConnect.setDoInput(true);//允许输入
			urlConnect.setUseCaches(false);//不使用Cache
			
			JSONObject obj = new JSONObject();
			
			obj.put("ad", dbi.getType());
			obj.put("link", dbi.getLink());
			
			
			OutputStreamWriter osw = new OutputStreamWriter(urlConnect.getOutputStream());
			osw.write(obj.toString());
			osw.flush();
			osw.close();
			
			// 解析相应结果
			if (urlConnect.getResponseCode() == 200) {
				InputStream is = urlConnect.getInputStream();
				String response = new String(StreamTool.readInputStream(is), "UTF-8");
				JSONArray array = new JSONArray(response);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obje = array.getJSONObject(i);
					if (!obje.has("error")) {
						returnFlag = true;
						break;
					}
				}
			}else{
				System.out.println("网络错误异常！!!!");
			}

			// 关闭网络连接
			urlConnect.disconnect();
			return returnFlag;
		}
		//硬件型号
		public String getDeviceModel(String ip) throws Exception {
			// Both the connect and read timeouts are 500 ms; the result is the "model" string, or
			// null on an error reply or a non-200 status.
			String returnFlag = null;
			// 路径  
			String path = ip.substring(0, ip.length() - 1) + ":81/api/mili/status/model";
			URL url = new URL(path);
			HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
			urlConnect.setConnectTimeout(500);
			urlConnect.setReadTimeout(500);
			// 模拟请求
			urlConnect.setRequestMethod("GET");
			urlConnect.connect();
			
			// 解析相应结果
			if (urlConnect.getResponseCode() == 200) {
				InputStream is = urlConnect.getInputStream();
				String response = new String(StreamTool.readInputStream(is), "UTF-8");
				JSONObject obj = new JSONObject(response);
				if (!obj.has("error")) {
					returnFlag = obj.getString("model");
				}
			}else{
				System.out.println("网络错误异常！!!!");
			}

			// 关闭网络连接
			urlConnect.disconnect();
			return returnFlag;
		}
		
		//PC连接状态   true 有连接，false 无连接
		public boolean getPcState(String ip) throws Exception {
			// Returns false both when the device reports no PC and when it replies with an error
			// or a non-200 status, so callers cannot tell those cases apart. A 500 ms timeout
			// throws instead.
			boolean returnFlag = false;
			// 路径  
			String path = ip.substring(0, ip.length() - 1) + ":81/api/mili/status/pc";
			URL url = new URL(path);
			HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
			urlConnect.setConnectTimeout(500);
			urlConnect.setReadTimeout(500);
			// 模拟请求
			urlConnect.setRequestMethod("GET");
			urlConnect.connect();
			
			// 解析相应结果
			if (urlConnect.getResponseCode() == 200) {
				InputStream is = urlConnect.getInputStream();
				String response = new String(StreamTool.readInputStream(is), "UTF-8");
				JSONObject obj = new JSONObject(response);
				if (!obj.has("error")) {
					returnFlag = obj.getBoolean("pc");
				}
			}else{
				System.out.println("网络错误异常！!!!");
			}

			// 关闭网络连接
			urlConnect.disconnect();
			return returnFlag;
		}
		
		/**
		 * Sets the timestamp of one file. name is the path relative to the device root, as upload
		 * derives it, and ip must end with a slash.
		 */
		public boolean updateFiletime(String ip, String name)
				throws Exception {
			boolean returnFlag = false;
			// 路径
			String path = ip.substring(0, ip.length() - 1) + ":81/api/mili/file/time"; 
			URL url = new URL(path);
			HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
			urlConnect.setConnectTimeout(5 * 1000);
			urlConnect.setReadTimeout(5 * 1000);
			// 模拟请求
			urlConnect.setRequestMethod("PUT");
			urlConnect.setDoOutput(true);
			urlConnect.connect();
			
			JSONObject obj = new JSONObject();
			obj.put("uri", name);
			// Uses the same shared formatter and format as syncTime, so the time zone last set
			// there applies.
			obj.put("date", sdf.format(new Date()));
			
			OutputStreamWriter osw = new OutputStreamWriter(urlConnect.getOutputStream());
			osw.write(obj.toString());
			osw.flush();
			osw.close();
			
			// 解析相应结果
			if (urlConnect.getResponseCode() == 200) {
				InputStream is = urlConnect.getInputStream();
				String response = new String(StreamTool.readInputStream(is), "UTF-8");
				JSONArray array = new JSONArray(response);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obje = array.getJSONObject(i);
					if (!obje.has("error")) {
						returnFlag = true;
						break;
					}
				}
			}else{
				System.out.println("网络错误异常！!!!");
			}

			// 关闭网络连接
			urlConnect.disconnect();
			return returnFlag;
		}
		
		/**
		 * type chooses the category: 0 picture, 1 music, 2 video, 3 document. Any other value
		 * keeps the picture path set before the switch. Both timeouts are 30 s, and the result is
		 * null unless the reply array has at least one element without "error".
		 */
		public String getYingShe(String ip, int type) throws Exception {
			String returnFlag = null;
			// 路径  
			String path = ip.substring(0, ip.length() - 1) + ":81/api/mili/map/picture";
			
			switch (type) {
			case 0:
				// 路径  
				path = ip.substring(0, ip.length() - 1) + ":81/api/mili/map/picture";
				break;
			case 1:
				// 路径  
				path = ip.substring(0, ip.length() - 1) + ":81/api/mili/map/music";
				break;
			case 2:
				// 路径  
				path = ip.substring(0, ip.length() - 1) + ":81/api/mili/map/video";
				break;
			case 3:
				// 路径  
				path = ip.substring(0, ip.length() - 1) + ":81/api/mili/map/document";
				break;
			default:
				break;
			}
			
			
			
			URL url = new URL(path);
			HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
			urlConnect.setConnectTimeout(30 * 1000);
			urlConnect.setReadTimeout(30 * 1000);
			// 模拟请求
			urlConnect.setRequestMethod("GET");
			urlConnect.connect();
			
			// 解析相应结果
			if (urlConnect.getResponseCode() == 200) {
				InputStream is = urlConnect.getInputStream();
				String response = new String(StreamTool.readInputStream(is), "UTF-8");
				JSONArray array = new JSONArray(response);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					if (!obj.has("error")) {
						// The full raw JSON text is returned, not the parsed array, so the caller
						// must parse it again.
						returnFlag = response;
						break;
					}
				}
			}else{
				System.out.println("网络错误异常！!!!");
			}

			// 关闭网络连接
			urlConnect.disconnect();
			return returnFlag;
		}
}
