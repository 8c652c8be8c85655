/*
 * Converts between XML strings and lists of maps using a pull parser and a serializer. Both
 * getXmlForList overloads escape the input with replaceStr and open a new map at each record
 * element. They store each child element's text under its element name and add the map to the list
 * when the record closes. The four-argument one also rewrites configured image fields and hands
 * some tags to the two-argument one. getXmlNodeValue returns the first matching element's text,
 * and getListForXml writes records back out as XML.
 */
package vietnam.unicom.util;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * @ClassName: PullXmlUtil
 * @Description: 将 XML 解析成 List<Map>，或将 List<Map> 转化成 XML。
 *
 */
public class PullXmlUtil {

	/**
	 * 
	 * @Title: getXmlForList
	 * @param @param xml
	 * @param @param tag
	 * @param @return
	 * @return List<Map<String,Object>>
	 * @throws
	 */
	public static List<Map<String, Object>> getXmlForList(String xml, String tag) {
		List<Map<String, Object>> list;
		try {
			// For tag news, the empty forms are an empty news element alone or wrapped in
			// newslist, written without spaces; tag square uses squareinfolist as the wrapper.
			// Only an exact string match counts, so other spacing goes on to the parser.
			String taglist = tag + "list";
			if (tag != null && "square".equals(tag)) {
				taglist = "squareinfolist";
			}
			boolean emptyFlg = false;
			// A null xml throws here, and the catch below returns null.
			if (xml.equals("<" + taglist + "><" + tag + "/></" + taglist + ">")) {
				emptyFlg = true;
			} else if (xml.equals("<" + tag + "/>")) {
				emptyFlg = true;
			}
			if (emptyFlg) {
				list = null;
			} else {
				String s = replaceStr(xml);
				list = null;
				Map<String, Object> map = null;
				XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = pullParserFactory.newPullParser();
				ByteArrayInputStream biStream = new ByteArrayInputStream(s.getBytes());
				parser.setInput(biStream, "UTF-8");
				int event;
				for (event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					String nodeName = parser.getName();
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						// Created at document start, so any document that parses yields a list,
						// which is empty if no record element appears.
						list = new ArrayList<Map<String, Object>>();
						break;
					case XmlPullParser.START_TAG:
						// Record elements are tag, tag+info, tag+last, tag+myinfo, tag+s or
						// userInfom; for tag news, a newsinfo element starts a fresh map. Elements
						// outside a record, such as the list wrapper, are ignored.
						if (tag.equals(nodeName) || (tag + "info").equals(nodeName) || (tag + "last").equals(nodeName)
								|| (tag + "myinfo").equals(nodeName) || (tag + "s").equals(nodeName)
								|| "userInfom".equals(nodeName)) {
							map = new HashMap<String, Object>();
						} else if (map != null) {
							try {
								// nextText consumes the child up to its end tag, so the switch
								// never sees that END_TAG. Content that is not plain text makes it
								// throw, and the key gets an empty string; a repeated child name
								// keeps the last value.
								map.put(nodeName, parser.nextText());
							} catch (Exception e) {
								map.put(nodeName, "");
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if (tag.equals(nodeName) || (tag + "info").equals(nodeName) || (tag + "last").equals(nodeName)
								|| (tag + "myinfo").equals(nodeName) || (tag + "s").equals(nodeName)
								|| "userInfom".equals(nodeName)) {
							// Each record end adds the current map and clears it, so children
							// after it and outside any record are dropped.
							list.add(map);
							map = null;
						}
						break;
					case XmlPullParser.END_DOCUMENT:
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any parse failure returns null and discards the records already collected.
			list = null;
		}
		return list;
	}

	/**
	 * 
	 * @Title: getXmlForList
	 * @Description: 将image的地址补全
	 * @param @param xml
	 * @param @param tag
	 * @param @return
	 * @return List<Map<String,Object>>
	 * @throws
	 */
	public static List<Map<String, Object>> getXmlForList(String xml, String tag, String[] imgFields, String imgUrl) {
		Log.d("xmltag", tag);
		List<Map<String, Object>> list;
		// These four tags go through the plain parse with no image rewriting. Every other tag uses
		// tag+list as the wrapper name and does not accept tag+myinfo as a record element.
		if ("square".equals(tag)) {
			list = getXmlForList(xml, tag);
		} else if ("sitebbs".equals(tag) || "vsersioncontrols".equals(tag) || "sitemsg".equals(tag)) {
			list = getXmlForList(xml, tag);
		} else {
			try {
				String taglist = tag + "list";
				boolean emptyFlg = false;
				if (xml.equals("<" + taglist + "><" + tag + "/></" + taglist + ">")) {
					emptyFlg = true;
				} else if (xml.equals("<" + tag + "/>")) {
					emptyFlg = true;
				}
				if (emptyFlg) {
					list = null;
				} else {
					String s = replaceStr(xml);
					list = null;
					Map<String, Object> map = null;
					XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = pullParserFactory.newPullParser();
					ByteArrayInputStream biStream = new ByteArrayInputStream(s.getBytes());
					parser.setInput(biStream, "UTF-8");
					int event;
					for (event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
						String nodeName = parser.getName();
						switch (event) {
						case XmlPullParser.START_DOCUMENT:
							list = new ArrayList<Map<String, Object>>();
							break;
						case XmlPullParser.START_TAG:
							if (tag.equals(nodeName) || (tag + "info").equals(nodeName) || (tag + "last").equals(nodeName)
									|| (tag + "s").equals(nodeName) || "userInfom".equals(nodeName)) {
								map = new HashMap<String, Object>();
							} else if (map != null) {
								try {
									String text = parser.nextText();
									boolean flg = false;
									if (imgFields != null) {
										for (int i = 0; i < imgFields.length; i++) {
											if (imgFields[i].equals(nodeName) && text != null) {
												// Every dot in the value becomes _si., and the image
												// prefix goes in front. With prefix pre/, the text
												// a.jpg becomes pre/a_si.jpg and x.y.png becomes
												// pre/x_si.y_si.png.
												map.put(nodeName, imgUrl + text.replace(".", "_si."));
												flg = true;
												break;
											}
										}
									}
									// Fields not listed as image fields keep their raw text.
									if (!flg) {
										map.put(nodeName, text);
									}
								} catch (Exception e) {
									map.put(nodeName, "");
								}
							}
							break;
						case XmlPullParser.END_TAG:
							if (tag.equals(nodeName) || (tag + "info").equals(nodeName) || (tag + "last").equals(nodeName)
									|| (tag + "s").equals(nodeName) || "userInfom".equals(nodeName)) {
								list.add(map);
								map = null;
							}
							break;
						case XmlPullParser.END_DOCUMENT:
							break;
						}
					}
				}
			} catch (Exception e) {
				list = null;
			}
		}

		return list;
	}

	/*
	 * 
	 * @Title: getXmlNodeValue
	 * 
	 * @Description: 取得xml的指定节点值
	 * 
	 * @param @param xml
	 * 
	 * @param @param tag
	 * 
	 * @param @return
	 * 
	 * @return String
	 * 
	 * @throws
	 */
	public static String getXmlNodeValue(String xml, String tag) {
		// Returns the text of the first element named tag or tag+info and stops the parse there.
		// It returns an empty string when no such element exists or when parsing or nextText
		// throws.
		String s = "";
		try {
			String escaped = replaceStr(xml);
			List<Map<String, Object>> list = null;
			Map<String, Object> map = null;
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			ByteArrayInputStream biStream = new ByteArrayInputStream(escaped.getBytes());
			parser.setInput(biStream, "UTF-8");
			int event;
			for (event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String nodeName = parser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<Map<String, Object>>();
					break;
				case XmlPullParser.START_TAG:
					if (tag.equals(nodeName) || (tag + "info").equals(nodeName)) {
						map = new HashMap<String, Object>();
						return parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					if (tag.equals(nodeName)) {
						list.add(map);
						map = null;
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				}
			}
			return "";
		} catch (Exception e) {
		}

		return s;
	}

	/**
	 * 
	 * @Title: getListForXml
	 * @Description: List<Map<String, Object>>转化成XML
	 * @param @param list
	 * @param @param tag
	 * @param @return
	 * @return String
	 * @throws
	 */
	public static String getListForXml(List<Map<String, Object>> list, String tag) {
		// Each map becomes a tag element with one child per key, in the map's iteration order.
		// Values are cast to String, so a non-String value throws ClassCastException, which these
		// catches do not handle.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		XmlSerializer serializer = Xml.newSerializer();
		String s = "";
		try {
			serializer.setOutput(os, "UTF-8");
			serializer.startDocument("UTF-8", true);
			for (Map<String, Object> map : list) {
				serializer.startTag(null, tag);
				Iterator<String> it = map.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					String value = (String) map.get(key);
					serializer.startTag(null, key);
					serializer.text(value);
					serializer.endTag(null, key);
				}
				serializer.endTag(null, tag);
			}
			serializer.endDocument();
			os.flush();
			os.close();
			// The declaration written by startDocument is removed by exact text match; a
			// serializer or stream error gives an empty string instead.
			return os.toString().replace("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>", "");
		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
		}
		return s;
	}

	/**
	 * 
	 * @Title: replaceStr
	 * @Description: 替换字符串中的特殊字符
	 * @param @param str
	 * @param @return
	 * @return String
	 * @throws
	 */
	private static String replaceStr(String str) {
		String s;
		// An empty string becomes -. The characters &, ' and " are escaped everywhere, including
		// inside tags, so an existing entity such as &lt; turns into &amp;lt; and is read back as
		// literal text.
		if ("".equals(str)) {
			s = "-";
		} else {
			s = str.replace("&", "&amp;").replace("'", "&apos;").replace("\"", "&quot;");
		}
		return s;
	}
}
