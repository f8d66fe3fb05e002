// The help-desk page's own functions, which ZDPortalWebViewBinder calls through evaluateJavascript and which answer
// through its bridge ThreadContent: the text of the page for read-aloud, and the marking of words for read-aloud and
// the in-article search.

var zdpMarkColor = null;

// The plain text of the html given (of the page's body when none is given) and that html.
function getPlainText(html) {
    var holder = document.body;
    if (html) {
        holder = document.createElement("div");
        holder.innerHTML = html;
    }
    var text = holder.innerText !== undefined ? holder.innerText : holder.textContent;
    ThreadContent.onPlainTextFetched(text || "", holder.innerHTML);
}

// Wraps each occurrence of the text (any case) in the page's text nodes in a mark of the class; the marks in order.
function zdpMark(text, className) {
    var marks = [];
    if (!text) return marks;
    var needle = text.toLowerCase();
    var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
    var nodes = [];
    while (walker.nextNode()) nodes.push(walker.currentNode);
    nodes.forEach(function (node) {
        var at = node.nodeValue.toLowerCase().indexOf(needle);
        while (at >= 0) {
            var found = node.splitText(at);
            node = found.splitText(text.length);
            var mark = document.createElement("mark");
            mark.className = className;
            if (zdpMarkColor) mark.style.backgroundColor = zdpMarkColor;
            found.parentNode.replaceChild(mark, found);
            mark.appendChild(found);
            marks.push(mark);
            at = node.nodeValue.toLowerCase().indexOf(needle);
        }
    });
    return marks;
}

// Takes the marks of the class off the page, leaving their text.
function zdpUnmark(className) {
    var marks = document.querySelectorAll("mark." + className);
    for (var i = 0; i < marks.length; i++) {
        var mark = marks[i];
        var parent = mark.parentNode;
        while (mark.firstChild) parent.insertBefore(mark.firstChild, mark);
        parent.removeChild(mark);
        parent.normalize();
    }
}

function zdpTopOf(element) {
    return Math.round(element.getBoundingClientRect().top + window.scrollY);
}

// The words being read aloud: marked, and their place (left, then top, which the article scrolls to) and the page's html.
function highlight(text) {
    zdpUnmark("zdp-spoken");
    var marks = zdpMark(text, "zdp-spoken");
    var first = marks[0];
    ThreadContent.wordCoordinates(first ? Math.round(first.getBoundingClientRect().left) : 0, first ? zdpTopOf(first) : 0, document.body.innerHTML);
}

function removeHighLight(text) {
    zdpUnmark("zdp-spoken");
}

// The in-article search: every occurrence of the text marked, the one at the index (0-based) as the current one; the
// count of occurrences and the top of the current one go back.
function highlightMatchedWords(text, selectedIndex) {
    zdpUnmark("zdp-match");
    var marks = zdpMark(text, "zdp-match");
    var current = marks[Math.min(Math.max(selectedIndex, 0), marks.length - 1)];
    if (current) current.className = "zdp-match zdp-match-current";
    ThreadContent.totalWordCount(marks.length, current ? zdpTopOf(current) : 0);
}

// The colour the marks are drawn in (the app's accent); isDark is the app's theme, whose sheet colours the text.
function setBackgroundColor(color, isDark) {
    zdpMarkColor = color;
    var marks = document.querySelectorAll("mark");
    for (var i = 0; i < marks.length; i++) marks[i].style.backgroundColor = color;
}
