// Stand-in for the PlugPDF SDK (not served by any registry), written from the app's calls.
package com.epapyrus.plugpdf.core;

import android.graphics.RectF;

import com.epapyrus.plugpdf.core.annotation.BaseAnnot;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * An open PDF file. Parsing and text extraction are PDFBox's; the document also keeps its
 * highlight annotations (page index, rectangle, object id) and moves them in and out as XFDF.
 */
public class PDFDocument {
    private final String filePath;
    private final PDDocument pdf;
    private final int pageCount;
    /**
     * Starts empty: annotations already in the PDF file are not loaded, unlike PlugPDF, whose
     * counts and exports include them.
     */
    private final List<BaseAnnot> annots = new ArrayList<BaseAnnot>();
    private int nextObjId = 1;

    public PDFDocument(String filePath) throws IOException {
        this.filePath = filePath;
        this.pdf = PDDocument.load(new File(filePath));
        this.pageCount = pdf.getNumberOfPages();
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * One rectangle (page points, origin top left) per case-insensitive match of keyword on the
     * page; with unaccent, accents are ignored on both sides. Empty when there is no match.
     */
    public RectF[] getSearchPage(int pageIdx, String keyword, boolean unaccent) {
        List<RectF> found = new ArrayList<RectF>();
        if (keyword == null || pageIdx < 0 || pageIdx >= pageCount) {
            return new RectF[0];
        }
        String key = fold(keyword, unaccent, null, null);
        if (key.trim().isEmpty()) {
            return new RectF[0];
        }
        List<TextPosition> chars = new ArrayList<TextPosition>();
        StringBuilder raw = new StringBuilder();
        try {
            readPage(pageIdx, raw, chars);
        } catch (IOException e) {
            return new RectF[0];
        }
        List<TextPosition> owners = new ArrayList<TextPosition>();
        String text = fold(raw, unaccent, chars, owners);

        int at = text.indexOf(key);
        while (at >= 0) {
            RectF rect = null;
            for (int i = at; i < at + key.length(); i++) {
                TextPosition p = owners.get(i);
                if (p == null) {
                    continue;
                }
                RectF r = new RectF(p.getXDirAdj(), p.getYDirAdj() - p.getHeightDir(),
                    p.getXDirAdj() + p.getWidthDirAdj(), p.getYDirAdj());
                if (rect == null) {
                    rect = r;
                } else {
                    rect.union(r);
                }
            }
            if (rect != null) {
                found.add(rect);
            }
            at = text.indexOf(key, at + key.length());
        }
        return found.toArray(new RectF[0]);
    }

    /** Fills text with the page's characters and chars with the glyph of each (null between words). */
    private void readPage(int pageIdx, final StringBuilder text, final List<TextPosition> chars)
            throws IOException {
        PDFTextStripper stripper = new PDFTextStripper() {
            @Override
            protected void writeString(String s, List<TextPosition> positions) {
                for (TextPosition p : positions) {
                    String unicode = p.getUnicode();
                    for (int i = 0; unicode != null && i < unicode.length(); i++) {
                        text.append(unicode.charAt(i));
                        chars.add(p);
                    }
                }
            }

            @Override
            protected void writeWordSeparator() {
                text.append(' ');
                chars.add(null);
            }

            @Override
            protected void writeLineSeparator() {
                text.append(' ');
                chars.add(null);
            }
        };
        stripper.setSortByPosition(true);
        stripper.setStartPage(pageIdx + 1);
        stripper.setEndPage(pageIdx + 1);
        synchronized (pdf) {
            stripper.writeText(pdf, new StringWriter());
        }
    }

    /**
     * Lower-cases char by char (and strips accents if asked), turning whitespace runs into one
     * space. When positions is given, owners gets the position of each output char.
     */
    private static String fold(CharSequence in, boolean unaccent, List<TextPosition> positions,
            List<TextPosition> owners) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            String s = Character.isWhitespace(c) ? " " : String.valueOf(Character.toLowerCase(c));
            if (unaccent) {
                s = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
            }
            for (int j = 0; j < s.length(); j++) {
                char f = s.charAt(j);
                if (f == ' ' && out.length() > 0 && out.charAt(out.length() - 1) == ' ') {
                    continue;
                }
                out.append(f);
                if (owners != null) {
                    owners.add(positions.get(i));
                }
            }
        }
        return out.toString();
    }

    public synchronized int getAnnotCount(int pageIdx) {
        int count = 0;
        for (BaseAnnot annot : annots) {
            if (annot.pageIdx == pageIdx) {
                count++;
            }
        }
        return count;
    }

    /** Adds a highlight over rect on the page and returns it with a new object id. */
    public synchronized BaseAnnot addHighlight(int pageIdx, RectF rect) {
        if (pageIdx < 0 || pageIdx >= pageCount) {
            throw new IllegalArgumentException("No page " + pageIdx + " in " + pageCount + " pages");
        }
        BaseAnnot annot = new BaseAnnot(pageIdx, new RectF(rect), nextObjId++);
        annots.add(annot);
        return annot;
    }

    /** Removes the annotation with this object id; false if there is none. */
    public synchronized boolean removeAnnot(int objId) {
        return annots.removeIf(annot -> annot.getObjID() == objId);
    }

    public synchronized void exportAnnotToXFDF(String path) throws IOException {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<xfdf xmlns=\"http://ns.adobe.com/xfdf/\"><annots>");
        for (BaseAnnot annot : annots) {
            RectF r = annot.rect;
            // The rect is in this stub's top-left page space; standard XFDF puts rect in PDF user
            // space with the origin bottom left, and a highlight there also needs coords.
            xml.append("<highlight page=\"").append(annot.pageIdx)
                .append("\" rect=\"").append(r.left).append(',').append(r.top).append(',')
                .append(r.right).append(',').append(r.bottom)
                .append("\" name=\"").append(annot.getObjID()).append("\"/>");
        }
        xml.append("</annots></xfdf>\n");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
            out.write(xml.toString());
        }
    }

    /**
     * Adds the highlights of an XFDF file. A highlight keeps its name as object id unless that id
     * is taken. Nothing is added if any highlight is malformed or off the document's pages.
     */
    public synchronized void importAnnotFromXFDF(String path) throws IOException {
        NodeList nodes;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            nodes = builder.parse(new File(path)).getElementsByTagName("highlight");
        } catch (Exception e) {
            throw new IOException("Cannot read XFDF " + path, e);
        }
        List<BaseAnnot> read = new ArrayList<BaseAnnot>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element el = (Element) nodes.item(i);
            try {
                int page = Integer.parseInt(el.getAttribute("page").trim());
                String[] v = el.getAttribute("rect").split(",");
                if (v.length != 4 || page < 0 || page >= pageCount) {
                    throw new IOException("Bad highlight in " + path);
                }
                RectF rect = new RectF(Float.parseFloat(v[0].trim()), Float.parseFloat(v[1].trim()),
                    Float.parseFloat(v[2].trim()), Float.parseFloat(v[3].trim()));
                int id;
                try {
                    id = Integer.parseInt(el.getAttribute("name").trim());
                } catch (NumberFormatException e) {
                    id = -1;
                }
                read.add(new BaseAnnot(page, rect, id));
            } catch (NumberFormatException e) {
                throw new IOException("Bad highlight in " + path, e);
            }
        }
        for (BaseAnnot annot : read) {
            int id = annot.getObjID();
            if (id <= 0 || hasObjId(id)) {
                id = nextObjId;
            }
            annots.add(new BaseAnnot(annot.pageIdx, annot.rect, id));
            nextObjId = Math.max(nextObjId, id + 1);
        }
    }

    private boolean hasObjId(int objId) {
        return annots.stream().anyMatch(annot -> annot.getObjID() == objId);
    }
}
