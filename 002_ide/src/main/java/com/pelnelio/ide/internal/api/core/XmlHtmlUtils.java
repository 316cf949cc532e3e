package com.pelnelio.ide.internal.api.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for common XML/HTML utilities
 * 
 */
public final class XmlHtmlUtils {
    private XmlHtmlUtils() {
    };
    
    /**
     * Returns null for null input. Every run of whitespace, line breaks included, becomes one
     * space and the ends are trimmed, so "  a\n\t b " gives "a b".
     */
    public static String cleanUpXMLText(final String text) {
        if (text == null) {
            return null;
        }
        
        final int flags = Pattern.MULTILINE | Pattern.MULTILINE;
        final Pattern patt = Pattern.compile("\\s+", flags);
        final Matcher matcher = patt.matcher(text);
        
        String newText = matcher.replaceAll(" ");

        return newText.trim();
    }
    
    /**
     * Null gives an empty string rather than null. All five XML special characters are replaced,
     * so "a<b & 'c'" gives "a&lt;b &amp; &apos;c&apos;".
     */
    public static String escapeXML(String s) {
        final StringBuilder result = new StringBuilder();
        final int len = s != null ? s.length() : 0;
        for (int i = 0; i < len; i++) {
            final char ch = s.charAt(i);
            switch (ch) {
            case '<':
                result.append("&lt;");
                break;
            case '>':
                result.append("&gt;");
                break;
            case '&':
                result.append("&amp;");
                break;
            case '"':
                result.append("&quot;");
                break;
            case '\'':
                result.append("&apos;");
                break;
            default:
                result.append(ch);
                break;
            }
        }
        return result.toString();
    }
    
    /**
     * Like escapeXML, but the apostrophe is left as it is. Null gives an empty string.
     */
    public static String escapeHTML(String s) {
        final StringBuilder result = new StringBuilder();
        final int len = s != null ? s.length() : 0;
        for (int i = 0; i < len; i++) {
            final char ch = s.charAt(i);
            switch (ch) {
            case '<':
                result.append("&lt;");
                break;
            case '>':
                result.append("&gt;");
                break;
            case '&':
                result.append("&amp;");
                break;
            case '"':
                result.append("&quot;");
                break;
            default:
                result.append(ch);
                break;
            }
        }
        return result.toString();
    }
    
    public static String formatHTML(String text, boolean properParagraphs) {
        // Escaping comes first so markup in the input shows as text, and only the tags added below
        // act as markup. Null text becomes "", which still yields one empty paragraph.
        String s = escapeHTML(text);
        final StringBuilder result = new StringBuilder();
        
        // split by 2+ new lines
        final String[] paras = s.split("\r?\n\r?\n");
        
        // "a\n\nb" gives "<p>a</p>\n<p>b</p>\n" here, or "a<p/>\nb" in the other branch. Three
        // line breaks leave one at the start of the next paragraph. Trailing empty pieces are
        // dropped by split.
        if (properParagraphs) {
            // wrap each one into <p>
            for (final String para : paras) {
                result.append("<p>");
                result.append(para);
                result.append("</p>\n");
            }
        } else {
            // just join by a <p/>
            boolean first = true;
            for (final String para : paras) {
                if (first) {
                    first = false;
                } else {
                    result.append("<p/>\n");
                }
                result.append(para);
            }

        }

        return result.toString();
    }
    
    /**
     * Input for which TextUtils.isEmpty holds is returned unchanged. The order of steps matters:
     * block tags become line breaks before the catch-all tag removal, and the break runs are
     * collapsed last.
     */
    public static String convertHTMLToText(String html) {
        if (TextUtils.isEmpty(html)) {
            return html;
        }

        // replace paragraphs with 2 newlines 
        String expandParas = html.replaceAll("(?i)<\\s*(/\\s*p|p\\s*/)\\s*>", "\n\n");
        // Opening <p> tags are replaced only when no closing or self-closed form was found. This
        // keeps properly closed paragraphs from getting breaks on both sides.
        if (expandParas.equals(html)) {
            // no paragraphs were changed, try removing <p> (which would sometimes lack a closing <p>)
            expandParas = html.replaceAll("(?i)<\\s*p\\s*>", "\n\n");
        }
        
        // expand new lines
        String expandBrs = expandParas.replaceAll("(?i)<\\s*(/\\s*br|br\\s*/)\\s*>", "\n");
        if (expandBrs.equals(expandParas)) {
            // no changes, try removing <br> (which would sometimes lack the corresponding </br>)
            expandBrs = expandParas.replaceAll("(?i)<\\s*br\\s*>", "\n");
        }

        String text = expandBrs;
        
        // remove contents of <head> and <style> and <script>
        text = text.replaceAll("(?is)(\\<head\\>.*\\</head\\>)", ""); //$NON-NLS-1$ 
        // The match is greedy and spans lines, so with two style blocks everything from the first
        // opening tag to the last closing tag is removed.
        text = text.replaceAll("(?is)(\\<style[^>]*\\>.*\\</style\\>)", "");
        text = text.replaceAll("(?is)(\\<script[^>]*\\>.*\\</script\\>)", "");

        // expand <tr>, <li> and block quotes, and replace with TAB
        text = text.replaceAll("(?i)<\\s*(li|tr|blockquote).*?>", "\n\n\t");

        // put divs, headers and lists on new lines
        text = text.replaceAll("(?i)<\\s*(div|h\\d|ul|ol|table|tr|th).*?>", "\n\n");
        // Closing block tags add one line break, and the opening tags above add two. The collapse
        // step below caps any run at two.
        text = text.replaceAll("(?i)<\\s*/\\s*(div|h\\d|ul|ol|li|table|tr|th).*?>", "\n");
        
        // remove all other tags
        text = text.replaceAll("<.*?>", "");
        
        // clean up multiple \n
        text = text.replaceAll("\n\n+", "\n\n");
        
        // remove leading or trailing empty lines
        text = text.replaceAll("(?s)^\n+", "").replaceAll("(?s)\n+$", "\n");
        return text;
    }

}
