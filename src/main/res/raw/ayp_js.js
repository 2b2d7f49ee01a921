// Reports the embedded YouTube player's state to the app (VideoPlayerJSInterFace).
(function () {
  var bridge = window.VideoPlayerJSInterFace;
  if (!bridge) return;
  if (typeof Plyr === 'undefined') { bridge.onError(); return; }
  var player = new Plyr('#player', { fullscreen: { enabled: true, iosNative: true } });
  player.on('ready', function () { bridge.onPlayerReady(); });
  player.on('playing', function () { bridge.onStartPlayback(); });
  player.on('pause', function () { bridge.onPlaybackPaused(); });
  player.on('ended', function () { bridge.onPlaybackEnded(); });
  player.on('enterfullscreen', function () { bridge.enterFullscreen(); });
  player.on('error', function () { bridge.onError(); });
})();
