/*
 * Mutable record of a video string with its current time and duration, both starting at zero.
 */
package chromecast.tv.cast.caster

class VideoPlaying {
    var video: String? = null
    var currentTime:Int = 0
    var duration:Int = 0
}
