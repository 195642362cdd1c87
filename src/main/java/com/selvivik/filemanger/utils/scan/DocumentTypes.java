/*
 * Holds request-code and category constants and two parallel lookup lists for document types.
 * getDocumentMimeTypes maps fifteen extensions to MIME types through Android's MimeTypeMap.
 * getDocumentIcons returns fifteen drawable ids in the same extension order, so entry i of one
 * pairs with entry i of the other.
 */
package com.selvivik.filemanger.utils.scan;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.selvivik.filemanger.R;

import java.util.ArrayList;

public class DocumentTypes {

    public static int REQUEST_CODE_A = 1000;
    public static int REQUEST_CODE_B = 1001;
    public static int REQUEST_CODE_C = 1002;
    public static int REQUEST_CODE_D = 1003;

    /**
     * File categories that FileCategorizer.categorize returns.
     */
    public static final int OTHER = 0;
    public static final int AUDIO = 1;
    public static final int VIDEO = 2;
    public static final int IMAGE = 3;

    /**
     * Builds a new list on each call. getMimeTypeFromExtension returns null for an extension the
     * platform map does not know, so an entry can be null, yet it still keeps its index.
     */
    public static ArrayList<String> getDocumentMimeTypes () {
        String PDF = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
        String XLS = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls");
        String PPT = MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt");
        String TXT = MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt");
        String DOCX = MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx");
        String DOC = MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc");
        String HTML = MimeTypeMap.getSingleton().getMimeTypeFromExtension("html");
        String POTX = MimeTypeMap.getSingleton().getMimeTypeFromExtension("potx");
        String PPSX = MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppsx");
        String PPTX = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx");
        String XLSX = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx");
        String XLTX = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xltx");
        String XML = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xml");
        String EPUB = MimeTypeMap.getSingleton().getMimeTypeFromExtension("epub");
        String JSON = MimeTypeMap.getSingleton().getMimeTypeFromExtension("json");
        // Insertion order is the pairing with getDocumentIcons: index 0 is pdf with icon_pdf_two,
        // and index 14 is json with icon_json. Reordering one side without the other mismatches
        // every later icon.
        ArrayList<String> mimeTypes =  new ArrayList<String>();
        mimeTypes.add(PDF);
        mimeTypes.add(XLS);
        mimeTypes.add(PPT);
        mimeTypes.add(TXT);
        mimeTypes.add(DOCX);
        mimeTypes.add(DOC);
        mimeTypes.add(HTML);
        mimeTypes.add(POTX);
        mimeTypes.add(PPSX);
        mimeTypes.add(PPTX);
        mimeTypes.add(XLSX);
        mimeTypes.add(XLTX);
        mimeTypes.add(XML);
        mimeTypes.add(EPUB);
        mimeTypes.add(JSON);
        return mimeTypes;
    }

    /**
     * Several types share a drawable: doc and docx both use icon_doc, potx uses icon_ppt, xlsx and
     * xltx both use icon_xlsx, and epub uses the pdf icon.
     */
    public static int[] getDocumentIcons (Context c)
    {
        int p = R.drawable.icon_pdf_two;
        int x = R.drawable.icon_xls;
        int pt = R.drawable.icon_ppt;
        int t = R.drawable.icon_txt;
        int dx = R.drawable.icon_doc;
        int d = R.drawable.icon_doc;
        int h = R.drawable.icon_html;
        int pot = R.drawable.icon_ppt;
        int ppsx = R.drawable.icon_ppsx;
        int pptx = R.drawable.icon_pptx;
        int xlsx = R.drawable.icon_xlsx;
        int xltx = R.drawable.icon_xlsx;
        int xml = R.drawable.icon_xml;
        int epub = R.drawable.icon_pdf_two;
        int json = R.drawable.icon_json;
        // The order must match getDocumentMimeTypes entry for entry; adding a type means adding it
        // to both at the same index.
        int arr [] = {p,x,pt,t,dx,d,h,pot,ppsx,pptx,xlsx,xltx,xml,epub,json};

        return arr;
    }

}
