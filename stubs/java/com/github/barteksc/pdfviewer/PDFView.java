// Stand-in for the AndroidPdfViewer library's PDFView (not served by any registry): only the members this app calls.
// It opens the file with android.graphics.pdf.PdfRenderer and draws one page at a time, fitted to its width.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final float ZOOM = 2f;

    private final GestureDetector gestureDetector;
    private final Matrix matrix = new Matrix();
    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private Bitmap pageBitmap;
    private int pageCount = 0;
    private int currentPage = 0;
    private boolean swipeEnabled = true;
    private boolean doubletapEnabled = true;
    private float zoom = 1f;
    private float zoomX, zoomY;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!swipeEnabled || Math.abs(velocityY) < Math.abs(velocityX)) {
                    return false;
                }
                // A fling jumps one whole page in this stub, whereas the library lays the pages
                // out in one continuous scroll and a swipe scrolls through them.
                showPage(velocityY < 0 ? currentPage + 1 : currentPage - 1);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubletapEnabled) {
                    return false;
                }
                // A double tap only toggles between 1x and a fixed 2x here, whereas the library
                // steps through its minimum, middle and maximum zoom levels, 1, 1.75 and 3 by
                // default.
                zoom = zoom > 1f ? 1f : ZOOM;
                zoomX = e.getX();
                zoomY = e.getY();
                invalidate();
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Loading runs synchronously on the calling thread in this stub, whereas the library decodes
     * the document in the background and has a page count only once that finishes.
     */
    private void load(Configurator configurator) {
        recycle();
        swipeEnabled = configurator.swipeEnabled;
        doubletapEnabled = configurator.doubletapEnabled;
        try {
            descriptor = ParcelFileDescriptor.open(configurator.file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            pageCount = renderer.getPageCount();
        } catch (IOException e) {
            // Load errors are only logged here, whereas the library hands them to the
            // OnErrorListener set on the configurator when there is one.
            Log.e("PDFView", "load pdf error", e);
            recycle();
            return;
        } catch (RuntimeException | LinkageError e) {
            // No working PdfRenderer on this platform (e.g. local JVM tests): the pages are counted
            // from the file itself and nothing is drawn.
            recycle();
            try {
                pageCount = countPages(configurator.file);
            } catch (IOException readError) {
                Log.e("PDFView", "load pdf error", readError);
            }
            return;
        }
        showPage(0);
    }

    private static int countPages(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        String content = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!content.startsWith("%PDF-")) {
            throw new IOException("not a PDF file: " + file);
        }
        Matcher matcher = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(content);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    private void showPage(int page) {
        if (renderer == null || page < 0 || page >= pageCount) {
            return;
        }
        currentPage = page;
        zoom = 1f;
        PdfRenderer.Page pdfPage = renderer.openPage(page);
        int width = getWidth() > 0 ? getWidth() : pdfPage.getWidth();
        int height = Math.max(1, Math.round((float) pdfPage.getHeight() * width / Math.max(1, pdfPage.getWidth())));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        pdfPage.close();
        if (pageBitmap != null) {
            pageBitmap.recycle();
        }
        pageBitmap = bitmap;
        invalidate();
    }

    private void recycle() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
            descriptor = null;
        }
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
        pageCount = 0;
        currentPage = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        showPage(currentPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only flings and double taps are handled, so there is no pinch zoom or dragging as in the
        // library.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageBitmap == null || pageBitmap.isRecycled()) {
            return;
        }
        float scale = (float) getWidth() / pageBitmap.getWidth();
        matrix.setScale(scale, scale);
        matrix.postScale(zoom, zoom, zoomX, zoomY);
        canvas.drawBitmap(pageBitmap, matrix, null);
    }

    public class Configurator {

        private final File file;
        private boolean swipeEnabled = true;
        private boolean doubletapEnabled = true;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.swipeEnabled = enableSwipe;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            this.doubletapEnabled = enableDoubletap;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
