// The app's local JS SDK, served for the SDK URL: the page's side of the page-to-app bridge.
// SOHUZ.api.chooseImage(done): the app picks an image and uploads it; done gets the server's answer
// (an object with the file's url), or null when nothing was picked or the upload failed.
// SOHUZ.api.page_info(): the page's info, as the page declares it in <meta name="page_info" content='{"is_index":true}'>
// (none: not the home page); the app's evaluateJavascript gets it as JSON.
(function (w) {
  var seq = 0;
  var sohuz = w.SOHUZ = w.SOHUZ || {};
  var api = sohuz.api = sohuz.api || {};

  function call(name, params, done) {
    var id = '__warden_cb' + (++seq);
    w[id] = function (json) {
      delete w[id];
      done(json ? JSON.parse(json) : null);
    };
    w.location.href = 'warden://' + name + '?params=' + encodeURIComponent(JSON.stringify(params || {}))
        + '&callback=' + id;
  }

  api.chooseImage = function (done) {
    call('chooseImage', {}, done);
  };

  api.page_info = function () {
    var meta = w.document.querySelector('meta[name="page_info"]');
    return meta ? JSON.parse(meta.getAttribute('content')) : {is_index: false};
  };
})(window);
