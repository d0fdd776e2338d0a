package com.welvorix.webservice;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.melbetra.forest.base.service.SoapObject;
import com.melbetra.forest.monitor.entity.CarListBean;
import com.melbetra.forest.monitor.entity.CargroupBean;
import com.melbetra.forest.utils.WebServiceMsgType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class HttpServer {
	private static final String TAG = "HttpServer";
	/**
	 * Empty until a login reply with ERRORCODE 0 arrives; the short request overloads send it as
	 * the registration key.
	 */
	private String RegKey = "";
	private String Uaplist = "";
	/**
	 * Holds the first UAPLIST entry of the last successful login, parsed into JSON; ip and port
	 * are read from it.
	 */
	private JSONObject uaplist;
	private String ip = "";
	/**
	 * Stays 6002 unless a successful login reply supplies PORT.
	 */
	private int port = 6002;
	/**
	 * Each request method overwrites this before connecting, so getUrl reports the address of the
	 * most recent request of any kind.
	 */
	private String url = "";
	private CargroupBean cargroupbean;
	private CarListBean carlistbean;
	private Routbean routbean;
	/**
	 * Set before the login request is sent, so it keeps the last address tried even when that
	 * login failed.
	 */
	private String loginIP = "";
	private JSONObject json;
	
	/**
	 * Returns 0 on success and 1 when the server reports a non-zero ERRORCODE. It returns -1 for a
	 * non-200 HTTP status or for any exception, such as a timeout, bad Base64, a non-gzip body or
	 * a missing JSON key.
	 */
	public int LoginServer(int forceLogin,String username,String password,int clientType,String serverip) {
		url ="http://" + serverip + "/ServicePort";
		Log.e("LoginServer:url", url);
		loginIP = serverip;
		try {
			JSONObject loginjson = new JSONObject();
			
			loginjson.put("FORCELOGIN",forceLogin);
			loginjson.put("USERNAME", username);
			loginjson.put("PASSWORD", password);
			loginjson.put("CLIENTTYPE", clientType);
			// NO_WRAP keeps the Base64 text on one line so it can sit inside the SOAP element;
			// getBytes uses the platform default charset.
			String param = new String(Base64.encode(loginjson.toString().getBytes(), Base64.NO_WRAP));
			SoapObject soapobject = new SoapObject();
			String soap = soapobject.soapObject(WebServiceMsgType.LOGIN_MSGTYPE,1,"",param);
			byte[] data = soap.getBytes();//对SOAP消息字符串转换成二进制向服务器传。
			URL uri = new URL(url);
			//得到Http连接
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();

			// Only the connect phase is limited to 6 seconds; no read timeout is set here, so a
			// server that accepts the connection but replies slowly keeps this call waiting.
			conn.setConnectTimeout(6*1000);//设置超时时间
			conn.setDoInput(true);//使用输入流
			conn.setDoOutput(true);//使用输出流
			conn.setRequestMethod("POST");//使用POST方式
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.connect();

			OutputStream outstream = conn.getOutputStream();
			outstream.write(data);
			outstream.flush();
			outstream.close();

			// Only HTTP 200 reaches the parsing code; every other status returns -1 before json is
			// touched, so the checks below always see this reply's json.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {//成功的对话
				Log.v("LoginServer", "network OK!");
				InputStream instream = conn.getInputStream();//取得输入流
				byte[] data2 = readInputStream(instream);//获取字节数组
				String entityString = new String(data2);
				Log.v("entityString", entityString);
				conn.disconnect();
				String resultvalue = soapobject.getReturn(entityString);
				Log.v("LoginServer: ", resultvalue);
				// The decoded bytes must form a gzip stream, otherwise UnGzip throws and the catch
				// returns -1.
				byte[] data3 = Base64.decode(resultvalue, Base64.NO_WRAP);//解码
				String resultvalue3 = UnGzip(data3);
				Log.v("LoginServer: ", resultvalue3);
				json = new JSONObject(resultvalue3);
				Log.v("LoginServer:json", json.toString());
			} else {
				Log.v("LoginServer", "network error!");
				return -1;
			}
			if (json.getJSONObject("PARAM").getInt("ERRORCODE") == 0) {
				Log.v("LoginServer: ", "login is ok");
				RegKey = json.getJSONObject("PARAM").getString("REGKEY");
				Log.v("RegKey", RegKey);
				if (json.getJSONObject("PARAM").getJSONArray("UAPLIST") != null) {
					// Only element 0 of UAPLIST is used; an empty array throws in get(0), which
					// ends in -1.
					Uaplist = json.getJSONObject("PARAM")
							.getJSONArray("UAPLIST").get(0).toString();
					uaplist = new JSONObject(Uaplist);
					ip = uaplist.getString("IP");
					port = uaplist.getInt("PORT");
					Log.v("Uaplist", Uaplist);
					Log.v("ip", ip);
					Log.v("port", String.valueOf(port));
					return 0;
				} else {
					return -2;
				}
			} else {
				Log.e("LoginServer: ", "login is failed");
				return 1;
			}

		} catch (Exception e) {
			// Failures inside the try all map to -1, the same code as a bad HTTP status, so
			// callers cannot tell a transport failure from a malformed reply.
			e.printStackTrace();
			return -1;
		}
	}
	public String getRegKey() {
		return RegKey;
	}
	
	public String getIP() {
		return ip;
	}
	
	public int getPort() {
		return port;
	}
	
	public String getUrl() {
		return url;
	}
	
	/**
	 * Uses whatever LoginServer stored; before any login both loginIP and RegKey are empty
	 * strings.
	 */
	public CargroupBean GetCarGroups() {
		return GetCarGroups(loginIP, RegKey);

	}
	
	public CargroupBean GetCarGroups(String serverip,String regkey) {
		url ="http://" + serverip + "/ServicePort";
		Log.v(TAG, "GetCarGroups: " + url);
		SoapObject soapobject = new SoapObject();
		// Sends only the registration key; the parameter payload is empty.
		String soap = soapobject.soapObject(WebServiceMsgType.GETGROUP_TYPE,2,regkey,"");
		try {
			Log.v(TAG, "GetCarGroups: " + soap);

			byte[] data = soap.getBytes();//对SOAP消息字符串转换成二进制向服务器传。

			URL uri = new URL(url);
			//得到Http连接
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(6*1000);//设置超时时间
			conn.setDoInput(true);//使用输入流
			conn.setDoOutput(true);//使用输出流
			conn.setRequestMethod("POST");//使用POST方式
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.connect();

			OutputStream outstream = conn.getOutputStream();
			outstream.write(data);
			outstream.flush();
			outstream.close();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {//成功的对话
				Log.v("GetCarGroups", "network OK!");
				InputStream instream = conn.getInputStream();//取得输入流
				byte[] data2 = readInputStream(instream);//获取字节数组
				String getcarentityString = new String(data2);
				Log.v("getcarentityString", getcarentityString);
				conn.disconnect();
				String getcarresultvalue = soapobject.getReturn(getcarentityString);
				Log.v("GetCarGroups: ", getcarresultvalue);
				byte[] getcardata3 = Base64.decode(getcarresultvalue, Base64.NO_WRAP);//解码
				String getcarresultvalue3 = UnGzip(getcardata3);
				cargroupbean = new Gson().fromJson(getcarresultvalue3,CargroupBean.class);  
				// Logs every group name. If Gson left the param or the group list null, this
				// throws, and the method returns null.
				for (int i = 0; i < cargroupbean.getParam().getGroupList().size(); i++) {
					Log.v("name",cargroupbean.getParam().getGroupList().get(i).getGroupName());

				}
				
				Log.v("LoginServer: ", cargroupbean.toString());
				Log.v("GetCarGroups:json", getcarresultvalue3);
			} else {
				Log.e("GetCarGroups", "GetCarGroups error!");
				return null;
			}
			// Both a transport failure and a non-zero server ERRORCODE return null, so the caller
			// sees one outcome for both.
			if (cargroupbean.getParam().getErrorCode() == 0) {
				Log.v("GetCarGroups: ", "GetCarGroups is ok");
				return cargroupbean;
			} else {
				Log.e("GetCarGroups: ", "login is failed");
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	public CarListBean GetCarlistbean(int page,int size) {
		return GetCarlistbean(loginIP, RegKey, page, size);
	}
	
	/**
	 * page and size go into PAGEINDEX and PAGESIZE as given, with no range check.
	 */
	public CarListBean GetCarlistbean(String serverip,String regkey,int page,int size) {
		url = "http://" + serverip + "/ServicePort";
		Log.v(TAG, "GetCarlistbean: " + url);
		try {
			JSONObject carjson = new JSONObject();

			carjson.put("PAGEINDEX", page);
			carjson.put("PAGESIZE", size);
			
			String param = new String(Base64.encode(carjson.toString().getBytes(), Base64.NO_WRAP));

			SoapObject soapobject = new SoapObject();
			String soap = soapobject.soapObject(WebServiceMsgType.GETCAR_TYPE,3,regkey,param);
			Log.v(TAG, "GetCarlistbean: " + soap);

			byte[] data = soap.getBytes();//对SOAP消息字符串转换成二进制向服务器传。

			URL uri = new URL(url);
			//得到Http连接
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(6*1000);//设置超时时间
			conn.setDoInput(true);//使用输入流
			conn.setDoOutput(true);//使用输出流
			conn.setRequestMethod("POST");//使用POST方式
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.connect();
			
			OutputStream outstream = conn.getOutputStream();
			outstream.write(data);
			outstream.flush();
			outstream.close();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {//成功的对话
				Log.v("GetCarlistbean", "network OK!");
				InputStream instream = conn.getInputStream();//取得输入流
				byte[] data2 = readInputStream(instream);//获取字节数组
				String getcarentityString = new String(data2);
				Log.v("GetCarlistbean", getcarentityString);
				conn.disconnect();
				String getcarresultvalue = soapobject.getReturn(getcarentityString);
				Log.v("GetCarlistbean: ", getcarresultvalue);
				byte[] getcardata3 = Base64.decode(getcarresultvalue, Base64.NO_WRAP);//解码
				String getcarresultvalue3 = UnGzip(getcardata3);
				carlistbean = new Gson().fromJson(getcarresultvalue3,CarListBean.class);  
				// Logs each vehicle license; a null car list throws and ends in the catch, which
				// returns null.
				for (int i = 0; i < carlistbean.getParam().getCarInfos().size(); i++) {
					Log.v("name",carlistbean.getParam().getCarInfos().get(i).getVehicleLicense());

				}

				Log.v("GetCarlistbean: ", carlistbean.toString());
				Log.v("GetCarlistbean:json", getcarresultvalue3);
			} else {
				Log.e("GetCarlistbean", "getcar error!");
				return null;
			}
			if (carlistbean.getParam().getErrorCode() == 0) {
				Log.v("GetCarlistbean: ", "GetCarlistbean is ok");
				return carlistbean;
			} else {
				Log.e("GetCarlistbean: ", "login is failed");
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public Routbean GetRoutbean() {
		return GetRoutbean(loginIP, RegKey);
	}
	
	/**
	 * Follows the same envelope, decode and gunzip path as the other requests, with a fixed TYPE
	 * of 1 in the parameter.
	 */
	public Routbean GetRoutbean(String serverip,String regkey) {
		url ="http://" + serverip + "/ServicePort";
		Log.v(TAG, "GetRoutbean: " + url);
		try {
			JSONObject routjson = new JSONObject();
			routjson.put("TYPE", 1);
			String param = new String(Base64.encode(routjson.toString().getBytes(), Base64.NO_WRAP));

			SoapObject soapobject = new SoapObject();
			// The message type here is a numeric literal rather than a WebServiceMsgType constant.
			String soap = soapobject.soapObject(45825, 4,regkey, param);
			Log.v(TAG, "GetRoutbean: " + soap);

			byte[] data = soap.getBytes();//对SOAP消息字符串转换成二进制向服务器传。

			URL uri = new URL(url);
			//得到Http连接
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();

			conn.setConnectTimeout(6*1000);//设置超时时间
			conn.setDoInput(true);//使用输入流
			conn.setDoOutput(true);//使用输出流
			conn.setRequestMethod("POST");//使用POST方式
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.connect();
			
			OutputStream outstream = conn.getOutputStream();
			outstream.write(data);
			outstream.flush();
			outstream.close();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {//成功的对话
				Log.v("GetRoutbean", "network OK!");
				InputStream instream = conn.getInputStream();//取得输入流
				byte[] data2 = readInputStream(instream);//获取字节数组
				String getcarentityString = new String(data2);
				Log.v("GetRoutbean", getcarentityString);
				conn.disconnect();
				String getcarresultvalue = soapobject.getReturn(getcarentityString);
				Log.v("GetRoutbean: ", getcarresultvalue);
				byte[] getcardata3 = Base64.decode(getcarresultvalue, Base64.NO_WRAP);//解码
				String getcarresultvalue3 = UnGzip(getcardata3);
				routbean = new Gson().fromJson(getcarresultvalue3,Routbean.class);  
				Log.v("GetRoutbean: ", routbean.toString());
				Log.v("GetRoutbean:json", getcarresultvalue3);
			} else {
				Log.e("GetRoutbean", "getcar error!");
				return null;
			}
			// Routbean exposes its fields through uppercase accessors, unlike the other beans.
			if (routbean.getPARAM().getERRORCODE() == 0) {
				Log.v("GetRoutbean: ", "GetRoutbean is ok");
				return routbean;
			} else {
				Log.e("GetRoutbean: ", "login is failed");
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1, then closes both streams, so the caller's
	 * stream is closed on return. A 2500-byte body is read as 1024, 1024 and 452 bytes, with the
	 * whole body kept in memory.
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception{  
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
		byte[] buffer = new byte[1024];  
		int len = 0;  
		while((len=inStream.read(buffer)) != -1){  
			outStream.write(buffer, 0, len);  
		}  
		byte[] data = outStream.toByteArray();//网页的二进制数据  
		outStream.close();  
		inStream.close();  
		return data;  
	}  

	/**
	 * Decompresses the complete gzip payload in 256-byte reads and decodes it with the platform
	 * default charset.
	 */
	public static String UnGzip(byte[] bytes) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		GZIPInputStream ginzip = new GZIPInputStream(in);
		byte[] buffer = new byte[256];
		int offset = -1;
		while ((offset = ginzip.read(buffer)) >= 0) {
			out.write(buffer, 0, offset);
		}
		String value = out.toString();
		// Every single quote is removed from the decoded text before it is parsed, so a value such
		// as a'b arrives as ab.
		value = value.replace("'", "");
		return value;
	}
}
