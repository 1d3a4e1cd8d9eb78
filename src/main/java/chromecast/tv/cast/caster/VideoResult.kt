/*
 * Mutable nested holders: a result with origin and title lists videos, each with timed sources,
 * text track strings and a poster.
 */
package chromecast.tv.cast.caster

class VideoResult {
    var from :String? = null;
    var title:String? = null;
    var videoList:ArrayList<videoListChil>? = null;
    class videoListChil{
        var sources: ArrayList<videoSourceChil>? = null
        class videoSourceChil{
            var source:String? = null;
            var duration:Int  = 0;
            var currentTime:Int = 0;
        }
        var textTracks:ArrayList<String>?= null;
        var poster: String? = null;
    }

}
