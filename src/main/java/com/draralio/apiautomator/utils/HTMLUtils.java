/*
 * Extracts a single value from an HTML string by XPath with one of two engines. The lightweight
 * path parses with Jsoup and evaluates with Xsoup. The advanced path loads the page into an
 * HtmlUnit WebClient and uses its DOM XPath. `getHTMLFieldValue` chooses between them from a
 * nullable flag. Both engines return the first match only, and null when nothing matches.
 */
package com.draralio.apiautomator.utils;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.DomNode;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import us.codecraft.xsoup.Xsoup;

public class HTMLUtils {
    private static final Logger log = LogManager.getLogger(HTMLUtils.class);

    private static final String ATTRIBUTE_AXIS_SELECTOR = "/@";
    private static final String NODE_TEXT_SELECTOR = "text()";

    public static Object getHTMLFieldValueByXPATH(String html, String xpath) {
        Document doc = Jsoup.parse(html);
        Object value = null;
        // Attribute selectors ("//a/@href") and text() selectors return Xsoup's string result
        // directly. Other selectors return the whole text of the first element, descendants
        // included, with whitespace kept as is.
        if (xpath.contains(ATTRIBUTE_AXIS_SELECTOR) || xpath.endsWith(NODE_TEXT_SELECTOR)) {
            value = Xsoup.compile(xpath).evaluate(doc).get();
        } else {
            List<Element> elements = Xsoup.compile(xpath).evaluate(doc).getElements();
            if (!elements.isEmpty()) {
                value = elements.get(0).wholeText();
            }
        }
        return value;
    }

    public static Object getAdvancedXPATHEvaluation(String html, String xpath) {
        try (WebClient webClient = new WebClient()) {
            // The HTML is embedded as a base64 data URL, so HtmlUnit builds the page from the
            // given string rather than fetching anything.
            HtmlPage page = webClient.getPage("data:text/html;charset=utf-8;base64," + Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8)));
            Object value = null;
            // The attribute check comes first, so an expression with both "/@" and a trailing
            // text() is read as an attribute node value.
            if (xpath.contains(ATTRIBUTE_AXIS_SELECTOR)) {
                List<DomNode> nodes = page.getByXPath(xpath);
                if (!nodes.isEmpty()) {
                    DomNode node = nodes.get(0);
                    value = node.getNodeValue();
                }
            } else if (xpath.endsWith(NODE_TEXT_SELECTOR)) {
                List<DomNode> nodes = page.getByXPath(xpath);
                if (!nodes.isEmpty()) {
                    DomNode node = nodes.get(0);
                    value = node.getTextContent();
                }
            } else {
                // This branch expects elements. If the expression selects other node kinds, the
                // cast fails and the catch below turns it into null.
                List<HtmlElement> nodes = page.getByXPath(xpath);
                if (!nodes.isEmpty()) {
                    HtmlElement node = nodes.get(0);
                    value = node.getTextContent();
                }
            }
            return value;
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            return null;
        }
    }

    // Drops line breaks with their surrounding whitespace and whitespace between tags
    public static String getNormalizedHtml(String html) {
        // The first pass also joins text across lines, so "foo\n  bar" becomes "foobar". The
        // second turns "<a>  <b>" into "<a><b>".
        return html.replaceAll("\\s*\n+\\s*", "").replaceAll("(>)(\\s+)(<)", "$1$3");
    }

    /**
     * The flag picks the XPath engine despite its JSON name; null and false both select the
     * Jsoup/Xsoup path.
     */
    public static Object getHTMLFieldValue(String html,String xPathExpression,Boolean enableAdvJsonPathEvaluation) {
        if (isAdvJsonPathEvaluationEnabled(enableAdvJsonPathEvaluation)) {
            return getAdvancedXPATHEvaluation(html, xPathExpression);
        } else {
            return getHTMLFieldValueByXPATH(html, xPathExpression);
        }
    }

    private static boolean isAdvJsonPathEvaluationEnabled(Boolean enableAdvJsonPathEvaluation) {
        return enableAdvJsonPathEvaluation != null && enableAdvJsonPathEvaluation;
    }

}
