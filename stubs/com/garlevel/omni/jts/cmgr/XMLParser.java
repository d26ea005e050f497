// Stand-in for the DMS client SDK's XMLParser, which no registry serves: reads one value out of a
// reply.
package com.garlevel.omni.jts.cmgr;

public class XMLParser {
	private final String xml;

	public XMLParser(String xml) {
		this.xml = xml;
	}

	/**
	 * The text between the first <tag> and the </tag> after it, with XML's escapes undone, "" when
	 * there is none.
	 */
	public String getValueOf(String tag) {
		int start = xml.indexOf("<" + tag + ">");
		int end = start < 0 ? -1 : xml.indexOf("</" + tag + ">", start);
		return end < 0 ? "" : xml.substring(start + tag.length() + 2, end).replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}
}
