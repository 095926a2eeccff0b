/*
 * Two XML helpers: XPath extraction, and comparison of an expected body with an actual one. Both
 * go through parse, which trims the input and rejects any DOCTYPE. The comparison walks both
 * element trees recursively: matches checks names, attributes through attributesMatch and children
 * through childElements, under the extensible and ordered flags chosen for each condition type.
 */
package com.draralio.apiautomator.utils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLUtils {

    private static final Logger log = LogManager.getLogger(XMLUtils.class);

    // Text of the first node the XPath selects (null when none); the value itself for non node-set expressions
    public static Object getXMLFieldValueByXPATH(String xml, String xpathExpression) {
        try {
            Document document = parse(xml);
            XPath xpath = XPathFactory.newInstance().newXPath();
            try {
                // Expressions that yield no node set, such as count(//a), fail here and are
                // retried as a string, giving e.g. "3". A syntax error fails both times and is
                // wrapped below.
                NodeList nodes = (NodeList) xpath.evaluate(xpathExpression, document, XPathConstants.NODESET);
                // getTextContent joins the text of all descendants of the first node, so
                // <a><b>x</b>y</a> gives xy.
                return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
            } catch (XPathExpressionException e) {
                return xpath.evaluate(xpathExpression, document, XPathConstants.STRING);
            }
        } catch (Exception e) {
            throw new RuntimeException("Unable to evaluate XPath " + xpathExpression + ": " + e.getLocalizedMessage(), e);
        }
    }

    // The compare modes of JSONUtils.validateJsonBodyWithConditionType applied to XML elements
    // (extensible: the actual may hold more; ordered: child elements in the same order); SCHEMA checks against an XSD
    public static boolean validateXMLBodyWithConditionType(String conditionType, String expectedValue, String actualValue) {
        try {
            switch (conditionType) {
                case "STRICT":
                    // The flags are (extensible, ordered). STRICT forbids extras and keeps order,
                    // STRICT_ORDER allows extras but keeps order, LENIENT allows extras in any
                    // order, and NON_EXTENSIBLE forbids extras in any order.
                    return matches(root(expectedValue), root(actualValue), false, true);
                case "STRICT_ORDER":
                    return matches(root(expectedValue), root(actualValue), true, true);
                case "LENIENT":
                    return matches(root(expectedValue), root(actualValue), true, false);
                case "NON_EXTENSIBLE":
                    return matches(root(expectedValue), root(actualValue), false, false);
                case "SCHEMA":
                    SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
                    // Empty strings forbid fetching external DTDs and schemas, so an XSD that
                    // imports or includes another location fails to compile and the result is
                    // false.
                    schemaFactory.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
                    schemaFactory.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
                    Validator validator = schemaFactory.newSchema(new StreamSource(new StringReader(expectedValue))).newValidator();
                    validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
                    validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
                    // validate throws on the first violation, so reaching the next line means the
                    // whole document conformed.
                    validator.validate(new StreamSource(new StringReader(actualValue)));
                    return true;
                default:
                    log.error("Invalid conditionType : " + conditionType);
                    return false;
            }
        } catch (Exception e) {
            log.debug(e.getLocalizedMessage(), e);
        }
        return false;
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // Any DOCTYPE makes parsing fail, and trimming lets input with whitespace before the XML
        // declaration parse.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
    }

    private static Element root(String xml) throws Exception {
        return parse(xml).getDocumentElement();
    }

    private static boolean matches(Element expected, Element actual, boolean extensible, boolean ordered) {
        // getTagName is the qualified name, so differing prefixes fail even within one namespace.
        if (!expected.getTagName().equals(actual.getTagName()) || !attributesMatch(expected, actual, extensible)) {
            return false;
        }
        List<Element> expectedChildren = childElements(expected);
        List<Element> actualChildren = childElements(actual);
        if (expectedChildren.isEmpty()) {
            // Leaves compare trimmed text and need an actual element with no child elements; text
            // beside child elements is never compared.
            return actualChildren.isEmpty() && expected.getTextContent().trim().equals(actual.getTextContent().trim());
        }
        if (!extensible && expectedChildren.size() != actualChildren.size()) {
            return false;
        }
        int next = 0;
        List<Element> unmatched = new ArrayList<>(actualChildren);
        for (Element expectedChild : expectedChildren) {
            // Ordered mode searches only after the previous match, which keeps relative order
            // while allowing extras in between; unordered mode uses each actual child once. The
            // first matching candidate is kept, with no backtracking. Example: expected
            // <r><a/><b/></r> against actual <r><b/><a/></r> fails when ordered, because a is
            // found at index 1 and nothing is left for b, and passes when unordered.
            List<Element> candidates = ordered ? actualChildren.subList(next, actualChildren.size()) : unmatched;
            Element found = candidates.stream().filter(c -> matches(expectedChild, c, extensible, ordered)).findFirst().orElse(null);
            if (found == null) {
                return false;
            }
            next = actualChildren.indexOf(found) + 1;
            unmatched.remove(found);
        }
        return true;
    }

    private static boolean attributesMatch(Element expected, Element actual, boolean extensible) {
        NamedNodeMap attributes = expected.getAttributes();
        if (!extensible && attributes.getLength() != actual.getAttributes().getLength()) {
            return false;
        }
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            // getAttribute returns an empty string for a missing attribute, so an expected empty
            // value matches an absent one.
            if (!attribute.getValue().equals(actual.getAttribute(attribute.getName()))) {
                return false;
            }
        }
        return true;
    }

    private static List<Element> childElements(Element element) {
        List<Element> children = new ArrayList<>();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Only element nodes count; text, comments and processing instructions are skipped.
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                children.add((Element) child);
            }
        }
        return children;
    }
}
