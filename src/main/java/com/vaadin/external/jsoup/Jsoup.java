package com.vaadin.external.jsoup;

import com.vaadin.external.jsoup.helper.DataUtil;
import com.vaadin.external.jsoup.helper.HttpConnection;
import com.vaadin.external.jsoup.nodes.Document;
import com.vaadin.external.jsoup.parser.Parser;
import com.vaadin.external.jsoup.safety.Cleaner;
import com.vaadin.external.jsoup.safety.Whitelist;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The Jsoup class is the central point
 * for a app to access jsoup functions.
 */
public class Jsoup {
    /**
     * Static entry point only; no instances are ever created.
     */
    private Jsoup() {
    }

    /**
     * Parse HTML into a Document.
     *
     * @param html    HTML to parse
     * @param baseUrl The URL where the HTML was retrieved from. Used to resolve relative URLs to absolute URLs, that occur before the HTML declares a {@code <base href>} tag.
     * @return sane HTML
     */
    public static Document parse(String html, String baseUrl) {
        // The static Parser.parse always uses the default HTML parser. Use the three-argument
        // overload for XML or other custom parsing.
        return Parser.parse(html, baseUrl);
    }

    /**
     * Parse HTML into a Document, using the provided Parser. You can provide an alternate parser, such as a simple XML
     * (using {@link com.vaadin.external.jsoup.parser.Parser#xmlParser() XML parser}.
     *
     * @param html    HTML to parse
     * @param baseUrl The URL where the HTML was retrieved from. Used to resolve relative URLs to absolute URLs, that occur before the HTML declares a {@code <base href>} tag.
     * @param parser  alternate parser to use.
     * @return sane HTML
     */
    public static Document parse(String html, String baseUrl, Parser parser) {
        // Uses the instance method of the given parser, so that parser's own settings and tree
        // builder apply instead of the default HTML one.
        return parser.parseInput(html, baseUrl);
    }

    /**
     * Parse HTML into a Document. As no base URL is specified, absolute URL detection relies on the HTML including a
     * {@code <base href>} tag.
     *
     * @param html HTML to parse
     * @return sane HTML
     *
     * @see #parse(String, String)
     */
    public static Document parse(String html) {
        return Parser.parse(html, "");
    }

    /**
     * Creates a new {@link Connection} to a URL. Use to fetch and parse a HTML page.
     * <p>
     * Use examples:
     * <ul>
     *  <li>{@code Document doc = Jsoup.connect("http://site.example").userAgent("Mozilla").data("name", "jsoup").get()}</li>
     *  <li>{@code Document doc = Jsoup.connect("http://site.example").cookie("auth", "token").post()}</li>
     * </ul>
     * @param url URL to connect to. The protocol must be {@code http} or {@code https}.
     * @return the connection. You can add data, cookies, and headers; set the user-agent, referrer, method; and then execute.
     */
    public static Connection connect(String url) {
        // Only creates the connection; no request goes out until execute, get or post is called.
        return HttpConnection.connect(url);
    }

    /**
     * Parse the contents of a file as HTML.
     *
     * @param in      file to load HTML from
     * @param charsetName (optional) character set of file contents. Set to {@code null} to determine from {@code http-equiv}
     *                meta tag, if present, or fall back to {@code UTF-8} (which is often safe to do).
     * @param baseUri The URL where the HTML was retrieved from. Used to resolve relative URLs to absolute URLs, that
     *                occur before the HTML declares a {@code <base href>} tag.
     * @return sane HTML
     *
     * @throws IOException if the file could not be found, or read, or if the charsetName is invalid.
     */
    public static Document parse(File in, String charsetName, String baseUri) throws IOException {
        return DataUtil.load(in, charsetName, baseUri);
    }

    /**
     * Parse the contents of a file as HTML. The location of the file is used as the base URI to qualify relative URLs.
     *
     * @param in      file to load HTML from
     * @param charsetName (optional) character set of file contents. Set to {@code null} to determine from {@code http-equiv}
     *                meta tag, if present, or fall back to {@code UTF-8} (which is often safe to do).
     * @return sane HTML
     *
     * @throws IOException if the file could not be found, or read, or if the charsetName is invalid.
     * @see #parse(File, String, String)
     */
    public static Document parse(File in, String charsetName) throws IOException {
        // The base URI is the absolute path string, not a file URL. It is computed even if the
        // file does not exist; DataUtil.load raises any read failure.
        return DataUtil.load(in, charsetName, in.getAbsolutePath());
    }

    /**
     * Read an input stream, and parse it to a Document.
     *
     * @param in      input stream to read. Make sure to close it after parsing.
     * @param charsetName (optional) character set of file contents. Set to {@code null} to determine from {@code http-equiv}
     *                meta tag, if present, or fall back to {@code UTF-8} (which is often safe to do).
     * @param baseUri The URL where the HTML was retrieved from. Used to resolve relative URLs to absolute URLs, that
     *                occur before the HTML declares a {@code <base href>} tag.
     * @return sane HTML
     *
     * @throws IOException if the file could not be found, or read, or if the charsetName is invalid.
     */
    public static Document parse(InputStream in, String charsetName, String baseUri) throws IOException {
        // The stream is read but never closed here, so the caller still owns it.
        return DataUtil.load(in, charsetName, baseUri);
    }

