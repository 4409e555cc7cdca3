/*
 * The API stand-in's routes for reading: where an ebook's file is (free books, subscribers and
 * licence holders), and the books themselves, made in code from the catalog entry: an EPUB
 * (container, package, navigation document and one XHTML page a part) or a PDF (one page a part),
 * whole or as a preview.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ReadingRoutes implements ApiServer.Routes {
    private static final Pattern EBOOK = Pattern.compile("/ebooks/(\\d+)/(epub|pdf|request)");
    private static final Pattern BOOK = Pattern.compile("/media/(\\d+)/(\\w+)\\.(epub|pdf)");
    /** The parts of a whole book; a preview holds the first of them. */
    static final int PARTS = 3;

    @Override
    @SuppressWarnings("unchecked")
    public Store.Reply route(ApiServer.Request r, Store store) {
        Matcher ebook = EBOOK.matcher(r.path);
        if (!r.method.equals("GET") || !ebook.matches()) return null;
        Store.Account a = store.account(r);
        if (a == null) return Store.fail("authFail");
        Store.Reply found = store.product(r, Long.parseLong(ebook.group(1)), false);
        if (!found.success) return found;
        Map<String, Object> product = (Map<String, Object>) found.data.get("product");
        String kind = ebook.group(2);
        if (!kind.equals("request") && !Json.str(product, "engine").equals("ebook-" + kind)) return Store.fail("notFound");
        if (!Json.bool(product, "freeContent") && !a.hasSubscription && !SubscriptionRoutes.holdsLicense(a, Json.num(product, "catalogId"))) {
            return Store.fail("unauthorized", r.text("Você não tem acesso a este livro.", "No tiene acceso a este libro."));
        }
        List<Object> chapters = (List<Object>) found.data.get("chapters");
        String fileUrl = chapters.isEmpty() ? "" : Json.str((Map<String, Object>) chapters.get(0), "fileUrl");
        switch (kind) {
            case "epub":
                // Books are served unprotected: no DRM file and no key.
                return Store.ok().put("fileUrl", fileUrl).put("drmFileUrl", "").put("hasDrm", false).put("drmKey", "");
            case "pdf":
                return Store.ok().put("fileUrl", fileUrl);
            default:
                return Store.ok().put("fileUrl", fileUrl).put("itemPartnerId", ebook.group(1));
        }
    }

    /**
     * Sends /media/{catalogId}/{chapterId or "preview"}.epub or .pdf, made from the catalog entry;
     * false for other paths.
     */
    static boolean sendBook(HttpExchange exchange, Store store) throws IOException {
        Matcher book = BOOK.matcher(exchange.getRequestURI().getPath());
        if (!exchange.getRequestMethod().equals("GET") || !book.matches()) return false;
        long catalogId = Long.parseLong(book.group(1));
        boolean preview = book.group(2).equals("preview");
        String format = book.group(3);
        Map<String, Object> entry;
        synchronized (store) {
            entry = store.catalogEntry(catalogId, null);
        }
        String engine = entry == null ? "" : Json.str(entry, "engine");
        boolean known = engine.equals("ebook-" + format)
                && (preview ? !Json.str(entry, format + "Preview").isEmpty() : book.group(2).matches("\\d+")
                && store.chapter(catalogId, Long.parseLong(book.group(2))) != null);
        if (!known) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return true;
        }
        List<String[]> parts = parts(entry, preview);
        byte[] bytes = format.equals("epub") ? epub(entry, parts) : pdf(parts);
        exchange.getResponseHeaders().set("Content-Type", format.equals("epub") ? "application/epub+zip" : "application/pdf");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        return true;
    }

    /** The book's parts, each a title and its text: the title page, then one chapter a part. */
    private static List<String[]> parts(Map<String, Object> entry, boolean preview) {
        List<String[]> parts = new ArrayList<>();
        parts.add(new String[]{Json.str(entry, "title"), Json.str(entry, "title") + " - " + Json.str(entry, "author")
                + ". " + Json.str(entry, "publisher") + "."});
        for (int i = 1; i <= (preview ? 1 : PARTS - 1); i++) {
            parts.add(new String[]{"Capítulo " + i, "Capítulo " + i + ". " + Json.str(entry, "synopsis")});
        }
        return parts;
    }

    private static byte[] epub(Map<String, Object> entry, List<String[]> parts) throws IOException {
        StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            manifest.append("<item id=\"p").append(i).append("\" href=\"text/part").append(i)
                    .append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
            spine.append("<itemref idref=\"p").append(i).append("\"/>");
            nav.append("<li><a href=\"text/part").append(i).append(".xhtml\">").append(xml(parts.get(i)[0])).append("</a></li>");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The mimetype entry comes first and uncompressed, as the OCF container wants it.
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry first = new ZipEntry("mimetype");
            first.setMethod(ZipEntry.STORED);
            first.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            first.setCrc(crc.getValue());
            zip.putNextEntry(first);
            zip.write(mimetype);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">brisatia:" + Json.num(entry, "catalogId")
                    + "</dc:identifier><dc:title>" + xml(Json.str(entry, "title")) + "</dc:title><dc:creator>" + xml(Json.str(entry, "author"))
                    + "</dc:creator><dc:language>pt</dc:language></metadata><manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                    + manifest + "</manifest><spine>" + spine + "</spine></package>");
            put(zip, "OEBPS/nav.xhtml", page("<nav epub:type=\"toc\"><ol>" + nav + "</ol></nav>", "Sumário"));
            for (int i = 0; i < parts.size(); i++) {
                put(zip, "OEBPS/text/part" + i + ".xhtml", page("<h1>" + xml(parts.get(i)[0]) + "</h1><p>" + xml(parts.get(i)[1]) + "</p>", parts.get(i)[0]));
            }
        }
        return bytes.toByteArray();
    }

    private static String page(String body, String title) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">"
                + "<head><title>" + xml(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A PDF 1.4 with one A5 page a part, its title and text in Helvetica. */
    private static byte[] pdf(List<String[]> parts) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        int fontObject = 3 + parts.size() * 2;
        for (int i = 0; i < parts.size(); i++) {
            int pageObject = 3 + i * 2;
            kids.append(pageObject).append(" 0 R ");
            String text = "BT /F1 18 Tf 40 540 Td (" + pdfText(parts.get(i)[0]) + ") Tj /F1 11 Tf 0 -30 Td ("
                    + pdfText(parts.get(i)[1]) + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 595] /Resources << /Font << /F1 " + fontObject
                    + " 0 R >> >> /Contents " + (pageObject + 1) + " 0 R >>");
            objects.add("<< /Length " + text.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream");
        }
        objects.add(0, "<< /Type /Catalog /Pages 2 0 R >>");
        objects.add(1, "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + parts.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format("%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        // Latin-1 throughout, so a character's offset is its byte offset.
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(String text) {
        return text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }
}
