// A help-desk thread's content (loaded by ZDPortalWebViewBinder when it handles quotes): the content goes into the page,
// the quoted earlier messages moved into the page's #blockquote, folded under its "..." (#showhideoption) that unfolds
// them on a tap.

function setThreadContent(content, isDark) {
    document.body.innerHTML = content || "";
    var folded = document.getElementById("blockquote");
    var quote;
    // the first blockquote left is always an outermost one, which takes any inside it along
    while ((quote = document.getElementById("webContent").querySelector("blockquote"))) folded.appendChild(quote);
    if (folded.hasChildNodes()) document.getElementById("showhideoption").style.display = "";
    if (isDark && typeof enhanceReadabilityForDarkTheme === "function") {
        enhanceReadabilityForDarkTheme();
    } else if (window.ZDWebViewNativeHandler) {
        ZDWebViewNativeHandler.onContentLoaded();
    }
}

// The "..." under the thread: shows the quoted messages, or hides them again.
function showOrHideBlockContent() {
    var folded = document.getElementById("blockquote");
    folded.style.display = folded.style.display === "none" ? "" : "none";
}
