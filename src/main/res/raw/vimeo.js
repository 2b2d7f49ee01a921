// Reports the embedded Vimeo player's state to the app (VideoPlayerJSInterFace).
(function () {
  var bridge = window.VideoPlayerJSInterFace;
  if (!bridge || typeof Vimeo === 'undefined') return;
  var player = new Vimeo.Player(document.querySelector('iframe'));
  player.ready().then(function () { bridge.onPlayerReady(); });
  player.on('play', function () { bridge.onStartPlayback(); });
  player.on('pause', function () { bridge.onPlaybackPaused(); });
  player.on('ended', function () { bridge.onPlaybackEnded(); });
  player.on('error', function () { bridge.onError(); });
})();
