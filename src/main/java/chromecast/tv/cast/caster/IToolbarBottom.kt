package chromecast.tv.cast.caster

/**
 * A delegate of the browser's bottom bar.
 */
interface IToolbarBottom
