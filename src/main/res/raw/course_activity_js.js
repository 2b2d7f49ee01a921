// Course activity pages: the submit button of a form item posts its answers to the app.
document.addEventListener('DOMContentLoaded', function () {
  var submit = document.getElementById('submitBtn');
  if (!submit) return;
  submit.addEventListener('click', function (event) {
    event.preventDefault();
    var form = submit.form;
    var data = {};
    for (var i = 0; i < form.elements.length; i++) {
      var field = form.elements[i];
      if (!field.name || ((field.type === 'radio' || field.type === 'checkbox') && !field.checked)) continue;
      data[field.name] = field.value;
    }
    if (window.JsInterface) window.JsInterface.submitFormData(submit.getAttribute('data-id'), JSON.stringify(data));
    if (window.FormJsInterface) window.FormJsInterface.onSubmit();
  });
});
