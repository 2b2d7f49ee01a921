// Opens a bookmarked question when its summary is tapped (the page calls bookmark.performClick()).
document.addEventListener('click', function (event) {
  var item = event.target.closest ? event.target.closest('.question_text') : null;
  if (item && window.bookmark) window.bookmark.performClick();
});