    /**
     * Read an input stream, and parse it to a Document.
     *
     * @param in      input stream to read. Make sure to close it after parsing.
     * @param charsetName (optional) character set of file contents. Set to {@code null} to determine from {@code http-equiv}
     *                meta tag, if present, or fall back to {@code UTF-8} (which is often safe to do).
     * @param baseUri The URL where the HTML was retrieved from. Used to resolve relative URLs to absolute URLs, that
     *                occur before the HTML declares a {@code <base href>} tag.
     * @param parser alternate {@link Parser#xmlParser() parser} to use.
     * @return sane HTML
     *
     * @throws IOException if the file could not be found, or read, or if the charsetName is invalid.
     */
    public static Document parse(InputStream in, String charsetName, String baseUri, Parser parser) throws IOException {
        return DataUtil.load(in, charsetName, baseUri, parser);
    }

    /**
     * Parse a fragment of HTML, with the assumption that it forms the {@code body} of the HTML.
     *
     * @param bodyHtml body HTML fragment
     * @param baseUri URL to resolve relative URLs against.
     * @return sane HTML document
     *
     * @see Document#body()
     */
    public static Document parseBodyFragment(String bodyHtml, String baseUri) {
        // The fragment is wrapped in a full document shell, so callers read the result through
        // body() rather than the document root.
        return Parser.parseBodyFragment(bodyHtml, baseUri);
    }

    /**
     * Parse a fragment of HTML, with the assumption that it forms the {@code body} of the HTML.
     * @param bodyHtml body HTML fragment
     *
     * @see Document#body()
     * @return sane HTML document
     */
    public static Document parseBodyFragment(String bodyHtml) {
        return Parser.parseBodyFragment(bodyHtml, "");
    }

    /**
     * Fetch a URL, and parse it as HTML. Provided for compatibility; in most cases use {@link #connect(String)} instead.
     * <p>
     * The encoding character set is determined by the content-type header or http-equiv meta tag, or falls back to {@code UTF-8}.
     *
     * @param url URL to fetch (with a GET). The protocol must be {@code http} or {@code https}.
     * @param timeoutMillis Connection and read timeout, in milliseconds. If exceeded, IOException is thrown.
     * @return The parsed HTML.
     * @throws IOException if the request fails, or the mimetype is not HTML
     *
     * @see #connect(String)
     */
    public static Document parse(URL url, int timeoutMillis) throws IOException {
        // The timeout must be set before get(), because get() sends the request and parses the
        // response in one call.
        Connection con = HttpConnection.connect(url);
        con.timeout(timeoutMillis);
        return con.get();
    }

    /**
     * Get safe HTML from untrusted input HTML, by parsing input HTML and filtering it through a white-list of permitted tags and attributes.
     *
     * @param bodyHtml input untrusted HTML (body fragment)
     * @param baseUri URL to resolve relative URLs against
     * @param whitelist white-list of permitted HTML elements
     * @return safe HTML (body fragment)
     * @see Cleaner#clean(Document)
     */
    public static String clean(String bodyHtml, String baseUri, Whitelist whitelist) {
        Document dirty = parseBodyFragment(bodyHtml, baseUri);
        Cleaner cleaner = new Cleaner(whitelist);
        // The result is a separate document built from permitted nodes. Only its body is
        // serialized, so head content never appears in the output.
        Document clean = cleaner.clean(dirty);
        return clean.body().html();
    }

    /**
     * Get safe HTML from untrusted input HTML, by parsing input HTML and filtering it through a white-list of permitted tags and attributes.
     *
     * @param bodyHtml input untrusted HTML (body fragment)
     * @param whitelist white-list of permitted HTML elements
     * @return safe HTML (body fragment)
     * @see Cleaner#clean(Document)
     */
    public static String clean(String bodyHtml, Whitelist whitelist) {
        // With an empty base URI, relative link attributes cannot be made absolute. A whitelist
        // that enforces protocols may therefore remove them.
        return clean(bodyHtml, "", whitelist);
    }

    /**
     * Get safe HTML from untrusted input HTML, by parsing input HTML and filtering it through a white-list of
     * permitted tags and attributes.
     *
     * @param bodyHtml input untrusted HTML (body fragment)
     * @param baseUri URL to resolve relative URLs against
     * @param whitelist white-list of permitted HTML elements
     * @param outputSettings document output settings; use to control pretty-printing and entity escape modes
     * @return safe HTML (body fragment)
     * @see Cleaner#clean(Document)
     */
    public static String clean(String bodyHtml, String baseUri, Whitelist whitelist, Document.OutputSettings outputSettings) {
        Document dirty = parseBodyFragment(bodyHtml, baseUri);
        Cleaner cleaner = new Cleaner(whitelist);
        Document clean = cleaner.clean(dirty);
        // Applied to the cleaned document because that is the one serialized. Settings on the
        // dirty input would never reach the returned string.
        clean.outputSettings(outputSettings);
        return clean.body().html();
    }

    /**
     * Test if the input body HTML has only tags and attributes allowed by the Whitelist. Useful for form validation.
     * <p>
     * As per {@link Cleaner#isValid(Document)}, this method works on a body fragment.
     * </p>
     *
     * @param bodyHtml HTML to test
     * @param whitelist whitelist to test against
     * @return true if no tags or attributes were removed; false otherwise
     */
    public static boolean isValid(String bodyHtml, Whitelist whitelist) {
        // Validity is judged with an empty base URI. Under a whitelist that enforces link
        // protocols, a relative link may fail here even though clean() with a real base URI would
        // keep it.
        Document dirty = parseBodyFragment(bodyHtml, "");
        Cleaner cleaner = new Cleaner(whitelist);
        return cleaner.isValid(dirty);
    }

}
