// The editor's side of a help-desk page (EditorWebView.loadEditorHtml): the body made editable with its hint, and the
// typing, the caret's top (css pixels) and the focus told to the app's bridge ZDWebViewNativeHandler.

var ZDWebViewEditorJSHandler = {
    setEditable: function (editable) {
        document.body.contentEditable = editable ? "true" : "false";
    },
    // Shown by the sheet (ZDWebView.css) while the body is empty.
    setHint: function (hint) {
        document.body.setAttribute("data-hint", hint);
    },
    // The caret at the end of the content.
    setFocusToContent: function () {
        document.body.focus();
        window.getSelection().selectAllChildren(document.body);
        window.getSelection().collapseToEnd();
    }
};

// The caret's top in the page (css pixels), as the bridge takes it (a string).
function zdpCaretTop() {
    var selection = window.getSelection();
    if (!selection.rangeCount) return "0";
    var rect = selection.getRangeAt(0).getBoundingClientRect();
    if (!rect.height && selection.focusNode.getBoundingClientRect) rect = selection.focusNode.getBoundingClientRect();
    return String(Math.round(rect.top + window.scrollY));
}

document.addEventListener("input", function () {
    // An emptied body keeps a line break; without it the hint shows again.
    if (document.body.innerHTML === "<br>") document.body.innerHTML = "";
    ZDWebViewNativeHandler.onContentChanged(document.body.innerHTML);
});
document.addEventListener("keyup", function () {
    ZDWebViewNativeHandler.onKeyUp(zdpCaretTop());
});
document.addEventListener("focusin", function () {
    ZDWebViewNativeHandler.onFocusChange("true", zdpCaretTop());
});
document.addEventListener("focusout", function () {
    ZDWebViewNativeHandler.onFocusChange("false", zdpCaretTop());
});
