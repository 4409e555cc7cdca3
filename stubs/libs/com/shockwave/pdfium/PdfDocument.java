// Stand-in for com.shockwave.pdfium.PdfDocument (PdfiumAndroid is not served): the table of contents
// entry type that PDFView hands out.
package com.shockwave.pdfium;

import java.util.ArrayList;
import java.util.List;

/**
 * An opened PDF document.
 */
public class PdfDocument {

    /**
     * An entry of the document's outline: a title, the zero-based page it points to and its
     * nested entries.
     */
    public static class Bookmark {
        private final List<Bookmark> children = new ArrayList<>();
        private final String title;
        private final long pageIdx;

        public Bookmark(String title, long pageIdx) {
            this.title = title;
            this.pageIdx = pageIdx;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public List<Bookmark> getChildren() {
            return children;
        }

        public String getTitle() {
            return title;
        }

        public long getPageIdx() {
            return pageIdx;
        }
    }
}
