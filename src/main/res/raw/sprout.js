// Reports the embedded SproutVideo player's state to the app (VideoPlayerJSInterFace); spVideoId is set before this script.
(function () {
  var bridge = window.VideoPlayerJSInterFace;
  if (!bridge || typeof SV === 'undefined') return;
  var player = new SV.Player({ videoId: spVideoId });
  player.bind('ready', function () { bridge.onPlayerReady(); });
  player.bind('play', function () { bridge.onStartPlayback(); });
  player.bind('pause', function () { bridge.onPlaybackPaused(); });
  player.bind('completed', function () { bridge.onPlaybackEnded(); });
})();
