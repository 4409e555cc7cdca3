// Stand-in for com.github.barteksc.pdfviewer.PDFView (AndroidPdfViewer is not served): a plain view
// that shows one page at a time, drawn by the platform's PdfRenderer (a plain white page where the
// platform cannot draw), and reports pages and taps to the same listeners.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.Collections;
import java.util.List;

/**
 * Shows a PDF file page by page. Configure it with {@link #fromFile(File)} and start it with
 * {@link Configurator#load()}; a horizontal fling turns the page.
 */
public class PDFView extends RelativeLayout {

    private final ImageView pageView;
    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private int currentPage;
    private int pageCount;
    private OnPageChangeListener onPageChangeListener;
    private OnPageErrorListener onPageErrorListener;
    private OnTapListener onTapListener;
    private final GestureDetector gestureDetector;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        pageView = new ImageView(context);
        pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return onTapListener != null && onTapListener.onTap(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling to the left shows the next page, to the right the previous one.
                jumpTo(velocityX < 0 ? currentPage + 1 : currentPage - 1);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** The platform renderer reads no outline, so the document has no table of contents. */
    public List<PdfDocument.Bookmark> getTableOfContents() {
        return Collections.emptyList();
    }

    /** Shows the zero-based page; pages outside the document are ignored. */
    public void jumpTo(int page) {
        if (page < 0 || page >= pageCount) {
            return;
        }
        currentPage = page;
        showPage(page);
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(page, pageCount);
        }
    }

    private void showPage(int page) {
        if (renderer == null || page >= renderer.getPageCount()) {
            // The platform could not open the document: a plain white page stands for it.
            pageView.setImageBitmap(null);
            pageView.setBackgroundColor(Color.WHITE);
            return;
        }
        try (PdfRenderer.Page pdfPage = renderer.openPage(page)) {
            Bitmap bitmap = Bitmap.createBitmap(pdfPage.getWidth(), pdfPage.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            pageView.setImageBitmap(bitmap);
        } catch (RuntimeException e) {
            if (onPageErrorListener != null) {
                onPageErrorListener.onPageError(page, e);
            }
        }
    }

    /** Closes the document when the view leaves the window. */
    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    public void recycle() {
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (Exception ignored) {
            // Nothing is left to release once closing fails.
        }
        renderer = null;
        descriptor = null;
    }

    /** The page count of the document's page tree (its largest /Count), 0 when there is none. */
    private static int countPages(File file) {
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF")) {
                return 0;
            }
            int count = 0;
            Matcher matcher = Pattern.compile("/Count\\s+(\\d+)").matcher(text);
            while (matcher.find()) {
                count = Math.max(count, Integer.parseInt(matcher.group(1)));
            }
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The settings of one load; options this view does not draw differently are accepted and kept.
     */
    public class Configurator {
        private final File file;
        private OnPageChangeListener pageChange;
        private OnLoadCompleteListener loadComplete;
        private OnPageErrorListener pageError;
        private OnTapListener tap;
        private int defaultPage;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            pageChange = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            loadComplete = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            pageError = listener;
            return this;
        }

        public Configurator onTap(OnTapListener listener) {
            tap = listener;
            return this;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /**
         * Ignored in this stub; in AndroidPdfViewer it turns on drawing of annotations such as
         * comments and form fields.
         */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        /**
         * Ignored here, as are autoSpacing, pageFling and swipeHorizontal below. In
         * AndroidPdfViewer these shape its scrolling page layout, while this stub always shows one
         * page and turns it by a horizontal fling.
         */
        public Configurator pageSnap(boolean snap) {
            return this;
        }

        public Configurator autoSpacing(boolean autoSpacing) {
            return this;
        }

        public Configurator pageFling(boolean pageFling) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        /** Opens the file, tells the load listener its page count and shows the default page. */
        public void load() {
            // Runs synchronously in this stub, so the load listener and the first page change fire
            // before load() returns; AndroidPdfViewer decodes the document in the background and
            // reports later.
            recycle();
            onPageChangeListener = pageChange;
            onPageErrorListener = pageError;
            onTapListener = tap;
            try {
                descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                renderer = new PdfRenderer(descriptor);
                pageCount = renderer.getPageCount();
            } catch (Exception | LinkageError e) {
                // Where the platform's renderer cannot run, the pages are still counted below.
                renderer = null;
                pageCount = 0;
            }
            if (pageCount == 0) {
                pageCount = countPages(file);
            }
            if (pageCount == 0) {
                // AndroidPdfViewer reports a document it cannot open to the listener set with
                // onError. This stub has no such option and tells the page error listener instead,
                // with page 0.
                if (pageError != null) {
                    pageError.onPageError(0, new IllegalArgumentException("Not a PDF document: " + file));
                }
                return;
            }
            if (loadComplete != null) {
                loadComplete.loadComplete(pageCount);
            }
            jumpTo(Math.max(0, Math.min(defaultPage, pageCount - 1)));
        }
    }
}
