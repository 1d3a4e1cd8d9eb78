/*
 * Feeds M3U text to Parser.parserExtM3u8 and checks the entries it returns. Each entry pairs an
 * #EXTINF line with the next address line, while other # lines and blank lines are passed over. A
 * byte order mark, CRLF endings and commas inside names or quoted attributes must not break the
 * pairing.
 */
package chromecast.tv.cast.caster.channels.parse

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ParserTest {
    /**
     * byteInputStream encodes the string as UTF-8, so the BOM reaches the parser as its three
     * UTF-8 bytes.
     */
    private fun parse(text: String) = Parser.parserExtM3u8(text.byteInputStream()).allExtInfo

    @Test
    fun eachExtinfGivesItsNameGroupLogoAndTheAddressLineAfterIt() {
        // The name is expected to be the text after the first comma outside quotes. So "News,
        // World" stays whole as the group and "Plain, with comma" stays whole as the name.
        val entries = parse(
            "\uFEFF#EXTM3U\r\n" +
                "#EXTINF:-1 tvg-id=\"n1\" tvg-logo=\"http://logo.example/n.png\" group-title=\"News, World\",News One\r\n" +
                "#EXTVLCOPT:http-user-agent=VLC\r\n" +
                "\r\n" +
                "http://tv.example/news.m3u8\r\n" +
                "#EXTINF:-1,Plain, with comma\n" +
                "http://tv.example/plain.m3u8\n"
        )
        assertEquals(2, entries.size)
        with(entries[0]) {
            assertEquals("News One", canalNome)
            assertEquals("http://tv.example/news.m3u8", canalURL)
            assertEquals("News, World", grupo)
            assertEquals("http://logo.example/n.png", logoURL)
        }
        with(entries[1]) {
            assertEquals("Plain, with comma", canalNome)
            assertEquals("http://tv.example/plain.m3u8", canalURL)
            // An #EXTINF with no attributes is expected to give null group and logo, not empty
            // strings.
            assertNull(grupo)
            assertNull(logoURL)
        }
    }

    @Test
    fun addressesWithoutAnExtinfAndAnExtinfWithoutAnAddressAreLeftOut() {
        // The orphan address comes before any #EXTINF, and Lost is followed by another #EXTINF
        // instead of an address. Last ends the text with no address, so only Cartoons remains.
        val entries = parse(
            "http://tv.example/orphan.m3u8\n" +
                "#EXTINF:-1,Lost\n" +
                "#EXTINF:-1 group-title=\"Kids\",Cartoons\n" +
                "http://tv.example/cartoons.m3u8\n" +
                "#EXTINF:-1,Last"
        )
        assertEquals(listOf("Cartoons"), entries.map { it.canalNome })
        assertEquals("http://tv.example/cartoons.m3u8", entries[0].canalURL)
    }
}
