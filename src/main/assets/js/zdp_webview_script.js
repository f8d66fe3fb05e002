// A help-desk thread's content (loaded by ZDPortalWebViewBinder when it handles quotes): the content goes into the page,
// each quoted earlier message folded behind a "..." that unfolds it on a tap.

function setThreadContent(content, isDark) {
    document.body.innerHTML = content || "";
    var quotes = document.body.querySelectorAll("blockquote");
    for (var i = 0; i < quotes.length; i++) {
        var quote = quotes[i];
        if (quote.parentNode.closest && quote.parentNode.closest("blockquote")) continue;
        quote.style.display = "none";
        var toggle = document.createElement("div");
        toggle.className = "zdp-quote-toggle";
        toggle.textContent = "...";
        toggle.onclick = function () {
            var folded = this.nextSibling;
            folded.style.display = folded.style.display === "none" ? "" : "none";
        };
        quote.parentNode.insertBefore(toggle, quote);
    }
    if (isDark && typeof enhanceReadabilityForDarkTheme === "function") {
        enhanceReadabilityForDarkTheme();
    } else if (window.ZDWebViewNativeHandler) {
        ZDWebViewNativeHandler.onContentLoaded();
    }
}
