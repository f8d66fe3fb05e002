// Every help-desk page's base (EditorWebView.loadEditorHtml): the calls the app makes into the page (WebViewJsCommand);
// the page answers through the app's bridge ZDWebViewNativeHandler.

var ZDWebViewJsHandler = {
    // Relative links and pictures of the content resolve against the portal's address.
    appendBaseNode: function (url) {
        var base = document.querySelector("base") || document.head.appendChild(document.createElement("base"));
        base.href = url;
    },
    setBackgroundColor: function (color) {
        document.body.style.backgroundColor = color;
    },
    setColor: function (color) {
        document.body.style.color = color;
    },
    setFontSize: function (size) {
        document.body.style.fontSize = size + "px";
    },
    setLineHeight: function (lineHeight) {
        document.body.style.lineHeight = lineHeight + "px";
    },
    setDirection: function (direction) {
        document.body.style.direction = direction;
    },
    // The content as html, or as text when isHtml is false; the app is told it has loaded.
    setContent: function (content, isHtml) {
        if (isHtml) {
            document.body.innerHTML = content;
        } else {
            document.body.innerText = content;
        }
        ZDWebViewNativeHandler.onContentLoaded();
    },
    getContent: function () {
        return document.body.innerHTML;
    },
    getPlainText: function () {
        return document.body.innerText;
    }
};
