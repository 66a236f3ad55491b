/*
 * Holds the settings for one streaming speech-recognition request and renders them two ways.
 * getUrl appends the URL-encoded request id to the fixed endpoint. toParamJson writes appid, keys,
 * format, task id, sample rate and cuid as a flat JSON object. The constructor gives defaults for
 * the remaining fields; apikey and secretkey must be set before toParamJson runs.
 */
package com.quadatra.voice.lib.common.baidu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Config {

	/**
	 * Read through getTruncDataSize; it is not part of the JSON.
	 */
	private int trunkDataSize;
	private String url;


	private String cuid; 	// 用户唯一标识
	private int taskId;
	private String format;
	private int appid;
	private String secretkey;
	private String apikey;
	private String requestId;

	private int sampleRate;


	public Config() {

		cuid = "21514t23f4";
		format = "pcm";
		requestId = "abc";
		sampleRate = 16000; // 固定值
		trunkDataSize = 320; //分包大小，单位byte
		url = "https://vop.baidu.com/open/asr";
	}


	public void setCuid(String cuid) {
		this.cuid = cuid;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public void setApikey(String apikey) {
		this.apikey = apikey;
	}

	public void setSecretkey(String secretkey) {
		this.secretkey = secretkey;
	}

	public int getTruncDataSize(){
		return trunkDataSize;
	}

	public String getUrl() {
		// This stays null, and null is returned, only if UTF-8 is reported unsupported. Encoding
		// the id keeps spaces or ampersands in it from splitting the query.
		String str = null;
		try {
			str = url + "?id=" + URLEncoder.encode(requestId, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		System.out.println("url1:"+str);
		return str;
	}


	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}



	
	public String toParamJson(){
		// LinkedHashMap keeps insertion order, so the JSON fields always appear in the order put
		// here.
		Map<String, Object> setting = new LinkedHashMap<String, Object>();
		setting.put("appid", appid);
		setting.put("apikey", apikey);
		setting.put("secretkey", secretkey);
		setting.put("format", format);
		setting.put("task_id", taskId);
		setting.put("sample_rate", sampleRate);
		setting.put("cuid", cuid);
		/**
		 * 转换json string
		 */
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		Set<Map.Entry<String, Object>> entrys = setting.entrySet();
		for (Map.Entry<String, Object> entry : entrys) {
			String key = entry.getKey();
			Object value = entry.getValue();
			sb.append("\"").append(key).append("\"");
			sb.append(":");
			
			// Only String values get quotes, and they are inserted verbatim with no escaping;
			// numbers are written bare, so appid 7 and format pcm give "appid":7 and
			// "format":"pcm".
			if(value instanceof String)
				sb.append("\"");
			
			// A null apikey or secretkey makes this throw NullPointerException.
			sb.append(value.toString());
			
			if(value instanceof String)
				sb.append("\"");
			
			sb.append(",");
		}
		// Drops the comma left by the last entry; the map always holds seven entries, so there is
		// always one to drop.
		sb.delete(sb.length() - 1, sb.length());
		sb.append("}");
		return sb.toString();
	}
	
}
