package com.elravo.fzmobile;

/**
 * HTML templates loaded into the web views.
 */
public final class Templates {

    private Templates() {
    }

    /**
     * The page JSWebView.loadUrlWithAjax loads: it fetches URL with the cookies and hands the
     * result to the browserObject interface. JSWebView replaces the tokens URL and HOST, so no
     * other text here may hold them in upper case.
     */
    public static String getAjax() {
        return "<html><head><script>\n"
                + "var xhr = new XMLHttpRequest();\n"
                + "xhr.open('GET', 'URL', true);\n"
                + "xhr.withCredentials = true;\n"
                + "xhr.onreadystatechange = function() {\n"
                + "  if (xhr.readyState != 4) return;\n"
                + "  if (xhr.status == 200) browserObject.onAjaxSuccess('HOST', 'URL', xhr.responseText);\n"
                + "  else browserObject.onAjaxError('HOST', 'URL', xhr.status);\n"
                + "};\n"
                + "xhr.send();\n"
                + "</script></head><body></body></html>";
    }
}
