// The app's local JS SDK, served for the SDK URL: the page's side of the page-to-app bridge.
// SOHUZ.api.chooseImage(done): the app picks an image and uploads it; done gets the server's answer
// (an object with the file's url), or null when nothing was picked or the upload failed.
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
})(window);
