// The dark theme's pass over a help-desk page (loaded by ZDPortalWebViewBinder when the app is dark): the content's own
// text and background colours give way to the theme's, the page staying hidden until the pass is done.

function hideTheContentUntilLoad() {
    document.body.style.visibility = "hidden";
}

// Clears the inline colours of the content (remembering them), shows the page and reports the content loaded.
function enhanceReadabilityForDarkTheme() {
    var elements = document.body.querySelectorAll("[style]");
    for (var i = 0; i < elements.length; i++) {
        var element = elements[i];
        if (!element.style.color && !element.style.backgroundColor) continue;
        element.setAttribute("data-zdp-style", element.getAttribute("style"));
        element.style.color = "";
        element.style.backgroundColor = "";
        element.classList.add("zdp-dark");
    }
    document.body.style.visibility = "";
    ThreadContent.onContentLoaded();
}

// The content as it was before the pass (its colours back, the pass's marks gone), handed back.
function removeUnwantedClass() {
    var clone = document.body.cloneNode(true);
    var elements = clone.querySelectorAll(".zdp-dark");
    for (var i = 0; i < elements.length; i++) {
        var element = elements[i];
        element.setAttribute("style", element.getAttribute("data-zdp-style"));
        element.removeAttribute("data-zdp-style");
        element.classList.remove("zdp-dark");
        if (!element.className) element.removeAttribute("class");
    }
    ThreadContent.onContentChangeAfterTagRemoval(clone.innerHTML);
}
