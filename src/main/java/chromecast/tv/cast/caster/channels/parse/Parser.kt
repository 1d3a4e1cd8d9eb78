/*
 * Turns an extended M3U playlist into a list of ExtInfo entries. Each #EXTINF line's name, group
 * and logo are paired with the address line under it.
 */
package chromecast.tv.cast.caster.channels.parse

import java.io.InputStream

/** One #EXTINF entry of an extended M3U list. */
class ExtInfo {
    var canalNome: String? = null
    var canalURL: String? = null
    var grupo: String? = null
    var logoURL: String? = null
}

class ExtM3u {
    val allExtInfo = mutableListOf<ExtInfo>()
}

object Parser {
    /**
     * Matches key="value" pairs. Keys are lowercased afterwards, so tvg-logo and TVG-LOGO both
     * count.
     */
    private val ATTRIBUTE = Regex("([\\w-]+)=\"([^\"]*)\"")

    /**
     * Reads an extended M3U list: each #EXTINF line with the address line that follows it. Other
     * comment lines are skipped, and an address without an #EXTINF line before it is left out.
     */
    fun parserExtM3u8(input: InputStream): ExtM3u {
        val result = ExtM3u()
        var entry: ExtInfo? = null
        for (raw in input.bufferedReader().readLines()) {
            val line = raw.trim().removePrefix("\uFEFF")
            if (line.startsWith("#EXTINF:", ignoreCase = true)) {
                // A second #EXTINF before any address replaces the first, which is then dropped.
                entry = parseExtInf(line)
            } else if (entry != null && line.isNotEmpty() && !line.startsWith("#")) {
                entry.canalURL = line
                result.allExtInfo.add(entry)
                entry = null
            }
        }
        return result
    }

    private fun parseExtInf(line: String): ExtInfo {
        // The name follows the first comma outside the quoted attribute values.
        var inQuotes = false
        var comma = -1
        for (i in line.indices) {
            // For #EXTINF:-1 tvg-logo="a,b" group-title="News",Channel 1 the comma inside the logo
            // value is skipped, so the name is Channel 1 and the logo is a,b.
            if (line[i] == '"') inQuotes = !inQuotes
            if (line[i] == ',' && !inQuotes) {
                comma = i
                break
            }
        }
        val attributes = ATTRIBUTE.findAll(if (comma < 0) line else line.substring(0, comma))
            .associate { it.groupValues[1].lowercase() to it.groupValues[2] }
        return ExtInfo().apply {
            // With no such comma the name is empty and every attribute is still read.
            canalNome = if (comma < 0) "" else line.substring(comma + 1).trim()
            grupo = attributes["group-title"]
            logoURL = attributes["tvg-logo"]
        }
    }
}
