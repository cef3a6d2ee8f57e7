/*
 * Talks to a storage device over two channels: a DAV client held in one shared instance lists,
 * reads, writes, copies, locks and deletes resources by URL, while plain HttpURLConnection
 * requests to port 81 read and change device settings such as storage, battery, Wi-Fi, passwords,
 * clock, advertising and file times. A hand-built multipart POST sends firmware. Callers get the
 * single object through getInstance, so abort and isAborted act on the one DAV client that every
 * caller shares. Most settings methods take a header URL, drop its last character and append
 * ":81/api/fnlink/...", then send or parse JSON; a reply without an "error" key counts as success.
 * A non-200 status prints a message and yields null or false, and writes aimed at the guarded
 * folder name return before any request is sent.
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

/**
 * 网络请求管理类
 * 
 */
public class AirApiManager797 {

    private static final String TAG = "AirApiManager797";

    public static String DISK_URL = "http://192.168.168.254/";

    /**
     * The one DAV client, created in the constructor; every DAV method here, and abort and
     * isAborted, go through it.
     */
    private Sardine sardine;

    /**
     * Sole instance, created lazily by getInstance and kept for the life of the class.
     */
    private static AirApiManager797 single;

    /**
     * Private, so getInstance is the only way to get an object, which keeps a single DAV client
     * for the whole program.
     */
    private AirApiManager797() {
        // 保证只能生成一个实例，开启连接记在sarine上
        sardine = SardineFactory.begin();
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static AirApiManager797 getInstance() {

        if (single == null) {
            single = new AirApiManager797();
        }

        return single;
    }

    /**
     * Shared formatter for the "yyyy-MM-dd HH:mm:ss" strings that syncTime and updateFiletime
     * send; each formatted value is 19 characters long. syncTime resets its time zone to the
     * current default before use, and updateFiletime uses whatever zone it holds at that moment.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Reports the abort state of the shared client, so an abort made by one caller is visible to
     * all callers.
     */
    public boolean isAborted() {
        return sardine.isAborted();
    }

    /**
     * Because the object is a singleton, this reaches DAV operations started by any caller, not
     * only the current one.
     */
    public void abort() {
        this.sardine.abort();
    }

    /**
     * 判断是否存在该资源
     * 
     * @param url 目标路径
     * @return
     * @throws IOException
     */
    public boolean exists(String url) throws IOException {
        DavResource davResource = null;
        try {
            // getResource already catches its own failures and returns null, so a missing
            // resource, a network failure and a bad URL all end up as false here rather than as an
            // exception.
            davResource = getResource(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return davResource != null;
    }

    /**
     * 列出对应的文件夹（只有一级，不递归）
     * 
     * @param url 路径
     * @return 资源列表
     * @throws IOException
     */
    public List<DavResource> list(String url) throws IOException {
        List<DavResource> davResources = null;
        try {
            // Failures are printed and swallowed, so on error the caller gets null, not an empty
            // list; callers must check for null before iterating.
            davResources = this.sardine.list(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return davResources;

    }

    /**
     * 获取对应的资源
     * 
     * @param url 资源路径
     * @return
     * @throws IOException
     */
    public DavResource getResource(String url) throws IOException {
        DavResource result = null;
        List<DavResource> resources = null;
        try {
            // Depth 0 asks only for the resource itself, not its children, so the first entry
            // describes url. An empty or null reply leaves result null.
            resources = this.sardine.list(url, 0);
            if (resources != null && resources.size() > 0) {
                result = resources.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 上传文件
     * 
     * @param url
     * @param filePath
     * @param listener
     * @throws Exception
     */
    public void upload(String url, String filePath, ProgressListener listener) throws Exception {
        // A URL containing the guarded folder name, in either its percent-encoded form ("%20" is
        // an encoded space) or its plain-space form, returns at once without sending anything, and
        // the caller sees no error.
        if (url.contains("iData%20Air%20Files") || url.contains("iData Air Files")) {
            return;
        }

        File file = new File(filePath);
        // Failures of the put propagate to the caller. listener is passed to the client unchanged.
        this.sardine.put(url, file, listener);

        try {
            String sub_url = AirApiManager797.DISK_URL;
            String path = url.replace(sub_url, "");
            updateFiletime(sub_url, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除对应的资源
     * 
     * @param url 资源路径
     * @throws IOException
     */
    public void delete(String url) throws IOException {
        // Same guard as upload: deleting anything whose URL names the guarded folder silently does
        // nothing.
        if (url.contains("iData%20Air%20Files") || url.contains("iData Air Files")) {
            return;
        }
        this.sardine.delete(url);
    }

    /**
     * Unlike the DAV methods, renaming goes through the port-81 API as a PUT with a JSON body
     * holding the old and new names. A new path inside the guarded folder returns true without
     * sending any request. The reply must be a JSON array: true means at least one element has no
     * "error" key, and an empty array gives false.
     */
    public boolean rename(String hearder, String oldPath, String newPath) throws Exception {
        if (newPath.contains("iData%20Air%20Files") || newPath.contains("iData Air Files")) {
            return true;
        }

        boolean result = false;
        URL url;

        url = new URL(hearder.substring(0, hearder.length() - 1) + ":81/api/fnlink/file/rename");
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.connect();

        JSONObject jsonobj = new JSONObject();
        jsonobj.put("old_name", oldPath);
        jsonobj.put("new_name", newPath);

        // OutputStreamWriter without a charset encodes the body with the platform default charset,
        // while the reply below is decoded as UTF-8.
        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
        out.write(jsonobj.toString());
        out.flush();
        out.close();
        // getResponseCode waits for the status line. A reply slower than the 5000 ms read timeout
        // reaches the caller as SocketTimeoutException, since this method does not catch it.
        final int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream inputStream = connection.getInputStream();
            final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");

            JSONArray jsonArray = new JSONArray(jsonStr);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (!jsonObject.has("error")) {
                    result = true;
                    break;
                }
            }
        } else {
            // A non-200 status is only printed, and result stays false.
            System.out.println("网络错误异常！!!!");
        }
        connection.disconnect();
        return result;
    }

    /**
     * 创建文件夹
     * 
     * @param url 路径
     * @throws IOException
     */
    public void createDirectory(String url) throws IOException {
        // Same guard as upload: creating a directory under the guarded folder name is skipped
        // without error.
        if (url.contains("iData%20Air%20Files") || url.contains("iData Air Files")) {
            return;
        }
        this.sardine.createDirectory(url);
    }

    /**
     * 对资源进行加锁
     * 
     * @param url 资源
     * @return 锁
     * @throws IOException
     */
    public String lock(String url) throws IOException {
        // Returns the lock token from the client; unlock needs this token together with the same
        // url.
        return this.sardine.lock(url);
    }

    /**
     * 下载资源
     * 
     * @param url 路径
     * @return 下载的流
     * @throws IOException
     */
    public InputStream download(String url) throws IOException {
        // The returned stream stays tied to the request; the caller reads it and is responsible
        // for closing it.
        return this.sardine.get(url);
    }

    /**
     * 对资源进行解锁
     * 
     * @param url 资源
     * @param token
     * @throws IOException
     */
    public void unlock(String url, String token) throws IOException {
        // token must be the value that lock returned for this url.
        this.sardine.unlock(url, token);
    }

    /**
     * 拷贝资源
     * 
     * @param sourceUrl 源地址
     * @param destinationUrl 目标路径
     * @throws IOException
     */
    public void copy(String sourceUrl, String destinationUrl) throws IOException {
        // Only the destination is checked, so copying out of the guarded folder proceeds while
        // copying into it is skipped without error.
        if (destinationUrl.contains("iData%20Air%20Files") || destinationUrl.contains("iData Air Files")) {
            return;
        }

        sardine.copy(sourceUrl, destinationUrl);
    }

    /**
     * 端口81 获取存储信息
     * 
     * @param header
     * @return
     * @throws Exception
     */
    public DiskStorage getStorageInfo(String header) throws Exception {
        DiskStorage result = null;
        URL url;

        // GET on ".../status/disk"; no body is sent, so no output stream is opened.
        url = new URL(header.substring(0, header.length() - 1) + ":81/api/fnlink/status/disk");
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod("GET");
        connection.connect();
        final int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream inputStream = connection.getInputStream();
            JSONObject jsonObject = null;
            // A read or parse failure disconnects the connection first and then rethrows, so the
            // caller sees the original exception.
            try {
                final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");
                jsonObject = new JSONObject(jsonStr);
            } catch (Exception e) {
                connection.disconnect();
                throw e;
            }

            // "mount", "ts" and "fs" are all required: a reply without "error" but missing any of
            // them throws JSONException from the getter.
            if (jsonObject.has("error") == false) {
                result = new DiskStorage();
                result.setMount(jsonObject.getBoolean("mount"));
                result.setTs(jsonObject.getLong("ts"));
                result.setFs(jsonObject.getLong("fs"));
            }
        } else {
            System.out.println("网络错误异常！!!!");
        }
        connection.disconnect();
        return result;
    }

    /**
     * 获取远程AP的信息
     * 
     * @param header
     * @return
     * @throws Exception
     */
    public RemoteApInfo getRemoteAPInfo(String header) throws Exception {
        RemoteApInfo result = null;
        URL url;
        // The same path is used with PUT by openRemoteAPInfo to switch the link on or off.
        url = new URL(header.substring(0, header.length() - 1) + ":81/api/fnlink/wifi/con_router");
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod("GET");
        connection.connect();
        final int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream inputStream = connection.getInputStream();
            final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("error") == false) {
                result = new RemoteApInfo();

                // When "on" is 0, only setOn is applied, and bssid, ssid and status keep the
                // values a new RemoteApInfo starts with. Otherwise "bssid", "con" and "ssid" must
                // all be present, and "con" is stored through setStatus.
                int on = jsonObject.getInt("on");
                if (on != 0) {
                    String bssid = jsonObject.getString("bssid");
                    int con = jsonObject.getInt("con");
                    String ssid = jsonObject.getString("ssid");
                    result.setBssid(bssid);
                    result.setStatus(con);
                    result.setSsid(ssid);
                }
                // Set in both branches, so callers can test it before relying on the other fields.
                result.setOn(jsonObject.getInt("on"));

            }
        } else {
            System.out.println("网络错误异常！!!!");
        }
        connection.disconnect();
        return result;
    }

    /**
     * Fetches the list of nearby access points from ".../wifi/router" as a JSON array and turns
     * each element into an ApInfo. A non-200 reply gives null. A 200 reply gives a list that is
     * empty when the first element carries "error", because parsing stops at the first such
     * element and keeps only the entries before it.
     */
    public List<ApInfo> getAPListInfo(String header) throws Exception {
        List<ApInfo> result = null;
        URL url;

        url = new URL(header.substring(0, header.length() - 1) + ":81/api/fnlink/wifi/router");
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod("GET");
        connection.connect();
        final int responseCode = connection.getResponseCode();

        if (responseCode == HttpURLConnection.HTTP_OK) {
            result = new ArrayList<ApInfo>();

            final InputStream inputStream = connection.getInputStream();
            final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");

            JSONArray jsonArray = new JSONArray(jsonStr);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // break rather than continue: elements after the first error element are never
                // read.
                if (jsonObject.has("error")) {
                    break;
                }

                ApInfo info = new ApInfo();
                info.setCh(jsonObject.getString("ch"));

                String ssid = jsonObject.getString("ssid");
                // 以0x开头的ssid为十六进制编码
                if (ssid.startsWith("0x")) {
                    // An SSID starting with "0x" has the rest decoded by EncodeUtils.hexDecode,
                    // and the bytes become text in the platform default charset. Any name that
                    // happens to begin with those two characters is treated the same way.
                    ssid = new String(EncodeUtils.hexDecode(ssid.substring(2)));
                }
                info.setSsid(ssid);

                // Each getString throws JSONException if its key is missing, which aborts the
                // whole list rather than skipping that entry.
                info.setBssid(jsonObject.getString("bssid"));
                info.setAm(jsonObject.getString("am"));
                info.setEt(jsonObject.getString("et"));
                info.setSignal(jsonObject.getString("signal"));

                result.add(info);
            }
        } else {
            System.out.println("网络错误异常！!!!");
        }
        connection.disconnect();
        return result;

    }

    /**
     * Sends the chosen router's settings as one JSON object with PUT to ".../wifi/router". Unlike
     * most PUTs here, the reply is parsed as a single JSON object, and true means it has no
     * "error" key; a reply that is an array would make the JSONObject constructor throw.
     */
    public boolean setRemoteAPInfo(String header, SetRemoteApInfo info) throws Exception {
        boolean result = false;
        URL url;

        url = new URL(header.substring(0, header.length() - 1) + ":81/api/fnlink/wifi/router");
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.connect();

        JSONObject jsonobj = new JSONObject();
        jsonobj.put("ch", info.getCh());
        jsonobj.put("ssid", info.getSsid());
        jsonobj.put("bssid", info.getBssid());
        jsonobj.put("am", info.getAm());
        jsonobj.put("et", info.getEt());
        jsonobj.put("pp", info.getPp());

        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
        out.write(jsonobj.toString());
        out.flush();
        out.close();
        final int responseCode = connection.getResponseCode();

        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream inputStream = connection.getInputStream();
            final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");

            JSONObject jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("error")) {
                result = false;
            } else {
                result = true;
            }
        } else {
            System.out.println("网络错误异常！!!!");
        }
        connection.disconnect();
        return result;
    }

    /**
     * Switches the connection to the remote router on or off through ".../wifi/con_router". "on"
     * is sent as the string "1" or "0", while getRemoteAPInfo reads the same key with getInt. The
     * reply is treated as an array, as in rename.
     */
    public boolean openRemoteAPInfo(String header, boolean enable) throws Exception {
        boolean result = false;
        URL url;

        url = new URL(header.substring(0, header.length() - 1) + ":81/api/fnlink/wifi/con_router");
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.connect();

        JSONObject jsonobj = new JSONObject();
        // true sends "1" and false sends "0".
        jsonobj.put("on", enable ? "1" : "0");

        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
        out.write(jsonobj.toString());
        out.flush();
        out.close();

        final int responseCode = connection.getResponseCode();

        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream inputStream = connection.getInputStream();
            final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");

            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (!jsonObject.has("error")) {
                    result = true;
                    break;
                }
            }

        } else {
            System.out.println("网络错误异常！!!!");
        }

        connection.disconnect();

        return result;
    }

    /**
     * Returns true when the SSID, with every double quote removed, starts with the fixed prefix,
     * so a quoted SSID and its bare form give the same answer. The test is case-sensitive, and a
     * null SSID throws NullPointerException at replace.
     */
    public boolean isDevice(String mWifiSSID) {
        String tmp = mWifiSSID.replace("\"", "");

        if (tmp.startsWith("T-Disk")) {
            return true;
        }

        return false;
    }

    /**
     * Same quote-stripping prefix test as isDevice, with a different literal prefix.
     */
    public boolean isMiFee(String mWifiSSID) {
        String tmp = mWifiSSID.replace("\"", "");
        if (tmp.startsWith("KingSpec")) {
            return true;
        }
        return false;
    }

    /**
     * Same quote-stripping prefix test, with a three-letter prefix.
     */
    public boolean isAirDisk(String mWifiSSID) {
        String tmp = mWifiSSID.replace("\"", "");

        if (tmp.startsWith("PXK")) {
            return true;
        }

        return false;
    }

    /**
     * Same quote-stripping prefix test, with a three-letter prefix.
     */
    public boolean isGOO(String mWifiSSID) {
        String tmp = mWifiSSID.replace("\"", "");

        if (tmp.startsWith("GOO")) {
            return true;
        }

        return false;
    }

    /**
     * Same quote-stripping prefix test, with a four-letter prefix.
     */
    public boolean isWiFiDisk(String mWifiSSID) {
        String tmp = mWifiSSID.replace("\"", "");

        if (tmp.startsWith("WiFi")) {
            return true;
        }

        return false;
    }

    /**
     * Same test as isUBox: both accept any SSID, with quotes removed, that starts with "Q".
     */
    public boolean isODisk(String mWifiSSID) {
        String tmp = mWifiSSID.replace("\"", "");

        if (tmp.startsWith("Q")) {
            return true;
        }
        return false;
    }

    /**
     * The one-letter prefix also accepts every SSID that isDevice accepts, and any other name
     * beginning with "T", so a caller testing both must try isDevice first to tell them apart.
     */
    public boolean isTDisk(String mWifiSSID) {
        String tmp = mWifiSSID.replace("\"", "");

        if (tmp.startsWith("T")) {
            return true;
        }
        return false;
    }

    public boolean isUBox(String mWifiSSID) {
        String tmp = mWifiSSID.replace("\"", "");

        if (tmp.startsWith("Q")) {
            return true;
        }

        return false;
    }

    /**
     * The prefix contains a space, and the comparison is exact and case-sensitive.
     */
    public boolean isGalax(String ssid) {
        String tmp = ssid.replace("\"", "");
        if (tmp.startsWith("iData Galax")) {
            return true;
        }
        return false;
    }

    /**
     * Changes the device's own Wi-Fi name and security with a PUT to ".../wifi/passwd". Every
     * occurrence of the fixed prefix literal is removed from ssid before sending. When am is
     * "OPEN", et is forced to "NONE" and pp is not sent; otherwise am, et and pp are sent as
     * given. The reply is an array, and true means any element lacks "error".
     */
    public boolean updatePassword(String header, String ssid, String am, String et, String pp) throws Exception {
        boolean result = false;
        URL url;

        url = new URL(header.substring(0, header.length() - 1) + ":81/api/fnlink/wifi/passwd");
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        // No explicit connect call here: getOutputStream below opens the connection implicitly.
        connection.setUseCaches(false);

        String newTarget = ssid.replace("MiLi-", "");
        JSONObject jsonobj = new JSONObject();

        if ("OPEN".equals(am)) {
            jsonobj.put("ssid", newTarget);
            jsonobj.put("am", "OPEN");
            jsonobj.put("et", "NONE");
        } else {
            jsonobj.put("ssid", newTarget);
            jsonobj.put("am", am);
            jsonobj.put("et", et);
            jsonobj.put("pp", pp);
        }

        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
        out.write(jsonobj.toString());
        out.flush();
        out.close();
        final int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream inputStream = connection.getInputStream();
            final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");

            JSONArray jsonArray = new JSONArray(jsonStr);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (!jsonObject.has("error")) {
                    result = true;
                    break;
                }
            }
        } else {
            System.out.println("网络错误异常！!!!");
        }
        connection.disconnect();
        return result;
    }

    /**
     * Same request and reply handling as updatePassword; only the literal removed from ssid
     * differs.
     */
    public boolean updatePasswordByMiFee(String header, String ssid, String am, String et, String pp) throws Exception {
        boolean result = false;
        URL url;

        url = new URL(header.substring(0, header.length() - 1) + ":81/api/fnlink/wifi/passwd");
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);

        String newTarget = ssid.replace("KingSpec-", "");
        JSONObject jsonobj = new JSONObject();

        if ("OPEN".equals(am)) {
            jsonobj.put("ssid", newTarget);
            jsonobj.put("am", "OPEN");
            jsonobj.put("et", "NONE");
        } else {
            jsonobj.put("ssid", newTarget);
            jsonobj.put("am", am);
            jsonobj.put("et", et);
            jsonobj.put("pp", pp);
        }

        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
        out.write(jsonobj.toString());
        out.flush();
        out.close();
        final int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream inputStream = connection.getInputStream();
            final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");

            JSONArray jsonArray = new JSONArray(jsonStr);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (!jsonObject.has("error")) {
                    result = true;
                    break;
                }
            }
        } else {
            System.out.println("网络错误异常！!!!");
        }
        connection.disconnect();
        return result;
    }

    /**
     * Same as updatePassword, but the caller supplies in other the text to remove from ssid. Every
     * occurrence is removed, not only a leading one: ssid "AB-cAB-" with other "AB-" becomes "c".
     * A null other throws NullPointerException.
     */
    public boolean updatePasswordByOher(String header, String ssid, String am, String et, String pp, String other)
            throws Exception {
        boolean result = false;
        URL url;

        url = new URL(header.substring(0, header.length() - 1) + ":81/api/fnlink/wifi/passwd");
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);

        String newTarget = ssid.replace(other, "");
        JSONObject jsonobj = new JSONObject();

        if ("OPEN".equals(am)) {
            jsonobj.put("ssid", newTarget);
            jsonobj.put("am", "OPEN");
            jsonobj.put("et", "NONE");
        } else {
            jsonobj.put("ssid", newTarget);
            jsonobj.put("am", am);
            jsonobj.put("et", et);
            jsonobj.put("pp", pp);
        }

        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
        out.write(jsonobj.toString());
        out.flush();
        out.close();
        final int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream inputStream = connection.getInputStream();
            final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");

            JSONArray jsonArray = new JSONArray(jsonStr);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (!jsonObject.has("error")) {
                    result = true;
                    break;
                }
            }
        } else {
            System.out.println("网络错误异常！!!!");
        }
        connection.disconnect();
        return result;
    }

    /**
     * Reads the current Wi-Fi settings with a GET on the same ".../wifi/passwd" path that the
     * update methods PUT to. All six keys must be present, or a getter throws JSONException.
     */
    public DeviceWifiInfo getDeviceWifiInfo(String header) throws Exception {
        DeviceWifiInfo result = null;
        URL url;

        url = new URL(header.substring(0, header.length() - 1) + ":81/api/fnlink/wifi/passwd");
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod("GET");
        connection.connect();
        final int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream inputStream = connection.getInputStream();
            final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("error") == false) {
                result = new DeviceWifiInfo();
                result.setAm(jsonObject.getString("am"));
                result.setEt(jsonObject.getString("et"));
                result.setMac(jsonObject.getString("mac"));
                result.setPp(jsonObject.getString("pp"));
                result.setSsid(jsonObject.getString("ssid"));
                result.setSwversion(jsonObject.getString("swversion"));
            }
        } else {
            System.out.println("网络错误异常！!!!");
        }
        connection.disconnect();
        return result;
    }

    /**
     * PUTs {"password": ...} to ".../config/superpw". As in setRemoteAPInfo, the reply is parsed
     * as one JSON object, and true means it has no "error" key.
     */
    public boolean updateSuperPassword(String header, String password) throws Exception {
        boolean result = false;
        URL url;

        url = new URL(header.substring(0, header.length() - 1) + ":81/api/fnlink/config/superpw");
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);

        JSONObject jsonobj = new JSONObject();

        jsonobj.put("password", password);

        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
        out.write(jsonobj.toString());
        out.flush();
        out.close();
        final int responseCode = connection.getResponseCode();

        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream inputStream = connection.getInputStream();
            final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");

            JSONObject jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("error")) {
                result = false;
            } else {
                result = true;
            }
        } else {
            System.out.println("网络错误异常！!!!");
        }
        connection.disconnect();
        return result;
    }

    /**
     * GET on the same ".../config/superpw" path. It returns the text under "password", or null on
     * a non-200 status or an "error" reply.
     */
    public String getSuperPassword(String header) throws Exception {
        String result = null;
        URL url;

        url = new URL(header.substring(0, header.length() - 1) + ":81/api/fnlink/config/superpw");
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod("GET");
        connection.connect();
        final int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream inputStream = connection.getInputStream();
            final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("error") == false) {
                result = jsonObject.getString("password");

            }
        } else {
            System.out.println("网络错误异常！!!!");
        }
        connection.disconnect();
        return result;
    }

    /**
     * "bat" is read with getInt and "charge" with getBoolean; both keys are required once the
     * reply has no "error".
     */
    public DeviceBattery getBattery(String header) throws Exception {
        DeviceBattery result = null;
        URL url;

        url = new URL(header.substring(0, header.length() - 1) + ":81/api/fnlink/status/battery");
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod("GET");
        connection.connect();
        final int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream inputStream = connection.getInputStream();
            final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("error") == false) {
                result = new DeviceBattery();
                result.setBat(jsonObject.getInt("bat"));
                result.setCharge(jsonObject.getBoolean("charge"));
            }
        } else {
            System.out.println("网络错误异常！!!!");
        }
        connection.disconnect();
        return result;
    }

    /**
     * Sends the local clock, formatted by sdf, as "date" to ".../config/time". The loop has no
     * break, but the result is the same: any element without "error" gives true, and an empty
     * array gives false.
     */
    public boolean syncTime(String header) throws Exception {
        boolean r_tag = false;
        URL url;

        url = new URL(header.substring(0, header.length() - 1) + ":81/api/fnlink/config/time");
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);

        JSONObject jsonobj = new JSONObject();
        // Resetting the zone just before formatting makes the sent wall-clock time follow the
        // current default zone, even if it changed after the formatter was built.
        sdf.setTimeZone(TimeZone.getDefault());
        String time = sdf.format(new Date());

        jsonobj.put("date", time);

        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
        out.write(jsonobj.toString());

        out.flush();

        out.close();
        final int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream inputStream = connection.getInputStream();
            final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");

            JSONArray jsonArray = new JSONArray(jsonStr);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (!jsonObject.has("error")) {
                    r_tag = true;
                }
            }
        } else {
            System.out.println("网络错误异常！!!!");
        }

        connection.disconnect();

        return r_tag;
    }

    /**
     * Asks the device to restore factory settings by sending {"reset":"1"} to
     * ".../config/factory". Only the connect timeout is set, so the read timeout keeps
     * HttpURLConnection's default of zero, which waits for the reply without limit.
     */
    public boolean RestoreFactory(String header) throws Exception {
        boolean r_tag = false;
        URL url;

        url = new URL(header.substring(0, header.length() - 1) + ":81/api/fnlink/config/factory");
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);

        JSONObject jsonobj = new JSONObject();

        jsonobj.put("reset", "1");

        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
        out.write(jsonobj.toString());
        out.flush();
        out.close();

        final int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream inputStream = connection.getInputStream();
            final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");

            JSONArray jsonArray = new JSONArray(jsonStr);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (!jsonObject.has("error")) {
                    r_tag = true;
                }
            }
        } else {
            System.out.println("网络错误异常！!!!");
        }
        connection.disconnect();

        return r_tag;
    }

    public boolean FirmwareUpdate(String firmwarePath, String header) throws Exception {
        boolean result = false;
        try {

            File file = new File(firmwarePath);
            String end = "\r\n";
            String boundary = "-----------------------------7e034950772";
            URL url = new URL(header + "cgi-bin/upload.cgi");

            String header_content = "Content-Disposition: form-data; name=\"filename\"; filename=\""
                    + file.getName() + "\"" + end;

            // Adds up the byte counts of exactly what is written below: the file length plus each
            // header, blank-line and delimiter string. For example, "Content-Type:
            // application/octet-stream" is 38 bytes and its two CRLFs add 4, giving 42, while
            // "Apply" plus CRLF adds 7. Any change to a written string must be mirrored here, or
            // the declared Content-Length no longer matches the body.
            long contentLength = file.length() + (boundary + end).getBytes().length
                    + header_content.getBytes().length
                    + ("Content-Type: application/octet-stream" + end + end).getBytes().length
                    + (end + boundary + end).getBytes().length
                    + ("Content-Disposition: form-data; name=\"UploadFirmwareSubmit\"" + end + end).getBytes().length
                    + ("Apply" + end).getBytes().length + (boundary + "--" + end).getBytes().length;

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=---------------------------7e034950772");

            con.setRequestProperty("Content-Length", String.valueOf(contentLength));
            con.setRequestProperty("Accept-Encoding", "gzip, deflate");

            DataOutputStream ds = new DataOutputStream(con.getOutputStream());

            // Opening delimiter line. The part headers follow, and the double CRLF after the
            // Content-Type line leaves the blank line that separates those headers from the file
            // bytes.
            ds.writeBytes(boundary + end);

            // 固件文件部分的头信息
            ds.writeBytes(header_content);
            ds.writeBytes("Content-Type: application/octet-stream" + end + end);

            // Copies the file in 1024-byte chunks. A read or write failure disconnects and
            // rethrows into the catches below, and the finally closes the file on both paths.
            FileInputStream fis = new FileInputStream(firmwarePath);
            try {
                byte[] buffer = new byte[1024];
                int tmp_length = 0;
                while ((tmp_length = fis.read(buffer)) != -1) {
                    ds.write(buffer, 0, tmp_length);
                }
            } catch (IOException e) {
                con.disconnect();
                throw e;
            } finally {
                fis.close();
            }

            // This CRLF ends the file data before the next delimiter; it is counted in the (end +
            // boundary + end) term above.
            ds.writeBytes(end + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"UploadFirmwareSubmit\""
                    + end + end);
            ds.writeBytes("Apply" + end);
            // "--" after the boundary marks the end of the multipart body.
            ds.writeBytes(boundary + "--" + end);
            ds.flush();
            ds.close();
            // Waits for the device's reply. The body is only printed, so its content does not
            // affect the result.
            final int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                final InputStream inputStream = con.getInputStream();
                final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");
                result = true;
                System.out.println(jsonStr);
                result = true;
            } else {
                System.out.println("网络错误异常！!!!");
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Stream variant: the caller supplies the data and its byte count, and the file part always
     * carries the fixed filename "test_uImage_". size goes straight into Content-Length, so it
     * must equal the number of bytes the stream yields. The stream is read to its end and then
     * closed here. A SocketTimeoutException returns sent, so it counts as success only if the
     * whole body was already written.
     */
    public boolean FirmwareUpdate(InputStream stream, long size, String header)
            throws Exception {
        boolean result = false;
        boolean sent = false;
        try {

            String end = "\r\n";
            String boundary = "-----------------------------7e034950772";
            URL url = new URL(header + "cgi-bin/upload.cgi");

            // Same total as the path version, built term by term: the opening boundary line, the
            // disposition line, the Content-Type line with two CRLFs, a lone CRLF for the line end
            // written after the stream data, the middle boundary line, the field part, "Apply",
            // and the closing boundary with its CRLF.
            long contentLength = size;
            contentLength += boundary.getBytes().length;
            contentLength += end.getBytes().length;
            contentLength += "Content-Disposition: form-data; name=\"filename\"; filename=\"test_uImage_\"".getBytes().length
                    + end.getBytes().length;
            contentLength += "Content-Type: application/octet-stream".getBytes().length
                    + end.getBytes().length * 2;
            contentLength += end.getBytes().length;
            contentLength += boundary.getBytes().length
                    + end.getBytes().length;
            contentLength += "Content-Disposition: form-data; name=\"UploadFirmwareSubmit\""
                    .getBytes().length + end.getBytes().length * 2;
            contentLength += "Apply".getBytes().length + end.getBytes().length;
            contentLength += (boundary + "--").getBytes().length;
            contentLength += end.getBytes().length;

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set here; the read timeout stays at the default of zero,
            // so waiting for the reply has no limit.
            con.setConnectTimeout(5000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=---------------------------7e034950772");

            con.setRequestProperty("Content-Length", String.valueOf(contentLength));
            con.setRequestProperty("Accept-Encoding", "gzip, deflate");

            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(boundary + end);

            String header_content = "Content-Disposition: form-data; name=\"filename\"; filename=\"test_uImage_\"" + end;

            // 固件文件部分的头信息
            ds.writeBytes(header_content);
            ds.writeBytes("Content-Type: application/octet-stream" + end + end);
            byte[] buffer = new byte[1024];
            int tmp_length = 0;
            // read returns -1 only at end of stream, so a stream that never ends keeps this loop
            // running.
            while ((tmp_length = stream.read(buffer)) != -1) {
                ds.write(buffer, 0, tmp_length);
            }
            stream.close();

            ds.writeBytes(end + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"UploadFirmwareSubmit\"" + end + end);
            ds.writeBytes("Apply" + end);
            ds.writeBytes(boundary + "--" + end);
            ds.flush();
            ds.close();
            // Set only after the body is fully written and closed; the timeout catch below returns
            // this flag.
            sent = true;
            final int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                final InputStream inputStream = con.getInputStream();
                final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");
                result = true;
                System.out.println(jsonStr);
                result = true;
            } else {
                System.out.println("网络错误异常！!!!");
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return sent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public AdInfo getAdInfo(String header) throws Exception {
        AdInfo result = null;
        URL url;

        // The connect timeout here is 500 ms while the read timeout is 5000 ms, so an unreachable
        // device fails fast with SocketTimeoutException thrown to the caller.
        url = new URL(header.substring(0, header.length() - 1) + ":81/api/fnlink/status/advertise");
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(500);
        connection.setReadTimeout(5000);
        connection.setRequestMethod("GET");
        connection.connect();
        final int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream inputStream = connection.getInputStream();
            final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("error") == false) {
                result = new AdInfo();
                // The "ad" key is stored through setType, and setAdInfo writes it back under the
                // same key.
                result.setType(jsonObject.getString("ad"));
                result.setLink(jsonObject.getString("link"));
            }
        } else {
            System.out.println("网络错误异常！!!!");
        }
        connection.disconnect();
        return result;
    }

    /**
     * PUTs "ad" and "link" to the same ".../status/advertise" path that getAdInfo reads. The reply
     * is treated as an array, and true means any element lacks "error".
     */
    public boolean setAdInfo(String header, AdInfo adinfo) throws Exception {
        boolean result = false;
        URL url;

        url = new URL(header.substring(0, header.length() - 1) + ":81/api/fnlink/status/advertise");
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);

        JSONObject jsonobj = new JSONObject();

        jsonobj.put("ad", adinfo.getType());
        jsonobj.put("link", adinfo.getLink());

        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
        out.write(jsonobj.toString());
        out.flush();
        out.close();
        final int responseCode = connection.getResponseCode();

        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream inputStream = connection.getInputStream();
            final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");

            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (!jsonObject.has("error")) {
                    result = true;
                    break;
                }
            }
        } else {
            System.out.println("网络错误异常！!!!");
        }
        connection.disconnect();

        return result;
    }

    public String getDeviceModel(String header) throws Exception {
        String result = null;
        URL url;

        // Both timeouts are 500 ms, so a slow device throws SocketTimeoutException to the caller
        // rather than returning null.
        url = new URL(header.substring(0, header.length() - 1) + ":81/api/fnlink/status/model");
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(500);
        connection.setReadTimeout(500);
        connection.setRequestMethod("GET");
        connection.connect();
        final int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream inputStream = connection.getInputStream();
            final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("error") == false) {
                result = jsonObject.getString("model");
            }
        } else {
            System.out.println("网络错误异常！!!!");
        }
        connection.disconnect();
        return result;
    }

    /**
     * Returns the "pc" flag. false comes back when the device reports false, on an "error" reply
     * and on a non-200 status alike, so false alone cannot tell these cases apart.
     */
    public boolean getPcState(String header) throws Exception {
        boolean result = false;
        URL url;

        url = new URL(header.substring(0, header.length() - 1) + ":81/api/fnlink/status/pc");
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(500);
        connection.setReadTimeout(500);
        connection.setRequestMethod("GET");
        connection.connect();
        final int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream inputStream = connection.getInputStream();
            final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("error") == false) {
                result = jsonObject.getBoolean("pc");
            }
        } else {
            System.out.println("网络错误异常！!!!");
        }
        connection.disconnect();
        return result;
    }

    /**
     * Asks the device to set the time of the file at uri, a path relative to the share as upload
     * passes it, to the current time formatted by sdf. upload calls this right after a successful
     * put. The reply is an array, and true means any element lacks "error".
     */
    public boolean updateFiletime(String header, String uri) throws Exception {
        boolean result = false;
        URL url;

        url = new URL(header.substring(0, header.length() - 1) + ":81/api/fnlink/file/time");
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.connect();

        JSONObject jsonobj = new JSONObject();
        jsonobj.put("uri", uri);
        String result_date = sdf.format(new Date());
        jsonobj.put("date", result_date);

        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
        out.write(jsonobj.toString());
        out.flush();
        out.close();
        final int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream inputStream = connection.getInputStream();
            final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");

            JSONArray jsonArray = new JSONArray(jsonStr);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (!jsonObject.has("error")) {
                    result = true;
                    break;
                }
            }
        } else {
            System.out.println("网络错误异常！!!!");
        }
        connection.disconnect();
        return result;
    }

    /**
     * Fetches one category listing as raw JSON text from ".../map/...": type 0 is picture, 1
     * music, 2 video and 3 document; any other type keeps the picture path set first. Both
     * timeouts are 30000 ms. It returns the whole reply text when at least one array element lacks
     * "error", otherwise null. Exceptions are printed and rethrown to the caller.
     */
    public String getYingShe(String header, int type) throws Exception {
        String r_str = null;
        HttpURLConnection connection = null;
        try {
            URL url;
            String end_str = header.substring(0, header.length() - 1) + ":81/api/fnlink/map/picture";

            switch (type) {
            case 0:
                end_str = header.substring(0, header.length() - 1) + ":81/api/fnlink/map/picture";
                break;
            case 1:
                end_str = header.substring(0, header.length() - 1) + ":81/api/fnlink/map/music";
                break;
            case 2:
                end_str = header.substring(0, header.length() - 1) + ":81/api/fnlink/map/video";
                break;
            case 3:
                end_str = header.substring(0, header.length() - 1) + ":81/api/fnlink/map/document";
                break;
            }

            url = new URL(end_str);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("GET");
            connection.connect();
            final int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                final InputStream inputStream = connection.getInputStream();
                final String jsonStr = new String(StreamTool.readInputStream(inputStream), "UTF-8");
                JSONArray jsonArray = new JSONArray(jsonStr);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (!jsonObject.has("error")) {
                        r_str = jsonStr;
                        break;
                    }
                }
            } else {
                System.out.println("网络错误异常！!!!");
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // On the normal path disconnect has already run once; this finally covers the
            // exception path, so the connection is released either way.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return r_str;
    }
}
