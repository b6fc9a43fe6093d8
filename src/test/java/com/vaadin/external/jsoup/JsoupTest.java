/*
 * Checks the jsoup classes under com.vaadin.external.jsoup. Parsing should expose the title and
 * the text picked by a CSS selector. clean with the basic whitelist should keep plain formatting
 * and link targets while dropping scripts and event attributes.
 */
package com.vaadin.external.jsoup;

import com.vaadin.external.jsoup.nodes.Document;
import com.vaadin.external.jsoup.safety.Whitelist;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class JsoupTest {

    @Test
    public void parseReadsTheDocumentAndCleanDropsWhatTheWhitelistRefuses() {
        Document doc = Jsoup.parse("<html><head><title>Station</title></head><body><p class=v>12.5 kW</p></body></html>");
        assertEquals("Station", doc.title());
        assertEquals("12.5 kW", doc.select("p.v").text());

        // Whitelist.basic allows b, and a with href, but no script element or on* attribute. clean
        // also writes attributes in double quotes and adds rel="nofollow" to links, so only the
        // href fragment is matched, not the whole tag.
        String clean = Jsoup.clean("<b>ok</b><script>alert(1)</script><a href='http://x/' onclick='y()'>link</a>", Whitelist.basic());
        assertTrue(clean.contains("<b>ok</b>"));
        assertFalse(clean.contains("script"));
        assertFalse(clean.contains("onclick"));
        assertTrue(clean.contains("href=\"http://x/\""));
    }
}
