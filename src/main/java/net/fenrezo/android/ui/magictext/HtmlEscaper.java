/*
 * Turns plain text that may contain simple markup into HTML. Newlines and spaces outside tags and
 * quoted attribute values become <br/> and &nbsp;, and a '<' that does not start a recognized tag
 * becomes &lt;. escapeHtml scans with a quote counter and an inTag flag, and for each '<' it asks
 * isOpeningTag, which may ask containsClosingTag, whether a tag begins there.
 */
package net.fenrezo.android.ui.magictext;

public class HtmlEscaper {

    // 双引号按单引号判断
    // 空格、回车替换为 &nbsp; &br/
    // 除 < >
    public static String escapeHtml(String escape) {
        String source = escape;
        // Double quotes are scanned as single quotes so that both kinds open and close attribute
        // values, but output characters are copied from source; the one-for-one replacement keeps
        // the indices aligned, so the original quotes survive.
        escape = escape.replace("\"", "'");

        int length = escape.length();
        StringBuilder output = new StringBuilder(length + 50);

        boolean inTag = false;
        // An odd count means the scan is inside a quoted attribute value.
        int squotes = 0;

        for (int i = 0; i < length; i++) {

            char c = escape.charAt(i);

            boolean add = true;

            if (c == '\n') {
                if (squotes % 2 == 0 && !inTag) {
                    output.append("<br/>");
                } else {
                    output.append(c);
                }
                continue;
            }

            if (isSpaceChar(c)) {
                if (squotes % 2 == 0 && !inTag) {
                    output.append("&nbsp;");
                } else {
                    output.append(c);
                }
                continue;
            }


            if (c == '\'') {
                // A quote opens a value only when it follows '=' directly or after one space, as
                // in a='x' or a= 'x'; inside a value, any quote closes it.
                if (squotes % 2 == 0) {
                    if (i > 0) {
                        char last = escape.charAt(i - 1);
                        if (last == '=') {
                            squotes++;
                        } else if (isSpaceChar(last) && i > 1) {
                            last = escape.charAt(i - 2);
                            if (last == '=') {
                                squotes++;
                            }
                        }
                    }
                } else {
                    squotes++;
                }
            }

            // A '<' in the last position is never checked and is copied unchanged; for example
            // "a<b" becomes "a&lt;b", while "<b>x</b>" keeps its tags.
            if (c == '<' && squotes % 2 == 0 && i < length - 1) {
                inTag = isOpeningTag(escape.substring(i + 1));
                if (!inTag) {
                    output.append("&lt;");
                    add = false;
                }
            }

            if (c == '>' && squotes % 2 == 0) {
                inTag = false;
            }

            if (add) output.append(source.charAt(i));
        }

        return output.toString();
    }

    // 空格、大全角空格字符
    public static boolean isSpaceChar(char c) {
        return c == ' ' || c == '　';
    }

    public static boolean isOpeningTag(String input) {

        // input is the text after '<'. The result is true for a closing tag such as "/b>", for a
        // self-closing "/>", for a quoted value opened by '=' or '= ', or for an opening tag whose
        // closing tag appears later. A non-letter first character, another '<', any other quote,
        // or reaching the end gives false.
        boolean ret = false;
        int length = input.length();
        boolean opening = true;

        for (int i = 0; i < length; i++) {

            char c = input.charAt(i);

            if (i == 0) {

                if (c == '/') {
                    opening = false;
                } else if (c < 'A' || (c > 'Z' && c < 'a') || c > 'z') {
                    break;
                }
            } else {

                if (c == '<') {
                    break;
                } else if (c == '\'') {

                    // 如果在属性值中，无所谓
                    if (i > 0) {
                        // 快进到属性值
                        char last = input.charAt(i - 1);
                        if (last == '=') {
                            ret = true;
                            break;
                        } else if (isSpaceChar(last) && i > 1) {
                            last = input.charAt(i - 2);
                            if (last == '=') {
                                ret = true;
                                break;
                            }
                        }
                    }

                    break;
                }

                if (c == '>') {

                    if (!opening) {
                        ret = true;
                        break;
                    }

                    // 快进到闭合标签，如果存在，无所谓
                    String tag = input.substring(0, i);
                    String content = input.substring(i + 1);
                    ret = containsClosingTag(tag, content);

                    break;
                }

                if (c == '/' && i < length - 1) {

                    char last = input.charAt(i + 1);
                    if (last == '>') {
                        ret = true;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    public static boolean containsClosingTag(String tag, String xml) {
        // 快进到闭合标签，如果存在，无所谓
        return xml.contains(String.format("</%s>", tag));
    }
}
