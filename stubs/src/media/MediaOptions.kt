// Stand-in for the audio-room media SDK's media settings (see client.RoomClient).
package media

class MediaOptions
