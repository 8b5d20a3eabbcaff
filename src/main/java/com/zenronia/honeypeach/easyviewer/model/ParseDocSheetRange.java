/*
 * Counts a document's pages by asking the online document viewer for an XML description and
 * counting its page elements. It can also fill a size holder with the first page's width and
 * height. Each public method sends one GET, parses the reply only on status 200, and shares the
 * parser setup and counting helpers; the one-argument form passes no size holder. The result is
 * the page count, 0 for a non-200 reply, or -1 for a caught network, parser or XML failure or a
 * wrong root element.
 */
package com.zenronia.honeypeach.easyviewer.model;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ParseDocSheetRange {
	private static final String GDOCVIEWER = "http://docs.google.com/viewer?";

	private static final String ROOT = "pdf2xml";
	private static final String SHEET = "page";
	private static final String SHEET_W = "w";
	private static final String SHEET_H = "h";

	private static final String Total_Prefix1 = GDOCVIEWER + "a=gt&url=";

	
	public static int parseDocsNumbers(String uri) {
		int retPages = 0;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(Total_Prefix1 + uri);

		try {
			HttpResponse resp = client.execute(get);
			if (resp.getStatusLine().getStatusCode() == 200) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Features set on the factory apply only to builders made after them, so this must
				// come before newDocumentBuilder.
				disableExternalEntities(dbf);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(resp.getEntity().getContent());
				retPages = getElementNumsByName(doc, SHEET, null);
			}
		} catch (ClientProtocolException e) {
			retPages = -1;
			e.printStackTrace();
		} catch (IOException e) {
			retPages = -1;
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			retPages = -1;
			e.printStackTrace();
		} catch (IllegalStateException e) {
			retPages = -1;
			e.printStackTrace();
		} catch (SAXException e) {
			retPages = -1;
			e.printStackTrace();
		}

		return retPages;
	}

	public static int parseDocsNumbers(String uri, SheetMeasure sizeAttri) {
		int retPages = 0;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(Total_Prefix1 + uri);

		try {
			HttpResponse resp = client.execute(get);
			if (resp.getStatusLine().getStatusCode() == 200) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				disableExternalEntities(dbf);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(resp.getEntity().getContent());
				retPages = getElementNumsByName(doc, SHEET, sizeAttri);
			}
		} catch (ClientProtocolException e) {
			retPages = -1;
			e.printStackTrace();
		} catch (IOException e) {
			retPages = -1;
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			retPages = -1;
			e.printStackTrace();
		} catch (IllegalStateException e) {
			retPages = -1;
			e.printStackTrace();
		} catch (SAXException e) {
			retPages = -1;
			e.printStackTrace();
		}

		return retPages;
	}

	// keep the parser from resolving external entities in the fetched XML
	private static void disableExternalEntities(DocumentBuilderFactory dbf) {
		// The two features are set one after the other, so if the first is refused the second is
		// never tried. Either way, parsing goes on with whatever the factory allows.
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
	}

    private static int getElementNumsByName(Document doc,
    						  String tag,
    						  SheetMeasure sizeAttri) {
    	Element root = doc.getDocumentElement();
    	// -1 comes back as it is when the root is not pdf2xml, and callers cannot tell it apart
    	// from a failed fetch.
    	int pageCount = -1;
    	
    	// check for the root xml node
    	if (!root.getNodeName().equals(ROOT))
    		return pageCount;

		// getElementsByTagName searches all descendants, so page elements at any depth are
		// counted. For example, a pdf2xml root with three page children gives 3.
		NodeList pageNodeList = root.getElementsByTagName(tag);
		pageCount = pageNodeList.getLength();
		
		// Only the first page's size is read, so a document whose pages differ reports the first
		// page's size. A document with no pages leaves the holder unchanged.
		if (pageCount > 0 && sizeAttri != null) {			
			getSizeAttri(pageNodeList.item(0), sizeAttri);
		}
    	
    	return pageCount;
    }
    
    private static void getSizeAttri(Node pageNode, SheetMeasure sizeAttri) {
		if (pageNode.getNodeType() == Node.ELEMENT_NODE) {
			Element pageElem = (Element) pageNode;
			// page width
			String strW = pageElem.getAttribute(SHEET_W);
			// getAttribute returns an empty string for a missing attribute, so this check skips an
			// absent w and leaves the width as it was.
			if (strW != null && !strW.equals("")) {
				// A fractional value such as "612.5" is cut to its whole part.
				sizeAttri.setSheetWidth((int) Float.parseFloat(strW));
			}
			// page height
			String strH = pageElem.getAttribute(SHEET_H);
			if (strH != null && !strH.equals("")) {
				sizeAttri.setSheetHeight((int) Float.parseFloat(strH));
			}
		}
    }
}
