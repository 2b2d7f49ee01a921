// Reports the state of an embedded HTML5 video to the app (VideoPlayerJSInterFace).
(function () {
  var bridge = window.VideoPlayerJSInterFace;
  var video = document.querySelector('video');
  if (!bridge || !video) return;
  bridge.onPlayerReady();
  video.addEventListener('play', function () { bridge.onStartPlayback(); });
  video.addEventListener('pause', function () { bridge.onPlaybackPaused(); });
  video.addEventListener('ended', function () { bridge.onPlaybackEnded(); });
  video.addEventListener('error', function () { bridge.onError(); });
})();
